/*
 * Holds the career roster loaded from a binary resource: a team count byte and a drivers-per-team
 * byte, then the team records, then the driver records. load must run before readState, selectTeam
 * or buildTileData, because they index the teams array it builds; unload drops these references.
 * writeState and readState save and restore, in the same order, the timestamp, the selected team,
 * the round, each team's state, and the active mode's path and name followed by that mode's own
 * state. startLeague rebuilds the mode from that pair, and buildTileData turns a team's drivers
 * into byte strings for table display.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

// Persistent career mode logic — team/driver data, save state, and game mode coordination
public final class Career extends GameBase {

    int teamCount;

    int driversPerTeam;

    Team[] teams;

    Driver[] drivers;

    int selectedTeam;

    Team currentTeam;

    int round;

    GameBase mode;

    private long savedTime;

    public final void load(String path, String suffix) throws IOException {
        super.load(path, suffix);
        this.savedTime = new Date().getTime();
        // -1 marks that no team is chosen until selectTeam runs.
        this.selectedTeam = -1;
        DataInputStream in = new DataInputStream(this.openResource(this.path));
        this.teamCount = in.readUnsignedByte();
        this.driversPerTeam = in.readUnsignedByte();
        this.teams = new Team[this.teamCount];
        for (byte i = 0; i < this.teamCount; i++) {
            this.teams[i] = new Team(this, i, in);
        }
        // Drivers follow all team records as one flat array, e.g. 10 teams of 2 drivers give 20
        // Driver reads.
        int i = this.teamCount * this.driversPerTeam;
        this.drivers = new Driver[i];
        for (int j = 0; j < i; j++) {
            this.drivers[j] = new Driver(in);
        }
        in.close();
    }

    public final void unload() {
        super.unload();
        this.teams = null;
        this.drivers = null;
        this.currentTeam = null;
        this.mode = null;
    }

    // Restores career state, reconstructs the active mode from saved identifiers, and loads its state
    public final void readState(DataInputStream in) throws IOException {
        this.savedTime = in.readLong();
        this.selectTeam(in.readUnsignedByte());
        this.round = in.readUnsignedByte();
        for (int i = 0; i < this.teamCount; i++) {
            this.teams[i].readState(in);
        }
        this.startLeague(in.readUTF(), in.readUTF());
        this.mode.readState(in);
    }

    public final void writeState(DataOutputStream out) throws IOException {
        out.writeLong(this.savedTime);
        out.writeByte(this.selectedTeam);
        out.writeByte(this.round);
        for (int i = 0; i < this.teamCount; i++) {
            this.teams[i].writeState(out);
        }
        out.writeUTF(this.mode.path);
        out.writeUTF(this.mode.name);
        this.mode.writeState(out);
    }

    public final void selectTeam(int index) {
        this.selectedTeam = index;
        this.currentTeam = this.teams[this.selectedTeam];
    }

    public final void startLeague(String path, String name) throws IOException {
        // Only this league name creates a mode; any other name leaves mode as it was.
        if (name.equals("sp_RMF2009_1D_LEAGUE")) {
            this.mode = new LeagueSchedule(this);
            this.mode.load(path, name);
        }
    }

    // Builds display cells per driver: number, name, portrait, then four stat cells unless grouped
    public final byte[][][] buildTileData(Team team, boolean grouped, int[] query) {
        int rows = grouped ? 3 : 7;
        byte[][][] result = new byte[this.driversPerTeam][rows][];
        for (int row = 0; row < this.driversPerTeam; row++) {
            // Without query, display row n shows team driver n; with it, query[n] picks which
            // driver fills row n.
            int idx = row;
            if (query != null)
                idx = query[idx];
            Driver d = team.getDriver(idx);
            result[row][0] = toBytes("" + d.number);
            result[row][1] = d.nameBytes;
            // The portrait cell comes from imageBytes, using the driver's portrait index plus 30.
            result[row][2] = imageBytes(30 + d.portraitIndex);
            if (!grouped) {
                result[row][3] = toBytes("" + d.speed);
                result[row][4] = toBytes("" + d.attack);
                result[row][5] = toBytes("" + d.defense);
                result[row][6] = toBytes("" + d.code);
            }
        }
        return result;
    }

}
