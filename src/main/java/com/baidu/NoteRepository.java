/*
 * Binds the generic Repository contract to Note for NoteController and NoteBackup.
 */
package com.baidu;

import com.baidu.input.ime.front.note.Note;

public interface NoteRepository extends Repository<Note> {
}
