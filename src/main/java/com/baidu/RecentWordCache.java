/*
 * Keeps a most-recently-used word list and stores it in a private file as an int count followed
 * by, per entry, a writeUTF word and two shorts. init replaces the in-memory list from that file.
 * addWord moves or inserts a word at the front and counts the change, fillCandidates copies a
 * window of the list into candidate slots, and saveIfNeeded writes the whole list back. Reading
 * and writing share one path and one record layout, so the two must change together.
 */
package com.baidu;

import android.content.Context;

import com.baidu.input.pub.CoreString;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class RecentWordCache {

    /**
     * frequency and lastSeen are set to 1 on insert and are written and read back, but nothing
     * here changes them later.
     */
    static final class RecentWordEntry {
        String word;
        short frequency;
        short lastSeen;
    }

    // Most recently used words first, at most 32 entries are kept
    private ArrayList<RecentWordEntry> entries = new ArrayList();
    /**
     * Counts addWord calls since the last write. Only saveIfNeeded resets it.
     */
    private int pendingChanges;

    /**
     * Any exception while opening or reading ends the load, and the entries read up to that point
     * are kept.
     */
    public final void init(Context ctx) {
        String path = PathManager.getInstance().getPrivateFilesPath(ResourceStrings.sysFiles[3]);
        File f = new File(path);
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(f);
        } catch (Exception e) {
        }
        DataInputStream dis = new DataInputStream(new BufferedInputStream(fis));
        try {
            this.entries.clear();
            int count = dis.readInt();
            // A larger stored count is capped, so at most 32 records are read even if more follow.
            if (count > 32) {
                count = 32;
            }
            for (int i = 0; i < count; i++) {
                RecentWordEntry entry = new RecentWordEntry();
                entry.word = dis.readUTF();
                entry.frequency = dis.readShort();
                entry.lastSeen = dis.readShort();
                this.entries.add(entry);
            }
        } catch (Exception e) {
        } finally {
            StreamUtils.closeQuietly(dis);
        }
    }

    /**
     * Does a linear exact-match search, so words differing only in case are separate entries.
     */
    private RecentWordEntry findEntry(String word) {
        for (RecentWordEntry entry : entries) {
            if (entry.word.equals(word)) {
                return entry;
            }
        }
        return null;
    }

    /**
     * An existing word moves to the front with its shorts unchanged, and a new word is inserted at
     * index 0. Trimming drops from the tail, so with 32 entries a new word pushes out the oldest
     * one.
     */
    public void addWord(String word) {
        pendingChanges++;
        RecentWordEntry existing = findEntry(word);
        entries.size();
        if (existing != null) {
            if (existing != null) {
                entries.remove(existing);
                entries.add(0, existing);
            }
        } else {
            RecentWordEntry newEntry = new RecentWordEntry();
            newEntry.word = word;
            newEntry.frequency = 1;
            newEntry.lastSeen = 1;
            entries.add(0, newEntry);
        }
        while (entries.size() > 32) {
            entries.remove(entries.size() - 1);
        }
    }

    /**
     * Slot i receives entry offset+i. For example, with 5 entries, offset 3 and 4 slots, slots 0
     * and 1 get entries 3 and 4, and slots 2 and 3 become null. If offset is not below the size,
     * the slots are left as they were.
     */
    public final void fillCandidates(CoreString[] slots, int offset) {
        if (offset >= entries.size()) {
            return;
        }
        int slotCount = slots.length;
        int available = entries.size() - offset;
        for (int i = 0; i < slotCount; i++) {
            if (i < available) {
                slots[i] = new CoreString();
                RecentWordEntry entry = entries.get(offset + i);
                String word = entry.word;
                int emojiIndex = -1;
                if (EmojiIndexManager.getInstance() != null) {
                    emojiIndex = EmojiIndexManager.getInstance().indexOfPath(word);
                }
                // An emoji match takes precedence over the ASCII check and also sets flag 4.
                if (emojiIndex > -1) {
                    slots[i].index = emojiIndex;
                    slots[i].setFlag((short) 4);
                } else {
                    // Pure ASCII words get a special index
                    int j;
                    int len = word.length();
                    for (j = 0; j < len; j++) {
                        if (word.charAt(j) > '\u007f') {
                            break;
                        }
                    }
                    // An empty word or a word with a character above 0x7F keeps the index of a new
                    // CoreString.
                    if (j == len && len > 0) {
                        slots[i].index = -16;
                    }
                }
                slots[i].value = word;
            } else {
                slots[i] = null;
            }
        }
    }

    public final int getCount() {
        int size = entries.size();
        if (size > 32) {
            return 32;
        }
        return size;
    }

    /**
     * Without force, it waits until 32 changes have built up. With force, it still skips when
     * nothing changed. The counter is reset before writing, so a failed write is not retried until
     * new changes arrive.
     */
    public final void saveIfNeeded(boolean force) {
        if (!force && pendingChanges < 32) {
            return;
        }
        if (pendingChanges == 0) {
            return;
        }
        pendingChanges = 0;
        String path = PathManager.getInstance().getPrivateFilesPath(ResourceStrings.sysFiles[3]);
        File f = new File(path);
        try {
            // A failure here is ignored, and the output stream below opens the file and truncates
            // it.
            f.createNewFile();
        } catch (Exception e) {
        }
        DataOutputStream dos = null;
        try {
            dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(f), 4096));
            dos.writeInt(entries.size());
            for (RecentWordEntry entry : entries) {
                dos.writeUTF(entry.word);
                dos.writeShort(entry.frequency);
                dos.writeShort(entry.lastSeen);
            }
            try {
                dos.close();
            } catch (Exception e) {
            }
        } catch (Exception e2) {
            if (dos == null) {
                return;
            }
            try {
                dos.close();
            } catch (Exception e) {
            }
        } catch (Throwable th) {
            if (dos != null) {
                try {
                    dos.close();
                } catch (Exception e) {
                }
            }
            throw th;
        }
    }
}
