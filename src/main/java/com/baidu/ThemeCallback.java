/*
 * Connects the skin engine's error and panel callbacks to the input method's global state. Most
 * calls read or write static fields on InputCoreManager, KeyMapSkin, SkinManager and ImeSettings,
 * or forward to helpers, so their results depend on that state being set up before the engine
 * calls in. setBusy and setIdle toggle the shared KeyMapSkin.initFlag. refreshState reapplies the
 * skin typeface, vibration level and stored layout level. layoutPanel reports panel sizes and
 * positions through arrays supplied by the caller.
 */
package com.baidu;

import android.graphics.Canvas;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.input.cocomodule.panel.IPanel;
import com.baidu.input.pub.PreferenceKeys;

public class ThemeCallback implements ErrorListener, PanelListener {
    @Override
    public void onEvent(int type, String data, Exception e) {
        // Event 0 removes the stored preference under key 138 unless the game keyboard is active.
        // Event 1 logs its data. The exception argument is not used by any branch.
        switch (type) {
            case 0:
                if (!GameKeyboardManager.getInstance().isGameKeyboardActive()) {
                    PrefsHolder.prefs.remove(PreferenceKeys.getInstance().getKey(138)).apply();
                    return;
                }
                return;
            case 1:
                EventTraceLog.log(data);
                return;
            default:
                return;
        }
    }

    @Override
    public void postToPanel(Runnable r) {
        // The runnable is posted to the panel obtained from the service locator instead of being
        // run on the calling thread.
        ServiceLocator.get(IPanel.class).post(r);
    }

    @Override
    public void setBusy() {
        KeyMapSkin.initFlag.set(true);
    }

    @Override
    public void onDispatch(KeyMapSkin panel, byte ex, int keyboardState, StyleSheet ink, KeyMapSkin.LayoutMetrics metrics) {
        ExtraKeyMap.dispatch(panel, ex, keyboardState, ink, metrics);
    }

    @Override
    public void onInputEvent(byte type, KeyMapSkin panel) {
        // The steps run in a fixed order: candidate scaling for any non-zero type, key updates
        // while the settings flag is set, key tracking, touch-area correction for type 11, and
        // then a vibration refresh.
        if (type != 0 && CandidateBar.checkCandidate(panel.candidate)) {
            KeyScaler.adjust(panel.candidate);
        }
        if (SkinManager.getSettings().isFlagSet()) {
            KeyScaler.updateKey(panel, type);
        }
        KeyTracker.track(panel);
        if (type == 11) {
            // Touch areas stay enabled only when correction is possible and is actually applied to
            // the keys against the panel's start frame; otherwise they are disabled.
            boolean needRefresh = TouchAreaCorrector.getInstance().canCorrectTouchArea() && TouchAreaCorrector.getInstance().correctTouchAreas(panel.keys, panel.panel.startFrame);
            TouchAreaCorrector.getInstance().setTouchAreaEnabled(needRefresh);
        }
        SoundHelper.refreshVibrateLevel();
    }

    @Override
    public Canvas getCanvas() {
        // Returns no canvas in every case.
        return null;
    }

    @Override
    public boolean isKeyEnabled(short flagIndex) {
        // Indexes the array directly, so flagIndex must be a non-negative, in-range index.
        return InputCoreManager.flagBoolArray[flagIndex];
    }

    @Override
    public View getPrimaryView() {
        return InputCoreManager.imeService.softKeyboardView.getView();
    }

    @Override
    public View getSecondaryView() {
        return InputCoreManager.imeService.candidateView.getView();
    }

    @Override
    public View getTertiaryView() {
        return InputCoreManager.imeService.candidatePopupView.getView();
    }

    @Override
    public View getHeaderView() {
        return InputCoreManager.imeService.softHelper;
    }

    @Override
    public int getCandidateViewHeight() {
        return InputCoreManager.candidateHeight;
    }

    @Override
    public AbstractKeyCell getCandidateHost() {
        // Null until the candidate view exists; getCandidateBar below does the same for the
        // keyboard view.
        if (InputCoreManager.imeService.candidateView != null) {
            return InputCoreManager.imeService.candidateView.candidateList;
        }
        return null;
    }

    @Override
    public CandidateRenderer getCandidateBar() {
        if (InputCoreManager.imeService.softKeyboardView != null) {
            return InputCoreManager.imeService.softKeyboardView.currentPanel;
        }
        return null;
    }

    @Override
    public void refreshState() {
        Typeface typeface;
        // The typeface comes from the skin's file when a path is set and loads. A missing path, or
        // a RuntimeException while loading, falls back to FontUtils' current typeface.
        if (ColorEntry.typefaceEnabled) {
            if (KeyMapSkin.cssLoader.imageBase != null) {
                try {
                    typeface = Typeface.createFromFile(KeyMapSkin.cssLoader.imageBase);
                } catch (RuntimeException e) {
                    typeface = null;
                }
            } else {
                typeface = null;
            }
            if (typeface == null) {
                typeface = FontUtils.getCurrentTypeface();
            }
            ColorEntry.setTypeface(typeface);
        }
        // needsRefresh is handled once: a custom skin sets vibration level 3, then the flag is
        // cleared so later refreshes skip this step.
        if (SkinManager.getSettings().needsRefresh) {
            if (KeyMapSkin.cssLoader.customSkin) {
                SoundHelper.setVibrateLevel(3);
            }
            SkinManager.getSettings().needsRefresh = false;
        }
        // A maxLevel of -1 skips the preference sync, leaving the stored layout level untouched.
        if (KeyMapSkin.maxLevel != -1) {
            syncPreferences();
        }
        if (InputCoreManager.imeService.candidateView != null) {
            SkinAnimDrawer saGroup = InputCoreManager.imeService.candidateView.touchHintPainter;
            if (saGroup.isSkinEnabled()) {
                saGroup.prepareFrames((byte) 1);
            }
        }
    }

