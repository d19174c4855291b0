import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

// A team of the career: its name and its squad order
public final class Team {

    Career career;

    byte index;

    byte[] nameBytes;

    // The squad order: slot -> the driver's index in the team
    byte[] driverIndices;

    // Reads the team's record: u8 name length, then the name
    public Team(Career career, byte index, DataInputStream in) throws IOException {
        this.career = career;
        this.index = index;
        nameBytes = new byte[in.readUnsignedByte()];
        in.readFully(nameBytes);
        // The squad starts in stored order: slot i holds driver i.
        driverIndices = new byte[career.driversPerTeam];
        for (int i = 0; i < driverIndices.length; i++)
            driverIndices[i] = (byte) i;
    }

    public final Driver getDriver(int slot) {
        // Example: team 2, with 5 drivers a team and slot 0 holding 3, gives driver 13.
        return career.drivers[index * career.driversPerTeam + driverIndices[slot]];
    }

    public final void readState(DataInputStream in) throws IOException {
        // Reads exactly driversPerTeam bytes, the count writeState wrote.
        in.readFully(driverIndices);
    }

    public final void writeState(DataOutputStream out) throws IOException {
        out.write(driverIndices);
    }
}
