package com.baidu;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputConnection;
import android.widget.PopupWindow;

import com.baidu.facemoji.keyboard.external.KeyboardExt;
import com.baidu.input.ime.editor.popupdelegate.logomenu.MenuFunction;
import com.baidu.input.pub.CoreString;
import com.baidu.input_heisha.ImeService;

import java.util.ArrayList;
import java.util.List;

/**
 * The input method's controller: it owns the input pipeline (the composing buffer, the candidate
 * manager and provider, the queue of typed keys and the worker thread that turns them into
 * candidates), commits text to the editor, runs keyboard actions, and keeps the state of the
 * keyboard's popups and modes. The service makes it at start and calls {@link #ensureReady()}
 * before use.
 */
public class InputController {

    // ---- small parts of the controller ----

    /** Collects the touches of hand-writing or gesture input. */
    public static final class Composer {
        private final List<float[]> points = new ArrayList<>();
        private int type;
        private int offsetX;
        private int offsetY;
        private Listener listener;

        public interface Listener {
            void onComposerChanged(Composer composer);
        }

        public void onTouchDown(android.view.MotionEvent e) {
            points.clear();
            onTouch(e);
        }

        public void onTouch(android.view.MotionEvent e) {
            if (e != null) {
                points.add(new float[]{e.getX() - offsetX, e.getY() - offsetY});
                if (listener != null) {
                    listener.onComposerChanged(this);
                }
            }
        }

        public boolean dispatchEvent(android.view.MotionEvent e) {
            onTouch(e);
            return e != null;
        }

        public void setOffset(int x, int y) {
            offsetX = x;
            offsetY = y;
        }

        public void setListener(Listener l) {
            listener = l;
        }

        public int getType() {
            return type;
        }

        public void setType(int t) {
            type = t;
        }

        /** Starts a new stroke segment: the points so far are dropped. */
        public void resetSegment() {
            points.clear();
        }

        public boolean isEmpty() {
            return points.isEmpty();
        }

        public int size() {
            return points.size();
        }

        public void reset() {
            points.clear();
            type = 0;
        }
    }

    /** The association (next-word) candidates after a commit: which one is selected. */
    public static final class Association {
        private int selected = -1;
        private Object source;
        private boolean active;

        public void select(int index) {
            selected = index;
        }

        public int getSelected() {
            return selected;
        }

        public void setSource(Object src) {
            source = src;
            active = src != null;
        }

        public Object getSource() {
            return source;
        }

        public boolean isActive() {
            return active;
        }

        public void clear() {
            selected = -1;
            source = null;
            active = false;
        }
    }

    /**
     * Hands the typed letters to the input engine, which works out their candidates; the worker
     * thread then reads them into the candidate manager.
     */
    public final class CandidateBuilder {
        public void build(ComposingBuffer buffer, CandidateManager manager, CandidateProvider provider) {
            InputCore core = InputCoreManager.inputCore;
            String typed = composingText == null ? null : inputKeys;
            if (core == null || typed == null) {
                return;
            }
            byte[] codes = new byte[typed.length() + 1];
            for (int i = 0; i < typed.length(); i++) {
                codes[i] = (byte) typed.charAt(i);
            }
            synchronized (core) {
                core.findBytes(codes, 0, 0);
                // The engine's show of the input (e.g. the 9-key digits spelled as pinyin) is
                // the text composed in the editor once the pass finishes.
                if (buffer != null) {
                    buffer.refreshText();
                }
            }
            if (provider != null) {
                provider.setSelectedIndex(0);
            }
        }
    }

    /** Cloud answers kept for the composing text. */
    public static final class CloudHelper {
        private Object lastResult;

        public void applyResult(Object result) {
            lastResult = result;
        }

        public Object getLastResult() {
            return lastResult;
        }

        public void clearCache() {
            lastResult = null;
        }
    }

    /** Counts the dialogs shown over the keyboard. */
    public static final class DialogTracker {
        private int shown;

        public void onDialogShown() {
            shown++;
        }

        public void onDialogDismissed() {
            if (shown > 0) {
                shown--;
            }
        }

        public boolean isDialogShowing() {
            return shown > 0;
        }
    }

    /** What the editor allows. */
    public final class EditorState {
        /** Password and similar editors: no history, no association, no cloud. */
        public boolean isRestricted() {
            return imeService != null && imeService.isPasswordEditor();
        }
    }

    /** Input settings the key processors ask. */
    public static final class InputConfig {
        private boolean keyPaging = true;

        public boolean isKeyPagingEnabled() {
            return keyPaging;
        }

        public void setKeyPagingEnabled(boolean value) {
            keyPaging = value;
        }
    }

    /** Hands special input (menus, hard keys) to the keyboard. */
    public final class InputHandler {
        private byte lastType;

        public void handleInput(byte type, int index, int count) {
            lastType = type;
            if (index >= 0) {
                handleKey(index);
            }
            update();
        }

        public byte getLastType() {
            return lastType;
        }

        public void reset() {
            lastType = 0;
        }
    }

    /** Marks a keyboard reset in progress; drawing waits until it ends. */
    public static final class KeyboardState {
        private int depth;

        public void beginReset() {
            depth++;
        }

        public void endReset() {
            if (depth > 0) {
                depth--;
            }
        }

        public boolean isResetting() {
            return depth > 0;
        }
    }

    /** The symbol panel's layout. */
    public static final class SymbolLayout {
        private int symbolType;

        public int getSymbolType() {
            return symbolType;
        }

        public void setSymbolType(int type) {
            symbolType = type;
        }
    }

    /** The auxiliary keyboard (handwriting board) state. */
    public static final class AuxListener {
        private int state;

        public int getState() {
            return state;
        }

        public void setState(int s) {
            state = s;
        }

        public void refresh() {
            state = 0;
        }
    }

    /** The candidate bar's mode (3: expanded). */
    public static final class CandidateState {
        public int mode;
    }

    /** The editing cursor shown in the candidate bar. */
    public static final class CursorController {
        private boolean visible;

        public void setVisible(boolean v) {
            visible = v;
        }

        public boolean isVisible() {
            return visible;
        }
    }

    /** Where the cursor is in the composing text; -1 when not placed. */
    public static final class CursorState {
        private int position = -1;

        public int getPosition() {
            return position;
        }

        public void setPosition(int p) {
            position = p;
        }
    }

