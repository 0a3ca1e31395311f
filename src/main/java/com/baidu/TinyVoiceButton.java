/*
 * Draws a compact candidate panel with a voice button strip and routes its touches. The
 * constructor and init() build the layout from keymap 20. applyLayout() sets the rects and finds
 * the voice key, and loadResources() then fits the button bitmaps to bottomRect, so init() must
 * run before drawKeyboard(). drawKeyboard() paints the panel and the presenter's content around
 * the strip, then the strip itself, which shows a tip or an icon for the key's pressed state.
 * Touches go from onInterceptTouchEvent() through handleTouch(), where the presenter may consume
 * them first. Presses can also post this object as a delayed Runnable, and pendingKey and
 * repeatCount are shared between schedulePress(), cancelPendingPress() and run().
 */
package com.baidu;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.input.ime.params.enumtype.FacadeState;
import com.baidu.input_heisha.R;
import com.baidu.util.ColorPicker;
import com.baidu.util.DrawUtils;
import com.baidu.util.GraphicsLibrary;
import com.baidu.util.MiVibrateUtil;

public class TinyVoiceButton extends AbstractCandidateView<TinyVoicePresenter>
{
  private View hostView;
  /**
   * Key waiting for the delayed run() callback; null means nothing is scheduled, and run() returns
   * at once in that case.
   */
  private CandidateItem pendingKey;
  /**
   * Set to 8 when the repeating key is scheduled and raised by one on each run() tick; run()
   * divides it by 8 to get the repeats per tick.
   */
  private short repeatCount;
  /**
   * Candidate whose keyId is 983119, found in applyLayout(); while null, drawKeyboard() skips
   * clipping and the button strip.
   */
  private CandidateItem voiceKey;
  private Bitmap foreNormal;
  private NinePatch backPressedPatch;
  private Bitmap forePressed;
  private String tipText;
  private float textSize;
  private NinePatch backNormalPatch;
  private SystemFontTextPaint textPaint;
  /**
   * True only when preference 279 is false at init(); drawKeyboard() clears it the first time it
   * shows the guide popup.
   */
  private boolean firstShow = false;
  /** The keymap this panel is drawn with. */
  private byte def;

  /**
   * Keymap 20 is used for both def and the sizes, and the presenter is created and attached only
   * after those sizes are applied.
   */
  public TinyVoiceButton()
  {
    initialized = false;
    def = 20;
    keyboardType = 22;
    initSizes();
    this.presenter = new TinyVoicePresenter();
    this.presenter.attach(this);
  }

  private void initSizes()
  {
    checkDictionary((byte)20);
    applyKeymap((byte)20);
  }

  @Override
  public void init()
  {
    super.init();

    this.hostView = AppContext.imeService.softKeyboardView.getView();

    // Nothing here writes preference 279, so the guide shows on every init() until other code sets
    // it.
    if (!PrefsHolder.prefs.getBoolean(279, false)) {
      this.firstShow = true;
    } else {
      this.firstShow = false;
    }

    // The button's rect comes from the keymap (key 983119); the backgrounds are sized to it.
    applyLayout();
    // Must follow applyLayout(), because loadResources() reads bottomRect and may shrink it.
    loadResources();
  }

  private void loadResources() {
    Resources res = AppContext.imeService.getResources();

    Bitmap backNormal = BitmapFactory.decodeResource(res, R.drawable.tiny_voice_back_normal);
    Bitmap backPressed = BitmapFactory.decodeResource(res, R.drawable.tiny_voice_back_pressed);
    this.foreNormal = BitmapFactory.decodeResource(res, R.drawable.tiny_voice_fore_normal);
    this.forePressed = BitmapFactory.decodeResource(res, R.drawable.tiny_voice_fore_pressed);

    if (ImeSettings.nightMode) {
      GraphicsLibrary.glSetNight(backNormal);
      GraphicsLibrary.glSetNight(backPressed);
      GraphicsLibrary.glSetNight(this.foreNormal);
      GraphicsLibrary.glSetNight(this.forePressed);
    }

    // Scales a base of 16 by the font-size factor; drawKeyboard() uses the same value for the text
    // baseline.
    this.textSize = (AppContext.getFontSize() * 16.0F);
    this.textPaint = new SystemFontTextPaint();
    this.textPaint.setAntiAlias(true);
    this.textPaint.setTextAlign(Paint.Align.CENTER);

    this.tipText = res.getString(R.string.voice_ctrl_tip_text);
    // If the strip is taller than the background bitmap, the strip shrinks to the bitmap height
    // and is centred: a strip of height 60 with a bitmap of height 40 moves its top down by 10.
    // Otherwise both backgrounds are scaled to the strip height, keeping their aspect ratio: a
    // strip of height 30 with a 120x40 bitmap gives w = 30*120/40 = 90. The foreground icons are
    // never scaled.
    if ((backNormal != null) && (backPressed != null)) {
      int height = backNormal.getHeight();
      if (this.bottomRect.height() > height) {
        this.bottomRect.top += this.bottomRect.height() - height >> 1;
        this.bottomRect.bottom = (this.bottomRect.top + height);
      } else {
        int h = this.bottomRect.height();
        int w = h * backNormal.getWidth() / height;
        backNormal = Bitmap.createScaledBitmap(backNormal, w, h, true);
        backPressed = Bitmap.createScaledBitmap(backPressed, w, h, true);
      }
    }

    this.backPressedPatch = makeNinePatch(backPressed);
    this.backNormalPatch = makeNinePatch(backNormal);
  }

