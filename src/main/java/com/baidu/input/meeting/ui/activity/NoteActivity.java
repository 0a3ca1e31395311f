/*
 * Runs the note-taking screen: it binds to NoteService and, once connected, creates, joins or
 * opens a note, chosen by intent extras. Success callbacks run setupNote, which connects the
 * views, the playback bus and a RecordController so that recording and playback events reach every
 * view. Buttons, title-bar and result-view events turn into numbered recording signals sent
 * through controlRecording, whose results return to onGetLastVoicePrint. Exit goes through
 * handleExit, which either shows a confirm dialog or ends the note; finishNote then leads to
 * onFinishNoteSuc, which unbinds and stops the service and finishes the activity. Most fields stay
 * null until the service connects and setupNote completes, which is why several methods check them
 * first.
 */
package com.baidu.input.meeting.ui.activity;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.MessageQueue;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.baidu.AsrResult;
import com.baidu.AudioFile;
import com.baidu.CallAwareAudioController;
import com.baidu.ClipStore;
import com.baidu.LoadingDialog;
import com.baidu.EventTraceLog;
import com.baidu.MeetingDetail;
import com.baidu.MeetingRecord;
import com.baidu.MeetingUtils;
import com.baidu.MessageBus;
import com.baidu.NoteCallback;
import com.baidu.NoteHintDialog;
import com.baidu.NoteLoader;
import com.baidu.NoteStateCallback;
import com.baidu.Paragraph;
import com.baidu.PermissionManager;
import com.baidu.CompatPermissionRequester;
import com.baidu.PermissionUtil;
import com.baidu.QrCodeScanner;
import com.baidu.RecordController;
import com.baidu.RecordLimitListener;
import com.baidu.RecordManager;
import com.baidu.RecognitionError;
import com.baidu.RecognitionListener;
import com.baidu.Sentence;
import com.baidu.SentenceUpdateListener;
import com.baidu.input.meeting.share.NoteShareDialog;
import com.baidu.SpeakerInfo;
import com.baidu.SpeakerSegment;
import com.baidu.StateCallback;
import com.baidu.StatisticsManager;
import com.baidu.ToastUtil;
import com.baidu.TranscriptRecorder;
import com.baidu.VoicePrint;
import com.baidu.VoicePrintResult;
import com.baidu.input.meeting.service.NoteService;
import com.baidu.input.meeting.ui.view.HintAreaView;
import com.baidu.input.meeting.ui.view.MediaBottomBar;
import com.baidu.input.meeting.ui.view.MediaTimer;
import com.baidu.input.meeting.ui.view.MembersView;
import com.baidu.input.meeting.ui.view.NoteRecordWaveView;
import com.baidu.input.meeting.ui.view.NoteTitleBar;
import com.baidu.input.meeting.ui.view.ResultView;
import com.baidu.input.network.util.NetworkStateReceiver;
import com.baidu.input_heisha.R;
import com.baidu.util.CommonUtils;
import com.baidu.util.MiVibrateUtil;
import com.google.gson.Gson;

import java.util.List;

/**
 * The activity is itself the listener for every interface it implements; many of the callbacks
 * below are empty and only satisfy those interfaces.
 */
