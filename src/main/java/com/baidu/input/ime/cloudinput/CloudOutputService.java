/*
 * Each instance is one cloud-provided candidate entry that measures itself, draws itself into a
 * candidate bar and acts on a tap, all steered by its numeric service type. The set_* methods fill
 * the public fields from decoded values; set_img_rect reads type, so the type must be set first or
 * the rectangle is ignored. draw calls getDrawingAreaWidth, which also records a display
 * statistic, then trims the text with an ellipsis to fit and renders text, a tinted nine-patch
 * background, an icon or a picture. click picks an action object by type and launches it. Cached
 * images are decoded again from cachePath on every measure and draw.
 */
package com.baidu.input.ime.cloudinput;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.baidu.Cache;
import com.baidu.CandidateBar;
import com.baidu.AssociateMatcher;
import com.baidu.BrowserOpenAction;
import com.baidu.CloudOutputDispatcher;
import com.baidu.InputCoreManager;
import com.baidu.IntentLauncher;
import com.baidu.KeyMapSkin;
import com.baidu.SugActionRunner;
import com.baidu.SystemFontTextPaint;
import com.baidu.StatManager;
import com.baidu.TextFormatter;
import com.baidu.WordCommitAction;
import com.baidu.input.ime.cloudinput.manage.CloudDataManager;

public class CloudOutputService {
  public static final byte CLOUD_OUTPUT_SERVICE_TYPE_RESERVE = 1;
  public static final byte CLOUD_OUTPUT_SERVICE_TYPE_PLAIN = 2;
  public static final byte CLOUD_OUTPUT_SERVICE_TYPE_TEXT = 3;
  public static final byte CLOUD_OUTPUT_SERVICE_TYPE_MOVIE = 4;
  public static final byte CLOUD_OUTPUT_SERVICE_TYPE_EMOJI = 5;
  public static final byte CLOUD_OUTPUT_SERVICE_TYPE_EMOTION_ICON = 6;
  public static final byte CLOUD_OUTPUT_SERVICE_TYPE_PICTURE = 7;
  public static final byte CLOUD_OUTPUT_SERVICE_TYPE_MAGIC_TEXT = 8;
  public static final byte CLOUD_OUTPUT_SERVICE_TYPE_SUG = 9;          //联想服务
  public static final byte CLOUD_OUTPUT_SERVICE_TYPE_SUG_CUSTOM = 10;  //联想服务 自定义内容
  public static final byte CLOUD_OUTPUT_SERVICE_TYPE_AI_REPLY = 101;   //AI回复
  public static final byte CLOUD_OUTPUT_SERVICE_TYPE_AI_INTENT = 102;  //AI意图
  public static final byte CLOUD_OUTPUT_SERVICE_TYPE_AI_EMOJI = 103;   //AI表情
  public static final byte CLOUD_OUTPUT_SERVICE_TYPE_AI_QUERY_KEY = 104;//AI修正Query为关键词
  public static final int ID_SUG_INFO_BEGIN = 100;

  public static final byte CLOUD_LINK_OPEN_TYPE_DEFAULT = 1;
  public static final byte CLOUD_LINK_OPEN_TYPE_WEBVIEW = 2;
  public static final byte CLOUD_LINK_OPEN_TYPE_BAIDU = 3;
  public static final byte CLOUD_LINK_OPEN_TYPE_BAIDUBROWSER = 4;

  /**
   * Filled by set_uid; only a positive id makes getDrawingAreaWidth record a display statistic.
   */
  public int id;
  public int type;
  public int displayTimes;
  public int priority; //优先级
  public int pos;
  public String word; //显示的内容
  /**
   * After set_img_rect accepts it, holds {xStart, xEnd, yStart, yEnd} of the stretchable band; the
   * horizontal span xEnd - xStart is the part not counted as fixed width.
   */
  public int scaleRect[]; //截取bitmap的长度

  public String data;

  public String imageUrl;
  public String contentUrl; // network URL for goto when click the word
  public String cachePath; //图片的缓存路径
  private SugAction sugAction;
  private CardInfo cardInfo; // 卡片信息

  /**
   * 透明度滤镜,用来渲染置灰词串.
   */
  private static final ColorMatrixColorFilter dimFilter = new ColorMatrixColorFilter(new float[] {
      1, 0, 0, 0, 0,
      0, 1, 0, 0, 0,
      0, 0, 1, 0, 0,
      0, 0, 0, 0.5f, 0 });

