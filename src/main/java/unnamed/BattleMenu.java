/*
 * Collects one command for each ready party member and hands it to Battle.addAction; after the
 * last member it calls beginRound. Pages are 0 commands, 1 skills, 2 items and 3 target, and key
 * 18 steps back from a list or from targeting. handleKey ignores keys while ctx.waiting or
 * ctx.paused is set; paint counts delay down and clears waiting. Battler markers show the acting
 * member (1) and the current targets (2).
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The command menu in the strip under y 153: for each living member in turn attack, skill (mana
 * cost and range), item or flee, then the target picked with the arrows (marker 2).
 */
public final class BattleMenu {
    /**
     * The indices match the command switch in handleKey: 0 attack, 1 skill, 2 item, 3 flee.
     */
    private static final String[] COMMANDS = { "\u653b\u51fb", "\u6280\u80fd", "\u7269\u54c1", "\u9003\u8dd1" };
    private FightScreen ctx;
    private Battler[] party;
    private int member;
    /** 0 commands, 1 skills, 2 items, 3 target */
    private int page;
    private int command;
    private int cursor;
    /**
     * Holds either the role's skills or the bag's consumables, both read as Item.
     */
    private Item[] list;
    private Item chosen;
    /**
     * 0 one slot, 1 two units, 2 the whole side, as targets() reads it.
     */
    private int range;
    private Battler[] candidates;
    private int target;
    private int delay;

    public BattleMenu(FightScreen ctx) {
        this.ctx = ctx;
    }

    /** action 10 starts a round with its first living member; any other reopens the command page. */
    public final void open(int action, int delay) {
        this.delay = delay;
        // With delay 0 keys work at once; otherwise they wait until paint has counted delay
        // frames.
        ctx.waiting = delay > 0;
        page = 0;
        // Other actions only return to the command page and keep the current member.
        if (action == 10) {
            party = ctx.battle.getSide(1);
            member = -1;
            nextMember();
        }
    }

    private final void nextMember() {
        if (member >= 0) {
            party[member].marker = 0;
        }
        // Starting from -1, the loop lands on the first ready member and skips fallen ones.
        do {
            member++;
        } while (member < party.length && !party[member].ready);
        page = 0;
        command = 0;
        // Past the last member the round begins; handleKey and paint then do nothing until open
        // resets member.
        if (member >= party.length) {
            ctx.battle.beginRound();
        } else {
            party[member].marker = 1;
        }
    }

    /** A note over the menu; closing it resumes (pendingAction 1). */
    private final void say(String text) {
        ctx.pendingAction = 1;
        ctx.paused = true;
        ctx.openSubScreen(new String[] { text });
    }

    public final void resume() {
        ctx.paused = false;
    }

    public final void handleKey(int key) {
        if (ctx.waiting || ctx.paused || member >= party.length) {
            return;
        }
        Role role = party[member].role;
        // Keys 13 and 15 move up, 14 and 16 move down, 17 and 19 confirm, and 18 goes back.
        boolean up = key == 13 || key == 15;
        boolean down = key == 14 || key == 16;
        boolean ok = key == 17 || key == 19;
        switch (page) {
        case 0:
            if (up || down) {
                command = GraphicsUtil.cycleIndex(command, COMMANDS.length, down ? 1 : 0);
            } else if (ok) {
                switch (command) {
                case 0:
                    chosen = null;
                    // An attack has no chosen item and aims at one enemy slot.
                    pick(2, 0);
                    break;
                case 1:
                case 2:
                    // An empty list shows a note and keeps the command page.
                    list = command == 1 ? (Item[]) role.skills : (Item[]) GameState.bag.getConsumables();
                    if (list == null || list.length == 0) {
                        say(command == 1 ? "\u6ca1\u6709\u6280\u80fd" : "\u6ca1\u6709\u7269\u54c1");
                    } else {
                        cursor = 0;
                        page = command;
                    }
                    break;
                case 3:
                    party[member].marker = 0;
                    ctx.battle.flee();
                    break;
                }
            }
            break;
        case 1:
        case 2:
            if (up || down) {
                cursor = GraphicsUtil.cycleIndex(cursor, list.length, down ? 1 : 0);
            } else if (key == 18) {
                page = 0;
            } else if (ok) {
                chosen = list[cursor];
                if (page == 2) {
                    // Items aim at the party: target 1 selects everyone, any other value one slot.
                    pick(1, ((Consumable) chosen).target == 1 ? 2 : 0);
                } else if (((Skill) chosen).manaCost > role.getCurrentMp()) {
                    say("\u7075\u529b\u4e0d\u8db3");
                } else {
                    pick(((Skill) chosen).type == 2 ? 1 : 2, ((Skill) chosen).range);
                }
            }
            break;
        case 3:
            if (up || down) {
                target = GraphicsUtil.cycleIndex(target, candidates.length, down ? 1 : 0);
                mark(2);
            } else if (key == 18) {
                mark(0);
                // Back returns to the page the choice came from.
                page = chosen == null ? 0 : chosen instanceof Skill ? 1 : 2;
            } else if (ok) {
                // Targets are read before the markers are cleared.
                Battler[] t = targets();
                mark(0);
                // The type codes match Battle.Action: 0 attack, 1 skill, 2 item.
                ctx.battle.addAction(party[member], chosen == null ? 0 : chosen instanceof Skill ? 1 : 2, chosen, t);
                nextMember();
            }
            break;
        }
    }

