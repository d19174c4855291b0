/*
 * Holds one driver record read from a stream: an unsigned length byte and that many name bytes,
 * then seven signed bytes for code, portrait index, attack, defense, speed, number and level, read
 * in that order. totalSkill sums attack, defense and speed.
 */
import java.io.DataInputStream;
import java.io.IOException;

// A driver entry read from a data stream — name bytes followed by seven byte fields
public final class Driver extends GameCore {

    public byte[] nameBytes;

    public byte code;

    public byte portraitIndex;

    public byte attack;

    public byte defense;

    public byte speed;

    public byte number;

    public byte level;

    public Driver(DataInputStream in) throws IOException {
        nameBytes = new byte[in.readUnsignedByte()];
        in.readFully(nameBytes);
        code = in.readByte();
        portraitIndex = in.readByte();
        attack = in.readByte();
        defense = in.readByte();

        speed = in.readByte();
        number = in.readByte();
        level = in.readByte();
    }

    public final int totalSkill() {
        return (this.attack + this.defense) + this.speed;
    }
}
