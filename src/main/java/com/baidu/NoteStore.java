/*
 * Persists meeting notes in a local SQLite database reached through NoteDatabaseHelper. It covers
 * note rows in t_note, members in t_member and their per-note link in t_member_note, recordings in
 * t_audio, transcript sentences in t_sentence and t_merge_sentence, and voice-print labels. A
 * single lazily created instance comes from getInstance, and most methods are synchronized on it,
 * so calls from different threads run one after another. Writers mostly follow a
 * select-then-update-or-insert pattern keyed by id, while loadNoteDetail and listNoteSummaries
 * build their results by calling several readers against one open database. SQL text comes from
 * SqlStatements, and exceptions are swallowed and turned into false, null, zero or a partial
 * result.
 */
package com.baidu;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.baidu.NoteSyncResponse.Data.SyncPayloadItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 会议存储
 */

public class NoteStore {

    private final static String TAG = "chz";

    /**
     * Application context read once, when the single instance builds its database helper;
     * getInstance stores it on every call.
     */
    private static Context mContext;

    /**
     * Helper that supplies the readable and writable database handles used by every method.
     */
    private NoteDatabaseHelper databaseHelper;

    /**
     * Holder class whose static field is initialized only when INSTANCE is first read, which
     * happens inside getInstance.
     */
    private static final class SingletonHolder {
        private static final NoteStore INSTANCE = new NoteStore();
    }

    /**
     * Runs once, during SingletonHolder's initialization, so the helper keeps whatever mContext
     * held at that moment.
     */
    private NoteStore() {
        databaseHelper = new NoteDatabaseHelper(mContext);
    }

    /**
     * Assigns mContext before reading SingletonHolder.INSTANCE; reversing these two lines would
     * let the first call build the helper with a null context. Later calls overwrite mContext, but
     * the helper keeps the context it was first given.
     */
    public static final NoteStore getInstance() {
        mContext = InputCoreManager.getAppContext();
        return SingletonHolder.INSTANCE;
    }

    /**
     * 保存一条记录
     */
    synchronized public boolean saveNote(MeetingDetail meetingDetail) {
        // Writes a note and its members in one transaction. The t_note row is updated when a row
        // with the same note id exists and is inserted otherwise; then each member gets a t_member
        // row and a member-note row. Returns true only after setTransactionSuccessful; any
        // exception leaves success false, and endTransaction rolls everything back.
        if (meetingDetail == null) {
            return false;
        }
        Cursor cursor = null;
        SQLiteStatement membersStatement = null;
        SQLiteStatement voicePrintStatement = null;
        SQLiteDatabase db = null;
        boolean success = false;
        try {

            db = databaseHelper.getWritableDatabase();
            if (db == null) {
                return success;

            }
            db.beginTransaction();

            String sql = SqlStatements.selectNoteByIdSql();
            // Despite its name, memberId holds the note id and serves both as the select argument
            // and as the update's where argument.
            String memberId = meetingDetail.getNoteId();
            cursor = db.rawQuery(sql, new String[]{
                    memberId
            });
            String updateSql = null;
            ContentValues values = new ContentValues();
            // The update path leaves create_time, title_index and expected_num as stored; only the
            // insert path writes them.
            if (cursor.moveToNext()) {
                updateSql = SqlStatements.noteIdWhereClause();
                values.put("title", meetingDetail.getTitle());
                values.put("status", meetingDetail.getStatus());
                values.put("note_type", meetingDetail.getNoteType());
                values.put("deleted", meetingDetail.isDelete() ? 1 : 0);
                values.put("auto_save", meetingDetail.isAutoSave() ? 1 : 0);
                values.put("join_url", meetingDetail.getJoinUrl());
                db.update("t_note", values, updateSql, new String[]{
                        memberId
                });
            } else {
                values.put("note_id", meetingDetail.getNoteId());
                values.put("create_time", String.valueOf(meetingDetail.getCreateTime()));
                values.put("title", meetingDetail.getTitle());
                values.put("status", meetingDetail.getStatus());
                values.put("note_type", meetingDetail.getNoteType());
                values.put("deleted", meetingDetail.isDelete() ? 1 : 0);
                values.put("auto_save", meetingDetail.isAutoSave() ? 1 : 0);
                values.put("join_url", meetingDetail.getJoinUrl());
                values.put("title_index", meetingDetail.getTitleIndex());
                values.put("expected_num", meetingDetail.getExpectedNum());
                db.insert("t_note", null, values);
            }
            cursor.close();
            ArrayMap<String, SpeakerInfo> memberMap = meetingDetail.getMembers();
            if (memberMap != null && !memberMap.isEmpty()) {
                String memberSql = SqlStatements.insertMemberSql();
                String voicePrintSql = SqlStatements.insertMemberNoteSql();

                // Both statements are compiled once and rebound for every member, so each loop
                // pass replaces the bound values before executing.
                membersStatement = db.compileStatement(memberSql);
                voicePrintStatement = db.compileStatement(voicePrintSql);

                for (Map.Entry<String, SpeakerInfo> speakerInfoEntry : memberMap.entrySet()) {
                    SpeakerInfo speakerInfo = speakerInfoEntry.getValue();
                    // Null map values are skipped; a map holding only nulls still commits the note
                    // row.
                    if (speakerInfo == null) {
                        continue;
                    }
                    membersStatement.bindString(1, speakerInfo.getId());
                    membersStatement.bindString(2, speakerInfo.getName());
                    membersStatement.executeInsert();

                    voicePrintStatement.bindString(1, speakerInfo.getId());
                    voicePrintStatement.bindString(2, meetingDetail.getNoteId());
                    // Online state is stored as 1 or 0 and the last sync time as its decimal
                    // string, e.g. 1700000000000 becomes "1700000000000".
                    voicePrintStatement.bindLong(3, speakerInfo.isOnline() ? 1 : 0);
                    voicePrintStatement.bindString(4, String.valueOf(speakerInfo.getLastSyncTime()));
                    voicePrintStatement.executeInsert();
                }
            }
            db.setTransactionSuccessful();

            success = true;
        } catch (Exception e) {
        } finally {
            // Statements are closed before endTransaction, and the database is closed last, after
            // the transaction has ended.
            if (membersStatement != null) {
                membersStatement.close();
            }
            if (voicePrintStatement != null) {
                voicePrintStatement.close();
            }
            if (db != null) {
                db.endTransaction();
            }
            closeCursor(cursor);
            closeDatabase(db);
        }
        return success;
    }