    /** Target page on a side, for range 0 one, 1 two, 2 all. */
    private final void pick(int side, int range) {
        this.range = range;
        // Only living units are candidates, and the cursor restarts at the first.
        candidates = ctx.battle.getBattlersOnSide(side, 1);
        target = 0;
        page = 3;
        mark(2);
    }

    private final Battler[] targets() {
        Battler t = candidates[target];
        switch (range) {
        case 0:
            // Range 0 takes all living units at the picked slot, range 1 two units from it with
            // wrapping, and anything else the whole side.
            return ctx.battle.getBattlersAt(t.side, t.slot);
        case 1:
            return ctx.battle.getBattlersInRange(t.side, t.slot, 2, 1);
        }
        return ctx.battle.getBattlersOnSide(t.side, 1);
    }

    private final void mark(int marker) {
        for (int i = 0; i < candidates.length; i++) {
            // The acting member keeps marker 1 even when it is also a candidate.
            if (candidates[i] != party[member]) {
                candidates[i].marker = 0;
            }
        }
        Battler[] t = targets();
        // Marker 0 only clears and sets nothing.
        for (int i = 0; i < t.length && marker > 0; i++) {
            t[i].marker = marker;
        }
        party[member].marker = 1;
    }

    public final void paint(Graphics g) {
        // delay counts down in paint, so waiting ends after that many painted frames.
        if (delay > 0 && --delay == 0) {
            ctx.waiting = false;
        }
        if (ctx.paused || member >= party.length) {
            return;
        }
        GameState.panelPainter.drawPanel(g, 0, 153, 176, 55);
        Role role = party[member].role;
        int y = 157;
        g.setFont(GraphicsUtil.font);
        g.setColor(0xffffff);
        g.drawString(role.name + " HP" + role.getCurrentHp() + "/" + role.getMaxHp() + " MP" + role.getCurrentMp()
                + "/" + role.getMaxMp(), 6, y, 0);
        y += GraphicsUtil.lineHeight;
        switch (page) {
        case 0:
            for (int i = 0; i < COMMANDS.length; i++) {
                g.setColor(i == command ? GraphicsUtil.highlightColor : 0xffffff);
                g.drawString(COMMANDS[i], 8 + i * 42, y, 0);
            }
            break;
        case 1:
        case 2:
            // Lists show two entries at a time starting at cursor - cursor % 2; cursor 5 shows
            // entries 4 and 5.
            for (int i = cursor - cursor % 2; i < list.length && i < cursor - cursor % 2 + 2; i++) {
                g.setColor(i == cursor ? GraphicsUtil.highlightColor : 0xffffff);
                g.drawString(list[i].getName() + (page == 1 ? " \u7075\u529b" + ((Skill) list[i]).manaCost + " "
                        + Skill.rangeName(((Skill) list[i]).range) : ""), 8, y, 0);
                y += GraphicsUtil.lineHeight;
            }
            break;
        case 3:
            g.setColor(GraphicsUtil.highlightColor);
            Battler t = candidates[target];
            g.drawString("\u76ee\u6807:" + t.role.name + " HP" + t.role.getCurrentHp() + "/" + t.role.getMaxHp(), 8, y, 0);
            break;
        }
    }
}
