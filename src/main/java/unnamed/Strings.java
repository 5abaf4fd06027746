package unnamed;

/** Shared string table; a purchase puts the next tip in entry 0. */
public final class Strings {
    private static String[] strings = { "" };

    public static String[] getStrings() {
        return strings;
    }

    public static void setStrings(String[] values) {
        strings = values;
    }
}