  // Builds a nine-patch that stretches only the middle one or two columns of the bitmap.
  private NinePatch makeNinePatch(Bitmap b)
  {
    // For a null bitmap this returns null, and drawKeyboard() checks each patch before drawing.
    // The stretch columns are centred: width 10 gives left 4 and right 6, while width 9 gives left
    // 4 and right 5. The vertical range covers the whole height.
    if (b != null) {
      int height = b.getHeight();
      int width = b.getWidth();
      Rect padding = new Rect(0, 0, b.getWidth(), b.getHeight());
      Rect dst = new Rect(padding);
      if (b.getWidth() % 2 == 0) {
        dst.left = ((b.getWidth() >> 1) - 1);
        dst.right = (dst.left + 2);
      } else {
        dst.left = (b.getWidth() >> 1);
        dst.right = (dst.left + 1);
      }
      byte[] chunk = Cache.createChunk(dst.left - padding.left, dst.right - padding.left, dst.top - padding.top, dst.bottom - padding.top, width, height);

      return new NinePatch(b, chunk, null);
    }
    return null;
  }

  @Override
  protected void applyLayout()
  {
    // Insets drawRect by 19*baseScale on each side, and by 9*baseScale (portrait) or 4*baseScale
    // (landscape) at top and bottom. With baseScale 2 in portrait, that is 38 px at each side and
    // 18 px at top and bottom.
    this.topRect.set(this.drawRect);

    float tmp = AppContext.isPortrait ? 9.0F : 4.0F;
    int offset = (int) (tmp * AppContext.baseScale);
    this.topRect.left = (int)(this.topRect.left + 19.0F * AppContext.baseScale);
    this.topRect.right = (int)(this.topRect.right - 19.0F * AppContext.baseScale);
    this.topRect.top += offset;
    this.topRect.bottom -= offset;

    int itemColor = this.defaultColor;
    if (ImeSettings.nightMode) {
      itemColor = GraphicsLibrary.changeToNightMode(itemColor);
    }
    // Both are assigned the night-adjusted default colour before super.applyLayout() is called.
    this.mode = itemColor;
    this.state = itemColor;

    super.applyLayout();

    // If several candidates match, the last one wins. If none matches, voiceKey keeps its earlier
    // value, because it is not reset here.
    int len = this.candidates == null ? 0 : this.candidates.length;
    for (int i = 0; i < len; i++) {
      CandidateItem ci = this.candidates[i];
      if ((ci != null) && (ci.keyId == 983119))
        this.voiceKey = ci;
    }
  }

  @Override
  protected CandidatePresenter.LayoutInfo createLayoutInfo()
  {
    CandidatePresenter.LayoutInfo info = new CandidatePresenter.LayoutInfo();
    // Order of precedence: the default colour, then the picker colour when the black skin is
    // available, then the night transform on top of either.
    int color = this.defaultColor;

    if (ThemeColors.isBlackSkinAvailable()) {
      color = ColorPicker.getSelectedColor();
    }
    if (ImeSettings.nightMode) {
      color = GraphicsLibrary.changeToNightMode(color);
    }
    info.color = color;
    return info;
  }

