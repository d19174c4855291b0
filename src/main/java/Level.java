import javax.microedition.lcdui.Graphics;

/**
 * The match (mode 2): the selected team's game of the current round, five shots at the goal at
 * z = 4016 from the penalty spot, taken by the squad in order, seen from a fixed camera behind
 * the spot.
 */
public final class Level extends GameMode implements Renderable {

    /**
     * The spot lies 1100 in front of the goal and 900 beyond the camera.
     */
    static final float SPOT_Z = 2916.0f;

    static final float CAMERA_Y = 260.0f;

    static final float CAMERA_Z = 2016.0f;

    /**
     * At the spot, 900 from the camera, one world unit counts 0.4 pixels.
     */
    static final float FOCAL = 360.0f;

    static final float POWER = 150.0f;

    /**
     * The played match and simulateMatch both take this many shots a side.
     */
    static final int SHOTS = 5;

    // Set by project: the screen point and the depth of a world point
    static float projX, projY, projDepth;

    World world;

    SoundManager sound;

    SpriteList sprites;

    Shot ball;

    float heading;

    float elevation;

    float spin;

    int shots;

    boolean shooting;

    private boolean out;

    private int ownGoals;

    // The player's side of the match, and the team met
    ScoreBoard goals;

    private Career career;

    private LeagueSchedule league;

    private int slot;

    private ClipPainter painter = new ClipPainter();

    // Projects a world point onto the screen; false when it lies behind the camera
    static boolean project(float x, float y, float z) {
        float d = z - CAMERA_Z;
        // Points within 1 of the camera are refused, which keeps the divide away from zero and
        // negative depths.
        if (d <= 1.0f)
            return false;
        float s = FOCAL / d;
        projX = Globals.centerX + x * s;
        // Screen y grows downward, so height above CAMERA_Y is subtracted. Example: a point at the
        // spot 100 to the right lands 40 pixels right of centre.
        projY = Globals.centerY - (y - CAMERA_Y) * s;
        projDepth = d;
        return true;
    }

    public final void enter() {
        screen.startAnimator();
        // If the trajectory fails to load, the error is dropped and the match still starts.
        try {
            Shot.loadTrajectory();
        } catch (Exception e) {
        }
        career = TitleMode.career;
        // The career's mode must be a LeagueSchedule here.
        league = (LeagueSchedule) career.mode;
        slot = league.findMatchSlot(league.round, (byte) career.selectedTeam);
        sound = GameScreen.soundManager;
        sprites = new SpriteList();
        world = new World();
        sprites.addBackground(world);
        sprites.addForeground(this);
        ball = new Shot(this);
        goals = new ScoreBoard();
        shots = 0;
        ownGoals = 0;
        // Runs after ball and world exist, as nextShot resets both.
        nextShot();
        screen.stopAnimator();
        // The title music stops. The match music plays with itself as next, so it repeats.
        sound.pauseTrack(sound.currentTrack);
        sound.playTrack(1, 1);
    }

    public final void exit() {
        Shot.releaseTrajectory();
        // Music scheduled after a late goal stays in the match.
        sound.scheduled.removeAllElements();
        sound.pauseTrack(sound.currentTrack);
        // The title music returns and also repeats.
        sound.playTrack(0, 0);
    }

    private void nextShot() {
        ball.reset(0.0f, 0.0f, SPOT_Z);
        world.zones[1].marked = -1;
        // Heading -90 aims straight at the goal: the aim mark sits at the ball's x, 600 nearer the
        // goal.
        heading = -90.0f;
        elevation = 20.0f;
        spin = 0.0f;
        shooting = false;
        out = false;
    }

    public final void update() {
        if (!shooting) {
            // LEFT and RIGHT turn the aim, UP and DOWN the elevation, keys 1 and 3 give spin
            if (GameScreen.leftHeld)
                heading -= 0.5f;
            if (GameScreen.rightHeld)
                heading += 0.5f;
            // Elevation stays within 0 to 45 and spin within -20 to 20. The heading has no limit.
            if (GameScreen.upHeld)
                elevation = Math.min(elevation + 0.5f, 45.0f);
            if (GameScreen.downHeld)
                elevation = Math.max(elevation - 0.5f, 0.0f);
            if (GameScreen.key1Held) {
                // The key flag is cleared, so spin steps once a press, while held arrows move 0.5
                // every frame.
                GameScreen.key1Held = false;
                spin = Math.max(spin - 5.0f, -20.0f);
            }
            if (GameScreen.key3Held) {
                GameScreen.key3Held = false;
                spin = Math.min(spin + 5.0f, 20.0f);
            }
            if (GameScreen.consumeFirePress()) {
                ball.fire(heading, elevation, POWER, spin, null, -1);
                shooting = true;
            }
            // While aiming, the ball is not stepped.
            return;
        }
        ball.step();
        ball.update();
        ball.predictPath();
        // A shot ends when the ball stops, dies or goes out; the next one starts at the spot.
        if (out || !ball.flying || !ball.isActive()) {
            // Every ending counts as a shot, whether goal, miss or stop.
            shots++;
            if (shots < SHOTS)
                nextShot();
            else
                finishMatch();
        }
    }

