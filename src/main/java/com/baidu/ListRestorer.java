/*
 * Lets a store take back a whole list of items, as NoteBackup.recover uses it.
 */
package com.baidu;

import java.util.List;

public interface ListRestorer<T> {
    void restore(List<T> list);
}