    /** The selected candidate page. */
    public static final class StateHolder {
        private int index;

        public int getCurrentIndex() {
            return index;
        }

        public void setIndex(int i) {
            index = i;
        }
    }

    /** The input helper's mode. */
    public static final class InputHelper {
        private byte mode;

        public void setMode(byte m) {
            mode = m;
        }

        public byte getMode() {
            return mode;
        }
    }

    /** Sends a key code to the keyboard as if it was typed. */
    public final class KeyHandler {
        public void sendKey(byte code) {
            handleKey(code);
        }
    }

    /** Runs a key value from a menu as a keyboard action. */
    public final class KeyProcessor {
        public void process(int value) {
            dispatchAction(value);
        }
    }

    /**
     * The key state in force (set by setKeyState) and how keys are taken (0 none). On the Latin
     * keyboard, mode 2 takes the key under the release point (SoftView), 0 the pressed key's hint.
     */
    public static final class KeyState {
        public byte state;
        public int pressMode = 2;

        public boolean isKeyActive(byte keyState) {
            return state == keyState;
        }

        public boolean isKeyAvailable(byte keyState) {
            return state == keyState && pressMode != 0;
        }
    }

    /** Told when the composing text enters and leaves editing. */
    public interface EditListener {
        void onEnterEdit();

        void onEditReady();
    }

    /** Loads the keyboard panels on first use. */
    public static final class PanelLoader {
        private boolean loaded;

        public void init() {
            loaded = true;
        }

        public boolean isLoaded() {
            return loaded;
        }
    }

    /** The cloud card popup's service, and the kind of candidates it was found for. */
    public static final class PopupController {
        private Object cloudService;
        private int serviceType;
        private boolean showing;

        public void setCloudService(Object service) {
            setCloudService(service, 0);
        }

        /** Keeps the service with its type (1: the service found for the bar's candidates). */
        public void setCloudService(Object service, int type) {
            cloudService = service;
            serviceType = type;
        }

        public Object getCloudService() {
            return cloudService;
        }

        public int getServiceType() {
            return serviceType;
        }

        /** Whether the cloud card popup is shown. */
        public boolean isShowing() {
            return showing;
        }

        public void setShowing(boolean showing) {
            this.showing = showing;
        }
    }

    /** How the keyboard is laid out: full screen (landscape editor) or compact (floating, mini). */
    public final class LayoutState {
        public boolean isFullScreen() {
            return imeService != null && imeService.isFullscreenMode();
        }

        public boolean isCompact() {
            return AppContext.miniMapMode > 0 || (imeService != null
                    && imeService.getCurentState() == imeService.getFloatCandState());
        }
    }

    // ---- the service and its views (the controller's host under the names callers use) ----

    public ImeService imeService;
    public ImeService serviceHost;
    public ImeService inputView;
    public ImeService inputMethodService;
    public ImeService inputService;
    public Context context;

    // ---- the input pipeline ----

    public ComposingBuffer composingBuffer;
    public CandidateManager candidateManager;
    public CandidateProvider candidateProvider;
    public List<PendingRequest> pendingRequests = new ArrayList<>();
    public InputTaskThread.ImeState pendingState;
    private InputTaskThread taskThread;
    /** The key typed last. */
    private CandidateInfo lastKey;
    private final CandidateBuilder candidateBuilder = new CandidateBuilder();

    /** The key being typed and the one being dispatched. */
    public CandidateInfo candidateInfo = new CandidateInfo();
    public CandidateInfo currentKey = candidateInfo;
    public CandidateInfo currentKey2 = new CandidateInfo();

    /** The text that was composed last, and the text in composition. */
    public String composedText;
    public volatile String composingText;
    /** The keys of the composition as the engine takes them (9-key digits while their spelling shows). */
    private volatile String inputKeys;
    /** Capitalisation: 0 off, 1 next letter, 2 locked. */
    public byte capMode;
    public boolean emptyKeyPending;
    public boolean hasPendingCommit;

    // ---- parts ----

    public final Composer composer = new Composer();
    public final Composer hardComposer = new Composer();
    public final Composer softComposer = new Composer();
    private final Association association = new Association();
    public CloudHelper cloudHelper = new CloudHelper();
    public final DialogTracker dialogTracker = new DialogTracker();
    private final EditorState editorState = new EditorState();
    private final InputConfig inputConfig = new InputConfig();
    public final InputHandler inputHandler = new InputHandler();
    private final KeyboardState keyboardState = new KeyboardState();
    private final SymbolLayout symbolLayout = new SymbolLayout();
    public AuxListener auxListener;
    public final CandidateState candidateState = new CandidateState();
    private final CursorController cursorController = new CursorController();
    private final CursorState cursorState = new CursorState();
    private final StateHolder stateHolder = new StateHolder();
    public final InputHelper inputHelper = new InputHelper();
    public final KeyHandler keyHandler = new KeyHandler();
    public final KeyProcessor keyProcessor = new KeyProcessor();
    public final KeyState keyState = new KeyState();
    public EditListener listener;
    public final PanelLoader panelLoader = new PanelLoader();
    public PopupController popupController = new PopupController();
    private final LayoutState layoutState = new LayoutState();
    /** The keyboard's host view, which the controller's popups are anchored to. */
    private View hostView;
    /** The page navigator of the hard-keyboard candidate list in use. */
    public CellListView.PageNavigator navigator;

    public InputState imeState;
    public InputState imeState2;
    public InputState inputState;
    public final InputState state = new InputState();

    public ImeShortcutController shortcutController;
    public CloudController cloudController;
    public InputAssistant inputAssistant;
    public PopupOverlayView overlayPopup;
    public PopupOverlayView popupOverlay;
    public CloudSugPopup candidatePanel;
    public CloudSugPopup suggestionBar;
    public PopupWindow popupPanel;
    public PopupWindow tinyVoicePanel;
    public KeyboardPanel keyboardPanel;
    /** The key last sent to the editor. */
    public CandidateInfo keyOutput = currentKey2;

    private CandidateList hardCandidateList;
    private CandidateList attachedCandidateState;
    private final InputTaskThread.ImeState[] states = new InputTaskThread.ImeState[2];
    private boolean ready;
    private boolean hidden;
    private volatile boolean busy;
    private int inputType;
    private int controllerState;
    private int lastAction;

