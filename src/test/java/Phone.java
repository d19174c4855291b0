import org.microemu.MIDletBridge;

// Starts the real MIDlet in MicroEmulator, in this JVM, and presses its keys
final class Phone {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT = -6;

    interface Condition {
        boolean holds() throws Exception;
    }

    static void start() throws Exception {
        // Headless, on the test's own class loader so the MIDlet's statics are the ones the tests
        // read, with record stores kept in memory.
        org.microemu.app.Main.main(new String[] { "--headless", "--usesystemclassloader", "--rms", "memory",
                "--resizableDevice", "240", "320", "midlet" });
        waitFor(() -> GameCore.screen != null && GameCore.screen.modes != null
                && ((TitleMode) GameCore.screen.modes[0]).reel != null);
        // A headless phone never shows the canvas; the phone would tell it so.
        GameCore.screen.showNotify();
    }

    static void waitFor(Condition c) throws Exception {
        // Any wait fails after 10 seconds.
        long end = System.currentTimeMillis() + 10000;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            Thread.sleep(10);
        }
    }

    // As the phone does: a game key sets the canvas key state, and every key reaches keyPressed
    static void down(int key) {
        GameScreen s = GameCore.screen;
        // Game action 0 means the key is no game key, so only keyPressed sees it.
        if (s.getGameAction(key) != 0)
            MIDletBridge.getGameCanvasKeyAccess(s).recordKeyPressed(s, s.getGameAction(key));
        s.keyPressed(key);
    }

    static void up(int key) {
        GameScreen s = GameCore.screen;
        if (s.getGameAction(key) != 0)
            MIDletBridge.getGameCanvasKeyAccess(s).recordKeyReleased(s, s.getGameAction(key));
        s.keyReleased(key);
    }

    // A press held for three frames, then released for three
    static void press(int... keys) throws Exception {
        for (int key : keys) {
            down(key);
            Thread.sleep(100);
            up(key);
            Thread.sleep(100);
        }
    }

    // Waits until a FIRE on a menu row has blinked and been picked
    static void pick() throws Exception {
        press(FIRE);
        // The extra 200 ms let the picked row blink and act.
        Thread.sleep(200);
    }

    // Starts the phone and picks New career, then the given team, as a user does; the hub follows
    static TitleMode newCareer(int team) throws Exception {
        start();
        TitleMode title = (TitleMode) GameCore.screen.modes[0];
        pick();
        waitFor(() -> title.current == TitleMode.TEAMS);
        // The team's index is the number of DOWN presses from the first row.
        for (int i = 0; i < team; i++)
            press(DOWN);
        pick();
        waitFor(() -> title.current == TitleMode.HUB);
        return title;
    }
}
