import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Scrollable table view — header row plus one row per entry, rendered into an off-screen buffer
public final class Reel extends ScrollView {

   
    /**
     * reelCount is the number of data rows, excluding the header row drawn at buffer row 0.
     */
    private int reelCount;
    private int[] reelLengths; // cells per column in each row
    private int[] reelFlags;   // alignment flags per column

    /**
     * -1 means no row is selected; update() then scrolls the rows instead of moving the
     * selection.
     */
    int currentIndex = -1;

   
    private byte[][][] reelData;

    private int[] reelStates; // frame index per row

   
    private Graphics bufferGraphics; 
    private Image buffer; 
    private int totalWidth; 

    int maxIndex;

    private int spinSteps;

    private int savedState;

    private Image reelStrip;

    private int frameWidth; 
    private int frameHeight;

    // Returns an array of n entries, each set to 6; the first argument is ignored
    public static int[] createFilled(int unused, int n) {
        int[] arr = new int[n];
        fillArray(arr, 6, 0, n);
        return arr;
    }

    public static void fillArray(int[] arr, int value, int from, int to) {
        for (int i = from; i < to; i++)
            arr[i] = value;
    }

    public Reel(GameMode mode, Image strip) {
        super(mode);
        setStrip(strip, 18);
    }

    // Constructor with explicit position
    public Reel(GameMode mode, int x, int y, int width, int height, Image strip) {
        super(mode);
        setStrip(strip, 18);
        setBounds(x, y, width, height);
    }

    public final void setBounds(int x, int y, int width, int height) {
        super.setBounds(x, y, width, height);
        // Index of the last row that fits entirely in the height, e.g. height 100 with frameHeight
        // 18 gives 5 - 1 = 4.
        maxIndex = height / frameHeight - 1;
    }

    // The strip is always split into 18 columns; tileWidth is not used
    private void setStrip(Image strip, int tileWidth) {
        reelStrip = strip;
        // The width of one strip frame is also the pixel width of each cell.
        frameWidth = reelStrip.getWidth() / 18;
        frameHeight = reelStrip.getHeight();
        // Both scroll steps equal one cell height, so each scroll moves by exactly one row.
        super.stepX = frameHeight;
        super.stepY = frameHeight;
    }

    // Sets up data, measures the buffer, and initializes all rows
    public final void setReels(byte[][][] data, byte[][] headerRow, int[] repeatCounts, int[] alignFlags,
            int[] initialStates) {
        reelData = data;
        reelLengths = repeatCounts;
        reelFlags = alignFlags;
        reelCount = reelData.length;

        reelStates = initialStates;

        totalWidth = 0;
        for (int col = 0; col < reelLengths.length; col++)
            totalWidth += reelLengths[col];
        // Each column spans reelLengths[col] cells, so 3 columns of 2, 1 and 4 cells with 10-pixel
        // frames give 70 pixels.
        super.contentWidth = totalWidth * frameWidth;
        // The extra row holds the header, which sits at buffer row 0.
        super.contentHeight = (reelCount + 1) * frameHeight;

        // The buffer is created only once, so a later call whose content is larger than the first
        // is still drawn into the first-sized buffer.
        if (buffer == null) {
            buffer = Image.createImage(super.contentWidth, super.contentHeight);
            bufferGraphics = buffer.getGraphics();
        }

        // The header is drawn with frame 0, and data rows use their own state frame.
        drawRow(headerRow, 0, 0, true, bufferGraphics);
        for (int row = 0; row < reelCount; row++)
            drawRow(reelData[row], row + 1, reelStates[row], true, bufferGraphics);

        spinSteps = 0;
    }

    // Refits the view to its content and rebuilds the scroll arrows
    public final void refit() {
        fitContent();
        createArrows();
    }

    // Draws one row's base tiles plus aligned text for all columns
    private void drawRow(byte[][] rowData, int row, int stateFrame, boolean scaled, Graphics g) {
        int posX = 0;
        int posY = row * frameHeight;
        for (int col = 0; col < reelLengths.length; col++) {
            int textX = posX + 2;
            int tile = 0;
            // Every cell but the last uses stateFrame, and the last cell uses the next frame
            // (stateFrame + 1), so the strip must hold that extra frame for each state.
            for (; tile < reelLengths[col] - 1; tile++) {
                drawCell(posX, posY, stateFrame, g);
                posX += frameWidth;
            }
            drawCell(posX, posY, stateFrame + 1, g);
            posX += frameWidth;
            int drawFlags;
            // Header cells are always left-anchored, and data cells use that column's alignment
            // flags.
            if (row > 0) {
                drawFlags = reelFlags[col];
                if ((drawFlags & Graphics.RIGHT) != 0)
                    textX = posX - 2;
                else if ((drawFlags & Graphics.HCENTER) != 0)
                    textX = textX + posX - 2 >> 1;
            } else {
                drawFlags = Graphics.LEFT;
            }
            font.drawTextWithImage(rowData[col], textX, posY - 1, drawFlags, false, g, 1);
        }
    }

