package unnamed;

public final class StageConfig {
    public int type;
    public GameObject[] needs;
    public GameObject[] rewards;
    public int[] bossIds;
    public int[] bossTexts;
    public int[] mapIds;

    public final boolean apply(Bag bag, GameCore controller, int optionIndex) {
        if (this.needs != null) {
            int i = 0;
            while (i < this.needs.length) {
                bag.add(this.needs[i], this.needs[i].quantity);
                this.needs[i] = null;
                ++i;
            }
        }
        if (this.rewards != null) {
            int i = 0;
            while (i < this.rewards.length) {
                bag.remove(this.rewards[i], this.rewards[i].quantity);
                this.rewards[i] = null;
                ++i;
            }
        }
        switch (this.type) {
            case 1: {
                Dialog.show(new StringBuffer().append("/res/boss").append(this.bossTexts[optionIndex]).append(".txt").toString());
                controller.controller.openBossStage();
                break;
            }
            case 2: {
                GameCore.mapFile = StageTable.get(this.mapIds[optionIndex]).mapFile;
                GameCore.mapGroup = StageTable.get(this.mapIds[optionIndex]).mapGroup;
                GameCore.mode = 1;
                GameCore.stageId = this.mapIds[optionIndex];
                controller.controller.openMapStage();
                break;
            }
        }
        return true;
    }

    public static final StageConfig load(int stageId) {
        StageConfig config = new StageConfig();
        ConfigFile file = ConfigFile.open("/res/data/swap.bin", new StringBuffer().append("s").append(stageId).toString(), new StringBuffer().append("s").append(stageId).append("End").toString());
        config.type = file.getInt("type");
        switch (config.type) {
            case 0: {
                if (!file.getValue("needGoods").equals("false")) {
                    config.needs = Bag.parseGoods(file.getText("needGoods"));
                }
                if (!file.getValue("needEqu").equals("false")) {
                    config.needs = Bag.merge(config.needs, Bag.parseEquipment(file.getText("needEqu")));
                }
                if (!file.getValue("prizeGoods").equals("false")) {
                    config.rewards = Bag.parseGoods(file.getText("prizeGoods"));
                }
                if (file.getValue("prizeEqu").equals("false")) break;
                config.rewards = Bag.merge(config.rewards, Bag.parseEquipment(file.getText("prizeEqu")));
                break;
            }
            case 1: {
                if (!file.getValue("needGoods").equals("false")) {
                    config.needs = Bag.parseGoods(file.getText("needGoods"));
                }
                if (!file.getValue("needEqu").equals("false")) {
                    config.needs = Bag.merge(config.needs, Bag.parseEquipment(file.getText("needEqu")));
                }
                config.bossIds = file.getText("bossId");
                config.bossTexts = file.getText("bossTxt");
                break;
            }
            case 2: {
                if (!file.getValue("needGoods").equals("false")) {
                    config.needs = Bag.parseGoods(file.getText("needGoods"));
                }
                if (!file.getValue("needEqu").equals("false")) {
                    config.needs = Bag.merge(config.needs, Bag.parseEquipment(file.getText("needEqu")));
                }
                config.mapIds = file.getText("mapId");
                break;
            }
        }
        return config;
    }
}
