/*
 * Builds the voice-input settings panel: a long-voice checkbox, the offline voice package status,
 * and entries for voice commands and whisper. The constructor runs init, which loads resources,
 * preferences and the offline click handler and works out whether a newer offline package exists,
 * then setupViews, which inflates the layout, applies theme colours, sets the checkbox and its
 * enabled state from ASR, DictCleaner and network status, wires the listeners and shows the
 * offline status. Every close, command and whisper click calls finish first, which saves the
 * checkbox to preference slot 280 and ends the host activity, and then tells the
 * SettingClickListener. Toggling the checkbox swaps the hint texts and enabled state of the
 * dependent rows.
 */
package com.baidu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.input.ime.voicerecognize.easr.ViewSettingOfflineVoiceStatusButton;
import com.baidu.input.network.bean.DownloadInfo;
import com.baidu.input_heisha.R;

public class VoiceSettingDialog extends RelativeLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, IntentPage {
    private final Context mContext;
    private RelativeLayout titleLayout;
    private TextView settingText;
    private LinearLayout containerLayout;
    private RelativeLayout offlineVoiceLayout;
    private TextView offlineVoiceTitle;
    private TextView offlineVoiceHint;
    private TextView whisperText;
    private ViewSettingOfflineVoiceStatusButton offlineStatusButton;
    private TextView voiceCommandTitle;
    private TextView voiceCommandHint;
    private CompoundButton longVoiceCheckBox;
    private TextView longVoiceTitle;
    private TextView longVoiceHint;
    private ImageView closeIcon;
    private ImageView voiceCommandArrow;
    private RelativeLayout voiceCommandLayout;
    private Resources resources = null;
    private PreferenceStore prefs;
    private SettingClickListener settingClickListener;
    private OfflineVoiceClickListener offlineClickHandler;
    /**
     * True when a download info is known and the installed offline package is not the latest;
     * refreshOfflineStatus reads whatever value it holds when setupViews runs.
     */
    private boolean offlineVersionNewer;
    private StatusCallback offlineDownloadListener;

    public interface SettingClickListener {
        void onVoiceCommandClick();

        void onCloseClick();

        void onWhisperClick();
    }

    /**
     * init must run before setupViews, which uses the resources and offline click handler that
     * init sets.
     */
    public VoiceSettingDialog(Context context) {
        super(context);
        this.prefs = null;
        this.settingClickListener = null;
        this.offlineClickHandler = null;
        this.offlineVersionNewer = false;
        this.offlineDownloadListener = null;
        this.mContext = context;
        init();
        setupViews();
    }

    public void init() {
        this.resources = this.mContext.getResources();
        this.prefs = PrefsHolder.prefs;
        this.offlineClickHandler = new OfflineVoiceClickListener(InputCoreManager.getApplication());
        // With cached download info the flag is computed at once; otherwise it is computed in the
        // fetch callback, whatever Boolean that callback receives.
        if (OfflineVoiceManager.getInstance().getDownloadInfo() != null) {
            this.offlineVersionNewer = !OfflineVoiceManager.getInstance().isLatestVersion();
        } else {
            OfflineVoiceManager.getInstance().fetchDownloadInfo(new DownloadInfoCallback() {
                @Override
                public void onResponse(Object object) {
                    handleResponse((Boolean) object);
                }

                public void handleResponse(Boolean loaded) {
                    VoiceSettingDialog.this.offlineVersionNewer = !OfflineVoiceManager.getInstance().isLatestVersion();
                }
            });
        }
    }