    private void drawCell(int x, int y, int frame, Graphics g) {
        g.setClip(x, y, frameWidth, frameHeight);
        // Shifting the whole strip left by frame widths puts the wanted frame under the clip.
        g.drawImage(reelStrip, x - frame * frameWidth, y, Graphics.TOP | Graphics.LEFT);
    }

    // Blits the fixed header row, then the data rows shifted by the vertical scroll
    public final void paintBuffer() {

        int x = bounds.left + super.scrollX;

        // The header is never scrolled vertically, so it stays fixed at the top of the view.
        graphics.setClip(bounds.left, bounds.top, visibleWidth, frameHeight);
        graphics.drawImage(buffer, x, bounds.top, Graphics.TOP | Graphics.LEFT);

        int rest = visibleHeight - frameHeight; // remaining rows below header
        graphics.setClip(bounds.left, bounds.top + frameHeight, visibleWidth, rest);
        // Data rows are clipped below the header and shifted by scrollY, which is zero or
        // negative.
        graphics.drawImage(buffer, x, bounds.top + super.scrollY, Graphics.TOP | Graphics.LEFT);
    }

    // Marks the given row as current and draws it highlighted
    public final void selectReel(int index) {
        currentIndex = index;
        // Frame 2 draws the selection highlight, and reelStates is left unchanged so redrawReel
        // can restore the row.
        drawRow(reelData[currentIndex], currentIndex + 1, 2, false, bufferGraphics);
        super.dirty = true;
    }

    private void redrawReel(int row) {
        drawRow(reelData[row], row + 1, reelStates[row], false, bufferGraphics);
        super.dirty = true;
    }

    // Saves a row's state and switches it to state 4
    public final void highlightReel(int row) {
        // Only one saved state is kept, so calls must be paired per row and not nested across
        // rows.
        savedState = reelStates[row];
        reelStates[row] = 4;
        // The selected row keeps its highlight, and the new state shows only after the row is
        // deselected.
        if (row != currentIndex)
            redrawReel(row);
    }

    // Restores the state saved by highlightReel
    public final void unhighlightReel(int row) {
        reelStates[row] = savedState;
        if (row != currentIndex)
            redrawReel(row);
    }

    // Swaps two rows' data
    public final void swapReels(int i, int j) {
        // Only the data moves; reelStates and the buffer are not swapped, so both rows need
        // redrawing afterwards.
        byte[][] temp = reelData[i];
        reelData[i] = reelData[j];
        reelData[j] = temp;
    }

    // Handles selection, scrolling, and animation ticks per frame
    public final int update() {
        int result = -1;
        int dx = 0;
        int dy = 0;
        // A fire press starts a 4-tick blink, alternating plain and selected frames, and the row
        // index is returned on the final tick.
        if (spinSteps > 0) {
            spinSteps--;
            int st = spinSteps;
            if ((st & 1) != 0) {
                redrawReel(currentIndex);
            } else
                selectReel(currentIndex);
            if (st == 0)
                result = currentIndex;
        } else {
            if (GameScreen.leftHeld)
                dx = super.stepX;
            if (GameScreen.rightHeld)
                dx = -super.stepX;
            if (currentIndex >= 0) {
                if (GameScreen.upHeld || GameScreen.key2Held) {
                    GameScreen.upHeld = false;
                    if (currentIndex > 0) {
                        redrawReel(currentIndex);
                        selectReel(currentIndex - 1);
                        // The view scrolls up one row when the new selection reaches the top
                        // visible row.
                        if (currentIndex <= -super.scrollY / frameHeight)
                            dy = super.stepY;
                        game.notifyReel(this, currentIndex);
                    }
                }
                if (GameScreen.downHeld || GameScreen.key8Held) {
                    GameScreen.downHeld = false;
                    if (currentIndex < reelCount - 1) {
                        redrawReel(currentIndex);
                        selectReel(currentIndex + 1);
                        // The view scrolls down when the selection reaches the last fully visible
                        // row.
                        if (currentIndex >= (-super.scrollY + super.visibleHeight) / frameHeight - 1)
                            dy = -super.stepY;
                        game.notifyReel(this, currentIndex);
                    }
                }
                if (GameScreen.fireHeld) {
                    GameScreen.fireHeld = false;
                    spinSteps = 4;
                }
            } else {
                if (GameScreen.upHeld)
                    dy = super.stepY;
                if (GameScreen.downHeld)
                    dy = -super.stepY;
            }
        }
        if (dx != 0 || dy != 0)
            super.scrollBy(dx, dy);
        else if (super.refreshMark != super.lastRefreshMark)
            super.updateArrows();
        return result;
    }

    // Maps a row to the scroll offset that centers it
    public final void scrollTo(int index) {

        // Worked example: index 5, frameHeight 18 and visibleHeight 100 give -(90 - 50 + 18) =
        // -58; the added frameHeight accounts for the header row.
        int targetY = -(index * frameHeight - (super.visibleHeight >> 1) + frameHeight);

        scrollYTo(targetY);
    }

    // Delegates to the base class, then frees the screen buffer
    public final void release() {
        super.release();
        // The buffer is dropped, so setReels must run again before the next paint.
        buffer = null;
        bufferGraphics = null;
    }
}
