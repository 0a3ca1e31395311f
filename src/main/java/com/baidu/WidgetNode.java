package com.baidu;

import android.graphics.Rect;

public final class WidgetNode extends BaseElement
{
  public int stateCode = 0;
  public Rect bounds = new Rect();
  public Rect savedBounds;
  public StyleRef style;
  private String styleKey;

  public WidgetNode()
  {
    copyFromShared();
  }

  public WidgetNode(byte type)
  {
    copyFromShared();
  }

  /**
   * Copies state from KeyMapSkin.sInstance.candidate so a new node starts from that template, with
   * savedBounds as its own copy of the bounds. Returns true whenever sInstance exists, even if
   * there is no candidate to copy.
   */
  private boolean copyFromShared()
  {
    if (KeyMapSkin.sInstance != null)
    {
      WidgetNode template = KeyMapSkin.sInstance.candidate;
      if (template != null)
      {
        this.stateCode = template.stateCode;
        this.bounds = new Rect(template.bounds);
        this.savedBounds = new Rect(this.bounds);
        this.styleKey = template.styleKey;
      }
      return true;
    }
    return false;
  }

  public final void init()
  {
    if (this.styleKey != null)
    {
      this.style = StyleRef.lookup(this.styleKey);
      this.style.init();
    }
    if (this.bounds == null)
      this.bounds = new Rect();
  }

  @Override
  public final void readField(int fieldId, byte[] data, int length)
  {
    switch (fieldId)
    {
    case 4:
      this.stateCode = bytesToInt(data, length);
      return;
    case 16:
    {
      // stored as x, y, width, height
      int[] rect = bytesToInts(data, length, 4);
      this.bounds.left = rect[0];
      this.bounds.top = rect[1];
      // Converts x, y, width, height to edges, e.g. x=10, y=20, w=30, h=40 gives right 40, bottom
      // 60.
      this.bounds.right = (rect[0] + rect[2]);
      this.bounds.bottom = (rect[1] + rect[3]);
      if (this.savedBounds == null)
        this.savedBounds = new Rect();
      // savedBounds is refreshed whenever bounds are read from a record.
      this.savedBounds.set(this.bounds);
      return;
    }
    case 62:
      // Decodes the first length bytes with the platform default charset.
      this.styleKey = new String(data, 0, length);
      return;
    default:
      // Records after the style name are the style's: 14 the style group of its background, 64 a
      // cell of its toolbar ("key code,icon,left,width,height") with its word after a ";", the
      // others the bindings of that style (text style group, cell width...).
      if (this.styleKey == null)
        return;
      StyleRef style = StyleRef.lookup(this.styleKey);
      if (fieldId == 14)
        style.getLayout().backgroundStyleId = (short) bytesToInt(data, length);
      else if (fieldId == 64) {
        String[] cell = new String(data, 0, length, java.nio.charset.StandardCharsets.UTF_8).split(";");
        byte[] numbers = cell[0].getBytes();
        style.addCell(bytesToInts(numbers, numbers.length, 5), cell.length > 1 ? cell[1].trim() : null);
      } else
        style.getEventBinder().readField(fieldId, data, length);
    }
  }

  @Override
  public void attachContext(RenderContext renderContext)
  {
    super.attachContext(renderContext);
    if (this.style != null)
    {
      EventBinder binder = this.style.getEventBinder();
      if (binder != null)
        binder.attachContext(renderContext);
    }
  }

  public final boolean updateDisplayState()
  {
    byte displayCode = getStateCode();
    boolean transparent;
    // Transparency is tested on the raw stateCode, not the mapped one: raw codes 0 to 2 are opaque
    // and all others are transparent.
    switch (this.stateCode)
    {
    case 0:
    case 1:
    case 2:
      transparent = false;
      break;
    default:
      transparent = true;
    }
    SkinManager.getRenderState().setStateCode(displayCode);
    SkinManager.getRenderState().setTransparent(transparent);
    // Returns false for mapped code 2, which is the same test as isVisible.
    return displayCode != 2;
  }

  public final boolean isVisible()
  {
    return getStateCode() != 2;
  }

  /**
   * Maps raw codes to 0, 1 or 2: 0 stays 0, 1 and 3 become 1, and every other value, including 2,
   * 4 and negatives, becomes 2.
   */
  public final byte getStateCode()
  {
    switch (this.stateCode)
    {
    case 0:
      return 0;
    case 1:
    case 3:
      return 1;
    default:
      return 2;
    }
  }

  /**
   * The css colour entry (KeyMapSkin.cssLoader.getColorEntry) of the node's text, from the key
   * layout block of its style; 0 when the node has no style.
   */
  public short getTextStyleId()
  {
    return this.style == null ? 0 : this.style.getLayout().textStyleId;
  }

  /** The node holds no layout data: no bounds and no style were read. */
  public boolean isEmpty()
  {
    return (this.bounds == null || this.bounds.isEmpty()) && this.styleKey == null;
  }

  /** No animation of the node's style is running. */
  public boolean isIdle()
  {
    EventBinder binder = this.style == null ? null : this.style.getEventBinder();
    if (binder == null || binder.actions == null)
      return true;
    for (java.util.Iterator<ObjectMap.MapEntry<EventKey, AnimatedSprite>> it = binder.actions.iterator(); it.hasNext(); )
    {
      AnimatedSprite sprite = it.next().getValue();
      if (sprite != null && sprite.isRunning())
        return false;
    }
    return true;
  }

  public boolean isActive()
  {
    return (this.stateCode == 4) || (this.stateCode == 2);
  }
}