    public void setupViews() {
        inflate(this.mContext, R.layout.voice_setting_dialog, this);
        View shadowView = findViewById(R.id.shadow_view);
        // The shadow overlay is shown only in night mode.
        if (ImeSettings.isNightMode) {
            shadowView.setVisibility(View.VISIBLE);
        } else {
            shadowView.setVisibility(View.GONE);
        }
        this.titleLayout = (RelativeLayout) findViewById(R.id.voice_setting_view_title);
        this.containerLayout = (LinearLayout) findViewById(R.id.voice_setting_view_container);
        this.settingText = (TextView) findViewById(R.id.voice_setting_text);
        this.offlineVoiceLayout = (RelativeLayout) findViewById(R.id.offline_voice_setting);
        this.offlineVoiceTitle = (TextView) findViewById(R.id.tv_offline_voice);
        this.offlineVoiceHint = (TextView) findViewById(R.id.tv_offline_voice_hint);
        this.whisperText = (TextView) findViewById(R.id.voice_whisper_tv);
        this.offlineStatusButton = (ViewSettingOfflineVoiceStatusButton) findViewById(R.id.offline_voice_status_button);
        this.offlineStatusButton.setType((byte) 0);
        this.voiceCommandTitle = (TextView) findViewById(R.id.tv_voice_command);
        this.voiceCommandHint = (TextView) findViewById(R.id.tv_voice_command_hint);
        this.longVoiceCheckBox = (CheckBox) findViewById(R.id.checkbox_long_voice);
        this.longVoiceTitle = (TextView) findViewById(R.id.tv_long_voice);
        this.longVoiceHint = (TextView) findViewById(R.id.tv_long_voice_hint);
        this.closeIcon = (ImageView) findViewById(R.id.iv_close);
        this.voiceCommandArrow = (ImageView) findViewById(R.id.iv_voice_command);
        this.voiceCommandLayout = (RelativeLayout) findViewById(R.id.voice_command_setting);
        ImageView whisperIcon = (ImageView) findViewById(R.id.iv_voice_whisper);
        RelativeLayout whisperGuide = (RelativeLayout) findViewById(R.id.voice_whisper_guide);
        // With the black skin available, the checkbox drawable and the title, container and text
        // colours come from ThemeColors instead of the layout defaults.
        if (ThemeColors.isBlackSkinAvailable()) {
            this.longVoiceCheckBox.setButtonDrawable(ThemeColors.getLayoutResource(19));
            this.titleLayout.setBackgroundResource(ThemeColors.getThemedResource(101));
            this.containerLayout.setBackgroundResource(ThemeColors.getThemedResource(102));
            this.settingText.setTextColor(ThemeColors.getThemedResource(111));
            this.whisperText.setTextColor(ThemeColors.getThemedResource(112));
        }
        // setChecked runs before the listener is registered further down, so onCheckedChanged does
        // not fire here and the matching apply method is called directly.
        if (AsrConfig.isAsrAvailable()) {
            this.longVoiceCheckBox.setChecked(true);
            applyLongVoiceOn();
        } else {
            this.longVoiceCheckBox.setChecked(false);
            applyLongVoiceOff();
        }
        NetworkHelper.initNetwork(InputCoreManager.getApplication());
        // Three cases: DictCleaner disabled or no network disables the checkbox and shows the off
        // hint; ASR blocked disables it with the disable colour; otherwise it is enabled. The
        // first two cases change the texts only, not the checked state, so finish still saves
        // whatever the box holds.
        if (!DictCleaner.getInstance().isEnabled() || !NetworkHelper.isNetworkConnected()) {
            applyLongVoiceOff();
            this.longVoiceCheckBox.setEnabled(false);
            this.longVoiceTitle.setTextColor(ThemeColors.getThemedResource(113));
            this.longVoiceHint.setText(R.string.long_voice_set_hint_off);
            this.longVoiceHint.setTextColor(ThemeColors.getThemedResource(113));
        } else if (AsrConfig.isAsrBlocked()) {
            this.longVoiceCheckBox.setEnabled(false);
            this.longVoiceTitle.setTextColor(this.resources.getColor(R.color.voice_setting_disable_color));
            this.longVoiceHint.setText(R.string.long_voice_set_hint);
            this.longVoiceHint.setTextColor(this.resources.getColor(R.color.voice_setting_disable_color));
            applyLongVoiceOff();
        } else {
            this.longVoiceCheckBox.setEnabled(true);
            this.longVoiceTitle.setTextColor(ThemeColors.getThemedResource(112));
            this.longVoiceHint.setText(R.string.long_voice_set_hint);
            this.longVoiceHint.setTextColor(this.resources.getColor(R.color.voice_setting_hint_color));
        }
        this.longVoiceCheckBox.setOnCheckedChangeListener(this);
        this.offlineVoiceLayout.setOnClickListener(this);
        this.closeIcon.setOnClickListener(this);
        this.voiceCommandArrow.setOnClickListener(this);
        whisperIcon.setOnClickListener(this);
        this.voiceCommandLayout.setOnClickListener(this);
        this.voiceCommandArrow.setOnClickListener(this);
        whisperGuide.setOnClickListener(this);
        findViewById(R.id.language_setting_container).setOnClickListener(this);
        // The status button has its own click handler; this class handles only the row around it.
        this.offlineStatusButton.setOnClickListener(this.offlineClickHandler);
        refreshOfflineStatus();
    }

