// A rectangle of a screen that paints itself; dirty ones are painted at the next frame
public abstract class Widget extends GameCore {

    GameMode game;

    // What the widget shows: the direction of an ArrowButton, -1 for the others
    int kind;

    DirtyRect bounds = new DirtyRect();

    /**
     * Starts dirty, so a new widget is painted at its first frame.
     */
    boolean dirty = true;

    boolean visible = true;

    int refreshMark;

    int lastRefreshMark;

    public Widget(GameMode game, int kind) {
        this.game = game;
        this.kind = kind;
    }

    public void release() {
        game.widgets.removeElement(this);
    }

    public abstract void paintBuffer();
}
