/*
 * Runs one fight between side 1, built from GameState.party, and side 2, built from
 * FightScreen.enemyFormation. It moves through phase 0 (BattleMenu gathers commands), 1 (queued
 * actions play) and 2 (over). prepare is called for each side before start. addAction keeps the
 * queue sorted by agility, and beginRound adds the enemy actions and switches to phase 1. Each
 * update then starts one action, advances its Effects, applies each hit once and checks for
 * victory or defeat. When the queue empties, nextRound reopens the menu. Results go back to
 * FightScreen through ctx's pendingAction, paused and state fields and through openSubScreen.
 */
package unnamed;

import java.util.Vector;

/**
 * The turn-based fight: the party (side 1) against the formation queued with
 * FightScreen.addFormation (side 2). Each round the menu gathers the party's commands, the enemies
 * choose theirs, and the actions play in agility order, one frame per update().
 */
public final class Battle {
    private FightScreen ctx;
    public int experience;
    /**
     * Grows by one per add; each Battler's index equals its position here and is what
     * addDamageIcon receives.
     */
    public Battler[] battlers = new Battler[0];
    public int round;
    /**
     * ids and slots are parallel: enemy ids[i] stands at slots[i].
     */
    private int[] ids;
    private int[] slots;
    private Vector actions = new Vector();
    private Action action;
    private Effect[] effects;
    private boolean[] applied;
    /**
     * Frames to wait once all effects of the current action have finished; begin sets it to 4.
     */
    private int timer;
    /** 0 commands are chosen, 1 actions play, 2 over */
    private int phase;
    private BattleReward reward;

    /** One command of a round: 0 attack, 1 skill, 2 item. */
    static final class Action {
        Battler actor;
        int type;
        Object what;
        Battler[] targets;
    }

    public Battle(FightScreen ctx) {
        this.ctx = ctx;
        ids = FightScreen.enemyFormation[0];
        slots = FightScreen.enemyFormation[1];
        for (int i = 0; i < ids.length; i++) {
            // The sum of every enemy's exp; for example enemies worth 10 and 15 give 25, or 50
            // when boostOn is set.
            experience += FightScreen.findHeroById(ids[i]).exp;
        }
        if (GameState.boostOn) {
            experience *= 2;
        }
    }

    public final void prepare(byte side) {
        if (side == 1) {
            int[] members = GameState.party.members;
            for (int i = 0; i < members.length; i++) {
                // Party units wrap the hero's own Role, so damage taken in the fight remains
                // afterwards; the slot is the position in the member list.
                add(new Battler(GameState.party.getHero(members[i]), FightScreen.findHeroById(members[i]), 1, i,
                        members.length));
            }
            return;
        }
        for (int i = 0; i < ids.length; i++) {
            HeroData d = FightScreen.findHeroById(ids[i]);
            // Each enemy gets a fresh Role; stats 1 to 5 come from d.stats[0] to d.stats[4], and
            // then HP and MP are filled.
            Role r = Role.create(d.id, d.name, d.level, d.skills);
            for (int j = 0; j < 5; j++) {
                r.setStat(j + 1, 0, d.stats[j]);
            }
            r.restoreHpMp();
            add(new Battler(r, d, 2, slots[i], ids.length));
        }
    }

    private final void add(Battler b) {
        Battler[] all = new Battler[battlers.length + 1];
        System.arraycopy(battlers, 0, all, 0, battlers.length);
        b.index = battlers.length;
        all[b.index] = b;
        battlers = all;
    }

    /** Round 1; the boss's intro text, if any, is shown over the menu. */
    public final void start() {
        round = 1;
        if (FightScreen.lastMessage != null) {
            ctx.pendingAction = 1;
            ctx.paused = true;
            ctx.openSubScreen(GraphicsUtil.split(FightScreen.lastMessage, ConfigFile.ITEM_SEP));
        }
    }

    public final void addAction(Battler actor, int type, Object what, Battler[] targets) {
        Action a = new Action();
        a.actor = actor;
        a.type = type;
        a.what = what;
        a.targets = targets;
        int i = 0;
        // Inserts after every queued action whose actor has agility greater than or equal to this
        // actor's, so the queue runs fastest first and ties keep the order they were added. With
        // queued agilities 9, 6, 6, a new 7 goes to position 1 and a new 6 goes last.
        while (i < actions.size()
                && ((Action) actions.elementAt(i)).actor.role.getAgility() >= actor.role.getAgility()) {
            i++;
        }
        actions.insertElementAt(a, i);
    }

