/*
 * Draws a timed, staged hint over the keyboard panel that points at the candidate bar's launcher
 * button. onPrepare resets to stage 0 and sizes everything from the font scale, onCreateViews
 * loads the bitmaps, and onLayout builds the rect table that drawContent and setStage fill in.
 * Each drawContent call lets isPlaying move the stage on by elapsed time and posts another
 * invalidate until stage 6, which lays out a finger row and a button and then waits for a touch.
 * onUpAt ends the guide: tapping the target in stage 6 dispatches an action, other releases
 * dismiss the popup, and both paths write setting 2480.
 */
package com.baidu;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.view.MotionEvent;

import com.baidu.input_heisha.R;

public final class FlaunchGuide extends ArrowPopupBase
{
  private Bitmap rotatedArrowBitmap, fingerBitmap;
  private Paint paint;
  /**
   * Eleven slots: 0 is the target drawn around, 1 the launcher, 2 the panel, 3 to 6 the finger row
   * cells, 7 the button, 8 the stage 6 layout area, 9 a hint strip and 10 the finger bitmap
   * bounds.
   */
  private Rect[] rects;
  private Rect touchRect = new Rect();
  private Rect arrowRect = new Rect();
  /**
   * Milliseconds stages 0 to 5 last before isPlaying advances them; stage 3 lasts 0 ms, so it
   * passes on the next frame, and reaching stage 6 takes 3200 ms in all.
   */
  private static final int[] stageDurations = { 200, 600, 600, 0, 1000, 800 };
  private static final byte[] patternA = { 0, 0, 0, 2, 25, 3, 24 };
  private static final byte[] patternB = { 0, 0, 0, 4, 10, 7, 13, 0 };
  private byte[] flags;
  /**
   * Pixel sizes scaled by the font size in onPrepare.
   */
  private int fingerWidth, padding, clipSize, circleRadius;

  @Override
  protected final void onRelease() {
    this.fingerBitmap = null;
    this.rotatedArrowBitmap = null;
    this.paint = null;
    this.rects = null;
    this.flags = null;
  }

  public FlaunchGuide(ImePopupContainer container) {
    super(container);
  }

  /**
   * Runs from 0 to 6; startTime is reset by every setStage call and feeds both stage timing and
   * the pulse.
   */
  private byte stage;
  private long startTime;
  @Override
  protected final void onPrepare() {
    // Stage 0 takes the default branch of setStage, so it touches no rects and is safe before
    // onLayout.
    setStage((byte)0);
    this.paddingLeft = (int)(14.0F * AppContext.getFontSize());
    this.fingerWidth = (int)(50.0F * AppContext.getFontSize());
    this.padding = (int)(14.0F * AppContext.getFontSize());
    this.clipSize = (int)(32.0F * AppContext.getFontSize());
    this.paddingRight = (int)(28.0F * AppContext.getFontSize());
    this.circleRadius = (int)(10.0F * AppContext.getFontSize());
    if (ImeActions.instance != null) {
      ImeActions.instance.setMode((byte)6);
    }
  }

  @Override
  protected final int measureBodyHeight(int width) {
    return 0;
  }

  @Override
  protected final void onCreateViews() {
    this.fingerBitmap = BitmapFactory.decodeResource(this.imeService.getResources(), R.drawable.ophint_finger);
    Bitmap arrowBitmap = BitmapFactory.decodeResource(this.imeService.getResources(), R.drawable.ophint_arrow1);
    Matrix matrix = new Matrix();
    matrix.postRotate(-90.0F);
    // Rotated 90 degrees counter-clockwise with filtering.
    this.rotatedArrowBitmap = Bitmap.createBitmap(arrowBitmap, 0, 0, arrowBitmap.getWidth(), arrowBitmap.getHeight(), matrix, true);
    this.paint = new SystemFontTextPaint();
    this.paint.setAntiAlias(true);
  }

