/*
 * Reads event.ini under the given path prefix into an array of EventKey objects, indexed by the
 * loader's current index. An EVENT_NUM line sizes the array with one spare slot. In each event
 * entry a NAME line creates the key from its id and registers that id with the render state, and
 * any other line sets a parameter when the key is a ParamEvent. init keeps the raw data and the
 * IniReader only for the length of the parse.
 */
package com.baidu;

public class EventTable extends BinaryLoader
{
  private static final String[] eventNumKeys = { "EVENT_NUM" };
  private static final String[] nameKeys = { "NAME" };
  public EventKey[] events;
  private int eventCount = 0;
  private final String pathPrefix;
  private IniReader parser;

  public EventTable(byte mode, String pathPrefix)
  {
    setMode(mode);
    this.pathPrefix = pathPrefix;
  }

  @Override
  protected boolean onEntry(int tag, int offset, int length)
  {
    if (tag == 4544069)
    {
      // Entries beyond the declared count are skipped; the array has count + 1 slots, so index may
      // equal eventCount.
      if (this.index <= this.eventCount)
      {
        this.parser.load(this.data, offset, length);
        for (boolean atEnd = this.parser.atEnd(); !atEnd; atEnd = this.parser.atEnd())
        {
          if (this.parser.findKey(nameKeys) == 0)
          {
            int id = this.parser.readIntValue(EventParamKey.ID);
            // The key is built from the id narrowed to a byte, while the render state registers
            // the full int.
            this.events[this.index] = EventKey.fromId((byte) id);
            SkinManager.getRenderState().registerEvent(id);
          }
          else
          {
            EventKey eventKey = this.events[this.index];
            if ((eventKey != null) && (eventKey instanceof ParamEvent))
            {
              ParamEvent paramEvent = (ParamEvent)eventKey;
              // The parameter slot is chosen by which of the event's own parameter keys the line
              // names; the value comes from the line's high and low parts.
              paramEvent.setParam(this.parser.findKey(paramEvent.getParamKey()), this.parser.readHigh(), this.parser.readLow());
            }
          }
        }
      }
    }
    else if (tag == 4672591)
    {
      this.parser.load(this.data, offset, length);
      for (boolean atEnd = this.parser.atEnd(); !atEnd; atEnd = this.parser.atEnd())
      {
        if (this.parser.findKey(eventNumKeys) == 0)
        {
          int count = IniReader.parseNumber(this.parser.readHigh(), this.parser.readLow());
          // A negative count, or one larger than the data, becomes zero, so a bad line cannot size
          // a huge array.
          if ((count < 0) || (this.data == null) || (count > this.data.length))
            count = 0;
          this.eventCount = count;
          this.events = new EventKey[1 + count];
        }
      }
    }
    return true;
  }

  public final void init()
  {
    String path = this.pathPrefix + "event.ini";
    this.data = readFile(this.mode, path, (byte)0);
    if (this.data == null)
      return;
    this.parser = new IniReader();
    parse(this.data, false);
    // Both are released after parsing; onEntry must not run again until init reloads them.
    this.data = null;
    this.parser = null;
  }

  public final void clean()
  {
    this.eventCount = 0;
    if (this.events != null)
    {
      EventKey[] arrayOfEventKey = this.events;
      int i = arrayOfEventKey.length;
      for (int j = 0; j < i; j++)
      {
        EventKey eventKey = arrayOfEventKey[j];
        if (eventKey != null)
          eventKey.clean();
      }
      this.events = null;
    }
    this.loaded = false;
  }

  public EventKey getEventAt(int index)
  {
    // Index 0 is rejected as well as indices out of range, so slot 0 is never returned.
    if ((this.events == null) || (index <= 0) || (index >= this.events.length))
      return null;
    return this.events[index];
  }

  @Override
  protected final void onRecord(int tag, int attr, int len)
  {
  }

  @Override
  protected final void onBegin(int tag)
  {
  }
}
