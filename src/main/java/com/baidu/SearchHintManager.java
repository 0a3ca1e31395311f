/*
 * Offers a search hint bubble for the text just before the cursor. checkAndShowHint runs a chain
 * of setting, keyboard and whitelist gates, then sends that text to a cloud search. The result is
 * posted to the main thread, where it becomes a SearchHintItem that is shown only if its keyword
 * was not shown yet and its daily count is not used up. hintItems and shownKeywords persist across
 * requests in the singleton. onStop advances stopGeneration and clears pending posts, so a result
 * that arrives after the input ended never shows.
 */
package com.baidu;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputConnection;

import com.baidu.input.cocomodule.core.IInputCore;
import com.baidu.input.ime.cloudinput.CloudOutputSearch;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 搜索提示管理类，负责管理搜索提示的显示逻辑。
 */
public class SearchHintManager {
  /**
   * Volatile so the double-checked locking in getInstance never hands out a partly built instance.
   */
  private static volatile SearchHintManager instance;
  private Handler handler;
  /**
   * Items by keyword, kept so the shown count and last-shown day carry over between requests; an
   * item is stored only once it is shown or its count is reset.
   */
  private Map< String, SearchHintItem> hintItems;
  /**
   * Keywords shown since the last clearShownKeywords; while a keyword is here its hint is not
   * shown again, whatever its daily count.
   */
  private Set<String> shownKeywords;
  /** Advanced when an input ends, so results of requests from earlier inputs are ignored. */
  private volatile int stopGeneration;

  private SearchHintManager() {
    // Bound to the main looper, so the delayed result runnables and the popup work run on the UI
    // thread.
    handler = new Handler(Looper.getMainLooper());
    init();
  }

  /**
   * 获取SearchHintManager的单例实例。
   */
  public static SearchHintManager getInstance() {
    if (instance == null) {
      synchronized (SearchHintManager.class) {
        if (instance == null) {
          instance = new SearchHintManager();
        }
      }
    }
    return instance;
  }

  private void init() {
    shownKeywords = new HashSet<>();
    hintItems = new HashMap<>();
  }

  /**检查并显示提示*/
  public void checkAndShowHint() {
      // Each gate returns early, so no cloud request is made unless every check passes.
      if (!InputCoreManager.coreSettings.getFlag(2439)) return;

      // 检查键盘状态
      if (Global.isLayoutFlagOn() || Global.miniMapMode > 0 || !Global.isPortrait) return;

      // 检查输入连接
      if (Global.imeService.isFakeInputConnection()) return;

      // 检查开关
      if (!PrefsHolder.prefs.getBoolean(258, true)) return;

      // 检查白名单
      if (!SearchWhiteList.getInstance().isInWhiteList()) return;

      // 获取最近上屏内容
      String queryWord = getTextBeforeCursor();
      // Also catches the null that getTextBeforeCursor returns when nothing could be read.
      if(TextUtils.isEmpty(queryWord)) return;

      // 请求云搜索
      if (!ImeModuleBinder.isModuleReady(IInputCore.class)) return;
      // Captures the generation at request time; onStop increments stopGeneration, so the result
      // of this request can tell that the input ended meanwhile.
      final int requestGeneration = stopGeneration;
      requestCloudSearch(queryWord, new CloudResultCallback() {
          @Override
          public void onResult(int code, Object data) {
              onSearchResult(code, (CloudOutputSearch) data);
          }
      
          public void onSearchResult(int code, final CloudOutputSearch output) {
              // Show the hint on the main thread after a short delay.
              handler.postDelayed(new Runnable() {
                  @Override
                  public void run() {
                      // removeCallbacksAndMessages in onStop only drops runnables already queued;
                      // this check also drops a result that is posted after onStop ran.
                      if (requestGeneration != stopGeneration) return;
                      if (output != null && output.hint != null && output.keyword != null) {
                          String text = output.hint;
                          String keyword = output.keyword;
                          int type = output.jump_tab;
                          // A missing or non-positive count falls back to 3: show_count 0 gives 3,
                          // show_count 5 gives 5.
                          int showCount = output.show_count <= 0? 3 : output.show_count;
                          // An item already seen for this keyword is reused so its shown count and
                          // day survive; the new text, type and count are used only for a
                          // first-time keyword.
                          SearchHintItem item = hintItems.get(keyword);
                          if (item == null) {
                              item = new SearchHintItem(text, keyword, type, showCount);
                          }
                          showHint(item);
                      }
                  }
              }, 100);
          }
      });
  }

