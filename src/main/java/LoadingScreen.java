/*
 * Plays a looping image animation centered on a 240×320 screen. The constructor reads the width,
 * the height, a layout of x,y offset pairs and a frame table from loading.bin, loads every frame
 * and sets running; any failure sets failed, so run returns at once. run, meant for its own
 * thread, repeatedly asks the screen to render, sleeps and advances frameIndex. draw, synchronized
 * with stop, paints each layout position with a frame offset by its pair number. stop clears the
 * flag and frees the images.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LoadingScreen extends GameCore implements Runnable {

    private long frameDelay;

    private int backgroundColor;

    private Image[] frames;

    private byte[] layout;

    private int frameIndex = 0;

    private int originX;

    private int originY;

    private int width;

    private int height;

    private int frameCount;

    private boolean running;

    private boolean failed;

    public LoadingScreen(long delay, int bgColor) {
        try {
            this.frameDelay = delay;
            this.backgroundColor = bgColor;
            DataInputStream in = new DataInputStream(this.openResource("loading.bin"));
            this.width = in.readUnsignedByte();
            this.height = in.readUnsignedByte();
            this.layout = (byte[]) this.readArray(0, 0, 1, in);
            this.readFrameTable(in);
            in.close();
            this.frameCount = this.frameTotal;
            this.frames = new Image[this.frameCount];
            for (int i = 0; i < this.frameCount; i++) {
                this.frames[i] = this.loadFrame(0, i);
            }
            this.layoutFrames();
            // Centers the animation on the 240×320 screen; a 40-pixel wide animation gets originX
            // 100.
            this.originX = 120 - (this.width >> 1);
            this.originY = 160 - (this.height >> 1);
            this.failed = false;
            // Set here, not in run, so a stop before the thread starts still ends it.
            this.running = true;
        } catch (Exception err) {
            this.stop();
            this.failed = true;
            return;
        }
    }

    // Animation loop: advances the frame index and repaints at the configured interval until stop() is called
    public final void run() {
        if (!this.failed) {
            while (this.running) {
                try {
                    this.screen.renderFrame();
                    Thread.sleep(this.frameDelay);
                    this.frameIndex++;
                } catch (Exception err) {
                    // An interrupted sleep skips the frame advance and the loop simply runs again
                    // while running is set.
                    continue;
                }
            }
        }
    }

    // When first is set, fills the background and draws the full animation; otherwise only repaints the animation region
    public final synchronized void draw(boolean first) {
        try {
            if (first) {
                this.graphics.setColor(this.backgroundColor);
                GameScreen.bindGraphics(this.graphics);
                this.graphics.fillRect(0, 0, 240, 320);
            } else
                this.screen.repaintRegion(this.originX, this.originY, this.originX + this.width, this.originY + this.height);
            this.graphics.setClip(this.originX, this.originY, this.width, this.height);
            // Walks the layout pairs from the last one; pair p = i >> 1 draws frame (frameIndex +
            // p) % frameCount, so with 3 frames and frameIndex 4, pairs 0, 1 and 2 show frames 1,
            // 2 and 0.
            for (int i = this.layout.length - 1; i > 0; i -= 2) {
                this.graphics.drawImage(this.frames[(this.frameIndex + (i >> 1)) % this.frameCount],
                        this.originX + this.layout[i - 1], this.originY + this.layout[i], Graphics.TOP | Graphics.LEFT);
            }
        } catch (Exception err) {
        }
    }

    // Signals the animation loop to exit and releases all resources
    public final synchronized void stop() {
        try {
            // After stop, a draw call reaches the nulled arrays and the exception is swallowed
            // inside draw.
            this.frames = null;
            this.layout = null;
            this.running = false;
        } catch (Exception err) {
        }
    }

}
