/*
 * Runs the game on a full-screen canvas. start() seeds the shared random generator, initialises
 * GameCore and the SoundManager, and then launches a thread that executes run(). Each pass of
 * run() switches modes when setMode has asked for one, updates the current mode, fires due sound
 * triggers, waits so frames start about 33 ms apart, draws through renderFrame(), and turns polled
 * key bits into the public static flags. Soft keys and digit keys reach those flags through
 * keyPressed/keyReleased instead. A full flush is forced by repaintNeeded;
 * repaintRegion/repaintRect request a partial flush of dirtyRect.
 */
import com.nokia.mid.ui.DirectUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class GameScreen
  extends GameCanvas
  implements Runnable
{
  midlet app;
  private Thread gameThread = null;
  static SoundManager soundManager;
  public static boolean cancelHeld;
  public static boolean selectHeld;
  public static boolean fireHeld;
  public static boolean leftHeld;
  public static boolean rightHeld;
  public static boolean upHeld;
  public static boolean downHeld;
  public static boolean softRightHeld;
  public static boolean softLeftHeld;
  public static boolean key0Held;
  public static boolean key1Held;
  public static boolean key3Held;
  public static boolean key7Held;
  public static boolean key9Held;
  public static boolean key2Held;
  public static boolean key8Held;
  /**
   * The position in this array is the key index i that run() switches on: 0 left, 1 right, 2 up, 3
   * down, 4 fire, 5 GAME_C (selectHeld), 6 GAME_D (cancelHeld).
   */
  private static int[] keyMasks = {LEFT_PRESSED, RIGHT_PRESSED, UP_PRESSED, DOWN_PRESSED, FIRE_PRESSED, GAME_C_PRESSED, GAME_D_PRESSED};
  /**
   * One 8-bit press history per entry of keyMasks, shifted once per frame in run().
   */
  private static int[] keyStates = new int[keyMasks.length];
  private static long startTime;
  /**
   * Start time of the last frame, which run() uses to space frames 33 ms apart.
   */
  private static long frameTime;
  private LoadingScreen animator = null;
  private Thread animatorThread;
  /**
   * When true, the next renderFrame asks for a full redraw and flushes the whole screen, then
   * clears the flag.
   */
  boolean repaintNeeded;
  /**
   * Set by repaintRegion/repaintRect so that renderFrame flushes only dirtyRect; cleared after
   * every rendered frame.
   */
  private boolean flushPending;
  private DirtyRect dirtyRect = new DirtyRect();
  /**
   * Starts at -1, which matches no mode index, so the first pass of run() always enters mode 0.
   */
  private int currentModeIndex = -1;
  private int requestedMode;
  private GameMode currentMode;
  GameMode[] modes;
  
  public GameScreen(midlet app)
  {
    // Passing false keeps keyPressed/keyReleased events flowing alongside getKeyStates polling.
    super(false);
    setFullScreenMode(true);
    this.app = app;
    GameCore.screen = this;
  }
  
  /**
   * Only soft keys and the digits 0, 1, 3, 7 and 9 are tracked here. Direction and game keys are
   * read by polling in run(), which also sets key2Held and key8Held from the up and down
   * histories.
   */
  protected final void keyPressed(int keyCode)
  {
    switch (keyCode)
    {
    case -7: 
      softLeftHeld = true;
      return;
    case -6: 
      softRightHeld = true;
      return;
    case KEY_NUM0: 
      key0Held = true;
      return;
    case KEY_NUM1: 
      key1Held = true;
      return;
    case KEY_NUM3: 
      key3Held = true;
      return;
    case KEY_NUM7: 
      key7Held = true;
      return;
    case KEY_NUM9: 
      key9Held = true;
      return;
    default: 
      return;
    }
  }
  
  protected final void keyRepeated(int keyCode)
  {
    switch (keyCode)
    {
    case -7: 
      return;
    case -6: 
      return;
    }
  }
  
  /**
   * Mirrors keyPressed by clearing the same flags when the key comes up.
   */
  protected final void keyReleased(int keyCode)
  {
    switch (keyCode)
    {
    case -7: 
      softLeftHeld = false;
      return;
    case -6: 
      softRightHeld = false;
      return;
    case KEY_NUM0: 
      key0Held = false;
      return;
    case KEY_NUM1: 
      key1Held = false;
      return;
    case KEY_NUM3: 
      key3Held = false;
      return;
    case KEY_NUM7: 
      key7Held = false;
      return;
    case KEY_NUM9: 
      key9Held = false;
      return;
    default: 
      return;
    }
  }
  
  public final void start()
  {
    // One timestamp serves as the random seed and as the first frame time for pacing.
    startTime = System.currentTimeMillis();
    frameTime = startTime;
    GameCore.random = new Random(startTime);
    try
    {
      // Exceptions from init are swallowed, so sound setup and the game thread still start if it
      // fails.
      GameCore.init();
    }
    catch (Exception e) {}
    
    soundManager = new SoundManager();
    soundManager.trackCount = SoundManager.soundFiles.length;
    // The Player and VolumeControl arrays get one slot per entry of soundFiles.
    soundManager.players = new Player[soundManager.trackCount];
    soundManager.volumeControls = new VolumeControl[soundManager.trackCount];
    soundManager.currentTrack = -1;
    soundManager.nextTrack = 0;
    this.repaintNeeded = true;
    this.flushPending = false;
    // The thread starts last because run() reads soundManager.scheduled on every frame.
    this.gameThread = new Thread(this);
    this.gameThread.start();
  }
  
  public final synchronized void hideNotify()
  {
    pause();
  }
  
  public final synchronized void showNotify()
  {
    resume();
  }
  
  /**
   * Pauses only the current track and forces a full redraw for when drawing resumes.
   */
  public final synchronized void pause()
  {
    if (soundManager != null)
    {
      soundManager.pauseTrack(soundManager.currentTrack);
    }
    this.repaintNeeded = true;
  }
  
  public final synchronized void resume()
  {
    // The Graphics is fetched again on resume, and all key state is wiped so that a key pressed or
    // released while the canvas was hidden does not stay set.
    bindGraphics(getGraphics());
    int j = keyStates.length;
    int i = 0;
    while (i < j)
    {
      keyStates[i] = 0;
      i += 1;
    }
    key8Held = false;
    key2Held = false;
    key9Held = false;
    key7Held = false;
    key3Held = false;
    key1Held = false;
    key0Held = false;
    softLeftHeld = false;
    softRightHeld = false;
    downHeld = false;
    upHeld = false;
    rightHeld = false;
    leftHeld = false;
    fireHeld = false;
    selectHeld = false;
    cancelHeld = false;
    if (soundManager != null)
    {
      soundManager.playTrack(soundManager.currentTrack, soundManager.nextTrack);
    }
    this.repaintNeeded = true;
  }
  
  /**
   * Only the mode at index 1 is saved: run() puts SettingsMode there, and that fixed slot is what
   * makes the cast valid. Until run() has built the modes, nothing is written. Write and close
   * errors are ignored.
   */
  public final synchronized void saveSettings()
  {
    if ((this.modes != null) && (this.modes[1] != null))
    {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      try
      {
        ((SettingsMode)this.modes[1]).writeState(out);
        GameCore.writeRecord("sp_RMF2009CFG", bytes.toByteArray());
      }
      catch (Exception e) {}
      finally
      {
        try
        {
          bytes.close();
        }
        catch (Exception e) {}
        try
        {
          out.close();
        }
        catch (Exception e) {}
      }
    }
    this.gameThread = null;
  }
  
  public final void startAnimator()
  {
    // Only one animator runs at a time. While it exists, renderFrame draws it instead of the
    // current mode.
    if (this.animator == null)
    {
      this.animator = new LoadingScreen(50L, -2038277);
      this.animatorThread = new Thread(this.animator);
      this.animatorThread.start();
    }
  }
  
  public final void stopAnimator()
  {
    if (this.animator != null)
    {
      // The reference is cleared before join so renderFrame goes back to drawing the mode. join
      // then waits for the animator thread to finish.
      this.animator.stop();
      this.animator = null;
      try
      {
        this.animatorThread.join();
      }
      catch (Exception e) {}
      this.animatorThread = null;
    }
  }
  
  /**
   * Every drawing path goes through the GameCore statics set here; renderFrame calls this lazily
   * when GameCore.graphics is still null.
   */
  static void bindGraphics(Graphics g)
  {
    GameCore.graphics = g;
    GameCore.directGraphics = DirectUtils.getDirectGraphics(g);
    GameCore.graphics3D = Graphics3D.getInstance();
  }
  
  public final synchronized void paint(Graphics g)
  {
    // The system repaints from the off-screen buffer that flushGraphics shows.
    super.paint(g);
    // A system repaint means the whole screen has to be redrawn and flushed on the next frame.
    this.repaintNeeded = true;
  }
  
  /**
   * Does nothing while the canvas is hidden. The repaintNeeded value passed to draw/render tells
   * them whether a full redraw is due.
   */
  public final void renderFrame()
  {
    if (isShown())
    {
      if (GameCore.graphics == null) {
        bindGraphics(getGraphics());
      }
      if (this.animator != null)
      {
        this.animator.draw(this.repaintNeeded);
      }
      else
      {
        GameCore.applyGraphics(GameCore.graphics);
        if ((this.currentMode != null) && (!this.currentMode.done)) {
          this.currentMode.render(this.repaintNeeded);
        }
      }
      // A full flush takes precedence over a partial one. dirtyRect holds corners, so for example
      // left 10, top 20, right 50, bottom 30 flushes a 40 by 10 region.
      if (this.repaintNeeded)
      {
        flushGraphics();
        this.repaintNeeded = false;
      }
      else if (this.flushPending)
      {
        flushGraphics(this.dirtyRect.left, this.dirtyRect.top, this.dirtyRect.right - this.dirtyRect.left, this.dirtyRect.bottom - this.dirtyRect.top);
      }
      this.flushPending = false;
      // Reset every frame, so a region must be requested again before each frame that needs it.
      this.dirtyRect.reset();
    }
  }
  
  /**
   * Takes corner coordinates, not width and height; renderFrame converts them when flushing.
   */
  public final void repaintRegion(int left, int top, int right, int bottom)
  {
    this.dirtyRect.set(left, top, right, bottom);
    this.flushPending = true;
  }
  
  public final void repaintRect(DirtyRect rect)
  {
    this.dirtyRect.set(rect.left, rect.top, rect.right, rect.bottom);
    this.flushPending = true;
  }
  
  /**
   * Any one of select, key 0, fire or cancel counts as the press. All four are cleared together so
   * one press is handled once.
   */
  public static boolean consumeFirePress()
  {
    if ((!selectHeld) && (!key0Held) && (!fireHeld) && (!cancelHeld)) {
      return false;
    }
    cancelHeld = false;
    fireHeld = false;
    key0Held = false;
    selectHeld = false;
    return true;
  }
  
  /**
   * Only records the request. The actual exit/enter happens at the top of the next run() pass, on
   * the game thread.
   */
  public final void setMode(int index)
  {
    this.requestedMode = index;
  }
  
  public final void run()
  {
    try
    {
      // Index 0 is the title, 1 the settings and 2 the level. setMode indices and saveSettings
      // depend on this order.
      this.modes = new GameMode[] { new TitleMode(), new SettingsMode(), new Level() };
      int k = 0;
      while (k < this.modes.length)
      {
        this.modes[k].index = k;
        k += 1;
      }
      this.requestedMode = 0;
      while (true)
      {
        k = this.requestedMode;
        // The old mode exits before the new one enters, and a full redraw is forced for the new
        // mode.
        if (k != this.currentModeIndex)
        {
          if (this.currentMode != null) {
            this.currentMode.exit();
          }
          this.currentModeIndex = k;
          this.currentMode = this.modes[this.currentModeIndex];
          this.currentMode.enter();
          this.repaintNeeded = true;
        }
        // A mode marked done is neither updated here nor rendered in renderFrame.
        if (!this.currentMode.done) {
          this.currentMode.update();
        }
        k = 0;
        // scheduled entries come in triples: start time, track, next track
        while (k < soundManager.scheduled.size())
        {
          // Removing three times at the same k drops the whole triple and leaves k on the next
          // triple, so k advances by 3 only when an entry is not yet due.
          if (SoundManager.clock >= ((Integer)soundManager.scheduled.elementAt(k)).intValue())
          {
            soundManager.playTrack(((Integer)soundManager.scheduled.elementAt(k + 1)).intValue(), ((Integer)soundManager.scheduled.elementAt(k + 2)).intValue());
            soundManager.scheduled.removeElementAt(k);
            soundManager.scheduled.removeElementAt(k);
            soundManager.scheduled.removeElementAt(k);
          }
          else
          {
            k += 3;
          }
        }
        long delay;
        // Example: if 10 ms have passed since the last frame, the loop waits 23 ms; at 40 ms the
        // delay is negative, so it only yields. wait must be called while holding this object's
        // monitor.
        if ((delay = 33L - (System.currentTimeMillis() - frameTime)) > 0L) {
          try
          {
            synchronized (this)
            {
              wait(delay);
            }
          }
          catch (Exception e) {}
        } else {
          Thread.yield();
        }
        frameTime = System.currentTimeMillis();
        renderFrame();
        k = getKeyStates();
        int j = keyStates.length;
        int i = 0;
        // each key keeps its last eight frames as bits: 1 = just pressed, 2 = just released, 255 = held for eight frames
        while (i < j)
        {
          // Trace for one key: on the first held frame the history is 0x01 (low bits 1), so the
          // held flag is set. Next frame it is 0x03 (bits 3), which falls to default and changes
          // nothing. After eight held frames it reaches 0xFF. On release the low bits become 2 and
          // the flag is cleared.
          keyStates[i] = (keyStates[i] << 1 & 0xFF);
          if ((k & keyMasks[i]) != 0) {
            keyStates[i] |= 1;
          }
          switch (keyStates[i] & 0x3)
          {
          case 0: 
          default: 
            // For up and down only, eight held frames in a row also set key2Held or key8Held;
            // these are cleared on release together with upHeld or downHeld.
            if (keyStates[i] == 255) {
              switch (i)
              {
              case 2: 
                key2Held = true;
                break;
              case 3: 
                key8Held = true;
                break;
              }
            }
            break;
          case 1: 
            switch (i)
            {
            case 0: 
              leftHeld = true;
              break;
            case 1: 
              rightHeld = true;
              break;
            case 2: 
              upHeld = true;
              break;
            case 3: 
              downHeld = true;
              break;
            case 4: 
              fireHeld = true;
              break;
            case 5: 
              selectHeld = true;
              break;
            case 6: 
              cancelHeld = true;
              break;
            }
            break;
          case 2: 
            switch (i)
            {
            case 0: 
              leftHeld = false;
              break;
            case 1: 
              rightHeld = false;
              break;
            case 2: 
              key2Held = false;
              upHeld = false;
              break;
            case 3: 
              key8Held = false;
              downHeld = false;
              break;
            case 4: 
              fireHeld = false;
              break;
            case 5: 
              selectHeld = false;
              break;
            case 6: 
              cancelHeld = false;
              break;
            }
            break;
          }
          i += 1;
        }
        // Runs once per frame, after input flags are updated for that frame.
        GameCore.tick();
      }
    }
    catch (Exception e) {}
  }
}
