import java.util.Vector;

import javax.microedition.lcdui.Image;

// One image queued for this frame at a screen point, sorted by its depth
public final class Sprite {

    // Sprites ready for reuse; its capacity sizes SpriteList.sortBuffer
    static Vector pool = new Vector(30);

    Image image;

    int x;

    int y;

    float sortKey;

    static Sprite obtain() {
        // An empty pool makes a new sprite, so the pool never limits the count.
        if (pool.isEmpty())
            return new Sprite();
        Sprite s = (Sprite) pool.lastElement();
        // Taking from the end avoids shifting the Vector.
        pool.removeElementAt(pool.size() - 1);
        return s;
    }

    public final void recycle() {
        // The image is dropped so that a pooled sprite holds none.
        image = null;
        pool.addElement(this);
    }
}