    // notify(state): 5 a goal, 4 an own goal, 1 to 3 out
    public final void notify(int state) {
        switch (state) {
        case 5:
            // The shot number doubles as the squad slot of the taker, as the squad shoots in
            // order.
            goals.points++;
            goals.entries.addElement(new Integer(shots));
            goals.entries.addElement(new Integer(SoundManager.clock));
            goals.entries.addElement(Boolean.FALSE);
            sound.pauseTrack(sound.currentTrack);
            sound.play(5, 1, 100);
            // The match music comes back after two seconds.
            sound.scheduled.addElement(new Integer(SoundManager.clock + 60));
            // Track 1 plays then, with itself as next.
            sound.scheduled.addElement(new Integer(1));
            sound.scheduled.addElement(new Integer(1));
            break;
        case 4:
            // Own goals go to the other side's score in finishMatch and add no entry.
            ownGoals++;
            break;
        case 1:
        case 2:
        case 3:
            // The shot ends on the next update.
            out = true;
            break;
        }
    }

    /**
     * The other side's goals and every other match of the round are drawn, the round is stored
     * with the player's team on its side of the fixture, and the league moves to the next round.
     */
    private void finishMatch() {
        byte[] match = league.matchTable[league.round][slot];
        ScoreBoard home = new ScoreBoard();
        ScoreBoard away = new ScoreBoard();
        // Both sides are drawn first, then the player's side is replaced by the goals actually
        // scored.
        simulateMatch(match[0], match[1], home, away);
        // match[0] is the home team.
        if (match[0] == career.selectedTeam) {
            away.points += ownGoals;
            home = goals;
        } else {
            home.points += ownGoals;
            away = goals;
        }
        // Results are applied before the round moves on.
        league.applyResults(home, away);
        league.round++;
        // Mode 0 opens on the last results.
        TitleMode.nextScreen = TitleMode.LAST_RESULTS;
        screen.setMode(0);
    }

    /**
     * Draws the goals of a match: five chances a side, each scoring with a chance weighted by the
     * teams' summed skills.
     */
    static void simulateMatch(int home, int away, ScoreBoard b1, ScoreBoard b2) {
        int h = teamSkill(home);
        int a = teamSkill(away);
        b1.points = 0;
        b2.points = 0;
        for (int i = 0; i < SHOTS; i++) {
            // A chance scores with odds h / (2(h + a)), so equal skills give 1 in 4. The skills
            // must not sum to 0, as nextInt needs a positive bound.
            if (random.nextInt(2 * (h + a)) < h)
                b1.points++;
            if (random.nextInt(2 * (h + a)) < a)
                b2.points++;
        }
    }

    private static int teamSkill(int team) {
        Career c = TitleMode.career;
        int sum = 0;
        for (int i = 0; i < c.driversPerTeam; i++)
            sum += c.drivers[team * c.driversPerTeam + i].totalSkill();
        return sum;
    }

    public final void render(boolean full) {
        Graphics g = graphics;
        SpriteList list = sprites;
        SpriteList.applyViewport();
        int n = list.backgroundListeners.size();
        for (int i = 0; i < n; i++)
            list.getListener(i).paint(0);
        // The shadow is drawn first so that the ball's sprite covers it.
        ball.drawShadow(0);
        ball.draw(null, false);
        for (int i = 0; i < list.count; i++)
            list.sortBuffer[i] = list.items[i];
        if (list.count > 1)
            list.quickSort(0, list.count - 1);
        // Farthest first
        for (int i = list.count - 1; i >= 0; i--) {
            Sprite s = list.sortBuffer[i];
            g.drawImage(s.image, s.x, s.y, Graphics.HCENTER | Graphics.VCENTER);
        }
        // The list is emptied every frame, so sprites are queued anew each frame.
        while (list.count > 0)
            list.removeSprite(list.items[0]);
        g.setColor(0xFFFF80);
        if (shooting) {
            // Nine predicted path points are drawn as 2x2 dots. Points behind the camera are
            // skipped.
            for (int i = 0; i < 9; i++) {
                if (project(ball.pathX[i], ball.pathY[i], ball.pathZ[i]))
                    g.fillRect((int) projX - 1, (int) projY - 1, 2, 2);
            }
        } else if (project(ball.x + 600.0f * (float) Math.cos(heading * 0.017453292f), 0.0f,
                ball.z - 600.0f * (float) Math.sin(heading * 0.017453292f))) {
            // The aim: a mark where the shot heads
            g.drawLine((int) projX - 4, (int) projY, (int) projX + 4, (int) projY);
        }
        // Foreground listeners are numbered after the background ones.
        for (int i = n; i < n + list.foregroundListeners.size(); i++)
            list.getListener(i).paint(1);
        // The 3D target is released before the screen is flushed.
        graphics3D.releaseTarget();
        screen.repaintRegion(0, 0, 240, 320);
    }

    // The score line: the player's team, its goals, the shot, the elevation and spin
    public final void paint(int pass) {
        graphics.setColor(0x000000);
        // The top band, 20 high, is cleared for the score line.
        graphics.setClip(0, 0, 240, 20);
        graphics.fillRect(0, 0, 240, 20);
        // The painter keeps the same clip in its fields for the font to use.
        painter.setClip(0, 0, 240, 20);
        String text = bytesToString(career.currentTeam.nameBytes) + " " + goals.points + "  Shot "
                + Math.min(shots + 1, SHOTS) + "/" + SHOTS + "  E" + (int) elevation + " S" + (int) spin;
        font.drawTextWithImage(toBytes(text), 4, 4, Graphics.TOP | Graphics.LEFT, true, painter, 0);
    }
}