    /**
     * 获取一条记录详情
     */
    public synchronized MeetingDetail getNote(String id) {
        // Reads the first t_note row with this note id into a new MeetingDetail. Returns null for
        // an empty id, a missing row or an unopenable database; an exception after the object is
        // created returns it partly filled. Booleans come from 0/1 columns, and create_time is
        // parsed from its stored string through getLong.
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        Cursor cursor = null;
        MeetingDetail meetingDetail = null;
        try {
            // the database stays open: this is also called inside loadNoteDetail's transaction
            SQLiteDatabase db = databaseHelper.getReadableDatabase();
            if (db == null) {
                return null;
            }
            String sql = SqlStatements.selectNoteByIdSql();
            cursor = db.rawQuery(sql, new String[]{
                    id
            });
            // The break makes the body run at most once, so any later rows with the same id are
            // ignored.
            while (cursor.moveToNext()) {
                meetingDetail = new MeetingDetail();
                meetingDetail.setNoteId(cursor.getString(cursor.getColumnIndex("note_id")));
                meetingDetail.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                meetingDetail.setCreateTime(getLong(cursor.getString(cursor.getColumnIndex("create_time"))));
                meetingDetail.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                meetingDetail.setNoteType(cursor.getInt(cursor.getColumnIndex("note_type")));
                meetingDetail.setDelete(cursor.getInt(cursor.getColumnIndex("deleted")) == 1);
                meetingDetail.setJoinUrl(cursor.getString(cursor.getColumnIndex("join_url")));
                meetingDetail.setAutoSave(cursor.getInt(cursor.getColumnIndex("auto_save")) == 1);
                meetingDetail.setExpectedNum(cursor.getInt(cursor.getColumnIndex("expected_num")));
                meetingDetail.setTitleIndex(cursor.getInt(cursor.getColumnIndex("title_index")));
                break;
            }

        } catch (Exception e) {
        } finally {
            closeCursor(cursor);
        }
        return meetingDetail;
    }

