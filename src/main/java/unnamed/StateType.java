package unnamed;

/** A battle state (buff or ailment) of the state table. */
public final class StateType {
    public int id;
    public String name;
}
