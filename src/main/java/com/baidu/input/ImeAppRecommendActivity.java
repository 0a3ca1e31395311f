/*
 * Shows a screen that recommends a setup choice for the input method, but onCreate finishes the
 * activity as soon as it is created. The other handlers react to window focus, clicks, the back
 * key, configuration changes and stop. Focus picks which of two panels is shown from the input
 * method's enabled and default state. The confirm button and the dialog buttons start setup tasks
 * and record stats. pendingSetFirst and needsStopUpdate, changed by clicks, keys and configuration
 * changes, decide what onStop saves.
 */
package com.baidu.input;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.baidu.ActivityLauncher;
import com.baidu.ActivitySetupTask;
import com.baidu.AppContext;
import com.baidu.AppPrefs;
import com.baidu.CloudStrings;
import com.baidu.EmojiInitializer;
import com.baidu.FlagFileWriter;
import com.baidu.NetworkHelper;
import com.baidu.SetupLaunchTask;

public class ImeAppRecommendActivity extends Activity implements
    DialogInterface.OnClickListener, View.OnClickListener {
  /**
   * Values of actionMode; each one picks what the confirm button does after it has recorded the
   * user's choice.
   */
  private static final byte MODE_HOME = 0;
  private static final byte MODE_FINISH = 1;
  private static final byte MODE_SET_DEFAULT = 2;

  private CheckBox recommendCheckBox;
  private byte actionMode = 0;
  /**
   * When true at stop, onStop marks the first-use step done and clears the "isfirst" preference;
   * the confirm button, the back key and configuration changes set or clear it.
   */
  private boolean pendingSetFirst = true; // ime首次使用标记
  /**
   * When false, onStop skips writing the stat bytes; only the back key in home mode clears it.
   */
  private boolean needsStopUpdate = true;
  private boolean showPromptOnClick = false;
  /**
   * While true, the key, focus and configuration handlers only call the base class, and onStop
   * just finishes the activity.
   */
  private boolean isDisabled = true;
  private boolean isEnabledFlag = true;
  private boolean hasPendingAction = false;
  private View recommendPanel;
  private View fallbackPanel;
  private Button confirmButton;

  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    finish();
  }

  /**
   * Starts the setup task for the given action code; any exception while building it is swallowed
   * so the click handler carries on.
   */
  private void showDialog(Context context, int action) {
    try {
      new ActivitySetupTask(this, action);
    } catch (Exception e) {
    }
  }

  @Override
  public void onClick(View view) {
    if (view == this.recommendPanel) {
      this.recommendCheckBox.setChecked(!this.recommendCheckBox.isChecked());
    } else if (view == this.confirmButton) {
      // Cleared first and set again below only when no setup dialog is started, so onStop marks
      // first use done only when the box was not acted on.
      this.pendingSetFirst = false;
      AppPrefs.setStatByte(this, (byte) 0, (byte) 4,
          (byte) 1);
      try {
        if (showPromptOnClick) {
          new SetupLaunchTask(this, 5);
        }
      } catch (Exception e) {
      }
      // Setup starts only when the recommend panel is on screen and ticked; a hidden panel counts
      // as unticked.
      if (recommendPanel.isShown() && recommendCheckBox.isChecked()) {
        showDialog(getApplicationContext(),
            0);
      } else {
        pendingSetFirst = true;
      }
      switch (actionMode) {
      case MODE_HOME:
        try {
          Intent intent = new Intent();
          intent.setAction("android.intent.action.MAIN");
          intent.addCategory("android.intent.category.HOME");
          startActivity(intent);
          // Inside the try, so if starting the home screen throws, the "isfirst" flag stays as it
          // was.
          AppPrefs.setBoolean(this, "isfirst", false);
        } catch (Exception e) {
        }
        this.finish();
        break;
      case MODE_FINISH:
        AppPrefs.setBoolean(this, "isfirst", false);
        finish();
        break;
      case MODE_SET_DEFAULT:
        ActivityLauncher.launchByCode(this,
            (byte) 2, null);
        AppPrefs.setBoolean(this, "isfirst", false);
        finish();
      default:
        break;
      }
    } else {
      return;
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (isDisabled) {
      return super.onKeyDown(keyCode, event);
    }
    // Home mode clears both flags, so onStop then writes neither the first-use mark nor stats;
    // other modes keep stats on and let onStop mark first use.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      if (this.actionMode != MODE_HOME) {
        this.pendingSetFirst = true;
        this.finish();
      } else {
        this.pendingSetFirst = false;
        this.needsStopUpdate = false;
        finish();
      }
    }
    return super.onKeyDown(keyCode, event);
  }

  protected void onStop() {
    super.onStop();
    if (this.isDisabled) {
      finish();
    } else {
      if (pendingSetFirst && this.isEnabledFlag) {
        AppPrefs.markDone(getApplicationContext());
        AppPrefs.setBoolean(this, "isfirst", false);
      }
      if (needsStopUpdate && this.isEnabledFlag) {
        // Stat byte 3 records 1 only if the panel was visible and ticked at stop time, else 0;
        // byte 5 is set only when the method is already the default.
        AppPrefs.setStatByte(this, (byte) 0, (byte) 3, recommendPanel.isShown() &&
            this.recommendCheckBox.isChecked() ?
            (byte) 1 : (byte) 0);
        if (AppPrefs.isSetAsDefault(this)) {
          AppPrefs.setStatByte(this, (byte) 0, (byte) 5, (byte) 1);
        }
        AppPrefs.saveStats((Context) this, (byte) 0);
      }
    }
  }

  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    if (isDisabled) {
      return;
    }
    if (hasFocus) {
      boolean imeEnabled = AppPrefs.isImeEnabled(this);
      NetworkHelper.refresh(this);
      switch (actionMode) {
        case MODE_HOME:
          if (this.isEnabledFlag && AppContext.stateByteB == 3
              && !AppPrefs.isSetAsDefault(this)) {
              recommendPanel.setVisibility(View.VISIBLE);
              fallbackPanel.setVisibility(View.GONE);
              synchronized (AppContext.class) {
                if (imeEnabled) {
                  recommendCheckBox.setChecked(true);
                } else {
                  recommendCheckBox.setChecked(false);
                }
              }
          } else {
            recommendPanel.setVisibility(View.GONE);
            fallbackPanel.setVisibility(View.VISIBLE);
          }
          break;
        case MODE_FINISH:
        case MODE_SET_DEFAULT:
          synchronized (AppContext.class) {
            // The panel is shown and ticked only when the method is enabled, stateByteB is 3 and
            // it is not yet the default; otherwise the fallback is shown only if enabled, and when
            // disabled both panels keep their visibility.
            if ((!imeEnabled ||
                (AppContext.stateByteB != 3)) ||
                AppPrefs.isSetAsDefault(this)) {
              if (imeEnabled) {
                recommendPanel.setVisibility(View.GONE);
                fallbackPanel.setVisibility(View.VISIBLE);
              }
            } else {
              recommendPanel.setVisibility(View.VISIBLE);
              fallbackPanel.setVisibility(View.GONE);
              this.recommendCheckBox.setChecked(true);
            }
          }
          break;
        default:
          break;
      }
    } else {
      return;
    }
  }

  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    if (isDisabled) {
      return;
    }
    // A rotation or other configuration change clears the flag, so the stop that follows does not
    // mark first use done.
    this.pendingSetFirst = false;
  }

  private void openAppStorePage() {
    final String APP_STORE_URL = "https://m.inputvendor.example/app";
    Intent intent = new Intent();
    intent.setAction("android.intent.action.VIEW");
    Uri uri = Uri.parse(APP_STORE_URL);
    intent.setData(uri);
    startActivity(intent);
    finish();
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
    int index = 0;
    byte[] buff = new byte[8];
    // 0xFF cast to byte is -1, a marker for no chosen button; a neutral press, for example, leaves
    // it -1 and the check below writes nothing. Only index 0 is ever set.
    buff[index] = (byte) 0xFF;
    EmojiInitializer.initStorageDirs(this);
    CloudStrings.initResources(this, false);
    switch (which) {
    case DialogInterface.BUTTON_NEGATIVE:
      openAppStorePage();
      finish();
      buff[index] = (byte) 0;
      break;
    case DialogInterface.BUTTON_POSITIVE:
      showDialog(getApplicationContext(),
          1);
      buff[index] = (byte) 1;
      finish();
    default:
      break;
    }
    // The negative button stores 0 and the positive 1, so only those two presses reach the flag
    // file, under code 1.
    if (buff[0] >= 0) {
      Context context = this.getApplicationContext();
      int code = 1;
      FlagFileWriter.writeBytes(context, AppPrefs.flagWriter,
          (byte) code, buff);
    }
  }

}