    public synchronized boolean hasNote(String id) {
        // Reports whether any t_note row matches the id; only the first row is checked, and any
        // failure yields false.
        if (TextUtils.isEmpty(id)) {
            return false;
        }
        boolean hasNote = false;
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = databaseHelper.getReadableDatabase();
            if (db == null) {
                return hasNote;
            }
            String sql = SqlStatements.selectNoteByIdSql();
            cursor = db.rawQuery(sql, new String[]{
                    id
            });

            while (cursor.moveToNext()) {
                hasNote = true;
                break;
            }

        } catch (Exception e) {
        } finally {
            closeCursor(cursor);
            closeDatabase(db);
        }
        return hasNote;
    }

    public synchronized boolean updateNoteText(String id, String title) {
        // Changes only the title of the matching note. Both id and title must be non-empty, and
        // the result is true whenever update ran without an exception, even if no row matched the
        // id.
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(title)) {
            return false;
        }
        SQLiteDatabase db = null;
        boolean changed = false;
        try {
            db = databaseHelper.getWritableDatabase();
            if (db == null) {
                return changed;
            }
            ContentValues values = new ContentValues();
            values.put("title", title);
            db.update("t_note", values, SqlStatements.noteIdWhereClause(), new String[]{
                    id
            });
        } catch (Exception e) {
            return changed;
        } finally {
            closeDatabase(db);
        }
        return true;
    }

    public synchronized boolean setNoteDeleted(String id, boolean delete) {
        // Sets the deleted flag to 1 or 0 through updateNoteDeletedSql, binding the flag first and
        // the id second, so that statement's placeholders must follow that order. Returns true
        // unless opening or executing fails.
        if (TextUtils.isEmpty(id)) {
            return false;
        }
        SQLiteDatabase db = null;
        try {
            db = databaseHelper.getWritableDatabase();
            if (db == null) {
                return false;
            }
            String sql = SqlStatements.updateNoteDeletedSql();
            db.execSQL(sql, new Object[]{delete ? 1 : 0, id});
        } catch (Exception e) {
            return false;
        } finally {
            closeDatabase(db);
        }
        return true;
    }

    /**
     * 加载笔记详情
     */
    synchronized public MeetingDetail loadNoteDetail(String id, String micId) {
        // Builds a full note inside one transaction on a single readable handle: the t_note row,
        // then members, recordings, one microphone's sentences and the voice prints. The readers
        // it calls leave the database open, and only this method closes it at the end. Returns
        // null for an empty id or a missing note.
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        MeetingDetail meetingDetail = null;
        SQLiteDatabase db = null;

        try {
            db = databaseHelper.getReadableDatabase();
            if (db == null) {
                return null;
            }
            db.beginTransaction();

            meetingDetail = getNote(id);

            if (meetingDetail != null) {
                List<SpeakerInfo> memberInfos = listMembers(id);
                // The only lasting effect of this loop is marking the note with the cuid prefix
                // when a member has that id, because attachMembers then sets the members again
                // from the same query.
                if (memberInfos != null && !memberInfos.isEmpty()) {
                    ArrayMap<String, SpeakerInfo> speakerInfoMap = new ArrayMap<>();
                    for (SpeakerInfo info : memberInfos) {
                        if (info == null) {
                            continue;
                        }
                        if (info.getId().equals(MeetingUtils.getCuidPrefix())) {
                            meetingDetail.setCuid(MeetingUtils.getCuidPrefix());
                        }
                        speakerInfoMap.put(info.getId(), info);
                    }
                    meetingDetail.setMembers(speakerInfoMap);
                }
                attachMembers(id, meetingDetail);

                List<MeetingRecord> recordInfos = listAudios(id);
                meetingDetail.setRecords(recordInfos);

                // Sentences attach only when members are present and micId is non-empty; the voice
                // prints are stored on the note either way.
                attachSentences(id, micId, meetingDetail);
                saveNoteMembers(id, meetingDetail);
            }
            // An exception at any earlier step skips this line, but meetingDetail is still
            // returned in whatever state it reached.
            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            if (db != null) {
                db.endTransaction();
            }
            closeCursor(null);
            closeDatabase(db);
        }

        return meetingDetail;
    }

    /**
     * Loads the note's voice prints and stores copies of them on the note, keyed by sentence id;
     * each copy carries only note id, sentence id, vp id and vp name.
     */
    private void saveNoteMembers(String id, MeetingDetail meetingDetail) {
        List<VoicePrint> voicePrintList = listVoicePrints(id);
        ArrayMap<String, VoicePrint> originVoicePrintMap = new ArrayMap<>();
        for (VoicePrint v : voicePrintList) {
            VoicePrint copyV = new VoicePrint();
            copyV.setNoteId(v.getNoteId());
            copyV.setSentenceId(v.getSentenceId());
            copyV.setVpId(v.getVpId());
            copyV.setVpName(v.getVpName());
            originVoicePrintMap.put(v.getSentenceId(), copyV);
        }
        meetingDetail.setVoicePrints(originVoicePrintMap);
    }

    /**
     * Gives the member whose map key equals micId the sentence list and an id-to-sentence index
     * over it, leaving other members untouched. Example: with members keyed "a" and "b" and micId
     * "b", only "b" is updated.
     */
    private void attachSentences(String id, String micId, MeetingDetail meetingDetail) {
        if (meetingDetail.getMembers() == null || TextUtils.isEmpty(micId)) {
            return;
        }
        List<Sentence> sentenceList = listSentences(id, micId);
        ArrayMap<String, Sentence> originSentenceMap = indexSentencesById(sentenceList);
        for (Map.Entry<String, SpeakerInfo> entry : meetingDetail.getMembers().entrySet()) {
            if (!micId.equals(entry.getKey())) {
                continue;
            }
            entry.getValue().setSentences(sentenceList);
            entry.getValue().setSentenceMap(originSentenceMap);
        }
    }

    /**
     * Maps each sentence id to its sentence; a list ArrayUtils reports as empty yields an empty
     * map rather than null.
     */
    private ArrayMap<String, Sentence> indexSentencesById(List<Sentence> sentencesList) {
        ArrayMap<String, Sentence> originSentenceMap = new ArrayMap<>();
        if (ArrayUtils.isEmpty(sentencesList)) {
            return originSentenceMap;
        }
        for (Sentence s : sentencesList) {
            originSentenceMap.put(s.getId(), s);
        }
        return originSentenceMap;
    }

    /**
     * Replaces the note's members with a map keyed by member id, skipping null entries; when the
     * query yields null or no rows, the existing members stay as they were.
     */
    private void attachMembers(String id, MeetingDetail meetingDetail) {
        List<SpeakerInfo> memberInfos = listMembers(id);
        if (memberInfos != null && !memberInfos.isEmpty()) {
            ArrayMap<String, SpeakerInfo> originSpeakerInfoMap = new ArrayMap<>();
            for (SpeakerInfo info : memberInfos) {
                if (info == null) {
                    continue;
                }
                originSpeakerInfoMap.put(info.getId(), info);
            }
            meetingDetail.setMembers(originSpeakerInfoMap);
        }
    }

    /**
     * Passes -1 so countSentences takes its two-argument form, which has no title filter.
     */
    public synchronized int countAllSentences(String id) {
        return countSentences(id, -1);
    }

    public synchronized int countSentences(String id, int titleIndex) {
        // Returns the count column of the first result row, or 0 for an empty id, no row or a
        // failure. A titleIndex of 0 or more selects the three-argument query, e.g. titleIndex 2
        // binds id, "0" and "2"; a negative one binds only id and "0".
        if (TextUtils.isEmpty(id)) {
            return 0;
        }
        int count = 0;
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = databaseHelper.getReadableDatabase();
            if (db == null) {
                return 0;
            }

            String sql = SqlStatements.countSentencesSql(titleIndex);
            cursor = db.rawQuery(sql, titleIndex >= 0 ? new String[]{
                    id, String.valueOf(0), String.valueOf(titleIndex)
            } : new String[]{
                    id, String.valueOf(0)
            });
            while (cursor.moveToNext()) {
                count = cursor.getInt(cursor.getColumnIndex("count"));
                break;
            }

        } catch (Exception e) {
        } finally {
            closeCursor(cursor);
            closeDatabase(db);
        }
        return count;
    }

    public synchronized int getTitleIndex(String id, int titleId) {
        // Returns title_index from the first matching row, falling back to 0. As in
        // countSentences, a negative titleId drops the second argument, so -1 binds only the id.
        if (TextUtils.isEmpty(id)) {
            return 0;
        }
        int count = 0;
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = databaseHelper.getReadableDatabase();
            if (db == null) {
                return 0;
            }

            String sql = SqlStatements.selectTitleIndexSql(titleId);
            String[] selectArgs = titleId >= 0 ? new String[]{
                    id, String.valueOf(titleId)
            } : new String[]{
                    id
            };
            cursor = db.rawQuery(sql, selectArgs);
            while (cursor.moveToNext()) {
                count = cursor.getInt(cursor.getColumnIndex("title_index"));
                break;
            }

        } catch (Exception e) {
        } finally {
            closeCursor(cursor);
            closeDatabase(db);
        }
        return count;
    }

    public synchronized boolean deleteNote(String id) {
        // Runs deleteNoteSql with the value 1 followed by the id, so the first placeholder
        // receives 1. True means the statement executed without an exception.
        if (TextUtils.isEmpty(id)) {
            return false;
        }
        int deleteFlag = 1;
        String sql = SqlStatements.deleteNoteSql();
        SQLiteDatabase db = null;
        try {
            db = databaseHelper.getWritableDatabase();
            if (db == null) {
                return false;
            }
            db.execSQL(sql, new Object[]{deleteFlag, id});
        } catch (Exception e) {
            return false;
        } finally {
            closeDatabase(db);
        }
        return true;
    }

    synchronized public boolean insertIdList(List<String> ids) {
        // Inserts one row per id, with 1 bound as the first value. No transaction wraps the loop,
        // so rows inserted before a failing id remain while the method returns false.
        if (ids == null || ids.isEmpty()) {
            return false;
        }
        SQLiteStatement statement = null;
        SQLiteDatabase db = null;
        try {
            db = databaseHelper.getWritableDatabase();
            if (db == null) {
                return false;
            }
            String sql = SqlStatements.insertIdListSql();
            statement = db.compileStatement(sql);
            for (int i = 0; i < ids.size(); i++) {
                String noteId = ids.get(i);
                statement.bindLong(1, 1);
                statement.bindString(2, noteId);
                statement.executeInsert();
            }

        } catch (Exception e) {
            return false;
        } finally {
            if (statement != null) {
                statement.close();
            }
            closeDatabase(db);
        }
        return true;
    }

    /**
     * Passing a null note id saves only the t_member row and creates no member-note link.
     */
    synchronized public boolean saveMember(SpeakerInfo member) {
        return saveMemberInNote(null, member);
    }

    synchronized public boolean saveMemberInNote(String id, SpeakerInfo member) {
        // Updates the member's name when a t_member row with its id exists, and otherwise inserts
        // the id and name. With a non-empty note id, it also records the member's online state and
        // last sync time for that note through saveMemberNote, which leaves the database open for
        // this method's finally block to close.
        if (member == null) {
            return false;
        }
        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            db = databaseHelper.getWritableDatabase();
            if (db == null) {
                return false;
            }
            String sql = SqlStatements.selectMemberByIdSql();
            String memberId = member.getId();
            cursor = db.rawQuery(sql, new String[]{
                    memberId
            });
            String updateSql = null;
            ContentValues values = new ContentValues();
            if (cursor.moveToNext()) {
                updateSql = SqlStatements.memberIdWhereClause();
                values.put("name", member.getName());
                db.update("t_member", values, updateSql, new String[]{
                        memberId
                });
            } else {
                values.put("id", member.getId());
                values.put("name", member.getName());
                db.insert("t_member", null, values);
            }
            if (!TextUtils.isEmpty(id)) {
                // saveMemberNote's boolean result is ignored, so a failed link still lets this
                // method return true.
                saveMemberNote(member.getId(), id, member.isOnline() ? 1 : 0, member.getLastSyncTime());
            }
        } catch (Exception e) {
            return false;
        } finally {
            closeCursor(cursor);
            closeDatabase(db);
        }
        return true;
    }

    synchronized public boolean updateNoteStatus(String id, int status) {
        // Writes only the status column and returns true once update ran without an exception,
        // whether or not a row matched.
        if (TextUtils.isEmpty(id)) {
            return false;
        }
        SQLiteDatabase db = null;
        boolean changed = false;
        try {
            db = databaseHelper.getWritableDatabase();
            if (db == null) {
                return false;
            }
            ContentValues values = new ContentValues();
            values.put("status", status);
            db.update("t_note", values, SqlStatements.noteIdWhereClause(), new String[]{
                    id
            });
        } catch (Exception e) {
            return changed;
        } finally {
            closeDatabase(db);
        }

        changed = true;
        return changed;
    }

    synchronized public boolean insertStatusItems(List<SyncPayloadItem> items) {
        // Inserts a status and note id per item inside one transaction. Either every item is
        // written, or, on any exception such as a null item or a null note id rejected by
        // bindString, none are and false is returned.
        if (items == null || items.isEmpty()) {
            return false;
        }
        SQLiteStatement statement = null;
        SQLiteDatabase db = null;
        boolean success = false;
        try {
            db = databaseHelper.getWritableDatabase();
            if (db == null) {
                return false;
            }

            db.beginTransaction();

            String sql = SqlStatements.insertStatusItemSql();
            statement = db.compileStatement(sql);
            for (int i = 0; i < items.size(); i++) {
                SyncPayloadItem item = items.get(i);
                statement.bindLong(1, item.getStatus());
                statement.bindString(2, item.getNoteId());
                statement.executeInsert();
            }
            db.setTransactionSuccessful();
            success = true;
        } catch (Exception e) {
            return success;
        } finally {
            if (db != null) {
                // endTransaction runs before the statement is closed; if setTransactionSuccessful
                // was not reached, it rolls the inserts back.
                db.endTransaction();
            }
            if (statement != null) {
                statement.close();
            }
            closeDatabase(db);
        }
        return success;
    }

    public synchronized List<SpeakerInfo> listMembers(String id) {
        // Returns the members linked to the note by selectNoteMembersSql, each with id, name, last
        // sync time (-1 when the stored text is not a number) and online state from member_status
        // 1. An empty id or an unopenable database gives null, no rows give an empty list, and a
        // failure mid-read returns the members read so far.
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        Cursor cursor = null;
        List<SpeakerInfo> memberInfoList = null;

        try {
            SQLiteDatabase db = databaseHelper.getReadableDatabase();
            if (db == null) {
                return null;
            }
            String sql = SqlStatements.selectNoteMembersSql();
            cursor = db.rawQuery(sql, new String[]{
                    id
            });
            memberInfoList = new ArrayList<>();
            while (cursor.moveToNext()) {
                SpeakerInfo memberInfo = new SpeakerInfo();
                memberInfo.setId(cursor.getString(cursor.getColumnIndex("id")));
                memberInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
                memberInfo.setLastSyncTime(getLong(cursor.getString(cursor.getColumnIndex("last_sync_time"))));
                memberInfo.setOnline(cursor.getInt(cursor.getColumnIndex("member_status")) == 1);
                memberInfoList.add(memberInfo);
            }

        } catch (Exception e) {
        } finally {
            closeCursor(cursor);
        }
        return memberInfoList;
    }

    synchronized public boolean saveAudio(String noteId, MeetingRecord recording) {
        // Upserts a t_audio row keyed by the recording id. An existing row gets a new url, note id
        // and end time but keeps its stm, while a new row also stores stm. Returns true when no
        // exception occurred.
        if (recording == null || TextUtils.isEmpty(noteId)) {
            return false;
        }
        SQLiteDatabase db = null;
        String sql;
        String[] fieldValue;
        Cursor cursor = null;
        boolean success = false;
        try {

            db = databaseHelper.getWritableDatabase();
            if (db == null) {
                return success;
            }
            sql = SqlStatements.selectAudioByIdSql();
            fieldValue = new String[]{
                    recording.getId(),
            };
            cursor = db.rawQuery(sql, fieldValue);
            String updateSql = null;
            ContentValues values = new ContentValues();
            if (cursor.moveToNext()) {
                updateSql = SqlStatements.audioIdWhereClause();
                values.put("url", recording.getUrl());
                values.put("note_id", noteId);
                values.put("end_time", String.valueOf(recording.getEndTime()));
                // The select arguments are reused as the where arguments, so audioIdWhereClause
                // must take exactly the recording id.
                db.update("t_audio", values, updateSql, fieldValue);
            } else {
                values.put("id", recording.getId());
                values.put("url", recording.getUrl());
                values.put("note_id", noteId);
                values.put("stm", String.valueOf(recording.getStm()));
                values.put("end_time", String.valueOf(recording.getEndTime()));
                db.insert("t_audio", null, values);
            }
        } catch (Exception e) {
            return success;
        } finally {
            closeCursor(cursor);
            closeDatabase(db);
        }
        success = true;
        return success;
    }

    public synchronized List<MeetingRecord> listAudios(String id) {
        // Returns the note's recordings with stm and end_time parsed by getLong, an empty list
        // when none exist, and null for an empty id.
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        Cursor cursor = null;
        List<MeetingRecord> recordingList = null;

        try {
            SQLiteDatabase db = databaseHelper.getReadableDatabase();
            if (db == null) {
                return null;
            }
            String sql = SqlStatements.selectNoteAudiosSql();
            cursor = db.rawQuery(sql, new String[]{
                    id
            });
            recordingList = new ArrayList<>();
            while (cursor.moveToNext()) {
                MeetingRecord record = new MeetingRecord();
                record.setId(cursor.getString(cursor.getColumnIndex("id")));
                record.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                record.setStm(getLong(cursor.getString(cursor.getColumnIndex("stm"))));
                record.setEndTime(getLong(cursor.getString(cursor.getColumnIndex("end_time"))));
                recordingList.add(record);
            }

        } catch (Exception e) {
        } finally {
            closeCursor(cursor);
        }
        return recordingList;
    }

    /**
     * Batch-saves into t_merge_sentence; the empty micId is unused on that path, since each row
     * takes its member id from the sentence itself.
     */
    public synchronized boolean saveMergeSentences(List<Sentence> sentences, String noteId) {
        return saveSentenceBatch(sentences, noteId, "", 1);
    }

    /**
     * Upserts one sentence into t_sentence for the given microphone, which must be non-empty.
     */
    public synchronized boolean saveSentence(Sentence sentence, String noteId, String micId) {
        return saveSentenceRow(sentence, noteId, micId, 0);
    }

    /**
     * Upserts one sentence into t_merge_sentence; micId is neither checked nor stored on this
     * path.
     */
    public synchronized boolean saveMergeSentence(Sentence sentence, String noteId, String micId) {
        return saveSentenceRow(sentence, noteId, micId, 1);
    }

    private synchronized boolean saveSentenceRow(
            Sentence sentence, String noteId, String micId, int useMerge) {
        // Callers pass useMerge 0 for t_sentence, which requires micId, or 1 for t_merge_sentence,
        // which ignores it. An existing row, matched by sentence id and note id plus micId for
        // t_sentence, only gets new content; otherwise a new row is inserted.
        if (sentence == null || TextUtils.isEmpty(noteId)) {
            return false;
        }
        String table;
        table = useMerge == 0 ? "t_sentence" : "t_merge_sentence";
        if (useMerge == 0 && TextUtils.isEmpty(micId)) {
            return false;
        }
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {

            database = databaseHelper.getWritableDatabase();
            if (database == null) {
                return false;
            }
            String selectSql = SqlStatements.selectSentenceSql(table, useMerge);
            String[] selectArgs;
            if (useMerge == 1) {
                selectArgs = new String[]{
                        sentence.getId(), noteId
                };
            } else {
                selectArgs = new String[]{
                        sentence.getId(), noteId, micId
                };// not merge
            }

            cursor = database.rawQuery(selectSql, selectArgs);
            String updateSql;
            ContentValues values = new ContentValues();
            if (cursor.moveToNext()) {
                updateSql = SqlStatements.sentenceWhereClause(useMerge);
                values.put("content", sentence.getContent());
                // selectArgs doubles as the where arguments, so sentenceWhereClause(useMerge) must
                // take the same two or three values in the same order.
                database.update(table, values, updateSql, selectArgs);
            } else {
                // A new sentence with empty content is not inserted but still counts as success,
                // whereas an existing row is updated even when the new content is empty.
                if (TextUtils.isEmpty(sentence.getContent())) {
                    return true;
                }
                values.put("id", sentence.getId());
                values.put("content", sentence.getContent());
                // Merge rows keep the sentence's own member id, while per-microphone rows store
                // micId as member_id.
                if (useMerge == 1) {
                    values.put("member_id", sentence.getMemberId());
                } else {
                    values.put("member_id", micId);
                }

                values.put("note_id", noteId);
                // Times are stored as decimal strings and read back through getLong, which yields
                // -1 for text that does not parse.
                values.put("stm", String.valueOf(sentence.getStm()));
                values.put("etm", String.valueOf(sentence.getEtm()));
                values.put("start_time", String.valueOf(sentence.getStartTime()));
                values.put("end_time", String.valueOf(sentence.getEndTime()));
                database.insert(table, null, values);
            }
        } catch (Exception e) {
            return false;
        } finally {
            closeCursor(cursor);
            closeDatabase(database);
        }
        return true;
    }

    synchronized public boolean saveSentenceList(
            List<Sentence> sentences, String id, String micId) {
        // Inserts sentences for one microphone into t_sentence in a single transaction.
        return saveSentenceBatch(sentences, id, micId, 0);
    }

    private synchronized boolean saveSentenceBatch(
            List<Sentence> sentences, String id, String micId, int useMerge) {

        // Inserts every non-null sentence with non-empty content through one compiled statement
        // inside a transaction; unlike saveSentenceRow, it does not look up existing rows.
        // Example: for three sentences where the second has empty content, executeInsert runs
        // twice. Any exception rolls back all rows and returns false.
        if (sentences == null || sentences.isEmpty() || TextUtils.isEmpty(id)) {
            return false;
        }
        String table;
        if (useMerge == 1 ) {
            table = "t_merge_sentence";
        } else {
            table = "t_sentence";
            if (TextUtils.isEmpty(micId)) {
                return false;
            }
        }
        SQLiteDatabase db = null;
        SQLiteStatement statement = null;
        try {

            db = databaseHelper.getWritableDatabase();
            if (db == null) {
                return false;
            }
            db.beginTransaction();

            String sql = SqlStatements.insertSentenceSql(table);

            statement = db.compileStatement(sql);
            for (int i = 0; i < sentences.size(); i++) {
                Sentence sentence = sentences.get(i);
                if (sentence == null || TextUtils.isEmpty(sentence.getContent())) {
                    continue;
                }
                statement.bindString(1, sentence.getId());
                if (useMerge == 1) {
                    // A missing member id is bound as "" because SQLiteStatement.bindString
                    // rejects null.
                    statement.bindString(
                            2, TextUtils.isEmpty(sentence.getMemberId()) ? "" : sentence.getMemberId());
                } else {
                    statement.bindString(2, micId);
                }
                statement.bindString(3, id);
                statement.bindString(4, sentence.getContent());
                statement.bindString(5, String.valueOf(sentence.getStm()));
                statement.bindString(6, String.valueOf(sentence.getEtm()));
                statement.bindString(7, String.valueOf(sentence.getStartTime()));
                statement.bindString(8, String.valueOf(sentence.getEndTime()));
                statement.executeInsert();
            }
            // Also reached when every sentence was skipped, so an all-empty list commits nothing
            // and still returns true.
            db.setTransactionSuccessful();

        } catch (Exception e) {
            return false;
        } finally {
            if (db != null) {
                db.endTransaction();
            }
            if (statement != null) {
                statement.close();
            }
            closeDatabase(db);
        }
        return true;
    }

    /**
     * Reads one microphone's sentences from t_sentence; an empty micId reads all of the note's
     * sentences.
     */
    public List<Sentence> listSentences(String noteId, String micId) {
        return querySentences(noteId, micId, "t_sentence");
    }

    /**
     * Passes a null member id so querySentences uses the note-wide query.
     */
    public List<Sentence> listAllMergeSentences(String noteId) {
        return listMergeSentences(noteId, null);
    }

    public List<Sentence> listMergeSentences(String noteId, String memberId) {
        return querySentences(noteId, memberId, "t_merge_sentence");
    }

    synchronized private List<Sentence> querySentences(
            String noteId, String micId, String table) {
        // Chooses the note-wide query with one argument when micId is empty, and the member query
        // with note id and micId otherwise; an empty noteId gives null.
        if (TextUtils.isEmpty(noteId)) {
            return null;
        }
        String sql;
        String[] selectArgs;
        if (TextUtils.isEmpty(micId)) {
            sql = SqlStatements.selectNoteSentencesSql(table);
            selectArgs = new String[]{
                    noteId
            };
        } else {
            sql = SqlStatements.selectMemberSentencesSql(table);
            selectArgs = new String[]{
                    noteId, micId
            };
        }
        return runSentenceQuery(sql, selectArgs);
    }

    public synchronized List<Sentence> runSentenceQuery(String sql, String[] selectArgs) {
        // Maps every row to a Sentence, then passes the list through
        // MeetingUtils.removeEmptySentences and sorts what remains by Sentence's natural order.
        // Unlike the other readers, a failure mid-read returns null rather than a partial list.
        // The query's columns must include id, content, start_time, stm, etm, end_time and
        // member_id.
        Cursor cursor = null;
        List<Sentence> sentences = null;
        try {
            SQLiteDatabase db = databaseHelper.getReadableDatabase();
            if (db == null) {
                return null;
            }
            cursor = db.rawQuery(sql, selectArgs);
            sentences = new ArrayList<>();

            while (cursor.moveToNext()) {
                Sentence sentence = new Sentence();
                sentence.setId(cursor.getString(cursor.getColumnIndex("id")));
                sentence.setContent(cursor.getString(cursor.getColumnIndex("content")));
                sentence.setStartTime(getLong(cursor.getString(cursor.getColumnIndex("start_time"))));
                sentence.setStm(getLong(cursor.getString(cursor.getColumnIndex("stm"))));
                sentence.setEtm(getLong(cursor.getString(cursor.getColumnIndex("etm"))));
                sentence.setEndTime(getLong(cursor.getString(cursor.getColumnIndex("end_time"))));
                sentence.setMemberId(cursor.getString(cursor.getColumnIndex("member_id")));
                sentences.add(sentence);
            }

        } catch (Exception e) {
            return null;
        } finally {
            closeCursor(cursor);
        }

        sentences = MeetingUtils.removeEmptySentences(sentences);

        if (sentences != null && !sentences.isEmpty()) {
            Collections.sort(sentences);
        }
        return sentences;
    }

    synchronized public boolean saveMemberNote(
            String memberId, String noteId, int status, long lastSyncTime) {

        // Upserts the member's link to a note, keyed by note id and member id, and writes
        // member_status and last_sync_time on both paths. The database is not closed here;
        // saveMemberInNote, which calls this while its own handle is open, closes it in its
        // finally block.
        if (TextUtils.isEmpty(memberId) || TextUtils.isEmpty(noteId)) {
            return false;
        }
        SQLiteDatabase db = null;
        String selectSql;
        String[] fieldValue;
        Cursor cursor = null;
        boolean success = false;
        try {

            db = databaseHelper.getWritableDatabase();
            if (db == null) {
                return success;
            }

            selectSql = SqlStatements.selectMemberNoteSql();
            // Note id comes before member id, and the same array is reused as the update's where
            // arguments, so memberNoteWhereClause must bind in that order.
            fieldValue = new String[]{
                    noteId, memberId,
            };
            cursor = db.rawQuery(selectSql, fieldValue);
            String updateSql;
            ContentValues values = new ContentValues();
            if (cursor.moveToNext()) {
                updateSql = SqlStatements.memberNoteWhereClause();
                values.put("member_status", status);
                values.put("last_sync_time", String.valueOf(lastSyncTime));
                db.update("t_member_note", values, updateSql, fieldValue);
            } else {
                values.put("note_id", noteId);
                values.put("member_id", memberId);
                values.put("member_status", status);
                values.put("last_sync_time", String.valueOf(lastSyncTime));
                db.insert("t_member_note", null, values);
            }
        } catch (Exception e) {
            return success;
        } finally {
            closeCursor(cursor);
        }
        success = true;
        return success;
    }

    synchronized public List<NoteSummary> listNoteSummaries(String userId) {
        // Lists the user's notes and fills each summary's content from a sentence table. Notes
        // with note_type 1 look in t_merge_sentence first and fall back to t_sentence for those
        // with no row there, while all other notes look only in t_sentence. Content is set on the
        // shared objects in notes, so the returned list reflects every pass.
        if (TextUtils.isEmpty(userId)) {
            return null;
        }

        SQLiteDatabase db = null;
        List<NoteSummary> notes = null;
        try {
            db = databaseHelper.getReadableDatabase();
            if (db == null) {
                return null;
            }
            notes = queryNoteSummaries(userId, db);
            // queryNoteSummaries returns null on failure, and that null is passed straight
            // through.
            if (notes == null || notes.isEmpty()) {
                return notes;
            }
            List<NoteSummary> merged = new ArrayList<>();
            List<NoteSummary> legacy = new ArrayList<>();
            for (NoteSummary n : notes) {
                if (n.getNoteType() == 1) {
                    merged.add(n);
                } else {
                    legacy.add(n);
                }
            }
            if (!merged.isEmpty()) {
                syncSentenceRecords(db, notes, merged);
            }
            // When every note has type 1, no separate t_sentence pass is needed.
            if (legacy.isEmpty()) {
                return notes;
            }
            // Example: legacy notes A and B give the clause "( ?,? )", with the ids of A and B
            // bound to it by fillSentenceContents.
            String ids = buildIdInClause(legacy).toString();
            fillSentenceContents(notes, legacy, db, "t_sentence", ids);
        } catch (Exception e) {
        } finally {
            // On an exception, the notes read so far are still returned, possibly with only some
            // contents filled.
            closeDatabase(db);
        }
        return notes;
    }

    private void syncSentenceRecords(SQLiteDatabase db,
            List<NoteSummary> notes, List<NoteSummary> merged) {
        // Runs the t_merge_sentence pass for type-1 notes and collects those it could not fill;
        // only that remainder is queried again in t_sentence. Example: for merged notes A, B and C
        // with merge rows for A and C only, B goes to the t_sentence pass.
        String ids = buildIdInClause(merged).toString();
        List<NoteSummary> remainder = fillSentenceContents(
                notes, merged, db, "t_merge_sentence", ids);
        if (!remainder.isEmpty()) {
            String onDemand = buildIdInClause(remainder).toString();
            fillSentenceContents(notes, remainder, db,
                    "t_sentence", onDemand);
        }
    }

    private List<NoteSummary> queryNoteSummaries(String userId, SQLiteDatabase database) {
        // Reads the user's notes with title, status, type, create time and auto-save flag but no
        // content. Returns null on any failure and an empty list when the user has no notes, and
        // it uses the caller's database without closing it.
        List<NoteSummary> notes = null;
        Cursor cursor = null;
        try {
            notes = new ArrayList<>();
            String sql = SqlStatements.selectUserNotesSql();
            cursor = database.rawQuery(sql, new String[]{
                    userId,
            });
            while (cursor.moveToNext()) {
                NoteSummary NoteSummary = new NoteSummary();
                NoteSummary.setNoteId(cursor.getString(cursor.getColumnIndex("note_id")));
                NoteSummary.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                NoteSummary.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                NoteSummary.setNoteType(cursor.getInt(cursor.getColumnIndex("note_type")));
                NoteSummary.setCreateTime(getLong(cursor.getString(cursor.getColumnIndex("create_time"))));
                NoteSummary.setAutoSave(cursor.getInt(cursor.getColumnIndex("auto_save")) == 1);
                notes.add(NoteSummary);

            }
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return notes;
    }

    private List<NoteSummary> fillSentenceContents(List<NoteSummary> notes, List<NoteSummary> source,
            SQLiteDatabase database, String table, String ids) {
        // Binds the ids of the non-null source notes into a query built from the given placeholder
        // clause, so ids must hold one "?" per non-null note. It reads at most one row per source
        // note, in cursor order, and sets each row's content on the note in notes that has the
        // same id. It returns the source notes whose ids appeared in none of the rows read.
        Cursor cursor = null;
        List<NoteSummary> missed = new ArrayList<>();
        List<String> idArgs = new ArrayList<>();
        for (NoteSummary note : source) {
            if (note == null) {
                continue;
            }
            idArgs.add(String.valueOf(note.getNoteId()));
        }
        cursor = database.rawQuery(SqlStatements.selectSentenceContentsSql(table, ids),
                idArgs.toArray(new String[0]));

        List<String> filledIds = new ArrayList<>();
        // The loop runs source.size() times and moves the cursor once per pass, so rows beyond
        // that count are not read; a row whose id matches no entry in notes still counts that id
        // as filled.
        for (int i = 0; i < source.size(); i++) {
            if (cursor.moveToNext()) {
                String noteViewId = cursor.getString(cursor.getColumnIndex("note_id"));
                String content = cursor.getString(cursor.getColumnIndex("content"));
                filledIds.add(noteViewId);
                // Only the first summary with a matching id receives the content.
                for (NoteSummary NoteSummary : notes) {
                    if (NoteSummary == null || TextUtils.isEmpty(NoteSummary.getNoteId())) {
                        continue;
                    }
                    if (NoteSummary.getNoteId().equals(noteViewId)) {
                        NoteSummary.setContent(content);
                        break;
                    }
                }
            }
        }
        cursor.close();
        for (NoteSummary note : source) {
            if (note != null && !filledIds.contains(note.getNoteId())) {
                missed.add(note);
            }
        }
        return missed;
    }

    private StringBuilder buildIdInClause(List<NoteSummary> noteList) {
        // Produces one "?" per non-null note inside parentheses; three notes give "( " plus "?,"
        // three times, the last comma is removed and " )" is appended, yielding "( ?,?,? )".
        // Callers pass non-empty lists, because with no comma, lastIndexOf returns -1 and
        // deleteCharAt throws.
        StringBuilder ids = new StringBuilder();
        ids.append("( ");
        for (NoteSummary note : noteList) {
            if (note == null) {
                continue;
            }
            ids.append("?");
            ids.append(",");
        }
        ids.deleteCharAt(ids.lastIndexOf(","));
        ids.append(" )");
        return ids;
    }

    public synchronized boolean saveVoicePrints(List<VoicePrint> voicePrints) {
        // For each voice print, first tries updateVoicePrintSql, binding name, vp id, sentence id
        // and note id; when no row changes, it inserts with sentence id, note id, vp id and name
        // in that order. No transaction wraps the loop, so prints handled before an exception stay
        // written while false is returned. A null list gives false and an empty one gives true.
        if (voicePrints == null) {
            return false;
        }
        SQLiteDatabase db = null;
        String updateSql;
        String insertSql;
        boolean success = false;
        SQLiteStatement insertStatement = null;
        SQLiteStatement updateStatement = null;
        try {
            db = databaseHelper.getWritableDatabase();
            if (db == null) {
                return success;
            }
            updateSql = SqlStatements.updateVoicePrintSql();

            updateStatement = db.compileStatement(updateSql);
            for (int i = 0; i < voicePrints.size(); i++) {

                updateStatement.bindString(1, voicePrints.get(i).getVpName());
                updateStatement.bindString(2, voicePrints.get(i).getVpId());
                updateStatement.bindString(3, voicePrints.get(i).getSentenceId());
                updateStatement.bindString(4, voicePrints.get(i).getNoteId());
                int changed = updateStatement.executeUpdateDelete();
                if (changed <= 0) { // 不存在
                    // The insert statement is compiled only on the first miss and reused for later
                    // ones.
                    if (insertStatement == null) {
                        insertSql = SqlStatements.insertVoicePrintSql();
                        insertStatement = db.compileStatement(insertSql);
                    }
                    insertStatement.bindString(1, voicePrints.get(i).getSentenceId());
                    insertStatement.bindString(2, voicePrints.get(i).getNoteId());
                    insertStatement.bindString(3, voicePrints.get(i).getVpId());
                    insertStatement.bindString(4, voicePrints.get(i).getVpName());
                    insertStatement.executeInsert();
                }
            }

        } catch (Exception e) {
            return success;
        } finally {
            if (insertStatement != null) {
                insertStatement.close();
            }
            if (updateStatement != null) {
                updateStatement.close();
            }
            closeDatabase(db);
        }
        success = true;
        return success;
    }

    public synchronized boolean updateVoicePrintName(String id, String name, String noteId) {
        // Binds name, note id and id in that order, so updateVoicePrintNameSql must expect them
        // that way. Returns true when execSQL ran without an exception.
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(noteId)) {
            return false;
        }
        SQLiteDatabase db = null;
        String sql;
        boolean success = false;
        try {
            db = databaseHelper.getWritableDatabase();
            if (db == null) {
                return success;
            }
            sql = SqlStatements.updateVoicePrintNameSql();
            db.execSQL(sql, new Object[]{name, noteId, id});
        } catch (Exception e) {
            return success;
        } finally {
            closeDatabase(db);
        }
        success = true;
        return success;
    }

    public List<VoicePrint> listVoicePrints(String noteId) {
        // Reads vp id, vp name and sentence id from each row, taking the note id from the argument
        // rather than a column. Returns null for an empty id, an empty list for no rows, and the
        // prints read so far on a failure. Unlike its neighbours, it is not synchronized.
        if (TextUtils.isEmpty(noteId)) {
            return null;
        }
        Cursor cursor = null;
        List<VoicePrint> voicePrintList = null;

        try {
            SQLiteDatabase db = databaseHelper.getReadableDatabase();
            if (db == null) {
                return null;
            }
            String sql = SqlStatements.selectNoteVoicePrintsSql();
            cursor = db.rawQuery(sql, new String[]{
                    noteId
            });
            voicePrintList = new ArrayList<>();
            while (cursor.moveToNext()) {
                VoicePrint voicePrint = new VoicePrint();
                voicePrint.setVpId(cursor.getString(cursor.getColumnIndex("vp_id")));
                voicePrint.setVpName(cursor.getString(cursor.getColumnIndex("vp_name")));
                voicePrint.setSentenceId(cursor.getString(cursor.getColumnIndex("sentence_id")));
                voicePrint.setNoteId(noteId);
                voicePrintList.add(voicePrint);
            }

        } catch (Exception e) {
        } finally {
            closeCursor(cursor);
        }
        return voicePrintList;
    }


    /**
     * Does nothing for null, so finally blocks can call it whether or not the database was opened.
     */
    private void closeDatabase(SQLiteDatabase db) {
        if (db != null) {
            db.close();
        }
    }

    /**
     * Same null guard for cursors, which stay null when a method returned before running its
     * query.
     */
    private void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Parses a stored decimal string and returns -1 when it is null or not a number; e.g. "1500"
     * gives 1500 and "abc" gives -1.
     */
    private long getLong(String time) {
        long result = -1;
        try {
            result = Long.parseLong(time);
        } catch (Exception e) {

        }
        return result;
    }


}
