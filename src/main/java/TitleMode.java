/*
 * Runs the title menu and the career screens, each built as one Reel by show(id), which refills
 * labels and actions and replaces the Reel. update sends a back press up one screen and hands a
 * picked row to pick. pick acts by screen: a team row starts the league, squad rows swap in pairs,
 * and a menu or hub row is looked up in actions. That action opens a screen, switches mode, or
 * loads or saves the career record. exit keeps current in nextScreen, and enter shows it again.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

/**
 * The title menu and the career (mode 0): every screen is one Reel, and a back key returns one
 * screen up.
 */
public final class TitleMode extends GameMode {

    // Screens
    static final int MENU = 0, TEAMS = 1, HUB = 2, STANDINGS = 3, FIXTURES = 4, NEXT_ROUND = 5, LAST_RESULTS = 6,
            SCORERS = 7, SQUAD = 8;

    // Menu actions beside the screens above
    static final int NEW_CAREER = 10, CONTINUE = 11, SETTINGS = 12, EXIT = 13, PLAY = 14, SAVE = 15;

    // The career's own record store, and the league that Career.startLeague recognises
    static final String CAREER_RECORD = "sp_RMF2009_CAREER";

    /**
     * Passed to Career.startLeague with "league.bin" once a team is chosen.
     */
    static final String LEAGUE = "sp_RMF2009_1D_LEAGUE";

    /**
     * Null until New career or Continue creates it; the match reads it as TitleMode.career.
     */
    static Career career;

    // The screen shown when the mode is entered again
    static int nextScreen = MENU;

    /**
     * The id of the screen shown, one of the screen constants.
     */
    int current;

    /**
     * Kept parallel with actions: item adds to both or neither, so the menu row i runs the action
     * at index i.
     */
    Vector labels = new Vector();

    private Vector actions = new Vector();

    // The squad row marked for a swap, -1 for none
    private int marked = -1;

    public final void enter() {
        screen.startAnimator();
        show(nextScreen);
        screen.stopAnimator();
    }

    /**
     * Entering mode 0 again reopens this screen, unless the match sets nextScreen to LAST_RESULTS
     * when it ends.
     */
    public final void exit() {
        nextScreen = current;
    }

    public final void update() {
        // TEAMS and HUB go back to MENU, the other career screens go back to HUB, and MENU stays.
        if (consumeBackPress()) {
            if (current == TEAMS || current == HUB)
                show(MENU);
            else if (current != MENU)
                show(HUB);
            return;
        }
        int row = reel.update();
        // A negative row means nothing was picked this frame.
        if (row >= 0) {
            // An exception from pick ends the pick and leaves the current screen shown.
            try {
                pick(row);
            } catch (Exception e) {
            }
        }
    }

    private void pick(int row) throws Exception {
        if (current == TEAMS) {
            // Rows follow career.teams in order, so the row is the team index.
            career.selectTeam(row);
            career.startLeague("league.bin", LEAGUE);
            show(HUB);
            return;
        }
        if (current == SQUAD) {
            // The first pick marks a row and the second swaps it with the mark. For example,
            // picking 2 then 5 swaps order[2] and order[5], so getDriver(2) then gives the former
            // slot 5 driver. Picking the marked row again only clears the mark.
            if (marked < 0) {
                marked = row;
                reel.highlightReel(row);
            } else {
                if (row != marked) {
                    reel.swapReels(marked, row);
                    byte[] order = career.currentTeam.driverIndices;
                    byte t = order[marked];
                    order[marked] = order[row];
                    order[row] = t;
                }
                reel.unhighlightReel(marked);
                reel.selectReel(row);
                marked = -1;
            }
            return;
        }
        // The rows of the other tables do nothing.
        if (current != MENU && current != HUB)
            return;
        // actions holds only the offered items. Without a saved career, row 1 of the menu is
        // Settings, not Continue.
        int action = ((Integer) actions.elementAt(row)).intValue();
        switch (action) {
        case NEW_CAREER:
            career = new Career();
            career.load("career.bin", CAREER_RECORD);
            show(TEAMS);
            break;
        case CONTINUE:
            career = new Career();
            career.load("career.bin", CAREER_RECORD);
            // Loads the base data first, then overwrites it with the saved state; the menu offers
            // this only when the record exists.
            career.readState(new DataInputStream(new ByteArrayInputStream(readRecord(CAREER_RECORD))));
            show(HUB);
            break;
        case SETTINGS:
            screen.setMode(1);
            break;
        case EXIT:
            screen.app.destroyApp(true);
            break;
        case PLAY:
            screen.setMode(2);
            break;
        case SAVE:
            // The saved state replaces the one record of CAREER_RECORD.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            career.writeState(new DataOutputStream(bytes));
            writeRecord(CAREER_RECORD, bytes.toByteArray());
            break;
        default:
            // The other actions are the ids of the screens STANDINGS to SQUAD, so they are shown
            // directly.
            show(action);
            break;
        }
    }

