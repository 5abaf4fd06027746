package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
    @Test
    public void splashAsksForSoundThenLoadsTheMenu() throws Exception {
        GameHarness.boot();
        ScreenManager.init();
        assertTrue(ScreenManager.current instanceof SplashScreen);
        GameHarness.frames(1);
        GameHarness.key(17);
        assertTrue(GameState.musicOn);
        assertTrue(GameHarness.load() instanceof MenuScreen);
    }
}