  /**
   * Two entries are equal when type and word match; id, urls and image data are ignored, so
   * entries with the same text and type count as duplicates.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    CloudOutputService that = (CloudOutputService) o;
    if (this.type != that.type) {
      return false;
    }
    return TextUtils.equals(this.word, that.word);
  }

  /**
   * Consistent with equals; a null or empty word adds 0, so type 3 with no word hashes to 93.
   */
  @Override
  public int hashCode() {
    int result = type;
    result = 31 * result + (TextUtils.isEmpty(word) ? 0 : word.hashCode());
    return result;
  }

  /**
   * A flag of 1 marks the entry as an associate result, which makes the display statistic carry
   * the matched text too.
   */
  public void set_show_flag(byte flag) {
    showFlag = flag;
    isInAssociate = (flag == 1);
  }

  public void set_service_type(int iType) {
    type = iType;
  }

  public void set_uni(String s) {
    word = s;
  }

  /**
   * A null argument keeps the previous data instead of clearing it.
   */
  public void set_img(String s) {
    if (s != null) {
      data = s;
    }
  }

  /**
   * The bytes are decoded with the platform default charset before formatting; null clears the
   * url.
   */
  public void set_img_url(byte[] bs) {
    if (bs == null) {
      imageUrl = null;
    } else {
      String url = new String(bs);
      imageUrl = TextFormatter.formatUrl(url);
    }
  }

  public void set_goto_url(byte[] bs) {
    if (bs == null) {
      contentUrl = null;
    } else {
      String url = new String(bs);
      contentUrl = TextFormatter.formatUrl(url);
    }
  }

  /**
   * Reads four bytes little-endian: {0x01, 0x02, 0, 0} gives 513. Any other length or null leaves
   * id unchanged, and a set high bit yields a negative id.
   */
  public void set_uid(byte[] bytes) {
    if (bytes != null && bytes.length == 4) {
      int uid = (bytes[0] & 0xff) | ((bytes[1] & 0xff) << 8) | ((bytes[2] & 0xff) << 16)
          | ((bytes[3] & 0xff) << 24);
      id = uid;
    }
  }

  public void set_max_show_num(int iMax) {
    int i = iMax;
    displayTimes = i;
  }

  /**
   * Only type 4 (movie) keeps a rectangle, and the swap below writes into the caller's array. Null
   * or wrong-length input leaves any earlier scaleRect in place; rejected input sets it to null.
   */
  public void set_img_rect(int[] rect) {
    int[] newRect = rect;
    if (type == 4) {
      if (newRect != null && newRect.length == 4) {
        scaleRect = newRect;
        // Swapping the middle pair turns {2, 3, 10, 12} into {2, 10, 3, 12}: x from 2 to 10, y
        // from 3 to 12.
        int temp = scaleRect[2];
        scaleRect[2] = scaleRect[1];
        scaleRect[1] = temp;
        for (int i = 0; i < scaleRect.length; i++) {
          if (scaleRect[i] < 0) {
            scaleRect = null;
            return;
          }
        }
        // Kept only when neither range is reversed and not all four values are zero.
        if (scaleRect[1] >= scaleRect[0] && scaleRect[3] >= scaleRect[2]
            && (scaleRect[1] != 0 || scaleRect[0] != 0 || scaleRect[2] != 0 || scaleRect[3] != 0)) {
          return;
        }
        scaleRect = null;
      }
    }
  }