    /** The party's commands are in: the enemies choose theirs and the round plays. */
    public final void beginRound() {
        // Both lists hold only living units.
        Battler[] foes = getBattlersOnSide(2, 1);
        Battler[] party = getBattlersOnSide(1, 1);
        for (int i = 0; i < foes.length; i++) {
            Role r = foes[i].role;
            // Each enemy draws a random skill and uses it on a 40% chance, if the skill is not
            // healing (type 2) and its mana is affordable; otherwise it attacks one random living
            // party member. Range 2 hits the whole party; smaller ranges hit range+1 units
            // starting at a random member's slot.
            Skill s = r.skills == null ? null : r.skills[GraphicsUtil.randomIndex(r.skills.length)];
            if (s != null && s.type != 2 && s.manaCost <= r.getCurrentMp() && GraphicsUtil.chance(40)) {
                addAction(foes[i], 1, s, s.range == 2 ? party : getBattlersInRange(1,
                        party[GraphicsUtil.randomIndex(party.length)].slot, s.range + 1, 1));
            } else {
                addAction(foes[i], 0, null, new Battler[] { party[GraphicsUtil.randomIndex(party.length)] });
            }
        }
        phase = 1;
        // nextAction sets ctx.state to 1 when the round runs out of actions.
        ctx.state = 0;
    }

    public final void update() {
        // Hurt counters tick down in every phase, so the hurt pose always ends.
        for (int i = 0; i < battlers.length; i++) {
            if (battlers[i].hurt > 0) {
                battlers[i].hurt--;
            }
        }
        if (phase != 1) {
            return;
        }
        // This call only starts an action; its effects first advance on the next update.
        if (action == null) {
            nextAction();
            return;
        }
        boolean done = true;
        for (int i = 0; i < effects.length; i++) {
            effects[i].update();
            // effects[i] belongs to action.targets[i]. Each target is hit exactly once: when its
            // effect reports takeHit, or when it finishes if it never did.
            if (!applied[i] && (effects[i].takeHit() || effects[i].isFinished())) {
                applied[i] = true;
                apply(action.targets[i]);
            }
            if (effects[i].isFinished()) {
                action.targets[i].effectVisible = false;
            } else {
                done = false;
            }
        }
        // The timer only counts while every effect is done, so with timer 4 the action clears on
        // the fourth such frame. Victory is checked before defeat.
        if (done && --timer <= 0) {
            action.actor.marker = 0;
            action = null;
            if (getBattlersOnSide(2, 1).length == 0) {
                victory();
            } else if (getBattlersOnSide(1, 1).length == 0) {
                phase = 2;
                // pendingAction 2 tells FightScreen that the defeat message ends the battle.
                ctx.pendingAction = 2;
                ctx.openSubScreen(new String[] { "\u6218\u6597\u5931\u8d25" });
            }
        }
    }

    /** Starts the next action of a living unit, retargeting the fallen; with none left the round ends. */
    private final void nextAction() {
        while (actions.size() > 0) {
            Action a = (Action) actions.elementAt(0);
            actions.removeElementAt(0);
            // Actions of units that fell earlier in the round are dropped.
            if (!a.actor.isAlive()) {
                continue;
            }
            Vector t = new Vector();
            for (int i = 0; i < a.targets.length; i++) {
                if (a.targets[i].isAlive()) {
                    t.addElement(a.targets[i]);
                }
            }
            // When every chosen target has fallen, the action falls on the first living unit of
            // that side.
            if (t.size() == 0) {
                t.addElement(getBattlersOnSide(a.targets[0].side, 1)[0]);
            }
            a.targets = new Battler[t.size()];
            t.copyInto(a.targets);
            begin(a);
            return;
        }
        // An empty queue ends the round; nextRound reopens the menu.
        nextRound();
        ctx.state = 1;
    }

