package com.baidu;

/**
 * The state flags of the input method that the keyboard views, the candidate bar and the service
 * share: pending work (reset, reload, refresh), what is showing (candidates, overlays, popups),
 * touch and long-press state, and numbered flag, update-request and animation bits.
 */
public class ComposingHelper {
    // Numbered state bits (setFlag / setState), update requests and running animations.
    private final boolean[] flags = new boolean[32];
    private final boolean[] updateRequests = new boolean[8];
    private final boolean[] animStates = new boolean[8];

    // Service work pending for the next looper pass.
    public boolean pendingReset;
    public boolean pendingReload;
    public boolean pendingCleanKeyMaps;
    public boolean pendingUpdate;
    public boolean needsRefresh;
    public boolean clearPending;
    public int refreshFlags;
    public int keymapId = -1;
    public boolean keymapLoaded;
    public boolean skinLoaded;
    public boolean hardModeDirty;
    public boolean hardAssoc;
    public boolean hardAssocReady;

    // What is showing.
    public boolean overlayShown;
    public boolean candidateVisible;
    public boolean candDirty;
    public boolean showCandidates;
    public boolean popupFlag;
    public boolean showCloseGuide;
    public boolean attachedForHw;
    public boolean handWriteOn;
    public boolean handWritingReady;

    // Input and touch state.
    public boolean inComposing;
    public boolean composing;
    public boolean enabledFlag = true;
    public boolean active;
    public boolean locked;
    public boolean paused;
    public boolean isBatched;
    public boolean dispatchMoves;
    public boolean longPressPending;
    public boolean holdActive;
    public boolean useTouchSlop = true;
    public boolean invalidateSuppressed;
    public boolean inSpecialMode;
    public boolean lazyInitPending;
    public boolean extraInitPending;
    public boolean typeChanged;
    public byte currentType = -1;
    public int panelType;
    public int inputType;
    public int drawFlags;
    public int inputFlags;
    public int apiLevel = android.os.Build.VERSION.SDK_INT;
    public byte[] extraData;

    // Voice.
    public boolean voiceActive;
    public boolean voiceSupported = true;
    public boolean voiceStarted;
    /** The cursor is being moved by a slide over the keyboard (slide mode). */
    public boolean cursorMoving;
    /**
     * What the editor asks to be shown once (the shortcut controller's category: 6 the contract
     * hint, ...), which triggerMenuPopup shows.
     */
    public byte editorCategory;

    /** Letter keyboards (the 26-key layouts, types 12 and 13). */
    public static boolean isLetterType(byte type) {
        return type == 12 || type == 13;
    }

    /** Input types whose keyboard has no separate symbol key (type 18). */
    public static boolean isSpecialType(int type) {
        return type == 18;
    }

    public void setFlag(byte index, boolean value) {
        flags[index] = value;
    }

    public boolean getFlag(byte index) {
        return flags[index];
    }

    public void setState(byte index, boolean value) {
        flags[index] = value;
    }

    /** Asks for a redraw of the given part; the request stays until it is taken. */
    public void requestUpdate(byte part, boolean value) {
        updateRequests[part] = value;
    }

    public boolean isUpdateRequested(byte part) {
        return updateRequests[part];
    }

    public void setAnimState(byte animation, boolean running) {
        animStates[animation] = running;
    }

    /** True while a keyboard animation runs; keys and touches wait for it. */
    public boolean isPlaying() {
        for (boolean b : animStates) {
            if (b) {
                return true;
            }
        }
        return false;
    }

    public boolean isEnabled() {
        return enabledFlag;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isTouchEnabled() {
        return !locked;
    }

    public boolean isVoiceForced() {
        return voiceActive;
    }

    public boolean isKeymapCheckEnabled() {
        return !lazyInitPending;
    }

    /** The candidates view may be shown while the keyboard has a candidate bar. */
    public boolean canShowCandidates() {
        return showCandidates;
    }

    /** A popup over the keyboard (flag 6) keeps the candidates view up. */
    public boolean keepCandidates() {
        return flags[6];
    }

    /**
     * The keyboard is up with a candidate bar to show, or hardware candidates changed while the
     * view was hidden.
     */
    public boolean needShowCandidates() {
        return showCandidates && InputCoreManager.imeService.isInputViewShown() || candDirty;
    }

    /** A reset after the keymaps were cleaned rebuilds everything. */
    public boolean shouldResetFull() {
        return keymapId == -1;
    }

    // Keyboard panel state.
    /** The keymap variant of the panel's layout (ExtraKeyMap.setMode). */
    public byte keymapFlag;
    public boolean paletteEnabled;
    public boolean resetOnInit;
    public boolean gestureEnabled;
    public boolean popupEnabled = true;
    public boolean keyPressed;
    /** Direction of the last fling: -1 back, 1 forward, 0 none. */
    public int flingDirection;
    public boolean portrait = true;
    /** Screen flags of the panel's style, or null. */
    public Object screenFlag;
    /** Icons of the panel in use. */
    public IconInfo iconInfo;
    private final boolean[] modes = new boolean[8];

    public void setScreen(boolean portrait, Object screenFlag) {
        this.portrait = portrait;
        this.screenFlag = screenFlag;
    }

    public void setIconInfo(IconInfo iconInfo) {
        this.iconInfo = iconInfo;
    }

    /** Turns a panel mode (numbered) on or off. */
    public void setMode(byte mode, boolean on) {
        modes[mode] = on;
    }

    public boolean getMode(byte mode) {
        return modes[mode];
    }
}
