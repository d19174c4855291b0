// A rectangle kept as its edges
public final class DirtyRect {

    /**
     * Width is right minus left, and height is bottom minus top.
     */
    int left, top, right, bottom;

    public final void set(int l, int t, int r, int b) {
        left = l;
        top = t;
        right = r;
        bottom = b;
    }

    public final void reset() {
        left = top = right = bottom = 0;
    }
}
