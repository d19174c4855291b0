/*
 * Draws byte strings with a proportional bitmap font whose glyphs are packed row by row into an
 * image, and measures them for layout. The constructor works out each glyph's cell in the image
 * from the width table. measureRange and the draw paths both map a byte to a glyph index by
 * subtracting the first character, and use the last width entry for bytes outside the font.
 * drawText, drawTextWithImage and drawLines all funnel into drawGlyphs, which aligns the origin by
 * the anchor and copies one clipped cell per glyph to either a Graphics or a ClipPainter. The
 * image slot chosen by drawTextWithImage or drawLines stays set for later drawText calls.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Bitmap font renderer - maps characters to glyph cells in a packed image grid and renders text to a display context
public final class BitmapFont {

    /**
     * Glyph sheets; positions are computed from the first sheet's width only and reused for
     * whichever sheet imageIndex selects.
     */
    private Image[] glyphImages;

    private char firstChar;

    private int glyphCount;

    /**
     * Pixel width per glyph, plus one extra final entry used as the advance for any byte the font
     * does not cover.
     */
    private byte[] widths;

    private int lineHeight;

    /**
     * Left edge of each glyph's cell in the sheet, indexed by byte value minus firstChar; glyphY
     * holds the matching top edge.
     */
    private short[] glyphX;

    private short[] glyphY;

    private int maxWidth;

    /** Gap between lines in pixels. */
    public int spacing = 1;

    /** Image index */
    private int imageIndex;

    // Builds the glyph position table by flowing glyphs left-to-right and wrapping to the next row when a glyph exceeds the image width
    public BitmapFont(Image[] images, char unused, byte[] glyphWidths, int lineHeight) {
        this.glyphImages = images;
        // The font always starts at '!' (33), whatever the second argument is, so byte 'A' (65)
        // maps to glyph 32.
        this.firstChar = '!';
        // The last width entry is not a glyph but the fallback advance, so a table of 95 widths
        // gives 94 glyphs.
        this.glyphCount = glyphWidths.length - 1;
        this.lineHeight = lineHeight;
        this.widths = glyphWidths;
        this.glyphX = new short[this.glyphCount];
        this.glyphY = new short[this.glyphCount];
        short imgWidth = (short) images[0].getWidth();
        short x = 0;
        short y = 0;
        this.maxWidth = 0;
        for (int i = 0; i < this.glyphCount; i++) {
            byte w = glyphWidths[i];
            // Example: a sheet 10 px wide with widths 4, 4, 4 places glyphs at x 0 and 4 on the
            // first row; then 8 + 4 = 12 exceeds 10, so the third glyph starts a new row at x 0, y
            // = lineHeight.
            if (x + w > imgWidth) {
                x = 0;
                y += lineHeight;
            }
            this.glyphX[i] = x;
            this.glyphY[i] = y;
            if (w > this.maxWidth) {
                this.maxWidth = w;
            }
            x += w;
        }
    }

    public final int getLineHeight() {
        // Line stride used for stacking lines; it adds spacing to the glyph height, whereas
        // anchoring in drawGlyphs uses lineHeight alone.
        return this.lineHeight + this.spacing;
    }

    public final int measureLines(byte[][] lines) {
        // Height of a block including the spacing after each line, e.g. 3 lines of height 10 with
        // spacing 1 give 33.
        return lines.length * this.getLineHeight();
    }

    public final int measureWidth(byte[] text) {
        if (text != null) {
            // Null text measures as zero width.
            return this.measureRange(text, 0, text.length);
        }
        return 0;
    }

    // Sums glyph widths for the given range, substituting the fallback replacement width for out-of-range characters
    private int measureRange(byte[] text, int from, int to) {
        int w = 0;
        int fb = this.widths[this.glyphCount];
        for (; from < to; from++) {
            int ci;
            // Masking with 0xff treats bytes as unsigned 0 to 255 before subtracting firstChar; a
            // negative or too-large index gets the fallback width.
            if ((ci = (text[from] & 0xff) - this.firstChar) >= 0 && ci < this.glyphCount) {
                w += this.widths[ci];
            } else {
                w += fb;
            }
        }
        return w;
    }

    public final int drawText(byte[] text, int x, int y, int anchor, boolean clip, Object target) {
        if (text != null) {
            // Returns the x just past the last glyph, so callers can continue on the same line;
            // null text returns x unchanged.
            return this.drawGlyphs(text, 0, text.length, x, y, anchor, clip, target);
        }
        return x;
    }

    // Sets img index then draws
    public final int drawTextWithImage(byte[] text, int x, int y, int anchor, boolean clip, Object target, int img) {
        // The index stays set after this call, so later drawText calls also draw from this sheet.
        this.imageIndex = img;
        if (text != null) {
         return this.drawGlyphs(text, 0, text.length, x, y, anchor, clip, target);
        }
        return x;
    }

    // Renders a substring glyph by glyph, adjusting origin for anchor and clipping per glyph to avoid drawing outside the bounds
    private int drawGlyphs(byte[] text, int start, int end, int x, int y, int anchor, boolean clip, Object target) {
        if (text != null) {
            Image img = this.glyphImages[imageIndex];
            byte fb = this.widths[this.glyphCount];
            // Bottom and vertical-center anchors move y up by the full or half glyph height; any
            // other vertical flag leaves y as the top edge.
            if ((anchor & Graphics.BOTTOM) != 0) {
                y -= this.lineHeight;
            } else if ((anchor & Graphics.VCENTER) != 0) {
                y -= this.lineHeight >> 1;
            }
            if ((anchor & Graphics.RIGHT) != 0) {
                // Right and center anchors shift x left by the width measured from index 0 up to
                // end, or by half of it.
                x -= this.measureRange(text, 0, end);
            } else if ((anchor & Graphics.HCENTER) != 0) {
                x -= this.measureRange(text, 0, end) >> 1;
            }
            // Any target that is not a Graphics is cast to ClipPainter; the two branches are
            // otherwise the same, so a change to one must be made in both.
            if (target instanceof Graphics) {
                Graphics g = (Graphics) target;
                // The caller's clip is saved so it can be restored after each glyph narrows it,
                // and the whole line is skipped when its band from y to y + lineHeight misses the
                // clip vertically.
                if (clip) {
                    int cx = g.getClipX();
                    int cy = g.getClipY();
                    int cw = g.getClipWidth();
                    int ch = g.getClipHeight();
                    int right = cx + cw;
                    if (y < cy + ch && y + this.lineHeight > cy) {
                        // Stops once x reaches the clip's right edge; the remaining characters are
                        // neither measured nor drawn.
                        for (; start < end && x < right; start++) {
                            int ci;
                            if ((ci = (text[start] & 0xff) - this.firstChar) >= 0 && ci < this.glyphCount) {
                                int gx = x;
                                // x is advanced first, so a glyph whose right edge is at or left
                                // of the clip's left edge is skipped but still moves the pen.
                                if ((x += this.widths[ci]) > cx) {
                                    // Resetting to the saved clip before clipRect keeps each glyph
                                    // inside both its own cell and the caller's clip; without it
                                    // the clip would shrink to the overlap of earlier glyph cells.
                                    g.setClip(cx, cy, cw, ch);
                                    g.clipRect(gx, y, this.widths[ci], this.lineHeight);
                                    // Offsetting the sheet by the glyph's cell position lands that
                                    // cell at (gx, y), while the clip hides the rest of the sheet.
                                    g.drawImage(img, gx - this.glyphX[ci], y - this.glyphY[ci], Graphics.TOP | Graphics.LEFT);
                                }
                            } else {
                                x += fb;
                            }
                        }
                        // Puts back the caller's clip after the last glyph.
                        g.setClip(cx, cy, cw, ch);
                    }
                } else {
                    for (; start < end; start++) {
                        int ci;
                        if ((ci = (text[start] & 0xff) - this.firstChar) >= 0 && ci < this.glyphCount) {
                            // Replaces the clip outright with the glyph cell, so after this loop
                            // the clip is left at the last glyph's cell, not the caller's.
                            g.setClip(x, y, this.widths[ci], this.lineHeight);
                            g.drawImage(img, x - this.glyphX[ci], y - this.glyphY[ci], Graphics.TOP | Graphics.LEFT);
                            x += this.widths[ci];
                        } else {
                            x += fb;
                        }
                    }
                }
            } else {
                // The current clip is read from the ClipPainter's fields rather than from getter
                // calls.
                ClipPainter cg = (ClipPainter) target;
                if (clip) {
                    int cx = cg.clipArea.left;
                    int cy = cg.clipArea.top;
                    int cw = cg.clipWidth;
                    int ch = cg.clipHeight;
                    int right = cx + cw;
                    if (y < cy + ch && y + this.lineHeight > cy) {
                        for (; start < end && x < right; start++) {
                            int ci;
                            if ((ci = (text[start] & 0xff) - this.firstChar) >= 0 && ci < this.glyphCount) {
                                int gx = x;
                                if ((x += this.widths[ci]) > cx) {
                                    cg.setClip(cx, cy, cw, ch);
                                    cg.clipRect(gx, y, this.widths[ci], this.lineHeight);
                                    cg.drawImage(img, gx - this.glyphX[ci], y - this.glyphY[ci], Graphics.TOP | Graphics.LEFT);
                                }
                            } else {
                                x += fb;
                            }
                        }
                        cg.setClip(cx, cy, cw, ch);
                    }
                } else {
                    for (; start < end; start++) {
                        int ci;
                        if ((ci = (text[start] & 0xff) - this.firstChar) >= 0 && ci < this.glyphCount) {
                            cg.setClip(x, y, this.widths[ci], this.lineHeight);
                            cg.drawImage(img, x - this.glyphX[ci], y - this.glyphY[ci], Graphics.TOP | Graphics.LEFT);
                            x += this.widths[ci];
                        } else {
                            x += fb;
                        }
                    }
                }
            }
            // Pen position after the last glyph, including fallback advances for bytes the font
            // does not cover.
            return x;
        }
        return 0;
    }

    // Draws each line using line stride, adjusting the starting origin for anchor
    public final void drawLines(byte[][] lines, int x, int y, int anchor, boolean scroll, Object target, int img) {
        // Set img index
        this.imageIndex = img;
        if (lines != null) {
            int stride = this.getLineHeight();
            if ((anchor & Graphics.BOTTOM) != 0) {
                // The whole block's height is subtracted once and the vertical bit cleared, so
                // each line is then drawn top-anchored at its own y; horizontal bits stay, so each
                // line is aligned on its own. Example: 3 lines, height 10, spacing 1 with VCENTER
                // move y up by 33 >> 1 = 16.
                y -= this.measureLines(lines);
                anchor &= ~Graphics.BOTTOM;
            } else if ((anchor & Graphics.VCENTER) != 0) {
                y -= this.measureLines(lines) >> 1;
                anchor &= ~Graphics.VCENTER;
            }
            for (int i = 0; i < lines.length; i++) {
                // Every line is drawn with clipping on, so lines outside the current clip are
                // skipped.
                this.drawText(lines[i], x, y, anchor, true, target);
                y += stride;
            }
        }
    }

}
