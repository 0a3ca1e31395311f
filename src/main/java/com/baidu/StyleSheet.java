/*
 * Loads default.css under a base path into ColorEntry groups, then loads the rule-set files that
 * those groups name, and answers style, group and action lookups. loadSheet reads the file, loads
 * the EventTable, parses the records and loads the rule sets, and it loads the ItemPool only when
 * some group had list records. Group sources name a rule set as "name,number"; internString
 * records each new name in the data array itself and encodes the reference as rule index << 16 |
 * number. getStyleAt later splits that value to reach the styles of the matching Cache.
 */
package com.baidu;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class StyleSheet extends BinaryLoader
{
  protected static volatile AtomicBoolean ready = new AtomicBoolean(true);
  protected int groupCount = 0;
  protected String basePath;
  protected SkinContext baseContext;
  public short stateFlag;
  public String imageBase;
  public ColorEntry[] groups;
  private Cache[] ruleSets;
  private int ruleCount;
  public ItemPool itemPool;
  public boolean hasItems;
  private EventTable eventTable;

  public StyleSheet()
  {
  }

  public StyleSheet(byte mode, String basePath)
  {
    this.mode = mode;
    this.basePath = basePath;
  }

  @Override
  protected final void onBegin(int tag)
  {
    // A group is created only while the index is within the declared count.
    if ((tag != 5461081) || (this.index > this.groupCount))
      return;
    this.groups[this.index] = new ColorEntry();
  }

  @Override
  protected void onRecord(int tag, int attr, int len)
  {
    onRecordEx(tag, attr, 0, len);
  }

  @Override
  protected void onRecordEx(int tag, int attr, int extra, int len)
  {
    if (tag == 4672591)
    {
      switch (attr)
      {
      case 28:
        // In streaming mode the count comes from this record and is clamped to zero when negative
        // or larger than the data; otherwise loadSheet counted the group records beforehand.
        // Either way the array gets count + 1 slots.
        if (SkinManager.getRenderState().isStreaming())
        {
          int count = readNumber(len);
          if ((count < 0) || (this.data == null) || (count > this.data.length))
            count = 0;
          this.groupCount = count;
        }
        this.groups = new ColorEntry[1 + this.groupCount];
        return;
      case 55:
        this.stateFlag = ((short)readNumber(len));
        return;
      case 187:
        String imagePath = null;
        try
        {
          imagePath = new String(this.buffer, 0, len, "UTF-8");
        }
        catch (Exception localException)
        {
        }
        // A decoding failure leaves imagePath null, so imageBase keeps its earlier value.
        if (imagePath != null)
          this.imageBase = (this.baseContext.getPathPrefix() + imagePath);
        return;
      default:
        return;
      }
    }
    if ((tag != 5461081) || (this.index > this.groupCount))
      return;
    switch (attr)
    {
    case 1:
      this.groups[this.index].normalSource = new ColorSource(this.baseContext, internString(len));
      break;
    case 2:
      this.groups[this.index].activeSource = new ColorSource(this.baseContext, internString(len));
      break;
    case 97:
    case 100:
    case 101:
    case 158:
      try
      {
        String soundPath = new String(this.buffer, 0, len, "UTF-8");
        // The sound config is created lazily on the shared loader. Attributes 100 and 158 release
        // their index right after storing it, and any exception stores -1 as the index.
        if (KeyMapSkin.cssLoader.textCache == null)
          KeyMapSkin.cssLoader.textCache = new SoundConfig();
        String fullPath = this.baseContext.getPathPrefix() + soundPath;
        byte soundIndex = KeyMapSkin.cssLoader.textCache.indexOf(fullPath);
        this.groups[this.index].setByte(attr, soundIndex);
        KeyMapSkin.cssLoader.needsRefresh = true;
        if ((attr == 100) || (attr == 158))
          KeyMapSkin.cssLoader.textCache.release(soundIndex);
      }
      catch (Exception localException1)
      {
        this.groups[this.index].setByte(attr, (byte)-1);
      }
      break;
    case 106:
    case 107:
    case 108:
    case 154:
    case 156:
    case 162:
      if (this.groups[this.index].entries == null)
        this.groups[this.index].entries = new ArrayList<>();
      // Any list record marks the sheet, so loadSheet will go on to load the ItemPool.
      this.hasItems |= true;
      this.groups[this.index].readList(this.baseContext, attr, extra, this.buffer, len);
      break;
    case 155:
      this.groups[this.index].pressedSource = new ColorSource(this.baseContext, internString(len));
      break;
    default:
      this.groups[this.index].readAttr(attr, this.buffer, len);
      break;
    }
  }

  public void prepareStyles()
  {
    loadRuleSets();
  }

  public final void loadRuleSets()
  {
    synchronized (this)
    {
      // Loads only once per load cycle: ruleSets stays set until clean, and the lock keeps
      // concurrent callers from loading twice.
      if ((this.ruleCount > 0) && (this.ruleSets == null))
      {
        SkinManager.getLoadMonitor().beginLoad();
        this.ruleSets = new Cache[this.ruleCount];
        int i = 0;
        byte nameLength = 0;
        // rule names were stored in data by internString as length-prefixed strings
        for (int j = 0; j < this.ruleCount; j++, j = (byte)j)
        {
          // Each name is a length byte followed by its bytes, so i advances by 1 + length; the
          // names "ab" and "cde" start at 0 and 3.
          if (this.data != null)
            nameLength = this.data[i];
          i++;
          String fileName = null;
          try
          {
            fileName = new String(this.data, i, nameLength, "UTF-8");
          }
          catch (Exception localException)
          {
          }
          i += nameLength;
          if ((fileName != null) && (this.ruleSets != null))
          {
            this.ruleSets[j] = new Cache(this.mode, this.basePath);
            this.ruleSets[j].parseFile(fileName);
          }
        }
        if ((this.ruleSets != null) && (this.ruleSets.length != 0))
          SkinManager.getLoadMonitor().endLoad();
        if (SkinManager.getSettings().isCacheEnabled())
          Cache.flush();
      }
    }
  }

  public boolean loadSheet(SkinContext context)
  {
    try
    {
      this.data = readBytes(this.mode, this.basePath + "default.css", (byte)0);
    }
    catch (Exception localException)
    {
      // A read failure goes to onLoadError, which does nothing here and can be overridden.
      onLoadError(localException);
    }
    this.baseContext = context;
    if (this.data == null)
      return false;
    // The count is reset before parsing, because internString searches the name list and appends
    // to it by this count.
    this.ruleCount = 0;
    this.hasItems = false;
    // Outside streaming mode the group records are counted before parsing, so that the count
    // record can size the array.
    if (!SkinManager.getRenderState().isStreaming())
      this.groupCount = countRecords(this.data, 5461081);
    if (this.eventTable == null)
      this.eventTable = new EventTable(this.mode, this.basePath);
    this.eventTable.init();
    parse(this.data, false);
    prepareStyles();
    if (this.hasItems)
    {
      if (this.itemPool == null)
        this.itemPool = new ItemPool(this.mode, this.basePath);
      this.itemPool.load(this.baseContext);
    }
    // The context is dropped after loading, so records parsed outside loadSheet would find
    // baseContext null.
    this.baseContext = null;
    return true;
  }

  public void clean()
  {
    if (this.eventTable != null)
      this.eventTable.clean();
    if (this.itemPool != null)
      this.itemPool.clean();
    this.groups = null;
    if (this.ruleSets != null)
    {
      // Each rule set is cleaned before its slot is cleared, and the array is dropped after the
      // loop, so loadRuleSets will load again after the next loadSheet.
      for (int i = 0; i < this.ruleCount; i++)
        if (this.ruleSets[i] != null)
        {
          this.ruleSets[i].clean();
          this.ruleSets[i] = null;
        }
      this.ruleSets = null;
    }
    this.groupCount = 0;
    this.ruleCount = 0;
    this.stateFlag = 0;
    this.imageBase = null;
    this.loaded = false;
  }

  protected void onLoadError(Exception paramException)
  {
  }

  public final void scaleAll(float scale)
  {
    int i = this.groups == null ? 0 : this.groups.length;
    for (int j = 0; j < i; j++)
      if (this.groups[j] != null)
        this.groups[j].scale(scale);
    if (this.itemPool != null)
      this.itemPool.scaleAll(scale);
  }

  // the high 16 bits select the rule set, the low 16 bits the style in it
  public final StyleData getStyleAt(int styleId)
  {
    // Zero means no style. For example, 0x00020005 reads style 5 of rule set 2. The style index
    // may equal the set's count but must fall within its array.
    if (styleId == 0)
      return null;
    if (this.groupCount > 0)
    {
      int i = styleId >> 16;
      if ((this.ruleSets != null) && (i >= 0) && (i < this.ruleSets.length) && (this.ruleSets[i] != null) && (this.ruleSets[i].styles != null))
      {
        int j = styleId & 0xFFFF;
        if ((j <= this.ruleSets[i].count) && (j < this.ruleSets[i].styles.length))
          return this.ruleSets[i].styles[j];
      }
    }
    return null;
  }

  public ColorEntry getGroup(int groupIndex)
  {
    // Index 0 is rejected as well as indices out of range, so slot 0 is never returned.
    if ((this.groups == null) || (groupIndex <= 0) || (groupIndex >= this.groups.length))
      return null;
    return this.groups[groupIndex];
  }

  // reads "name,number" from buffer, registers the name as a rule set and returns its index << 16 | number
  private final int internString(int nameLength)
  {
    int number = 0;
    int place = 1;
    // Scans backward to the last comma and reads decimal digits into number. For example,
    // "main,12" gives number 12 and name length 4. Bytes that are not digits are skipped, and
    // position 0 is never examined.
    for (int pos = nameLength - 1; pos > 0; pos--)
    {
      byte ch = this.buffer[pos];
      if (ch == 44)
      {
        nameLength = pos;
        break;
      }
      if ((ch >= 48) && (ch <= 57))
      {
        number += (ch & 0xF) * place;
        place *= 10;
      }
    }
    int length = this.data.length;
    int offset = 0;
    int ruleIndex = 0;
    int next;
    // Walks the stored length-prefixed names and counts them in ruleIndex until one equals the
    // first nameLength bytes of buffer; if none matches, offset ends just after the last stored
    // name.
    for (; (offset < length) && (ruleIndex < this.ruleCount); offset = next + 1)
    {
      if (nameLength == this.data[offset])
      {
        offset++;
        int matched;
        for (matched = 0; (matched < nameLength) && (offset < length) && (this.buffer[matched] == this.data[offset]); matched++, offset++)
        {
        }
        if (matched >= nameLength)
          break;
        // On a partial match offset has already moved past the matched bytes, so this lands next +
        // 1 on the start of the following name.
        next = offset + (nameLength - matched - 1);
        ruleIndex++;
      }
      else
      {
        next = this.data[offset] + offset;
        ruleIndex++;
      }
    }
    // An unmatched name is appended at that offset and counted, so the third distinct name gets
    // index 2. If the name would not fit in data it is not stored, but the same index is still
    // returned.
    if ((ruleIndex >= this.ruleCount) && (nameLength >= 0) && (nameLength <= Byte.MAX_VALUE) && (offset >= 0) && (offset + 1 + nameLength <= length))
    {
      this.data[offset] = (byte)nameLength;
      System.arraycopy(this.buffer, 0, this.data, offset + 1, nameLength);
      this.ruleCount = (1 + this.ruleCount);
    }
    return ruleIndex << 16 | number;
  }

  public ActionItem getEntry(int groupIndex, EventKey eventKey)
  {
    ColorEntry group = getGroup(groupIndex);
    if (group != null)
    {
      int i = group.findIndex(eventKey);
      // An index of 0 from findIndex counts as no item.
      if ((i > 0) && (this.itemPool != null))
        return this.itemPool.getItem(i);
    }
    return null;
  }

  public EventKey getEvent(int eventIndex)
  {
    return this.eventTable.getEventAt(eventIndex);
  }

  public void collectEvents(List<EventKey> keys, int groupIndex)
  {
    ColorEntry group = getGroup(groupIndex);
    if (group != null)
      group.collectKeys(keys);
  }

  public String getBasePath()
  {
    return this.basePath;
  }

  public Object cloneAt(int groupIndex)
    throws CloneNotSupportedException
  {
    // The copy has a groups array of the same length, but only slot groupIndex is cloned; all other
    // fields stay at their defaults.
    StyleSheet copy = new StyleSheet();
    if (this.groups != null)
    {
      copy.groups = new ColorEntry[this.groups.length];
      if (groupIndex >= 0)
      {
        try
        {
          if ((groupIndex < this.groups.length) && (this.groups[groupIndex] != null))
            copy.groups[groupIndex] = ((ColorEntry)this.groups[groupIndex].clone());
        }
        catch (CloneNotSupportedException localCloneNotSupportedException)
        {
        }
      }
    }
    return copy;
  }
}
