// Shared by the match view: the centre of the play area and the sprite list being drawn
public final class Globals {

    /**
     * Level.project adds the scaled offsets of a world point to this centre.
     */
    static float centerX;

    static float centerY;

    static SpriteList spriteList;
}
