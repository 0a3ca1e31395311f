/*
 * Stores several string lists, keyed by a byte id, in the private file mylist, with each list kept
 * as newline-joined text in one record. The whole file is read once into static data, and loaded
 * is set before the read, so a failed read is not tried again. writeEntry puts the new record
 * first, drops older records with the same id and writes the whole buffer back.
 */
package com.baidu;

public final class ListStore
{
  private static boolean loaded;
  private static byte[] data;

  private static void ensureLoaded()
  {
    if (!loaded)
    {
      loaded = true;
      String file = PathManager.getInstance().getPrivateFilesPath("mylist");
      data = FileUtil.readBytes(file, false);
    }
  }

  public static final String[] loadEntries(byte listId)
  {
    ensureLoaded();
    String entry = null;
    if ((data != null) && (data.length != 0))
    {
      int i = 0;
      // 每一项：1字节编号 + 2字节长度 + UTF-8内容
      while (i < data.length)
      {
        byte id = data[i];
        i++;
        // Length is big-endian over two bytes; for example, bytes 0x01 0x2C give (1 << 8) | 44 =
        // 300.
        int length = (0xFF & data[i]) << 8 | 0xFF & data[i + 1];
        if (length >= 0)
        {
          i += 2;
          if (listId != id)
          {
            i += length;
            continue;
          }
          try
          {
            entry = new String(data, i, length, "UTF-8");
          }
          catch (Exception e)
          {
          }
        }
        break;
      }
      if (entry != null) {
        // Returns the first record with a matching id, split on newlines; the result is null when
        // no data is loaded or no record matches.
        return entry.split("\n");
      }
    }
    return null;
  }

  public static final void writeEntry(byte listId, String codes)
  {
    byte[] codeBytes = null;
    int len = 0;
    int oldLen = 0;
    if ((codes != null) && (codes.length() > 0)) {
      try{
        codeBytes = codes.getBytes("UTF-8");
        len = codeBytes.length;
      } catch (Exception e){
      }
    }
    ensureLoaded();
    if (data != null){
      oldLen = data.length;
    }
    // Sized for every old record plus a 3-byte header; when codes is null or empty, no record is
    // written, so the call removes the list.
    byte[] buffer = new byte[oldLen + len + 3];
    int index = 0;
    if (len > 0)
    {
      buffer[0] = listId;
      buffer[1] = (byte)(len >> 8);
      buffer[2] = (byte)len;
      System.arraycopy(codeBytes, 0, buffer, 3, len);
      index = len + 3;
    }
    int i = 0;
    while (i < oldLen)
    {
      byte id = data[i];
      i++;
      int n = (0xFF & data[i]) << 8 | 0xFF & data[i + 1];
      // 跳过同编号的旧项，其余原样保留
      if (listId == id)
      {
        i += 2;
        i += n;
        continue;
      }
      buffer[index] = id;
      index++;
      buffer[index] = data[i];
      index++;
      buffer[index] = data[i + 1];
      index++;
      i += 2;
      System.arraycopy(data, i, buffer, index, n);
      i += n;
      index += n;
    }
    // Trimmed to index because the dropped records leave unused room in buffer.
    data = new byte[index];
    System.arraycopy(buffer, 0, data, 0, index);
    PathManager pm = PathManager.getInstance();
    String file = pm.getPrivateFilesPath("mylist");
    FileUtil.writeBytes(file, data);
  }
}
