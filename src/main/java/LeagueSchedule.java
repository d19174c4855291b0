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
  byte[][][] matchTable;
  private byte[] order;
  int round;
  int mode;
  int flags;
  PackedOffset[] teamStats;
  private short[] scores;
  
  public LeagueSchedule(Career paramCareer)
  {
    this.config = paramCareer;
  }
  
  public final void load(String paramString1, String paramString2)
    throws IOException
  {
    super.load(paramString1, paramString2);
    this.round = 0;
    DataInputStream localDataInputStream = new DataInputStream(openResource(this.path));
    // Header and data are each prefixed by one unsigned length byte, so neither exceeds 255 bytes.
    this.header = new byte[localDataInputStream.readUnsignedByte()];
    localDataInputStream.readFully(this.header);
    this.data = new byte[localDataInputStream.readUnsignedByte()];
    localDataInputStream.readFully(this.data);
    // A double round robin: every team meets every other twice, so 2*(teamCount-1) rounds; 10
    // teams give 18 rounds of 5 matches.
    this.roundCount = (this.config.teamCount - 1 << 1);
    this.matchesPerRound = (this.config.teamCount >> 1);
    // Each match holds home team, away team, home goals and away goals in slots 0 to 3.
    this.matchTable = new byte[this.roundCount][this.matchesPerRound][4];
    byte b = (byte)(this.roundCount >> 1);
    int i = 0;
    // the second half of the season repeats the first with home and away swapped
    while (i < b)
    {
      int j = 0;
      while (j < this.matchesPerRound)
      {
        this.matchTable[i][j][0] = (this.matchTable[(i + b)][j][1] = localDataInputStream.readByte());
        this.matchTable[i][j][1] = (this.matchTable[(i + b)][j][0] = localDataInputStream.readByte());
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
      // Standings start in team index order, and extra mirrors each team's current table position.
      this.teamStats[b].extra = (this.order[b] = b);
      b += 1;
    }
    this.scores = new short[this.config.driversPerTeam];
    localDataInputStream.close();
  }
  
  /**
   * Reads exactly what writeState writes, in the same order; the team and driver counts come from
   * config, so both must match when saving and loading.
   */
  public final void readState(DataInputStream paramDataInputStream)
    throws IOException
  {
    // Only the results (slots 2 and 3) are restored, because the fixtures themselves come from
    // load, which must run first.
    this.round = paramDataInputStream.readByte();
    this.mode = paramDataInputStream.readByte();
    this.flags = paramDataInputStream.readByte();
    int i = 0;
    while (i < this.config.teamCount)
    {
      this.teamStats[i].high = paramDataInputStream.readByte();
      this.teamStats[i].midStart = paramDataInputStream.readByte();
      this.teamStats[i].midEnd = paramDataInputStream.readByte();
      this.teamStats[i].lowStart = paramDataInputStream.readByte();
      this.teamStats[i].lowEnd = paramDataInputStream.readByte();
      i += 1;
    }
    i = 0;
    while (i < this.config.driversPerTeam)
    {
      this.scores[i] = paramDataInputStream.readShort();
      i += 1;
    }
    i = 0;
    while (i < this.roundCount)
    {
      int j = 0;
      while (j < this.matchesPerRound)
      {
        this.matchTable[i][j][2] = paramDataInputStream.readByte();
        this.matchTable[i][j][3] = paramDataInputStream.readByte();
        j += 1;
      }
      i += 1;
    }
    // Table order is not stored, so it is rebuilt from the restored stats.
    sortTeams();
  }
  
  public final void writeState(DataOutputStream paramDataOutputStream)
    throws IOException
  {
    paramDataOutputStream.writeByte(this.round);
    paramDataOutputStream.writeByte(this.mode);
    paramDataOutputStream.writeByte(this.flags);
    int i = 0;
    while (i < this.config.teamCount)
    {
      paramDataOutputStream.writeByte(this.teamStats[i].high);
      paramDataOutputStream.writeByte(this.teamStats[i].midStart);
      paramDataOutputStream.writeByte(this.teamStats[i].midEnd);
      paramDataOutputStream.writeByte(this.teamStats[i].lowStart);
      paramDataOutputStream.writeByte(this.teamStats[i].lowEnd);
      i += 1;
    }
    i = 0;
    while (i < this.config.driversPerTeam)
    {
      paramDataOutputStream.writeShort(this.scores[i]);
      i += 1;
    }
    i = 0;
    while (i < this.roundCount)
    {
      int j = 0;
      while (j < this.matchesPerRound)
      {
        // write emits one byte each, matching the readByte calls in readState.
        paramDataOutputStream.write(this.matchTable[i][j][2]);
        paramDataOutputStream.write(this.matchTable[i][j][3]);
        j += 1;
      }
      i += 1;
    }
  }
  
  // selection sort: the lowest packed value moves to the end, and each team keeps its position in extra
  private void sortTeams()
  {
    // Walks positions from last to first, putting the smallest remaining packed value at each,
    // which leaves the best team at position 0.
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
      // Keeps extra equal to the team's new position so a lookup by team needs no search.
      this.teamStats[this.order[i]].extra = (byte)i;
      i -= 1;
    }
    // The loop stops before position 0, so the team left there is set here.
    this.teamStats[this.order[0]].extra = 0;
  }
  
  /**
   * Plays one round: stores every score in the match table, updates points and goal totals, and
   * re-sorts the table; it does not advance round.
   */
  public final void applyResults(ScoreBoard paramScoreBoard1, ScoreBoard paramScoreBoard2)
  {
    ScoreBoard localScoreBoard1 = new ScoreBoard();
    ScoreBoard localScoreBoard2 = new ScoreBoard();
    byte[][] arrayOfByte = this.matchTable[this.round];
    int i = 0;
    while (i < this.matchesPerRound)
    {
      byte i2 = arrayOfByte[i][0];
      byte j = arrayOfByte[i][1];
      int n = -1;
      int k;
      int p;
      if (i2 == this.config.selectedTeam) {
        n = 0;
      } else if (j == this.config.selectedTeam) {
        n = 1;
      }
      // matches of the selected team take the played result, all others are simulated
      if (n == -1)
      {
        Level.simulateMatch(i2, j, localScoreBoard1, localScoreBoard2);
        p = localScoreBoard1.points;
        k = localScoreBoard2.points;
      }
      else
      {
        p = paramScoreBoard1.points;
        k = paramScoreBoard2.points;
        Vector localVector = paramScoreBoard1.entries;
        if (n == 1) {
          localVector = paramScoreBoard2.entries;
        }
        n = 0;
        while (n < localVector.size())
        {
          // Entries come in triples of driver, unused value, flag; a false flag counts as a goal
          // for that driver.
          if (!((Boolean)localVector.elementAt(n + 2)).booleanValue()) {
            this.scores[this.config.currentTeam.driverIndices[((Integer)localVector.elementAt(n)).intValue()]] += 1;
          }
          n += 3;
        }
      }
      arrayOfByte[i][2] = ((byte)p);
      arrayOfByte[i][3] = ((byte)k);
      PackedOffset localPackedOffset1 = this.teamStats[i2];
      PackedOffset localPackedOffset2 = this.teamStats[j];
      // A win gives 3 points and a win to the winner and a loss to the loser; a draw gives each
      // side 1 point.
      if (p > k)
      {
        // Stats are bytes, so points or goals above 127 wrap around.
        localPackedOffset1.high = ((byte)(localPackedOffset1.high + 3));
        localPackedOffset1.midStart = ((byte)(localPackedOffset1.midStart + 1));
        localPackedOffset2.midEnd = ((byte)(localPackedOffset2.midEnd + 1));
      }
      else if (p == k)
      {
        localPackedOffset1.high = ((byte)(localPackedOffset1.high + 1));
        localPackedOffset2.high = ((byte)(localPackedOffset2.high + 1));
      }
      else
      {
        localPackedOffset2.high = ((byte)(localPackedOffset2.high + 3));
        localPackedOffset2.midStart = ((byte)(localPackedOffset2.midStart + 1));
        localPackedOffset1.midEnd = ((byte)(localPackedOffset1.midEnd + 1));
      }
      localPackedOffset1.lowStart = ((byte)(localPackedOffset1.lowStart + p));
      localPackedOffset1.lowEnd = ((byte)(localPackedOffset1.lowEnd + k));
      localPackedOffset2.lowStart = ((byte)(localPackedOffset2.lowStart + k));
      localPackedOffset2.lowEnd = ((byte)(localPackedOffset2.lowEnd + p));
      i += 1;
    }
    sortTeams();
  }
  
  /**
   * Returns the slot in that round where the team plays, or matchesPerRound if it is absent, which
   * would overflow the callers' array index.
   */
  public final int findMatchSlot(int paramInt, byte paramByte)
  {
    byte[][] arrayOfByte = this.matchTable[paramInt];
    int i = 0;
    while ((i < this.matchesPerRound) && (arrayOfByte[i][0] != paramByte) && (arrayOfByte[i][1] != paramByte)) {
      i += 1;
    }
    return i;
  }
  
  public final byte[][][] getMatchNames()
  {
    byte b = (byte)this.config.selectedTeam;
    byte[][][] arrayOfByte = new byte[this.roundCount][2][];
    int i = 0;
    while (i < this.roundCount)
    {
      int j = findMatchSlot(i, b);
      // Rounds are shown numbered from 1.
      arrayOfByte[i][0] = toBytes("" + (i + 1));
      arrayOfByte[i][1] = toBytes(bytesToString(this.config.teams[this.matchTable[i][j][0]].nameBytes) + " - " + bytesToString(this.config.teams[this.matchTable[i][j][1]].nameBytes));
      i += 1;
    }
    return arrayOfByte;
  }
  
  public final byte[][][] getRoundRows(int paramInt)
  {
    byte[][][] arrayOfByte = new byte[this.matchesPerRound][2][];
    byte[][] arrayOfByte2 = this.matchTable[paramInt];
    paramInt = 0;
    while (paramInt < this.matchesPerRound)
    {
      arrayOfByte[paramInt][0] = this.config.teams[arrayOfByte2[paramInt][0]].nameBytes;
      arrayOfByte[paramInt][1] = this.config.teams[arrayOfByte2[paramInt][1]].nameBytes;
      paramInt += 1;
    }
    return arrayOfByte;
  }
  
  public final byte[][][] getStandingsRows()
  {
    byte[][][] arrayOfByte = new byte[this.config.teamCount][9][];
    int i = 0;
    while (i < this.config.teamCount)
    {
      byte b = this.order[i];
      PackedOffset localPackedOffset = this.teamStats[b];
      arrayOfByte[i][0] = toBytes("" + (i + 1));
      arrayOfByte[i][1] = this.config.teams[b].nameBytes;
      arrayOfByte[i][2] = toBytes("" + localPackedOffset.high);
      arrayOfByte[i][3] = toBytes("" + this.round);
      arrayOfByte[i][4] = toBytes("" + localPackedOffset.midStart);
      // Draws are derived as games played minus wins minus losses, with games played taken to be
      // the current round.
      arrayOfByte[i][5] = toBytes("" + (this.round - localPackedOffset.midStart - localPackedOffset.midEnd));
      arrayOfByte[i][6] = toBytes("" + localPackedOffset.midEnd);
      arrayOfByte[i][7] = toBytes("" + localPackedOffset.lowStart);
      arrayOfByte[i][8] = toBytes("" + localPackedOffset.lowEnd);
      i += 1;
    }
    return arrayOfByte;
  }
  
  /**
   * Needs round of at least 1; before any round is played, index -1 throws.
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
    // Same selection sort as sortTeams, so the top scorer ends up first.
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
      // Portrait images are numbered from 30 onward.
      arrayOfByte[i][4] = imageBytes(30 + localDriver.portraitIndex);
      i += 1;
    }
    return arrayOfByte;
  }
}
