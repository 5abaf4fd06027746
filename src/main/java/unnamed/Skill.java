/*
 * A skill item. A static table lists, for each role class, skill ids with the level at which each
 * is learned. loadSkills walks the role's row of that table. It takes learned skills from the role
 * and loads the others fresh, then calls buildDescription on each with the role, so the text shows
 * either upgrade progress or the unlock level. calcDamage turns the base value and the two roles'
 * magic stats into a hit value. cloneAt copies a skill with a new point total.
 */
package unnamed;

import java.util.Vector;

public final class Skill extends Item {
	public int type;

	public String[] descLines;

	public int[] lineColors;

	public int[][] values;

	public int level;

	public int upgradeCost;

	public int slotIndex;

	public int manaCost;

	public int baseValue;

	public int power;

	public int range = 0;

	public int extra = 0;

	/**
	 * Compared with upgradeCost in the upgrade line of buildDescription.
	 */
	public int points;

	public int tier;

	/**
	 * Id of the next level, loaded by buildDescription for the next-level preview.
	 */
	public int nextId;

	/** Per role class: pairs of { skill id, level at which it is learned }. */
	public static int[][][] table;

	static {
		int[][] group0 = { { 1, 1 }, { 2, 10 }, { 17, 20 }, { 3, 30 }, { 5, 40 }, { 4, 50 } };
		table = new int[3][][];
		table[0] = group0;
		int[][] group1 = { { 11, 1 }, { 16, 10 }, { 14, 20 }, { 12, 25 }, { 13, 30 }, { 15, 35 } };
		table[1] = group1;
		int[][] group2 = { { 6, 1 }, { 7, 10 }, { 8, 20 }, { 10, 30 }, { 9, 45 } };
		table[2] = group2;
	}

	/**
	 * Maps role ids 1, 2 and 3 to table rows 0, 1 and 2; any other id falls back to row 0.
	 */
	public static final int toRoleIndex(int roleId) {
		int index = 0;
		switch (roleId) {
		case 1:
			index = 0;
			break;
		case 2:
			index = 1;
			break;
		case 3:
			index = 2;
			break;
		}
		return index;
	}

	/**
	 * Gives one skill per table entry, in table order, so the array index matches the row
	 * position.
	 */
	public static final Skill[] loadSkills(Role role) {
		int levelIndex = toRoleIndex(role.roleId);
		Skill[] skills = new Skill[table[levelIndex].length];
		for (int i = 0; i < skills.length; i++) {
			if (role.hasSkillChain(table[levelIndex][i][0])) {
				skills[i] = role.findSkillChain(table[levelIndex][i][0]);
			} else {
				skills[i] = ItemBag.loadSkill(table[levelIndex][i][0]);
			}
			skills[i].buildDescription(role);
		}
		return skills;
	}

	/**
	 * Returns 0 when the skill is not in the role's row; buildDescription shows such a skill as
	 * never obtainable. For example, role 2 and skill 14 give 20.
	 */
	private static final int getUnlockLevel(int roleId, int skillId) {
		int levelIndex = toRoleIndex(roleId);
		for (int index = 0; index < table[levelIndex].length; index++) {
			if (skillId == table[levelIndex][index][0]) {
				return table[levelIndex][index][1];
			}
		}
		return 0;
	}

	/**
	 * Values outside 0 to 2 give an empty string; typeName and levelName do the same for unknown
	 * values.
	 */
	public static final String rangeName(int range) {
		switch (range) {
		case 0:
			return "单体。";
		case 1:
			return "双体。";
		case 2:
			return "全体。";
		}
		return "";
	}

	public static final String typeName(int type) {
		switch (type) {
		case 1:
			return "攻击型技能。";
		case 2:
			return "辅助型技能。";
		case 3:
			return "攻击辅助型技能。";
		}
		return "";
	}

	public static final String levelName(int level) {
		switch (level) {
		case 1:
			return "初级";
		case 2:
			return "中级";
		case 3:
			return "高级";
		}
		return "";
	}

	/**
	 * Plain text with no colours, and unlike buildDescription it always includes the base value
	 * line, even when it is 0.
	 */
	public final String describe() {
		String text = "等级：(" + levelName(level) + ")" + "\n";
		text += "类型:" + typeName(type) + "\n";
		text += "范围:" + rangeName(range) + "\n";
		text += "消耗灵力:" + manaCost + "\n";
		text += "基本效果值:" + baseValue + "\n";
		text += description + "\n";
		return text;
	}