  /**
   * Starts from the text width, then adjusts or replaces it per type. The area is copied so
   * fitDrawingRect cannot shrink the caller's rect; a null area becomes an empty rect. Every call
   * records statistic 50051, and draw calls this on every paint.
   */
  public final int getDrawingAreaWidth(Paint paint, Rect drawingArea) {
    int width = 0;
    Rect rect = new Rect();
    if (drawingArea != null) {
      rect.set(drawingArea);
    }
    if (word != null) {
      width = (int) paint.measureText(word);
    }

    // 记录展示统计
    if (id > 0) {
      String idText = String.valueOf(id);
      // For example id 513 in an associate list gives "513|" followed by the matched text.
      String statValue = isInAssociate ? idText + "|" + AssociateMatcher.matchedText : idText;
      StatManager.getInstance().record(50051, statValue);
    }

    int height;
    Bitmap bmp = null;
    switch (type) {
      case CLOUD_OUTPUT_SERVICE_TYPE_SUG:
      case CLOUD_OUTPUT_SERVICE_TYPE_SUG_CUSTOM:
      case CLOUD_OUTPUT_SERVICE_TYPE_TEXT:
        break;
      case CLOUD_OUTPUT_SERVICE_TYPE_MOVIE:
        if (cachePath != null) {
          bmp = BitmapFactory.decodeFile(cachePath);
        }
        // When the image is missing or the band reaches past the bitmap, scaleRect is cleared for
        // good, so later draws skip the nine-patch.
        if (bmp == null || scaleRect == null || scaleRect[1] > bmp.getWidth()
            || scaleRect[3] > bmp.getHeight()) {
          scaleRect = null;
        } else {
          // Adds only the fixed image part: a 40-pixel bitmap with band 2..10 adds 32.
          int imgWidth = (bmp.getWidth() - (scaleRect[1] - scaleRect[0]));
          width += imgWidth;
        }
        break;
      case CLOUD_OUTPUT_SERVICE_TYPE_EMOJI: {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // An emoji is at least as wide as the font's line height.
        height = (int) (metrics.bottom - metrics.top);
        if (width < height) {
          width = height;
        }
        break;
      }
      case CLOUD_OUTPUT_SERVICE_TYPE_PLAIN:
        width += KeyMapSkin.getIcon((byte) 0).getWidth();
        break;
      case CLOUD_OUTPUT_SERVICE_TYPE_EMOTION_ICON: {
        float fontSize = paint.getTextSize();
        // Measured at 70% size to match the drawing; the size is restored because this is the
        // caller's paint.
        paint.setTextSize(fontSize * 0.7F);
        width = (int) paint.measureText(word);
        paint.setTextSize(fontSize);
        break;
      }
      case CLOUD_OUTPUT_SERVICE_TYPE_PICTURE: {
        if (cachePath != null) {
          bmp = BitmapFactory.decodeFile(cachePath);
        }
        if (bmp == null) {
          width = 0;
          break;
        }
        // The picture is scaled to the fitted height: a 100x80 bitmap in a band 40 high gives
        // scale 0.5 and width 50.
        float scale = fitDrawingRect(bmp.getHeight(), rect, paint.getTextSize());
        width = (int) (bmp.getWidth() * scale);
        break;
      }
      default:
        // Other types, such as reserve and the AI types, take no width.
        width = 0;
        break;
    }
    return width;
  }

