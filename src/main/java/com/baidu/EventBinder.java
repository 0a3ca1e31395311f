package com.baidu;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class EventBinder extends BaseElement
  implements EventSubscriber
{
  public ColorSource image;
  public int width;
  public short pad;
  public short group;
  public short altGroup;
  public short _link;
  public short _mask;
  public short index;
  public boolean hasMatrix;
  public int actionGroup;
  public ObjectMap<EventKey, AnimatedSprite> actions;
  public short frame;
  public int height;
  public int delay;
  public int loop;
  public int[] margins = new int[4];

  /**
   * scaleY scales margins[1], margins[3] and height, and scaleX scales margins[0],
   * margins[2], width and pad. Casts truncate toward zero, e.g. 15 * 1.5 = 22.5 becomes 22, so
   * repeated resizes lose precision.
   */
  public final void resize(float scaleY, float scaleX)
  {
    this.margins[0] = ((int)(this.margins[0] * scaleX));
    this.margins[1] = ((int)(this.margins[1] * scaleY));
    this.margins[2] = ((int)(this.margins[2] * scaleX));
    this.margins[3] = ((int)(this.margins[3] * scaleY));
    this.height = ((int)(this.height * scaleY));
    this.width = ((int)(this.width * scaleX));
    this.pad = ((short)(int)(this.pad * scaleX));
  }

  public void checkMatrixLoaded()
  {
    // Reset first so a group that is missing or has no margins leaves hasMatrix false rather than
    // keeping a stale value.
    this.hasMatrix = false;
    ColorEntry localColorEntry = KeyMapSkin.cssLoader.getGroup(this.group);
    if (localColorEntry != null)
    {
      StyleData localStyleData;
      if (localColorEntry.activeSource == null)
        localStyleData = null;
      else
        localStyleData = localColorEntry.activeSource.getStyleData();
      if ((localStyleData != null) && (localStyleData.margins != null))
        this.hasMatrix = true;
    }
  }

  @Override
  public final void readField(int id, byte[] data, int len)
  {
    switch (id)
    {
    case 6:
      // The short casts keep only the low 16 bits of the value read.
      this.group = ((short)bytesToInt(data, len));
      break;
    case 7:
      this.altGroup = ((short)bytesToInt(data, len));
      break;
    case 31:
      this.delay = bytesToInt(data, len);
      break;
    case 37:
      this.pad = ((short)bytesToInt(data, len));
      break;
    case 38:
      this.width = bytesToInt(data, len);
      break;
    case 42:
      // Replaces the array with a new 4-element one instead of filling the existing array.
      this.margins = bytesToInts(data, len, 4);
      break;
    case 44:
      this.loop = bytesToInt(data, len);
      break;
    case 52:
      this.frame = ((short)bytesToInt(data, len));
      break;
    case 58:
      this._link = ((short)bytesToInt(data, len));
      break;
    case 59:
      this.height = bytesToInt(data, len);
      break;
    case 63:
      this._mask = ((short)bytesToInt(data, len));
      break;
    case 96:
      this.image = new ColorSource(KeyMapSkin.cssDoc, bytesToInt(data, len));
      break;
    case 103:
      this.actionGroup = bytesToInt(data, len);
      break;
    case 153:
      this.index = ((short)bytesToInt(data, len));
      break;
    default:
      break;
    }
  }

  public AnimatedSprite getAction(EventKey key)
  {
    if (this.actions != null)
      return this.actions.get(key);
    return null;
  }

  public void buildActions()
  {
    ColorEntry localColorEntry = KeyMapSkin.cssLoader.getGroup(this.actionGroup);
    if (localColorEntry == null)
      return;
    List<EventKey> localArrayList = new ArrayList<>();
    localColorEntry.collectKeys(localArrayList);
    // The map is kept across calls, so calling again only adds keys not already present.
    if (this.actions == null)
      this.actions = new ObjectMap<>();
    AnimatedSprite localAnimation = null;
    for (EventKey localEventKey : localArrayList)
    {
      localAnimation = null;
      ActionItem localActionItem = KeyMapSkin.cssLoader.getEntry(this.actionGroup, localEventKey);
      switch (localActionItem.getType())
      {
      case 2:
        localAnimation = new AlignableAnim((PathParam)localActionItem);
        break;
      case 3:
        localAnimation = new ParticleSystem();
        ((ParticleSystem)localAnimation).setSource((ImageAnimation)localActionItem);
        break;
      default:
        break;
      }
      // The first animation for a key wins, and each newly added key is attached to this binder
      // once.
      if ((localEventKey != null) && (localAnimation != null) && (!this.actions.containsKey(localEventKey)))
      {
        this.actions.put(localEventKey, localAnimation);
        localEventKey.attach(this);
      }
    }
  }

  @Override
  public void onEvent(BusEvent event)
  {
    // Events are ignored until actions have been built and while the binder is disabled.
    if ((this.actions != null) && (isEnabled()))
    {
      // PressEvent is tested before the general InputEvent case so a press stops running kind-1
      // sprites before the matching one starts.
      if ((event instanceof PressEvent))
        stopAndRestart((InputEvent)event);
      else if ((event instanceof InputEvent))
        startAction((InputEvent)event);
    }
  }

  // stops running sprites bound to keys of kind 1, then starts the matching one
  private void stopAndRestart(InputEvent event)
  {
    for (Iterator localIterator = this.actions.iterator(); localIterator.hasNext(); )
    {
      ObjectMap.MapEntry localMapEntry = (ObjectMap.MapEntry)localIterator.next();
      EventKey localEventKey = (EventKey)localMapEntry.getKey();
      AnimatedSprite localAnimatedSprite = (AnimatedSprite)localMapEntry.getValue();
      // Only running sprites on kind-1 keys are stopped; sprites on other keys keep running.
      if ((localEventKey != null) && (localAnimatedSprite != null) && (localEventKey.kind == 1) && (localAnimatedSprite.isRunning()))
        localAnimatedSprite.stop();
    }
    startAction(event);
  }

  private void startAction(InputEvent event)
  {
    EventKey localEventKey = findMatchingKey(event);
    if (localEventKey == null)
      return;
    AnimatedSprite localAnimatedSprite = this.actions.get(localEventKey);
    // An already running sprite is left alone, so repeated events do not restart it.
    if ((localAnimatedSprite != null) && (!localAnimatedSprite.isRunning()))
      localAnimatedSprite.start();
  }

  /**
   * Returns the first key, in map iteration order, whose match result is 0.
   */
  private EventKey findMatchingKey(InputEvent event)
  {
    for (Iterator localIterator = this.actions.iterator(); localIterator.hasNext(); )
    {
      EventKey localEventKey = (EventKey)((ObjectMap.MapEntry)localIterator.next()).getKey();
      if (localEventKey.match(event) == 0)
        return localEventKey;
    }
    return null;
  }

  public void rebindKeys()
  {
    if (this.actions == null)
      return;
    for (Iterator localIterator = this.actions.iterator(); localIterator.hasNext(); )
    {
      EventKey localEventKey = (EventKey)((ObjectMap.MapEntry)localIterator.next()).getKey();
      // Only keys that already have a binding are rebound.
      if ((localEventKey != null) && (localEventKey.getBinding() != null))
        localEventKey.rebind(this);
    }
  }
}