  @Override
  protected final void onLayout() {
    this.rects = new Rect[11];
    for (int i = 0; i < 11; i++) {
      this.rects[i] = new Rect();
    }
    // drawContent adds rects[2].top to this rect's vertical edges to place it on screen.
    this.rects[1] = this.imeService.candidateView.getLauncherRect();
    this.flags = new byte[11];
    this.flags[3] = 1;
    this.flags[4] = 1;
    this.flags[7] = 1;
    // Reads fingerBitmap, so onCreateViews must have run before onLayout.
    this.rects[10].set(0, 0, this.fingerBitmap.getWidth(), this.fingerBitmap.getHeight());
  }
  @Override
  protected final void drawContent(Canvas canvas) {
    if (this.rects == null)
      return;
    // The panel starts above the keyboard, candidate bar and bottom margin; rects[2] spans from
    // there to the screen bottom.
    int panelTop = AppContext.screenHeight - AppContext.keyboardHeight - AppContext.candBarHeight - this.bottomMargin;
    this.rects[2].set(0, panelTop, AppContext.screenWidth, AppContext.screenHeight);
    canvas.save();
    // Sets rects[0], which drawFlaunchText and drawPulse centre on: in stages 0 to 2 it is the
    // launcher rect moved into screen space, from stage 3 on a clipSize square near the launcher.
    switch (this.stage) {
    case 0:
    case 1:
    case 2:
      this.rects[0].left = this.rects[1].left;
      this.rects[0].top = (this.rects[1].top + this.rects[2].top);
      this.rects[0].right = this.rects[1].right;
      this.rects[0].bottom = (this.rects[0].top + this.rects[1].height());
      canvas.clipRect(this.rects[0], Region.Op.DIFFERENCE);
      break;
    case 3:
    case 4:
    case 5:
      // Subtraction binds tighter than the shift, so the difference is halved; for a launcher 80
      // wide centred at 500 with clipSize 32, (20 - 32) >> 1 is -6 and the square spans 494 to
      // 526.
      this.rects[0].left = (this.rects[1].centerX() + (this.rects[1].width() / 4 - this.clipSize >> 1));
      this.rects[0].right = (this.rects[0].left + this.clipSize);
      this.rects[0].top = (this.rects[2].top + this.rects[1].top + (this.rects[1].height() - this.clipSize >> 1));
      this.rects[0].bottom = (this.rects[0].top + this.clipSize);
      canvas.clipRect(this.rects[0], Region.Op.DIFFERENCE);
      break;
    case 6:
      this.rects[0].left = (this.rects[1].centerX() + (this.rects[1].width() / 4 - this.clipSize >> 1));
      this.rects[0].right = (this.rects[0].left + this.clipSize);
      this.rects[0].top = (this.rects[2].top + this.rects[1].top + (this.rects[1].height() - this.clipSize >> 1));
      this.rects[0].bottom = (this.rects[0].top + this.clipSize);
      canvas.clipRect(this.rects[0], Region.Op.DIFFERENCE);
    }
    canvas.restore();
    this.paint.setColor(-872415232);
    canvas.save();
    canvas.clipRect(this.rects[2]);

    // Same square as rects[0] from stage 3 on, recomputed every frame so onUpAt can hit-test it in
    // stage 6.
    this.arrowRect.left = (this.rects[1].centerX() + (this.rects[1].width() / 4 - this.clipSize >> 1));
    this.arrowRect.right = (this.arrowRect.left + this.clipSize);
    this.arrowRect.top = (this.rects[2].top + this.rects[1].top + (this.rects[1].height() - this.clipSize >> 1));
    this.arrowRect.bottom = (this.arrowRect.top + this.clipSize);
    // Stages 0 to 2 draw nothing here; 3 and 6 show the text bubble, and 4 and 5 add the pulse.
    switch (this.stage) {
    case 3:
      drawFlaunchText(canvas);
      break;
    case 4:
    case 5:
      drawFlaunchText(canvas);
      drawPulse(canvas);
      break;
    case 6:
      drawFlaunchText(canvas);
    }
    canvas.restore();
    // isPlaying may switch the stage during this call, so the next frame already draws the new
    // stage; from stage 6 only touches repaint.
    if (isPlaying())
      this.popup.postInvalidate();
  }

  // Advances to the next stage once the current one's duration has passed; the last stage stays until touched.
  private final boolean isPlaying() {
    if (this.stage != 6) {
      long l = System.currentTimeMillis() - this.startTime;
      // At most one stage per call, so a late frame cannot skip stages.
      if (l >= stageDurations[this.stage]) {
        setStage((byte)(this.stage + 1));
      }
      return true;
    }
    return false;
  }