  /**
   * Works on a copy of the paint so size and filter changes do not leak, though the width is
   * measured with the caller's paint p.
   */
  public final void draw(Canvas canvas, int x, int y, Rect r, Paint p, boolean isLight, int lineColor) {
    CloudDataManager.getInstance().addDisplayCount(id);  // 增加一次显示次数
    Paint paint = new SystemFontTextPaint(); // need prevent modification to input
    paint.set(p);
    int deltaX = x - r.left;
    Rect drawingArea = new Rect();
    drawingArea.set(r);
    drawingArea.left = x;
    int width = getDrawingAreaWidth(p, r);
    drawingArea.right = drawingArea.left + width;
    // For x 110, r.left 100, r.right 200 and width 150, the right edge 260 is clamped to 200 - 10
    // = 190.
    if (drawingArea.right > r.right) {
      drawingArea.right = r.right - deltaX;
    }

    String content = word;
    if (content != null && type != CLOUD_OUTPUT_SERVICE_TYPE_EMOJI
        && type != CLOUD_OUTPUT_SERVICE_TYPE_PICTURE) {
      try {
        float fontSize = paint.getTextSize();
        if (type == CLOUD_OUTPUT_SERVICE_TYPE_EMOTION_ICON) {
          paint.setTextSize(fontSize * 0.7F);
        }
        // The width of one wide CJK character is the unit used to estimate how many characters to
        // drop.
        float oneChineseCharacterWidth = paint.measureText("田");
        float textWidth = measureContentWidth(paint, content);
        boolean isInit = false;
        // Area 100, text 160, unit 20 drops 3 trailing characters and measures again. If the
        // estimate covers the whole string, the loop stops and leaves it as is; if the overflow is
        // under one unit, one character is dropped and the loop ends.
        while (textWidth > drawingArea.width()) {
          int reducedWidth = (int) ((textWidth - drawingArea.width()) / oneChineseCharacterWidth);
          if (content.length() <= reducedWidth) {
            break;
          }
          if (reducedWidth <= 0) {
            content = content.substring(0, content.length() - 1);
            isInit = true;
            break;
          }
          content = content.substring(0, content.length() - reducedWidth);
          textWidth = measureContentWidth(paint, content);
          isInit = true;
        }
        // Only trimmed text longer than two characters gets "...": it replaces the last character
        // when that character is wider than the dots, otherwise the last two.
        if (isInit && content.length() > 2) {
          float dotsWidth = paint.measureText("...");
          float lastWordWidth = paint.measureText(content.substring(content.length() - 1, content
              .length()));
          if (lastWordWidth > dotsWidth) {
            content = content.substring(0, content.length() - 1) + "...";
          } else {
            content = content.substring(0, content.length() - 2) + "...";
          }
        }
      } catch (Exception e) {
      }
    }

    switch (type) {
      case CLOUD_OUTPUT_SERVICE_TYPE_TEXT: {
        if (content == null) {
          break;
        }
        String url = contentUrl;
        // Linked text is underlined at baseline plus descent across the whole drawing area.
        if (TextUtils.isEmpty(url)) // No link be found
        {
          canvas.drawText(content, drawingArea.left, y, paint); // Draw the text
        } else { // Draw text with underscore
          paint.setAntiAlias(true);

          float fy = y;
          canvas.drawText(content, drawingArea.left, fy, paint); // Draw text
          paint.setStrokeWidth(InputCoreManager.getFontSize() * 1.0F);
          Paint.FontMetrics metrics = paint.getFontMetrics();

          float offY = fy + metrics.descent;
          canvas.drawLine(drawingArea.left, offY, drawingArea.right, offY, paint); // Draw text
        }
        break;
      }
      case CLOUD_OUTPUT_SERVICE_TYPE_SUG:
      case CLOUD_OUTPUT_SERVICE_TYPE_SUG_CUSTOM: {
        if (content == null) {
          break;
        }
        canvas.drawText(content, drawingArea.left, y, paint);
        break;
      }
      case CLOUD_OUTPUT_SERVICE_TYPE_MOVIE: {
        Bitmap bmp = null;
        if (cachePath != null) {
          bmp = BitmapFactory.decodeFile(cachePath);
        }
        if (bmp != null) {
          if (isLight) {
            paint.setColorFilter(dimFilter);
          }
          // Only the side effect is used here: drawingArea is narrowed to the vertical band before
          // the nine-patch is drawn.
          fitDrawingRect(bmp.getHeight(), drawingArea, paint.getTextSize());
          if (scaleRect != null) {
            byte[] chunk =
                Cache.buildNinePatchChunk(scaleRect[0], scaleRect[1], scaleRect[2], scaleRect[3], bmp
                    .getWidth(), bmp.getHeight());
            // The background takes the line color, not the bitmap's own colors.
            NinePatch patch = createTintedNinePatch(bmp, chunk, lineColor);
            patch.draw(canvas, drawingArea, paint);
          }
        }
        if (content != null) {
          // The text starts at the stretch band's left edge so it sits inside the stretched
          // background.
          int startx = scaleRect != null ? scaleRect[0] : 0;
          paint.setColor(lineColor);
          canvas.drawText(content, drawingArea.left + startx, y, paint);
        }
        break;
      }
      case CLOUD_OUTPUT_SERVICE_TYPE_EMOJI: {
        if (content == null) {
          break;
        }
        canvas.drawText(content, drawingArea.left, y, paint);
        break;
      }
      case CLOUD_OUTPUT_SERVICE_TYPE_PLAIN: {
        if (content == null) {
          break;
        }
        canvas.drawText(content, drawingArea.left, y, paint);
        // The icon is placed right after the text, aligned to the area's top.
        canvas.drawBitmap(KeyMapSkin.getIcon((byte) 0), drawingArea.left
            + paint.measureText(content), drawingArea.top, paint);
        break;
      }
      case CLOUD_OUTPUT_SERVICE_TYPE_EMOTION_ICON:
        if (content == null) {
          break;
        }
        // Drawn against the full rect r rather than the trimmed drawing area.
        CandidateBar.drawEmotionIcon(canvas, content, r, paint, true); // Draw emoji
        break;
      case CLOUD_OUTPUT_SERVICE_TYPE_PICTURE: {
        Bitmap bmp = null;
        if (cachePath != null) {
          bmp = BitmapFactory.decodeFile(cachePath);
        }
        if (bmp == null) {
          break;
        }
        if (isLight) {
          paint.setColorFilter(dimFilter);
        }
        float scale = fitDrawingRect(bmp.getHeight(), drawingArea, paint.getTextSize());
        // Draw picture
        if (scale != 1) {
          Rect rectFit = new Rect();
          rectFit.left = (int) (drawingArea.centerX() - bmp.getWidth() * scale / 2);
          rectFit.top = (int) (drawingArea.centerY() - bmp.getHeight() * scale / 2);
          rectFit.right = (int) (rectFit.left + bmp.getWidth() * scale);
          rectFit.bottom = (int) (rectFit.top + bmp.getHeight() * scale);
          canvas.drawBitmap(bmp, null, rectFit, paint);
        } else {
          canvas.drawBitmap(bmp, drawingArea.left, drawingArea.centerY() - bmp.getHeight() / 2,
              paint);
        }
        break;
      }
      default:
        break;
    }
  }