    /**
     * Clears the earlier progress listener and registers this button, so download progress updates
     * it. States: 2 while downloading, with a negative progress clamped to 0 (-1 shows 0); 0 when
     * not installed; 3 when a newer version exists, with the hint showing its versionCode; 4 when
     * installed and current.
     */
    private void refreshOfflineStatus() {
        int progress;
        OfflineVoiceManager.getInstance().unregisterListener();
        OfflineVoiceManager.getInstance().setProcessListener(this.offlineStatusButton);
        DownloadInfo downloadInfo = OfflineVoiceManager.getInstance().getDownloadInfo();
        if (OfflineVoiceManager.getInstance().isDownloading()) {
            int downloadProgress = OfflineVoiceManager.getInstance().getDownloadProgress();
            if (downloadProgress < 0) {
                progress = 0;
            } else {
                progress = downloadProgress;
            }
            this.offlineStatusButton.setState(2, progress);
            // Reported only when the panel opens while a download is running.
            StatisticsManager.getInstance().report(538);
        } else if (!OfflineVoiceManager.getInstance().isInstalled()) {
            this.offlineStatusButton.setState(0);
        } else if (this.offlineVersionNewer) {
            this.offlineStatusButton.setState(3);
            this.offlineVoiceHint.setText(String.format(this.resources.getString(R.string.offline_voice_version), String.valueOf(downloadInfo.versionCode)));
        } else {
            this.offlineStatusButton.setState(4);
        }
        NetworkHelper.initNetwork(InputCoreManager.getApplication());
        // Overrides the state set above with -1 and the no-support hint when DictCleaner is
        // disabled and there is no network.
        if (!DictCleaner.getInstance().isEnabled() && !NetworkHelper.isNetworkConnected()) {
            this.offlineVoiceTitle.setTextColor(ThemeColors.getThemedResource(113));
            this.offlineVoiceHint.setText(R.string.offline_no_support);
            this.offlineVoiceHint.setTextColor(ThemeColors.getThemedResource(113));
            this.offlineStatusButton.setState(-1);
        }
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // finish runs before the listener is told, so the checkbox choice is saved and the host
        // activity is ended even when no listener is set; the statistics are reported only when a
        // listener exists.
        switch (view.getId()) {
            case R.id.iv_close:
            case R.id.language_setting_container:
                finish();
                if (this.settingClickListener != null) {
                    this.settingClickListener.onCloseClick();
                    return;
                }
                return;
            case R.id.iv_voice_command:
            case R.id.voice_command_setting:
                finish();
                if (this.settingClickListener != null) {
                    this.settingClickListener.onVoiceCommandClick();
                    StatisticsManager.getInstance().report(536);
                    StatisticsManager.getInstance().report(570);
                    return;
                }
                return;
            case R.id.iv_voice_whisper:
            case R.id.voice_whisper_guide:
                finish();
                if (this.settingClickListener != null) {
                    this.settingClickListener.onWhisperClick();
                    StatisticsManager.getInstance().report(604);
                    return;
                }
                return;
            case R.id.offline_voice_setting:
                // The row acts only in state 4, opening the activity with launch code 96 and then
                // closing; in other states a click here does nothing.
                if (this.offlineStatusButton.getState() == 4) {
                    ActivityLauncher.launchByCode(this.mContext, (byte) 96, null);
                    finish();
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        // Only the long-voice checkbox is handled; other buttons are ignored.
        if (compoundButton == this.longVoiceCheckBox) {
            if (checked) {
                applyLongVoiceOn();
            } else {
                applyLongVoiceOff();
            }
        }
    }

    /**
     * Turning long voice on greys out and disables the voice command row and its arrow, and
     * switches the offline hint to the long-voice wording.
     */
    private void applyLongVoiceOn() {
        this.longVoiceHint.setText(R.string.long_voice_set_hint_on);
        this.offlineVoiceHint.setText(R.string.offline_voice_set_hint_in_long_voice);
        this.offlineVoiceTitle.setTextColor(ThemeColors.getThemedResource(112));
        this.voiceCommandTitle.setTextColor(ThemeColors.getThemedResource(113));
        this.voiceCommandHint.setText(R.string.smart_voice_set_hint_in_long_voice);
        this.voiceCommandHint.setTextColor(ThemeColors.getThemedResource(113));
        this.voiceCommandArrow.setEnabled(false);
        this.voiceCommandLayout.setEnabled(false);
        this.voiceCommandArrow.setImageDrawable(this.resources.getDrawable(R.drawable.more_arrow_disabled));
    }

    /**
     * Restores the normal hints, colours and the enabled voice command row and arrow.
     */
    private void applyLongVoiceOff() {
        this.longVoiceHint.setText(R.string.long_voice_set_hint);
        this.offlineVoiceTitle.setTextColor(ThemeColors.getThemedResource(112));
        this.offlineVoiceHint.setText(R.string.offline_voice_set_hint);
        this.offlineVoiceHint.setTextColor(this.resources.getColor(R.color.voice_setting_hint_color));
        this.voiceCommandTitle.setTextColor(ThemeColors.getThemedResource(112));
        this.voiceCommandHint.setText(R.string.smart_voice_set_hint);
        this.voiceCommandHint.setTextColor(this.resources.getColor(R.color.voice_setting_hint_color));
        this.voiceCommandArrow.setEnabled(true);
        this.voiceCommandLayout.setEnabled(true);
        this.voiceCommandArrow.setImageDrawable(this.resources.getDrawable(R.drawable.more_arrow_normal));
    }

    public void setOnSettingClickListener(SettingClickListener listener) {
        this.settingClickListener = listener;
    }

    /**
     * The listener is forwarded to the button only when both are non-null; passing null leaves any
     * earlier listener on the button.
     */
    public void setOnDownloadOfflineVoiceListener(StatusCallback listener) {
        this.offlineDownloadListener = listener;
        if (this.offlineDownloadListener != null && this.offlineStatusButton != null) {
            this.offlineStatusButton.setOnDownloadOfflineVoiceListener(this.offlineDownloadListener);
        }
    }

    @Override
    public void handleIntent(Intent intent) {
    }

    public void finish() {
        // Slot 280 stores the long-voice choice. In special mode a checked box writes true only
        // when forceAsr is off, an unchecked box writes false and clears forceAsr, and a checked
        // box with forceAsr on writes nothing; outside special mode the checked state is written
        // directly.
        if (this.prefs != null) {
            if (AsrConfig.isSpecialMode()) {
                if (!AsrConfig.forceAsr && this.longVoiceCheckBox.isChecked()) {
                    this.prefs.putBooleanAt(280, true);
                    this.prefs.apply();
                }
                if (!this.longVoiceCheckBox.isChecked()) {
                    this.prefs.putBooleanAt(280, false);
                    AsrConfig.forceAsr = false;
                    this.prefs.apply();
                }
            } else {
                this.prefs.putBooleanAt(280, this.longVoiceCheckBox.isChecked());
                this.prefs.apply();
            }
        }
        // Releases the status button before the host activity is finished.
        if (this.offlineStatusButton != null) {
            this.offlineStatusButton.release();
        }
        if (this.mContext instanceof Activity) {
            ((Activity) this.mContext).finish();
        }
    }

    @Override
    public void onExit() {
    }
}
