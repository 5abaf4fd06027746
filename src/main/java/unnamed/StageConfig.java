/*
 * Describes one stage exchange read from the section "s<id>" of /res/data/swap.bin: items to take,
 * items to give and, for types 1 and 2, a boss or map choice. load fills only the fields that
 * match the type. apply removes the needs from the bag and adds the rewards. For type 1 it then
 * shows a boss text and opens the boss stage, and for type 2 it sets GameMap's static map fields
 * and opens a map stage.
 */
package unnamed;

public final class StageConfig {
    /**
     * Chooses which fields load fills and what apply opens: 0 items only, 1 boss stage, 2 map
     * stage.
     */
    public int type;
    public Item[] needs;
    public Item[] rewards;
    public int[] bossIds;
    public int[] bossTexts;
    public int[] mapIds;

    /**
     * Each need and reward entry is set to null once processed, and the arrays keep their length.
     * apply therefore must not be run twice on the same instance. It always returns true.
     */
    public final boolean apply(ItemBag bag, GameMap controller, int optionIndex) {
        if (this.needs != null) {
            int i = 0;
            while (i < this.needs.length) {
                bag.removeItem(this.needs[i], this.needs[i].count);
                this.needs[i] = null;
                ++i;
            }
        }
        if (this.rewards != null) {
            int i = 0;
            while (i < this.rewards.length) {
                bag.addItem(this.rewards[i], this.rewards[i].count);
                this.rewards[i] = null;
                ++i;
            }
        }
        // optionIndex must be a valid index into bossTexts for type 1 or mapIds for type 2.
        // Example: optionIndex 0 with bossTexts {3} shows "/res/boss3.txt".
        switch (this.type) {
            case 1: {
                Dialog.show(new StringBuffer().append("/res/boss").append(this.bossTexts[optionIndex]).append(".txt").toString());
                controller.openBossStage();
                break;
            }
            case 2: {
                // MapResource.load is called twice with the same id, once for the name and once
                // for the group.
                GameMap.mapFile = MapResource.load(this.mapIds[optionIndex]).name;
                GameMap.mapGroup = MapResource.load(this.mapIds[optionIndex]).group;
                // All four GameMap fields are set before openMapStage is called.
                GameMap.mode = 1;
                GameMap.stageId = this.mapIds[optionIndex];
                controller.openMapStage();
                break;
            }
        }
        return true;
    }

    /**
     * The section runs from the marker "s<id>" to "s<id>End", for example "s7" to "s7End". A key
     * whose string value is "false" counts as absent. Goods keys build items, equipment keys build
     * props, and the props are concatenated onto any goods already built. An unknown type returns
     * a config with only type set.
     */
    public static final StageConfig load(int stageId) {
        StageConfig config = new StageConfig();
        ConfigFile file = ConfigFile.open("/res/data/swap.bin", new StringBuffer().append("s").append(stageId).toString(), new StringBuffer().append("s").append(stageId).append("End").toString());
        config.type = file.getInt("type");
        switch (config.type) {
            case 0: {
                if (!file.getString("needGoods").equals("false")) {
                    config.needs = ItemBag.buildItems(file.getInts("needGoods"));
                }
                if (!file.getString("needEqu").equals("false")) {
                    config.needs = ItemBag.concat(config.needs, ItemBag.buildProps(file.getInts("needEqu")));
                }
                if (!file.getString("prizeGoods").equals("false")) {
                    config.rewards = ItemBag.buildItems(file.getInts("prizeGoods"));
                }
                if (file.getString("prizeEqu").equals("false")) break;
                config.rewards = ItemBag.concat(config.rewards, ItemBag.buildProps(file.getInts("prizeEqu")));
                break;
            }
            case 1: {
                if (!file.getString("needGoods").equals("false")) {
                    config.needs = ItemBag.buildItems(file.getInts("needGoods"));
                }
                if (!file.getString("needEqu").equals("false")) {
                    config.needs = ItemBag.concat(config.needs, ItemBag.buildProps(file.getInts("needEqu")));
                }
                // Type 1 reads no rewards, only the boss id and text lists.
                config.bossIds = file.getInts("bossId");
                config.bossTexts = file.getInts("bossTxt");
                break;
            }
            case 2: {
                if (!file.getString("needGoods").equals("false")) {
                    config.needs = ItemBag.buildItems(file.getInts("needGoods"));
                }
                if (!file.getString("needEqu").equals("false")) {
                    config.needs = ItemBag.concat(config.needs, ItemBag.buildProps(file.getInts("needEqu")));
                }
                // Type 2 reads no rewards; mapIds supplies the choices that apply indexes with
                // optionIndex.
                config.mapIds = file.getInts("mapId");
                break;
            }
        }
        return config;
    }
}
