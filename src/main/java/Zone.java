// A goal; it remembers which net side (0 back, 1 and 2 the side nets, 3 the roof) the ball presses
public final class Zone {

    float z;

    int marked = -1;

    public Zone(float z) {
        this.z = z;
    }

    public final void trigger(Shot shot, int side, boolean inside) {
        // A report with inside false clears the mark, whatever side it names.
        marked = inside ? side : -1;
    }
}
