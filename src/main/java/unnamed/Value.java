package unnamed;

/** A value shown as text (IntValue). */
public abstract class Value {
}
