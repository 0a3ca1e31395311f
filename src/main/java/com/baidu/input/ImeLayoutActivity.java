/*
 * Hosts one full-screen management page, chosen by the type extra, inside a RelativeLayout. The
 * page is refreshed on start and resume, told to hide on stop, and closed when Back is released.
 * The activity finishes on every stop unless triggerKeep was called since the previous stop, and
 * once finishing it drops its views and page.
 */
package com.baidu.input;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.BasePage;
import com.baidu.EmojiInitializer;
import com.baidu.EmojiManagePage;
import com.baidu.EmojiSortPage;
import com.baidu.InputCoreManager;
import com.baidu.LazyCorpusManagePage;
import com.baidu.ModePage;
import com.baidu.PermissionUtil;
import com.baidu.SymCollectionManager;
import com.baidu.ToastUtil;
import com.baidu.input_heisha.R;

public final class ImeLayoutActivity extends  ImeHomeFinishActivity
{
  private boolean keepAlive = false;
  private BasePage contentHelper;
  private RelativeLayout rootLayout;
  /**
   * Keeps the activity alive through the next onStop only, because onStop resets the flag.
   */
  public final void triggerKeep()
  {
    keepAlive = true;
  }

  @Override
  protected final void onCreate(final Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    final Intent intent = getIntent();
    if(intent.getIntExtra("key_uid", 0) != 0x0000BD28)
    {
      finish();
      return;
    }

    // When the page needs storage, directories are set up first, and the activity quits with a
    // toast if storage is unmounted or permission is missing.
    if(intent.getBooleanExtra("storage", false))
    {
      EmojiInitializer.initStorageDirs(this);
      if(InputCoreManager.storageMounted == false || !PermissionUtil.hasStoragePermission())
      {
        ToastUtil.show(this, getString(R.string.sdcard_removed), Toast.LENGTH_SHORT);
        finish();
        return;
      }
    }
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    // The orientation extra is applied on every API level except 26 and 27.
    if(Build.VERSION.SDK_INT != Build.VERSION_CODES.O && Build.VERSION.SDK_INT != Build.VERSION_CODES.O_MR1)
    {
      setRequestedOrientation(intent.getIntExtra("orientation", ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED));
    }
    switch(intent.getIntExtra("type", 0))
    {
    case 2:
      contentHelper = new ModePage(this, 0);
      break;

    case 3:
      contentHelper = new EmojiManagePage(this);
      break;

    case 4:
      contentHelper = new ModePage(this, 1);
      break;

    case 5:
      contentHelper = new EmojiSortPage(this, 0);
      break;

    case 6:
      contentHelper = new EmojiSortPage(this, 1);
      break;

    case 7:
      final String tipsendstring = intent.getStringExtra("tips");
      // The tips extra counts as true only when it equals "true" after trimming; null or any other
      // text gives false.
      contentHelper = new SymCollectionManager(this, tipsendstring == null ? false : tipsendstring.trim().equals("true"));
      break;

    case 8:
      contentHelper = new LazyCorpusManagePage(this);
      break;

    // A missing or unknown type (default 0) finishes the activity before any view is built.
    default:
      finish();
      return;
    }
    rootLayout = new RelativeLayout(this, null);
    final android.view.ViewGroup.LayoutParams lp = new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
    rootLayout.addView(contentHelper.getContentView(), lp);
    setContentView(rootLayout);
    // The index extra, when present, overrides the page's initial state; otherwise the page gets
    // its own current state back.
    contentHelper.setState(intent.getIntExtra("index", contentHelper.getState()));
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    if(null != this.contentHelper)
    {
        // onStart refreshes too, so a normal start refreshes the page twice.
        this.contentHelper.refreshState();
    }
  }

  @Override
  protected final void onStart()
  {
    super.onStart();
    if(null != this.contentHelper)
    {
      this.contentHelper.refreshState();
    }
  }

  @Override
  protected final void onStop()
  {
    super.onStop();
    if(null != this.contentHelper)
    {
        this.contentHelper.onHide();
    }
    // Finishes here unless triggerKeep set the flag; the flag is then reset so the next stop
    // finishes again.
    if(!keepAlive)
    {
      this.finish();
    }
    keepAlive = false;
    // Once finishing, views and the page are released, and the null contentHelper then makes the
    // lifecycle and key handlers skip the page.
    if(isFinishing())
    {
        if(null != rootLayout)
        {
            rootLayout.removeAllViews();
            rootLayout = null;
        }
        contentHelper = null;
    }
  }

  @Override
  public final boolean onKeyDown(final int keyCode, final KeyEvent event)
  {
    // Back presses are consumed, so closing happens on release in onKeyUp.
    if(KeyEvent.KEYCODE_BACK == keyCode)
    {
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public final boolean onKeyUp(final int keyCode, final KeyEvent event)
  {
    // onClose(false) leaves the closing to the page; without a page, default key handling applies.
    if(KeyEvent.KEYCODE_BACK == keyCode && contentHelper != null)
    {
        contentHelper.onClose(false);
        return true;
    }
    return super.onKeyUp(keyCode, event);
  }

    @Override
    protected boolean shouldFinishWhenHome() {
        return true;
    }
}
