/**
 * Steps a body through the frames of a sequence: frameIndices name the sheet frames, frameOffsets
 * the time (1024 a step) at which each frame ends.
 */
public final class Animation {

    static short[][] frameIndices = { { 0 } };

    static short[][] frameOffsets = { { 1024 } };

    Object owner;

    int speed;

    short[][] indices;

    short[][] offsets;

    boolean loop;

    int time;

    int frameIndex;

    // The last flag is taken for the callers' signature; no caller sets it.
    public Animation(Object owner, int speed, short[][] frameIndices, short[][] frameOffsets, boolean loop,
            boolean flag) {
        this.owner = owner;
        this.speed = speed;
        this.indices = frameIndices;
        this.offsets = frameOffsets;
        this.loop = loop;
    }

    /**
     * Only the first row of offsets and indices is used. Each call adds speed steps of 1024, so
     * speed 2 adds 2048.
     */
    public final void advance() {
        short[] ends = offsets[0];
        int last = ends[ends.length - 1];
        time += speed << 10;
        if (time >= last)
            time = loop ? time % last : last - 1;
        frameIndex = 0;
        // Time is now below the last end, so this stops at the first frame ending after time.
        while (time >= ends[frameIndex])
            frameIndex++;
    }

    // The sheet frame shown now
    public final int frame() {
        return indices[0][frameIndex];
    }
}
