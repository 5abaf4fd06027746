/*
 * A task item built from a per-id config file by loadTask. buildText turns the task into display
 * lines, each with one colour. It reads current progress from a KillTracker and an ItemBag.
 * loadTask reads the optional requirement lists, which use the literal value "false" to mean
 * absent and leave the field null. It then looks up the reward money, type and experience by
 * prizeId in GameState.itemDb, which therefore must already be set.
 */
package unnamed;

import java.util.Vector;

public final class Mission extends Item {
   public int type;
   /**
    * Rows of three: the first two values select the item for ItemBag.getItem and bag.getCount, and
    * the third is the amount required.
    */
   public int[][] needGoods;
   public int[][] needEquipment;
   /**
    * Flat pairs: each even index is a NameTable index and kill-tracker key, and the next value is
    * the required kill count.
    */
   public int[] needKills;
   public int npcId;
   public int npcNumber;
   public int prizeId;
   public int prizeMoney;
   public int prizeType;
   public int exp;
   public int filmId = -1;
   public int ngmList[];
   public int ncmList[];
   public int ngStage;
   public int loopType;
   /**
    * Filled by buildText together with lineColors, which gives the colour for the line at the same
    * index.
    */
   public String[] taskLines;
   public int[] lineColors;
   public int[][] taskGoods;

   /**
    * Both vectors grow in lockstep, so every line has exactly one colour; colours are wrapped in
    * int[] because Vector stores only objects.
    */
   public final void buildText(KillTracker killTracker, ItemBag bag) {
      Vector lines = new Vector();
      Vector colors = new Vector();

      lines.addElement("  " + this.name);
      colors.addElement(new int[]{16711680});

      lines.addElement("  任务描述");
      colors.addElement(new int[]{384553});
      lines.addElement(this.description);
      colors.addElement(new int[]{16777215});

      int needCount = 0;
      if (this.needKills != null) {
         // Runs length / 2 times, so an odd trailing value is skipped; {5, 10, 7, 3} gives two
         // lines, for targets 5 (needs 10) and 7 (needs 3).
         for(int index = 0; index < this.needKills.length / 2; ++index) {
            lines.addElement("需要杀怪：" + NameTable.names[this.needKills[index * 2]] + "(" + killTracker.getKillCount(this.id, this.needKills[index * 2]) + "/" + this.needKills[index * 2 + 1] + ")");
            colors.addElement(new int[]{16777215});
            ++needCount;
         }
      }

      if (this.needGoods != null) {
         for(int index = 0; index < this.needGoods.length; ++index) {
            lines.addElement("需要物品：" + ItemBag.getItem(this.needGoods[index][0], this.needGoods[index][1]).name + "(" + bag.getCount(this.needGoods[index][0], this.needGoods[index][1]) + "/" + this.needGoods[index][2] + ")");
            colors.addElement(new int[]{16777215});
            ++needCount;
         }
      }

      // The goal heading goes in front of the kill and goods lines
      if (needCount > 0) {
         // With the name, heading and description already added and two needs, the size is 5, so
         // the heading is inserted at index 3, just before the first need.
         lines.insertElementAt("  任务目标", lines.size() - needCount);
         colors.insertElementAt(new int[]{384553}, colors.size() - needCount);
      }

      // The vectors are copied into plain arrays so that drawing code can index the lines and
      // colours directly.
      this.lineColors = new int[colors.size()];

      for(int index = 0; index < colors.size(); ++index) {
         this.lineColors[index] = ((int[])colors.elementAt(index))[0];
      }

      this.taskLines = new String[lines.size()];

      for(int index = 0; index < lines.size(); ++index) {
         this.taskLines[index] = (String)lines.elementAt(index);
      }
   }

   public static final Mission loadTask(int taskId) {
      ConfigFile config = ConfigFile.load("/res/data/mission/task" + taskId + ".txt");
      Mission mission;
      (mission = new Mission()).type = config.getInt("type");
      // The name key holds two strings, the task name first and the description second.
      String[] parts = config.getStrings("name");
      mission.name = parts[0];
      mission.description = parts[1];
      mission.id = config.getInt("id");
      mission.prizeId = config.getInt("prizeId");
      mission.ngStage = config.getInt("ng");
      mission.loopType = config.getInt("loopType");
      // Type 0 tasks read no npc entry, so npcId and npcNumber stay 0.
      if (mission.type != 0) {
         int[] raw = config.getInts("npc");
         mission.npcId = raw[0];
         mission.npcNumber = raw[1];
      }

      // The literal value "false" marks an absent list and leaves needKills null, which buildText
      // skips.
      if (!config.getString("ke").equals("false")) {
         mission.needKills = config.getInts("ke");
      }
      if (!config.getString("ncm").equals("false")) {
         mission.ncmList = config.getInts("ncm");
      }
      if (!config.getString("ngm").equals("false")) {
         mission.ngmList = config.getInts("ngm");
      }
      
      // Read unconditionally, so the file's value replaces the default of -1.
      mission.filmId = config.getInt("film");
      if (!config.getString("taskGoods").equals("false")) {
         int[] raw = config.getInts("taskGoods");
         // Integer division drops leftover values; 7 values give 2 rows of three, and the seventh
         // value is ignored.
         mission.taskGoods = new int[raw.length / 3][3];
         for(int index = 0; index < mission.taskGoods.length; ++index) {
            mission.taskGoods[index][0] = raw[index * 3 + 0];
            mission.taskGoods[index][1] = raw[index * 3 + 1];
            mission.taskGoods[index][2] = raw[index * 3 + 2];
         }
      }

      if (!config.getString("needGoods").equals("false")) {
         int[] raw = config.getInts("needGoods");
         mission.needGoods = new int[raw.length / 3][3];
         for(int index = 0; index < mission.needGoods.length; ++index) {
            mission.needGoods[index][0] = raw[index * 3 + 0];
            mission.needGoods[index][1] = raw[index * 3 + 1];
            mission.needGoods[index][2] = raw[index * 3 + 2];
         }
      }

      if (!config.getString("needEQMent").equals("false")) {
         // Ten values give two rows of five here.
         int[] raw = config.getInts("needEQMent");
         // Rows {slot, id, param2, param3, count}, as ItemBag.checkTasks reads them
         mission.needEquipment = new int[raw.length / 5][5];
         for(int index = 0; index < mission.needEquipment.length; ++index) {
            mission.needEquipment[index][0] = raw[index * 5 + 0];
            mission.needEquipment[index][1] = raw[index * 5 + 1];
            mission.needEquipment[index][2] = raw[index * 5 + 2];
            mission.needEquipment[index][3] = raw[index * 5 + 3];
            mission.needEquipment[index][4] = raw[index * 5 + 4];
         }
      }

      // All three reward values come from the item database entry named by prizeId, not from the
      // task file.
      mission.prizeMoney = GameState.itemDb.getMoney(mission.prizeId);
      mission.prizeType = GameState.itemDb.getType(mission.prizeId);
      mission.exp = GameState.itemDb.getExp(mission.prizeId);
      return mission;
   }

   public final String getName() {
      return this.name;
   }

   /**
    * Ignores n and returns this same object.
    */
   public final Item withCount(int n) {
      return this;
   }
}
