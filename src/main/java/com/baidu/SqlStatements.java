package com.baidu;

/**
 * The SQL of the meeting-note store (NoteStore; tables made by NoteDatabaseHelper). Every value is
 * a '?' parameter bound by the caller; only table names (t_sentence / t_merge_sentence) and the
 * "( ?, ... )" id list are put into the text.
 */
public final class SqlStatements {
    private SqlStatements() {
    }

    public static String selectNoteByIdSql() {
        return "SELECT * FROM t_note WHERE note_id = ?";
    }

    public static String noteIdWhereClause() {
        return "note_id = ?";
    }

    /** Binds: deleted flag, note id. */
    public static String updateNoteDeletedSql() {
        return "UPDATE t_note SET deleted = ? WHERE note_id = ?";
    }

    /** Binds: deleted flag, note id. */
    public static String deleteNoteSql() {
        return "UPDATE t_note SET deleted = ? WHERE note_id = ?";
    }

    /** Binds: member id, member name. */
    public static String insertMemberSql() {
        return "INSERT OR REPLACE INTO t_member (id, name) VALUES (?, ?)";
    }

    /** Binds: member id, note id, member status, last sync time. */
    public static String insertMemberNoteSql() {
        return "INSERT OR REPLACE INTO t_member_note (member_id, note_id, member_status, last_sync_time) VALUES (?, ?, ?, ?)";
    }

    /**
     * The notes of a member (binds: member id, deleted flag), with titleIndex >= 0 only those of
     * that title index (a third bind).
     */
    public static String countSentencesSql(int titleIndex) {
        return "SELECT COUNT(*) AS count FROM t_note n INNER JOIN t_member_note m ON n.note_id = m.note_id"
                + " WHERE m.member_id = ? AND n.deleted = ?" + (titleIndex >= 0 ? " AND n.title_index = ?" : "");
    }

    /** The highest title index of a member's notes (binds: member id[, note type]). */
    public static String selectTitleIndexSql(int titleId) {
        return "SELECT MAX(n.title_index) AS title_index FROM t_note n INNER JOIN t_member_note m ON n.note_id = m.note_id"
                + " WHERE m.member_id = ?" + (titleId >= 0 ? " AND n.note_type = ?" : "");
    }

    /** Binds: status, note id. */
    public static String insertIdListSql() {
        return "INSERT OR REPLACE INTO t_note_status (status, note_id) VALUES (?, ?)";
    }

    /** Binds: status, note id. */
    public static String insertStatusItemSql() {
        return "INSERT OR REPLACE INTO t_note_status (status, note_id) VALUES (?, ?)";
    }

    public static String selectMemberByIdSql() {
        return "SELECT * FROM t_member WHERE id = ?";
    }

    public static String memberIdWhereClause() {
        return "id = ?";
    }

    public static String selectNoteMembersSql() {
        return "SELECT m.id AS id, m.name AS name, mn.last_sync_time AS last_sync_time, mn.member_status AS member_status"
                + " FROM t_member m INNER JOIN t_member_note mn ON m.id = mn.member_id WHERE mn.note_id = ?";
    }

    public static String selectAudioByIdSql() {
        return "SELECT * FROM t_audio WHERE id = ?";
    }

    public static String audioIdWhereClause() {
        return "id = ?";
    }

    public static String selectNoteAudiosSql() {
        return "SELECT * FROM t_audio WHERE note_id = ? ORDER BY CAST(stm AS INTEGER)";
    }

    /** Binds: sentence id, note id[, member id when not merged]. */
    public static String selectSentenceSql(String table, int useMerge) {
        return "SELECT * FROM " + table + " WHERE " + sentenceWhereClause(useMerge);
    }

    public static String sentenceWhereClause(int useMerge) {
        return useMerge == 1 ? "id = ? AND note_id = ?" : "id = ? AND note_id = ? AND member_id = ?";
    }

    /** Binds: id, member id, note id, content, stm, etm, start time, end time. */
    public static String insertSentenceSql(String table) {
        return "INSERT INTO " + table + " (id, member_id, note_id, content, stm, etm, start_time, end_time)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
    }

    public static String selectNoteSentencesSql(String table) {
        return "SELECT * FROM " + table + " WHERE note_id = ?";
    }

    public static String selectMemberSentencesSql(String table) {
        return "SELECT * FROM " + table + " WHERE note_id = ? AND member_id = ?";
    }

    public static String selectMemberNoteSql() {
        return "SELECT * FROM t_member_note WHERE note_id = ? AND member_id = ?";
    }

    public static String memberNoteWhereClause() {
        return "note_id = ? AND member_id = ?";
    }

    /** The notes of a member, newest first (binds: member id). */
    public static String selectUserNotesSql() {
        return "SELECT n.* FROM t_note n INNER JOIN t_member_note m ON n.note_id = m.note_id"
                + " WHERE m.member_id = ? AND n.deleted = 0 ORDER BY CAST(n.create_time AS INTEGER) DESC";
    }

    /**
     * The first sentence of each note in ids (a "( ?, ?, ... )" list bound with the note ids):
     * SQLite takes the bare columns from the row of the MIN.
     */
    public static String selectSentenceContentsSql(String table, String ids) {
        return "SELECT note_id, content, MIN(CAST(start_time AS INTEGER)) AS first_time FROM " + table
                + " WHERE note_id IN " + ids + " GROUP BY note_id";
    }

    /** Binds: voice print name, voice print id, sentence id, note id. */
    public static String updateVoicePrintSql() {
        return "UPDATE t_voice_print SET vp_name = ?, vp_id = ? WHERE sentence_id = ? AND note_id = ?";
    }

    /** Binds: sentence id, note id, voice print id, voice print name. */
    public static String insertVoicePrintSql() {
        return "INSERT INTO t_voice_print (sentence_id, note_id, vp_id, vp_name) VALUES (?, ?, ?, ?)";
    }

    /** Binds: name, note id, voice print id. */
    public static String updateVoicePrintNameSql() {
        return "UPDATE t_voice_print SET vp_name = ? WHERE note_id = ? AND vp_id = ?";
    }

    public static String selectNoteVoicePrintsSql() {
        return "SELECT * FROM t_voice_print WHERE note_id = ?";
    }
}
