/*
 * Holds a style's layout numbers and event bindings: readField fills the fields from numbered
 * records, and resize scales the geometry. buildActions turns the entries of this binder's action
 * group in KeyMapSkin.cssLoader into sprites keyed by event. Type 2 entries become AlignableAnim
 * and type 3 entries ParticleSystem, and each key added is attached to this binder so that onEvent
 * receives its bus events. A PressEvent first stops running sprites whose key kind is 1; any input
 * event then starts the sprite of the first matching key unless it is already running.
 */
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
    // The flag is cleared first, so it ends true only when the group entry has an active source
    // whose style data carries margins; a missing entry, source or style data leaves it false.
    this.hasMatrix = false;
    ColorEntry colorEntry = KeyMapSkin.cssLoader.getGroup(this.group);
    if (colorEntry != null)
    {
      StyleData styleData;
      if (colorEntry.activeSource == null)
        styleData = null;
      else
        styleData = colorEntry.activeSource.getStyleData();
      if ((styleData != null) && (styleData.margins != null))
        this.hasMatrix = true;
    }
  }

  @Override
  public final void readField(int id, byte[] data, int len)
  {
    // Unknown ids are ignored. The short fields keep only the low 16 bits of the decoded int, so
    // 70000 is stored as 4464.
    switch (id)
    {
    case 6:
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
      // This replaces the margins array with the decoded one, while resize scales the current
      // array in place.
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
    ColorEntry colorEntry = KeyMapSkin.cssLoader.getGroup(this.actionGroup);
    if (colorEntry == null)
      return;
    List<EventKey> keys = new ArrayList<>();
    colorEntry.collectKeys(keys);
    // The map is created once and reused, so repeated calls only add keys not yet present and
    // never replace a sprite already stored.
    if (this.actions == null)
      this.actions = new ObjectMap<>();
    AnimatedSprite animation = null;
    for (EventKey key : keys)
    {
      animation = null;
      ActionItem actionItem = KeyMapSkin.cssLoader.getEntry(this.actionGroup, key);
      // Entry types other than 2 and 3 leave animation null, so the check below skips their keys.
      switch (actionItem.getType())
      {
      case 2:
        animation = new AlignableAnim((PathParam)actionItem);
        break;
      case 3:
        animation = new ParticleSystem();
        ((ParticleSystem)animation).setSource((ImageAnimation)actionItem);
        break;
      default:
        break;
      }
      if ((key != null) && (animation != null) && (!this.actions.containsKey(key)))
      {
        this.actions.put(key, animation);
        // Attaching the key links it to this binder, so onEvent can react to its events.
        key.attach(this);
      }
    }
  }

  @Override
  public void onEvent(BusEvent event)
  {
    // Nothing happens until buildActions has created the map, or while isEnabled reports false.
    if ((this.actions != null) && (isEnabled()))
    {
      if ((event instanceof PressEvent))
        stopAndRestart((InputEvent)event);
      else if ((event instanceof InputEvent))
        startAction((InputEvent)event);
    }
  }

  // stops running sprites bound to keys of kind 1, then starts the matching one
  private void stopAndRestart(InputEvent event)
  {
    for (Iterator iterator = this.actions.iterator(); iterator.hasNext(); )
    {
      ObjectMap.MapEntry mapEntry = (ObjectMap.MapEntry)iterator.next();
      EventKey key = (EventKey)mapEntry.getKey();
      AnimatedSprite sprite = (AnimatedSprite)mapEntry.getValue();
      // Only kind-1 sprites are stopped, so sprites bound to other kinds keep running through a
      // press.
      if ((key != null) && (sprite != null) && (key.kind == 1) && (sprite.isRunning()))
        sprite.stop();
    }
    startAction(event);
  }

  private void startAction(InputEvent event)
  {
    EventKey key = findMatchingKey(event);
    if (key == null)
      return;
    AnimatedSprite sprite = this.actions.get(key);
    // A sprite that is already running is not restarted, so repeated matching events do not reset
    // it.
    if ((sprite != null) && (!sprite.isRunning()))
      sprite.start();
  }

  private EventKey findMatchingKey(InputEvent event)
  {
    for (Iterator iterator = this.actions.iterator(); iterator.hasNext(); )
    {
      EventKey key = (EventKey)((ObjectMap.MapEntry)iterator.next()).getKey();
      // The map's iteration order decides which key wins when several match; a match result of 0
      // counts as a hit.
      if (key.match(event) == 0)
        return key;
    }
    return null;
  }

  public void rebindKeys()
  {
    if (this.actions == null)
      return;
    for (Iterator iterator = this.actions.iterator(); iterator.hasNext(); )
    {
      EventKey key = (EventKey)((ObjectMap.MapEntry)iterator.next()).getKey();
      // Only keys that currently report a binding are rebound; the others are left as they are.
      if ((key != null) && (key.getBinding() != null))
        key.rebind(this);
    }
  }
}
