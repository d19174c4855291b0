// Scrollable viewport with optional arrow buttons for overflowing content
public abstract class ScrollView extends Widget {

    // Arrow slots: left, right, up, down
    private static final int SCROLL_LEFT = 0;
    private static final int SCROLL_RIGHT = 1;
    private static final int SCROLL_UP = 2;
    private static final int SCROLL_DOWN = 3;

    /**
     * Base rectangle from setBounds; resetBounds copies it back into bounds, which fitContent may
     * then shrink.
     */
    private int left;
    private int top;
    int width;
    private int height;
    /**
     * Content offsets, kept between visibleSize minus contentSize and 0 by the clamps below, so
     * they are zero or negative; 0 shows the content's top-left corner.
     */
    int scrollX;
    int scrollY;
    /**
     * Set by subclasses before fitContent or createArrows, which compare them with the visible
     * size.
     */
    int contentWidth;
    int contentHeight;
    int visibleWidth;
    int visibleHeight;

    // Scroll step sizes — subclasses set these to match their content
    int stepX = 2;
    int stepY = 2;

    /**
     * Indexed by the SCROLL_ constants; a slot stays null when its axis does not overflow.
     */
    private ArrowButton[] arrows = new ArrowButton[4];

    public ScrollView(GameMode game) {
        super(game, -1);
        // Registers itself in the game's widget list as soon as it is built.
        this.game.widgets.addElement(this);
    }

    // Constructor with explicit position
    public ScrollView(GameMode game, int x, int y, int width, int height) {
        super(game, -1);
        this.game.widgets.addElement(this);
        setBounds(x, y, width, height);
    }

    public void setBounds(int x, int y, int width, int height) {
        this.left = x;
        this.top = y;
        this.width = width;
        this.height = height;
        // resetBounds also zeroes the scroll offsets and discards any earlier fitting.
        this.resetBounds();
    }

    // Returns to the base bounds — used before fitContent to undo previous fitting
    private void resetBounds() {
        this.bounds.set(this.left, this.top, this.left + this.width, this.top + this.height);
        this.visibleWidth = this.width;
        this.visibleHeight = this.height;
        this.scrollX = 0;
        this.scrollY = 0;
    }

    // Shrinks the viewport to match content size, centering it within the original bounds
    protected final void fitContent() {
        this.resetBounds();
        int rem;
        // Example: visible 100 and content 80 give rem 20, so each side moves in by 10 and
        // visibleWidth becomes 80; an odd rem such as 21 still moves each side by 10, leaving
        // bounds one pixel wider than visibleWidth.
        if ((rem = this.visibleWidth - this.contentWidth) > 0) {
            int half = rem >> 1;
            this.bounds.left += half;
            this.bounds.right -= half;
            this.visibleWidth = this.contentWidth;
        }
        if ((rem = this.visibleHeight - this.contentHeight) > 0) {
            int half = rem >> 1;
            this.bounds.top += half;
            this.bounds.bottom -= half;
            this.visibleHeight = this.contentHeight;
        }
    }

    // Creates directional arrow buttons for axes where content overflows the viewport
    protected final void createArrows() {
        // Clearing first keeps repeated calls from adding duplicate arrows to the widget list.
        this.clearArrows();
        if (this.contentHeight > this.visibleHeight) {
            // (left + right - 12) >> 1 centers a 12-pixel span, e.g. 20 and 120 give 64; the up
            // arrow sits 12 pixels above the top edge and the down arrow starts at the bottom
            // edge, both outside the viewport.
            int x = this.bounds.left + this.bounds.right - 12 >> 1;
            this.arrows[ScrollView.SCROLL_UP] = new ArrowButton(this.game, x, this.bounds.top - 12, ScrollView.SCROLL_UP);
            // Arrows start hidden; updateArrows then shows those with content left to scroll
            // toward.
            this.arrows[ScrollView.SCROLL_UP].visible = false;
            this.arrows[ScrollView.SCROLL_DOWN] = new ArrowButton(this.game, x, this.bounds.bottom, ScrollView.SCROLL_DOWN);
            this.arrows[ScrollView.SCROLL_DOWN].visible = false;
            this.game.widgets.addElement(this.arrows[ScrollView.SCROLL_UP]);
            this.game.widgets.addElement(this.arrows[ScrollView.SCROLL_DOWN]);
            this.updateArrows();
        }
        if (this.contentWidth > this.visibleWidth) {
            int y = this.bounds.top + this.bounds.bottom - 12 >> 1;
            this.arrows[ScrollView.SCROLL_LEFT] = new ArrowButton(this.game, this.bounds.left - 12, y, ScrollView.SCROLL_LEFT);
            this.arrows[ScrollView.SCROLL_LEFT].visible = false;
            this.arrows[ScrollView.SCROLL_RIGHT] = new ArrowButton(this.game, this.bounds.right, y, ScrollView.SCROLL_RIGHT);
            this.arrows[ScrollView.SCROLL_RIGHT].visible = false;
            this.game.widgets.addElement(this.arrows[ScrollView.SCROLL_LEFT]);
            this.game.widgets.addElement(this.arrows[ScrollView.SCROLL_RIGHT]);
            this.updateArrows();
        }
    }

