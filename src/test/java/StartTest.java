import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartTest {

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start();
    }

    @Test
    public void startReachesTitleMenu() throws Exception {
        TitleMode title = (TitleMode) GameCore.screen.modes[0];
        assertEquals(TitleMode.MENU, title.current);
        // No saved career yet, so Continue is not offered.
        assertEquals("[New career, Settings, Exit]", title.labels.toString());
        Phone.press(Phone.DOWN);
        // Index 1 is Settings.
        Phone.waitFor(() -> title.reel.currentIndex == 1);
        Phone.pick();
        // The settings mode has built its widgets.
        Phone.waitFor(() -> GameCore.screen.modes[1].widgets.size() > 0);
    }

    @Test
    public void runLoopSetsHeldFlagsOnceAPress() throws Exception {
        // No mode updates, so nothing but the run loop and consumeFirePress touch the flags.
        for (GameMode mode : GameCore.screen.modes)
            mode.done = true;
        Phone.down(Phone.FIRE);
        Phone.waitFor(() -> GameScreen.fireHeld);
        assertTrue(GameScreen.consumeFirePress());
        assertFalse(GameScreen.fireHeld);
        // The key stays down across frames.
        Thread.sleep(150);
        // Still held: the flag is not set again, so the press is handled once.
        assertFalse(GameScreen.consumeFirePress());
        Phone.up(Phone.FIRE);
        // UP sets upHeld at once, key2Held after eight frames held.
        Phone.down(Phone.UP);
        Phone.waitFor(() -> GameScreen.upHeld);
        Phone.waitFor(() -> GameScreen.key2Held);
        Phone.up(Phone.UP);
        Phone.waitFor(() -> !GameScreen.upHeld && !GameScreen.key2Held);
        // Put back so the modes update again for the other test.
        for (GameMode mode : GameCore.screen.modes)
            mode.done = false;
    }
}
