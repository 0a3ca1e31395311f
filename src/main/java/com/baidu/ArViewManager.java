/*
 * Shows and removes an AR capture view and a sound preview panel inside the keyboard. showArView
 * handles permissions first, then creates the AR view when needed and adds it to the given
 * container. removeViews and endAr destroy that view, and endAr also moves the emoji popup's
 * material panel into its AR result state. Both views are held in fields that are set to null on
 * teardown, so each later show builds fresh ones.
 */
package com.baidu;

import android.Manifest;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class ArViewManager {

    /**
     * hasPermissions checks these together, and a first show requests them together.
     */
    private static final String[] REQUIRED_PERMISSIONS = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private ARMakeView arView;

    private ArPreviewView soundPanel;

    private VoiceEffectManager voiceManager;

    public ArViewManager() {
        voiceManager = new VoiceEffectManager();
    }

    public void showArView(ViewGroup container) {
        // Only the first show without permissions asks for them: it makes the request, stores true
        // under key 117 and ends the call. Later calls skip the request and build the view even if
        // permissions are still missing.
        if (!PrefsHolder.settings.getBoolean(117, false) && !hasPermissions()) {
            PermissionManager.getInstance().request(
                    REQUIRED_PERMISSIONS,
                    128, null, true);
            PrefsHolder.settings.putBoolean(117, true).apply();
            return;
        }
        if (arView == null) {
            arView = new ARMakeView(InputCoreManager.getAppContext());
            arView.onCreate();
        }
        if (ViewUtils.isAttachedToWindow(arView)) {
            return;
        }
        // A view that still has a parent is left in place, since addView fails for a view that is
        // already attached to another parent.
        if (arView.getParent() == null) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            container.addView(arView, params);
        }
    }

    /**
     * Creates the panel once, and later calls keep that instance even when they pass a different
     * config. The panel is not added to any container here.
     */
    public void initSoundPanel(Context context,ArConfig config, int gapHeight, int previewHeight) {
        if (soundPanel == null) {
            soundPanel = new ArPreviewView(context, config);
        }
    }

    /**
     * Puts the emoji popup back into panel state 1 and selects the sound by id in the current
     * category. The panel reference is dropped even when the emoji panel isn't showing.
     */
    public void closeSoundPanel(int selectSound) {
        KeyboardPanel panel = InputCoreManager.imeService.softKeyboardView.currentPanel;
        if (panel instanceof EmojiPanel) {
            ArMaterialPanel materialPanel = ((EmojiPanel) panel).getPopupController();
            materialPanel.setPanelState((byte) 1);
            materialPanel.onDisplayModeChanged(InputCoreManager.getAppContext(), false);
            ArMaterialAdapter adapter = materialPanel.getMaterialAdapter();
            adapter.selectByCategoryAndId(materialPanel.getSelectedCategoryId(), selectSound);
        }
        soundPanel = null;
    }

    /**
     * Does nothing unless a config is given and the emoji panel is current. Otherwise it destroys
     * the AR view, passes the config to the material panel in state 2, and refreshes the panel's
     * layout and the sound panel's height. The sound panel is kept.
     */
    public void endAr(ArConfig config) {
        if (config == null
                || !(InputCoreManager.imeService.softKeyboardView.currentPanel instanceof EmojiPanel)) {
            return;
        }
        if (arView != null) {
            arView.onDestory();
        }

        KeyboardPanel panel = InputCoreManager.imeService.softKeyboardView.currentPanel;
        if (panel instanceof EmojiPanel) {
            ArMaterialPanel materialPanel = ((EmojiPanel) panel).getPopupController();
            materialPanel.setPanelState((byte) 2);
            materialPanel.setArData(config);
            materialPanel.onDisplayModeChanged(InputCoreManager.getAppContext(), true);
            materialPanel.updateLayout(true);
            if (getSoundPanel() != null) {
                getSoundPanel().resetHeight();
            }
        }

        arView = null;
    }

    public ArPreviewView getSoundPanel() {
        return soundPanel;
    }

    public void resetSoundPanel(){
        if(!(InputCoreManager.imeService.softKeyboardView.currentPanel instanceof EmojiPanel)){
            //do nothing
            return;
        }
        ArMaterialPanel materialPanel = ((EmojiPanel)InputCoreManager.imeService.softKeyboardView.currentPanel).getPopupController();
        materialPanel.updateKeymapHeight();
    }

    /**
     * Destroys the AR view before detaching it, then clears both fields so the next show or
     * initSoundPanel creates new instances.
     */
    public void removeViews(ViewGroup container) {
        if (arView != null) {
            arView.onDestory();
            container.removeView(arView);
        }
        arView = null;
        if (soundPanel != null) {
            container.removeView(soundPanel);
        }
        soundPanel = null;
    }

    public void show(FrameLayout container) {
        showArView(container);
    }

    public void hide(FrameLayout container) {
        removeViews(container);
    }

    public ARMakeView getArView() {
        return arView;
    }

    public VoiceEffectManager getVoiceManager() {
        return voiceManager;
    }

    public void resumeArView() {
        if (arView != null) {
            arView.onPrepareShow();
        }
    }

    public boolean hasPermissions() {
        return PermissionUtil.checkAllPermissions(REQUIRED_PERMISSIONS);
    }

    public void dispatchAction() {
        ActivityLauncher.openAppSettings(InputCoreManager.getAppContext());
    }


}