  @Override
  public void drawKeyboard(Canvas canvas, Paint paint, int patch, Rect dst)
  {
    // The flag is cleared before the popup is shown, so the guide is shown once per init().
    if (this.firstShow) {
      this.firstShow = false;
      AppContext.popupContainer.setPopupAndType(
        new TinyVoiceReturnGuidePopup(AppContext.popupContainer), (byte)46);
      AppContext.popupContainer.showAt(AppContext.imeService.getKeymapViewManager().getKeymapView());
    }
    boolean clip;
    // While the presenter is visible, the def keymap's panel is drawn at the origin in place of
    // the normal candidate drawing.
    if (this.presenter.isVisible()) {
      ExtraKeyMap.get(this.def).drawPanel(canvas, paint, 0, 0);
    }
    else {
      super.drawKeyboard(canvas, paint, patch, dst);
    }

    // Clipping with DIFFERENCE keeps the presenter from drawing over bottomRect. The save/restore
    // pair limits that clip to the presenter's onDraw().
    if ((this.voiceKey != null) && (!this.presenter.isCandidateListShown()))
      clip = true;
    else {
      clip = false;
    }

    if (clip) {
      canvas.save();
      canvas.clipRect(this.bottomRect, Region.Op.DIFFERENCE);
    }
    this.presenter.onDraw(canvas);

    if (clip) {
      canvas.restore();

      // With no results, the strip shows its background and the tip text; otherwise it shows the
      // background and the icon that match the key's pressed state.
      if (this.presenter.getResultCount() == 0) {
        if (this.voiceKey.getFacadeState() == FacadeState.PRESSED) {
          if (this.backPressedPatch != null)
            this.backPressedPatch.draw(canvas, this.bottomRect);
        }
        else if (this.backNormalPatch != null) {
          this.backNormalPatch.draw(canvas, this.bottomRect);
        }

        // This is the text baseline y, placed a third of the text size below the strip's centre: a
        // text size of 48 puts it 16 px below the centre.
        int x = (int)(this.bottomRect.centerY() + this.textSize / 3.0F);
        // textPaint is null after clean(), so init() must run again before this path draws.
        this.textPaint.setTextSize(this.textSize);

        int c = -10193525;
        if (ImeSettings.nightMode)
          c = GraphicsLibrary.changeToNightMode(c);
        this.textPaint.setColor(c);
        canvas.drawText(this.tipText, this.bottomRect.centerX(), x, this.textPaint);
      }
      else if (this.voiceKey.getFacadeState() == FacadeState.PRESSED) {
        if (this.backPressedPatch != null) {
          this.backPressedPatch.draw(canvas, this.bottomRect);
        }
        if (this.foreNormal != null)
          DrawUtils.drawImgCenterInBounds(canvas, this.bottomRect, this.forePressed, this.textPaint);
      }
      else
      {
        if (this.backNormalPatch != null) {
          this.backNormalPatch.draw(canvas, this.bottomRect);
        }
        if (this.foreNormal != null)
          DrawUtils.drawImgCenterInBounds(canvas, this.bottomRect, this.foreNormal, this.textPaint);
      }
    }
  }

  @Override
  public void reset()
  {
    super.reset();
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event)
  {
    int action = event.getAction();
    // A down event closes any popup that is showing before the event is handled.
    if ((action == 0) && 
      (AppContext.popupContainer != null) && (AppContext.popupContainer.isShowing())) {
      AppContext.popupContainer.dismiss();
    }

    // Uses MotionEvent codes: 0, 1 and 3 (down, up, cancel) go in as pointer 0, and 5 and 6
    // (pointer down and up) carry the action index. Move, outside and any other code become a
    // move. The coordinates are always those of the first pointer, and the method returns true, so
    // every event is consumed.
    int actionCode = action & 0xFF;
    int x = (int)event.getX();
    int y = (int)event.getY();
    switch (actionCode) {
    case 0:
    case 1:
    case 3:
      dispatchTouch(actionCode, x, y);
      break;
    case 5:
    case 6:
      handleTouch(actionCode, event.getActionIndex(), x, y);
      break;
    case 2:
    case 4:
    default:
      if (event.getPointerCount() > 1) {
        handleTouch(2, event.getActionIndex(), x, y);
      }
      else {
        dispatchTouch(2, x, y);
      }

    }

    return true;
  }

  public void dispatchTouch(int actionCode, int x, int y) {
    handleTouch(actionCode, 0, x, y);
  }

