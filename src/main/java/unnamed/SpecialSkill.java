/*
 * Describes one special battle skill read from /res/fight/speci.txt and builds its visual effect.
 * loadAll parses every record into a SpecialSkill. loadEffect creates an Effect from the skill's
 * image, flipped according to the caster's direction. applyEffect places that effect on a target
 * Battler according to effectType. The static buildScript adds frames and commands for a given
 * type. A type or effectType outside the handled cases adds nothing or leaves the effect where it
 * is.
 */
package unnamed;

/**
 * 特殊技能类
 * 定义特殊技能的属性和施放效果脚本构建
 */
public final class SpecialSkill
{

    // 技能ID
    public int id;
    // 技能类型（byte）
    public byte type;
    // 技能图片所在文件
    public String imageFile;
    // 技能图片名
    public String imageName;
    // 翻转方式：1/2 时按施放方向水平翻转图片
    public int animType;
    // 特效定位方式
    public byte effectType;
    // 附加数值
    public int extraValue;

    /**
     * 按类型向特效添加帧与指令脚本
     */
    public static final void buildScript(Effect effect, int type, Battler battler)
    {
        switch (type)
        {
            case -1:  // 只添加一帧和结束条件
                effect.addFrame(0, 1, 0);
                effect.addCommand("f==fLast", 0, 1);
                return;

            case 0:  // 帧 0 → act 指令 → 结束条件
            case 2:
                effect.addFrame(0, 1, 0);
                effect.addCommand("act", 0, 9);
                effect.addCommand("f==fLast", 0, 1);
                return;

            // The move command text holds the battler's coordinates read at the moment of this
            // call, e.g. "mto 40,60" for a battler at (40, 60).
            case 1:  // 两帧：先移动到目标，再播放
                effect.addFrame(0, -1, 0);          // 帧序：帧0
                effect.addFrame(1, 1, 0);           // 帧序：帧1
                // 移动指令：移动到目标角色位置
                effect.addCommand("mto " + battler.getX() + "," + battler.getY(), 0, 2);
                // 帧1的播放指令
                effect.addCommand("act", 1, 9);
                // 到达帧1末尾后完成
                effect.addCommand("f==fLast", 1, 1);
                // Any type other than -1, 0, 1 or 2 adds no frames or commands.
                break;
        }
    }

    /**
     * 从资源加载技能特效图片
     * @param direction 施放角色方向，用于判断图片是否翻转
     */
    public final Effect loadEffect(int direction)
    {
        MapSprite tex = null;
        tex = ImageLoader.load(this.imageName, this.imageFile);
        // A failed load is only logged; the effect then has no texture and nothing is flipped.
        if (tex == null)
        {
            System.out.println(new StringBuffer().append("speci load error img;").append(this.imageName).append("file:").append(this.imageFile).toString());
        }
        
        // Switching on 0 after a failed load skips both flip cases, so setFlip is never called on
        // null; the Effect is then built with a null texture.
        switch (tex == null ? 0 : this.animType)
        {
            // An animType other than 1 or 2 leaves the image unflipped in every direction.
            case 1:  // 方向为 2 时翻转
                if (direction == 2)
                {
                    tex.setFlip(2);
                }
                break;
            case 2:  // 方向为 1 时翻转
                if (direction == 1)
                {
                    tex.setFlip(2);
                }
                break;
        }
        
        Effect effect = new Effect(tex);
        return effect;
    }

    /**
     * 按 effectType 将特效定位到目标战斗者
     */
    public final void applyEffect(Effect effect, Battler battler)
    {
        // An effectType outside 0 to 5 leaves the effect's position unchanged.
        switch (this.effectType)
        {
            case 0:  // 目标中心
                effect.placeAt(battler.getCenterX(), battler.getCenterY());
                return;
            case 1:  // 目标中心X + 目标Y
                effect.placeAt(battler.getCenterX(), battler.getY());
                return;
            case 2:  // 目标X + 目标Y
                effect.placeAt(battler.getX(), battler.getY());
                return;
            case 3:  // 目标中心X + 顶部Y
                effect.placeAt(battler.getCenterX(), battler.getTop());
                return;
            case 4:  // 目标中心X + 固定Y
                effect.placeAt(battler.getCenterX(), FightScreen.tripleOffsets[1]);
                return;
            case 5:  // 根据朝向偏移一个特效宽度
                // Case 5 uses moveTo and the effect's own width: with battler x 100 and width 30,
                // the effect goes to x 130 for facing 1 and to 70 for any other facing.
                if (battler.facing == 1)
                {
                    effect.moveTo(battler.getX() + effect.getWidth(), battler.getY());
                }
                else
                {
                    effect.moveTo(battler.getX() - effect.getWidth(), battler.getY());
                }
                return;
        }
    }

    /**
     * 从 res/fight/speci.txt 加载所有特殊技能定义
     * 先读取 count，再按下标逐项读取字段
     */
    public static final SpecialSkill[] loadAll()
    {
        // 打开特殊技能数据文件
        ConfigFile reader = ConfigFile.load("/res/fight/speci.txt");
        // 读取技能总数
        int count = reader.getInt("count");
        // 创建技能数组
        SpecialSkill[] skills = new SpecialSkill[count];
        Object args = null;
        // Records are looked up by their index as a string, "0" up to count - 1.
        for (int i = 0; i < count; i++)
        {
            // 读取当前技能数据
            String[] fields = reader.getStrings(Integer.toString(i));
            SpecialSkill skill = new SpecialSkill();
            // Each record needs at least seven fields, indices 0 to 6, and index 1 is never read.
            // A non-numeric value makes parseInt or parseByte throw NumberFormatException, which
            // ends the whole load.
            skill.id = Integer.parseInt(fields[0]);
            skill.type = Byte.parseByte(fields[2]);
            skill.imageName = fields[3];
            skill.imageFile = fields[4];
            skill.animType = Integer.parseInt(fields[5]);
            skill.effectType = Byte.parseByte(fields[6]);
            // Without an eighth field, extraValue keeps its default of 0.
            if (fields.length > 7)
            {
                skill.extraValue = Integer.parseInt(fields[7]);
            }
            skills[i] = skill;
        }
        // The reader is closed only after every record has parsed; the gc call merely requests
        // that the parsing garbage be reclaimed.
        reader.close();
        Runtime.getRuntime().gc();
        return skills;
    }
}
