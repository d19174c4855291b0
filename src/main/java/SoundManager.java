import java.io.InputStream;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

// Music and effects: one player a track, the set volume, and the music scheduled to start later
public final class SoundManager implements PlayerListener {

    // Track 0 is the title music, 1 the match music; 2 to 4 are net, post and crossbar, 5 the goal
    static String[] soundFiles = { "title.wav", "match.wav", "net.wav", "post.wav", "bar.wav", "goal.wav" };

    // Frames since the start, advanced by GameCore.tick; scheduled triples are compared with it
    static int clock;

    int trackCount;

    Player[] players;

    VolumeControl[] volumeControls;

    int currentTrack;

    int nextTrack;

    // Triples of start clock, track and next track, played by GameScreen's run loop
    Vector scheduled = new Vector();

    // The set volume, 0 to 100
    int volume = 60;

    private boolean paused;

    /**
     * Starts track at the set volume and plays next when it ends; with no track (-1) it goes
     * straight to next. A track this machine cannot open is skipped.
     */
    public final void playTrack(int track, int next) {
        // With track -1, next starts instead. With both -1, nothing plays and currentTrack is -1.
        if (track < 0) {
            track = next;
        }
        currentTrack = track;
        nextTrack = next;
        paused = false;
        if (track >= 0) {
            // The track plays once. Its end reaches playerUpdate, which starts next.
            start(track, 1, volume);
        }
    }

    public final void pauseTrack(int track) {
        if (track >= 0 && players[track] != null) {
            // The flag keeps any END_OF_MEDIA that still arrives from chaining to the next track.
            paused = true;
            try {
                players[track].stop();
            } catch (Throwable e) {
            }
        }
    }

    // Plays an effect track; its volume is a share of the set volume
    public final void play(int track, int loops, int volume) {
        // Example: an effect at 50 with the set volume 60 plays at 30.
        start(track, loops, volume * this.volume / 100);
    }

    public final void setVolume(int volume) {
        this.volume = volume;
        // Only players already created change here. One created later takes its level in start.
        for (int i = 0; i < trackCount; i++) {
            if (volumeControls[i] != null)
                volumeControls[i].setLevel(volume);
        }
    }

    private void start(int track, int loops, int level) {
        try {
            Player p = players[track];
            // A player stopped on this phone is closed, so a stopped track gets a new one.
            if (p == null || p.getState() == Player.CLOSED) {
                InputStream in = GameCore.openResource(soundFiles[track]);
                // A missing file skips the track quietly.
                if (in == null)
                    return;
                p = Manager.createPlayer(in, "audio/x-wav");
                p.addPlayerListener(this);
                // realize comes before getControl, which refuses an unrealized player.
                p.realize();
                players[track] = p;
                volumeControls[track] = (VolumeControl) p.getControl("VolumeControl");
            }
            // A player without a volume control keeps its own level.
            if (volumeControls[track] != null)
                volumeControls[track].setLevel(level);
            p.setLoopCount(loops);
            p.start();
        } catch (Throwable e) {
            // After a failure the player is dropped, so the next start creates it again.
            players[track] = null;
            volumeControls[track] = null;
        }
    }

    // The current track's end plays the next one, unless it was paused
    public final void playerUpdate(Player player, String event, Object data) {
        // Events from players other than the current track, such as effects, are ignored.
        if (PlayerListener.END_OF_MEDIA.equals(event) && currentTrack >= 0 && player == players[currentTrack]
                && !paused) {
            // next plays with itself as next, so it repeats.
            playTrack(nextTrack, nextTrack);
        }
    }
}
