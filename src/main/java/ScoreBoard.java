import java.util.Vector;

// One side's goals in a match, and an entry for each goal
public final class ScoreBoard {

    /**
     * Own goals add to points without adding entries.
     */
    int points;

    // Triples: the scorer's squad slot (Integer), a value the table does not use, and Boolean false
    // for a goal that counts
    Vector entries = new Vector();
}