  /**
   * Adds the fixed image width for movie entries or the icon width for plain ones, so truncation
   * accounts for the graphics; the file is decoded on each call, including inside the trim loop.
   */
  private float measureContentWidth(Paint paint, String content) {
    float result = paint.measureText(content);
    if (type == CLOUD_OUTPUT_SERVICE_TYPE_MOVIE) {
      Bitmap bmp = null;
      if (cachePath != null) {
        bmp = BitmapFactory.decodeFile(cachePath);
      }
      if (scaleRect != null && bmp != null) {
        result += (bmp.getWidth() - (scaleRect[1] - scaleRect[0]));
      }
    } else if (type == CLOUD_OUTPUT_SERVICE_TYPE_PLAIN) {
      Bitmap bmp;
      bmp = KeyMapSkin.getIcon((byte) 0);
      if (bmp != null) {
        result += bmp.getWidth();
      }
    }
    return result;
  }

  /**
   * Shrinks rect in place to a band of AppendHeight above and below its center, clamped to the
   * original edges, and returns the scale for an image of dstHeight. Rect 0..100 with AppendHeight
   * 30 becomes 20..80; an image 120 high gives 0.5, one 50 high gives 1.
   */
  private float fitDrawingRect(int dstHeight, Rect rect, float textSize) {
    // need to add padding between text and image
    final float AppendHeight = textSize / 2
        + InputCoreManager.getFontSize() * 5.0F;

    int cy = rect.centerY();
    int top = rect.top;
    int bottom = rect.bottom;
    rect.top = (int) (cy - AppendHeight);
    if (rect.top < top) {
      rect.top = top;
    }
    rect.bottom = (int) (cy + AppendHeight);
    if (rect.bottom > bottom) {
      rect.bottom = bottom;
    }
    float scale = 1;
    int rectHeight = 0;
    if (dstHeight >= rect.height() + rectHeight) {
      scale = (float) (rect.height() + rectHeight) / dstHeight;
    }
    return scale;
  }

  /**
   * Draws the bitmap's alpha mask in the given color, so shapes stay and colors become
   * sugTextColor; 100*255/125 is 204 in integer math. The result is a new same-size ARGB bitmap
   * wrapped with the same chunk.
   */
  private NinePatch createTintedNinePatch(Bitmap bmp, byte[] chunk, int sugTextColor) {
    int width = bmp.getWidth();
    int height = bmp.getHeight();

    Paint blendPaint = new SystemFontTextPaint();
    blendPaint.setColor(sugTextColor);
    blendPaint.setAlpha(100*255/125);

    NinePatch patch = new NinePatch(bmp.extractAlpha(), chunk, null);
    patch.setPaint(blendPaint);

    Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(result);
    patch.draw(canvas, new RectF(0, 0, width, height));

    return new NinePatch(result, chunk, null);
  }

