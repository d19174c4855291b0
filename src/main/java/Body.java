import javax.microedition.lcdui.Image;

// A thing of the match world drawn from a numbered image sheet at its projected place
public class Body extends GameCore {

    private Image[] frames;

    float x, y, z;

    float heading;

    boolean alive = true;

    int state;

    Animation animation;

    /**
     * Cuts frames equal frames across image sheet; size is the frame width in pixels, 0 for the
     * sheet's width shared out.
     */
    public Body(int sheet, int size, int frames) {
        // Entries stay null for frames not cut. A sheet that fails to load leaves them all null,
        // and draw then queues nothing.
        this.frames = new Image[frames];
        try {
            Image image = loadImage(sheet);
            // Example: a 96-pixel sheet with size 0 and 4 frames gives 24-pixel frames.
            int w = size > 0 ? size : image.getWidth() / frames;
            for (int i = 0; i < frames; i++)
                this.frames[i] = Image.createImage(image, i * w, 0, w, image.getHeight(), 0);
        } catch (Exception e) {
        }
    }

    public void setHeading(float heading) {
        this.heading = heading;
    }

    // Queues a Sprite for this body at its projected place in Globals.spriteList
    public void draw(Object target, boolean flag) {
        // Nothing is queued for a point behind the camera. The animation must be set before draw
        // or update.
        if (Level.project(x, y, z)) {
            Sprite s = Sprite.obtain();
            s.image = frames[animation.frame()];
            s.x = (int) Level.projX;
            s.y = (int) Level.projY;
            s.sortKey = Level.projDepth;
            // A sprite that is not queued, for no image or a refusing list, goes back to the pool.
            if (s.image == null || !Globals.spriteList.addSprite(s))
                s.recycle();
        }
    }

    public void update() {
        animation.advance();
    }

    public void setState(int state) {
        this.state = state;
    }

    // Starts the animation again
    public void refresh() {
        animation.time = 0;
        animation.frameIndex = 0;
    }
}
