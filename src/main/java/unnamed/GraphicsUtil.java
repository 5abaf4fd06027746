package unnamed;

/** Static drawing and text helpers. */
public final class GraphicsUtil {
    // @@core

    // @@more
}
