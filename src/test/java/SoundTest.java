/*
 * Starts the emulated phone once and checks the shared SoundManager: a volume changed in Settings
 * outlasts a save and reload, a scheduled track starts when the clock reaches it, a resume clears
 * held keys and keeps the track, and a file that cannot be opened leaves no player.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class SoundTest {

    static SoundManager sound;

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start();
        sound = GameScreen.soundManager;
    }

    @Test
    public void changedVolumeIsReadBackByANewStart() throws Exception {
        // The record store lives in memory, so a fresh start has no settings record.
        assertEquals("no record yet: the default holds", 60, sound.volume);
        TitleMode title = (TitleMode) GameCore.screen.modes[0];
        Reel menu = title.reel;
        // DOWN and pick open Settings; the first pick there moves the volume from 60 to 80.
        Phone.press(Phone.DOWN);
        Phone.pick();
        Phone.waitFor(() -> GameCore.screen.modes[1].widgets.size() > 0);
        Phone.pick();
        Phone.waitFor(() -> sound.volume == 80);
        Phone.press(Phone.SOFT);
        Phone.waitFor(() -> title.reel != menu);
        // What destroyApp stores, read back as the next start does
        GameCore.screen.saveSettings();
        // Reset to 60, so 80 can only come from the record the new SettingsMode reads.
        sound.volume = 60;
        new SettingsMode();
        assertEquals(80, sound.volume);
    }

    @Test
    public void scheduledTrackPlaysOnceTheClockReachesIt() throws Exception {
        int at = SoundManager.clock + 15;
        // The schedule is read as a triple: the clock time, the track to play, and the track to
        // follow.
        sound.scheduled.addElement(new Integer(at));
        sound.scheduled.addElement(new Integer(2));
        sound.scheduled.addElement(new Integer(1));
        assertNotEquals(2, sound.currentTrack);
        Phone.waitFor(() -> sound.scheduled.isEmpty());
        assertTrue(SoundManager.clock >= at);
        assertEquals(2, sound.currentTrack);
        assertEquals(1, sound.nextTrack);
    }

    @Test
    public void resumeClearsHeldKeysAndPlaysTheTrackAgain() throws Exception {
        sound.playTrack(-1, 0);
        assertEquals(0, sound.currentTrack);
        GameCore.screen.hideNotify();
        // The flags are set while the screen is hidden, so showNotify must clear them.
        GameScreen.leftHeld = GameScreen.fireHeld = GameScreen.key1Held = GameScreen.softLeftHeld = true;
        GameCore.screen.showNotify();
        assertFalse(GameScreen.leftHeld || GameScreen.fireHeld || GameScreen.key1Held || GameScreen.softLeftHeld);
        assertEquals(0, sound.currentTrack);
        assertTrue(GameCore.screen.repaintNeeded);
    }

    @Test
    public void trackThatCannotBeOpenedIsSkipped() {
        String kept = SoundManager.soundFiles[4];
        SoundManager.soundFiles[4] = "missing.wav";
        sound.playTrack(4, 0);
        sound.play(4, 1, 20);
        // Restored before the asserts so later tests find the real file; the track still counts as
        // current though no player was made.
        SoundManager.soundFiles[4] = kept;
        assertNull(sound.players[4]);
        assertEquals(4, sound.currentTrack);
    }
}
