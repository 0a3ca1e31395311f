/*
 * Loads condition.ini into an array of Cell objects and gives each cell a context interned through
 * a SymbolTable over a DataBlock. init must run first, because it creates the store and the symbol
 * table that onRecord uses. A count record sizes the array, onBegin creates the cell at the
 * loader's current index, and a string record sets that cell's context. preloadAll finishes every
 * created cell, and clean drops the cells and clears the store.
 */
package com.baidu;

import java.io.UnsupportedEncodingException;

public class ConditionSet extends BinaryLoader
{
  Cell[] cells;
  DataBlock dataStore;
  SymbolTable symbolTable;
  private int cellCount;

  public void init()
  {
    this.dataStore = new DataBlock();
    this.dataStore.init();
    this.symbolTable = new SymbolTable(this.dataStore);
    String str = SkinResources.withPathPrefix("condition.ini", false);
    this.data = readFile(this.mode, str, (byte)0);
    if (this.data == null)
      return;
    parse(this.data, false);
  }

  @Override
  protected void onBegin(int paramInt)
  {
    if ((paramInt != 4411214) || (this.index > this.cellCount))
      return;
    this.cells[this.index] = new Cell();
  }

  @Override
  protected void onRecord(int paramInt1, int paramInt2, int paramInt3)
  {
    if (paramInt1 == 4411214)
    {
      if (paramInt2 == 46)
      {
        try
        {
          String str = new String(this.buffer, 0, paramInt3, "UTF-8");
          // Cells beyond the declared count are skipped; a record arriving before its onBegin
          // finds a null slot and is ignored.
          if (this.index <= this.cellCount)
          {
            Cell localCell = this.cells[this.index];
            StyleRef localAppContext = this.symbolTable.intern(str);
            if (localCell != null)
              localCell.setContext(localAppContext);
          }
        }
        catch (UnsupportedEncodingException localUnsupportedEncodingException)
        {
        }
      }
    }
    else if ((paramInt1 == 4672591) && (paramInt2 == 163))
    {
      int count = readNumber(paramInt3);
      // A negative count, or one larger than the file's byte length, becomes zero, so a bad record
      // cannot size a huge array.
      if ((count < 0) || (this.data == null) || (count > this.data.length))
        count = 0;
      this.cellCount = count;
      // The spare slot lets indices run from 0 through count, which matches the index <= cellCount
      // checks above.
      this.cells = new Cell[1 + count];
    }
  }

  public void preloadAll()
  {
    if (this.cells != null)
    {
      for (Cell cell : this.cells)
      {
        if (cell != null)
          cell.finish();
      }
    }
  }

  public void clean()
  {
    this.cellCount = 0;
    this.cells = null;
    if (this.dataStore != null)
      this.dataStore.clean();
  }
}