    public InputController(ImeService service) {
        this.imeService = service;
        this.serviceHost = service;
        this.inputView = service;
        this.inputMethodService = service;
        this.inputService = service;
        this.context = service;
    }

    /** Makes the pipeline on first call: buffer, candidates and the worker thread. */
    public synchronized void ensureReady() {
        if (ready) {
            return;
        }
        composingBuffer = new ComposingBuffer(imeService);
        candidateManager = new CandidateManager(imeService);
        candidateProvider = new CandidateProvider(imeService);
        taskThread = new InputTaskThread(imeService, candidateManager, candidateProvider, composingBuffer);
        pendingState = taskThread.new ImeState();
        taskThread.setDaemon(true);
        taskThread.start();
        if (cloudController == null) {
            cloudController = new CloudController();
        }
        imeState = imeService.imeState;
        imeState2 = imeState;
        inputState = imeState;
        ready = true;
    }

    public boolean isReady() {
        return ready;
    }

    private InputConnection connection() {
        return imeService == null ? null : imeService.getCurrentInputConnection();
    }

    // ---- pipeline getters ----

    public ComposingBuffer getComposingBuffer() {
        ensureReady();
        return composingBuffer;
    }

    public CandidateManager getCandidateManager() {
        ensureReady();
        return candidateManager;
    }

    public CandidateProvider getCandidateProvider() {
        ensureReady();
        return candidateProvider;
    }

    public CandidateProvider getCandidateSource() {
        return getCandidateProvider();
    }

    public CandidateBuilder getCandidateBuilder() {
        return candidateBuilder;
    }

    public Composer getComposer() {
        return composer;
    }

    public Association getAssociation() {
        return association;
    }

    public boolean hasAssociation() {
        return association.isActive();
    }

    public EditorState getEditorState() {
        return editorState;
    }

    public InputConfig getInputConfig() {
        return inputConfig;
    }

    public InputHandler getInputHandler() {
        return inputHandler;
    }

    public KeyboardState getKeyboardState() {
        return keyboardState;
    }

    public SymbolLayout getSymbolLayout() {
        return symbolLayout;
    }

    public CursorController getCursorController() {
        return cursorController;
    }

    public CursorState getCursorState() {
        return cursorState;
    }

    public StateHolder getStateHolder() {
        return stateHolder;
    }

    /** The state of the engine the key maps follow: the composing buffer's mode. */
    public byte getEngineState() {
        return composingBuffer == null ? 0 : composingBuffer.getMode();
    }

    /** The worker state of the slot (0 candidates, 1 suggestions), made when first asked. */
    public LayoutState getLayoutState() {
        return layoutState;
    }

    /** The keyboard view was laid out: popups are anchored to it from now on. */
    public void attachView(View host) {
        hostView = host;
    }

    /**
     * In card mode the keyboard panel's bar shows the words the candidate bar shows: it takes
     * that bar's source.
     */
    public void setCandidateSource(CandidateBar.CandidateSource source) {
        if (source != null && imeService != null && imeService.softKeyboardView != null
                && imeService.softKeyboardView.currentPanel != null
                && imeService.softKeyboardView.currentPanel.gestureHandler != null) {
            imeService.softKeyboardView.currentPanel.gestureHandler.setCandidateSource(source);
        }
    }

    public void setNavigator(CellListView.PageNavigator navigator) {
        this.navigator = navigator;
    }

    public InputTaskThread.ImeState getOrCreateState(byte slot) {
        ensureReady();
        int i = slot == 1 ? 1 : 0;
        if (states[i] == null) {
            states[i] = taskThread.new ImeState();
        }
        return states[i];
    }

    /** The package of the editor in use; null without one. */
    public String getCurrentEditor() {
        return imeService == null || imeService.getCurrentInputEditorInfo() == null ? null
                : imeService.getCurrentInputEditorInfo().packageName;
    }

    public View getCurrentCandidateView() {
        return imeService == null || imeService.candidateView == null ? null
                : imeService.candidateView.getHostView();
    }

    /** How far the candidate popup sits above the keyboard: the candidate bar's height. */
    public int getCandidateOffset() {
        return AppContext.candViewHeight;
    }

    public String getDisplayText(CoreString cs) {
        return cs == null ? null : cs.value;
    }

    // ---- typing ----

    /** Queues a typed character for the worker thread, which builds the composing text and candidates. */
    public void inputKey(CandidateInfo key) {
        ensureReady();
        CandidateInfo info = new CandidateInfo();
        info.copyFrom(key);
        synchronized (composingBuffer) {
            pendingRequests.add(new PendingRequest(info, pendingRequests.isEmpty()));
            pendingState.setMode(composingBuffer.getMode());
            pendingState.getStateData().setDirty(true);
            // The worker numbers its passes on from the shared cloud sequence, so an answer to an
            // earlier input is told apart and a new input is sent.
            pendingState.getStateData().setRequestId(ConversionEngine.getSeq());
            // With cloud input on (the cloud page's option), typing asks the cloud at the normal
            // level; level 0 sends nothing.
            pendingState.getStateData().getTrigger().setLevel((byte) (CloudController.isEnabled()
                    ? com.baidu.input.ime.cloudinput.CloudSetting.TRIGGER_LEVEL_NORMAL : 0));
        }
        lastKey = info;
        busy = true;
        taskThread.requestRun();
    }

    /**
     * Sends a key straight to the editor: with {@code direct} what is composed is committed first
     * and the key's text (or character) follows it; otherwise the key is typed as usual.
     */
    public void dispatchKey(CandidateInfo key, boolean direct) {
        if (key == null) {
            return;
        }
        if (!direct) {
            handleKey(key);
            return;
        }
        commitPending();
        int code = key.code != 0 ? key.code : key.keyCode;
        if (key.keyText != null && key.keyText.length() > 0) {
            commitText(key.keyText);
        } else if (code > 0 && code <= 0xFFFF) {
            commitText(String.valueOf((char) code));
        }
    }

    /** Types one character (a code point) as if its key was pressed. */
    public void sendCodePoint(int codePoint) {
        if (codePoint <= 0) {
            return;
        }
        if (codePoint > 0xFFFF) {
            commitText(new String(Character.toChars(codePoint)));
            return;
        }
        CandidateInfo key = new CandidateInfo();
        key.code = codePoint;
        key.keyCode = codePoint;
        handleKey(key);
    }

