/*
 * Supplies the search panel with keyword checks, vertical category lookups and suggestion lists.
 * Keyword and category data come from a hot-word bean that is cached in a private file with Java
 * serialization and refreshed from the cloud. Until that bean exists, keyword checks fall back to
 * string arrays from resources. Whenever the bean changes, two lookup maps keyed by full prefix
 * and by editor id are rebuilt from it. Suggestions combine cloud semantic results with search
 * history entries, drop repeated text, and are returned through a ResultSink.
 */
package com.baidu;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.input.ime.cloudinput.CloudOutputService;
import com.baidu.input.ime.searchservice.bean.CommendatoryHotWordBean;
import com.baidu.input.ime.searchservice.bean.SuggestBean;
import com.baidu.input.ime.searchservice.bean.VerticalCategoryBean;
import com.baidu.input.ime.searchservice.bean.VerticalCategoryResultBean;
import com.baidu.input_heisha.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class VerticalCategoryManager {
   /**
    * Startup loading and category requests run as tasks on this runner.
    */
   private final TaskRunner taskRunner;
   private String[] picKeywords;
   private String[] emojiKeywords;
   private CommendatoryHotWordBean hotWord;
   private final Context context;
   /**
    * Both maps are filled only by rebuildCategoryMaps and stay empty until a hot word is loaded.
    */
   private final HashMap<String, VerticalCategoryBean> prefixCategoryMap = new HashMap();
   private final HashMap<Integer, VerticalCategoryBean> editorIdCategoryMap = new HashMap();

   public VerticalCategoryManager(Context context, TaskRunner taskRunner) {
      this.context = context.getApplicationContext();
      this.taskRunner = taskRunner;
      // Resource and cache loading is posted to the runner rather than run here. Keyword arrays
      // and maps can therefore still be empty right after construction.
      taskRunner.post(new Task() {
         @Override
         public void execute() {
            VerticalCategoryManager.this.loadLocalKeywords(context);
         }
      });
   }

   private void loadLocalKeywords(Context context) {
      this.picKeywords = context.getResources().getStringArray(R.array.search_service_pic_keywords);
      this.emojiKeywords = context.getResources().getStringArray(R.array.search_service_emoji_keywords);
      // The cached hot word, if any, is applied before the maps are built. A missing or unreadable
      // cache leaves it null and the maps empty.
      this.setHotWord(this.readHotWordCache());
      this.rebuildCategoryMaps();
   }

   public boolean containsPicKeyword(String content) {
      if(ArrayUtils.isEmptyArray(this.getPicKeywords())){
         return false;
      }

      String[] keywords = this.getPicKeywords();
      // Plain substring test that is true as soon as any keyword occurs anywhere in content, e.g.
      // keyword "pic" matches "my picture". content must be non-null whenever keywords are
      // present.
      for (String keyword : keywords) {
         if(content.contains(keyword)){
            return true;
         }
      }

      return false;
   }

   public boolean containsEmojiKeyword(String content) {
      if(ArrayUtils.isEmptyArray(this.getEmojiKeywords())){
         return false;
      }

      String[] keywords = this.getEmojiKeywords();
      // Same rule as containsPicKeyword, using the emoji keyword list.
      for (String keyword : keywords) {
         if(content.contains(keyword)){
            return true;
         }
      }

      return false;
   }

   public void requestCategory(int categoryType, VerticalCategoryBean category, ResultSink<VerticalCategoryResultBean> callback) {
      // The request runs later on the task runner, using the hot word current at this call.
      CategoryRequest task = new CategoryRequest(categoryType, callback, this.context, this.getHotWord(), category);
      this.taskRunner.post(task);
   }

   /**
    * Returns true only when the item was new; callers use this to drop repeated suggestion text.
    */
   private boolean addIfAbsent(Set<String> set, String newItem) {
      if(!set.contains(newItem)){
         set.add(newItem);
         return true;
      }
      return false;
   }

   public VerticalCategoryBean getCategoryByPrefix(String prefix) {
      // Returns a category only while the search service is on over the fake input connection, a
      // hot word exists and the prefix is non-empty. The lookup is an exact match on the full
      // prefix.
      return ImeGlobal.imeService.isSearchServiceOn() && ImeGlobal.imeService.isFakeInputConnection()?(this.getHotWord() != null && !TextUtils.isEmpty(prefix)?this.lookupPrefix(prefix):null):null;
   }

   private VerticalCategoryBean lookupPrefix(String prefix) {
      return this.prefixCategoryMap.get(prefix);
   }

   private SuggestBean[] toSuggestBeans(CloudOutputService[] suggests) {
      List all = new ArrayList();
      if(suggests != null && suggests.length > 0) {
         for (CloudOutputService suggest : suggests) {
            // Only cloud results of type 9 are kept, each turned into a suggestion of type 6.
            if(9 == suggest.type){
               all.add(new SuggestBean(6, suggest.word));
            }
         }
      }

      return (SuggestBean[])all.toArray(new SuggestBean[all.size()]);
   }

   private CommendatoryHotWordBean readHotWordCache() {
      try {
         FileInputStream fileIn = new FileInputStream(PathManager.getInstance().getPrivateConfigPath("/search_service/commendation_hotword"));
         try {
            // Reads a single serialized bean; a missing file, bad data or an unknown class gives
            // null.
            return (CommendatoryHotWordBean)new ObjectInputStream(fileIn).readObject();
         } finally {
            StreamUtils.closeQuietly(fileIn);
         }
      } catch (IOException e) {
         return null;
      } catch (ClassNotFoundException e) {
         return null;
      }
   }

   private void writeHotWordCache(CommendatoryHotWordBean bean) {
      try {
         File file = new File(PathManager.getInstance().getPrivateConfigPath("/search_service/commendation_hotword"));
         // Creates the file if missing, then overwrites it whole. Write errors are ignored, and
         // onHotWordLoaded still applies the new bean in memory.
         if(!file.exists()){
            BaseFileUtils.createFile(file);
         }

         FileOutputStream fileOut = new FileOutputStream(file);
         try {
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOut);
            objectOutputStream.writeObject(bean);
            objectOutputStream.close();
         } finally {
            StreamUtils.closeQuietly(fileOut);
         }
      } catch (IOException ignored) {
      }

   }

   public void fetchHotWord() {
      CloudApi.getCommendatoryHotWords().subscribe(new Callback() {
         @Override
         public void onSuccess(Object response) {
            this.onHotWordLoaded((CommendatoryHotWordBean) response);
         }

         @Override
         public void onFailure(int code, String errorMsg) {
         }

         public void onHotWordLoaded(CommendatoryHotWordBean response) {
            // Acts only on a non-null bean that differs by equals from the current one. That bean
            // is cached to disk, applied and used to rebuild the maps, and then a PlainEvent is
            // posted for listeners.
            if(response != null && !response.equals(VerticalCategoryManager.this.getHotWord())) {
               VerticalCategoryManager.this.writeHotWordCache(response);
               VerticalCategoryManager.this.setHotWord(response);
               VerticalCategoryManager.this.rebuildCategoryMaps();
               EventBus.getInstance().post(new PlainEvent());
            }

         }
      });
   }

   public void refreshInputState() {
      // Acts only on the fake input connection. The sug state is updated with the current
      // editor state before the request is sent.
      if(ImeGlobal.imeService.isFakeInputConnection()) {
         CloudController controller = ImeGlobal.imeService.imeController.cloudController;
         if(controller != null) {
            controller.getSugController().updateSuggestionState(ImeGlobal.imeService.editorOptions, InputCoreManager.getInputType(), ImeGlobal.imeService.hintText);
            if(controller.isEnabled()) {
               controller.request(new SugCloudTask(2, ImeGlobal.imeService.imeController, null, null));
            }
         }
      }
   }

   public void getSuggestions(CloudOutputService[] suggests, String searchText, int maxCount, ResultSink<SuggestBean[]> callback) {
      // result holds the texts seen so far for the duplicate check, while all keeps the accepted
      // beans in order.
      HashSet result = new HashSet();
      ArrayList all = new ArrayList();
      SuggestBean[] semanticSuggests = this.toSuggestBeans(suggests);
      if(!ArrayUtils.isEmptyArray(semanticSuggests)) {
         // Looks at the first four semantic entries only. A duplicate among them is dropped, not
         // replaced, so fewer than four may be added.
         for(int i = 0; i < Math.min(semanticSuggests.length, 4); ++i) {
            if(this.addIfAbsent(result, semanticSuggests[i].getContent())){
               all.add(semanticSuggests[i]);
            }
         }
      }

      // Asks history for 10 more names than the semantic count, and at most 10 unseen names are
      // appended. Example: 3 semantic items make the query ask for 13.
      SuggestBean[] historySuggests = this.getPrefixSuggestions(searchText, 10 + all.size(), maxCount);
      if(!ArrayUtils.isEmptyArray(historySuggests)) {
         int added = 0;
         for (SuggestBean bean : historySuggests) {
            if(added >= 10){
               break;
            }

            if(this.addIfAbsent(result, bean.getContent())){
               all.add(bean);
               ++added;
            }
         }
      }

      // The sink is called synchronously, with semantic results first and history after; the array
      // may be empty but is not null.
      callback.setResult((SuggestBean[])all.toArray(new SuggestBean[0]));
   }

   public void getHistorySuggestions(int maxCount, ResultSink<SuggestBean[]> callback) {
      List<String> tops = SearchHistoryManager.getInstance(this.context).getRecentNames(10, maxCount);
      // An empty history gives a null result instead of an empty array; otherwise each name
      // becomes a type 7 suggestion.
      if(ArrayUtils.isEmpty(tops)) {
         callback.setResult(null);
      } else {
         List all = new ArrayList();
         for (String histItem : tops) {
            all.add(new SuggestBean(7, histItem));
         }

         callback.setResult((SuggestBean[])all.toArray(new SuggestBean[0]));
      }

   }

   private SuggestBean[] getPrefixSuggestions(String prefix, int maxResults, int maxCount) {
      // An empty prefix skips the history query and returns null.
      if(TextUtils.isEmpty(prefix)) {
         return null;
      } else {
         List<String> queryResult = SearchHistoryManager.getInstance(this.context).queryNames(prefix, maxResults, maxCount);
         if(ArrayUtils.isEmpty(queryResult)) {
            return null;
         } else {
            ArrayList result = new ArrayList();
            for (String name : queryResult) {
               result.add(new SuggestBean(7, name));
            }

            return (SuggestBean[])result.toArray(new SuggestBean[0]);
         }
      }
   }

   private CommendatoryHotWordBean getHotWord() {
      return this.hotWord;
   }

   private void setHotWord(CommendatoryHotWordBean hotWord) {
      this.hotWord = hotWord;
   }

   private void rebuildCategoryMaps() {
      // With no hot word the old maps stay as they are. Otherwise both are cleared and refilled,
      // and a later category with the same prefix or editor id overwrites an earlier one.
      if(this.getHotWord() != null) {
         this.prefixCategoryMap.clear();
         this.editorIdCategoryMap.clear();
         for (VerticalCategoryBean[] categories : this.getHotWord().categoryValues()) {
            if(!ArrayUtils.isEmptyArray(categories)) {
               for (VerticalCategoryBean category : categories) {
                  this.prefixCategoryMap.put(category.getPrefixFull(), category);
                  this.editorIdCategoryMap.put(category.getEditorId(), category);
               }
            }
         }
      }

   }

   private String[] getPicKeywords() {
      // The hot word's switch 2 list wins when non-empty. Otherwise the resource array is used,
      // which is null until the startup task has run.
      return this.getHotWord() == null || ArrayUtils.isEmptyArray(this.getHotWord().getSwitch(2))?this.picKeywords:this.getHotWord().getSwitch(2);
   }

   private String[] getEmojiKeywords() {
      // Same choice for emoji keywords, using switch 3.
      return this.getHotWord() == null || ArrayUtils.isEmptyArray(this.getHotWord().getSwitch(3))?this.emojiKeywords:this.getHotWord().getSwitch(3);
   }
}