    // Clamps vertical scroll to valid content bounds
    protected final void scrollYTo(int y) {
        int max = this.contentHeight - this.visibleHeight;
        int min = this.visibleHeight - this.contentHeight;
        y = Math.min(y, max);
        y = Math.max(y, min);
        // With content 200 and visible 80 the range is -120 to 0, so y = -150 becomes -120; when
        // the content fits, the first two clamps cross and this last one forces 0.
        y = Math.min(y, 0);
        this.scrollY = y;
    }

    // Scrolls by relative deltas on both axes, clamping each to valid bounds
    protected final void scrollBy(int x, int y) {
        int scrolledX = this.scrollX + x;
        int maxScrollX = this.contentWidth - this.visibleWidth;
        int minScrollX = this.visibleWidth - this.contentWidth;
        scrolledX = Math.min(scrolledX, maxScrollX);
        scrolledX = Math.max(scrolledX, minScrollX);
        scrolledX = Math.min(scrolledX, 0);
        this.scrollX = scrolledX;
        this.scrollYTo(this.scrollY + y);
        // Arrows and the dirty flag are refreshed on every call, even when the clamps leave both
        // offsets unchanged.
        this.updateArrows();
        this.dirty = true;
    }

    // Shows or hides each arrow button based on whether content hasn't been fully scrolled on that axis
    protected final void updateArrows() {
        ArrowButton arrow;
        for (int i = 0; i < 4; i++) {
            if ((arrow = this.arrows[i]) != null) {
                // A visible arrow is marked dirty before its visibility changes so the area it
                // leaves is repainted, and again afterwards if it is still or newly shown.
                if (arrow.visible) {
                    arrow.dirty = true;
                }
                switch (i) {
                    case ScrollView.SCROLL_LEFT:
                        arrow.visible = this.scrollX < 0;
                        break;
                    case ScrollView.SCROLL_RIGHT:
                        // The right arrow shows while the content's right edge lies past the
                        // viewport: content 200, visible 80 and scrollX -120 give 80 < 80, which
                        // is false, so it hides at the end.
                        arrow.visible = this.visibleWidth < this.contentWidth + this.scrollX;
                        break;
                    case ScrollView.SCROLL_UP:
                        arrow.visible = this.scrollY < 0;
                        break;
                    case ScrollView.SCROLL_DOWN:
                        arrow.visible = this.visibleHeight < this.contentHeight + this.scrollY;
                        break;
                    default:
                        break;
                }
                if (arrow.visible) {
                    arrow.dirty = true;
                }
            }
        }
    }

    // Removes all arrow buttons from the game's widget list
    public final void clearArrows() {
        ArrowButton button;
        for (int i = 0; i < this.arrows.length; i++) {
            if ((button = this.arrows[i]) != null) {
                // Removing each arrow from the widget list and nulling its slot lets createArrows
                // rebuild from scratch.
                this.game.widgets.removeElement(button);
                this.arrows[i] = null;
            }
        }
    }

    public void release() {
        // Arrow widgets are removed before the base release runs.
        this.clearArrows();
        super.release();
    }

}
