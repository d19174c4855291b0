import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// One screen of the game: its widgets, its per-frame update and its drawing
public abstract class GameMode extends GameCore {

    /**
     * A full render clears to this colour, and a hidden widget's area is filled with it.
     */
    static final int BACKGROUND = 0x103818;

    int index;

    boolean done;

    Vector widgets = new Vector();

    // The screen's table, for the modes that show one
    Reel reel;

    private DirtyRect area = new DirtyRect();

    public void enter() {
    }

    public void exit() {
    }

    public abstract void update();

    public void notifyReel(Reel reel, int index) {
    }

    /**
     * A full render clears the screen and paints every visible widget; otherwise only dirty
     * widgets are painted, a hidden one has its area cleared, and the area they cover is handed to
     * the screen to flush.
     */
    public void render(boolean full) {
        Graphics g = graphics;
        if (full) {
            g.setColor(BACKGROUND);
            g.fillRect(0, 0, 240, 320);
        }
        boolean any = false;
        for (int i = 0; i < widgets.size(); i++) {
            Widget w = (Widget) widgets.elementAt(i);
            if (full || w.dirty) {
                DirtyRect b = w.bounds;
                if (!any) {
                    area.set(b.left, b.top, b.right, b.bottom);
                    any = true;
                } else {
                    // The area grows to the union of the painted bounds. Example: left edges 0 and
                    // 20 with right edges 12 and 32 give 0 to 32.
                    area.set(Math.min(area.left, b.left), Math.min(area.top, b.top), Math.max(area.right, b.right),
                            Math.max(area.bottom, b.bottom));
                }
                // Each widget paints with the clip reset to the whole screen.
                applyGraphics(g);
                if (w.visible) {
                    w.paintBuffer();
                } else if (!full) {
                    g.setColor(BACKGROUND);
                    g.fillRect(b.left, b.top, b.right - b.left, b.bottom - b.top);
                }
                // Clearing the flag keeps the next partial render from painting the widget again
                // until it is marked.
                w.dirty = false;
            }
            // A full render asks each widget to refresh once more after it; update has seen the mark
            // by the next render.
            if (full)
                w.refreshMark++;
            else
                w.lastRefreshMark = w.refreshMark;
        }
        applyGraphics(g);
        // A full render hands no area here. A partial render that painted nothing hands none
        // either.
        if (any && !full)
            screen.repaintRect(area);
    }

    // Replaces the screen's Reel with one of these rows; a selectable one selects its first row
    final void showReel(byte[][] header, byte[][][] rows, int[] widths, int[] flags, boolean selectable) {
        // The old Reel is released before it is replaced.
        if (reel != null)
            reel.release();
        reel = new Reel(this, 12, 14, 216, 292, strip);
        reel.setReels(rows, header, widths, flags, Reel.createFilled(0, rows.length));
        reel.refit();
        if (selectable)
            reel.selectReel(0);
        screen.repaintNeeded = true;
    }

    // True once for a press of either soft key, the back key of every screen
    public static boolean consumeBackPress() {
        // Both flags are cleared, so one press is reported once even with both keys held.
        if (!GameScreen.softLeftHeld && !GameScreen.softRightHeld)
            return false;
        GameScreen.softLeftHeld = false;
        GameScreen.softRightHeld = false;
        return true;
    }
}
