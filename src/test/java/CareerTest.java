/*
 * Starts one emulated phone for the whole class, creates a career with the second team through the
 * menus, and checks the league it builds: the fixture table, the hub's screens, swapping squad
 * slots, saving and continuing, the standings order, which driver is credited with a goal, and
 * reading a player entry from a stream that yields one byte per read. The title mode and
 * TitleMode.career are shared by every test. The tests that move between screens end back on the
 * hub, and savedCareerContinuesWithEqualTables changes the career's tables, round and slot order.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FilterInputStream;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

public class CareerTest {

    static TitleMode title;

    static String hubAtStart;

    @BeforeClass
    public static void newCareer() throws Exception {
        title = Phone.newCareer(1);
        // Taken once, before any test changes the career, so it shows the hub of a career with no
        // round played.
        hubAtStart = title.labels.toString();
    }

    /**
     * Read from TitleMode.career on each call, because continuing a saved career replaces that
     * object.
     */
    static LeagueSchedule league() {
        return (LeagueSchedule) TitleMode.career.mode;
    }

    /**
     * Marks the title mode done, which halts its updates, while show rebuilds the screen from the
     * test thread, then lets it run again.
     */
    static void show(int screen) throws Exception {
        GameCore.screen.modes[0].done = true;
        title.show(screen);
        GameCore.screen.modes[0].done = false;
    }

    @Test
    public void newCareerPlaysEveryOtherTeamTwice() {
        Career career = TitleMode.career;
        assertEquals(1, career.selectedTeam);
        // No round played yet, so Last results is not offered.
        assertEquals("[Play the round, Standings, Fixtures, Next round, Scorers, Squad, Save]", hubAtStart);
        LeagueSchedule league = league();
        // met[a][b] counts matches with a in byte 0 and b in byte 1; every ordered pair of
        // different teams must appear once, so each team meets each other twice, once in each
        // position.
        int[][] met = new int[career.teamCount][career.teamCount];
        for (int r = 0; r < league.roundCount; r++) {
            boolean[] plays = new boolean[career.teamCount];
            for (int m = 0; m < league.matchesPerRound; m++) {
                byte[] match = league.matchTable[r][m];
                assertFalse(plays[match[0]] || plays[match[1]]);
                plays[match[0]] = plays[match[1]] = true;
                met[match[0]][match[1]]++;
            }
        }
        for (int a = 0; a < career.teamCount; a++)
            for (int b = 0; b < career.teamCount; b++)
                assertEquals(a == b ? 0 : 1, met[a][b]);
    }

    @Test
    public void hubScreensShowTheLeagueAndGoBack() throws Exception {
        show(TitleMode.HUB);
        // From Play the round, one DOWN reaches Standings, the hub's second row.
        Phone.press(Phone.DOWN);
        Phone.pick();
        Phone.waitFor(() -> title.current == TitleMode.STANDINGS);
        // Content height in 18-pixel rows, less one; 8 here, one per team.
        assertEquals(8, title.reel.contentHeight / 18 - 1);
        Phone.press(Phone.SOFT);
        Phone.waitFor(() -> title.current == TitleMode.HUB);
        int[] screens = { TitleMode.FIXTURES, TitleMode.NEXT_ROUND, TitleMode.SCORERS, TitleMode.SQUAD };
        // 14 matches the rounds of eight teams meeting each other twice (7 × 2), and 4 the matches
        // of one round.
        int[] rows = { 14, 4, 11, 11 };
        for (int i = 0; i < screens.length; i++) {
            show(screens[i]);
            assertEquals(rows[i], title.reel.contentHeight / 18 - 1);
        }
        show(TitleMode.HUB);
    }

    @Test
    public void squadSwapChangesTheShootingOrder() throws Exception {
        Career career = TitleMode.career;
        show(TitleMode.SQUAD);
        byte[] order = career.currentTeam.driverIndices.clone();
        // Picking the first squad row, moving down and picking the second swaps slots 0 and 1.
        Phone.pick();
        Phone.press(Phone.DOWN);
        Phone.pick();
        Phone.waitFor(() -> career.currentTeam.driverIndices[0] == order[1]);
        assertEquals(order[0], career.currentTeam.driverIndices[1]);
        // The first squad row must show the driver now in slot 0, found at driversPerTeam plus
        // that index while team 1 is selected.
        assertArrayEquals(career.drivers[career.driversPerTeam + order[1]].nameBytes,
                career.buildTileData(career.currentTeam, false, null)[0][1]);
        show(TitleMode.HUB);
    }

    @Test
    public void savedCareerContinuesWithEqualTables() throws Exception {
        Career career = TitleMode.career;
        ScoreBoard home = new ScoreBoard();
        ScoreBoard away = new ScoreBoard();
        // Both sides get one point and share one entries vector, so applyResults sees the same
        // entries for home and away.
        home.points = away.points = 1;
        home.entries.addElement(new Integer(2));
        home.entries.addElement(new Integer(0));
        home.entries.addElement(Boolean.FALSE);
        away.entries = home.entries;
        league().applyResults(home, away);
        // A played round makes the hub offer Last results as well.
        league().round++;
        // Swapping slots 3 and 4 changes the order, so the continued career matches only if the
        // order was saved.
        byte t = career.currentTeam.driverIndices[3];
        career.currentTeam.driverIndices[3] = career.currentTeam.driverIndices[4];
        career.currentTeam.driverIndices[4] = t;
        show(TitleMode.HUB);
        // With Last results added the hub has eight rows, and Save, the last, is seven steps down.
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN);
        Phone.pick();
        Phone.waitFor(() -> GameCore.readRecord(TitleMode.CAREER_RECORD) != null);
        // SOFT leaves the hub for the title menu, which offers Continue once a record exists; one
        // DOWN then reaches it.
        Phone.press(Phone.SOFT);
        Phone.waitFor(() -> title.labels.contains("Continue"));
        Phone.press(Phone.DOWN);
        Phone.pick();
        // A new Career object shows the saved one has been read back rather than kept.
        Phone.waitFor(() -> TitleMode.career != career && title.current == TitleMode.HUB);
        Career read = TitleMode.career;
        assertEquals(career.selectedTeam, read.selectedTeam);
        assertEquals(1, league().round);
        assertArrayEquals(career.currentTeam.driverIndices, read.currentTeam.driverIndices);
        LeagueSchedule before = (LeagueSchedule) career.mode;
        assertTrue(Arrays.deepEquals(before.getStandingsRows(), league().getStandingsRows()));
        assertTrue(Arrays.deepEquals(before.getPreviousRoundRows(), league().getPreviousRoundRows()));
        assertTrue(Arrays.deepEquals(before.getScorerRows(), league().getScorerRows()));
    }

    @Test
    public void standingsOrderByPointsThenWinsLessLossesThenGoalDifference() throws Exception {
        // round, mode, flags; then points, wins, losses, goals for and against of each team
        byte[][] stats = { { 4, 1, 0, 2, 1 }, { 4, 1, 0, 5, 1 }, { 3, 1, 1, 9, 0 }, { 6, 2, 0, 2, 0 },
                { 0, 0, 2, 0, 3 }, { 4, 1, 1, 12, 2 }, { 0, 0, 2, 0, 4 }, { 0, 0, 2, 0, 5 } };
        // Laid out as readState reads it: round 2, mode 0 and flags 0, five bytes per team, then
        // 134 zero bytes for the rest of the state.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write(new byte[] { 2, 0, 0 });
        for (byte[] team : stats)
            out.write(team);
        out.write(new byte[11 * 2 + 14 * 4 * 2]);
        LeagueSchedule league = new LeagueSchedule(TitleMode.career);
        league.load("league.bin", TitleMode.LEAGUE);
        league.readState(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        byte[][][] rows = league.getStandingsRows();
        // Team 3 leads with 6 points; teams 1, 0 and 5 have 4, where wins less losses puts 1 and 0
        // (1 each) above 5 (0) and goal difference +4 puts 1 above 0's +1; team 2 follows with 3,
        // then 4, 6 and 7 with none, at −3, −4 and −5.
        String[] expected = { "Lowmoor", "Oakvale", "Redford", "Harwick", "Brookham", "Eastvale", "Millford",
                "Stonebay" };
        for (int i = 0; i < expected.length; i++)
            assertEquals(expected[i], GameCore.bytesToString(rows[i][1]));
        // Draws: played rounds less wins less losses
        assertEquals("1", GameCore.bytesToString(rows[2][5]));
        // Team 5, fourth: 2 less 1 less 1.
        assertEquals("0", GameCore.bytesToString(rows[3][5]));
    }

    @Test
    public void goalsCountForTheDriverNotTheSlot() throws Exception {
        Career career = TitleMode.career;
        LeagueSchedule league = new LeagueSchedule(career);
        league.load("league.bin", TitleMode.LEAGUE);
        byte[] order = career.currentTeam.driverIndices;
        // Slots 0 and 5 swap before the result is applied, so the goal falls to the driver then in
        // slot 0.
        byte t = order[0];
        order[0] = order[5];
        order[5] = t;
        ScoreBoard mine = new ScoreBoard();
        mine.points = 1;
        mine.entries.addElement(new Integer(0));
        mine.entries.addElement(new Integer(0));
        mine.entries.addElement(Boolean.FALSE);
        league.applyResults(mine, mine);
        // The slots swap back; the goal stays with the driver who took the shot.
        order[5] = order[0];
        order[0] = t;
        byte[][][] scorers = league.getScorerRows();
        // order[5] again holds the driver who was in slot 0 when the goal counted, so scorer row 0
        // must show that driver with one goal.
        assertArrayEquals(career.drivers[career.driversPerTeam + order[5]].nameBytes, scorers[0][2]);
        assertEquals("1", GameCore.bytesToString(scorers[0][3]));
    }

    @Test
    public void playerNameIsReadWholeWhenTheStreamGivesOneByteARead() throws Exception {
        // A length of 3, the three name bytes, then code 9 and further bytes ending with level 2.
        byte[] entry = { 3, 'A', 'n', 'n', 9, 1, 60, 50, 70, 7, 2 };
        // Each bulk read hands over at most one byte, so the name comes out whole only if the
        // constructor keeps reading until all three bytes have arrived.
        Driver driver = new Driver(new DataInputStream(new FilterInputStream(new ByteArrayInputStream(entry)) {
            public int read(byte[] b, int off, int len) throws java.io.IOException {
                return super.read(b, off, Math.min(len, 1));
            }
        }));
        assertEquals("Ann", GameCore.bytesToString(driver.nameBytes));
        assertEquals(9, driver.code);
        assertEquals(2, driver.level);
    }
}
