import javax.microedition.lcdui.Image;

/**
 * Draws onto the screen's Graphics while it is bound to the 3D renderer, keeping the clip in its
 * own fields, as a bound Graphics' clip is not to be read back.
 */
public final class ClipPainter {

    DirtyRect clipArea = new DirtyRect();

    int clipWidth;

    int clipHeight;

    public final void setClip(int x, int y, int width, int height) {
        // The edges are kept so that clipRect can intersect without reading the Graphics back.
        clipArea.set(x, y, x + width, y + height);
        clipWidth = width;
        clipHeight = height;
        GameCore.graphics.setClip(x, y, width, height);
    }

    // Narrows the clip to its overlap with the given rectangle
    public final void clipRect(int x, int y, int width, int height) {
        // Example: a clip 0 to 240 wide narrowed by x 200, width 100 keeps 200 to 240.
        int l = Math.max(clipArea.left, x);
        int t = Math.max(clipArea.top, y);
        int r = Math.min(clipArea.right, x + width);
        int b = Math.min(clipArea.bottom, y + height);
        // With no overlap the width or height is 0, never negative.
        setClip(l, t, Math.max(0, r - l), Math.max(0, b - t));
    }

    public final void drawImage(Image image, int x, int y, int anchor) {
        GameCore.graphics.drawImage(image, x, y, anchor);
    }
}
