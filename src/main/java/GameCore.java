import com.nokia.mid.ui.DirectGraphics;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.rms.RecordStore;

// Shared state of every game object: the screen and its graphics, the shared font and table strip,
// and the readers of resources, records and text
public class GameCore {

    public static GameScreen screen;
    public static Random random;
    public static Graphics graphics;
    public static DirectGraphics directGraphics;
    public static Graphics3D graphics3D;

    // The 3D view and the play area, both the whole 240x320 screen
    public static int viewX, viewY, viewWidth, viewHeight;
    public static int areaX, areaY, areaWidth, areaHeight;

    // Loaded once by init and shared by every screen
    public static BitmapFont font;
    public static Image strip;

    // Set by readFrameTable: four bytes (x, y, width, height) a frame of the sheet loadFrame cuts
    public static int frameTotal;
    private static byte[] frameTable;
    private static int sheetIndex = -1;
    private static Image sheet;

    public static void init() throws IOException {
        viewX = areaX = 0;
        viewY = areaY = 0;
        viewWidth = areaWidth = 240;
        viewHeight = areaHeight = 320;
        // font.bin: u8 line height, then the glyph widths from '!' on, the last one the fallback
        DataInputStream in = new DataInputStream(openResource("font.bin"));
        int lineHeight = in.readUnsignedByte();
        // Type 0 gives a byte[] of the widths, filled from index 0.
        byte[] widths = (byte[]) readArray(0, 0, 1, in);
        in.close();
        font = new BitmapFont(new Image[] { loadImage(1), loadImage(2) }, '!', widths, lineHeight);
        strip = loadImage(3);
    }

    // Advances the clock of the scheduled music, once a frame
    public static void tick() {
        SoundManager.clock++;
    }

    public static void applyGraphics(Graphics g) {
        // Clears any clip a widget or a band set, back to the whole 240x320 screen.
        g.setClip(0, 0, 240, 320);
    }

    public static InputStream openResource(String name) {
        // The leading slash reads from the root of the class path. A missing resource gives null.
        return GameCore.class.getResourceAsStream("/" + name);
    }

    // Images are numbered: 0 loading animation, 1 and 2 font, 3 table strip, 7 ball, 8 shadow
    public static Image loadImage(int number) throws IOException {
        // Example: image 3 is read from /3.png. A missing image throws.
        return Image.createImage("/" + number + ".png");
    }

    /**
     * Reads a counted array: an unsigned short count, then count elements stored width bytes each,
     * placed from index start on. Type 3 gives a float[] (width 4), any other type a byte[].
     */
    public static Object readArray(int start, int type, int width, DataInputStream in) throws IOException {
        // Example: start 2 and count 5 give an array of 7 whose first 2 entries stay 0.
        int n = start + in.readUnsignedShort();
        if (type == 3) {
            float[] values = new float[n];
            for (int i = start; i < n; i++)
                values[i] = in.readFloat();
            return values;
        }
        byte[] values = new byte[n];
        in.readFully(values, start, n - start);
        return values;
    }

    public static void readFrameTable(DataInputStream in) throws IOException {
        frameTotal = in.readUnsignedByte();
        // Example: 10 frames need 40 bytes.
        frameTable = new byte[frameTotal * 4];
        in.readFully(frameTable);
    }

    public static Image loadFrame(int sheetNumber, int i) throws IOException {
        // The last sheet is kept, so cutting several frames of one sheet loads it only once.
        if (sheetIndex != sheetNumber) {
            sheet = loadImage(sheetNumber);
            sheetIndex = sheetNumber;
        }
        int k = i * 4;
        // Masking reads each byte as 0 to 255, so positions and sizes up to 255 pixels work.
        return Image.createImage(sheet, frameTable[k] & 0xff, frameTable[k + 1] & 0xff, frameTable[k + 2] & 0xff,
                frameTable[k + 3] & 0xff, 0);
    }

    // Frees the frame table and the sheet once every frame is cut
    public static void layoutFrames() {
        // After this, readFrameTable must run again before loadFrame is called.
        frameTable = null;
        sheet = null;
        sheetIndex = -1;
    }

    // Replaces the one record of the named record store
    public static void writeRecord(String name, byte[] data) throws Exception {
        try {
            // Deleting first leaves the store with exactly one record. A missing store throws, and
            // that is ignored.
            RecordStore.deleteRecordStore(name);
        } catch (Exception e) {
        }
        // true creates the store when it is absent.
        RecordStore store = RecordStore.openRecordStore(name, true);
        store.addRecord(data, 0, data.length);
        store.closeRecordStore();
    }

    // The one record of the named record store, or null when there is none
    public static byte[] readRecord(String name) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, false);
            // An empty store throws here and gives null. With several records, the one returned is
            // not fixed.
            byte[] data = store.enumerateRecords(null, null, false).nextRecord();
            store.closeRecordStore();
            return data;
        } catch (Exception e) {
            return null;
        }
    }

    // Text as the byte[] that BitmapFont draws, one byte a character
    public static byte[] toBytes(String s) {
        byte[] b = new byte[s.length()];
        for (int i = 0; i < b.length; i++)
            b[i] = (byte) s.charAt(i);
        return b;
    }

    public static String bytesToString(byte[] b) {
        char[] c = new char[b.length];
        for (int i = 0; i < b.length; i++)
            c[i] = (char) (b[i] & 0xff);
        return new String(c);
    }

    // A portrait number as a table cell: the one byte that names the picture
    public static byte[] imageBytes(int number) {
        return new byte[] { (byte) number };
    }

    // The game's sound ids 85, 86 and 87 (net, post, crossbar) as indexes of SoundManager.soundFiles
    public static int soundId(int id) {
        // Example: id 85 gives 2, net.wav; id 87 gives 4, bar.wav.
        return id - 83;
    }
}