    private final void begin(Action a) {
        action = a;
        // Marker 1 highlights the actor; update clears it when the action ends.
        a.actor.marker = 1;
        timer = 4;
        effects = new Effect[0];
        // Items create no effects, so update finds the empty array done at once and only waits out
        // the timer.
        if (a.type == 2) {
            useItem((Consumable) a.what, a.targets);
            return;
        }
        // Plain attacks use the effect of special skill 0.
        int id = 0;
        if (a.type == 1) {
            Skill s = (Skill) a.what;
            // the levels of a skill chain (n, 100+n, 200+n) share effect n
            id = s.id % 100;
            // Mana is paid when the action starts and is shown through addDamageNumber with style
            // 3.
            a.actor.role.changeMp(-s.manaCost);
            ctx.addDamageNumber(s.manaCost, a.actor.getCenterX(), a.actor.getY(), 0, 3);
        }
        SpecialSkill sp = FightScreen.findSkillById(id);
        effects = new Effect[a.targets.length];
        applied = new boolean[a.targets.length];
        for (int i = 0; i < effects.length; i++) {
            Battler t = a.targets[i];
            effects[i] = sp.loadEffect(a.actor.facing);
            SpecialSkill.buildScript(effects[i], sp.type, t);
            // Effects of special skill type 1 are placed on the actor instead of the target.
            sp.applyEffect(effects[i], sp.type == 1 ? a.actor : t);
            t.effect = effects[i];
            t.effectVisible = true;
        }
    }

    /** The hit of the current action on one target. */
    private final void apply(Battler t) {
        Role r = action.actor.role;
        if (action.type == 0) {
            // An attack can be dodged outright. Otherwise it deals max(1, attack - defense) +
            // randomInt(0, 5): attack 30 against defense 12 gives 18 plus the roll, and a critical
            // doubles the whole sum.
            if (GraphicsUtil.chance(t.role.getDodge())) {
                ctx.addDamageIcon(0, t.index, 4);
                return;
            }
            int damage = Math.max(1, r.getAttack() - t.role.getDefense()) + GraphicsUtil.randomInt(0, 5);
            if (GraphicsUtil.chance(r.getCrit())) {
                hurt(t, damage * 2, 1);
            } else {
                hurt(t, damage, 0);
            }
            return;
        }
        Skill s = (Skill) action.what;
        // Healing skills add baseValue plus magic attack and skip GameState.damage. Other skills
        // use calcDamage, and a negative result deals nothing.
        if (s.type == 2) {
            int heal = s.baseValue + r.getMagicAttack();
            t.role.changeHp(heal);
            ctx.addDamageIcon(heal, t.index, 2);
        } else {
            int damage = s.calcDamage(r, t.role);
            if (damage >= 0) {
                hurt(t, damage, 0);
            }
        }
    }

    private final void hurt(Battler t, int damage, int style) {
        if (action.actor.side == 1) {
            // Party damage is multiplied after the critical doubling, and the shown number is the
            // multiplied value.
            damage *= GameState.damage;
        }
        t.role.changeHp(-damage);
        t.hurt = 4;
        ctx.addDamageIcon(damage, t.index, style);
        // A fallen unit loses ready, so the menu skips it.
        if (!t.isAlive()) {
            t.ready = false;
            ctx.addFloatText(t.getCenterX(), t.getCenterY());
        }
    }

    /** Battle items act here (ItemBag.useItem refuses the battle-only ones): HP, MP or both. */
    private final void useItem(Consumable c, Battler[] targets) {
        // Items with target 1 act on every living party member, whatever targets were chosen.
        if (c.target == 1) {
            targets = getBattlersOnSide(1, 1);
        }
        for (int i = 0; i < targets.length; i++) {
            Role r = targets[i].role;
            int hp = 0;
            int mp = 0;
            // Effect 0 restores percent of max HP plus flatBonus: max HP 200, percent 30 and
            // flatBonus 10 give 70. Effect 1 does the same for MP. Effect 16 takes percent for HP
            // and flatBonus as a percent for MP. Any other effect restores nothing, yet the item
            // is still used up.
            switch (c.effect) {
            case 0:
                hp = r.getMaxHp() * c.percent / 100 + c.flatBonus;
                break;
            case 1:
                mp = r.getMaxMp() * c.percent / 100 + c.flatBonus;
                break;
            case 16:
                hp = r.getMaxHp() * c.percent / 100;
                mp = r.getMaxMp() * c.flatBonus / 100;
                break;
            }
            r.changeHp(hp);
            r.changeMp(mp);
            if (hp > 0) {
                ctx.addDamageIcon(hp, targets[i].index, 2);
            }
            if (mp > 0) {
                ctx.addDamageIcon(mp, targets[i].index, 3);
            }
        }
        // One item is removed per use, however many targets it had.
        GameState.bag.removeItem(c, 1);
    }

