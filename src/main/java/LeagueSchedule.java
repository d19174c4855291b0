/*
 * Keeps a league season of fixtures, results and standings. load() reads a resource with a
 * length-prefixed header, a length-prefixed data block and the fixture pairs of the first half. It
 * builds 2·(teamCount−1) rounds of teamCount/2 matches, where the second half repeats the first
 * with home and away swapped. applyResults() records one round: the selected team's match uses the
 * played scores and the other matches are simulated. It then updates points, wins, losses, goals
 * and per-driver scores, and re-sorts the standings. readState/writeState save progress in one
 * fixed order, and the get…Rows methods turn the state into byte-string table rows.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class LeagueSchedule
  extends GameBase
{
  Career config;
  byte[] header;
  byte[] data;
  int roundCount;
  int matchesPerRound;
  /**
   * Indexed as [round][match][k]: k 0 home team, 1 away team, 2 home goals, 3 away goals.
   */
  byte[][][] matchTable;
  /**
   * Team indices in standings order, with place 0 first. sortTeams keeps this array and each
   * team's position field in step.
   */
  private byte[] order;
  /**
   * Index of the round applyResults fills. getStandingsRows also shows it as games played, and
   * getPreviousRoundRows reads round − 1. applyResults does not advance it.
   */
  int round;
  int mode;
  int flags;
  PackedOffset[] teamStats;
  /**
   * Goal count per driver, indexed through currentTeam.driverIndices and sized by driversPerTeam.
   */
  private short[] scores;
  
  public LeagueSchedule(Career career)
  {
    this.config = career;
  }
  
  public final void load(String path, String name)
    throws IOException
  {
    super.load(path, name);
    this.round = 0;
    DataInputStream in = new DataInputStream(openResource(this.path));
    // Each block length is one unsigned byte, so a block holds at most 255 bytes.
    this.header = new byte[in.readUnsignedByte()];
    in.readFully(this.header);
    this.data = new byte[in.readUnsignedByte()];
    in.readFully(this.data);
    // Example: 8 teams give 14 rounds of 4 matches, with 7 rounds read from the stream. With 7
    // teams, 12 rounds of 3 matches leave one team without a match each round.
    this.roundCount = (this.config.teamCount - 1 << 1);
    this.matchesPerRound = (this.config.teamCount >> 1);
    this.matchTable = new byte[this.roundCount][this.matchesPerRound][4];
    byte b = (byte)(this.roundCount >> 1);
    int i = 0;
    // the second half of the season repeats the first with home and away swapped
    while (i < b)
    {
      int j = 0;
      while (j < this.matchesPerRound)
      {
        // The stream must hold matchesPerRound home/away pairs for each of the first-half rounds.
        this.matchTable[i][j][0] = (this.matchTable[(i + b)][j][1] = in.readByte());
        this.matchTable[i][j][1] = (this.matchTable[(i + b)][j][0] = in.readByte());
        j++;
      }
      i++;
    }
    this.order = new byte[this.config.teamCount];
    this.teamStats = new PackedOffset[this.config.teamCount];
    b = 0;
    while (b < this.config.teamCount)
    {
      this.teamStats[b] = new PackedOffset();
      // Standings start in team index order, and position mirrors each team's current table place.
      this.teamStats[b].position = (this.order[b] = b);
      b += 1;
    }
    // Arrays are sized here, so load must run before readState or writeState.
    this.scores = new short[this.config.driversPerTeam];
    in.close();
  }
  
  public final void readState(DataInputStream in)
    throws IOException
  {
    // Fields are read in exactly the order writeState writes them. Team and match values are
    // signed single bytes, and driver scores are shorts.
    this.round = in.readByte();
    this.mode = in.readByte();
    this.flags = in.readByte();
    int i = 0;
    while (i < this.config.teamCount)
    {
      this.teamStats[i].points = in.readByte();
      this.teamStats[i].wins = in.readByte();
      this.teamStats[i].losses = in.readByte();
      this.teamStats[i].goalsFor = in.readByte();
      this.teamStats[i].goalsAgainst = in.readByte();
      i += 1;
    }
    i = 0;
    while (i < this.config.driversPerTeam)
    {
      this.scores[i] = in.readShort();
      i += 1;
    }
    i = 0;
    while (i < this.roundCount)
    {
      int j = 0;
      while (j < this.matchesPerRound)
      {
        this.matchTable[i][j][2] = in.readByte();
        this.matchTable[i][j][3] = in.readByte();
        j += 1;
      }
      i += 1;
    }
    // Standings order is not stored, so it is rebuilt from the restored stats.
    sortTeams();
  }
  
  public final void writeState(DataOutputStream out)
    throws IOException
  {
    out.writeByte(this.round);
    out.writeByte(this.mode);
    out.writeByte(this.flags);
    int i = 0;
    while (i < this.config.teamCount)
    {
      out.writeByte(this.teamStats[i].points);
      out.writeByte(this.teamStats[i].wins);
      out.writeByte(this.teamStats[i].losses);
      out.writeByte(this.teamStats[i].goalsFor);
      out.writeByte(this.teamStats[i].goalsAgainst);
      i += 1;
    }
    i = 0;
    while (i < this.config.driversPerTeam)
    {
      out.writeShort(this.scores[i]);
      i += 1;
    }
    i = 0;
    while (i < this.roundCount)
    {
      int j = 0;
      while (j < this.matchesPerRound)
      {
        out.write(this.matchTable[i][j][2]);
        out.write(this.matchTable[i][j][3]);
        j += 1;
      }
      i += 1;
    }
  }
  
  // selection sort: the lowest packed value moves to the end, and each team keeps its place in position
  private void sortTeams()
  {
    int i = (byte)(this.config.teamCount - 1);
    while (i > 0)
    {
      int k = i;
      int n = this.teamStats[this.order[k]].toPackedInt();
      int j = i - 1;
      while (j >= 0)
      {
        int m;
        if ((m = this.teamStats[this.order[j]].toPackedInt()) < n)
        {
          n = m;
          k = j;
        }
        j -= 1;
      }
      j = this.order[i];
      this.order[i] = this.order[k];
      this.order[k] = (byte)j;
      // Keeps position equal to the team's new place so a lookup by team needs no search.
      this.teamStats[this.order[i]].position = (byte)i;
      i -= 1;
    }
    // The loop stops at place 1, so the team left at place 0 has its position set here.
    this.teamStats[this.order[0]].position = 0;
  }
  
  public final void applyResults(ScoreBoard homeScore, ScoreBoard awayScore)
  {
    ScoreBoard simulatedHome = new ScoreBoard();
    ScoreBoard simulatedAway = new ScoreBoard();
    byte[][] matches = this.matchTable[this.round];
    int i = 0;
    while (i < this.matchesPerRound)
    {
      byte homeTeam = matches[i][0];
      byte awayTeam = matches[i][1];
      int n = -1;
      int awayGoals;
      int homeGoals;
      // n records whether the selected team plays at home (0), away (1) or not at all (−1).
      if (homeTeam == this.config.selectedTeam) {
        n = 0;
      } else if (awayTeam == this.config.selectedTeam) {
        n = 1;
      }
      // matches of the selected team take the played result, all others are simulated
      if (n == -1)
      {
        Level.simulateMatch(homeTeam, awayTeam, simulatedHome, simulatedAway);
        homeGoals = simulatedHome.points;
        awayGoals = simulatedAway.points;
      }
      else
      {
        homeGoals = homeScore.points;
        awayGoals = awayScore.points;
        // Entries come in triples. Element n is a driver slot, which driverIndices maps to a
        // scores index, and a goal is counted only when element n + 2 is false.
        Vector entries = homeScore.entries;
        if (n == 1) {
          entries = awayScore.entries;
        }
        n = 0;
        while (n < entries.size())
        {
          if (!((Boolean)entries.elementAt(n + 2)).booleanValue()) {
            this.scores[this.config.currentTeam.driverIndices[((Integer)entries.elementAt(n)).intValue()]] += 1;
          }
          n += 3;
        }
      }
      matches[i][2] = ((byte)homeGoals);
      matches[i][3] = ((byte)awayGoals);
      PackedOffset home = this.teamStats[homeTeam];
      PackedOffset away = this.teamStats[awayTeam];
      // A win gives 3 points and a draw gives each side 1. Example: 2–1 adds 3 points and a win to
      // home, a loss to away, 2 goals for and 1 against to home, and the reverse to away. Byte
      // casts wrap above 127.
      if (homeGoals > awayGoals)
      {
        home.points = ((byte)(home.points + 3));
        home.wins = ((byte)(home.wins + 1));
        away.losses = ((byte)(away.losses + 1));
      }
      else if (homeGoals == awayGoals)
      {
        home.points = ((byte)(home.points + 1));
        away.points = ((byte)(away.points + 1));
      }
      else
      {
        away.points = ((byte)(away.points + 3));
        away.wins = ((byte)(away.wins + 1));
        home.losses = ((byte)(home.losses + 1));
      }
      home.goalsFor = ((byte)(home.goalsFor + homeGoals));
      home.goalsAgainst = ((byte)(home.goalsAgainst + awayGoals));
      away.goalsFor = ((byte)(away.goalsFor + awayGoals));
      away.goalsAgainst = ((byte)(away.goalsAgainst + homeGoals));
      i += 1;
    }
    // Sorting once after all of the round's matches places every team by the round's full results.
    sortTeams();
  }
  
  /**
   * Returns matchesPerRound when the team plays no match in that round.
   */
  public final int findMatchSlot(int round, byte team)
  {
    byte[][] matches = this.matchTable[round];
    int i = 0;
    while ((i < this.matchesPerRound) && (matches[i][0] != team) && (matches[i][1] != team)) {
      i += 1;
    }
    return i;
  }
  
  /**
   * One row per round: the 1-based round number and "home - away" for the selected team's match.
   */
  public final byte[][][] getMatchNames()
  {
    byte b = (byte)this.config.selectedTeam;
    byte[][][] arrayOfByte = new byte[this.roundCount][2][];
    int i = 0;
    while (i < this.roundCount)
    {
      int j = findMatchSlot(i, b);
      arrayOfByte[i][0] = toBytes("" + (i + 1));
      arrayOfByte[i][1] = toBytes(bytesToString(this.config.teams[this.matchTable[i][j][0]].nameBytes) + " - " + bytesToString(this.config.teams[this.matchTable[i][j][1]].nameBytes));
      i += 1;
    }
    return arrayOfByte;
  }
  
  public final byte[][][] getRoundRows(int round)
  {
    byte[][][] arrayOfByte = new byte[this.matchesPerRound][2][];
    byte[][] arrayOfByte2 = this.matchTable[round];
    int i = 0;
    while (i < this.matchesPerRound)
    {
      arrayOfByte[i][0] = this.config.teams[arrayOfByte2[i][0]].nameBytes;
      arrayOfByte[i][1] = this.config.teams[arrayOfByte2[i][1]].nameBytes;
      i += 1;
    }
    return arrayOfByte;
  }
  
  /**
   * Nine columns: place, name, points, played (the round value), wins, draws, losses, goals for
   * and goals against. Draws are derived, e.g. round 5 with 3 wins and 1 loss gives 1 draw.
   */
  public final byte[][][] getStandingsRows()
  {
    byte[][][] arrayOfByte = new byte[this.config.teamCount][9][];
    int i = 0;
    while (i < this.config.teamCount)
    {
      byte b = this.order[i];
      PackedOffset stats = this.teamStats[b];
      arrayOfByte[i][0] = toBytes("" + (i + 1));
      arrayOfByte[i][1] = this.config.teams[b].nameBytes;
      arrayOfByte[i][2] = toBytes("" + stats.points);
      arrayOfByte[i][3] = toBytes("" + this.round);
      arrayOfByte[i][4] = toBytes("" + stats.wins);
      arrayOfByte[i][5] = toBytes("" + (this.round - stats.wins - stats.losses));
      arrayOfByte[i][6] = toBytes("" + stats.losses);
      arrayOfByte[i][7] = toBytes("" + stats.goalsFor);
      arrayOfByte[i][8] = toBytes("" + stats.goalsAgainst);
      i += 1;
    }
    return arrayOfByte;
  }
  
  /**
   * Shows the results stored for round − 1, so at least one round must have been recorded.
   */
  public final byte[][][] getPreviousRoundRows()
  {
    byte[][][] arrayOfByte = new byte[this.matchesPerRound][4][];
    byte[][] arrayOfByte2 = this.matchTable[(this.round - 1)];
    int i = 0;
    while (i < this.matchesPerRound)
    {
      arrayOfByte[i][0] = this.config.teams[arrayOfByte2[i][0]].nameBytes;
      arrayOfByte[i][1] = toBytes("" + arrayOfByte2[i][2]);
      arrayOfByte[i][2] = toBytes("" + arrayOfByte2[i][3]);
      arrayOfByte[i][3] = this.config.teams[arrayOfByte2[i][1]].nameBytes;
      i += 1;
    }
    return arrayOfByte;
  }
  
  /**
   * Ranks the team's driver slots by goals, highest first, using the same selection scheme as
   * sortTeams. Columns are rank, shirt number, name, goals and the image bytes for 30 plus the
   * driver's portraitIndex.
   */
  public final byte[][][] getScorerRows()
  {
    byte[][][] arrayOfByte = new byte[this.config.driversPerTeam][5][];
    int[] arrayOfInt = new int[this.config.driversPerTeam];
    int i = 0;
    while (i < arrayOfInt.length)
    {
      arrayOfInt[i] = i;
      i += 1;
    }
    byte[] arrayOfByte2 = this.config.currentTeam.driverIndices;
    i = arrayOfInt.length - 1;
    while (i > 0)
    {
      int k = i;
      int n = this.scores[arrayOfByte2[arrayOfInt[k]]];
      int j = i - 1;
      while (j >= 0)
      {
        int m;
        if ((m = this.scores[arrayOfByte2[arrayOfInt[j]]]) < n)
        {
          n = m;
          k = j;
        }
        j -= 1;
      }
      j = arrayOfInt[i];
      arrayOfInt[i] = arrayOfInt[k];
      arrayOfInt[k] = j;
      i -= 1;
    }
    i = 0;
    while (i < arrayOfInt.length)
    {
      Driver localDriver = this.config.currentTeam.getDriver(arrayOfInt[i]);
      arrayOfByte[i][0] = toBytes("" + (i + 1));
      arrayOfByte[i][1] = toBytes("" + localDriver.number);
      arrayOfByte[i][2] = localDriver.nameBytes;
      arrayOfByte[i][3] = toBytes("" + this.scores[arrayOfByte2[arrayOfInt[i]]]);
      arrayOfByte[i][4] = imageBytes(30 + localDriver.portraitIndex);
      i += 1;
    }
    return arrayOfByte;
  }
}
