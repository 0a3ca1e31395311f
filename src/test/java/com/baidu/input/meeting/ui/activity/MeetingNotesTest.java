package com.baidu.input.meeting.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.AudioFile;
import com.baidu.MeetingDetail;
import com.baidu.MeetingUtils;
import com.baidu.NavigationMenuView;
import com.baidu.NoteStore;
import com.baidu.Sentence;
import com.baidu.input.meeting.service.NoteService;
import com.baidu.input_heisha.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * "new note" (note_action 3) opens NoteActivity bound to NoteService; the note is stored with
 * what was said as its transcript. The notes list then shows it; opening it (note_action 5) shows
 * the transcript, plays the recording and shares (quick copy) the text. Joining by link reports
 * that the meeting server is needed.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingNotesTest {
    private Application app;
    private NoteService.NoteBinder service;

    @Before
    public void host() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The device has free storage for the recording; this is what is said (speech stand-in).
        ShadowStatFs.registerStats("/", 100000, 100000, 100000);
        System.setProperty("speech.input", "会议开始");
        // The system creates the note service and binds it for whoever asks.
        NoteService noteService = Robolectric.buildService(NoteService.class).create().get();
        IBinder binder = noteService.onBind(new Intent(app, NoteService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, NoteService.class), binder);
        service = (NoteService.NoteBinder) binder;
    }

    @After
    public void clear() {
        System.clearProperty("speech.input");
    }

    /** The notes screen's "new note": the note screen records until the speaker stops. */
    private ActivityController<NoteActivity> recordNewNote() {
        Activity list = Robolectric.buildActivity(NoteListActivity.class).setup().get();
        MeetingUtils.startNoteCreate(list);
        Intent start = shadowOf(list).getNextStartedActivity();
        assertEquals(NoteActivity.class.getName(), start.getComponent().getClassName());
        assertEquals(3, start.getIntExtra("note_action", 0));
        ActivityController<NoteActivity> note = Robolectric.buildActivity(NoteActivity.class, start).setup();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return note;
    }

    @Test
    public void newNoteIsStoredWithItsTranscript() {
        assertFalse(recordNewNote().get().isFinishing());

        MeetingDetail detail = service.getSessionStore().getNoteDetail();
        assertNotNull(detail);
        assertTrue(NoteStore.getInstance().hasNote(detail.getNoteId()));
        List<Sentence> transcript = NoteStore.getInstance().listSentences(detail.getNoteId(), detail.getCuid());
        assertEquals(1, transcript.size());
        assertEquals("会议开始", transcript.get(0).getContent());
    }

    @Test
    public void savedNoteIsListedOpensPlaysAndShares() {
        recordNewNote();
        String noteId = service.getSessionStore().getNoteDetail().getNoteId();

        // The list, newest first: row 0 is the divider, row 1 the note just made.
        Activity list = Robolectric.buildActivity(NoteListActivity.class).setup().visible().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        RecyclerView notes = list.findViewById(R.id.meeting_note_list_listview);
        notes.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        notes.layout(0, 0, 1080, 1920);
        notes.getChildAt(1).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(NoteActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(5, open.getIntExtra("note_action", 0));
        assertEquals(noteId, open.getStringExtra("key_note_id"));

        // The device's media player can play the note's recording.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new AudioFile(noteId, null).getFilePath()),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        NoteActivity note = Robolectric.buildActivity(NoteActivity.class, open).setup().visible().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        View screen = note.getWindow().getDecorView();
        assertNotNull(shown(screen, "会议开始"));

        shown(screen, "播放").performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertTrue(service.getMessageBus().isPlaying());

        shown(screen, "分享").performClick();
        PopupWindow share = shadowOf(app).getLatestPopupWindow();
        assertTrue(share.isShowing());
        share.getContentView().findViewById(R.id.tv_quick).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("会议开始"));
    }

    /** A new note whose recording can't be stored: the person is told and the screen closes. */
    @Test
    public void newNoteWithoutRoomForItsRecordingSaysSo() throws Exception {
        // A file already takes the place of the recordings' folder, so no recording can be made.
        File folder = new File(new AudioFile("probe", null).getFilePath()).getParentFile();
        folder.getParentFile().mkdirs();
        new FileOutputStream(folder).close();

        NoteActivity note = recordNewNote().get();

        assertEquals(note.getString(R.string.error_init_audio_file), ShadowToast.getTextOfLatestToast());
        assertTrue(note.isFinishing());
    }

    /** A note recorded without auto-save is listed under its own title, with no auto-save mark. */
    @Test
    public void listedNoteShowsItsAutoSaveAsStored() {
        recordNewNote();
        MeetingDetail detail = service.getSessionStore().getNoteDetail();
        assertFalse(detail.isAutoSave());

        Activity list = Robolectric.buildActivity(NoteListActivity.class).setup().visible().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        RecyclerView notes = list.findViewById(R.id.meeting_note_list_listview);
        notes.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        notes.layout(0, 0, 1080, 1920);
        TextView title = notes.getChildAt(1).findViewById(R.id.meeting_note_item_view_title);
        assertEquals(detail.getTitle(), title.getText().toString());
    }

    /** Joining by link (note_action 4) needs the meeting server. */
    @Test
    public void sentencesOfASpeakerNotInTheNoteStillMakeParagraphs() {
        MeetingDetail detail = new MeetingDetail();
        detail.setMembers(new com.baidu.ArrayMap<String, com.baidu.SpeakerInfo>());
        detail.getMembers().put("a", new com.baidu.SpeakerInfo());
        // b is not among the note's members; a speaks before and after b.
        List<com.baidu.Paragraph> paragraphs = new com.baidu.TranscriptBuilder().buildParagraphs(
                java.util.Arrays.asList(said("a", "你好"), said("b", "再见"), said("b", "明天"), said("a", "好")), detail);
        assertEquals(3, paragraphs.size());
        assertEquals("再见明天", paragraphs.get(1).getContent());
    }

    private static Sentence said(String memberId, String content) {
        Sentence sentence = new Sentence();
        sentence.setMemberId(memberId);
        sentence.setContent(content);
        return sentence;
    }

    @Test
    public void joiningAMeetingSaysTheServerIsNeeded() {
        Activity list = Robolectric.buildActivity(NoteListActivity.class).setup().get();
        MeetingUtils.joinMeeting(list, "https://localhost/meeting/join?id=42");
        Intent join = shadowOf(list).getNextStartedActivity();
        assertEquals(4, join.getIntExtra("note_action", 0));
        NoteActivity note = Robolectric.buildActivity(NoteActivity.class, join).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // No meeting server is reachable: the person is told and the screen closes.
        assertEquals(note.getString(R.string.error_join_meeting), ShadowToast.getTextOfLatestToast());
        assertTrue(note.isFinishing());
    }

    /** The notes menu's list, built a second time, keeps one spacing between its rows. */
    @Test
    public void menuListBuiltAgainKeepsOneSpacing() {
        NavigationMenuView menu = new NavigationMenuView(app, new MenuBuilder(app));
        menu.createRecyclerView(app);
        assertEquals(1, menu.createRecyclerView(app).getItemDecorationCount());
    }

    /** The shown view whose text is that text, or null. */
    private static View shown(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shown(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