  public void handleTouch(int actionCode, int pointerIndex, int x, int y)
  {
    // The presenter gets the first chance at every touch; if it returns true, nothing below runs.
    if (this.presenter.interceptTouch(actionCode, pointerIndex, x, y)) {
      return;
    }
    // In cursor-moving mode only code 1 ends the mode; every other code, cancel included, moves
    // the cursor to x.
    if (this.imeState.cursorMoving) {
      if (actionCode == 1)
      {
        AppContext.imeService.imeController.dismissPopups();

        stopCursorMoving();
      } else {
        AppContext.imeService.imeController.moveCursor(x);
      }

    }
    else
      switch (actionCode) {
      case 0:
      case 5:
        // Only pointer index 0 is handled; touches from secondary pointers are dropped.
        if (pointerIndex != 0) return;
        KeyboardPanel.touchKeyState.moving = false;
        onTouchDown(x, y);
        // getPressedItem() reads activeKeyIndex as it stands after onTouchDown().
        schedulePress(getPressedItem());

        forwardTouch(actionCode, x, y);

        // The dispatcher's key code picks the follow-up: 983044 resets the dispatcher, updates the
        // hit list for the current editor package and starts the tiny voice click; 983125 cancels
        // the presenter; any other code updates the controller. Up and move events end with the
        // same steps.
        this.presenter.onKeyPressed(keyDispatcher.keyCode);
        if (keyDispatcher.keyCode == 983044) {
          keyDispatcher.reset();
          VoiceEntryManager.getInstance().updateHitList(false, 
            AppContext.getEditorPackage());
          AppContext.imeService.clickTinyVoice(true);
        } else if (keyDispatcher.keyCode == 983125)
        {
          this.presenter.cancel();
          keyDispatcher.reset();
        } else {
          AppContext.imeService.imeController.update();
        }
        break;
      case 1:
      case 6:
        if (pointerIndex != 0) return;
        KeyboardPanel.touchKeyState.moving = false;

        onTouchUp(x, y);
        // Cancelling the pending press here stops a long press or repeat from firing after the
        // finger lifts.
        cancelPendingPress();

        forwardTouch(actionCode, x, y);

        this.presenter.onKeyPressed(keyDispatcher.keyCode);
        if (keyDispatcher.keyCode == 983044) {
          keyDispatcher.reset();
          VoiceEntryManager.getInstance().updateHitList(false, 
            AppContext.getEditorPackage());
          AppContext.imeService.clickTinyVoice(true);
        } else if (keyDispatcher.keyCode == 983125)
        {
          this.presenter.cancel();
          keyDispatcher.reset();
        } else {
          AppContext.imeService.imeController.update();
        }
        break;
      case 3:
        if (pointerIndex != 0) return;
        KeyboardPanel.touchKeyState.moving = false;

        onTouchUp(x, y);
        cancelPendingPress();
        // Cancel resets the dispatcher and skips the presenter key handling and the controller
        // update.
        keyDispatcher.reset();

        forwardTouch(actionCode, x, y);
        break;
      case 2:
        if (pointerIndex != 0) return;
        // Only move events set moving to true; down, up and cancel clear it.
        KeyboardPanel.touchKeyState.moving = true;

        onTouchMove(x, y, 0);

        forwardTouch(actionCode, x, y);

        this.presenter.onKeyPressed(keyDispatcher.keyCode);
        if (keyDispatcher.keyCode == 983044) {
          keyDispatcher.reset();
          VoiceEntryManager.getInstance().updateHitList(false, 
            AppContext.getEditorPackage());
          AppContext.imeService.clickTinyVoice(true);
        } else if (keyDispatcher.keyCode == 983125)
        {
          this.presenter.cancel();
          keyDispatcher.reset();
        } else {
          AppContext.imeService.imeController.update();
        }
        break;
      }
  }

  private void forwardTouch(int actionCode, int x, int y)
  {
    this.presenter.onTouch(actionCode, x, y);
  }

  private void cancelPendingPress()
  {
    if (this.pendingKey != null) {
      this.pendingKey = null;
      // Removes every queued post of this Runnable, including the repeat reposts from run().
      this.hostView.removeCallbacks(this);
    }

    this.pendingKey = null;
  }

  // Schedules the long-press / auto-repeat handling in run() for the pressed key.
  private void schedulePress(CandidateItem ci)
  {
    // A null item is not scheduled. An item whose keyCode has 983040 in its upper bits is
    // scheduled after 450 ms. Otherwise keyId 983076 is scheduled after 500 ms with repeatCount
    // set to 8. Keys other than 983119 are still scheduled at 450 ms only when AcsManager is not
    // enabled and pressState is 2; in every other case, and always for 983119, nothing is
    // scheduled.
    boolean delay = true;
    int delayTime = 450;
    if (ci != null) {
      if ((ci.keyCode & 0xFF0000) != 983040) {
        int key = ci.keyId;
        if (key == 983076) {
          delayTime = 500;
          this.repeatCount = 8;
        }
        else if ((!AcsManager.get(AppContext.getContext()).isEnabled()) && (KeyboardPanel.touchKeyState.pressState == 2))
        {
          if (key == 983119) {
            delay = false;
          }
        }
        else {
          delay = false;
        }
      }
    }
    else {
      delay = false;
    }
    if (delay) {
      this.pendingKey = ci;
      this.hostView.postDelayed(this, delayTime);
    } else {
      this.pendingKey = null;
    }
  }