    @Override
    public byte getInputMode() {
        // Maps the current key code to an input mode byte. 33 gives 1 and 17 gives 2. Codes 34 to
        // 40 give 3 to 8, with 36 and 37 both giving 5. Any other code gives 0.
        switch (InputCoreManager.imeService.imeState.getKeyCode(false)) {
            case 17:
                return 2;
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            default:
                return 0;
            case 33:
                return 1;
            case 34:
                return 3;
            case 35:
                return 4;
            case 36:
            case 37:
                return 5;
            case 38:
                return 6;
            case 39:
                return 7;
            case 40:
                return 8;
        }
    }

    @Override
    public byte getLayoutFlag() {
        // 1 only when the configured layout mode is 2, otherwise 0.
        return (byte) (SkinManager.getConfig().getLayoutMode() != 2 ? 0 : 1);
    }

    @Override
    public boolean shouldIntercept(AnimatedSprite sprite) {
        // With romMode 2, particle systems are never intercepted. Other sprites are intercepted
        // only while the controller's key state is 0 (no key state in force).
        if ((sprite instanceof ParticleSystem) && InputCoreManager.romMode == 2) {
            return false;
        }
        return InputCoreManager.imeService.imeController.keyState.state == 0;
    }

    @Override
    public void setIdle() {
        KeyMapSkin.initFlag.set(false);
    }

    @Override
    public boolean canShowPanel() {
        // Dark-theme use always blocks the panel; otherwise the settings switch decides.
        if (InputCoreManager.shouldUseDarkTheme()) {
            return false;
        }
        return ImeSettings.panelEnabled;
    }

    @Override
    public ViewGroup layoutPanel(int type, int[] size, int[] position) {
        ViewGroup viewHolder = null;
        switch (type) {
            // Type 1 spans the keyboard plus the candidate bar. With baseY 600 and candidateHeight
            // 120, the height is 720. When the mini map is on, that height is reduced by the
            // navigation bar's bottom and the width narrows to the bar's left-to-right span.
            case 1:
                size[1] = InputCoreManager.baseY + InputCoreManager.candidateHeight;
                if (!InputCoreManager.isMiniMapEnabled()) {
                    size[0] = InputCoreManager.fullWidth;
                    break;
                } else {
                    size[0] = NavigationBar.getRight() - NavigationBar.getLeft();
                    size[1] = size[1] - NavigationBar.getBottom();
                    break;
                }
            case 2:
                size[1] = InputCoreManager.candidateHeight;
                if (!InputCoreManager.isMiniMapEnabled()) {
                    size[0] = InputCoreManager.fullWidth;
                    break;
                } else {
                    size[0] = NavigationBar.getRight() - NavigationBar.getLeft();
                    break;
                }
            case 3:
                size[1] = InputCoreManager.baseY;
                if (!InputCoreManager.isMiniMapEnabled()) {
                    size[0] = InputCoreManager.fullWidth;
                    break;
                } else {
                    size[0] = NavigationBar.getRight() - NavigationBar.getLeft();
                    size[1] = size[1] - NavigationBar.getBottom();
                    break;
                }
            // Type 4 covers the whole screen but gets no parent view, so it returns null.
            case 4:
                size[0] = InputCoreManager.screenWidth;
                size[1] = InputCoreManager.screenHeight;
                break;
        }
        switch (type) {
            case 1:
            case 2:
            case 3:
                // Types 1 to 3 attach either to the editor utility view or to the window's content
                // view. Only the content view case is shifted right by the navigation bar's left
                // edge, and only when the mini map is on.
                if (InputCoreManager.isLayoutFlagOn()) {
                    viewHolder = EditorUtil.getInstance(InputCoreManager.getApplication());
                } else {
                    viewHolder = (ViewGroup) InputCoreManager.imeService.getWindow().getWindow().findViewById(android.R.id.content);
                }
                if (!InputCoreManager.isLayoutFlagOn()) {
                    if (InputCoreManager.isMiniMapEnabled()) {
                        position[0] = position[0] + NavigationBar.getLeft();
                    }
                }
                // Each attached panel moves down by the keyboard height offset, and type 3 moves
                // further by the candidate height.
                position[1] = position[1] + InputCoreManager.getKeyboardHeightOffset();
                if (type == 3) {
                    position[1] = position[1] + InputCoreManager.candidateHeight;
                    break;
                }
                break;
        }
        return viewHolder;
    }

    private void syncPreferences() {
        PreferenceStore prefEditor = PrefsHolder.prefs;
        // Reads the saved layout level, defaulting to maxLevel. A stored -1 is replaced by
        // maxLevel and written back so the replacement persists.
        ImeSettings.layoutLevel = (byte) prefEditor.getInt(PreferenceKeys.getInstance().getKey(210), KeyMapSkin.maxLevel);
        if (ImeSettings.layoutLevel == -1) {
            ImeSettings.layoutLevel = KeyMapSkin.maxLevel;
            prefEditor.putInt(PreferenceKeys.getInstance().getKey(210), KeyMapSkin.maxLevel);
            prefEditor.apply();
        }
    }

    /**
     * No action is taken for this callback or for the message, warning and debug callbacks below.
     */
    @Override
    public void onStart() {
    }

    @Override
    public void onMessage(byte category, String message) {
    }

    @Override
    public void onWarning(int category, String msg, Exception exception) {
    }

    @Override
    public void onDebug(int category, String msg, Exception exception) {
    }
}
