// A body that casts a shadow, drawn before the sprites are sorted
public interface Drawable {

    /**
     * Level calls it with pass 0, before the ball's sprite is queued.
     */
    void drawShadow(int pass);
}
