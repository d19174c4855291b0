public final class PackedOffset {

    public byte points, wins, losses, goalsFor, goalsAgainst, position;

    /**
     * Ranks by points, then wins less losses, then goal difference.
     */
    public final int toPackedInt() {
        return (points << 16) + ((wins - losses) << 8) + goalsFor - goalsAgainst;
    }
}