    /** Runs the keyboard function of the number (the low bits of a function key code). */
    public void handleKey(int function) {
        dispatchAction(function);
    }

    public void handleKey(byte function) {
        dispatchAction(function);
    }

    /**
     * Takes a key: a character is composed, a function key runs its function. Without a key the
     * composing text is worked out again (after it was edited).
     */
    public void handleKey(CandidateInfo key) {
        ensureReady();
        if (key == null) {
            busy = true;
            taskThread.requestRun();
            return;
        }
        int code = key.code != 0 ? key.code : key.keyCode;
        if ((code & 0xFF0000) == 0x80000) {
            // A letter with caps lock on carries the 0x80000 mark.
            code &= 0xFFFF;
        }
        if ((code & 0xFF0000) == 0xF0000) {
            if (lastKey != key) {
                lastKey = new CandidateInfo();
                lastKey.copyFrom(key);
            }
            dispatchAction(code & 0xFFFF);
        } else if (key.keyText != null && key.keyText.length() > 0) {
            if (isComposing()) {
                commitPending();
            }
            commitText(key.keyText);
        } else if (code > 0 && code <= 0xFFFF) {
            // A pick key of the hardware candidate handler (digit n) commits the popup's candidate n.
            HardCandidateHandler pick = imeService.candidateView.getHandler();
            if (pick != null && pick.isPickKey(code) && pickHardCandidate(code - '1')) {
                return;
            }
            setInputText((composingText == null ? "" : inputKeys) + (char) code);
            CandidateInfo typed = new CandidateInfo();
            typed.copyFrom(key);
            typed.code = code;
            inputKey(typed);
        }
    }

    /** A key the touch code left for dispatch (emitCode / postAction) is handled once. */
    private void dispatchPending(CandidateInfo key) {
        // A hardware key handler may set only the action (DEL's 983076) before asking for an update.
        if (key == null || !key.dispatchPending && key.actionCode == 0) {
            return;
        }
        key.dispatchPending = false;
        key.handled = true;
        if (key.actionCode != 0) {
            int action = key.actionCode;
            key.actionCode = 0;
            dispatchAction((action & 0xFF0000) == 0xF0000 ? action & 0xFFFF : action);
        } else {
            handleKey(key);
        }
    }

    /** Deletes the last composed character, or the character before the cursor. */
    private void deleteBack() {
        if (isComposing()) {
            String rest = inputKeys.substring(0, inputKeys.length() - 1);
            resetInputState();
            setInputText(rest);
            for (int i = 0; i < rest.length(); i++) {
                CandidateInfo info = new CandidateInfo();
                info.code = rest.charAt(i);
                info.keyCode = info.code;
                inputKey(info);
            }
            // With no letters left no pass lays out an empty page: the hardware popup closes here.
            if (rest.isEmpty()) {
                dismissHardPopup();
            }
            return;
        }
        InputConnection ic = connection();
        if (ic != null) {
            CharSequence selected = ic.getSelectedText(0);
            if (selected != null && selected.length() > 0) {
                ic.commitText("", 1);
            } else {
                ic.deleteSurroundingText(1, 0);
            }
        }
    }

    /** Space commits what is composed, else types a space. */
    private void space() {
        if (isComposing()) {
            if (!pickHardCandidate(0)) {
                commitPending();
            }
        } else {
            commitText(" ");
        }
    }

    /** With a hardware keyboard the popup's candidate at the index is committed; false when it has none there. */
    private boolean pickHardCandidate(int index) {
        CandidateBar bar = imeService.candidateView.candidateList;
        if (InputCoreManager.romMode != 2 || hardCandidateList == null || !isComposing()
                || bar == null || index < 0 || index >= bar.candCount) {
            return false;
        }
        commitWord(bar.getCellData(index));
        // The popup closes with the composition; the next key's candidates show it again.
        dismissHardPopup();
        return true;
    }

    /** Closes the hardware keyboard's candidate popup, when the candidates are in it. */
    private void dismissHardPopup() {
        if (imeService.getCurentState() instanceof CancelCandController) {
            ((CancelCandController) imeService.getCurentState()).getPopup().dismiss();
        }
    }