  /**
   * Accepts types 2 through 10; reserve and the AI types fall outside.
   */
  public boolean isTypeValid() {
    return type >= CLOUD_OUTPUT_SERVICE_TYPE_PLAIN && type <= CLOUD_OUTPUT_SERVICE_TYPE_SUG_CUSTOM;
  }

  /**
   * Plain entries commit the composing text followed by the word; the others commit, open a link,
   * dispatch or run a suggestion action.
   */
  public void click() {
    IntentLauncher action = null;
    switch (type) {
      case CLOUD_OUTPUT_SERVICE_TYPE_PLAIN: {  // commit my input content and this word
        String line = InputCoreManager.imeService.imeController.getComposingBuffer().getComposingText(false);
        if (word != null) {
          line += word;
        }
        // 提前入库
        if (line.length() > 0 && line.length() <= 8) {
          String uni = InputCoreManager.imeService.imeController.getComposingBuffer().getCodeString();
          // The shared input core is locked while the word is adjusted, here for combined text of
          // one to eight characters.
          synchronized (InputCoreManager.inputCore) {
            InputCoreManager.inputCore.PlAdjustCnWordbyUni(line, uni, 0);
          }
        }
        action = new WordCommitAction(line, type, false);
        break;
      }
      case CLOUD_OUTPUT_SERVICE_TYPE_TEXT: // open the web link or commit the word
        if (contentUrl != null) {
          action = new BrowserOpenAction(this);
        } else {
          action = new WordCommitAction(word, type, false);
        }
        break;
      case CLOUD_OUTPUT_SERVICE_TYPE_MOVIE: // open web link
        action = new BrowserOpenAction(this);
        break;
      case CLOUD_OUTPUT_SERVICE_TYPE_EMOJI: // commit word
      case CLOUD_OUTPUT_SERVICE_TYPE_EMOTION_ICON: {
        action = new WordCommitAction(word, type, false);
        break;
      }
      case CLOUD_OUTPUT_SERVICE_TYPE_PICTURE:
        action = new CloudOutputDispatcher(this);
        break;
      case CLOUD_OUTPUT_SERVICE_TYPE_AI_REPLY:
        action = new WordCommitAction(word, type, false);
        break;
      // Suggestion types run their own action; every other unlisted type, such as AI intent, is
      // reported as an unhandled click and launches nothing.
      default:
        if (type == CLOUD_OUTPUT_SERVICE_TYPE_SUG_CUSTOM
            || type == CLOUD_OUTPUT_SERVICE_TYPE_SUG) {
          action = new SugActionRunner(this);
        } else {
          InputCoreManager.imeService.imeController.onUnhandledClick();
        }
        break;
    }
    if (action != null) {
      action.tryLaunchIntent();
    }
  }

  @Override
  public String toString() {
    return "id=" + id + ",type=" + type + ",displayTimes=" + displayTimes + ",priority=" + priority
        + ",word=" + word + ",isInAssociate=" + isInAssociate + ",showFlag=" + showFlag
        + ",data=" + data + ",imageUrl=" + imageUrl + ",contentUrl=" + contentUrl + "\n";
  }

  /**
   * Plain entries never go to the minor candidate list; text entries go only when they carry a
   * link.
   */
  public boolean isNeedInsert2MinorCand() {
    return type != CLOUD_OUTPUT_SERVICE_TYPE_PLAIN
        && (type != CLOUD_OUTPUT_SERVICE_TYPE_TEXT || !TextUtils.isEmpty(contentUrl));
  }

  public boolean isCard2Click() {
    return (sugAction != null && sugAction.openCard && type == CLOUD_OUTPUT_SERVICE_TYPE_SUG);
  }

  public void setSugAction(SugAction sugAction) {
    this.sugAction = sugAction;
  }

  /**
   * Never returns null; when unset, a new default is built on each call and not stored.
   */
  public SugAction getSugAction() {
    return sugAction == null ? new SugAction() : sugAction;
  }

  public void setCardInfo(CardInfo cardInfo) {
    this.cardInfo = cardInfo;
  }

  public CardInfo getCardInfo() {
    return cardInfo;
  }

  /**
   * Set only through set_show_flag, as showFlag == 1.
   */
  public boolean isInAssociate;   // 是否属于联想/猜你想要
  public byte showFlag;
}