	/**
	 * Each append ends with one line break and pushes one colour, so after the split, line i takes
	 * colour i.
	 */
	public final void buildDescription(Role role) {
		StringBuffer buffer = new StringBuffer();
		Vector colors = new Vector();

		// A null role takes the learned branch but skips the role-dependent upgrade lines.
		if (role == null || role.hasSkillChain(id)) {
			buffer.append("等级：(" + levelName(level) + ")" + "\n");
			colors.addElement(new int[] { 16777215 });
			// Level 3 is treated as the top level: the upgrade lines and the next-level preview
			// appear only below it.
			if (role != null && level < 3) {
				// The point total comes from the role's own copy of the skill, found by id, not
				// from this object.
				buffer.append("升级所需技能点:" + role.findSkillChain(id).points + "/" + upgradeCost + "\n");
				colors.addElement(new int[] { 16777215 });
				if (role.getSkillPoints() > 0) {
					buffer.append("按中键加点！\n");
					colors.addElement(new int[] { 16711680 });
				} else {
					buffer.append("无剩余技能点不能加点！\n");
					colors.addElement(new int[] { 16711680 });
				}
			}
		} else {
			int unlockLevel;
			if ((unlockLevel = getUnlockLevel(role.roleId, id)) > 0) {
				buffer.append("获得技能：当升级到" + unlockLevel + "级自动获得！" + "\n");
			} else {
				buffer.append("获得技能：永远也不会获得\n");
			}
			colors.addElement(new int[] { 16711680 });
		}

		buffer.append("类型:" + typeName(type) + "\n");
		colors.addElement(new int[] { 16777215 });
		buffer.append("范围:" + rangeName(range) + "\n");
		colors.addElement(new int[] { 16777215 });
		buffer.append("消耗灵力:" + manaCost + "\n");
		colors.addElement(new int[] { 16777215 });
		// The base value line is left out when it is 0 or less.
		if (baseValue > 0) {
			buffer.append("基本效果值:" + baseValue + "\n");
			colors.addElement(new int[] { 16777215 });
		}

		buffer.append(description + "\n");
		colors.addElement(new int[] { 16777215 });

		if (role != null && role.hasSkillChain(id) && level < 3) {
			buffer.append("下一级：\n");
			colors.addElement(new int[] { 16711680 });

			// The preview loads the skill named by nextId and lists its level, range, cost and
			// base value.
			Skill skill = ItemBag.loadSkill(nextId);
			buffer.append("等级：(" + levelName(skill.level) + ")" + "\n");
			colors.addElement(new int[] { 16777215 });
			buffer.append("范围:" + rangeName(skill.range) + "\n");
			colors.addElement(new int[] { 16777215 });
			buffer.append("消耗灵力:" + skill.manaCost + "\n");
			colors.addElement(new int[] { 16777215 });
			if (skill.baseValue > 0) {
				buffer.append("基本效果值:" + skill.baseValue + "\n");
				colors.addElement(new int[] { 16777215 });
			}
		}

		int[] colorValues = new int[colors.size()];
		for (int index = 0; index < colors.size(); index++) {
			colorValues[index] = ((int[]) colors.elementAt(index))[0];
		}

		descLines = ResUtil.split(buffer.toString(), "\n");
		lineColors = colorValues;
	}

	/**
	 * An unlearned skill (level 0 or below) has no power.
	 */
	public final int getPower() {
		if (level <= 0) {
			return 0;
		}
		return power;
	}

	/**
	 * Returns -1 when the base value is 0, meaning no damage. Otherwise damage is base plus
	 * attacker magic attack, and type 1 also subtracts defender magic defense. For example, 20 +
	 * 15 - 40 = -5 is raised to 1, then GraphicsUtil.randomInt(0, 5) is added.
	 */
	public final int calcDamage(Role attacker, Role defender) {
		if (baseValue == 0) {
			System.out.println(new StringBuffer().append("基础效果值为0").append(attacker.name).append("不算伤害").toString());
			return -1;
		}
		System.out
				.println(new StringBuffer().append(attacker.name).append("发功").append(attacker.getMagicAttack()).append(defender.name).append("法防")
						.append(defender.getMagicDefense()).toString());
		int damage = baseValue + attacker.getMagicAttack();
		if (type == 1) {
			damage -= defender.getMagicDefense();
		}
		if (damage <= 0) {
			damage = 1;
		}
		return damage + GraphicsUtil.randomInt(0, 5);
	}

	/**
	 * Copies the fields into a new Skill but replaces points; the values array reference is shared
	 * with the original.
	 */
	public final Skill cloneAt(int points) {
		Skill skill;
		(skill = new Skill()).id = id;
		skill.name = name;
		skill.type = type;
		skill.points = points;
		skill.extra = extra;
		skill.iconId = iconId;
		skill.kind = kind;
		skill.values = values;
		skill.level = level;
		skill.manaCost = manaCost;
		skill.baseValue = baseValue;
		skill.upgradeCost = upgradeCost;
		skill.range = range;
		skill.power = power;
		skill.nextId = nextId;
		skill.slotIndex = slotIndex;
		skill.range = range;
		skill.description = description;
		skill.tier = tier;
		return skill;
	}

	public final Item withCount(int n) {
		return null;
	}

	public final String getName() {
		return name;
	}
}