public class NoteActivity extends AppCompatActivity implements ServiceConnection,
CallAwareAudioController.RingListener, QrCodeScanner.QrCodeResultCallback, NoteCallback,
NoteStateCallback, AudioFile.AudioFileListener, RecordController.RecordListener, RecordLimitListener,
NoteHintDialog.OnCancelListener, NoteHintDialog.OnOkListener, SentenceUpdateListener, RecognitionListener,
MediaBottomBar.OnMediaBtnClickListener, MembersView.OnMemberSelectedListener,
NoteRecordWaveView.OnMarkerTouchedChangedListener, NoteTitleBar.OnNoteTitleBarEventListener,
ResultView.OnResultViewEventListener{

    /**
     * Set only in onServiceConnected; it supplies the session store, the playback bus and the
     * recognizer.
     */
    private NoteService.NoteBinder serviceBinder;
    /**
     * Session store from the service binder, used for creating, opening, joining, updating and
     * finishing notes; onDestroy sets it back to null, so later callbacks check it first.
     */
    private RecordManager noteController;
    private MessageBus mediaPlayer; // 播放控制器

    private NoteTitleBar titleBar;
    private MembersView membersView;
    private ResultView resultView;
    private MediaTimer mediaTimer;
    private NoteRecordWaveView waveView;
    private HintAreaView hintAreaView;
    private MediaBottomBar mediaBottomBar;
    private View shadowView;

    private NoteShareDialog shareDialog;
    private LoadingDialog loadingDialog = new LoadingDialog();
    /**
     * Constructed with this activity as its QR code result callback; onActivityResult forwards
     * results to it.
     */
    private QrCodeScanner activityResultHandler = new QrCodeScanner(this);
    private NoteHintDialog confirmDialog = new NoteHintDialog(this);
    public void setIsUsingOfflineVoice(boolean usingOffline) {
    }
    /**
     * 事件
     */

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        serviceBinder = (NoteService.NoteBinder) binder;
        noteController = serviceBinder.getSessionStore();
        mediaPlayer = serviceBinder.getMessageBus();
        // Created per connection and registered for phone ring events, so an incoming call reaches
        // onRing and pauses recording.
        noteClient = new CallAwareAudioController(this);
        noteClient.registerPhoneListener(this, this);

        // Extras pick the flow: note_action defaults to 3 (create), note_type to 0 and
        // note_member_num to 1 when absent.
        noteAction = getIntent().getIntExtra("note_action", 3);
        noteType = getIntent().getIntExtra("note_type", 0);
        memberNum = getIntent().getIntExtra("note_member_num", 1);
        // Defaults to the "creating" text; the join and open branches replace it, and the string
        // is later formatted with the note type's display name.
        int message = R.string.note_creating;
        switch (noteAction) {
            case 3:
                // 启动note创建流程
                noteController.createNote(this, noteType, memberNum);
                break;
            case 4:
                String url = getIntent().getStringExtra("meeting_jion_url");
                noteController.joinMeeting(url);
                message = R.string.note_jioning;
                break;
            case 5: // 打开note
                String noteId = getIntent().getStringExtra("key_note_id");
                // Results come back through onCreateNoteSuc, onJoinMeetingSuc or onOpenNoteSuc;
                // failures come through onPollError with codes -2, -3 and -5.
                noteController.openNote(noteId);
                message = R.string.note_opening;
                StatisticsManager.getInstance().addCount(714);
                break;
            default:
                break;
        }
        noteController.addNoteCallback(this);
        // The dialog stays up until setupNote dismisses it at the end of a successful setup.
        loadingDialog.show(this, String.format(getString(message), MeetingUtils.getNoteTypeName(this, noteType)));
    }

    @Override
    public void onCreateNoteSuc(MeetingDetail detail) {
        setupNote(detail);
        // recordManager is assigned only at the end of setupNote, so it stays null when audio file
        // init failed and no recording is attempted.
        if (recordManager != null) {
            startRecord(memberNum);
        }
    }

    @Override
    public void onOpenNoteSuc(MeetingDetail detail) {
        // Opened notes start no recording; setupNote prepares playback instead because noteAction
        // is 5.
        setupNote(detail);
    }

    /**
     * Runs after each successful create, open or join, in a fixed order: init the audio file, look
     * up and bind the views, reconcile durations, register note and player listeners, prepare
     * playback when opening, and build the record controller with its listeners.
     */
    private void setupNote(MeetingDetail detail) {
        noteId = detail.getNoteId();
        audioFile = new AudioFile(noteId, this);
        // On failure it returns before any view or recordManager is assigned, so later calls that
        // test those fields for null do nothing.
        if (!audioFile.initFile()) {
            ToastUtil.show(this,  getString(R.string.error_init_audio_file), Toast.LENGTH_LONG);
            noteController.finishNote(null);
            return;
        }
        // Views are looked up here rather than in onCreate, so these fields are null until a note
        // has been set up.
        titleBar = (NoteTitleBar) findViewById(R.id.note_title_bar);
        titleBar.setOnNoteTitleBarEvent(this);
        membersView = (MembersView) findViewById(R.id.members_list);
        membersView.setOnMemberSelected(this);
        resultView = (ResultView) findViewById(R.id.result_view);
        resultView.setOnResultViewEvent(this);
        resultView.setUpdateSentenceListener(NoteActivity.this);
        // Title focus events go straight to the result view.
        titleBar.setOnTitleFocusListener(resultView);
        mediaTimer = (MediaTimer) findViewById(R.id.timer);
        waveView = (NoteRecordWaveView) findViewById(R.id.wave_view);
        waveView.setOnMarkerTouchedChanged(this);
        shadowView = findViewById(R.id.media_shadow);
        mediaBottomBar = (MediaBottomBar) findViewById(R.id.media_bottom_bar);
        mediaBottomBar.setOnMediaBtnClick(this);
        hintAreaView = (HintAreaView) findViewById(R.id.hint_area);
        // 设置视图的数据
        bindNoteData(detail);
        adjustSentenceDurations(); // 调整时间戳
        // 注册回调
        noteController.addNoteCallback(this);
        // The title bar and result view receive the same note callbacks as this activity, so title
        // and content changes reach them directly.
        noteController.addNoteCallback(titleBar);
        noteController.addNoteCallback(resultView);

        // Five player listeners receive each playback event; this activity only acts on prepare
        // and error, and the views handle progress and state.
        mediaPlayer.addPlayerListener(NoteActivity.this);
        mediaPlayer.addPlayerListener(waveView);
        mediaPlayer.addPlayerListener(mediaBottomBar);
        mediaPlayer.addPlayerListener(mediaTimer);
        mediaPlayer.addPlayerListener(resultView);
        // Only the open flow loads existing audio now; create and join flows load it after a save
        // with action 9 in onGetLastVoicePrint.
        if (noteAction == 5) {
            mediaPlayer.setDataSource(audioFile.getFilePath());
            mediaPlayer.prepareAsync();
        }
        // One controller per setup wraps the service recognizer; the transcript recorder writes
        // through the session store next to the audio file path.
        recordManager = new RecordController(serviceBinder.getRecognizer());
        recordTask = new TranscriptRecorder(noteController, audioFile.getFilePath());
        recordManager.register(recordTask);
        recordManager.register(audioFile);
        // The casts pick which register overload is used, because this class and several views
        // implement both RecognitionListener and RecordLimitListener; the wave view, timer and
        // result view are registered under both.
        recordManager.register((RecognitionListener) this);
        recordManager.register(noteClient);
        recordManager.register((RecognitionListener) waveView);
        recordManager.register((RecognitionListener) mediaTimer);
        recordManager.register((RecognitionListener) resultView);
        recordManager.register(serviceBinder);
        recordManager.register((RecordLimitListener) this);
        recordManager.register(mediaBottomBar);
        recordManager.register((RecordLimitListener) mediaTimer);
        recordManager.register((RecordLimitListener) waveView);
        recordManager.register((RecordLimitListener) resultView);
        loadingDialog.dismiss();
    }

    /**
     * Reconciles stored record durations with the audio file length. Lengths up to 44 bytes count
     * as no audio, and every duration becomes 0. Otherwise the audio length in ms is compared with
     * the sum of durations, and if they differ by more than 10 ms the last record takes the
     * remainder. Example: 320044 bytes gives 320000/32 = 10000 ms; records 4000, 3000 and 2500 sum
     * to 9500, so the last becomes 10000-4000-3000 = 3000.
     */
    private void adjustSentenceDurations() {
        if (noteController == null) {
            return;
        }
        List<MeetingRecord> sentences = noteController.getNoteDetail().getRecords();
        if (sentences == null) {
            return;
        }
        int len = sentences.size();
        if (len <= 0) {
            return;
        }
        // Each zeroed record is written back through updateRecord so the stored note matches.
        if (audioFile.getFileLength() <= 44) {
            for (MeetingRecord sentence : sentences) {
                sentence.setDuration(0);
                noteController.updateRecord(sentence);
            }
            return;
        }
        long sumWithSelf = 0;
        for (MeetingRecord sentence: sentences) {
            sumWithSelf += sentence.getDuration();
        }
        // Only bytes past the first 44 count as audio, at 32 bytes per millisecond as the existing
        // note says.
        long pcmDuration = (long) ((audioFile.getFileLength() - 44) / 32.0f); // 每ms 32byte
        pcmDuration = pcmDuration < 0 ? 0: pcmDuration;
        // Gaps of up to 10 ms are accepted as they are.
        if (Math.abs(sumWithSelf - pcmDuration) > 10) {
            MeetingRecord last = sentences.get(len - 1);
            // Walks back from the second-to-last record, subtracting each earlier duration so that
            // only the last record absorbs the difference.
            for (int i = len - 2; i >= 0; i--) {
                pcmDuration -= sentences.get(i).getDuration();
            }
            last.setDuration(pcmDuration);
            noteController.updateRecord(last);
        }
    }

    /**
     * Pushes the same detail object into six views; called after setup and again on each status
     * change.
     */
    private void bindNoteData(MeetingDetail detail) {
        titleBar.bindData(detail);
        membersView.bindData(detail);
        resultView.bindData(detail);
        mediaTimer.bindData(detail);
        waveView.bindData(detail);
        mediaBottomBar.bindData(detail);
    }

    /**
     * Checks run in this order: free space, maximum length, permissions, then network state. Any
     * failure shows a toast and stops. The request is built with the resume flag false, while
     * controlRecording passes true.
     */
    private void startRecord(final int  memberCount) {
        if (audioFile.isNoMoreSpace()) {
            ToastUtil.show(this, R.string.error_record_no_more_space_no_resume, Toast.LENGTH_LONG);
            return;
        }
        if (audioFile.isMaxReached()) {
            ToastUtil.show(this, R.string.note_record_max_reached_no_resume, Toast.LENGTH_LONG);
            return;
        }

        String[] permissions = new String[] {
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        // Missing permissions are requested with code 8; onRequestPermissionsResult calls
        // startRecord again once they are granted.
        if (PermissionUtil.checkAllPermissions(permissions)) {
            // The network check is asynchronous; recording starts only in onOpen, and onClose only
            // shows a toast.
            NetworkStateReceiver.requestNetworkState(new StateCallback() {
                @Override
                public void onOpen() {
                    recordManager.start(MeetingUtils.createRequest(noteId, memberCount, false));
                }

                @Override
                public void onClose() {
                    ToastUtil.show(NoteActivity.this, R.string.error_network, Toast.LENGTH_LONG);
                }
            });
        } else {
            CompatPermissionRequester.requestPermissions(this, permissions, 8);
        }
    }

    /**
     * Sends a numbered signal to the record controller with this activity as callback;
     * onGetLastVoicePrint handles actions 8, 9 and 10, the same values sent from this class. Does
     * nothing before setupNote has built the controller.
     */
    private void controlRecording(int signal) {
        if (recordManager == null) {
            return;
        }
        recordManager.control(signal,
                MeetingUtils.createRequest(noteId, memberNum, true), this);
    }

    /**
     * Changes the status on the shared detail object, then rebinds all views and re-reconciles
     * durations; called with 5 after a save with action 9.
     */
    private void setNoteStatus(int status) {
        MeetingDetail detail = noteController.getNoteDetail();
        detail.setStatus(status);
        bindNoteData(detail);
        adjustSentenceDurations();
    }

    @Override
    public void onPCSyncSucc() {
        ToastUtil.show(this, R.string.pc_sync_success, Toast.LENGTH_LONG);
    }

    /**
     * Create (-2), open (-5) and join (-3) errors end the note; PC sync (-9) and finish (-7)
     * errors only show a toast. Other codes are ignored.
     */
    @Override
    public void onPollError(int error) {
        String type = MeetingUtils.getNoteTypeName(this, noteType);
        switch (error) {
            case -2:
                ToastUtil.show(this, String.format(getString(R.string.error_create), type), Toast.LENGTH_LONG);
                noteController.finishNote(null);
                break;
            case -5:
                ToastUtil.show(this, String.format(getString(R.string.error_open), type), Toast.LENGTH_LONG);
                noteController.finishNote(null);
                break;
            case -3:
                ToastUtil.show(this, getString(R.string.error_join_meeting), Toast.LENGTH_LONG);
                noteController.finishNote(null);
                break;
            case -9:
                ToastUtil.show(this, getString(R.string.error_pc_sync), Toast.LENGTH_LONG);
                break;
            case -7:
                ToastUtil.show(this, getString(R.string.error_finish_note), Toast.LENGTH_LONG);
                break;
            default:
                break;
        }
    }

    /**
     * Used as a periodic tick to refresh the notification text with the timer's current recording
     * time.
     */
    @Override
    public void onVolume(int volume, int period) {
        // 更新通知栏时间
        serviceBinder.updateNotification(mediaTimer.getRecordTimeText());
    }

    @Override
    public void onFinish(String noteId, RecognitionError error, String vadType, String partialResult,
                         AsrResult result, int errorCode) {
        // Sub-error 3001 is treated as the microphone being in use and ends the note; any other
        // error only warns. Both cases vibrate for 300 ms when a decor view exists.
        if (result != null && result.isError()) {
            int bodyErrorCode = result.getSubErrorCode();
            int message;
            if (bodyErrorCode == 3001) {
                message = R.string.error_mic_in_use;
                // 麦克风占用，直接退出
                noteController.finishNote(null);
            } else {
                message = R.string.error_vocie_recod;
            }
            if (getWindow() != null && getWindow().getDecorView() != null) {
                MiVibrateUtil.vibrate(getWindow().getDecorView(), 300);
            }
            ToastUtil.show(this, message, Toast.LENGTH_LONG);
        }
        // Results longer than two characters are parsed with Gson as voice prints.
        if (!TextUtils.isEmpty(partialResult) && partialResult.length() > 2) {
            try {
                VoicePrintResult voicePrintResult = jsonParser.fromJson(partialResult, VoicePrintResult.class);
                List<VoicePrint> voicePrints = voicePrintResult.getVoicePrints();
                int size = voicePrints.size();
                // Fewer than 100 prints are passed whole; from 100 up only the last 10 are kept.
                // For example, 150 prints gives subList(140, 150).
                if (size < 100) {
                    noteController.updateVoicePrints(voicePrintResult.getVoicePrints(), false);
                } else {
                    noteController.updateVoicePrints(voicePrints.subList(size - 10, size), false);
                }
            } catch (Exception e) {
                EventTraceLog.log(1287,
                        "parse error : " + e.getMessage());
            }
        }
    }

    @Override
    public void onBegin(String noteId) {
    }

    @Override
    public void onEnd(String noteId) {
    }

    // 后退键判定
    @Override
    public void onBackPressed() {
        // A back press is an explicit exit, so a confirm dialog may appear instead of exiting at
        // once.
        handleExit(true);
    }

    // 退出当前会议，处理各种状态下的各种情况
    private void handleExit(boolean explicitly) {
        MeetingDetail detail = noteController.getNoteDetail();
        // With no detail it returns before setting finishedFlag, so a later onStop can try again.
        if (detail == null) {
            return;
        }
        if (recordingStarted) {
            if (explicitly) {
                String tip = getString(R.string.note_exit_hint_record);
                // This dialog passes false and no cancel listener; the status 3/4 dialog below
                // passes true and this activity as cancel listener, whose onCancleClick deletes
                // the note.
                confirmDialog.showHintWithClose(getString(R.string.note_hint),
                        String.format(getString(R.string.note_recording_exit_hint), tip),
                        false, getString(R.string.bt_save), getString(R.string.bt_cancel),
                        this, null);
            } else {
                if (recordManager.isRecording()) {
                    controlRecording(10);
                } else {
                    noteController.finishNote(null);
                }
            }
        } else if (detail.getStatus() == 3
                || detail.getStatus() == 4) {
            // With no recorded data there is nothing to confirm, so signal 10 is sent even for an
            // explicit exit.
            if (recordManager.hasRecordData()) {
                if (explicitly) {
                    String tip = getString(R.string.note_exit_hint_record);
                    confirmDialog.showHintWithClose(getString(R.string.note_hint),
                            String.format(getString(R.string.note_recording_exit_hint), tip),
                            true, getString(R.string.bt_save), getString(R.string.note_no_save),
                            this, this);
                } else {
                    if (recordManager.isRecording()) {
                        controlRecording(10);
                    } else {
                        noteController.finishNote(null);
                    }
                }
            } else {
                controlRecording(10);
            }
        } else {
            // In the playback branch a dialog appears only while audio is playing; otherwise the
            // note ends at once.
            if (mediaPlayer.isPlaying()) {
                if (explicitly) {
                    String tip = getString(R.string.note_exit_hint_play);
                    confirmDialog.showHint(getString(R.string.note_hint),
                            String.format(getString(R.string.note_recording_exit_hint), tip),
                            getString(R.string.note_recording_exit_done),
                            getString(R.string.note_recording_exit_cancle), this);
                } else {
                    if (recordManager.isRecording()) {
                        controlRecording(10);
                    } else {
                        noteController.finishNote(null);
                    }
                }
            } else {
                noteController.finishNote(null);
            }
        }
        // Set on every path past the null check, including when only a dialog was shown, so onStop
        // does not start a second exit.
        finishedFlag = true;
    }

    @Override
    public void onFinishNoteSuc(MeetingDetail detail) {
        finishedFlag = true;
        // serviceBound is cleared before unbinding so onDestroy does not unbind again; stopService
        // uses the intent kept from onCreate.
        if (serviceBound) {
            serviceBound = false;
            unbindService(this);
            stopService(serviceIntent);
            if (audioFile != null) {
                audioFile.close();
            }
        }
        finish();
    }

    @Override
    public void onPlayerPrepared(int status) {
        // Playback volume follows the wave view's volume setting once the player is ready.
        mediaPlayer.setVolume(waveView.getVolumeNum());
    }

    @Override
    public void onPlayerError(int reason) {
        switch (reason) {
            case 1:
                ToastUtil.show(this, R.string.error_player_io, Toast.LENGTH_LONG);
                break;
            case 3:
                ToastUtil.show(this, R.string.error_player_prepare, Toast.LENGTH_LONG);
                // A prepare failure with reason 3 also disables the play button; reason 2 shows
                // the same toast but leaves the button enabled.
                mediaBottomBar.setPlayDisable();
                break;
            case 2:
                ToastUtil.show(this, R.string.error_player_prepare, Toast.LENGTH_LONG);
                break;
            case 0:
                ToastUtil.show(this, R.string.error_player, Toast.LENGTH_LONG);
                break;
            default:
                break;
        }
    }

    @Override
    public void onMediaBtnClick(int viewType) {
        // Buttons 2 and 4 start recording, 3 pauses with signal 8, 7 pauses playback, 9 marks the
        // session as recording and starts, 5 saves with signal 9, 6 plays, and 8 shares.
        switch (viewType) {
            case 2:
                startRecord(memberNum);
                break;
            case 3:
                controlRecording(8);
                break;
            case 4:
                startRecord(memberNum);
                break;
            case 7:
                mediaPlayer.pause();
                break;
            case 9:
                recordingStarted = true;
                StatisticsManager.getInstance().addCount(726);
                startRecord(memberNum);
                break;
            case 5:
                if (titleBar != null) {
                    // Saves any pending title edit before the save signal is sent.
                    titleBar.saveNewTitle();
                }
                MeetingDetail detail = noteController.getNoteDetail();
                // For statuses 3 and 4 a statistic is picked by record mode and voice print mode;
                // case 4 falls through into default, which only breaks.
                switch (detail.getStatus()) {
                    case 3:
                    case 4:
                        if (detail.getRecordMode() == 0) {
                            StatisticsManager.getInstance().addCount(756);
                        } else if (detail.getRecordMode() == 1) {
                            if (detail.isVoicePrintMode()) {
                                StatisticsManager.getInstance().addCount(754);
                            } else {
                                StatisticsManager.getInstance().addCount(752);
                            }
                        }
                    default:
                        break;
                }
                controlRecording(9);
                break;
            case 6:
                StatisticsManager.getInstance().addCount(736);
                mediaPlayer.play();
                break;
            case 8:
                shareResult();
                break;
            default:
                break;
        }
    }

    /**
     * Shares the paragraphs of the result view's focused tab; the dialog is built once and reused.
     * A non-null resultView means setupNote ran, so titleBar is set too.
     */
    private void shareResult() {
        if (resultView != null) {
            List<Paragraph> paragraphs = resultView.getFocusTabContent();
            if (shareDialog == null) {
                shareDialog = new NoteShareDialog(this);
            }
            String mdText = shareDialog.buildShareText(paragraphs, noteId);
            shareDialog.show(getWindow().getDecorView(), titleBar.getTitle(), mdText);
        }
    }

    @Override
    public void onMarkerChanged(float ratio) {
        // The ratio scales the player duration to milliseconds: 60000 ms at ratio 0.25 seeks to
        // 15000.
        mediaPlayer.seekTo((int) (mediaPlayer.getDuration() * ratio));
    }

    @Override
    public void onMarkerChanging(float ratio) {
        // While the marker is dragged only the timer text moves; the actual seek waits for
        // onMarkerChanged.
        mediaTimer.setPlayerTimerCurrent((long) (mediaPlayer.getDuration() * ratio));
    }

    @Override
    public void maxRecordTimeReached() {
        // The save signal 9 runs first, then the toast and a 300 ms vibration.
        controlRecording(9);
        ToastUtil.show(this, R.string.note_max_pcm_file_size_reached, Toast.LENGTH_LONG);
        if (getWindow() != null && getWindow().getDecorView() != null) {
            MiVibrateUtil.vibrate(getWindow().getDecorView(), 300);
        }
    }

    @Override
    public void maxRecordTimeNear() {
        ToastUtil.show(this, R.string.note_max_pcm_file_size_near, Toast.LENGTH_LONG);
    }

    @Override
    public void onNoMoreSpace() {
        // Running out of storage also saves with signal 9; onSpaceLow only warns.
        controlRecording(9);
        ToastUtil.show(this, R.string.error_record_no_more_space, Toast.LENGTH_LONG);
    }

    @Override
    public void onSpaceLow() {
        ToastUtil.show(this, R.string.warning_low_space, Toast.LENGTH_LONG);
    }

    @Override
    public void onNoteTitleBarClick(int type) {
        // Type 0 acts as back, 3 shares, and 4 marks a multi-device save before sending exit
        // signal 10; onDestroy then shows a hint and reopens meeting creation.
        switch (type) {
            case 0:
                onBackPressed();
                break;
            case 3:
                shareResult();
                break;
            case 4:
                StatisticsManager.getInstance().addCount(722);
                multiDeviceSaveFlag = true;
                controlRecording(10);
                break;
            default:
                break;
        }
    }

    @Override
    public void onNoteTitleChanged(String title) {
        if (noteController != null) {
            noteController.updateTitle(title);
        }
    }

    @Override
    public void onNickNameEdit(String selectedMemberId, String newNickName) {
        if (noteController != null) {
            noteController.updateNickName(newNickName);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go to the scanner, which was constructed with this activity as its QR code
        // callback.
        activityResultHandler.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onQrCodeUrlResult(String url) {
        // An empty URL only shows a toast; any other URL goes to the session store.
        if (TextUtils.isEmpty(url)) {
            ToastUtil.show(this, R.string.error_url_empty, Toast.LENGTH_LONG);
        } else {
            noteController.handleQrCodeUrl(url);
        }
    }

    @Override
    public void onMemberSelected(String memberId) {
        noteController.selectMember(memberId);
    }

    @Override
    public void onRing() { // 来电暂停
        // An incoming call pauses recording with signal 8, the same signal as the pause button.
        controlRecording(8);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 8 matches the request made in startRecord; the permissions are checked again
        // through PermissionManager rather than read from grantResults.
        if (8 == requestCode) {
            String[] permissionExplictFors = PermissionManager.getInstance().getPermissionsFor(requestCode);
            if (PermissionUtil.checkAllPermissions(permissionExplictFors)) {
                startRecord(memberNum);
            } else {
                ToastUtil.show(this, R.string.error_vocie_permission, Toast.LENGTH_LONG);
            }
        }
    }

    @Override
    public void onResultViewEvent(int type) {
        // Type 0 toggles playback of the focused sentence, 3 only pauses, 1 hides the media
        // controls and shadow, and 2 shows them again.
        switch (type) {
            case 0:
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                } else {
                    // The audio file holds records back to back, so the sentence's times are
                    // offset by the durations of all earlier records. The search runs from the
                    // last record back to find the one whose span covers the sentence timestamps.
                    // Example: durations 5000 and 8000, sentence in the second record at 1200–3400
                    // plays 6200–8400. With no match nothing plays.
                    Sentence sentence = resultView.getFocusSentence();
                    long st = sentence.getStartTimestamp();
                    long ed = sentence.getEndTimestamp();
                    List<MeetingRecord> records = noteController.getNoteDetail().getRecords();
                    for (int i = records.size() - 1; i >= 0; i--) { // 定位往前找
                        MeetingRecord record = records.get(i);
                        if (record.getStartTimestamp() <= st
                                && record.getStartTimestamp() + record.getDuration() >= ed) {
                            long shift = 0;
                            for (int j = 0; j < i; j++) {
                                shift += records.get(j).getDuration();
                            }
                            mediaPlayer.playRange((int) (sentence.getStartTime() + shift),
                                    (int) (shift + sentence.getEndTime()));
                            break;
                        }
                    }
                }
                break;
            case 3:
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
                break;
            case 1:
                mediaBottomBar.setVisibility(View.GONE);
                waveView.setVisibility(View.GONE);
                mediaTimer.setVisibility(View.GONE);
                shadowView.setVisibility(View.GONE);
                break;
            case 2:
                mediaBottomBar.setVisibility(View.VISIBLE);
                waveView.setVisibility(View.VISIBLE);
                mediaTimer.setVisibility(View.VISIBLE);
                shadowView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onUpdateSentence(Sentence sentence) {
        if (noteController != null) {
            // Edits from the result view are persisted through the session store.
            noteController.updateSentence(sentence);
        }
    }

    @Override
    public void onOkBtnClick() {
        // OK in any exit dialog runs the non-explicit exit path, which acts without asking again.
        handleExit(false);
    }

    @Override
    public void onCancleClick() {
        // The no-save choice sends control -1 with no request or callback, then deletes the note
        // before ending it.
        recordManager.control(-1, null, null);
        noteController.deleteNote(noteId);
        noteController.finishNote(null);
    }

    @Override
    public void onGetLastVoicePrint(int action, List<VoicePrint> voicePrints) {
        // Action 8 saves the voice prints and the note. Action 9 also switches to playback: it
        // loads the audio, sets status 5 and, when no result text exists, asks whether to keep the
        // empty note. Action 10 ends the note with the prints.
        switch (action) {
            case 8:
                noteController.updateVoicePrints(voicePrints, true);
                noteController.saveNote();
                break;
            case 9:
                noteController.updateVoicePrints(voicePrints, true);
                noteController.saveNote();
                mediaPlayer.setDataSource(audioFile.getFilePath());
                mediaPlayer.prepareAsync();
                setNoteStatus(5);
                // Keeping the empty note only closes the dialog; deleting removes the note and
                // ends it.
                if (resultView != null && resultView.isEmptyAdapterData()) {
                    confirmDialog.showHintWithClose(getString(R.string.note_hint),
                            getString(R.string.note_empty_result_save), false,
                            getString(R.string.bt_save), getString(R.string.bt_delete),
                            new NoteHintDialog.OnOkListener() {
                                @Override
                                public void onOkBtnClick() {
                                    confirmDialog.dismissHint();
                                }
                            },
                            new NoteHintDialog.OnCancelListener() {
                                @Override
                                public void onCancleClick() {
                                    noteController.deleteNote(noteId);
                                    noteController.finishNote(null);
                                }
                            });
                }
                break;
            case 10:
                noteController.finishNote(voicePrints);
                break;
            default:
                break;
        }
    }

    @Override
    public void onNoteRecordStatusChange(int status) {
        // Ignored once the activity is finishing. Status 2 shows the saving dialog, 4 and 6
        // dismiss it, and 5 saves with no voice prints before dismissing.
        if (isFinishing()) {
            return;
        }
        switch (status) {
            case 2:
                loadingDialog.show(this, getString(R.string.note_saving));
                break;
            case 4:
            case 6:
                loadingDialog.dismiss();
                break;
            case 5:
                if (noteController == null) {
                    return;
                }
                noteController.updateVoicePrints(null, true);
                noteController.saveNote();
                loadingDialog.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Created and initialised in onCreate; released in onDestroy and also in onStop before a
     * background exit.
     */
    private NoteLoader noteLoader;
    //------------- lifecycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Only layout, window flags and service binding happen here; note work waits for
        // onServiceConnected.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note);
        getWindow().getDecorView().setBackgroundColor(Color.WHITE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        serviceIntent = new Intent(this, NoteService.class);
        // BIND_AUTO_CREATE starts the service if needed; when binding fails the activity shows a
        // toast, logs an event code and finishes.
        serviceBound = bindService(serviceIntent, this, Context.BIND_AUTO_CREATE);
        noteLoader = new NoteLoader(this);
        noteLoader.init();
        if (!serviceBound) {
            ToastUtil.show(this, R.string.error_service_no_bind, Toast.LENGTH_LONG);
            EventTraceLog.log(1288, "");
            finish();
        }

    }

    @Override
    public void onPause() {
        // Pauses playback only after the service has connected, and saves any pending title edit.
        if (noteController!= null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        if (titleBar != null) {
            titleBar.saveNewTitle();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Dismisses all dialogs, then releases the session store, player, phone listener, service
        // binding, record controller and result view, each only if it was set.
        loadingDialog.dismiss();
        if (shareDialog != null) {
            shareDialog.dismiss();
        }
        confirmDialog.dismissHint();
        if (noteController != null) {
            noteController.destroy();
            noteController = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        if (noteClient != null) {
            noteClient.unregisterPhoneListener(this);
            noteClient = null;
        }
        if (serviceBound) {
            serviceBound = false;
            unbindService(this);
        }
        if (recordManager != null) {
            recordManager.release();
            recordManager = null;
        }
        if (resultView != null) {
            resultView.onExitView();
            resultView = null;
        }

        // The flag is only set from the title bar, so titleBar exists here; the hint names the
        // note and reopens meeting creation with 99.
        if (multiDeviceSaveFlag) {
            ToastUtil.show(this, String.format(getString(R.string.note_multiy_device_save_hint), titleBar.getTitle()),
                    Toast.LENGTH_LONG);
            MeetingUtils.startMeetingCreate(this, 99);
        }
        noteLoader.release();
        super.onDestroy();
    }

    @Override
    public void onJoinMeetingSuc(MeetingDetail detail) {
        // The joined meeting's member count replaces the intent value before setup, so recording
        // starts with the meeting's count.
        memberNum = detail.getMemberNum();
        setupNote(detail);
        if (recordManager != null) {
            startRecord(memberNum);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The idle handler refreshes the clip store once when the queue goes idle; returning false
        // removes it after that run.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                ClipStore.getInstance(NoteActivity.this).refresh();
                return false;
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        CommonUtils.closeSoftKeyboard(this);
        // When no exit has begun and the service is not in the foreground, stopping the activity
        // ends the note without a dialog.
        if (!finishedFlag) {
            if (!serviceBinder.isForeground()) {
                noteLoader.release();
                handleExit(false);
            }
        }
    }

    /**
     * Public entry for the non-explicit exit path.
     */
    public void tryFinishNoteUnderRecording() {
        handleExit(false);
    }

    /**
     * 逻辑
     */
    private Gson jsonParser = new Gson();
    private Intent serviceIntent; // 服务
    /**
     * Cleared before each unbind in onFinishNoteSuc and onDestroy, so the service is unbound at
     * most once by these two paths.
     */
    private boolean serviceBound; // 判断服务绑定状态，以便退出前对服务解绑
    private String noteId; // 当前笔记的Id
    private int noteType; // 当前note的类型
    /**
     * 3 creates, 4 joins and 5 opens a note, as read in onServiceConnected.
     */
    private int noteAction; // 当前note的行为
    private int memberNum; // 当前note的人数

    private AudioFile audioFile; // 文件保存
    private CallAwareAudioController noteClient;
    /**
     * Null until setupNote completes; onDestroy releases it and sets it back to null.
     */
    private RecordController recordManager;
    private TranscriptRecorder recordTask;


    /**
     * Set by bottom-bar button 9; handleExit uses it to pick its first branch.
     */
    private boolean recordingStarted;   // 是否已经开始了
    private boolean multiDeviceSaveFlag; // 多端保存、是否已点击
    /**
     * Set by handleExit and onFinishNoteSuc; it stops onStop from starting an exit of its own.
     */
    private boolean finishedFlag = false;       // 是明确退出

    // 标题、成员更新回调
    @Override
    public void onTitleChanged(String title) {

    }

    /**
     * Member sentence lists need no handling in this activity.
     */
    @Override
    public void onRequestMemberSentences(String memberId, List<Sentence> list) {

    }

    public void onSelectedMemberSentenceChanged(String memberId, List<Sentence> list) {

    }

    @Override
    public void onReady() {

    }

    public void onPrepare() {

    }

    @Override
    public void onSeekComplete(long millisecond, float progress) {

    }

    /**
     * Playback start, position and completion are left to the views registered as player listeners
     * in setupNote.
     */
    @Override
    public void onPlayerStart() {

    }

    @Override
    public void onPlayerPostion(long duration, float progress) {

    }

    public void onPlayerStop() {

    }

    @Override
    public void onPlayerPause() {

    }

    @Override
    public void onPlayerComplete() {

    }

    // 语音识别回调
    @Override
    public void onExit() {

    }

    /**
     * Raw PCM, volume lists, partial results and speaker changes are ignored here; onVolume and
     * onFinish are the recognition callbacks this activity acts on.
     */
    @Override
    public void onPcmData(byte[] datas, int offset, int size) {

    }

    @Override
    public void onGetVolumes(List<Integer> volumes) {

    }

    @Override
    public void onResult(String noteId, String partialResult, int period) {

    }

    @Override
    public void onVoicePrintUpdate(List<SpeakerSegment> speakerSegments) {

    }

    @Override
    public void onMemberChanged(List<SpeakerInfo> list) {

    }

    /**
     * A disconnect leaves the binder and controllers in place; cleanup happens in onFinishNoteSuc
     * and onDestroy.
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {

    }


    @Override
    public void onNotePaused(MeetingDetail detail) {

    }
}
