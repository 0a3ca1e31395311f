/*
 * Writes every note to a private JSON file and restores notes from a separate recovery file.
 * backup serializes the repository's list as a JSON array and replaces any old backup. recover
 * parses the recovery file into a note list and passes it to the repository, which must also
 * implement ListRestorer for the cast to succeed.
 */
package com.baidu;

import android.content.Context;

import com.baidu.input.ime.front.note.Note;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

public class NoteBackup {
    private final Context mContext;
    private final NoteRepository noteRepository;

    public NoteBackup(Context context) {
        this.mContext = context;
        // NoteDao serves as the NoteRepository here and as the ListRestorer in recover.
        this.noteRepository = new NoteDao(this.mContext);
    }

    public boolean isEmpty() {
        return this.noteRepository.count() == 0;
    }

    public String getBackupPath() {
        return PathManager.getInstance().getPrivateFilesPath("notebackup.tmp");
    }

    public String getRecoveryPath() {
        return PathManager.getInstance().getPrivateFilesPath("noteRecovery.tmp");
    }

    public void backup() throws IOException {
        Gson parser = new Gson();
        String jsonString = parser.toJsonTree(this.noteRepository.list(), new TypeToken<List<Note>>() {
        }.getType()).getAsJsonArray().toString();
        String backupPath = getBackupPath();
        // Any existing backup is deleted before it is rewritten; an IOException from the writer
        // propagates, and finally still closes it.
        if (new File(backupPath).exists()) {
            BaseFileUtils.delete(backupPath);
        }
        BufferedWriter writer = new BufferedWriter(new FileWriter(backupPath));
        try {
            writer.write(jsonString);
        } finally {
            writer.close();
        }
    }

    public void recover() {
        File recoveryFile = new File(getRecoveryPath());
        // Without a recovery file nothing is read or restored.
        if (!recoveryFile.exists()) {
            return;
        }
        String fileContent = BaseFileUtils.readText(recoveryFile);
        Gson parser = new Gson();
        List noteList = (List) parser.fromJson(fileContent, new TypeToken<List<Note>>() {
        }.getType());
        ((ListRestorer) this.noteRepository).restore(noteList);
    }
}
