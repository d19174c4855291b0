import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

// The settings (mode 1): the sound volume, kept in the settings record between runs
public final class SettingsMode extends GameMode {

    static final String RECORD = "sp_RMF2009CFG";

    // Reads back the settings record that GameScreen.saveSettings wrote; with none the default holds
    public SettingsMode() {
        byte[] data = readRecord(RECORD);
        if (data != null) {
            try {
                // Only the first byte is read: the volume, 0 to 100.
                GameScreen.soundManager.setVolume(new DataInputStream(new ByteArrayInputStream(data)).readUnsignedByte());
            } catch (IOException e) {
            }
        }
    }

    public final void enter() {
        show();
    }

    private void show() {
        byte[][][] rows = { { toBytes("Volume"), toBytes("" + GameScreen.soundManager.volume) } };
        showReel(new byte[][] { toBytes("Settings"), toBytes("") }, rows, new int[] { 8, 4 }, new int[] { 0, 8 },
                true);
    }

    // FIRE steps the volume by 20, from 100 back to 0; a back key returns to the title menu
    public final void update() {
        if (consumeBackPress()) {
            screen.setMode(0);
        } else if (reel.update() == 0) {
            // Example: 100 + 20 is 120, which wraps to 0; 60 becomes 80.
            GameScreen.soundManager.setVolume((GameScreen.soundManager.volume + 20) % 120);
            show();
        }
    }

    public final void writeState(DataOutputStream out) throws IOException {
        // One byte, the layout the constructor reads back.
        out.writeByte(GameScreen.soundManager.volume);
    }
}