    private final void victory() {
        phase = 2;
        BattleReward r = reward = new BattleReward();
        r.experience = experience;
        for (int i = 0; i < ids.length; i++) {
            HeroData d = FightScreen.findHeroById(ids[i]);
            // Kills are recorded once per enemy in the formation.
            GameState.quests.addKill(d.id);
            r.money += d.money;
            // Drops are read as triples of kind, id and chance percent; a trailing partial triple
            // is ignored, and each drop that hits adds a count of 1.
            for (int j = 0; j + 2 < d.drops.length; j += 3) {
                if (GraphicsUtil.chance(d.drops[j + 2])) {
                    r.items.addElement(ItemBag.getItem(d.drops[j], d.drops[j + 1]).withCount(1));
                }
            }
        }
        ctx.setReward(r);
    }

    /** The party runs: the message ends the battle (pendingAction 3). */
    public final void flee() {
        phase = 2;
        ctx.pendingAction = 3;
        ctx.openSubScreen(new String[] { "\u9003\u8dd1\u6210\u529f" });
    }

    /** Test mode: every enemy falls at once. */
    public final void skip() {
        // Does nothing once the battle is over.
        if (phase == 2) {
            return;
        }
        // getSide includes fallen units; every enemy loses its full max HP.
        Battler[] foes = getSide(2);
        for (int i = 0; i < foes.length; i++) {
            foes[i].role.changeHp(-foes[i].role.getMaxHp());
            foes[i].effectVisible = false;
        }
        action = null;
        ctx.state = 0;
        victory();
    }

    /** Battle buffs end and a victory's money goes into the bag; HP and MP stay as the fight left them. */
    public final void finish() {
        if (reward != null) {
            // Only a victory sets reward, so fleeing or defeat adds no money.
            GameState.bag.addUsedCount(reward.money);
        }
        Battler[] party = getSide(1);
        for (int i = 0; i < party.length; i++) {
            party[i].role.resetBonuses();
        }
    }

    public final void release() {
        for (int i = 0; i < battlers.length; i++) {
            // Drops the sprite, effect and queue references; the battlers array itself is kept.
            battlers[i].effect = null;
            battlers[i].sprite = null;
        }
        actions.removeAllElements();
        action = null;
        effects = null;
    }

    public final Battler[] getSide(int side) {
        return getBattlersOnSide(side, 0);
    }

    /** The next round: commands are chosen again from the first living member. */
    public final void nextRound() {
        round++;
        phase = 0;
        actions.removeAllElements();
        for (int i = 0; i < battlers.length; i++) {
            // Each round only living units are ready.
            battlers[i].ready = battlers[i].isAlive();
        }
        // Action 10 makes the menu start again from the first ready member.
        ctx.menu.open(10, 0);
    }

    /** The living units of a side at a slot. */
    public final Battler[] getBattlersAt(int side, int slot) {
        Vector v = new Vector();
        for (int i = 0; i < battlers.length; i++) {
            if (battlers[i].side == side && battlers[i].slot == slot && battlers[i].isAlive()) {
                v.addElement(battlers[i]);
            }
        }
        Battler[] r = new Battler[v.size()];
        v.copyInto(r);
        return r;
    }

    /** length units of a side from the first at or after slot start, wrapping (living only when alive is 1). */
    public final Battler[] getBattlersInRange(int side, int start, int length, int alive) {
        Battler[] all = getBattlersOnSide(side, alive);
        int k = 0;
        // k is the first unit, in add order, whose slot is at or after start. With living slots 0,
        // 1, 2, start 2 and length 2 the result is slots 2 and 0. If no slot reaches start, k
        // equals the length and the modulo wraps to the front. An empty side gives an empty array,
        // so the modulo is never reached.
        while (k < all.length && all[k].slot < start) {
            k++;
        }
        Battler[] r = new Battler[Math.min(length, all.length)];
        for (int i = 0; i < r.length; i++) {
            r[i] = all[(k + i) % all.length];
        }
        return r;
    }

    /** All units of a side (living only when alive is 1). */
    public final Battler[] getBattlersOnSide(int side, int alive) {
        Vector v = new Vector();
        for (int i = 0; i < battlers.length; i++) {
            // Any alive value other than 1 includes fallen units.
            if (battlers[i].side == side && (alive != 1 || battlers[i].isAlive())) {
                v.addElement(battlers[i]);
            }
        }
        Battler[] r = new Battler[v.size()];
        v.copyInto(r);
        return r;
    }
}
