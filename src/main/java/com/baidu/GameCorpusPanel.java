/*
 * Hosts a GameCorpusLayout inside the popup, sized by the limits from GameCorpusController. The
 * constructor attaches the layout and starts it at index 0. onRelease empties the popup again.
 * Canvas drawing is left empty because the hosted view renders the content.
 */
package com.baidu;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.RelativeLayout;

import com.baidu.input.gamekeyboard.corpus.GameCorpusLayout;

public class GameCorpusPanel extends ArrowPopupBase
{
  private GameCorpusLayout corpusLayout;
  private final Context mContext;

  public GameCorpusPanel(ImePopupContainer container)
  {
    super(container);
    this.mContext = container.getContext();
    this.corpusLayout = new GameCorpusLayout(this.mContext);
    // This is the only call to attachCorpus, so the layout is attached once, when the panel is
    // built.
    attachCorpus(0);
  }

  @Override
  protected int measureBodyHeight(int width)
  {
    return 0;
  }

  @Override
  protected int getViewWidth() {
    return GameCorpusController.getWidthLimit();
  }

  @Override
  protected int getViewHeight() {
    return GameCorpusController.getHeightLimit();
  }

  @Override
  protected void onCreateViews()
  {
  }

  private void attachCorpus(int startIndex) {
    // Clearing first means repeated attaches never stack copies of the layout.
    this.popup.removeAllViews();
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
    // Rule 12 is RelativeLayout.ALIGN_PARENT_BOTTOM, so the layout is wrap-sized and pinned to the
    // popup bottom.
    params.addRule(12);
    if (this.corpusLayout != null) {
      this.popup.addView(this.corpusLayout, params);
      this.corpusLayout.start(startIndex);
    }
  }

  @Override
  public boolean isSwipeEnabled() {
    // This query has a side effect: while the IME is in the game floating-candidate state, it
    // calls onGameCandBack before returning true.
    if ((AppContext.imeService != null) && (AppContext.imeService.getCurentState() == AppContext.imeService.getGameFloatCandState()))
      ImeController.getInstance().onGameCandBack();
    return true;
  }

  @Override
  protected void onRelease()
  {
    this.popup.removeAllViews();
  }

  @Override
  protected void onLayout()
  {
  }
  @Override
  protected void onPrepare() {
  }

  @Override
  protected void drawContent(Canvas canvas)
  {
  }
}
