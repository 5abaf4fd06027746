package unnamed;

/** Static settings. */
public final class Config {
    /** True between ScreenManager.pause() and resume(). */
    public static boolean paused;
    /** Logo frames shown before the sound prompt; {""} = none. */
    public static String[] imagePaths = {""};
    public static short[] frameDelays = {1000};
    /** Price multiplier of a purchase (yuan). */
    public static int scale = 1;
}
