/*
 * Drives a compact voice input mode on top of VoiceInputController: it starts and stops
 * recognition, filters partial results and shows them as composing text, and commits the final
 * text to the editor. A partial result that begins with the trigger word sends later partial
 * results to a correction card instead of the editor, and results that commands report back
 * through onCommandResult rewrite resultText. After recognition, getResultMode looks for a
 * VoiceCommand by trying the factories in order, first on the calling thread and then on a worker
 * executor whose result is executed on the main thread. The fields currentCommand,
 * correctionPopup, pendingRequest and tipPopup are shared by these paths, and each new command
 * first disposes or dismisses the one before it. setAnchorRect supplies the anchor and container
 * that commands and the correction card are built with.
 */
package com.baidu;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.cocomodule.browser.BrowseParam;
import com.baidu.input.ime.event.OperatingBean;
import com.baidu.input.pub.PreferenceKeys;
import com.baidu.input_heisha.R;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import com.baidu.util.MiVibrateUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Serves as the callback target for the speech helper, the settings dialog, voice commands and
 * status events, so several public methods below are entry points called by those objects rather
 * than by the base class.
 */
public class TinyVoiceInputController extends VoiceInputController implements SpeechHelper.Callback, VoiceSettingDialog.SettingClickListener, VoiceCommand.Host, StatusCallback {
    /**
     * Reset to false at each start and set to true by showComposingText after the first partial
     * result longer than three characters, so the trigger-word test runs at most once per
     * recognition session.
     */
    private boolean triggerHandled;
    /**
     * Static, so every instance in the process shares it; this class only ever sets it to true,
     * which limits maybeShowFirstUseTip to one showing per process.
     */
    public static boolean hasShownHint;
    /**
     * Number of recognition starts in the last 30 seconds: startRecognition adds one and schedules
     * message 3, processMessage subtracts one when that message arrives, and maybeShowHint sets it
     * back to zero.
     */
    private int retryCount = 0;
    /**
     * Time of the latest start, stamped after the base start returns; maybeShowHint compares it
     * with the current time to detect a session of 20 seconds or more. Being volatile, a write is
     * seen by reads on other threads.
     */
    private volatile long lastStartTime = 0L;
    /**
     * True from the end of startRecognition until onFinish or onErrorCode; while it is true,
     * maybeShowFirstUseTip does nothing.
     */
    private boolean isRecording;
    /**
     * Created by showComposingText when the trigger word is seen and kept afterwards; whether it
     * is showing decides how commitText, updateCorrectionPopup and onCommandResult treat results.
     */
    private VoiceCorrectHintCard correctionPopup;
    /**
     * The command most recently executed, replaced by getResultMode, executeCommand and
     * commitText; its command type decides how onCommandResult reads the payload.
     */
    private VoiceCommand currentCommand;
    /**
     * True while partial results go to the correction card instead of the editor; set when the
     * trigger word is seen, cleared at each start and whenever a language, mode or session check
     * fails.
     */
    private boolean isCorrecting;
    /**
     * Subscription of the latest asynchronous command lookup; disposing it before each new lookup,
     * in reset and in dismissPopups stops a stale lookup from executing a command later.
     */
    private Disposable pendingRequest;
    /**
     * Null until setAnchorRect runs; passed as the anchor to commands, to the correction card and
     * to the fallback parameters.
     */
    private Rect anchorRect;
    /**
     * Parent of the keyboard view, used as the container for commands and the correction card; it
     * can stay null until the first layout pass after setAnchorRect.
     */
    private ViewGroup mContainer = null;
    /**
     * Created lazily by commitText and cleared by reset; while it is set, committed text goes to
     * it instead of the editor.
     */
    private RecognizeCallbacks.RecognizeCallback voiceEggAction;
    /**
     * Read once from resources when the controller is built; partial results starting with it
     * enter correction mode, and showHintDialog highlights exactly its length in the description.
     */
    private String triggerWord = AppContext.getApplication().getString(R.string.voice_correct_trigger_word);
    /**
     * Pending one-shot layout listener from setAnchorRect; reset unregisters it if the view was
     * never laid out.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /**
     * Created only when InputModeState.isFlag() is true at a start, then moved through setState
     * codes by the lifecycle methods and released in reset.
     */
    private SpeechHelper speechHelper;
    /**
     * The single popup slot shared by the hint dialog, the settings dialog and the whisper guide;
     * each show method returns early while isPopupShowing is true, so a new popup never replaces a
     * visible one.
     */
    private AnchorPopupWindow tipPopup;
    /**
     * Taken before the base start runs; showComposingText uses it to drop very short partial
     * results in the first 2.5 seconds.
     */
    private long mStartTime;
    /**
     * Order matters: getResultMode and resolveCommand both stop at the first factory whose command
     * they accept, so an earlier factory wins when several could match.
     */
    private VoiceCommand.Factory[] commandHandlers = new VoiceCommand.Factory[] {
            new EditCommandFactory(), new DeleteCommandFactory(), new ReplaceCommandFactory(), new InsertCommandFactory(),
            new MoveCommandFactory(), new ContactCommandFactory(), new CandidateCommandFactory()};
    /**
     * Collects volume samples from onVolume; its state answers isLongVoice and getVolumeCount, and
     * it is reset at each start and in reset.
     */
    private VoiceVolumeDetector volumeTracker = new VoiceVolumeDetector();
    /**
     * Supplies the sample correction phrases shown in the hint dialog.
     */
    private CorrectHintManager correctionWords = new CorrectHintManager();

