/*
 * Produces search result cards from the cloud, either plain card lists or a single translation
 * card. Card lookups can be merged with cards the caller already shows, and each outcome goes to
 * the caller's callback. When a WheelLanguageManager is set, translation goes through it: the
 * response fixes the stored language pair, which is saved and pushed to the candidate view. That
 * pair may trigger a second request in the corrected direction before the result becomes a card
 * with template id "1026".
 */
package com.baidu;

import android.text.TextUtils;

import com.baidu.input.ime.searchservice.bean.CardBean;
import com.baidu.input.ime.searchservice.bean.TransResultBean;
import com.baidu.input.ime.searchservice.bean.TransTempBean;
import com.baidu.input.ime.searchservice.bean.WheelLangSelectedBean;
import com.google.gson.Gson;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TranslateCardProvider {
   /**
    * Optional; without it translations are delivered as returned, with no language resolution.
    */
   private WheelLanguageManager wheelManager;

   public void setWheelManager(WheelLanguageManager wheelManager) {
      this.wheelManager = wheelManager;
   }

   public void fetchCards(int jobno, int version, String query, boolean isCategory, boolean isPro, Callback<CardBean[]> callback) {
      this.fetchCardsWithHistory(jobno, version, query, isCategory, isPro, null, callback);
   }

   public void fetchCardsWithHistory(int jobno, int version, String query, boolean isCategory, boolean isPro, List<CardBean> history, final Callback<CardBean[]> callback) {
      String category = isCategory?"1":"0";
      // historyLength is one less than the history size. A history with a single card therefore
      // takes the plain branch, and that card is not reused.
      int historyLength = ArrayUtils.isEmpty(history)?0:history.size() - 1;
      if(historyLength > 0) {
         final List<CardBean> mergedCards = new ArrayList<CardBean>();
         mergedCards.addAll(history);
         final int finalHistoryLength = historyLength;
         // The request offset is the negative of historyLength.
         CloudApi.searchCards(jobno, version, 0 - historyLength, query, category, isPro).subscribe(new Callback() {
            @Override
            public void onSuccess(Object beans) {
               this.mergeCards((CardBean[]) beans);
            }

            @Override
            public void onFailure(int code, String errorMsg) {
               // On failure the caller still gets onSuccess, carrying only the history cards.
               callback.onSuccess(mergedCards.toArray(new CardBean[0]));
            }

            public void mergeCards(CardBean[] beans) {
               if(!ArrayUtils.isEmptyArray(beans)){
                  // Keeps beans before index beans.length - historyLength - 1, then adds the last
                  // bean. Example: a history of 3 cards gives historyLength 2, and a response of 6
                  // beans adds beans 0 to 2 and then bean 5, for 7 cards in all. A response of
                  // historyLength+1 beans or fewer adds only its last bean, and an empty response
                  // leaves just the history.
                  mergedCards.addAll(Arrays.asList(beans).subList(0, Math.max(0, beans.length - finalHistoryLength - 1)));
                  mergedCards.add(beans[beans.length - 1]);
               }

               callback.onSuccess(mergedCards.toArray(new CardBean[0]));
            }
         });
      }else{
         CloudApi.searchCards(jobno, version, 0, query, category, isPro).subscribe(new Callback() {
            @Override
            public void onSuccess(Object beans) {
               this.passCards((CardBean[]) beans);
            }

            @Override
            public void onFailure(int code, String errorMsg) {
               // Unlike the merged branch, failures here reach the caller's onFailure.
               callback.onFailure(code, errorMsg);
            }

            public void passCards(CardBean[] beans) {
               callback.onSuccess(beans);
            }
         });
      }

   }

   public void fetchTranslation(final String query, String from, final String to, final Callback<CardBean[]> callback) {
      CloudApi.translateText(query, from, to).subscribe(new Callback() {
         @Override
         public void onSuccess(Object bean) {
            this.handleTranslation((TransResultBean) bean);
         }

         @Override
         public void onFailure(int code, String errorMsg) {
            callback.onFailure(code, errorMsg);
         }

         public void handleTranslation(TransResultBean bean) {
            // A null response is reported as success with a null array, so callers must accept
            // null.
            if(bean == null) {
               callback.onSuccess(null);
               EventTraceLog.log(1539, "Translate: response is null");
            }else if(TranslateCardProvider.this.wheelManager != null) {
               // resolveSelected falls back to a default pair, so selectedBean is not null here.
               // The pair is saved before the candidate view is updated.
               WheelLangSelectedBean selectedBean = TranslateCardProvider.this.wheelManager.resolveSelected(bean);
               TranslateCardProvider.this.wheelManager.saveSelected(selectedBean);
               TranslateCardProvider.this.saveLangSelection(selectedBean);
               // When the pair was switched, the text is translated again with the new pair and
               // the first response is dropped.
               if(selectedBean.isNeedSecond()) {
                  TranslateCardProvider.this.fetchSecondTranslation(query, selectedBean.getFrom(), selectedBean.getTo(), callback);
               } else {
                  TranslateCardProvider.this.deliverTranslation(bean, callback);
               }
            }else {
               TranslateCardProvider.this.deliverTranslation(bean, callback);
            }

         }
      });
   }

   private void fetchSecondTranslation(String query, String from, String to, final Callback<CardBean[]> callback) {
      CloudApi.translateText(query, from, to).subscribe(new Callback() {
         @Override
         public void onSuccess(Object bean) {
            this.handleSecondTranslation((TransResultBean) bean);
         }

         @Override
         public void onFailure(int code, String errorMsg) {
            callback.onFailure(code, errorMsg);
         }

         public void handleSecondTranslation(TransResultBean bean) {
            if(bean == null) {
               callback.onSuccess(null);
               EventTraceLog.log(1539, "Translate: response is null");
            }else {
               TranslateCardProvider.this.deliverTranslation(bean, callback);
            }

         }
      });
   }

   private void deliverTranslation(TransResultBean bean, Callback<CardBean[]> callback) {
      // buildTransCard can return null, in which case the card carries null data.
      JSONObject cdata = this.buildTransCard(bean);
      callback.onSuccess(new CardBean[]{new CardBean("1026", cdata)});
   }

   public void saveLangSelection(WheelLangSelectedBean bean) {
      if(!this.isLangSelectionInvalid(bean)){
         SearchServiceCandState backendCand = (SearchServiceCandState)ImeGlobal.imeService.getSearchServiceCandState();
         backendCand.updateTranslateType(bean.getFromName(), bean.getToName());
      }

   }

   /**
    * True when any link from the bean to the candidate view is missing; saveLangSelection then
    * skips the update.
    */
   public boolean isLangSelectionInvalid(WheelLangSelectedBean bean) {
      return bean == null || ImeGlobal.imeService == null || ImeGlobal.imeService.getSearchServiceCandState() == null || ((SearchServiceCandState)ImeGlobal.imeService.getSearchServiceCandState()).getCandView() == null;
   }

   private JSONObject buildTransCard(TransResultBean bean) {
      JSONObject p = null;
      TransTempBean temp = new TransTempBean();
      temp.setTplid("1026");
      temp.setQuery(bean.getSrc());
      temp.setKeyword(bean.getSrc());
      temp.setDisplay("visible");
      temp.setTranslatedText(bean.getDst());
      temp.setBodyContent(bean.getDst());
      String src = "";
      if(!TextUtils.isEmpty(bean.getSrc())) {
         // URLEncoder writes spaces as "+", which is swapped for "%20", so "hello world" becomes
         // "hello%20world" in the URL.
         src = URLEncoder.encode(bean.getSrc());
         if(!TextUtils.isEmpty(src)) {
            src = src.replace("+", "%20");
         }
      }

      // UrlConfig.translateUrl is filled with the source language, the target language and the
      // encoded text, in that order.
      temp.setUrl(String.format(UrlConfig.translateUrl, new Object[]{bean.getFrom(), bean.getTo(), src}));
      // The template goes through Gson and then back into a JSONObject; a parse error yields null.
      String s = (new Gson()).toJson(temp, TransTempBean.class);
      if(s == null) {
         return p;
      }
      try {
         p = new JSONObject(s);
      } catch (JSONException e) {
         p = null;
      }
      return p;
   }
}
