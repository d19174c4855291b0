// A listener of a SpriteList that draws before the sprites (pass 0) or after them (pass 1)
public interface Renderable {

    /**
     * Level calls background listeners with 0 and foreground ones with 1.
     */
    void paint(int pass);
}