  private final void setStage(byte newStage) {
    this.stage = newStage;
    this.startTime = System.currentTimeMillis();

    switch (this.stage) {
    default:
      break;
    case 6:
      // At font scale 1 with a 1080 wide screen: fingerWidth 50 and gap 20 give 260, so left is
      // (1080 - 260) >> 1 = 410 and rects[8] spans 410 to 670.
      int gap = (int)(20.0F * AppContext.getFontSize());
      int totalWidth = 4 * this.fingerWidth + 3 * gap;
      int left = AppContext.screenWidth - totalWidth >> 1;
      this.rects[8].left = left;
      this.rects[8].right = (AppContext.screenWidth - left);
      this.rects[8].top = (this.rects[2].top + this.paddingRight);
      this.rects[8].bottom = (AppContext.screenHeight - this.paddingRight);
      // Height left after the finger row, the hint strip and the 32-unit button; if negative, the
      // layout grows to the whole panel and is clamped at 0.
      int spare = this.rects[8].height() - this.fingerWidth - this.paddingLeft - (int)(32.0F * AppContext.getFontSize());
      int top = this.rects[8].top;
      if (spare < 0) {
        top = this.rects[2].top;
        spare += this.rects[2].height() - this.rects[8].height();
        if (spare < 0)
          spare = 0;
      }
      // Spare height split into sixteenths, rounded to the nearest
      int step = spare >> 4;
      // For spare 104, 104 >> 4 is 6 and the low bits are 8, so step becomes 7.
      if ((0xF & spare) > 7)
        step++;
      // Hint strip sits 3 steps down, the row 4 steps below it and the button 7 below the row,
      // using 14 of the 16 sixteenths.
      int hintTop = top + step * 3;
      this.rects[9].left = 0;
      this.rects[9].right = 1;
      this.rects[9].top = hintTop;
      int hintBottom = hintTop + this.paddingLeft;
      this.rects[9].bottom = hintBottom;
      int rowTop = hintBottom + step * 4;
      // Fills slots 3 to 6 left to right with fingerWidth squares spaced by gap.
      for (int index = 3; index < 7; index++) {
        this.rects[index].left = left;
        int right = left + this.fingerWidth;
        this.rects[index].right = right;
        this.rects[index].top = rowTop;
        this.rects[index].bottom = (rowTop + this.fingerWidth);
        left = right + gap;
      }
      int buttonTop = rowTop + this.fingerWidth + step * 7;
      int buttonWidth = (int)(126.0F * AppContext.getFontSize());
      // Button is 126 units wide, centred on the layout area.
      this.rects[7].left = (this.rects[8].centerX() - (buttonWidth >> 1));
      this.rects[7].right = (this.rects[8].centerX() + (buttonWidth >> 1));
      this.rects[7].top = buttonTop;
      this.rects[7].bottom = (buttonTop + (int)(32.0F * AppContext.getFontSize()));
      break;
    case 1:
      // Entering stage 1 sets pendingScroll to 2 and the refresh flag, then repaints the candidate
      // view.
      CandidateView.pendingScroll = 2;
      AppContext.refreshFlag = 1;
      this.imeService.candidateView.postInvalidate();
    }
  }

