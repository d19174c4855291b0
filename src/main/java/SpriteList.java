/*
 * Holds up to 30 sprites in insertion order and two lists of renderables, with background entries
 * ahead of foreground entries, plus a buffer that quickSort orders by sortKey. The constructor
 * sets the 3D viewport from the GameCore view fields, stores the area centre in Globals and
 * registers the list as Globals.spriteList.
 */
import java.util.Vector;

public final class SpriteList
  extends GameCore
{
  int count;
  private int capacity;
  Sprite[] items;
  Vector pool = Sprite.pool;
  int cursor;
  Layer[] layers;
  public static Layer currentLayer;
  Sprite focus;
  Vector backgroundListeners;
  Vector foregroundListeners;
  /**
   * Sized to the sprite pool's capacity so it can hold every pooled sprite for sorting.
   */
  Sprite[] sortBuffer = new Sprite[Sprite.pool.capacity()];
  
  public SpriteList()
  {
    graphics3D.setViewport(viewX, viewY, viewWidth, viewHeight);
    Globals.centerX = (areaX + areaWidth / 2.0F);
    Globals.centerY = (areaY + areaHeight / 2.0F);
    this.capacity = 30;
    this.count = 0;
    this.items = new Sprite[30];
    this.cursor = 0;
    this.layers = new Layer[1];
    Globals.spriteList = this;
    this.backgroundListeners = new Vector();
    this.foregroundListeners = new Vector();
  }
  
  /**
   * Returns false when all 30 slots are taken, and the sprite is then not stored.
   */
  public final boolean addSprite(Sprite paramSprite)
  {
    if (this.count < this.capacity)
    {
      this.items[(this.count++)] = paramSprite;
      return true;
    }
    return false;
  }
  
  /**
   * Only the first match is removed. Later items shift left so order is kept, and the removed
   * sprite is recycled.
   */
  public final boolean removeSprite(Sprite paramSprite)
  {
    int m = 0;
    while (m < this.count)
    {
      if (this.items[m] == paramSprite)
      {
        this.count -= 1;
        int n;
        if ((n = this.count - m) > 0) {
          System.arraycopy(this.items, m + 1, this.items, m, n);
        }
        paramSprite.recycle();
        return true;
      }
      m += 1;
    }
    return false;
  }
  
  public final void addBackground(Renderable paramRenderable)
  {
    this.backgroundListeners.addElement(paramRenderable);
  }
  
  public final void addForeground(Renderable paramRenderable)
  {
    this.foregroundListeners.addElement(paramRenderable);
  }
  
  /**
   * Indices count background entries first. Example: with 3 background entries, index 4 is
   * foreground entry 1.
   */
  public final Renderable getListener(int paramInt)
  {
    if (paramInt >= this.backgroundListeners.size()) {
      return (Renderable)this.foregroundListeners.elementAt(paramInt - this.backgroundListeners.size());
    }
    return (Renderable)this.backgroundListeners.elementAt(paramInt);
  }
  
  public static void applyViewport()
  {
    graphics.setClip(viewX, viewY, viewWidth, viewHeight);
    graphics3D.bindTarget(graphics, false, 0);
  }
  
  /**
   * Sorts sortBuffer by sortKey in ascending order over the inclusive range given, partitioning
   * around the middle element. Both ends must be filled entries.
   */
  final void quickSort(int paramInt1, int paramInt2)
  {
    int k = paramInt1;
    int m = paramInt2;
    float f = this.sortBuffer[((paramInt1 + paramInt2) / 2)].sortKey;
    while (true)
    {
      if (this.sortBuffer[k].sortKey < f)
      {
        k += 1;
      }
      else
      {
        while (this.sortBuffer[m].sortKey > f) {
          m -= 1;
        }
        if (k <= m)
        {
          Sprite localSprite = this.sortBuffer[k];
          this.sortBuffer[k] = this.sortBuffer[m];
          this.sortBuffer[m] = localSprite;
          k += 1;
          m -= 1;
        }
        if (k > m) {
          break;
        }
      }
    }
    if (paramInt1 < m) {
      quickSort(paramInt1, m);
    }
    if (k < paramInt2) {
      quickSort(k, paramInt2);
    }
  }
}