  /**
   * 获取输入框光标前的文本内容。
   * @return 光标前文本内容
   */
  private String getTextBeforeCursor() {
      InputConnection conn = Global.imeService.getSysConnection();
      // A null read gives null, not an empty string.
      CharSequence text = AsyncTextReader.getInstance().readTextBefore(conn, 20, 0);
      if (text != null) {
          return text.toString();
      }
      return null;
  }

  /**
   * 清空已显示的关键字集合
   */
  public void clearShownKeywords() {
    if (shownKeywords != null) shownKeywords.clear();
  }

  private void showHint(final SearchHintItem item) {
    // 重置每天展示次数
    resetIfNewDay(item);

    // 判断是否需要展示
    if (shouldShowHint(item)) {
      // 显示气泡提示
      View.OnClickListener clickListener = new View.OnClickListener() {
        @Override public void onClick(View view) {
          // The click searches the keyword, not the hint text, and passes setShowHint(false) in
          // the params.
          String query = item.getKeyword();
          int type = item.getType();
          SearchServiceParams params = new SearchServiceParams.Builder()
                  .setContent(query).setType(type).setShowHint(false).build();
          Global.imeService.goToSearchService(params);
          StatManager.getInstance().record(50108, query);
        }
      };
      // Only a popup that really opened counts against the limits, so a hint blocked by another
      // popup can be offered again later.
      if (showHintPopup(item.getHint(), clickListener)) markHintShown(item);
    }
  }

  /**
   * 展示气泡提示。
   */
  private boolean showHintPopup(String hint, View.OnClickListener listener) {
      if (Global.imeService == null || Global.imeService.softKeyboardView == null
              || Global.popupContainer == null) return false;
      ImePopupContainer popupContainer = Global.popupContainer;
      // An earlier search bubble is dismissed and replaced; any other kind of showing popup makes
      // this call give up and return false.
      if (popupContainer.isShowing() && popupContainer.getPopupHandler() instanceof SearchBubble) {
          popupContainer.dismiss();
      }
      if (popupContainer.isShowing()) return false;
      popupContainer.setPopupHandler(new SearchBubble(Global.popupContainer, hint, listener));
      popupContainer.showAt(Global.imeService.getKeymapViewManager().getInputView());
      StatManager.getInstance().record(50107, hint);
      return true;
  }

  private void requestCloudSearch(String queryWord, CloudResultCallback<CloudOutputSearch> callback) {
      WordCloudTask task = new WordCloudTask(callback, 4, 0, queryWord);
      new CloudController().request(task);
  }

  /**
   * 判断是否需要展示提示。
   * @param item 展示的提示项
   * @return 是否需要展示
   */
  private boolean shouldShowHint(SearchHintItem item) {
    // Both the session set and the daily cap must allow it: with showCount 3, shownCount 0, 1 and
    // 2 pass and 3 is refused.
    return !shownKeywords.contains(item.getKeyword()) && item.getShownCount() < item.getShowCount();
  }

  /**
   * 标记提示为已展示。
   *
   * @param item 已展示的提示项
   */
  private void markHintShown(SearchHintItem item) {
    shownKeywords.add(item.getKeyword());
    item.incrementShownCount();
    // 86,400,000 ms per day, so the day number is whole UTC days since the epoch; 172,800,000 ms
    // gives day 2.
    long currentDay = System.currentTimeMillis() / (1000 * 60 * 60 * 24); // 当前日期（从1970-01-01开始的天数）
    item.setLastShownDay(currentDay);
    hintItems.put(item.getKeyword(), item); // 更新item到hintItems中
  }

  /**
   * 检查是否跨天，并在新的一天重置展示次数。
   *
   * @param item 展示的提示项
   */
  private void resetIfNewDay(SearchHintItem item) {
      long lastDay = item.getLastShownDay();
      long currentDay = System.currentTimeMillis() / (1000 * 60 * 60 * 24);
      // Only a strictly later day resets; a second show on the same day keeps counting toward the
      // cap.
      if (currentDay > lastDay) {
          item.resetShownCount();
          hintItems.put(item.getKeyword(), item);
      }
  }

  /** A new input: a search hint is offered for the text before the cursor. */
  public void onStart() {
    checkAndShowHint();
  }

  /** The input ended: hints not yet shown are dropped and a showing hint bubble closes. */
  public void onStop() {
    stopGeneration++;
    // A null token removes every pending runnable and message on this handler.
    handler.removeCallbacksAndMessages(null);
    ImePopupContainer popupContainer = Global.popupContainer;
    if (popupContainer != null && popupContainer.isShowing()
        && popupContainer.getPopupHandler() instanceof SearchBubble) {
      popupContainer.dismiss();
    }
  }
}