  /**
   * Reloads the string and both bitmaps on each call.
   */
  private final void drawFlaunchText(Canvas canvas) {
      Paint paint = new SystemFontTextPaint();
      elapsedStageTime();
      String str = this.imeService.getResources().getString(R.string.flaunch_self_design_text);
      Bitmap backgroundBitmap = BitmapFactory.decodeResource(this.imeService.getResources(), R.drawable.flauncher_back);
      byte[] chunk = backgroundBitmap.getNinePatchChunk();
      NinePatch pp = new NinePatch(backgroundBitmap,chunk,null);
      // The bubble sits right below the launcher, as tall as it, and reaches paddingLeft times
      // (length / 2 + 0.5) each side of centre; a 10-character string with paddingLeft 14 gives
      // 77, so 154 wide, and 9 characters gives 63 because of integer division.
      pp.draw(canvas,new RectF(rects[0].centerX() - (int) (this.paddingLeft * ((str.length() / 2) + 0.5)),(float) (rects[1].bottom + rects[2].top),rects[0].centerX()+ (int) (this.paddingLeft * ((str.length() / 2) + 0.5)),(float) (rects[1].bottom + rects[2].top+rects[1].height())));

      paint.setColor(Color.WHITE);
      paint.setTextSize((float) this.paddingLeft);
      paint.setAntiAlias(true);
      // Text size equals paddingLeft; the baseline sits five eighths of the way down the bubble.
      canvas.drawText(str, ((float) rects[0].centerX()) - (((float) this.paddingLeft) * ((float) ((str.length() / 2) + 1))) + ((float) (rects[1].height() / 2)), (float) ((rects[1].bottom + rects[2].top) + ((rects[1].height() * 5) / 8)), paint);
      Bitmap arr = BitmapFactory.decodeResource(imeService.getResources(), R.drawable.flaunch_ani_arrow);
      // The arrow is centred on rects[0] with its bottom on the bubble's top edge.
      canvas.drawBitmap(arr,null,new Rect(rects[0].centerX()-(arr.getWidth() >> 1),(rects[1].bottom + rects[2].top)-arr.getHeight(),rects[0].centerX()+(arr.getWidth() >> 1),rects[1].bottom + rects[2].top),paint);
  }

  // Blinks a circle over the target twice within the stage
  private void drawPulse(Canvas canvas) {
    int time = elapsedStageTime();
    // Visible from 1 to 399 ms and 601 to 999 ms; stage 5 ends at 800 ms, so its second blink is
    // cut short. Alpha 85 of 255 keeps it translucent.
    if (((time > 0) && (time < 400)) || ((time > 600) && (time < 1000))) {
      int radius = this.circleRadius;
      this.paint.setColor(-12348709);
      this.paint.setAlpha(85);
      canvas.drawCircle(rects[0].centerX(), rects[0].centerY(), radius, this.paint);
    }
  }

  private int elapsedStageTime()
  {
    // Clamped to 0 to 1000 ms (stage 4's duration, the longest), which guards against the clock
    // moving backwards.
    int elapsed =(int) (System.currentTimeMillis() - this.startTime);
    if (elapsed < 0)
	elapsed = 0;
    else
        if (elapsed > stageDurations[4])
	    elapsed = stageDurations[4];

    return elapsed;
  }

  @Override
  public boolean isSwipeEnabled() {
    return true;
  }
  @Override
  protected final void onDownAt(int x, int y)
  {
    // Only stage 6 needs repaints on touch, since earlier stages repaint themselves.
    if (this.stage == 6)
      this.popup.postInvalidate();
  }
  @Override
  protected final void onMoveAt(int x, int y)
  {
    if (this.stage == 6)
      this.popup.postInvalidate();
  }
  @Override
  protected final void onUpAt(int x, int y) {
    if (this.stage == 6) {
      // Hitting the target dispatches action 100 and stores true in setting 2480; this branch does
      // not dismiss the popup.
      if ((this.touchRect.contains  (x, y)) || (this.arrowRect.contains(x, y))) {
          AppContext.imeService.imeController.dispatchAction(100);
          AppContext.coreSettings.setFlag(2480, true);

      } else if (this.rects[7].contains(x, y)) {
        CandidateView.pendingScroll = 1;
        AppContext.refreshFlag = 1;
        this.popup.dismiss();
        this.popup.postInvalidate();
       AppContext.coreSettings.setFlag(2480, false);
      }
      else {
        CandidateView.pendingScroll = 1;
        AppContext.refreshFlag = 1;
        this.popup.dismiss();
        this.popup.postInvalidate();
        AppContext.coreSettings.setFlag(2480, false);
      }

    }
    else
    {
      // Before stage 6 any release ends the guide early in the same way.
      CandidateView.pendingScroll = 1;
      AppContext.refreshFlag = 1;
      this.popup.dismiss();
      this.popup.postInvalidate();
      AppContext.coreSettings.setFlag(2480, false);
    }
  }
  /**
   * Raw pointer events do nothing here; this class reacts to touches only in onDownAt, onMoveAt
   * and onUpAt.
   */
  @Override
  protected void onPointerDown(MotionEvent event) {
    
  }

  @Override
  protected void onPointerMove(MotionEvent event) {
    
  }

  @Override
  protected void onPointerUp(MotionEvent event) {
    
  }
}
