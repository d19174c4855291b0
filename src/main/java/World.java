import javax.microedition.lcdui.Graphics;

// The pitch and its two goals, drawn behind the sprites; a net side that a Zone reports is marked
public final class World implements Renderable {

    Zone[] zones = { new Zone(-4016.0f), new Zone(4016.0f) };

    private int[] px = new int[8];

    private int[] py = new int[8];

    public final void paint(int pass) {
        Graphics g = GameCore.graphics;
        int horizon = (int) Globals.centerY;
        g.setColor(0x78A8E0);
        // The sky fills the rows above the horizon and the grass the rest of the 320-row screen.
        g.fillRect(0, 0, 240, horizon);
        g.setColor(0x2E8A36);
        g.fillRect(0, horizon, 240, 320 - horizon);
        g.setColor(0xFFFFFF);
        // Ground lines at height 0: the goal line across x -2516 to 2516 at z 4016, then a box
        // 4032 wide reaching out to z 2366.
        line(g, -2516, 4016, 2516, 4016);
        line(g, -2016, 4016, -2016, 2366);
        line(g, 2016, 4016, 2016, 2366);
        line(g, -2016, 2366, 2016, 2366);
        Level.project(0, 0, Level.SPOT_Z);
        g.fillRect((int) Level.projX - 1, (int) Level.projY - 1, 3, 3);
        // The far goal: corners 0-3 on the goal line, 4-7 at the back of the net
        Zone zone = zones[1];
        for (int i = 0; i < 8; i++) {
            // Bit 0 of i picks the post (x -366 or 366), bit 1 the height (0 or 244); the back
            // lies 244 past the goal line.
            Level.project((i & 1) == 0 ? -366 : 366, (i & 2) == 0 ? 0 : 244, i < 4 ? zone.z : zone.z + 244);
            px[i] = (int) Level.projX;
            py[i] = (int) Level.projY;
        }
        if (zone.marked >= 0) {
            // Side 0 is the back (4, 5, 7, 6), 1 and 2 the right and left nets, 3 the roof
            int[][] quads = { { 4, 5, 7, 6 }, { 1, 5, 7, 3 }, { 0, 4, 6, 2 }, { 2, 3, 7, 6 } };
            int[] q = quads[zone.marked];
            g.setColor(0xE0E0A0);
            // Two triangles fill the quad, so each side's corners must be listed in order around
            // its edge.
            g.fillTriangle(px[q[0]], py[q[0]], px[q[1]], py[q[1]], px[q[2]], py[q[2]]);
            g.fillTriangle(px[q[0]], py[q[0]], px[q[2]], py[q[2]], px[q[3]], py[q[3]]);
        }
        g.setColor(0xC0C0C0);
        int[] net = { 4, 5, 5, 7, 7, 6, 6, 4, 0, 4, 1, 5, 2, 6, 3, 7 };
        for (int i = 0; i < net.length; i += 2)
            g.drawLine(px[net[i]], py[net[i]], px[net[i + 1]], py[net[i + 1]]);
        g.setColor(0xFFFFFF);
        // Posts and crossbar only: the ground edge 0-1 lies on the goal line already drawn.
        g.drawLine(px[0], py[0], px[2], py[2]);
        g.drawLine(px[2], py[2], px[3], py[3]);
        g.drawLine(px[3], py[3], px[1], py[1]);
    }

    private static void line(Graphics g, float x1, float z1, float x2, float z2) {
        Level.project(x1, 0, z1);
        int sx = (int) Level.projX;
        int sy = (int) Level.projY;
        // Each project call overwrites projX and projY, so the first end is kept in sx and sy.
        Level.project(x2, 0, z2);
        g.drawLine(sx, sy, (int) Level.projX, (int) Level.projY);
    }
}
