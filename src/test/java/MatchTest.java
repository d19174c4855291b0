/*
 * Starts a career with the first team, enters its match through the emulated phone and shoots five
 * times to finish the round, then checks the goals, the round's results and the hub once every
 * round is played. The other tests build their own Shot, SpriteList or simulated match, away from
 * the screen. level is the screen's third mode and is shared by the tests.
 */
import static org.junit.Assert.*;

import java.util.Random;

import org.junit.BeforeClass;
import org.junit.Test;

public class MatchTest {

    static TitleMode title;

    static Level level;

    // A new career with the first team, then Play from the hub
    @BeforeClass
    public static void playRound() throws Exception {
        title = Phone.newCareer(0);
        level = (Level) GameCore.screen.modes[2];
        // Play the round is the hub's first row.
        Phone.pick();
        Phone.waitFor(() -> level.ball != null && level.goals != null);
    }

    /**
     * The heading is set directly before FIRE, and waiting for the shot counter to rise by one
     * settles each shot's result before the next shot.
     */
    static void shoot(float heading) throws Exception {
        int shots = level.shots;
        level.heading = heading;
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> level.shots == shots + 1);
    }

    @Test
    public void matchGoalsAndTheRoundsResults() throws Exception {
        // -90 aims straight down the pitch at the far goal.
        shoot(-90.0f);
        assertEquals("straight at the goal's middle: one goal", 1, level.goals.points);
        assertEquals(new Integer(0), level.goals.entries.elementAt(0));
        shoot(-60.0f);
        assertEquals("wide: no goal", 1, level.goals.points);
        shoot(-60.0f);
        shoot(-60.0f);
        LeagueSchedule league = (LeagueSchedule) TitleMode.career.mode;
        shoot(-60.0f);
        // After the fifth shot the title mode is expected to show Last results, with its widgets
        // in place.
        Phone.waitFor(() -> title.current == TitleMode.LAST_RESULTS && GameCore.screen.modes[0].widgets.size() > 0);
        assertEquals(1, league.round);
        // findMatchSlot finds team 0's match in round 0; its goals are in byte 2 when team 0 is in
        // byte 0, else in byte 3.
        byte[] played = league.matchTable[0][league.findMatchSlot(0, (byte) 0)];
        assertEquals(1, played[played[0] == 0 ? 2 : 3]);
        byte[][][] scorers = league.getScorerRows();
        assertArrayEquals(TitleMode.career.currentTeam.getDriver(0).nameBytes, scorers[0][2]);
        assertEquals("1", GameCore.bytesToString(scorers[0][3]));
        int points = 0;
        for (byte[][] row : league.getStandingsRows())
            points += Integer.parseInt(GameCore.bytesToString(row[2]));
        // Eight teams make four matches a round, so the total lies between 4 × 2 and 4 × 3.
        assertTrue("each match gives 2 or 3 points", points >= 8 && points <= 12);
    }

    @Test
    public void lastRoundPlayedOffersNoPlay() {
        LeagueSchedule league = (LeagueSchedule) TitleMode.career.mode;
        int round = league.round;
        // Set to roundCount only while the hub is rebuilt, then restored, so the career keeps its
        // played round.
        league.round = league.roundCount;
        title.done = true;
        title.show(TitleMode.HUB);
        title.done = false;
        league.round = round;
        assertFalse(title.labels.contains("Play the round") || title.labels.contains("Next round"));
    }

    static Shot shotFrom(float x, float y, float z, float heading, float elevation) throws Exception {
        Shot.loadTrajectory();
        // A match of its own, so its goals stay out of the round being played
        Level match = new Level();
        match.world = new World();
        match.sound = GameScreen.soundManager;
        match.goals = new ScoreBoard();
        Shot shot = new Shot(match);
        shot.reset(x, y, z);
        shot.fire(heading, elevation, Level.POWER, 0.0f, null, -1);
        return shot;
    }

    @Test
    public void postHitDeflectsAndSetsState8() throws Exception {
        // x 366 is where World draws a goal post and z 3900 is just before the goal line at 4016,
        // so a shot at -90 runs along the post's line and should hit it within ten steps.
        Shot shot = shotFrom(366.0f, 100.0f, 3900.0f, -90.0f, 0.0f);
        for (int i = 0; i < 10 && shot.state != 8; i++) {
            shot.step();
            shot.update();
        }
        assertEquals(8, shot.state);
        // The deflection must turn the heading more than one degree away from -90.
        assertNotEquals(-90.0f, shot.heading, 1.0f);
    }

    @Test
    public void predictPathLeavesTheFlightUnchanged() throws Exception {
        Shot predicted = shotFrom(0.0f, 0.0f, Level.SPOT_Z, -80.0f, 25.0f);
        Shot plain = shotFrom(0.0f, 0.0f, Level.SPOT_Z, -80.0f, 25.0f);
        // Both shots take the same steps and only one also calls predictPath; position and speed
        // must stay equal with zero tolerance.
        for (int i = 0; i < 40; i++) {
            predicted.step();
            predicted.update();
            predicted.predictPath();
            plain.step();
            plain.update();
        }
        assertEquals(plain.x, predicted.x, 0.0f);
        assertEquals(plain.y, predicted.y, 0.0f);
        assertEquals(plain.z, predicted.z, 0.0f);
        assertEquals(plain.speed, predicted.speed, 0.0f);
    }

    @Test
    public void spriteListSortsByDepthAndRefusesPastCapacity() {
        SpriteList list = new SpriteList();
        Random random = new Random(3);
        // The fixed seed gives the same keys on every run, and the test fills sortBuffer itself
        // for quickSort.
        for (int i = 0; i < 30; i++) {
            Sprite s = Sprite.obtain();
            s.sortKey = random.nextFloat() * 1000.0f;
            assertTrue(list.addSprite(s));
            list.sortBuffer[i] = s;
        }
        // The 31st sprite is refused, so the list holds 30 at most.
        assertFalse(list.addSprite(Sprite.obtain()));
        list.quickSort(0, 29);
        for (int i = 1; i < 30; i++)
            assertTrue(list.sortBuffer[i - 1].sortKey <= list.sortBuffer[i].sortKey);
    }

    @Test
    public void simulateMatchWithASeedGivesTheSameGoals() {
        ScoreBoard a = new ScoreBoard(), b = new ScoreBoard(), c = new ScoreBoard(), d = new ScoreBoard();
        // Reseeding the shared random with the same value before each call must give equal points.
        GameCore.random = new Random(11);
        Level.simulateMatch(2, 5, a, b);
        GameCore.random = new Random(11);
        Level.simulateMatch(2, 5, c, d);
        assertEquals(a.points, c.points);
        assertEquals(b.points, d.points);
    }
}
