import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

// A loadable piece of the game that keeps its resource path and name and saves its state
public abstract class GameBase extends GameCore {

    String path;

    String name;

    public void load(String path, String name) throws IOException {
        this.path = path;
        this.name = name;
    }

    /**
     * Path and name stay null until the next load.
     */
    public void unload() {
        path = null;
        name = null;
    }

    /**
     * readState reads what writeState wrote, so the two layouts must match.
     */
    public abstract void readState(DataInputStream in) throws IOException;

    public abstract void writeState(DataOutputStream out) throws IOException;
}
