// A 12x12 scroll arrow pointing left, right, up or down (directions 0 to 3)
public final class ArrowButton extends Widget {

    public ArrowButton(GameMode game, int x, int y, int direction) {
        // paintBuffer draws by kind: 0 points left, 1 right, 2 up, and any other value down.
        super(game, direction);
        // The right and bottom edges sit 12 past x and y, so the triangles fit between offsets 1
        // and 11.
        bounds.set(x, y, x + 12, y + 12);
    }

    public final void paintBuffer() {
        int x = bounds.left;
        int y = bounds.top;
        graphics.setColor(0xF0E060);
        // Case 0 puts the tip at x + 2 at mid height and the base at x + 10.
        switch (kind) {
        case 0:
            graphics.fillTriangle(x + 2, y + 6, x + 10, y + 1, x + 10, y + 11);
            break;
        case 1:
            graphics.fillTriangle(x + 10, y + 6, x + 2, y + 1, x + 2, y + 11);
            break;
        case 2:
            graphics.fillTriangle(x + 6, y + 2, x + 1, y + 10, x + 11, y + 10);
            break;
        default:
            graphics.fillTriangle(x + 6, y + 10, x + 1, y + 2, x + 11, y + 2);
            break;
        }
    }
}