    public void setAnchorRect(Rect rect) {
        // A null rect becomes an empty Rect, so parameters built later never carry a null anchor.
        this.anchorRect = rect == null ? new Rect() : rect;
        // The container is the keyboard view's parent, which is null while the view is not yet
        // attached.
        this.mContainer = (ViewGroup) AppContext.imeService.softKeyboardView.getView().getParent();
        if (this.mContainer == null) {
            // The main view is not attached yet, pick up its parent after the next layout pass
            this.layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    TinyVoiceInputController.this.mContainer = (ViewGroup) AppContext.imeService.softKeyboardView.getView().getParent();
                    // The listener unregisters itself, so it runs only on the first layout pass.
                    AppContext.imeService.softKeyboardView.getView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    // The field is cleared only if it still points at this listener, because a
                    // later setAnchorRect call may already have stored a newer one that reset must
                    // still be able to remove.
                    if (TinyVoiceInputController.this.layoutListener == this) {
                        TinyVoiceInputController.this.layoutListener = null;
                    }
                }
            };
            // If no layout pass happens before reset, reset removes this listener.
            AppContext.imeService.softKeyboardView.getView().getViewTreeObserver().addOnGlobalLayoutListener(this.layoutListener);
        }
    }

    /**
     * Handles four menu actions and ignores any other byte. The settings and language actions
     * first cancel recognition as a user cancel, so the popup does not open over a running
     * session, and each records a usage count.
     */
    public void onVoiceMenuAction(byte action) {
        switch (action) {
            case 0:
                this.cancelRecognition(true);
                this.showSettingPopup();
                StatisticsManager.getInstance().addCount(532);
                break;
            case 1:
                this.cancelRecognition(true);
                this.showLanguagePicker();
                StatisticsManager.getInstance().addCount(534);
                break;
            case 2:
                // Vibration is tried only when a theme delegate is enabled and the keymap view
                // manager can be reached; action 4 is dispatched either way.
                if (AppContext.themeDelegate != null && AppContext.themeDelegate.isEnabled() && AppContext.imeService != null && AppContext.imeService.getKeymapViewManager() != null) {
                    MiVibrateUtil.vibrate(AppContext.imeService.getKeymapViewManager().getKeymapView(), 300L);
                }
                AppContext.imeService.imeController.dispatchAction(4);
                break;
            case 3:
                // Takes effect only while the UI reports status 6; see restartOfflineVoice.
                this.restartOfflineVoice();
        }
    }

    /**
     * When onOff is true only keys 2 and 3 are counted and the base class is not called; when it
     * is false, keys 983076 and 983080 first clear the recorded corrections, then the base class
     * handles the key.
     */
    @Override
    public void reportKeyStat(boolean onOff, int key) {
        if (onOff) {
            switch (key) {
                case 2:
                    StatisticsManager.getInstance().addCount(488);
                    break;
                case 3:
                    StatisticsManager.getInstance().addCount(486);
                    break;
            }
        } else {
            if (key == 983076 || key == 983080) {
                CorrectCommand.Recorder.getInstance().clear();
            }

            super.reportKeyStat(onOff, key);
        }

    }

    /**
     * Acts only when the UI status is 6, switching to offline voice and restarting recognition.
     * Server mode 1 stops the engine and starts again; mode 2 also runs onFinish before the engine
     * stops, so this class's finish handling (card update, hint check) happens before the restart.
     * Any other mode leaves the session untouched.
     */
    private final void restartOfflineVoice() {
        if (this.ui.getStatus() != 6) {
            return;
        }

        int serverMode = this.ui.getServerMode();
        PreferenceStore store = PrefsHolder.mainPrefs;
        switch (serverMode) {
            case 1:
                this.setIsUsingOfflineVoice(true);
                this.engine.stop();
                this.startRecognition();
                break;
            case 2:
                this.setIsUsingOfflineVoice(true);
                this.onFinish();
                this.engine.stop();
                this.startRecognition();
            default:
                break;
        }
    }

    /**
     * Builds the command hint dialog, sized to the cached width and height: it highlights the
     * trigger word in the description, fills the sample correction phrases, shows the emoji line
     * when enabled and fills the phone and contact examples with contact names or defaults.
     * Returns without doing anything while another popup is showing.
     */
    public void showHintDialog() {
        if (this.isPopupShowing()) {
            return;
        }

        Context context;
        if (AppContext.imeService.softKeyboardView == null) {
            context = AppContext.getApplication();
        } else {
            context = AppContext.imeService.softKeyboardView.getView().getContext();
        }

        RelativeLayout popupContent = new RelativeLayout(context);
        this.tipPopup = new AnchorPopupWindow(popupContent);
        View.inflate(context, R.layout.voice_hint_dialog, popupContent);

        // Holds the trigger word's length, used as the span length. With the word found at index 5
        // and a length of 2, the three spans below cover characters 5 to 7 of the description; the
        // range relies on the description containing the trigger word.
        int colonIx = this.triggerWord.length();
        TextView tvTitle = popupContent.findViewById(R.id.voice_hint_tv);
        TextView tvDesc = popupContent.findViewById(R.id.voice_correct_trigger_hint);
        String descText = tvDesc.getText().toString();
        SpannableStringBuilder sp = new SpannableStringBuilder(descText);
        int spStart = descText.indexOf(this.triggerWord);
        RelativeLayout titleBar = popupContent.findViewById(R.id.voice_hint_dialog_title);
        ScrollView scrollView = popupContent.findViewById(R.id.scroll_view);

        // With the dark skin available, the title bar, title text and scroll body take themed
        // resources; otherwise the layout's own styling stays.
        if (ThemeColors.isBlackSkinAvailable()) {
            titleBar.setBackgroundResource(ThemeColors.getThemedResource(101));
            tvTitle.setTextColor(ThemeColors.getThemedResource(111));
            scrollView.setBackgroundResource(ThemeColors.getThemedResource(102));
        }

        // The highlight uses the theme colour under the dark skin and a colour resource otherwise;
        // the size span is 14 in density-independent units, and bold style covers the same range.
        ForegroundColorSpan fsc = new ForegroundColorSpan(ThemeColors.isBlackSkinAvailable() ? ThemeColors.themeColor : ResourceDrawables.getColor(context, R.color.voice_correct_trigger_word_normal));
        sp.setSpan(fsc, spStart, spStart + colonIx, 33);
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(14, true);
        sp.setSpan(ass, spStart, spStart + colonIx, 33);
        StyleSpan sps = new StyleSpan(Typeface.BOLD);
        sp.setSpan(sps, spStart, spStart + colonIx, 33);
        tvDesc.setText(sp);
        View shadowView = popupContent.findViewById(R.id.shadow_view);
        // The shadow overlay is visible only in night mode.
        if (ImeSettings.nightMode) {
            shadowView.setVisibility(View.VISIBLE);
        } else {
            shadowView.setVisibility(View.GONE);
        }
        View.OnClickListener cancelListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TinyVoiceInputController.this.dismissPopup();
            }
        };
        // Both the close icon and the surrounding container close through dismissPopup, which
        // checks isPopupShowing first.
        popupContent.findViewById(R.id.iv_delete).setOnClickListener(cancelListener);
        // Tapping the surrounding container closes the dialog as well
        popupContent.findViewById(R.id.flyt_container).setOnClickListener(cancelListener);

        // Fill the sample correction phrases
        LinearLayout corrrectionWordsContainer = popupContent.findViewById(R.id.voice_correct_container);
        // The number of child views sets how many phrases are requested. With four children and
        // three phrases returned, only the first three are filled; a child that is not an
        // ImeTextView keeps its slot but gets no text.
        int optionCount = corrrectionWordsContainer.getChildCount();

        String[] hintWords = this.correctionWords.nextHints(optionCount);
        for (int i = 0; i < Math.min(hintWords.length, optionCount); ++i) {
            if (corrrectionWordsContainer.getChildAt(i) instanceof ImeTextView) {
                ((ImeTextView) corrrectionWordsContainer.getChildAt(i)).setText(hintWords[i]);
            }
        }
        if (VoiceCommand.Factory.isEmojiEnabled()) {
            popupContent.findViewById(R.id.tv_emoji).setVisibility(View.VISIBLE);
        }
        Context appCtx = AppContext.getApplication();
        TextView tvTelePhoneDesc = popupContent.findViewById(R.id.tv_telephone);
        TextView tvContactDesc = popupContent.findViewById(R.id.tv_contact);
        // Without contact permission, the phone and contact examples use the default names from
        // resources.
        if (!PermissionUtil.checkSelfPermission("android.permission.READ_CONTACTS")) {
            String desc = appCtx.getString(R.string.voice_hint_telephone, appCtx.getString(R.string.voice_hint_telephone_default_name));
            tvTelePhoneDesc.setText(desc);
            String contactDesc = appCtx.getString(R.string.voice_hint_contact, appCtx.getString(R.string.voice_hint_contact_default_name));
            tvContactDesc.setText(contactDesc);
        } else {
            ContentResolver resolver = AppContext.getApplication().getContentResolver();
            Cursor cursor = null;
            try {
                // A failing query is swallowed and leaves the cursor null, which sends control to
                // the default-name branch below.
                cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI, new String[]{"display_name"}, null, null, null);
            } catch (Exception e) {
            }
            // With contacts present, two positions are drawn independently from 0 to count−1; with
            // a count of 10 both can land on the same contact. The cursor is closed on both
            // branches.
            if (cursor != null && cursor.getCount() > 0) {
                // Use two random contact names as examples
                Random random = new Random(System.currentTimeMillis());
                cursor.moveToPosition(random.nextInt(cursor.getCount()));
                String name = cursor.getString(cursor.getColumnIndex("display_name"));
                cursor.moveToPosition(random.nextInt(cursor.getCount()));
                String contactName = cursor.getString(cursor.getColumnIndex("display_name"));
                String telDeskDesc = appCtx.getString(R.string.voice_hint_telephone, name);
                tvTelePhoneDesc.setText(telDeskDesc);
                String contactDesc = appCtx.getString(R.string.voice_hint_contact, contactName);
                tvContactDesc.setText(contactDesc);
                cursor.close();
            } else {
                if (cursor != null) {
                    cursor.close();
                }
                String telDeskDesc = appCtx.getString(R.string.voice_hint_telephone, appCtx.getString(R.string.voice_hint_telephone_default_name));
                tvTelePhoneDesc.setText(telDeskDesc);
                String contactDesc = appCtx.getString(R.string.voice_hint_contact, appCtx.getString(R.string.voice_hint_contact_default_name));
                tvContactDesc.setText(contactDesc);
            }

        }

        // The popup takes the cached width and height, with clipping off so it is not held inside
        // the screen bounds.
        this.tipPopup.setWidth(AppContext.getCachedWidth());
        this.tipPopup.setHeight(AppContext.getCachedHeight());
        this.tipPopup.setClippingEnabled(false);
        this.tipPopup.addLayoutListener();
        this.tipPopup.setAdjustEnabled(false);
        // On each layout pass while the popup is showing, the keyboard location is read again and
        // the popup moved, so it stays aligned when the keyboard shifts.
        this.tipPopup.registerLayoutCallback(new AnchorPopupWindow.LayoutCallback() {
            @Override
            public void onLayout() {
                if (TinyVoiceInputController.this.isPopupShowing()) {
                    int[] loc = new int[2];
                    AppContext.getKeyboardLocation(loc);
                    TinyVoiceInputController.this.tipPopup.update(-loc[0], -loc[1], AppContext.getCachedWidth(), AppContext.getCachedHeight());
                }
            }
        });
        // The popup is shown at the negated keyboard location: a keyboard at (0, 1200) gives
        // offsets (0, −1200), cancelling the keyboard's own offset.
        int[] loc = new int[2];
        AppContext.getKeyboardLocation(loc);
        if (!AppContext.isLayoutFlagOn()) {
            this.tipPopup.showAtLocation(AppContext.imeService.softKeyboardView.getView(), 0, -loc[0], -loc[1]);
        } else {
            this.tipPopup.showAtLocation(AppContext.imeService.softKeyboardView.getView(), 0, -loc[0], -loc[1]);
        }

    }


    /**
     * Opens the settings dialog in the shared popup slot, with this controller receiving its
     * setting clicks and offline-voice download events. Like the hint dialog it takes the cached
     * width and height and follows keyboard layout changes, and it does nothing while another
     * popup is showing.
     */
    private void showSettingPopup() {
        if (this.isPopupShowing()) {
            return;
        }

        Context context;
        if (AppContext.imeService.softKeyboardView == null) {
            context = AppContext.getApplication();
        } else {
            context = AppContext.imeService.softKeyboardView.getView().getContext();
        }

        final VoiceSettingDialog dialog = new VoiceSettingDialog(context);
        this.tipPopup = new AnchorPopupWindow(dialog);
        dialog.setOnSettingClickListener(this);
        dialog.setOnDownloadOfflineVoiceListener(this);
        // On dismissal the dialog is finished, the UI is told the popup closed, and the popup's
        // layout listener is removed so no further layout callbacks reach it.
        this.tipPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                dialog.finish();
                TinyVoiceInputController.this.ui.onPopupClosed();
                TinyVoiceInputController.this.tipPopup.removeLayoutListener();
            }
        });
        this.tipPopup.setWidth(AppContext.getCachedWidth());
        this.tipPopup.setHeight(AppContext.getCachedHeight());
        this.tipPopup.setClippingEnabled(false);
        this.tipPopup.setAdjustEnabled(false);
        this.tipPopup.addLayoutListener();
        this.tipPopup.registerLayoutCallback(new AnchorPopupWindow.LayoutCallback() {
            @Override
            public void onLayout() {
                if (TinyVoiceInputController.this.isPopupShowing()) {
                    int[] loc = new int[2];
                    AppContext.getKeyboardLocation(loc);
                    TinyVoiceInputController.this.tipPopup.update(-loc[0], -loc[1], AppContext.getCachedWidth(), AppContext.getCachedHeight());
                }
            }
        });
        int[] loc = new int[2];
        AppContext.getKeyboardLocation(loc);
        if (!AppContext.isLayoutFlagOn()) {
            this.tipPopup.showAtLocation(AppContext.imeService.softKeyboardView.getView(), 0, -loc[0], -loc[1]);
        } else {
            this.tipPopup.showAtLocation(AppContext.imeService.softKeyboardView.getView(), 0, -loc[0], -loc[1]);
        }

    }

    /**
     * Shows the whisper guide in the shared popup slot when no popup is showing, with the
     * night-mode shadow and dark-skin resources applied, and closes it on a tap on the close icon
     * or the container.
     */
    private void showWhisperGuide() {
        if (!this.isPopupShowing()) {
            View view = LayoutInflater.from(AppContext.imeService.softKeyboardView == null ? AppContext.getApplication() : AppContext.imeService.softKeyboardView.getView().getContext()).inflate(R.layout.voice_setting_whisper_guide, null);
            View shadow = view.findViewById(R.id.shadow_view);
            if (ImeSettings.nightMode) {
                shadow.setVisibility(View.VISIBLE);
            } else {
                shadow.setVisibility(View.GONE);
            }

            RelativeLayout title = (RelativeLayout) view.findViewById(R.id.title);
            TextView titleTv = (TextView) view.findViewById(R.id.title_tv);
            RelativeLayout bodyView = (RelativeLayout) view.findViewById(R.id.body_view);
            ImageView whisperImg = (ImageView) view.findViewById(R.id.img_whisper);
            if (ThemeColors.isBlackSkinAvailable()) {
                title.setBackgroundResource(ThemeColors.getThemedResource(101));
                titleTv.setTextColor(ThemeColors.getThemedResource(111));
                bodyView.setBackgroundResource(ThemeColors.getThemedResource(102));
                whisperImg.setBackgroundResource(ThemeColors.getThemedResource(105));
            }

            View.OnClickListener dismissClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TinyVoiceInputController.this.dismissPopup();
                }
            };
            view.findViewById(R.id.iv_close).setOnClickListener(dismissClick);
            view.findViewById(R.id.container).setOnClickListener(dismissClick);
            this.tipPopup = new AnchorPopupWindow(view);
            // The dismiss listener only tells the UI that the popup closed.
            this.tipPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    TinyVoiceInputController.this.ui.onPopupClosed();
                }
            });
            this.tipPopup.setWidth(AppContext.getCachedWidth());
            this.tipPopup.setHeight(AppContext.getCachedHeight());
            this.tipPopup.setClippingEnabled(false);
            this.tipPopup.setAdjustEnabled(false);
            this.tipPopup.addLayoutListener();
            this.tipPopup.registerLayoutCallback(new AnchorPopupWindow.LayoutCallback() {
                @Override
                public void onLayout() {
                    if (TinyVoiceInputController.this.tipPopup != null) {
                        int[] loc = new int[2];
                        AppContext.getKeyboardLocation(loc);
                        TinyVoiceInputController.this.tipPopup.update(-loc[0], -loc[1], AppContext.getCachedWidth(), AppContext.getCachedHeight());
                    }
                }
            });
            int[] loc = new int[2];
            AppContext.getKeyboardLocation(loc);
            if (!AppContext.isLayoutFlagOn()) {
                this.tipPopup.showAtLocation(AppContext.imeService.softKeyboardView.getView(), 0, -loc[0], -loc[1]);
            } else {
                this.tipPopup.showAtLocation(AppContext.imeService.softKeyboardView.getView(), 0, -loc[0], -loc[1]);
            }

        }
    }

    /**
     * Resets per-session state, starts recognition through the base class and records timing.
     * mStartTime is taken before the base start and lastStartTime after it, so the short-result
     * filter and the long-session check measure from slightly different moments.
     */
    @Override
    protected void startRecognition() {
        this.triggerHandled = false;
        this.isCorrecting = false;
        this.volumeTracker.reset();
        this.mStartTime = System.currentTimeMillis();
        super.startRecognition();
        this.lastStartTime = System.currentTimeMillis();
        // Feeds the repeated-start check in maybeShowHint.
        ++this.retryCount;
        // Paired with the decrement in processMessage, so every start stays in the count for 30 s.
        this.handler.sendEmptyMessageDelayed(3, 30000L);
        PrefsHolder.mainPrefs.putLong(PreferenceKeys.getInstance().getKey(287), System.currentTimeMillis()).apply();
        // The helper is created and registered with add() at the first start while the flag is on;
        // later starts reuse it until reset releases it.
        if (InputModeState.isFlag() && this.speechHelper == null) {
            this.speechHelper = new SpeechHelper(AppContext.imeService, this);
            this.speechHelper.add();
        }

        this.isRecording = true;
    }

    /**
     * Tears down per-session state: the forced ASR flag, the correction record, volume samples,
     * the egg action, any pending lookup, the current command, the correction card, a pending
     * layout listener and the popup slot. The speech helper is moved to state 3, later released
     * and dropped, so the next start builds a new one. When the IME state is 4 an update check
     * runs.
     */
    @Override
    public void reset() {
        super.reset();
        AsrConfig.forceAsr = false;
        CorrectCommand.Recorder.getInstance().clear();
        if (this.speechHelper != null) {
            this.speechHelper.setState(3);
        }

        this.volumeTracker.reset();
        this.voiceEggAction = null;
        this.disposePending();
        if (this.currentCommand != null) {
            this.currentCommand.dismiss();
        }

        if (this.correctionPopup != null && this.correctionPopup.isShowing()) {
            this.correctionPopup.dismiss();
        }

        // Matters only when setAnchorRect ran before the view was attached and no layout pass has
        // happened since; otherwise the listener has already removed itself.
        if (this.layoutListener != null) {
            AppContext.imeService.softKeyboardView.getView().getViewTreeObserver().removeGlobalOnLayoutListener(this.layoutListener);
        }

        this.dismissPopup();
        if (this.speechHelper != null) {
            this.speechHelper.release();
            this.speechHelper = null;
        }
        if (AppContext.imeState == 4) {
            TurbonetManager.getInstance().checkUpdate(false);
        }

    }

    /**
     * Each sample reaches the volume tracker before the base class, feeding isLongVoice and
     * getVolumeCount.
     */
    @Override
    public void onVolume(int volume, int extra) {
        this.volumeTracker.addSample(volume);
        super.onVolume(volume, extra);
    }

    /**
     * Runs after the base finish: marks recording over, clears the tip, and asks to hide the
     * correction card unless the result starts with the trigger word and commands are enabled; a
     * null result hides it too. Then the hint check runs, and in the themed visible mode action 4
     * and a controller update are posted to the handler so they run after this callback returns.
     */
    @Override
    public void onFinish() {
        super.onFinish();
        this.isRecording = false;
        ((VoiceUiController) this.ui).updateTip(0L, false);
        this.updateCorrectionPopup(this.resultText == null || !this.resultText.toString().startsWith(this.triggerWord) || DictCleaner.getInstance().isCommandDisabled());
        this.maybeShowHint();
        if (AppContext.themeDelegate != null && AppContext.themeDelegate.isEnabled() && InputModeState.isVisibleMode()) {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    AppContext.imeService.imeController.dispatchAction(4);
                    AppContext.imeService.imeController.update();
                }
            });
        }

        // A normal finish moves the helper to state 1; errors use 2 and reset uses 3.
        if (this.speechHelper != null) {
            this.speechHelper.setState(1);
        }

    }

    /**
     * After the base cancel, resets the UI guide and removes the current command and the
     * correction card.
     */
    @Override
    public void cancel() {
        super.cancel();
        ((VoiceUiController) this.ui).resetGuide();
        this.dismissPopups();
    }

    /**
     * Always hides the correction card and runs the hint check. In the themed visible mode only
     * action 4 and an update are posted, and neither the helper state nor the base error handling
     * runs; otherwise the helper moves to state 2 and the base class handles the error.
     */
    @Override
    public void onErrorCode(int typeCode, int errorCode) {
        this.isRecording = false;
        ((VoiceUiController) this.ui).updateTip(0L, false);
        this.updateCorrectionPopup(true);
        this.maybeShowHint();
        if (AppContext.themeDelegate != null && AppContext.themeDelegate.isEnabled() && InputModeState.isVisibleMode()) {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    AppContext.imeService.imeController.dispatchAction(4);
                    AppContext.imeService.imeController.update();
                }
            });
        } else {
            if (this.speechHelper != null) {
                this.speechHelper.setState(2);
            }

            super.onErrorCode(typeCode, errorCode);
        }

    }

    /**
     * The base class cancels first; then the correction card is hidden and the tip cleared.
     */
    @Override
    public void cancelRecognition(boolean isCancelClick) {
        super.cancelRecognition(isCancelClick);
        this.updateCorrectionPopup(true);
        ((VoiceUiController) this.ui).updateTip(0L, false);
    }

    @Override
    public void onEnd(String reason) {
        super.onEnd(reason);
    }

    /**
     * Long voice is judged by the volume tracker, not by elapsed time.
     */
    @Override
    public boolean isLongVoice() {
        return this.volumeTracker.isDetected();
    }

    /**
     * A fixed-size list view over the factory array, so iteration follows the array order.
     */
    private List<VoiceCommand.Factory> getCommandHandlers() {
        return Arrays.asList(this.commandHandlers);
    }

    // Strips full-width commas, periods and exclamation marks from both ends
    private static String trimPunctuation(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }

        int len = text.length();
        while (len > 0 && ('\uff0c' == text.charAt(len - 1) || '\u3002' == text.charAt(len - 1) || '\uff01' == text.charAt(len - 1))) {
            --len;
        }

        int startPos = 0;
        while (startPos < len && ('\uff0c' == text.charAt(startPos) || '\u3002' == text.charAt(startPos) || '\uff01' == text.charAt(startPos))) {
            ++startPos;
        }

        if (len > startPos) {
            return text.substring(startPos, len);
        }
        return "";
    }

    /**
     * Picks a command for the recognized result and returns its composing text operation result,
     * with 0 meaning no command ran now. The pending lookup and current command are cleared first,
     * and 0 comes back at once when commands are disabled or the result is an operating word,
     * which commitText handles instead. resultText must be non-null here.
     */
    @Override
    public int getResultMode(RecognitionError elementResult) {
        this.disposePending();
        if (this.currentCommand != null) {
            this.currentCommand.dismiss();
        }

        this.currentCommand = null;
        if (DictCleaner.getInstance().isCommandDisabled()) {
            return 0;
        }
        if (OperatingWordManager.getInstance().findBean(this.resultText.toString()) != null) {
            return 0;
        }
        // A contact scene built from short text takes precedence; the recognition element is used
        // only when that gives nothing.
        VoiceCommand.Factory.Params phoneElement = this.buildPhoneSceneElement(this.resultText.toString());
        if (phoneElement == null && elementResult != null) {
            BaseEvent element = elementResult.getElement();
            if (element != null) {
                phoneElement = new VoiceCommand.Factory.Params(this.anchorRect, element, this.mContainer, this, this.session.getSnapshot());
                if (this.isDebugLogEnabled()) {
                    ToastUtil.show(AppContext.getApplication(), "语音指令 element = " + element, 0);
                }
            }
        }
        // On this thread the first factory whose command is not of type 2 is executed at once and
        // its result returned; type 2 commands and a miss fall through to the asynchronous lookup,
        // which also runs when the parameters are null.
        if (phoneElement != null) {
            for (VoiceCommand.Factory factory : this.getCommandHandlers()) {
                VoiceCommand command = factory.create(phoneElement);
                if (command != null && command.getCommandType() != 2) {
                    this.currentCommand = command;
                    this.currentCommand.execute();
                    return this.currentCommand.getComposingTextOperationResult();
                }
            }
        }
        this.requestCommandAsync(phoneElement);
        return 0;
    }

    // Resolves the command on a worker executor, then executes the result
    private void requestCommandAsync(final VoiceCommand.Factory.Params element) {
        // The lookup runs on the executor from ThreadPools.getSingleExecutorD() and the emitted
        // command executes on the main thread; pendingRequest keeps only the latest subscription.
        this.pendingRequest = Observable.create((ObservableOnSubscribe<VoiceCommand>) emitter -> TinyVoiceInputController.this.resolveCommand(element, emitter)).subscribeOn(Schedulers.from(ThreadPools.getSingleExecutorD())).observeOn(AndroidSchedulers.mainThread()).subscribe(finalCommand -> TinyVoiceInputController.this.executeCommand(finalCommand));
    }

    /**
     * Emits at most one command. The first factory that returns a command decides: for type 2 it
     * emits a candidate command built from the result when one exists, else the parsed command;
     * for any other type it completes without emitting. With null parameters or no match, the
     * fallback command is emitted if there is one.
     */
    private void resolveCommand(final VoiceCommand.Factory.Params element, final ObservableEmitter<VoiceCommand> emitter) throws Exception {
        if (element != null) {
            for (VoiceCommand.Factory factory : this.getCommandHandlers()) {
                VoiceCommand parsedCommand = factory.create(element);
                if (parsedCommand != null) {
                    if (parsedCommand.getCommandType() == 2) {
                        CandidateCommand fallback = this.buildCandidate(this.resultText.toString(), element);
                        if (fallback != null) {
                            emitter.onNext(fallback);
                        } else {
                            emitter.onNext(parsedCommand);
                        }

                        emitter.onComplete();
                        return;
                    }

                    emitter.onComplete();
                    return;
                }
            }
        }

        // RxJava refuses null items: no fallback means no item.
        VoiceCommand fallbackCommand = this.getFallbackCommand(this.resultText.toString());
        if (fallbackCommand != null) {
            emitter.onNext(fallbackCommand);
        }
        emitter.onComplete();
    }

    /**
     * Called on the main thread by the subscription; replaces currentCommand before executing the
     * new command.
     */
    private void executeCommand(VoiceCommand finalCommand) throws Exception {
        this.currentCommand = finalCommand;
        this.currentCommand.execute();
    }

    /**
     * Does nothing when no lookup was started or it is already disposed.
     */
    private void disposePending() {
        if (this.pendingRequest != null && !this.pendingRequest.isDisposed()) {
            this.pendingRequest.dispose();
        }

    }


    /**
     * Builds a candidate command from a text element or the trimmed result, or returns null when
     * flag 21 is set, the name is empty or no source matched. The mask gets one bit per source: 64
     * for keyword candidates, 512 for a custom phrase, 1024 for emoji results, and 4 when an
     * element is present, which must then be a TextElement.
     */
    private CandidateCommand buildCandidate(String text, VoiceCommand.Factory.Params element) {
        if (AppContext.flagBoolArray[21]) {
            return null;
        } else {
            String prsName = element.element == null ? null : ((TextElement) element.element).getText();
            if (TextUtils.isEmpty(prsName)) {
                prsName = trimPunctuation(text);
            }
            if (TextUtils.isEmpty(prsName)) {
                return null;
            }

            // Only the last ten characters are looked up
            if (prsName.length() > 10) {
                // A 14-character name keeps characters 4 to 13.
                prsName = prsName.substring(prsName.length() - 10, prsName.length());
            }

            KeywordCandidateFinder kw = new KeywordCandidateFinder(prsName);
            int mask = 0;
            if (kw.hasCandidates()) {
                mask |= 64;
            }

            ArrayList<ArResourceInfo> extraItems = new ArrayList<>();
            if (VoiceCommand.Factory.isEmojiEnabled()) {
                if (element.element == null) {
                    if (this.isCustomPhrase(prsName)) {
                        mask |= 512;
                    } else if (this.fetchFuzzyCandidates(prsName, extraItems)) {
                        mask |= 1024;
                    }
                } else {
                    mask |= 4;
                    if (this.fetchExactCandidates(prsName, extraItems)) {
                        mask |= 1024;
                    }
                }
            }

            // A mask of 0, or of 4 alone, means nothing matched, so no command is built; an
            // element with emoji results gives 4 | 1024 = 1028 and does build one.
            if (mask != 0 && 4 != mask) {
                CandidateCommand postFinder = new CandidateCommand(element.anchor, element.container, element.listener, (TextElement) element.element, kw, mask, prsName, extraItems);
                if (this.isDebugLogEnabled()) {
                    ToastUtil.show(AppContext.getApplication(), postFinder.toString(), 0);
                }

                return postFinder;
            }

            return null;
        }
    }

    private boolean isCustomPhrase(String text) {
        return false;
    }

    private boolean isDebugLogEnabled() {
        return false;
    }

    /**
     * Returns whether matches arrived while queryBestMatch was running, since the flag is read
     * right after the call. The AtomicBoolean serves as a mutable holder the lambda can set.
     */
    private boolean fetchFuzzyCandidates(String text, List<ArResourceInfo> accumulator) {
        final AtomicBoolean found = new AtomicBoolean(false);
        EmojiManager.getInstance(AppContext.getApplication()).queryBestMatch(3, text, items -> addFuzzyResults(found, accumulator, items));
        return found.get();
    }

    /**
     * Lists that ArrayUtils treats as empty are ignored; otherwise a hit is marked and every item
     * appended.
     */
    private static void addFuzzyResults(AtomicBoolean found, List accumulator, List items) {
        if (!ArrayUtils.isEmpty(items)) {
            found.set(true);
            accumulator.addAll(items);
        }
    }

    /**
     * Same pattern as fetchFuzzyCandidates, through queryByType.
     */
    private boolean fetchExactCandidates(String text, List<ArResourceInfo> accumulator) {
        final AtomicBoolean found = new AtomicBoolean(false);
        EmojiManager.getInstance(AppContext.getApplication()).queryByType(3, text, items -> addExactResults(found, accumulator, items));
        return found.get();
    }

    private static void addExactResults(AtomicBoolean found, List accumulator, List items) {
        if (!ArrayUtils.isEmpty(items)) {
            found.set(true);
            accumulator.addAll(items);
        }
    }

    /**
     * Turns short recognized text into contact scene parameters; returns null when cleanSpeechText
     * gives an empty string, so getResultMode falls back to the recognition element.
     */
    private VoiceCommand.Factory.Params buildPhoneSceneElement(String text) {
        String normalized = cleanSpeechText(text);
        if (!TextUtils.isEmpty(normalized)) {
            ContactElement scene = ContactElement.create(normalized);
            if (this.isDebugLogEnabled()) {
                ToastUtil.show(AppContext.getApplication(), "通讯录场景 element = " + scene, 0);
            }

            return new ContactCommandFactory.Params(this.anchorRect, scene, this.mContainer, this, true);
        }

        return null;
    }

    public static String cleanSpeechText(String text) {
        if (VoiceAddressWhitelistManager.getInstance().isWhitelisted() && !TextUtils.isEmpty(text)) {
            if (text.length() >= 2 && text.length() <= 6) {
                String trimmed = trimPunctuation(text);
                return trimmed.length() >= 2 && trimmed.length() <= 5 ? trimmed : "";
            }

            return "";
        }

        return "";
    }

    /**
     * Returns parameters wrapping an OperatingEvent only when the text matches an operating word;
     * empty text or no match gives null.
     */
    private VoiceCommand.Factory.Params buildOperatingElement(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        } else {
            OperatingBean operatingBean = OperatingWordManager.getInstance().findBean(text);
            if (operatingBean != null) {
                OperatingEvent operatingEvent = new OperatingEvent(operatingBean);
                return new VoiceCommand.Factory.Params(this.anchorRect, operatingEvent, this.mContainer, this);
            } else {
                return null;
            }
        }
    }

    /**
     * Nothing happens before a correction card exists. The card is removed when asked to hide or
     * when the current command is not of type 7; with no command and the card showing, the
     * unsupported-language message appears; a type 7 command with shouldHide false leaves the card
     * as it is.
     */
    private void updateCorrectionPopup(boolean shouldHide) {
        if (this.correctionPopup != null) {
            if (shouldHide || this.currentCommand != null && this.currentCommand.getCommandType() != 7) {
                if (this.correctionPopup.isShowing()) {
                    this.correctionPopup.remove();
                }
            } else {
                if (this.currentCommand == null && this.correctionPopup.isShowing()) {
                    this.showCorrectionMessage(R.string.voice_correct_language_unsupport);
                }

            }
        }
    }

    /**
     * Does nothing before a correction card exists.
     */
    public void showCorrectionMessage(int resId) {
        if (this.correctionPopup != null) {
            this.correctionPopup.showHint(AppContext.getApplication().getString(resId));
        }

    }

    /**
     * Calls the base finishComposingText directly, so the input connection check in this class's
     * override is not applied.
     */
    @Override
    public void finishComposingDirectly() {
        super.finishComposingText();
    }

    /**
     * Applies a command's result by the current command's type, so the payload must be that type's
     * Result class. Types 1 and 3 replace one word, type 8 replaces several when both arrays have
     * the same length, and type 7 updates the correction card. Returns true only when a
     * replacement reported a change; type 7, other types and no command give false.
     */
    @Override
    public boolean onCommandResult(Object payload) {
        if (this.currentCommand != null) {
            switch (this.currentCommand.getCommandType()) {
                case 1:
                    ReplaceCommand.Result singleElement = (ReplaceCommand.Result) payload;
                    if (singleElement.oldText != null && singleElement.newText != null) {
                        return this.replaceSingle(singleElement.oldText, singleElement.newText);
                    }
                    break;
                case 3:
                    ReplaceWordCommand.Result comboElement = (ReplaceWordCommand.Result) payload;
                    if (comboElement.oldText != null && comboElement.newText != null) {
                        return this.replaceSingle(comboElement.oldText, comboElement.newText);
                    }
                    break;
                case 7:
                    // A committed correction is recorded with the session snapshot and the
                    // editor's current extracted text, and the second tip is posted to the main
                    // looper so it runs after this call.
                    if (this.correctionPopup != null && this.correctionPopup.isShowing()) {
                        CorrectCommand.Result correctionResult = (CorrectCommand.Result) payload;
                        if (correctionResult != null) {
                            if (correctionResult.shouldCommit) {
                                CorrectCommand.Recorder.getInstance().record((CorrectCommand) this.currentCommand, this.session.getSnapshot(), AppContext.imeService.getCurrentInputConnection().getExtractedText(new ExtractedTextRequest(),
                                        0));
                                (new Handler(Looper.getMainLooper())).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        TinyVoiceInputController.this.maybeShowSecondTip();
                                    }
                                });
                            }

                            // An empty hint text clears the card's hint; a null result clears it
                            // as well.
                            if (TextUtils.isEmpty(correctionResult.hintText)) {
                                this.correctionPopup.showHint((CharSequence) null);
                            } else {
                                this.correctionPopup.showHint(correctionResult.hintText);
                            }

                            return false;
                        }

                        this.correctionPopup.showHint((CharSequence) null);
                    } else {
                        // Without a visible card, a non-empty hint is shown as a toast instead.
                        CorrectCommand.Result correctionResult = (CorrectCommand.Result) payload;
                        if (correctionResult != null && !TextUtils.isEmpty(correctionResult.hintText)) {
                            ToastUtil.show(AppContext.getApplication(), correctionResult.hintText.toString(), 0);
                        }
                    }
                    break;
                case 8:
                    MultiReplaceCommand.Result multipleElement = (MultiReplaceCommand.Result) payload;
                    if (multipleElement.sourceWords != null && multipleElement.targetWords != null && multipleElement.sourceWords.length == multipleElement.targetWords.length) {
                        return this.applyReplacements(multipleElement.sourceWords, multipleElement.targetWords);
                    }
            }
        }

        return false;
    }

    /**
     * Wraps one pair for applyReplacements, so its rules on nulls and the return value hold here.
     */
    public boolean replaceSingle(String oldString, String newString) {
        return this.applyReplacements(new String[] {oldString}, new String[] {newString});
    }

    /**
     * Pairs run in order, each on the output of the previous one. So sources {"a","b"} with
     * targets {"b","c"} turn "a" into "c". Each source and target is taken literally, so
     * characters such as . or $ have no special meaning.
     */
    public boolean applyReplacements(String[] sourceWords, String[] targetWords) {
            // When either array is null or their lengths differ, false comes back and resultText
            // stays as it was. A pair with a null member or equal strings is skipped. Any
            // differing pair sets isChanged even if its source does not occur, so replacing "x"
            // with "y" in "ab" returns true with the text unchanged.
            boolean isChanged = false;
            if (sourceWords != null && targetWords != null && sourceWords.length == targetWords.length) {
                StringBuilder resultStr = new StringBuilder(this.resultText);
                String modifiedStr = resultStr.toString();

                for (int i = 0; i < sourceWords.length; ++i) {
                    if (sourceWords[i] != null && targetWords[i] != null) {
                        if (!TextUtils.equals(sourceWords[i], targetWords[i])) {
                            modifiedStr = modifiedStr.replace(sourceWords[i], targetWords[i]);
                            isChanged = true;
                        }
                    }
                }

                // With matching arrays the text is always shown again as composing text and stored
                // into both resultText and parsedText, even when nothing changed; resultText must
                // be non-null.
                resultStr.delete(0, resultStr.length());
                resultStr.append(modifiedStr);
                this.showComposingText(resultStr);
                this.resultText = resultStr;
                this.parsedText = resultStr;
            }

            return isChanged;
    }

    /**
     * The current popup is dismissed first because showHintDialog returns early while one is
     * showing.
     */
    @Override
    public void onVoiceCommandClick() {
        this.dismissPopup();
        this.showHintDialog();
        this.ui.onPopupClosed();
    }

    @Override
    public void onCloseClick() {
        this.dismissPopup();
        this.ui.onPopupClosed();
    }

    /**
     * Same order as onVoiceCommandClick: without dismissing first, showWhisperGuide would do
     * nothing.
     */
    @Override
    public void onWhisperClick() {
        this.dismissPopup();
        this.showWhisperGuide();
        this.ui.onPopupClosed();
    }

    /**
     * Routes the status callback into this class's onFinish, including the correction card and
     * hint handling.
     */
    @Override
    public void onFinished() {
        this.onFinish();
    }

    /**
     * Preference key 14, true by default, turns the fallback on; when it is off no fallback
     * command is built.
     */
    private VoiceCommand getFallbackCommand(String text) {
        return PrefsHolder.mainPrefs.getBoolean(PreferenceKeys.getInstance().getKey(14), true) ? this.buildFallbackCommand(text) : null;
    }

    /**
     * No element is passed, so buildCandidate works on the trimmed text and takes the
     * custom-phrase and fuzzy emoji branches.
     */
    private VoiceCommand buildFallbackCommand(String text) {
        return this.buildCandidate(text, new VoiceCommand.Factory.Params(this.anchorRect, null, this.mContainer, this));
    }

    /**
     * Message 3 is the delayed one posted by startRecognition; each arrival takes one start out of
     * retryCount.
     */
    @Override
    protected void processMessage(Message msg) {
        super.processMessage(msg);
        if (msg.what == 3) {
            --this.retryCount;
        }

    }

    public int getVolumeCount() {
        return this.volumeTracker.getState();
    }

    /**
     * Shows the first-use tip only when ASR config is off, the session mode is not 1, Mandarin is
     * active, neither the session nor the editor's whitelist rule has pid 598, no recording runs
     * and no game keyboard is active. The static flag allows one try per process and the stored
     * count five showings overall: with a count of 4 the tip shows and 5 is written, after which
     * it no longer shows.
     */
    public void maybeShowFirstUseTip() {
        if (!AsrConfig.isAsrEnabled() && this.session != null && this.session.getMode() != 1
                && DictCleaner.getInstance().isMandarin() && this.session.getPid() != 598 && !this.isRecording
                && WhitelistRuleStore.getInstance().queryRule(AppContext.imeService.editorOptions, ImeEnv.getInputType(), AppContext.getEditorPackage()).getPid() != 598) {
            if (!hasShownHint && !GameKeyboardManager.getInstance().isGameKeyboardActive()) {
                hasShownHint = true;
                int showedCount = PrefsHolder.voicePrefs.getInt(6, 0);
                if (showedCount < 5) {
                    PrefsHolder.voicePrefs.putIntAt(6, showedCount + 1).apply();
                    ((VoiceUiController) this.ui).resetGuide();
                    ((VoiceUiController) this.ui).showFirstUseTip();
                    this.dismissPopups();
                }
            }
        }
    }

    /**
     * Shown at most once: preference 9 is written before showing, and the tip is skipped while ASR
     * config is on. Showing it removes the current command and the correction card.
     */
    public void maybeShowSecondTip() {
        if (!PrefsHolder.voicePrefs.getBoolean(9, false) && !AsrConfig.isAsrEnabled()) {
            PrefsHolder.voicePrefs.putBooleanAt(9, true).apply();
            ((VoiceUiController) this.ui).showSecondTip();
            this.dismissPopups();
        }

    }

    /**
     * When a speech helper exists but is not ready, nothing starts here; onReadyToStart is the
     * other path that starts recognition. After a start the helper moves to state 0.
     */
    @Override
    public void waitForReadyThenStart() {
        if (this.speechHelper == null || this.speechHelper.isReady()) {
            super.waitForReadyThenStart();
            if (this.speechHelper != null) {
                this.speechHelper.setState(0);
            }

        }
    }

    /**
     * Starts through this class's startRecognition, so per-session flags are reset, then moves the
     * helper to state 0.
     */
    public void onReadyToStart() {
        this.startRecognition();
        if (this.speechHelper != null) {
            this.speechHelper.setState(0);
        }

    }

    /**
     * Counts a popup as showing only when its content view is still attached to a window, not just
     * when the PopupWindow reports it showing.
     */
    public boolean isPopupShowing() {
        return this.tipPopup != null && this.tipPopup.isShowing() && ViewUtils.isAttachedToWindow(this.tipPopup.getContentView());
    }

    public void dismissPopup() {
        if (this.isPopupShowing()) {
            this.tipPopup.dismiss();
        }

    }

    /**
     * True while a command is held or the correction card is visible.
     */
    public boolean isCommandActive() {
        return this.currentCommand != null || this.correctionPopup != null && this.correctionPopup.isShowing();
    }

    public boolean isOperatingWord(String text) {
        OperatingBean operatingBean = OperatingWordManager.getInstance().findBean(text);
        return operatingBean != null;
    }

    /**
     * Removes the current command with remove() and keeps the reference, and leaves the popup slot
     * and speech helper alone, unlike reset.
     */
    public void dismissPopups() {
        this.disposePending();
        if (this.currentCommand != null) {
            this.currentCommand.remove();
        }

        if (this.correctionPopup != null && this.correctionPopup.isShowing()) {
            this.correctionPopup.remove();
        }

    }

    // Shows the usage tip after a long session or after several starts within a short time
    public void maybeShowHint() {
        // Each start counts toward retryCount for 30 seconds, because startRecognition posts
        // message 3 and processMessage takes the count back down. So starts at 0 s, 10 s and 20 s
        // reach 3 on the third start. The other trigger is a session running 20 seconds or more
        // since its last start.
        if (System.currentTimeMillis() - this.lastStartTime >= 20000L || this.retryCount >= 3) {
            // The guide appears only when preference 281 is off, ASR config is off, guides are not
            // suppressed, tips are enabled or online voice is available, and the language is
            // Mandarin or the secondary language.
            if (!PrefsHolder.mainPrefs.getBoolean(281, false) && !AsrConfig.isAsrEnabled() && !ImeSettings.guideSuppressed
                    && (VoiceTipConfig.getInstance().isTipEnabled() || OnlineVoiceState.get(AppContext.getApplication()).isAvailable())
                    && (DictCleaner.getInstance().isMandarin() || DictCleaner.getInstance().isSecondaryLanguage())) {
                ((VoiceUiController) this.ui).updateTip(0L, false);
                ((VoiceUiController) this.ui).setGuideVisible(true);
            }
            // The count is reset and pending decrements removed whether or not the guide appeared;
            // without removing them, late decrements would push retryCount below zero.
            this.retryCount = 0;
            if (this.handler != null) {
                this.handler.removeMessages(3);
            }
        }
    }

    @Override
    public void finishComposingText() {
        // Skipped when there is no service or input connection.
        if (AppContext.imeService != null && AppContext.imeService.getCurrentInputConnection() != null) {
            super.finishComposingText();
        }
    }

    @Override
    public void showText(CharSequence msg) {
        // Shows resultText again as composing text; does nothing without an input connection or a
        // result.
        if (AppContext.imeService != null && AppContext.imeService.getCurrentInputConnection() != null && this.resultText != null) {
            super.showComposingText(this.resultText);
        }
    }

    @Override
    public void clearComposingText() {
        super.clearComposingText();
    }

    /**
     * Marks that a result arrived, enables the volume tracker, and routes the text to the editor
     * or to the correction card. text must be non-null, since its length is read.
     */
    @Override
    public void showComposingText(CharSequence text) {
        if (!TextUtils.isEmpty(text)) {
            this.hasResult = true;
        }

        this.volumeTracker.enable();
        // Texts under four characters are dropped in the first 2.5 seconds: "ab" at 1.2 s is not
        // shown, the same text at 3 s is.
        if (text.length() < 4 && System.currentTimeMillis() - this.mStartTime < 2500L) {
            return;
        }
        // A result starting with the trigger word switches into correction mode
        if (!GameKeyboardManager.getInstance().isGameKeyboardActive() && !this.triggerHandled && text.length() > 3 && !GameModeConfig.isFloatCandEnabled()) {
            if (text.toString().startsWith(this.triggerWord)) {
                this.clearComposingText();
                // Before correction starts, the editor's whole extracted text is marked as the
                // composing region and replaced by the session snapshot text; with startOffset 0
                // and 12 extracted characters, region 0 to 12 is replaced.
                if (AppContext.imeService != null && AppContext.imeService.getCurrentInputConnection() != null) {
                    InputConnection inputConnection = AppContext.imeService.getCurrentInputConnection();
                    ExtractedText extractedText = inputConnection.getExtractedText(new ExtractedTextRequest(), 0);
                    if (extractedText != null) {
                        inputConnection.setComposingRegion(extractedText.startOffset, extractedText.startOffset + extractedText.text.length());
                        inputConnection.commitText(this.session.getSnapshot().text, 1);
                    }
                }

                ((VoiceUiController) this.ui).updateTip(0L, false);
                this.isCorrecting = true;
                // A new card is created for each trigger and shown at the anchor inside the
                // container.
                this.correctionPopup = new VoiceCorrectHintCard(this.anchorRect, this.mContainer);
                this.correctionPopup.show();
            } else {
                // Any other first long result leaves correction mode and clears the recorded
                // corrections.
                this.isCorrecting = false;
                CorrectCommand.Recorder.getInstance().clear();
            }

            this.triggerHandled = true;
        }

        DictCleaner dc = DictCleaner.getInstance();
        // In correction mode four checks run in order; the first that fails shows its message,
        // leaves correction mode and shows the text in the editor. Only when all pass does the
        // text go to the card.
        if (this.isCorrecting) {
            if (!dc.isMandarinDialect() && !dc.isMandarin()) {
                this.showCorrectionMessage(R.string.voice_correct_mantainese_support_only);
                this.isCorrecting = false;
                super.showComposingText(text);
                return;
            }

            if (AsrConfig.isAsrEnabled()) {
                this.showCorrectionMessage(R.string.voice_correct_long_speech_unsupport);
                this.isCorrecting = false;
                super.showComposingText(text);
                return;
            }

            if (this.session.getMode() == 1) {
                this.showCorrectionMessage(R.string.voice_correct_off_line_unsupport);
                this.isCorrecting = false;
                super.showComposingText(text);
                return;
            }

            if (this.session.getPid() == 598) {
                this.showCorrectionMessage(R.string.voice_correct_unsupport);
                this.isCorrecting = false;
                super.showComposingText(text);
                return;
            }

            this.correctionPopup.updateContent(text);
        } else {
            super.showComposingText(text);
        }
    }

    /**
     * In float-candidate mode text is shown and committed directly and nothing else runs.
     * Otherwise the text is shown as composing unless the correction card is visible, then goes to
     * the egg action or to the editor, followed by the voice egg lookup, operating-word handling
     * and, for non-Mandarin text, the fallback command.
     */
    @Override
    public void commitText(CharSequence text) {
        if (GameModeConfig.isFloatCandEnabled()) {
            super.showComposingText(text);
            super.commitText(text);
        } else {
            DictCleaner dc = DictCleaner.getInstance();
            if (!TextUtils.isEmpty(text) && (this.correctionPopup == null || !this.correctionPopup.isShowing()) && AppContext.imeService != null && AppContext.imeService.getCurrentInputConnection() != null) {
                super.showComposingText(text);
            }

            // The egg action is built at most once between resets and only when the tiny voice
            // entry is enabled; if create gives null, the text is committed normally.
            if (this.voiceEggAction == null && VoiceEntryManager.getInstance().isTinyVoiceEnabled()) {
                int editorId = VoiceEntryManager.getInstance().getEntryType(3);
                String eggText = VoiceEntryManager.getInstance().getEntryText(3);
                this.voiceEggAction = RecognizeCallbacks.RecognizeCallback.create(3, editorId, eggText);
            }

            if (this.voiceEggAction != null) {
                super.clearComposingText();
                // Event id: the editor package with underscores turned into hyphens (empty when
                // unknown), the editor id, "_3_" and the action; package "a_b", id 7 and action 2
                // give "a-b_7_3_2".
                String eggId = (AppContext.getEditorPackage() == null ? "" : AppContext.getEditorPackage().replace('_', '-')) + "_" + VoiceEntryManager.getInstance().getEditorId(3) + "_3_" + this.voiceEggAction.getAction();
                StatManager.getInstance().addEvent(50130, eggId);
                this.voiceEggAction.handle(text);
            } else {
                super.commitText(text);
                if (AppContext.inputCore != null && !dc.isCommandDisabled()) {
                    char[] voiceEgg;
                    // The keyword lookup holds the inputCore monitor, serializing it with other
                    // code synchronized on the same object.
                    synchronized (AppContext.inputCore) {
                        voiceEgg = AppContext.inputCore.PlKeywordFindVoiceEgg(text.toString());
                    }

                    if (voiceEgg != null) {
                        EasterEggManager.getInstance().loadScenes(voiceEgg);
                        StatisticsManager.getInstance().addCount(582);
                    }
                }

                // Operating words are handled here because getResultMode returns 0 for them. A
                // browse type opens the browse page; any other type replaces the current command
                // with an OperatingCard and executes it.
                if (!TextUtils.isEmpty(text) && !dc.isCommandDisabled() && this.isOperatingWord(text.toString())) {
                    VoiceCommand.Factory.Params operatingElement = this.buildOperatingElement(text.toString());
                    if (operatingElement != null) {
                        OperatingBean operatingBean = ((OperatingEvent) operatingElement.element).getOperatingBean();
                        if (operatingBean == null) {
                            // A missing bean returns at once, which also skips the fallback step
                            // below.
                            return;
                        }

                        if (operatingBean.getType() == OperatingBean.TYPE_BROWSE) {
                            BrowseParam.Builder builder = new BrowseParam.Builder(1);
                            builder.setUrl(operatingBean.getUrl()).setTitle(operatingBean.getName()).setId(operatingBean.getId());
                            ActivityLauncher.openBrowseSearch(AppContext.imeService, builder.build());
                        } else {
                            this.disposePending();
                            if (this.currentCommand != null) {
                                this.currentCommand.dismiss();
                            }

                            this.currentCommand = new OperatingCard(this.anchorRect,
                                    operatingElement.container,
                                    operatingElement.listener, ((OperatingEvent) operatingElement.element).getOperatingBean());
                            this.currentCommand.execute();
                        }
                    }
                }

                // The fallback command runs only for a non-empty text when the language is not
                // Mandarin.
                if (!TextUtils.isEmpty(text) && !dc.isMandarin()) {
                    // currentCommand is assigned even when the lookup gives null.
                    this.currentCommand = this.getFallbackCommand(text.toString());
                    if (this.currentCommand != null) {
                        this.currentCommand.execute();
                    }
                }

            }
        }
    }
}
