package unnamed;

/** A value shown as text. */
public abstract class Value {
    public abstract String getText();
}