  @Override
  public void run() {
    if (this.pendingKey == null) {
      return;
    }
    // The press is dropped if the finger moved to another key or pressState is no longer 2.
    if ((getPressedItem() != this.pendingKey) || (KeyboardPanel.touchKeyState.pressState != 2))
    {
      this.pendingKey = null;
      return;
    }

    int key = this.pendingKey.keyId;
    if (key == 983076) {
      // Auto-repeat: the number of repeats per tick grows the longer the key is held.
      InputController ic = AppContext.imeService.imeController;
      touchKeyState.reset();
      // A repeatCount of 8 gives 1 repeat per tick and 16 gives 2; the cap of 8 is reached at a
      // count of 64, 56 ticks after the first, with ticks 63 ms apart. Each tick also vibrates.
      int repeat = this.repeatCount >> 3;
      if (repeat > 8) {
        repeat = 8;
      }
      MiVibrateUtil.vibrateLongPress(this.hostView, ImeSettings.vibrateLevel * 10);
      for (int i = 0; i < repeat; i++) {
        ic.resetInputStateAndAssociation();
      }
      this.repeatCount = (short)(this.repeatCount + 1); this.hostView.postDelayed(this, 63L);
    }
    else {
      // Outside the repeat case, the key is chosen by keyCode rather than keyId.
      key = this.pendingKey.keyCode;

      if (key == 983133) {
        AppContext.imeService.imeController.dismissPopups();

        AppContext.cachedRect = new Rect(this.pendingKey.bounds);
        // The popup anchor is the key's bounds, shifted down by the difference between
        // cachedShortR and the keyboard height whenever that difference is not zero.
        int offset = AppContext.cachedShortR - LayoutConfig.keyboardBounds.height();
        if (offset != 0) {
          AppContext.cachedRect.offset(0, offset);
        }
        char[] symbols = null;

        // Popup words take priority; otherwise the character popup is built from popupChars and
        // shiftedPopupChars, either of which may be null.
        if ((this.pendingKey.hasPopupWords()) && (this.pendingKey.popupWords != null)) {
          AppContext.imeService.imeController.showMorePopup(this.pendingKey.popupWords, 0, false);
        }
        else
        {
          if (this.pendingKey.popupChars != null) {
            symbols = this.pendingKey.popupChars.toCharArray();
          }
          char[] shiftedSymbols = null;
          if (this.pendingKey.shiftedPopupChars != null) {
            shiftedSymbols = this.pendingKey.shiftedPopupChars.toCharArray();
          }
          AppContext.imeService.imeController.showCharPopup(symbols, shiftedSymbols, 0, this.pendingKey.shifted, false);
        }

        this.pendingKey = null;
      } else if ((key & 0xFF0000) == 983040) {
        KeyboardPanel.touchKeyState.reset();
        KeyboardPanel.keyDispatcher.keyCode = key;
        KeyboardPanel.keyDispatcher.longPressed = true;
        AppContext.longPressTriggered = true;

        AppContext.imeService.imeController.update();

        this.pendingKey = null;
      }
    }
  }

  @Override
  public void clean()
  {
    super.clean();

    // The foreground bitmaps are recycled, while the nine-patches are only dereferenced here.
    if (this.foreNormal != null) {
      this.foreNormal.recycle();
      this.foreNormal = null;
    }
    if (this.forePressed != null) {
      this.forePressed.recycle();
      this.forePressed = null;
    }
    this.backNormalPatch = null;
    this.backPressedPatch = null;
    this.textPaint = null;
  }

  @Override
  protected byte getPresenterMode()
  {
    return 0;
  }

  /** The key under the finger: activeKeyIndex 0 means none. */
  private CandidateItem getPressedItem()
  {
    // Valid indices are 1 to length-1, so candidates[0] is never returned.
    if ((this.candidates == null) || (this.activeKeyIndex <= 0) || (this.activeKeyIndex >= this.candidates.length)) {
      return null;
    }
    return this.candidates[this.activeKeyIndex];
  }
}
