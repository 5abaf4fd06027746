/*
 * Models one party member: a 6×8 int table holds progression in row 0 and, in rows 1–5, five
 * attributes with their derived, equipment and current values. Changing a base attribute through
 * setStat recomputes every derived cell, and the getters add the table cells to temporary combat
 * bonuses. Experience flows addExp → levelUp → changeLevel, which grants points, learns skills
 * from Skill.table and applies growth rates. Equipping pairs equip with addGearEffects and
 * removeGearEffects, whose set counts switch five-piece set effects in passiveSkills. A snapshot
 * copy of the table lets point allocation be undone, and read and write serialize the same fields
 * in the same order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

public final class Role {
	public String name;
	public int roleId;
	/**
	 * Set id whose five-piece effects are active, or -1 for none; saved with a +10 offset.
	 */
	public byte classIndex = -1;
	/**
	 * Pieces worn per set id, clamped to 0..5 by updateClassCount; a setId must be below 6 to
	 * index it.
	 */
	public int[] classCounts = new int[6];
	/**
	 * Active set-effect entries, each an int[] whose element 0 is the key updateSetEffect matches
	 * on removal.
	 */
	public Vector passiveSkills;
	// Row 0: level, exp, exp to next level, free points, total points, skill points, total skill points.
	// Rows 1-5: constitution, magic power, strength, endurance, agility and the values derived from them.
	public int[][] stats;
	/**
	 * Per-level gain for each attribute, in row order: constitution, magic power, strength,
	 * endurance, agility; describeGrowth reads five entries.
	 */
	private int[] growthRates;
	public Skill[] skills;
	public PropItem[] equipment = new PropItem[5];
	/**
	 * Temporary combat bonuses that the getters add on top of the table; resetBonuses zeroes them.
	 * rawDodgeBonus is read only by getSnapshotRawDodge.
	 */
	public int attackBonus, defenseBonus, dodgeBonus, critBonus, rawDodgeBonus, magicAttackBonus;
	public int magicDefenseBonus;
	/**
	 * Collects a line for each skill learned in changeLevel; loadFromStrings empties it after its
	 * own leveling.
	 */
	public String messageLog = "";
	/**
	 * At this level addExp stops leveling. It is 60 in extended mode and 25 otherwise, and it is
	 * fixed when the class initializes, so GameState.extendedMode must be set before Role is first
	 * used.
	 */
	public static byte promotionLevel = (GameState.extendedMode) ? (byte) 60 : (byte) 25;
	/**
	 * Copy of stats made by saveSnapshot; every snapshot getter and restoreSnapshot need it to be
	 * non-null.
	 */
	private int[][] snapshot = null;
	public int snapshotPoints;
	public int snapshotSpent;

	public final void resetBonuses() {
		dodgeBonus = defenseBonus = attackBonus = rawDodgeBonus = magicDefenseBonus = magicAttackBonus = critBonus = 0;
	}

	/**
	 * changeHp adds the full maximum and then clamps, so any current value from 0 up ends exactly
	 * at the maximum.
	 */
	public final void restoreHpMp() {
		changeHp(getMaxHp());
		changeMp(getMaxMp());
	}

	public final boolean isHpFull() {
		if (getMaxHp() == getCurrentHp()) {
			return true;
		}
		return false;
	}

	/**
	 * All levels gained share a single exp carry-over: exp-to-next is subtracted once, floored at
	 * 0, then recomputed for the new level. Example: level 2, exp 70, threshold 60 → level 3, exp
	 * 10, threshold calcExpToNextLevel(3) = 120. Each level adds 5 free points and 1 skill point,
	 * and max HP and MP are refilled at the end.
	 */
	public final void changeLevel(final int levels) {
		final int[] levelRow = this.stats[0];
		final int levelSlot = 0;
		levelRow[levelSlot] += levels;
		final int[] expRow = this.stats[0];
		final int expSlot = 1;
		expRow[expSlot] -= this.stats[0][2];
		final int[] expCheckRow = this.stats[0];
		final int expCheckSlot = 1;
		if (expCheckRow[expCheckSlot] < 0) {
			this.stats[0][1] = 0;
		}
		final int newLevel = this.stats[0][0];
		this.stats[0][2] = calcExpToNextLevel(newLevel);
		final int[] pointsRow = this.stats[0];
		final int pointsSlot = 3;
		pointsRow[pointsSlot] += 5 * levels;
		final int[] skillPointsRow = this.stats[0];
		final int skillPointsSlot = 5;
		skillPointsRow[skillPointsSlot] += 1 * levels;
		// Each Skill.table row holds a skill id at [0] and its required level at [1];
		// hasSkillChain keeps a skill that is already known, or known at a higher tier, from being
		// learned again.
		for (int i = 0; i < Skill.table[Skill.toRoleIndex(this.roleId)].length; ++i) {
			if ((!this.hasSkillChain(Skill.table[Skill.toRoleIndex(this.roleId)][i][0])) && newLevel >= Skill.table[Skill.toRoleIndex(this.roleId)][i][1]) {
				this.messageLog = new StringBuffer().append(this.messageLog).append("恭喜学会技能:").append(ItemBag.getSkill(Skill.table[Skill.toRoleIndex(this.roleId)][i][0]).name).append("\n").toString();
				this.upgradeSkill(Skill.table[Skill.toRoleIndex(this.roleId)][i][0]);
			}
		}
		// Growth goes through setStat with column 0, so the derived values are recomputed after
		// each attribute.
		for (int j = 0; j < this.growthRates.length; ++j) {
			this.setStat(1 + j, 0, this.growthRates[j] * levels);
		}
		this.restoreHpMp();
	}

	/**
	 * Keeps current HP within [0, getMaxHp()]. Example: max 80, current 70, +20 → 90 → 80.
	 */
	public final void changeHp(final int amount) {
		final int[] hpRow = this.stats[1];
		final int currentSlot = 2;
		hpRow[currentSlot] += amount;
		final int[] capRow = this.stats[1];
		final int capSlot = 2;
		if (capRow[capSlot] > this.getMaxHp()) {
			this.stats[1][2] = this.getMaxHp();
		}
		final int[] floorRow = this.stats[1];
		final int floorSlot = 2;
		if (floorRow[floorSlot] < 0) {
			this.stats[1][2] = 0;
		}
	}

	/**
	 * Also overwrites the derived max in column 3, making max equal hp plus the gear bonus; the
	 * next base-attribute change through setStat recomputes column 3 and replaces it.
	 */
	public final void setHp(final int hp) {
		final int[] hpRow = this.stats[1];
		final int currentSlot = 2;
		final int[] maxRow = this.stats[1];
		hpRow[currentSlot] = hp;
		maxRow[3] = hp;
	}

	public final void changeMp(final int amount) {
		final int[] mpRow = this.stats[2];
		final int currentSlot = 2;
		mpRow[currentSlot] += amount;
		final int[] capRow = this.stats[2];
		final int capSlot = 2;
		if (capRow[capSlot] > this.getMaxMp()) {
			this.stats[2][2] = this.getMaxMp();
		}
		final int[] floorRow = this.stats[2];
		final int floorSlot = 2;
		if (floorRow[floorSlot] < 0) {
			this.stats[2][2] = 0;
		}
	}

	public final void setMp(final int mp) {
		final int[] mpRow = this.stats[2];
		final int currentSlot = 2;
		final int[] maxRow = this.stats[2];
		mpRow[currentSlot] = mp;
		maxRow[3] = mp;
	}

	/**
	 * Row 0 cells are assigned. In rows 1–5, every column adds, and column 0 (base attribute) also
	 * recomputes all derived cells; a zero change to column 0 returns before recomputing. Any
	 * other row is ignored. Example: constitution 10 plus 2 gives 12, and max HP 12×8 = 96.
	 */
	public final void setStat(final int row, final int column, final int value) {
		switch (row) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
			switch (column) {
			case 0:
				if (value == 0) {
					return;
				}
				final int[] baseRow = this.stats[row];
				final int baseSlot = column;
				baseRow[baseSlot] += value;
				// A base attribute changed, so every derived value is recomputed
				this.stats[1][3] = calcMaxHp(this.stats[1][0], this.stats[2][0], this.stats[3][0], this.stats[4][0], this.stats[5][0]);
				this.stats[2][3] = calcMaxMp(this.stats[1][0], this.stats[2][0], this.stats[3][0], this.stats[4][0], this.stats[5][0]);
				this.stats[2][5] = calcPhysicalDefense(this.stats[1][0], this.stats[2][0], this.stats[3][0], this.stats[4][0], this.stats[5][0]);
				this.stats[2][6] = calcCritRate(this.stats[1][0], this.stats[2][0], this.stats[3][0], this.stats[4][0], this.stats[5][0]);
				this.stats[3][3] = calcPhysicalAttack(this.stats[1][0], this.stats[2][0], this.stats[3][0], this.stats[4][0], this.stats[5][0]);
				this.stats[4][3] = calcMagicAttack(this.stats[1][0], this.stats[2][0], this.stats[3][0], this.stats[4][0], this.stats[5][0]);
				this.stats[5][4] = calcDodgeRate(this.stats[1][0], this.stats[2][0], this.stats[3][0], this.stats[4][0], this.stats[5][0]);
				this.stats[5][6] = calcMagicDefense(this.stats[1][0], this.stats[2][0], this.stats[3][0], this.stats[4][0], this.stats[5][0]);
				break;
			case 1:
				final int[] bonusRow = this.stats[row];
				final int bonusSlot = column;
				bonusRow[bonusSlot] += value;
				break;
			default:
				final int[] otherRow = this.stats[row];
				final int otherSlot = column;
				otherRow[otherSlot] += value;
				break;
			}
			break;
		case 0:
			this.stats[row][column] = value;
			break;
		}
	}

	/**
	 * fields[1] is the level, [3] the name, [4]–[8] constitution, magic, strength, endurance and
	 * agility, [9] base crit in stats[5][2], and [10] and [11] extra points and skill points. The
	 * table is allocated only on the first call, so later calls add onto the values already there.
	 */
	public final void loadFromStrings(final String[] fields, final int[] growthRates) {
		if (fields != null) {
			if (this.stats == null) {
				this.stats = new int[6][8];
				this.name = fields[3];
				this.growthRates = growthRates;
			}
			// Base attributes are set before changeLevel so that growth and the HP/MP refill work
			// from them.
			this.setStat(1, 0, Integer.parseInt(fields[4]));
			this.setStat(2, 0, Integer.parseInt(fields[5]));
			this.setStat(5, 0, Integer.parseInt(fields[8]));
			this.setStat(3, 0, Integer.parseInt(fields[6]));
			this.setStat(4, 0, Integer.parseInt(fields[7]));
			this.setStat(5, 2, Integer.parseInt(fields[9]));
			// Starting from level 0 with exp 0, the carry-over goes negative and is floored to 0,
			// and the new level gets 5 free points and 1 skill point per level.
			this.changeLevel(Integer.parseInt(fields[1]));
			this.restoreHpMp();
			this.addExtraPoints(Integer.parseInt(fields[10]));
			this.addSkillPoints(Integer.parseInt(fields[11]));
			this.messageLog = "";
		}
	}

	public final void describe() {
		new StringBuffer().append("等级:").append(this.getLevel()).toString();
		new StringBuffer().append("名字：").append(this.name).toString();
		new StringBuffer().append("EXP:").append(this.getExpToNext()).toString();
		new StringBuffer().append("体质:").append(this.getConstitution()).toString();
		new StringBuffer().append("力量:").append(this.getStrength()).toString();
		new StringBuffer().append("法力:").append(this.getMagicPower()).toString();
		new StringBuffer().append("耐力:").append(this.getEndurance()).toString();
		new StringBuffer().append("身手:").append(this.getAgility()).toString();
		new StringBuffer().append("HP:").append(this.getMaxHp()).toString();
		new StringBuffer().append("MP:").append(this.getMaxMp()).toString();
		new StringBuffer().append("攻击:").append(this.getAttack()).toString();
		new StringBuffer().append("防御:").append(this.getDefense()).toString();
		new StringBuffer().append("法攻:").append(this.getMagicAttack()).toString();
		new StringBuffer().append("法防:").append(this.getMagicDefense()).toString();
		new StringBuffer().append("暴击:").append(this.getCrit()).toString();
		new StringBuffer().append("闪避:").append(this.getDodge()).toString();
	}

	public final int getExpToNext() {
		return this.stats[0][2];
	}

	public final int getExp() {
		return this.stats[0][1];
	}

	/**
	 * Base in column 0 plus the bonus in column 1; the four getters that follow read their own
	 * rows the same way.
	 */
	public final int getConstitution() {
		return this.stats[1][0] + this.stats[1][1];
	}

	public final int getMagicPower() {
		return this.stats[2][0] + this.stats[2][1];
	}

	public final int getStrength() {
		return this.stats[3][0] + this.stats[3][1];
	}

	public final int getEndurance() {
		return this.stats[4][0] + this.stats[4][1];
	}

	public final int getAgility() {
		return this.stats[5][0] + this.stats[5][1];
	}

	/**
	 * At or above promotionLevel, exp is capped at the threshold and no level is gained. Otherwise
	 * reaching the threshold levels up and returns true. Example: level 3, threshold 120, +300 →
	 * level 4 with 180 (threshold 140) → level 5 with 40 (threshold 160), then stop.
	 */
	public final boolean addExp(final int amount) {
		if (this.stats[0][0] >= promotionLevel) {
			final int[] cappedRow = this.stats[0];
			final int cappedSlot = 1;
			cappedRow[cappedSlot] += amount;
			if (this.stats[0][1] >= this.stats[0][2]) {
				this.stats[0][1] = this.stats[0][2];
				return false;
			}
		} else {
			final int[] growingRow = this.stats[0];
			final int growingSlot = 1;
			growingRow[growingSlot] += amount;
			if (this.stats[0][1] >= this.stats[0][2]) {
				this.levelUp();
				return true;
			}
		}
		return false;
	}

	/**
	 * Builds the five attribute gains for the given number of levels, in growthRates order.
	 */
	public static final String[] describeGrowth(final Role role, final int levels) {
		final String[] lines = new String[] {
				new StringBuffer().append("体质+").append(role.growthRates[0] * levels).toString(),
				new StringBuffer().append("法力+").append(role.growthRates[1] * levels).toString(),
				new StringBuffer().append("力量+").append(role.growthRates[2] * levels).toString(),
				new StringBuffer().append("耐力+").append(role.growthRates[3] * levels).toString(),
				new StringBuffer().append("身法+").append(role.growthRates[4] * levels).toString() };
		return lines;
	}

	/**
	 * Calling addExp(0) repeats the level-up while the leftover exp still meets the new threshold,
	 * and caps the exp once promotionLevel is reached.
	 */
	private final void levelUp() {
		this.changeLevel(1);
		this.addExp(0);
	}

	/**
	 * Total points in [0][4] and free points in [0][3] both grow; resetRole refunds from the
	 * total.
	 */
	public final void addExtraPoints(final int points) {
		final int[] totalRow = this.stats[0];
		final int totalSlot = 4;
		totalRow[totalSlot] += points;
		final int[] freeRow = this.stats[0];
		final int freeSlot = 3;
		freeRow[freeSlot] += points;
	}

	public final int getFreePoints() {
		return this.stats[0][3];
	}

	public final void setFreePoints(final int points) {
		this.stats[0][3] = points;
	}

	/**
	 * The total sits in [0][6] and the spendable amount in [0][5]; addSkillProgress passes
	 * negative amounts to spend.
	 */
	public final void addSkillPoints(final int points) {
		final int[] totalRow = this.stats[0];
		final int totalSlot = 6;
		totalRow[totalSlot] += points;
		final int[] freeRow = this.stats[0];
		final int freeSlot = 5;
		freeRow[freeSlot] += points;
	}

	public final int getSkillPoints() {
		return this.stats[0][5];
	}

	public final int getLevel() {
		return this.stats[0][0];
	}

	public final int getCurrentHp() {
		return this.stats[1][2];
	}

	/**
	 * Derived max (constitution × 8) plus gear HP in column 4.
	 */
	public final int getMaxHp() {
		return this.stats[1][3] + this.stats[1][4];
	}

	public final int getMaxMp() {
		return this.stats[2][3] + this.stats[2][4];
	}

	public final int getCurrentMp() {
		return this.stats[2][2];
	}

	/**
	 * stats[5][6] holds (constitution + agility) / 8, and column 7 holds gear raw dodge.
	 */
	public final int getRawDodge() {
		return this.stats[5][6] + this.stats[5][7];
	}

	/**
	 * strength × 3 from stats[3][3], plus gear attack, plus the combat bonus.
	 */
	public final int getAttack() {
		return this.stats[3][3] + this.stats[3][4] + this.attackBonus;
	}

	/**
	 * stats[2][5] holds magic × 3, and stats[3][5] holds gear magic attack.
	 */
	public final int getMagicAttack() {
		return this.stats[2][5] + this.stats[3][5] + this.magicAttackBonus;
	}

	/**
	 * stats[4][3] holds (constitution + endurance) / 8, and [4][4] holds gear defense.
	 */
	public final int getDefense() {
		return this.stats[4][3] + this.stats[4][4] + this.defenseBonus;
	}

	/**
	 * stats[2][6] holds (magic + endurance) / 8, and [4][5] holds gear magic defense.
	 */
	public final int getMagicDefense() {
		return this.stats[2][6] + this.stats[4][5] + this.magicDefenseBonus;
	}

	public final int getBaseDefense() {
		return this.stats[4][3] + this.stats[4][4];
	}

	public final int getBaseMagicDefense() {
		return this.stats[2][6] + this.stats[4][5];
	}

	/**
	 * stats[5][4] holds agility / 10 + (constitution + endurance) / 60, and [5][5] holds gear
	 * dodge.
	 */
	public final int getDodge() {
		return this.stats[5][4] + this.stats[5][5] + this.dodgeBonus;
	}

	/**
	 * stats[5][2] holds the crit loaded from fields[9], and [5][3] holds gear crit.
	 */
	public final int getCrit() {
		return this.stats[5][2] + this.stats[5][3] + this.critBonus;
	}

	/**
	 * The snapshot getters read the table as it was at saveSnapshot but add the current combat
	 * bonuses; the magic attack and magic defense versions add none.
	 */
	public final int getSnapshotRawDodge() {
		return this.snapshot[5][6] + this.snapshot[5][7] + this.rawDodgeBonus;
	}

	public final int getSnapshotAttack() {
		return this.snapshot[3][3] + this.snapshot[3][4] + this.attackBonus;
	}

	public final int getSnapshotMagicAttack() {
		return this.snapshot[2][5] + this.snapshot[3][5];
	}

	public final int getSnapshotDefense() {
		return this.snapshot[4][3] + this.snapshot[4][4] + this.defenseBonus;
	}

	public final int getSnapshotMagicDefense() {
		return this.snapshot[2][6] + this.snapshot[4][5];
	}

	public final int getSnapshotDodge() {
		return this.snapshot[5][4] + this.snapshot[5][5] + this.dodgeBonus;
	}

	public final int getSnapshotCrit() {
		return this.snapshot[5][2] + this.snapshot[5][3] + this.critBonus;
	}

	/**
	 * Only the slot changes and the old item comes back (null if the slot was empty); the stat
	 * changes come from addGearEffects and removeGearEffects.
	 */
	public final PropItem equip(final PropItem equipment, final int slot) {
		if (this.equipment[slot] == null) {
			this.equipment[slot] = equipment;
			return null;
		}
		final PropItem previous = this.equipment[slot];
		this.equipment[slot] = equipment;
		return previous;
	}

	/**
	 * The array grows by one on each call, keeping order; a null skill is ignored.
	 */
	public final void addSkill(final Skill skill) {
		if (skill == null) {
			return;
		}
		if (this.skills == null) {
			this.skills = new Skill[1];
			this.skills[0] = skill;
		} else {
			final Skill[] skills = this.skills;
			this.skills = new Skill[skills.length + 1];
			System.arraycopy(skills, 0, this.skills, 0, skills.length);
			this.skills[this.skills.length - 1] = skill;
		}
	}

	public final boolean hasSkill(final int skillId) {
		if (this.skills == null) {
			return false;
		}
		for (int i = 0; i < this.skills.length; ++i) {
			if (this.skills[i] != null && this.skills[i].id == skillId) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Follows nextId up to two tiers past skillId, where 0 ends the chain, so a skill counts as
	 * held if it or one of those upgrades is present. ItemBag.getSkill must return a skill for
	 * each id looked up.
	 */
	public final boolean hasSkillChain(final int skillId) {
		if (this.hasSkill(skillId)) {
			return true;
		}
		Skill skill = null;
		skill = ItemBag.getSkill(skillId);
		if (skill.nextId == 0) {
			return false;
		}
		if (this.hasSkill(skill.nextId)) {
			return true;
		}
		skill = ItemBag.getSkill(skill.nextId);
		if (skill.nextId == 0) {
			return false;
		}
		if (this.hasSkill(skill.nextId)) {
			return true;
		}
		return false;
	}

	/**
	 * A new skill is added as a fresh clone at 0 points. A held one is replaced in place by a
	 * clone of its next tier, so the tier must exist.
	 */
	public final void upgradeSkill(final int skillId) {
		Skill learned = null;
		learned = ItemBag.getSkill(skillId).cloneAt(0);
		if (learned == null) {
			return;
		}
		if (!this.hasSkill(skillId)) {
			this.addSkill(learned);
		} else {
			Skill upgraded = null;
			upgraded = ItemBag.getSkill(learned.nextId).cloneAt(0);
			for (int i = 0; i < this.skills.length; ++i) {
				if (skillId == this.skills[i].id) {
					this.skills[i] = null;
					this.skills[i] = upgraded;
				}
			}
		}
	}

	/**
	 * Spends the amount from skill points and adds it to the skill. On reaching upgradeCost, the
	 * skill is replaced by its next tier, and the overflow carries over by recursion. Example:
	 * points 4, cost 10, +8 → 12; the next tier gets 2, and 8 points are spent in total.
	 */
	public final boolean addSkillProgress(final Skill skill, final int amount) {
		this.addSkillPoints(-amount);
		skill.points += amount;
		if (skill.points >= skill.upgradeCost) {
			final Skill next = ItemBag.getSkill(skill.nextId).cloneAt(0);
			this.replaceSkill(next, skill);
			// The call below pays for the leftover again, so it is given back first.
			this.addSkillPoints(skill.points - skill.upgradeCost);
			this.addSkillProgress(next, skill.points - skill.upgradeCost);
			return true;
		}
		skill.buildDescription(this);
		return false;
	}

	/**
	 * Every entry with current's id is replaced; the array must hold no null entries.
	 */
	public final void replaceSkill(final Skill replacement, final Skill current) {
		if (this.skills != null) {
			for (int i = 0; i < this.skills.length; ++i) {
				if (this.skills[i].id == current.id) {
					this.skills[i] = null;
					this.skills[i] = replacement;
				}
			}
		}
	}

	/**
	 * The same three-tier walk as hasSkillChain, but it returns the held instance.
	 */
	public final Skill findSkillChain(final int skillId) {
		if (this.skills == null) {
			return null;
		}
		Skill found;
		final Skill result = found = this.findOwnSkill(skillId);
		if (found != null) {
			return result;
		}
		final int nextId = ItemBag.getSkill(skillId).nextId;
		if (nextId == 0) {
			return null;
		}
		Skill foundNext;
		final Skill resultNext = foundNext = this.findOwnSkill(nextId);
		if (foundNext != null) {
			return resultNext;
		}
		final int lastId = ItemBag.getSkill(nextId).nextId;
		if (lastId == 0) {
			return null;
		}
		Skill foundLast;
		final Skill resultLast = foundLast = this.findOwnSkill(lastId);
		if (foundLast != null) {
			return resultLast;
		}
		return null;
	}

	/**
	 * Returns the first match; unlike hasSkill, it does not skip null entries.
	 */
	private final Skill findOwnSkill(final int skillId) {
		if (this.skills != null) {
			for (int i = 0; i < this.skills.length; ++i) {
				if (this.skills[i].id == skillId) {
					return this.skills[i];
				}
			}
		}
		return null;
	}

	public final PropItem getEquipment(final int slot) {
		return this.equipment[slot];
	}

	/**
	 * The set count is updated first. The item values go into gear columns (not column 0), so
	 * setStat adds them without recomputing the derived cells.
	 */
	public final void addGearEffects(final PropItem equipment) {
		this.updateClassCount(true, equipment.setId);
		this.setStat(4, 4, equipment.defense);
		this.setStat(3, 4, equipment.attack);
		this.setStat(1, 4, equipment.hp);
		this.setStat(2, 4, equipment.mp);
		this.setStat(3, 5, equipment.magicAttack);
		this.setStat(4, 5, equipment.magicDefense);
		this.setStat(5, 7, equipment.rawDodge);
		this.setStat(5, 3, equipment.crit);
		this.setStat(5, 5, equipment.dodge);
	}

	/**
	 * A removal drops only the first entry whose key matches; an addition appends even if the key
	 * is already present.
	 */
	private final void updateSetEffect(final int[] effect, final boolean remove) {
		if (this.passiveSkills == null) {
			this.passiveSkills = new Vector(1, 1);
		}
		if (remove) {
			for (int i = 0; i < this.passiveSkills.size(); ++i) {
				final int[] existing = (int[]) this.passiveSkills.elementAt(i);
				final int keySlot = 0;
				if (existing[keySlot] == effect[0]) {
					this.passiveSkills.removeElementAt(i);
					break;
				}
			}
		} else {
			this.passiveSkills.addElement(effect);
		}
	}

	/**
	 * A negative setId means the item belongs to no set. Removing a piece removes the effects of
	 * the active set and clears classIndex. Example: five pieces of set 2 are worn (count 5,
	 * classIndex 2); taking one off leaves count 4, drops set 2's effects and sets classIndex to
	 * -1.
	 */
	private final void updateClassCount(final boolean equipping, final byte setId) {
		if (setId >= 0) {
			if (equipping) {
				final int[] incCounts = this.classCounts;
				final byte incIndex = setId;
				++incCounts[incIndex];
			} else {
				final int[] decCounts = this.classCounts;
				final byte decIndex = setId;
				--decCounts[decIndex];
				if (this.classIndex >= 0) {
					final int[][] removedEffects = PropItem.getSetEffects(this.classIndex);
					if (removedEffects != null) {
						for (int i = 0; i < removedEffects.length; ++i) {
							this.updateSetEffect(removedEffects[i], true);
						}
					}
				}
				this.classIndex = -1;
			}
			// Five pieces of one set activate its set effects
			if (this.classCounts[setId] >= 5) {
				this.classCounts[setId] = 5;
				this.classIndex = setId;
				final int[][] addedEffects = PropItem.getSetEffects(this.classIndex);
				if (addedEffects != null) {
					for (int j = 0; j < addedEffects.length; ++j) {
						this.updateSetEffect(addedEffects[j], false);
					}
				}
			}
			if (this.classCounts[setId] < 0) {
				this.classCounts[setId] = 0;
			}
		}
	}

	/**
	 * Mirrors addGearEffects with each value negated, so a matched add and remove leave the table
	 * unchanged.
	 */
	public final void removeGearEffects(final PropItem equipment) {
		this.updateClassCount(false, equipment.setId);
		this.setStat(4, 4, -equipment.defense);
		this.setStat(3, 4, -equipment.attack);
		this.setStat(1, 4, -equipment.hp);
		this.setStat(2, 4, -equipment.mp);
		this.setStat(3, 5, -equipment.magicAttack);
		this.setStat(4, 5, -equipment.magicDefense);
		this.setStat(5, 7, -equipment.rawDodge);
		this.setStat(5, 3, -equipment.crit);
		this.setStat(5, 5, -equipment.dodge);
	}

	/**
	 * The derived-stat formulas use integer division. Example: agility 25, constitution 40,
	 * endurance 20 → 25/10 + 60/60 = 3.
	 */
	public static final int calcDodgeRate(final int constitution, final int magic, final int strength, final int endurance, final int agility) {
		return agility / 10 + (constitution + endurance) / 60;
	}

	public static final int calcMaxHp(final int constitution, final int magic, final int strength, final int endurance, final int agility) {
		return constitution * 8;
	}

	public static final int calcMaxMp(final int constitution, final int magic, final int strength, final int endurance, final int agility) {
		return magic * 7;
	}

	public static final int calcPhysicalAttack(final int constitution, final int magic, final int strength, final int endurance, final int agility) {
		return strength * 3;
	}

	public static final int calcMagicAttack(final int constitution, final int magic, final int strength, final int endurance, final int agility) {
		return (constitution + endurance) / 8;
	}

	public static final int calcPhysicalDefense(final int constitution, final int magic, final int strength, final int endurance, final int agility) {
		return magic * 3;
	}

	public static final int calcCritRate(final int constitution, final int magic, final int strength, final int endurance, final int agility) {
		return (magic + endurance) / 8;
	}

	public static final int calcMagicDefense(final int constitution, final int magic, final int strength, final int endurance, final int agility) {
		return (constitution + agility) / 8;
	}

	/**
	 * level / 3 truncates, so levels 0–2 need 60, level 3 needs 3×20×1+60 = 120, and level 6 needs
	 * 2×6×20+60 = 300.
	 */
	public static final int calcExpToNextLevel(final int level) {
		return level / 3 * level * 20 + 60;
	}

	public static final Role getRole(final int roleId) {
		Role role;
		final Role result = role = readRole(roleId);
		return result;
	}

	/**
	 * The key roleId gives the text fields, and roleId followed by "a" gives the growth rates. If
	 * fields is null, loadFromStrings skips everything and stats stays null.
	 */
	private static final Role readRole(final int roleId) {
		final ConfigFile config = ConfigFile.load("/res/data/role.txt");
		String[] fields = null;
		int[] growth = null;
		fields = config.getStrings(new StringBuffer().append("").append(roleId).toString());
		final Role role = new Role();
		role.roleId = roleId;
		growth = config.getInts(new StringBuffer().append(roleId).append("a").toString());
		role.loadFromStrings(fields, growth);
		return role;
	}

	/**
	 * Refunds every attribute point: free points become level × 5 plus the total extra points
	 * (level 10 with 3 extra → 53). Bases are zeroed directly, then rebuilt through setStat from
	 * growth × level plus the file's base values, so the derived cells end current. Skill points
	 * and stats[5][2] are left alone.
	 */
	public static final void resetRole(final Role role) {
		String[] fields = null;
		final ConfigFile config = ConfigFile.load("/res/data/role.txt");
		fields = config.getStrings(new StringBuffer().append("").append(role.roleId).toString());
		role.setFreePoints(role.getLevel() * 5 + role.stats[0][4]);
		for (int i = 0; i < role.growthRates.length; ++i) {
			role.stats[i + 1][0] = 0;
			role.setStat(1 + i, 0, role.growthRates[i] * role.getLevel());
		}
		role.setStat(1, 0, Integer.parseInt(fields[4]));
		role.setStat(2, 0, Integer.parseInt(fields[5]));
		role.setStat(5, 0, Integer.parseInt(fields[8]));
		role.setStat(3, 0, Integer.parseInt(fields[6]));
		role.setStat(4, 0, Integer.parseInt(fields[7]));
		role.restoreHpMp();
	}

	/**
	 * Builds a role with a zeroed table and the level assigned in row 0. Growth rates stay null,
	 * and each skill stored is what ItemBag.getSkill returns, without the cloneAt call used
	 * elsewhere.
	 */
	public static final Role create(final int roleId, final String name, final int level, final int[] skillIds) {
		final Role role = new Role();
		role.stats = new int[6][8];
		role.roleId = roleId;
		role.name = name;
		role.setStat(0, 0, level);
		if (skillIds != null) {
			role.skills = new Skill[skillIds.length];
			for (int i = 0; i < skillIds.length; ++i) {
				role.skills[i] = ItemBag.getSkill(skillIds[i]);
			}
		}
		return role;
	}

	/**
	 * Converts passiveSkills to an array for saving, or null when none have been set.
	 */
	private final int[][] toSetArray() {
		if (this.passiveSkills == null) {
			return null;
		}
		final int[][] effects = new int[this.passiveSkills.size()][];
		for (int i = 0; i < this.passiveSkills.size(); ++i) {
			effects[i] = (int[]) this.passiveSkills.elementAt(i);
		}
		return effects;
	}

	/**
	 * Always leaves a new, non-null vector, empty when effects is null.
	 */
	private final void setSetArray(final int[][] effects) {
		if (this.passiveSkills != null) {
			this.passiveSkills.removeAllElements();
		}
		this.passiveSkills = null;
		this.passiveSkills = new Vector(1, 1);
		if (effects != null) {
			for (int i = 0; i < effects.length; ++i) {
				this.passiveSkills.addElement(effects[i]);
			}
		}
	}

	/**
	 * The order must match write exactly: id, name, stats, set effects, skill count with id/points
	 * pairs, five equipment blocks, set counts, growth rates, classIndex. Any exception is printed
	 * and swallowed, so a truncated stream leaves the role partly filled.
	 */
	public static final void read(final DataInputStream dataInputStream, final Role role) {
		try {
			role.roleId = dataInputStream.readShort();
			role.name = dataInputStream.readUTF();
			role.stats = Serializer.readIntArray2Block(dataInputStream);
			role.setSetArray(Serializer.readIntArray2Block(dataInputStream));
			final short skillCount;
			if ((skillCount = dataInputStream.readShort()) > 0) {
				role.skills = new Skill[skillCount];
				for (int i = 0; i < skillCount; ++i) {
					role.skills[i] = ItemBag.getSkill(dataInputStream.readShort()).cloneAt(dataInputStream.readInt());
				}
			}
			for (int j = 0; j < role.equipment.length; ++j) {
				final int[] saved;
				if ((saved = Serializer.readIntArrayBlock(dataInputStream)) != null) {
					// Each stored equipment block is the item id followed by its four parameters,
					// matching write.
					final PropItem equipment = (PropItem) ItemBag.getItem(1, saved[0]);
					role.equipment[j] = equipment.withParams(saved[1], saved[2], saved[3], saved[4]);
				}
			}
			role.classCounts = Serializer.readIntArrayBlock(dataInputStream);
			role.growthRates = Serializer.readIntArrayBlock(dataInputStream);
			// Stored with an offset of 10 so that -1 fits in the byte
			role.classIndex = (byte) (dataInputStream.readByte() - '\n');
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static final void write(final DataOutputStream dataOutputStream, final Role role) {
		try {
			dataOutputStream.writeShort(role.roleId);
			dataOutputStream.writeUTF(role.name);
			Serializer.writeIntArray2Block(dataOutputStream, role.stats);
			Serializer.writeIntArray2Block(dataOutputStream, role.toSetArray());
			// A null skill array is written as a count of 0, which read leaves as null.
			if (role.skills != null) {
				dataOutputStream.writeShort(role.skills.length);
				for (int i = 0; i < role.skills.length; ++i) {
					dataOutputStream.writeShort(role.skills[i].id);
					dataOutputStream.writeInt(role.skills[i].points);
				}
			} else {
				dataOutputStream.writeShort(0);
			}
			for (int j = 0; j < role.equipment.length; ++j) {
				PropItem equipment;
				if ((equipment = role.equipment[j]) != null) {
					Serializer.writeIntArrayBlock(dataOutputStream, new int[] { equipment.id, equipment.param1, equipment.param2, equipment.param3, equipment.param4 });
				} else {
					Serializer.writeIntArrayBlock(dataOutputStream, null);
				}
			}
			Serializer.writeIntArrayBlock(dataOutputStream, role.classCounts);
			Serializer.writeIntArrayBlock(dataOutputStream, role.growthRates);
			// Adds 10 so that -1 is stored as 9; read subtracts it again.
			dataOutputStream.writeByte(role.classIndex + 10);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Copies the table cell by cell and records the current free points as the budget for
	 * investStat.
	 */
	public final void saveSnapshot() {
		this.snapshot = new int[this.stats.length][this.stats[0].length];
		for (int i = 0; i < this.snapshot.length; ++i) {
			for (int j = 0; j < this.snapshot[i].length; ++j) {
				this.snapshot[i][j] = this.stats[i][j];
			}
		}
		this.snapshotPoints = this.getFreePoints();
		this.snapshotSpent = 0;
	}

	/**
	 * statIndex is 0-based over the five attributes, so row statIndex + 1.
	 */
	public final int getStatDelta(final int statIndex) {
		return this.stats[statIndex + 1][0] - this.snapshot[statIndex + 1][0];
	}

	/**
	 * Deducts first, then keeps the change only if the base stays at or above its snapshot value,
	 * free points stay non-negative, and the total spent stays within 0..snapshotPoints; otherwise
	 * the deduction is undone. Example: budget 5, base 10; +3 gives base 13 and free 2; then −4
	 * would give base 9 < 10, so it is rejected.
	 */
	public final void investStat(final int statIndex, final int amount) {
		this.setFreePoints(this.getFreePoints() - amount);
		this.snapshotSpent += amount;
		if (this.stats[statIndex + 1][0] + amount >= this.snapshot[statIndex + 1][0] && this.getFreePoints() >= 0 && this.snapshotSpent >= 0 && this.snapshotSpent <= this.snapshotPoints) {
			this.setStat(statIndex + 1, 0, amount);
		} else {
			this.setFreePoints(this.getFreePoints() + amount);
			this.snapshotSpent -= amount;
		}
	}

	/**
	 * Keeps the current allocation and discards the undo data.
	 */
	public final void clearSnapshot() {
		this.snapshotPoints = 0;
		this.snapshotSpent = 0;
		this.snapshot = null;
	}

	/**
	 * Puts back every cell, including row 0, and the free points, then drops the snapshot;
	 * saveSnapshot must have run first.
	 */
	public final void restoreSnapshot() {
		for (int i = 0; i < this.snapshot.length; ++i) {
			for (int j = 0; j < this.snapshot[i].length; ++j) {
				this.stats[i][j] = this.snapshot[i][j];
			}
		}
		this.snapshotSpent = 0;
		this.setFreePoints(this.snapshotPoints);
		this.snapshotPoints = 0;
		this.snapshot = null;
	}

}
