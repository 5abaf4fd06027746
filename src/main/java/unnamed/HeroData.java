package unnamed;

/** Battle unit definition: ids 1-3 are the party roles (sprite only), the others monsters. */
public final class HeroData {
    public int id;
    public String name;
    /** image /res/fight/hero/<image>.png, a strip of frames (0 stand, 1 hurt) */
    public String image;
    public int frames;
    public int level;
    /** constitution, magic, strength, endurance, agility */
    public int[] stats;
    public int exp;
    public int money;
    public int[] skills;
    /** triples { kind, id, chance % } */
    public int[] drops;
}