    /** Enter commits what is composed as it is, else ends the line or runs the editor's action. */
    private void enter() {
        if (isComposing()) {
            commitPending();
            return;
        }
        InputConnection ic = connection();
        if (ic == null) {
            return;
        }
        android.view.inputmethod.EditorInfo info = imeService.getCurrentInputEditorInfo();
        int action = info == null ? 0 : info.imeOptions & android.view.inputmethod.EditorInfo.IME_MASK_ACTION;
        boolean noAction = info == null
                || (info.imeOptions & android.view.inputmethod.EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0
                || action == android.view.inputmethod.EditorInfo.IME_ACTION_NONE
                || action == android.view.inputmethod.EditorInfo.IME_ACTION_UNSPECIFIED;
        if (noAction) {
            ic.commitText("\n", 1);
        } else {
            ic.performEditorAction(action);
        }
    }

    public void handleNineKey() {
        handleKey(lastKey);
    }

    /** A held key repeats: the last key is handled again. */
    public void onRepeatKey() {
        if (lastKey != null) {
            handleKey(lastKey);
        }
    }

    public void setKeyState(byte state, int mode) {
        keyState.state = state;
        keyState.pressMode = mode;
    }

    /** Direction keys move the candidate selection while composing; else they go to the editor. */
    public boolean handleDpadKey(int keyCode) {
        if (composingBuffer == null || !isComposing()) {
            return false;
        }
        CandidateProvider provider = getCandidateProvider();
        int selected = provider.getSelectedIndex();
        switch (keyCode) {
            case 21:
                provider.setSelectedIndex(Math.max(0, selected - 1));
                update();
                return true;
            case 22:
                provider.setSelectedIndex(selected + 1);
                update();
                return true;
            case 23:
                commitPending();
                return true;
            default:
                return false;
        }
    }

    /** Back closes what is open over the keyboard: popups first, then the composition. */
    public boolean handleBack() {
        if (popupPanel != null && popupPanel.isShowing()) {
            popupPanel.dismiss();
            return true;
        }
        if (isComposing()) {
            clearComposing();
            return true;
        }
        return false;
    }

    public boolean isComposing() {
        return composingText != null && composingText.length() > 0;
    }

    public boolean isComposingClean() {
        return !isComposing() && (composingBuffer == null || composingBuffer.getCandidateSize() == 0);
    }

    public boolean isBusy() {
        return busy;
    }

    public void setBusy(boolean value) {
        busy = value;
    }

    /** The worker finished a pass: the views show its result. */
    public void onInputFinished() {
        busy = false;
        if (composingBuffer != null) {
            String text = composingBuffer.getText();
            if (text != null && text.length() > 0) {
                // The editor shows the engine's show of the keys; the engine keeps the keys.
                String keys = inputKeys;
                setInputText(text);
                inputKeys = keys;
            }
        }
        // The candidate view fills its bar from the engine's candidates of this pass.
        if (imeService != null && imeService.candidateView != null) {
            imeService.candidateView.refreshCandidates(true);
        }
        update();
    }

    public void waitForLoader() {
        InputTaskThread t = taskThread;
        if (t == null) {
            return;
        }
        long until = System.currentTimeMillis() + 500;
        while (busy && System.currentTimeMillis() < until) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public void cancelDelayed() {
        if (taskThread != null) {
            taskThread.cancel();
        }
    }

    public void requestCloudInput(InputTaskThread.InputRequest request, CandidateManager manager, ComposingBuffer buffer) {
        // The engine builds the request for the task the trigger level asks for (as the worker's
        // sendCloudRequest picks it); the worker sends it once the candidates are shown.
        byte level = request.getTrigger().getLevel();
        if (level == 1 || level == 2) {
            BaseCloudTask task = level == 1
                    ? new CloudResultTask(0, this, manager.getw(), null, request.getTrigger().getCount())
                    : new SugCloudTask(0, this, manager.getw(), null);
            CloudController.checkSatisfy(request, task, request.getRequestId(), buffer);
        }
    }

    // ---- committing ----

    /** Shows the text as the editor's composing text. */
    public void setInputText(String text) {
        composingText = text;
        inputKeys = text;
        // Flag 4: something is being composed (the word menu, keys and punctuation follow it).
        InputCoreManager.flagBoolArray[4] = isComposing();
        InputConnection ic = connection();
        if (ic != null) {
            ic.setComposingText(text == null ? "" : text, 1);
        }
    }

    public void commitText(String text) {
        InputConnection ic = connection();
        if (ic != null && text != null) {
            ic.commitText(text, 1);
        }
        composedText = text;
        composingText = null;
        resetInputState();
    }

    public void commitString(String text) {
        commitText(text);
    }

    /** Commits the text and puts the cursor {@code cursor} characters into it. */
    public void commitText(String text, int cursor, boolean keepComposing) {
        InputConnection ic = connection();
        if (ic == null || text == null) {
            return;
        }
        ic.beginBatchEdit();
        ic.commitText(text, 1);
        if (cursor >= 0 && cursor < text.length()) {
            CharSequence before = ic.getTextBeforeCursor(Integer.MAX_VALUE / 2, 0);
            int end = before == null ? 0 : before.length();
            int pos = end - text.length() + cursor;
            ic.setSelection(pos, pos);
        }
        ic.endBatchEdit();
        composedText = text;
        if (!keepComposing) {
            resetInputState();
        }
    }

    /** Commits before + after with the cursor between them. */
    public void commitText(char[] before, char[] after, int cursor, boolean keepComposing, boolean select) {
        String beforeText = before == null ? "" : new String(before);
        String afterText = after == null ? "" : new String(after);
        commitText(beforeText + afterText, beforeText.length(), keepComposing);
    }

    /** Commits the text with the cursor {@code cursor} characters into it. */
    public void commit(String text, int cursor, boolean keepComposing) {
        commitText(text, cursor, keepComposing);
    }

    /** Ends a cursor slide: the composition is committed when asked. */
    public void commit(String text, boolean commitComposing, boolean keepComposing) {
        if (text != null) {
            commitText(text);
        } else if (commitComposing) {
            commitPending();
        }
    }

    public void commitChars(char[] before, char[] after, int cursor, boolean keepComposing, boolean select) {
        if (before == null && after == null) {
            return;
        }
        commitText(before, after, cursor, keepComposing, select);
    }

    /** Replaces the {@code length} characters before the cursor with the text. */
    public void replaceBeforeCursor(int length, String text) {
        InputConnection ic = connection();
        if (ic == null) {
            return;
        }
        ic.beginBatchEdit();
        if (length > 0) {
            ic.deleteSurroundingText(length, 0);
        }
        if (text != null) {
            ic.commitText(text, 1);
        }
        ic.endBatchEdit();
        composedText = text;
    }

    /** Moves the editor's cursor to the character under the slide position x (in pixels). */
    public void moveCursor(int x) {
        cursorState.setPosition(x);
        InputConnection ic = connection();
        if (ic == null) {
            return;
        }
        CharSequence before = ic.getTextBeforeCursor(Integer.MAX_VALUE / 2, 0);
        int end = before == null ? 0 : before.length();
        int step = Math.max(1, ImeEnv.screenWidth / 20);
        int target = Math.max(0, Math.min(end, x / step));
        ic.setSelection(target, target);
    }

    public void resetComposing() {
        clearComposing();
    }

    public void repeatKey() {
        onRepeatKey();
    }

    /** Shift on a hardware keyboard: the next letter is a capital, a second shift locks it. */
    public void onShiftKey(int keyCode) {
        capMode = (byte) (capMode == 0 ? 1 : capMode == 1 ? 2 : 0);
        update();
    }

    /** The keyboard is drawn again for the spec (null: the current one) in the mode. */
    public void refreshKeyboard(KeyboardSpec spec, byte mode, boolean reload) {
        if (reload) {
            refreshLayout();
        } else {
            update();
        }
    }

    public void commitWord(CoreString word) {
        if (word != null) {
            // The engine hears which of its candidates was chosen, so that it learns the word
            // (or, for the characters of the handwriting panel, starts the next character).
            InputCore core = InputCoreManager.inputCore;
            HandWritingPanel writing = imeService.softKeyboardView != null ? imeService.softKeyboardView.bubbleView : null;
            if (core != null && (isComposing() || writing != null && writing.isDrawing())) {
                synchronized (core) {
                    core.PlQueryCmd(word.index, 1);
                    core.PlQueryCmd(0, 3);
                    // As InputBuffer.commitBuffer: the count is the engine's again after the commit.
                    candidateManager.resetCount();
                }
            }
            commitText(word.value);
        }
    }

    /** Commits what is being composed. */
    public void commitPending() {
        if (isComposing()) {
            commitText(composingText);
        }
        hasPendingCommit = false;
    }

    public void finishComposing() {
        InputConnection ic = connection();
        if (ic != null) {
            ic.finishComposingText();
        }
        composingText = null;
        InputCoreManager.flagBoolArray[4] = false;
    }

    public void finishInput() {
        finishComposing();
        resetInputState();
    }

    public void finishInput(Object word, boolean commit, boolean keep) {
        if (commit) {
            commitPending();
        }
        finishInput();
    }

    public void flushInput() {
        commitPending();
        update();
    }

    /** Drops the composition without committing it. */
    public void clearComposing() {
        setInputText("");
        finishComposing();
        resetInputState();
    }

    public void cleanComposing() {
        clearComposing();
    }

    public void clearInput() {
        clearComposing();
    }

    /**
     * The voice text is already in the editor: it is only remembered as the text committed last
     * (the composition, if any, was committed with it).
     */
    public void onVoiceCommit(String text, CharSequence after, CharSequence before) {
        if (text != null) {
            composedText = text;
            composingText = null;
            resetInputState();
        }
    }

    /**
     * A cloud candidate of a kind the bar does not handle was tapped: the composition is
     * committed as typed, as a plain tap would.
     */
    public void onUnhandledClick() {
        commitPending();
        update();
    }

    /** The suggestions changed (Latin ones, or a cloud answer came): the candidate bar shows them again. */
    public void updateSuggestions() {
        // A cloud answer may have added to the engine's candidates of the composed input (its
        // cloud cache): they are read again, as after a pass of the worker.
        if (isComposing() && InputCoreManager.inputCore != null && imeService != null && imeService.candidateView != null) {
            synchronized (InputCoreManager.inputCore) {
                candidateManager.resetCount();
            }
            candidateManager.buildIndexMap(false, composingBuffer);
            imeService.candidateView.refreshCandidates(true);
        }
        if (imeService != null && imeService.candidateView != null
                && imeService.candidateView.candidateList != null) {
            imeService.candidateView.candidateList.refreshCandidates();
        }
        update();
    }

    // ---- state resets ----

    public void resetInputState() {
        if (composingBuffer != null) {
            synchronized (composingBuffer) {
                composingBuffer.reset();
                pendingRequests.clear();
            }
        }
        composer.reset();
        cursorState.setPosition(-1);
        InputCoreManager.flagBoolArray[4] = isComposing();
    }

    public void resetInputStateAndAssociation() {
        resetInputState();
        association.clear();
    }

    public void resetInput() {
        resetInputStateAndAssociation();
        update();
    }

    public void reset() {
        clearComposing();
        association.clear();
        capMode = 0;
    }

    public void resetState(Object word, boolean clear, boolean keep) {
        if (clear) {
            clearComposing();
        }
        update();
    }

    public void resetStartState() {
        resetInputStateAndAssociation();
        emptyKeyPending = false;
        hasPendingCommit = false;
    }

    public void clearState() {
        resetStartState();
        controllerState = 0;
    }

    public void resetKeyboard() {
        resetStartState();
        update();
    }

    public void resetVoiceInput() {
        if (tinyVoicePanel != null && tinyVoicePanel.isShowing()) {
            tinyVoicePanel.dismiss();
        }
    }

    public void onEditorReset() {
        resetStartState();
    }

    public void onCandidatesHidden() {
        association.clear();
    }

    public void onCandidateClosed() {
        association.clear();
        update();
    }

    public void clearAssociation() {
        association.clear();
    }

    public void clearCandidates() {
        if (candidateManager != null) {
            candidateManager.reset();
        }
        update();
    }

    public void clearCapital() {
        capMode = 0;
    }

    /** Whether the next letter is capitalised: at the start of the editor or after a sentence end. */
    public boolean needCapital() {
        if (capMode != 0) {
            return true;
        }
        InputConnection ic = connection();
        if (ic == null) {
            return false;
        }
        CharSequence before = ic.getTextBeforeCursor(3, 0);
        if (before == null || before.length() == 0) {
            return true;
        }
        String s = before.toString().trim();
        return s.isEmpty() || s.endsWith(".") || s.endsWith("!") || s.endsWith("?");
    }

    public void setState(int value) {
        controllerState = value;
    }

    public int getState() {
        return controllerState;
    }

    public void setStateListener(EditListener l) {
        listener = l;
    }

    public void setInputType(int type) {
        inputType = type;
    }

    public void updateInputType(int type) {
        setInputType(type);
    }

    public int getInputType() {
        return inputType;
    }

    public void onTypeChanged(boolean changed) {
        if (changed) {
            resetInputStateAndAssociation();
        }
    }

    public void handleStateChange() {
        resetInputState();
        update();
    }

    public void onUpdateSelection(int oldStart, int oldEnd, int newStart, int newEnd, int candStart, int candEnd) {
        // The cursor moved away from the composition: it is committed as it stands.
        if (isComposing() && candStart >= 0 && (newStart != candEnd || newEnd != candEnd)) {
            finishComposing();
            resetInputState();
        }
    }

    public void setHidden(boolean value) {
        hidden = value;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void onShow() {
        hidden = false;
        update();
    }

    public void setHardCandidateList(CandidateList list) {
        hardCandidateList = list;
    }

    public void attachCandidateState(CandidateList list) {
        attachedCandidateState = list;
    }

    public void onLockedTouch(int x) {
        cursorState.setPosition(x);
    }

    public void dragTo(int x) {
        cursorState.setPosition(x);
        update();
    }

    public void releaseAt(int x, int y) {
        update();
    }

    public boolean isMiniMapVisible() {
        return AppContext.miniMapMode > 0;
    }

    public void onSearchUnavailable() {
        if (imeService != null) {
            imeService.changeCandState(imeService.getStandardCandState());
        }
    }

    public void openSearch() {
        if (imeService != null) {
            imeService.clickSearch();
        }
    }

    public void searchSelectedText() {
        openSearch();
    }

    public void applyFunction(MenuFunction function) {
        if (function != null) {
            lastAction = function.ordinal();
            update();
        }
    }

    public void resetPredictors(boolean all) {
        association.clear();
    }

    // ---- actions ----

    /** Function numbers of the delete, delete-word, space and enter keys (0xF0024, 0xF0028, 0xF0026, 0xF0027). */
    public static final int FUNC_DELETE = 36;
    public static final int FUNC_DELETE_WORD = 40;
    public static final int FUNC_SPACE = 38;
    public static final int FUNC_ENTER = 39;

    /**
     * Runs a keyboard function: 36 and 40 delete, 38 space, 39 enter, 3 the input-type list, 4 back to the keyboard, 7 the emoji panel, 8 hides the keyboard, 72 voice
     * input, 82 search, 83 the text-editing panel, 96 the floating keyboard, 106 the list editor, 107 the keyboard of a switched input type, 112 a new layout after a size change, 127 the game keyboard's float, 128 the AR panel's home, 122
     * translate, 126 text recognition, 73 the handwriting keymap, 84 the input-type screen, 113 the emoji store; every action
     * refreshes the keyboard.
     */
    public void dispatchAction(int action) {
        lastAction = action;
        if (imeService == null) {
            return;
        }
        switch (action) {
            case FUNC_DELETE:
            case FUNC_DELETE_WORD:
                deleteBack();
                break;
            case FUNC_SPACE:
                space();
                break;
            case FUNC_ENTER:
                enter();
                break;
            case 8:
                // The logo menu's hide item: the keyboard window closes.
                imeService.hideSoft(true);
                break;
            case 4:
                // Back: a state shown over the keyboard (group 48: emoji 50, voice 53) returns to
                // the type kept in lastType, as the voice states leave it, and its keyboard shows.
                if (imeService.imeState.typeGroup == 48 && imeService.imeState.lastType != 0
                        && imeService.softKeyboardView != null) {
                    imeService.imeState.setType(imeService.imeState.lastType);
                    imeService.softKeyboardView.showPanel(imeService.imeState.getKeyCode(false), true);
                }
                break;
            case 7:
                if (imeService.softKeyboardView != null) {
                    // Type 50 is the emoji state (its panel is 18); leaving it returns to lastType.
                    imeService.imeState.changeType((byte) 50);
                    imeService.softKeyboardView.showPanel((byte) 18, true);
                }
                break;
            case 72:
                // Voice input: the voice panel is shown and starts listening.
                if (imeService.softKeyboardView != null) {
                    imeService.softKeyboardView.showPanel((byte) 22, true);
                    if (imeService.softKeyboardView.currentPanel instanceof TinyVoiceButton) {
                        ((TinyVoiceButton) imeService.softKeyboardView.currentPanel).presenter.startListening();
                    }
                }
                break;
            case 77:
                // The lazy corpus (ready-made phrases) panel, popup 51, as the game corpus menu opens it.
                if (InputCoreManager.popupContainer != null) {
                    InputCoreManager.popupContainer.setPopupHandler((byte) 51);
                    InputCoreManager.popupContainer.showAt(imeService.getKeymapViewManager().getDefaultKeymapView());
                }
                break;
            case 82:
                imeService.clickSearch();
                break;
            case 83:
                // The text-editing panel (cursor, select, copy and paste).
                View anchor = hostView != null ? hostView
                        : imeService.softKeyboardView != null ? imeService.softKeyboardView.getHostView() : null;
                if (InputCoreManager.popupContainer != null && anchor != null) {
                    InputCoreManager.popupContainer.setPopupHandler(
                            new SelectionPopupHandler(InputCoreManager.popupContainer));
                    InputCoreManager.popupContainer.showAt(anchor);
                }
                break;
            case 96:
                // The floating keyboard is turned on or off (preference 200) and the candidate
                // state follows, as the service's own float exits do.
                FloatCandUtil.setFloatEnabled(!ImeSettings.floatEnabled);
                ImeSettings.load(imeService, true);
                ImeUtils.updateMetrics(imeService.getResources());
                FloatKeyboardWindow.reset();
                imeService.clickFloatMode();
                imeService.reloadSkin((byte) 3);
                if (InputCoreManager.isFloatMode()) {
                    // The keyboard floats in its own window at the float position.
                    FloatKeyboardWindow.get(imeService).update(true);
                }
                break;
            case 127:
                // The game keyboard floats: entered from the docked keyboard, the float is turned on
                // and the game state shown; left for a docked state, the float is turned off again.
                FloatCandUtil.setFloatEnabled(!ImeSettings.floatEnabled);
                ImeSettings.load(imeService, true);
                ImeUtils.updateMetrics(imeService.getResources());
                FloatKeyboardWindow.reset();
                if (InputCoreManager.isFloatMode()) {
                    FloatCandUtil.switchState(imeService.getGameFloatCandState());
                    imeService.clickGameFloatMode();
                } else {
                    FloatCandUtil.switchState(imeService.getStandardCandState());
                    imeService.changeCandState(imeService.getStandardCandState());
                }
                imeService.reloadSkin((byte) 5);
                break;
            case 3:
                // The input-type key (KeyboardPanel.getInputTypeKeyRect): the input-type list,
                // popup 22, over the keyboard; what is composed is committed as typed first (as
                // action 107 does), since a popup shown drops it.
                if (InputCoreManager.popupContainer != null) {
                    commitPending();
                    InputCoreManager.popupContainer.setPopupHandler((byte) 22);
                    InputCoreManager.popupContainer.showAt(imeService.getKeymapViewManager().getKeymapView());
                }
                break;
            case 73:
                // The candidate bar's handwriting button: the handwriting keymap (option 2), as
                // the keymap chooser's handwriting item switches to it.
                imeService.switchKeymapByOptionId((byte) 2);
                break;
            case 84:
                // The logo menu's input-manager item: the language and input-type screen.
                ActivityLauncher.launchByCode(imeService, (byte) 34, null);
                break;
            case 113:
                // The emoji panel's store button (and the sticker tab's handle): the emoji store.
                ActivityLauncher.launchByCode(imeService, (byte) 42, null);
                break;
            case 128:
                // The AR material panel's home tab: the same target the emoji panel's key 128 opens.
                ActivityLauncher.launchByCode(imeService, (byte) 59, null);
                break;
            case 106:
                // A long press on the panel's list (or its edit item "F106"): the list is edited in
                // the list editor, which the service opens as the keyboard window hides.
                imeService.imeState.openListEditor = true;
                imeService.hideSoft(true);
                break;
            case 107:
                // The input type was switched (ImeService.switchKeymapByOptionId): what is composed
                // is committed as typed and the keyboard of the state's new type is loaded.
                commitPending();
                InputControllers.getActiveController().reloadKeyboard(false, false);
                break;
            case 112:
                imeService.cleanKeyMaps(false);
                ExtraKeyMap.resetHeight();
                imeService.resetSysState();
                refreshLayout();
                break;
            case 122:
                // Translate: the search service opens on its translate tab (type 5).
                imeService.goToSearchService(new SearchServiceParams.Builder().setType(5).build());
                break;
            case 126:
                // Text recognition: a picture is taken with the camera.
                OcrHelper.startOcrCamera(imeService, true);
                break;
            default:
                break;
        }
        update();
    }

    public void handleAction(int action) {
        dispatchAction(action);
    }

    public void sendAction(int action) {
        dispatchAction(action);
    }

    public void handleCommand(int action) {
        dispatchAction(action);
    }

    public int getLastAction() {
        return lastAction;
    }

    // ---- views ----

    /** Handles a key the touch code left for dispatch, then redraws the keyboard and the candidate bar. */
    public void update() {
        if (imeService == null) {
            return;
        }
        dispatchPending(currentKey);
        if (currentKey2 != currentKey) {
            dispatchPending(currentKey2);
        }
        // A finished tap (action 2) on a key leaves its code in the touch key; it is taken once.
        CandidateInfo tap = currentKey;
        // On the Latin keyboard the soft view gives the touched key to the Latin manager.
        if (tap != null && tap.action == 2 && tap.code != 0 && !tap.handled && !InputCoreManager.isLayoutBusy()) {
            tap.handled = true;
            CandidateInfo key = new CandidateInfo();
            key.copyFrom(tap);
            handleKey(key);
        }
        if (imeService.softKeyboardView != null) {
            imeService.softKeyboardView.postInvalidate();
        }
        if (imeService.candidateView != null) {
            // The candidate view runs its bar's pending action (a tapped word is committed).
            imeService.candidateView.update();
            imeService.candidateView.postInvalidate();
        }
    }

    public void refreshCandidates() { update(); }
    public void refreshComposing() { setInputText(composingText); update(); }
    public void refreshForMode() { update(); }
    public void refreshHardCand() { update(); }
    public void refreshHint() { update(); }
    public void refreshPinyinCandidates() { update(); }
    public void refreshPopup() { update(); }
    public void refreshStatus() { update(); }
    public void refreshTopBar() { update(); }
    public void refreshViews() { update(); }
    public void invalidateCandidates() { update(); }
    public void updateCandidates() { update(); }
    public void updateCandidateView() { update(); }
    public void updateStatusIcon() { update(); }
    public void restoreCandidates() { update(); }
    public void restoreComposing() { setInputText(composingText); }
    public void prepareDraw() { }

    public void refreshLayout() {
        if (imeService != null && imeService.softKeyboardView != null) {
            imeService.softKeyboardView.requestLayout();
        }
        update();
    }

    public void hideCandidates() {
        View view = getCurrentCandidateView();
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    // ---- popups ----

    public void dismissPopups() {
        if (popupPanel != null && popupPanel.isShowing()) {
            popupPanel.dismiss();
        }
        if (overlayPopup != null) {
            overlayPopup.dismiss();
        }
        ImePopupContainer popupWindow = InputCoreManager.popupContainer;
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public void hidePopups() { dismissPopups(); }
    public void hidePopup() { dismissPopups(); }
    public void dismissPopup() { dismissPopups(); }
    public void closeSubPanels() { dismissPopups(); }
    public void hideCandPopup() { dismissCandidatePopup(); }

    public void dismissCandidatePopup() {
        if (popupOverlay != null) {
            popupOverlay.dismiss();
        }
    }

    public void resetCandidatePopup() {
        dismissCandidatePopup();
        update();
    }

    public void layoutCandidatePopup() {
        update();
    }

    public void dismissPreview() {
        if (imeService != null && imeService.softKeyboardView != null) {
            imeService.softKeyboardView.postInvalidate();
        }
    }

    public void dismissTip() {
        emptyKeyPending = false;
    }

    public void showPendingTip() {
        emptyKeyPending = true;
        update();
    }

    public void dismissAlertDialog() {
        if (AppContext.themeDialog != null && AppContext.themeDialog.isShowing()) {
            AppContext.themeDialog.dismiss();
        }
    }

    public void showHint(String hint, boolean longShow) {
        if (hint != null) {
            ToastUtil.showHint(hint, longShow);
        }
    }

    /** A key's variants: the first one is committed at once when asked. */
    public void showVariantPopup(char[] variants, boolean show, boolean commitFirst) {
        if (variants != null && variants.length > 0 && commitFirst) {
            commitText(String.valueOf(variants[0]));
        }
    }

    public void showCharPopup(char[] chars, char[] altChars, int option, boolean show, boolean commitFirst) {
        showVariantPopup(chars, show, commitFirst);
    }

    public void showMorePopup(String[] items, int option, boolean commitFirst) {
        if (items != null && items.length > 0 && commitFirst) {
            commitText(items[0]);
        }
    }

    public void showExtPopup(KeyboardExt ext) {
        update();
    }

    // ---- characters ----

    /**
     * Whether the character is punctuation; with {@code fullWidthOnly} only full-width (CJK)
     * punctuation counts.
     */
    public static boolean isPunctuationChar(char ch, boolean fullWidthOnly) {
        boolean fullWidth = (ch >= 0x3000 && ch <= 0x303F) || (ch >= 0xFF00 && ch <= 0xFF65);
        if (fullWidthOnly) {
            return fullWidth && !Character.isLetterOrDigit(ch);
        }
        if (fullWidth) {
            return !Character.isLetterOrDigit(ch);
        }
        switch (Character.getType(ch)) {
            case Character.CONNECTOR_PUNCTUATION:
            case Character.DASH_PUNCTUATION:
            case Character.START_PUNCTUATION:
            case Character.END_PUNCTUATION:
            case Character.INITIAL_QUOTE_PUNCTUATION:
            case Character.FINAL_QUOTE_PUNCTUATION:
            case Character.OTHER_PUNCTUATION:
                return true;
            default:
                return false;
        }
    }
}
