import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class midlet extends MIDlet {

    /** Application display. */
    private Display display;

    /** Game screen. */
    private GameScreen game;

    /**
     * Creates and starts the game screen on first start, resumes it otherwise.
     */
    protected void startApp() {
        display = Display.getDisplay(this);
        Displayable current = display.getCurrent();
        // No current screen means this is the first start; a later startApp after a pause resumes
        // the existing game.
        if (current == null) {
            game = new GameScreen(this);
            // Started before it is shown, so its first showNotify finds the sound ready.
            game.start();
            display.setCurrent(game);
        }
        else if (current == game)
        {
            game.resume();
        }
    }

    /**
     * Pauses the game.
     */
    protected void pauseApp() {
        if (game != null)
        {
            game.pause();
        }
    }

    /**
     * Exits midlet.
     * @param unconditional force destroy flag
     */
    protected void destroyApp(boolean unconditional) {
        if (game != null)
        {
            // Settings are saved before notifyDestroyed, because no code runs after the app is
            // destroyed.
            game.saveSettings();
        }
        notifyDestroyed();
    }

}