    final void show(int id) {
        current = id;
        // Clears the squad mark so it does not carry over into another screen.
        marked = -1;
        labels.removeAllElements();
        actions.removeAllElements();
        // MENU and TEAMS do not use the league, so a null career is fine before a career exists.
        LeagueSchedule league = career == null ? null : (LeagueSchedule) career.mode;
        switch (id) {
        case MENU:
            item("New career", NEW_CAREER, true);
            item("Continue", CONTINUE, readRecord(CAREER_RECORD) != null);
            item("Settings", SETTINGS, true);
            item("Exit", EXIT, true);
            menu(toBytes("Club career"));
            break;
        case TEAMS:
            byte[][][] teams = new byte[career.teamCount][1][];
            for (int i = 0; i < teams.length; i++)
                teams[i][0] = career.teams[i].nameBytes;
            table(new String[] { "Choose a team" }, teams, new int[] { 12 }, new int[] { 0 }, true);
            break;
        case HUB:
            // With no rounds left, Play and Next round are hidden; Last results needs at least one
            // round played.
            boolean left = league.round < league.roundCount;
            item("Play the round", PLAY, left);
            item("Standings", STANDINGS, true);
            item("Fixtures", FIXTURES, true);
            item("Next round", NEXT_ROUND, left);
            item("Last results", LAST_RESULTS, league.round > 0);
            item("Scorers", SCORERS, true);
            item("Squad", SQUAD, true);
            item("Save", SAVE, true);
            menu(career.currentTeam.nameBytes);
            break;
        case STANDINGS:
            // Each table passes one width and one flag for each header column, nine here.
            table(new String[] { "#", "Team", "Pts", "P", "W", "D", "L", "F", "A" }, league.getStandingsRows(),
                    new int[] { 2, 7, 3, 2, 2, 2, 2, 2, 2 }, new int[] { 8, 0, 8, 8, 8, 8, 8, 8, 8 }, false);
            break;
        case FIXTURES:
            table(new String[] { "Rd", "Match" }, league.getMatchNames(), new int[] { 2, 16 }, new int[] { 8, 0 },
                    false);
            break;
        case NEXT_ROUND:
            table(new String[] { "Home", "Away" }, league.getRoundRows(league.round), new int[] { 8, 8 },
                    new int[] { 0, 0 }, false);
            break;
        case LAST_RESULTS:
            table(new String[] { "Home", "", "", "Away" }, league.getPreviousRoundRows(), new int[] { 7, 2, 2, 7 },
                    new int[] { 0, 8, 8, 8 }, false);
            break;
        case SCORERS:
            table(new String[] { "#", "No", "Player", "Goals", "" }, league.getScorerRows(),
                    new int[] { 2, 2, 8, 3, 2 }, new int[] { 8, 8, 0, 8, 1 }, false);
            break;
        case SQUAD:
            // The squad table is selectable, so rows can be picked for swaps.
            table(new String[] { "No", "Player", "", "Spd", "Att", "Def", "Pos" },
                    career.buildTileData(career.currentTeam, false, null), new int[] { 2, 8, 2, 3, 3, 3, 3 },
                    new int[] { 8, 0, 1, 8, 8, 8, 8 }, true);
            break;
        }
    }

    private void item(String label, int action, boolean offered) {
        if (offered) {
            labels.addElement(label);
            actions.addElement(new Integer(action));
        }
    }

    private void menu(byte[] header) {
        // Each label becomes a one-cell row under a one-cell header.
        byte[][][] rows = new byte[labels.size()][1][];
        for (int i = 0; i < rows.length; i++)
            rows[i][0] = toBytes((String) labels.elementAt(i));
        showReel(new byte[][] { header }, rows, new int[] { 12 }, new int[] { 0 }, true);
    }

    private void table(String[] header, byte[][][] rows, int[] widths, int[] flags, boolean selectable) {
        byte[][] cells = new byte[header.length][];
        for (int i = 0; i < cells.length; i++)
            cells[i] = toBytes(header[i]);
        showReel(cells, rows, widths, flags, selectable);
    }
}
