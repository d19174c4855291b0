public final class PackedOffset {

    public byte high, midStart, midEnd, lowStart, lowEnd, extra;

    /**
     * Combines the high byte with the mid and low byte differences.
     */
    public final int toPackedInt() {
        return (high << 16) + ((midStart - midEnd) << 8) + lowStart - lowEnd;
    }
}
