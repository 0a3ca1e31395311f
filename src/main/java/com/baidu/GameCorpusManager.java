/*
 * Keeps per-game suggestion word lists and per-game input history on disk, a map of sensitive-word
 * replacements, and the set of games the user has used. The async methods and several others run
 * disk work on the executor from getExecutor. They post results through a Handler on the main
 * Looper, so callbacks run on the main thread. Shared state lives in the singleton: the
 * whitelist-derived corpusList, the lazily loaded harmonyCorpusMap, and the cached currentCorpus
 * and addedGameList. File writes go through the synchronized saveBean with paths from
 * CorpusStorage. The whitelist file feeds both syncCorpusFiles and new history records.
 */
package com.baidu;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.inputmethod.InputConnection;

import com.baidu.input.gamekeyboard.beans.GameCorpusBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

public class GameCorpusManager {
    //游戏联想词
    private List<GameCorpusBean> corpusList;
    //敏感词库
    private Map<String,String> harmonyCorpusMap;
    /**
     * Static and bound to the main Looper, so every result posted through it reaches the callback
     * on the main thread, whichever executor thread produced it.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());
    private GameCorpusBean currentCorpus;
    private List<String> addedGameList;

    private GameCorpusManager() {
        // Starts empty and is filled only through setCorpusList. While it is empty, findCorpus
        // falls back to the whitelist file.
        corpusList = new ArrayList<>();
    }

    public Executor getExecutor() {
        return ExecutorManager.getSingleExecutorD();
    }

    public static final GameCorpusManager getInstance() {
        // The holder class delays construction until the first getInstance call, and JVM class
        // initialization makes that creation happen once.
        return GameCorpusManager.InstanceHolder.instance;
    }

    static class InstanceHolder {
        private static final GameCorpusManager instance = new GameCorpusManager();
    }

    /**
     * Path of the on-disk whitelist copy, which loadWhitelist creates from the bundled asset when
     * it is absent.
     */
    private String whitelistPath = PathManager.getInstance().getPrivateExternalFilesPath("game/") + "game_keyboard_whitelist";

    public void setCorpusList(List<GameCorpusBean> corpusList) {
        // A null or empty list is ignored, so the previous entries are kept rather than cleared.
        if (corpusList != null && !corpusList.isEmpty()) {
            this.corpusList.clear();
            this.corpusList.addAll(corpusList);
        }
    }

    public List<GameCorpusBean> getCorpusList() {
        // Returns the live list, not a copy. CorpusStorage.warnMissingFile iterates it.
        return corpusList;
    }

    public GameCorpusBean findCorpus(String key) {
        // First tries the corpus file named exactly by key. Only if that file is missing or cannot
        // be parsed does it look for a whitelist entry whose key is a prefix of key.
        GameCorpusBean corpus = CorpusStorage.parseCorpus(CorpusStorage.buildCorpusPath(key,true));
        if (corpus == null) {
            List<GameCorpusBean> tempCorpusList = corpusList;
            if (tempCorpusList == null || tempCorpusList.isEmpty()) {//解析清单
                tempCorpusList = readWhitelist(new File(whitelistPath));
            }
            if (tempCorpusList != null && !tempCorpusList.isEmpty()) {
                for (GameCorpusBean c : tempCorpusList) {
                    if (c == null||key==null) {
                        continue;
                    }
                    // Entries whose key equals key are skipped, and the first proper prefix ends
                    // the search. For example, key "a.b.Game" matches entry "a.b" and reads file
                    // "a.b". The copy keeps key "a.b.Game", takes that file's data and gets a
                    // title suffixed by setBeanTitle from the current user key. If that file is
                    // missing, null is returned and later entries are not checked.
                    if (!key.equals(c.getKey())) {
                        if (key.startsWith(c.getKey())) {
                            GameCorpusBean source = CorpusStorage.parseCorpus(CorpusStorage.buildCorpusPath(c.getKey(),true));
                            if (source != null) {
                                corpus = new GameCorpusBean();
                                corpus.setKey(key);
                                setBeanTitle(corpus, source.getTitle());
                                corpus.setData(source.getData());
                            }
                            return corpus;
                        }
                    }
                }
            }
        }
        return corpus;
    }

    public void queryCorpusAsync(String key, ResponseCallback<GameCorpusBean> callback) {
        Executor executor =getExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the executor thread. The callback, if given, is invoked on the main
                // thread through handler.
                GameCorpusBean result = findCorpus(key);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onResponse(result);
                        }
                    }
                });
            }
        });
    }

    private GameCorpusBean readHistory(String key) {
        // History lives in the history folder (fileClass false), separate from the
        // whitelist-derived corpus files.
        return CorpusStorage.parseCorpus(CorpusStorage.buildCorpusPath(key,false));
    }

    public void queryHistoryAsync(String key, ResponseCallback<GameCorpusBean> callback) {
        Executor executor = getExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                GameCorpusBean result = readHistory(key);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onResponse(result);
                        }
                    }
                });
            }
        });
    }

    public void recordInput(GameCorpusBean bean, String current, String editorHit, ResponseCallback<Boolean> callback) {
        Executor executor = getExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Writes into the corpus folder (isAdd true). Only a successful save marks the
                // current user key as an added game in prefs.
                final boolean result = updateHistory(bean, current, editorHit,true);
                if (result) {
                    addPersistedGame(GameCorpusState.getUserKey());
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(result);
                    }
                });
            }
        });
    }

    private boolean updateHistory(GameCorpusBean current, String currentText, String editorHit,boolean isAdd) {
        // Empty text records nothing and reports false. Text equal to editorHit reports true
        // without touching disk.
        if (TextUtils.isEmpty(currentText)) {
            return false;
        }
        if (currentText.equals(editorHit)) {
            return true;
        }
        GameCorpusBean record = current;
        // With no existing record, a new disabled one keyed by the current user key is built and
        // seeded from the whitelist by initBeanData.
        if (record == null) {//新建记录
            record = new GameCorpusBean();
            record.setKey(GameCorpusState.getUserKey());
            record.setEnabled(false);
            initBeanData(record);
        }
        List<String> editorHits = record.getData();
        if (editorHits == null) {//没有上屏数据
            record.setData(new ArrayList<String>(20));
            editorHits = record.getData();
        }
        // The list is kept most-recent-first and holds at most 20 entries.
        int find = editorHits.indexOf(currentText);
        int selection = GameCorpusState.getLastSelection();
        if (editorHit == null) {
            // With no editorHit, an existing entry moves to the front, so [a,b,c] with "c" gives
            // [c,a,b]. A new entry goes to the front, and when 20 are already held, index 19 is
            // dropped first so the size stays 20.
            if (find >= 0 && find < 20) {//当前上屏记录存在,则置顶
                editorHits.remove(find);
                editorHits.add(0, currentText);
            } else {//当前上屏记录不存在,则插入第一
                int size = editorHits.size();
                if (size + 1 > 20) {//超过最大限制,则移除最后一个
                    editorHits.remove(19);
                    editorHits.add(0, currentText);
                } else {//未超过最大限制,则插入第一
                    editorHits.add(0, currentText);
                }
            }
        } else {
            // With an editorHit and currentText already listed, the entry at GameCorpusState's
            // last selection index is removed first. currentText is then looked up again and moved
            // to the front, or added at the front if that removal took it out.
            if (find >= 0 && find < 20) {//当前上屏记录存在,则进行置顶，并移除最新上屏记录
                editorHits.remove(selection);
                int temFind = editorHits.indexOf(currentText);
                if (temFind >= 0) {
                    editorHits.remove(temFind);
                    editorHits.add(0, currentText);
                } else {
                    editorHits.add(0, currentText);
                }
            } else {
                // Otherwise currentText overwrites the slot at the last selection when that index
                // lies in 0..19, and slot 0 in any other case.
                int index = 0;
                if (selection >= 0 && selection <= 19) {
                    index = selection;
                }
                editorHits.set(index,currentText);
            }
        }

        // isAdd picks the folder: true writes to the corpus folder, false to the history folder.
        String corpusPath = CorpusStorage.buildCorpusPath(record.getKey(),isAdd);
        return saveBean( record,corpusPath);
    }

    private void initBeanData(GameCorpusBean bean) {
        // Reads the whitelist file each time rather than corpusList. The first entry whose key is
        // a prefix of the current user key supplies title and data. With no match the data stays
        // unset, and updateHistory then gives it an empty list.
        List<GameCorpusBean> tempCorpusList = readWhitelist(new File(whitelistPath));
        if (tempCorpusList == null || tempCorpusList.isEmpty()) {//解析清单
            bean.setData(new ArrayList<String>(20));
        } else {
            for (GameCorpusBean c : tempCorpusList) {
                if (c == null) {
                    continue;
                }
                if (GameCorpusState.getUserKey().startsWith(c.getKey())) {
                    setBeanTitle(bean, c.getTitle());
                    bean.setData(c.getData());
                    break;
                }
            }
        }
    }

    private void setBeanTitle(GameCorpusBean bean, String title) {
        // startIndex is the position after the last '.', or 0 when there is none. For example,
        // user key "x.y.Lobby" with title "T" gives "T(Lobby)", while a key ending in '.' leaves
        // the title unchanged.
        int startIndex = GameCorpusState.getUserKey().lastIndexOf(".") + 1 > GameCorpusState.getUserKey().length() ?
                GameCorpusState.getUserKey().length() : GameCorpusState.getUserKey().lastIndexOf(".") + 1;
        String activityName = GameCorpusState.getUserKey().substring(startIndex);
        bean.setTitle(!TextUtils.isEmpty(activityName) ? title + "(" + activityName + ")" : title);
    }

    private List<GameCorpusBean> readWhitelist(File file) {
        List<GameCorpusBean> tempCorpusList = null;
        // An empty or unreadable file gives null, and a parse failure also gives null.
        String json = BaseFileUtils.readText(file);
        if (!TextUtils.isEmpty(json)) {
            tempCorpusList = CorpusStorage.parseWhitelistBytes(json.getBytes());
        }
        return tempCorpusList;
    }

    public void saveCorpusAsync(GameCorpusBean bean, ResponseCallback<Boolean> callback) {
        Executor executor = getExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The path always uses the corpus folder and the bean's own key.
                final boolean temResult = saveBean(bean,CorpusStorage.buildCorpusPath(bean.getKey(),true));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onResponse(temResult);
                        }
                    }
                });
            }
        });
    }

    /**
     * Synchronized on the singleton, so this and syncCorpusFiles do not interleave their file
     * writes. A null bean or an empty path is rejected before disk is touched.
     */
    private synchronized boolean saveBean(GameCorpusBean bean, String path) {
        if (bean == null) {
            return false;
        }
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        ensureParentDir(path);
        return CorpusStorage.saveCorpusFile(bean,path);
    }

    private void ensureParentDir(String path) {
        File file = new File(path);
        // A plain file that holds the parent folder's name is deleted so that mkdirs can create
        // the folder in its place.
        if (file.getParentFile().exists()) {
            if (file.getParentFile().isFile()) {
                file.getParentFile().delete();
            }
        }
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
    }

    public void saveAllCorpus(List<GameCorpusBean> corpusList) {
        // Same as saveCorpusListAsync with isAdd true, which also deletes corpus files no longer
        // listed.
        saveCorpusListAsync(corpusList,true);
    }

    public void saveCorpusListAsync(List<GameCorpusBean> corpusList,boolean isAdd) {
        Executor executor = getExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                syncCorpusFiles(corpusList,isAdd);
            }
        });
    }

    /**
     * Reconciles the corpus folder with a new whitelist list. It calls saveBean while already
     * holding the same monitor, which Java allows because monitors are reentrant.
     */
    private synchronized void syncCorpusFiles(List<GameCorpusBean> corpusList,boolean isAdd) {
        if (corpusList == null) {
            return;
        }
        File dirFile = new File(CorpusStorage.getCorpusDir());
        // A missing or empty folder leaves nothing local to keep, so the list goes to
        // saveCorpusLocal. That writes at most the first 20 beans, in a later executor task.
        if (!dirFile.exists()) {
            saveCorpusLocal(corpusList);
            return;
        }
        String[] files = dirFile.list();
        if (ArrayUtils.isEmpty(files)) {
            saveCorpusLocal(corpusList);
            return;
        }
        List<String> fileNames = new ArrayList<>(Arrays.asList(files));
        // Only with isAdd, a local file whose name is not a key in the new list is deleted unless
        // GameKeyboardManager.isSupportedApp accepts that name. Deleted names are also dropped
        // from fileNames.
        if(isAdd){//判断已删联想词清单清理
            List<String> corpusKeys = new ArrayList<>();
            //记录当前所有联想词
            for (GameCorpusBean c : corpusList) {
                if (c != null && !TextUtils.isEmpty(c.getKey())) {
                    corpusKeys.add(c.getKey());
                }
            }
            //移除无用联想词
            for (Iterator<String> iterator = fileNames.iterator(); iterator.hasNext();) {
                String file = iterator.next();
                if (!corpusKeys.contains(file)) {
                    if(!GameKeyboardManager.isSupportedApp(file)){
                        String corpusPath=CorpusStorage.buildCorpusPath(file,true);
                        BaseFileUtils.delete(corpusPath);//移除本地联想词文件
                        iterator.remove();
                    }
                }
            }
        }
        //如果联想词都已删除,则全部保持下载联想词(不比较当前清单是否已经包含的联想词)
        if (ArrayUtils.isEmpty(fileNames)) {
            saveCorpusLocal(corpusList);
            return;
        }
        //更新、保留本地字符清单
        for (GameCorpusBean c : corpusList) {
            if (c == null) {
                continue;
            }
            boolean isContains = false;
            //以最后一个非空文件名的比较结果为准
            for (String name : fileNames) {
                if (TextUtils.isEmpty(name)) {
                    continue;
                }
                if (name.equals(c.getKey()) && isAddedGame(name)) {
                    //本地已有且为已添加游戏,沿用本地数据后保存
                    GameCorpusBean fileCorpus = findCorpus(c.getKey());
                    if (fileCorpus != null) {
                        c.setData(fileCorpus.getData());
                    }
                    saveBean(c,CorpusStorage.buildCorpusPath(c.getKey(),true));
                    isContains = true;
                    continue;
                }
                isContains = false;
            }
            //未保存则新增保存
            if (!isContains) {
                // The downloaded data replaces any existing file of that name.
                saveBean(c,CorpusStorage.buildCorpusPath(c.getKey(),true));
            }
        }
    }

    public void saveCorpusLocal(List<GameCorpusBean> list) {
        // Always writes into the corpus folder.
        saveCorpusBatch(list, true);
    }

    public void recordInputTemp(GameCorpusBean bean, String current, String editorHit, ResponseCallback<Boolean> callback) {
        Executor executor = getExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // isAdd false sends the record to the history folder. Unlike recordInput, it does
                // not touch the added-game prefs.
                final boolean result = updateHistory(bean, current, editorHit,false);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onResponse(result);
                        }
                    }
                });
            }
        });
    }


    private void saveCorpusBatch(final List<GameCorpusBean> list, boolean isAdd) {
        Executor executor = getExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Only the first 20 beans are saved, so a list of 25 writes entries 0 to 19. The
                // loop runs later on the executor and reads the caller's list at that time.
                int max=list.size()>20?20:list.size();
                for (int i = 0; i <max; i++) {
                    GameCorpusBean bean = list.get(i);
                    if (bean != null) {
                        String corpusPath = CorpusStorage.buildCorpusPath(bean.getKey(),isAdd);
                        saveBean(bean,corpusPath);
                    }
                }
            }
        });
    }

    public void deleteCorpusAsync(final ResponseCallback<Boolean> callback, final String key) {
        Executor executor = getExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Removes the file named key from the history folder only. Corpus files are left
                // as they are.
                final boolean success = BaseFileUtils.delete(CorpusStorage.getHistoryDir() + key);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onResponse(success);
                        }
                    }
                });
            }
        });
    }

    public void readFileAsync(ResponseCallback<String> callback, File file) {
        Executor executor = getExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final String result = BaseFileUtils.readText(file);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onResponse(result);
                        }
                    }
                });
            }
        });
    }

    public void recordCurrentInput(final String text) {
        // currentCorpus caches the history of the last editor package. It is reloaded when it is
        // missing or the editor package has changed, and the text is recorded once the load has
        // been delivered on the main thread.
        if (currentCorpus==null||!InputCoreManager.getEditorPackage().equals(currentCorpus.getKey())) {
            GameCorpusManager.getInstance().queryHistoryAsync(InputCoreManager.getEditorPackage(), new ResponseCallback() {
                @Override
                public void onResponse(Object param) {
                    onLoaded((GameCorpusBean) param);
                }

                public void onLoaded(GameCorpusBean param) {
                    currentCorpus = param;
                    // No callback is passed, so the save result is not reported.
                    recordInputTemp(currentCorpus, text, null, null);
                }
            });
        } else {
            recordInputTemp(currentCorpus, text, null, null);
        }
    }

    public void loadHarmonyCorpus() {
        // Loads only when the map is null or empty. A missing file or an empty parse leaves the
        // map null, so the next convertHarmonyText call tries again.
        if (ArrayUtils.isEmpty(harmonyCorpusMap)) {
            Executor executor = getExecutor();
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    List<ReplaceWordList> words = CorpusStorage.parseHarmonyCorpus(PathManager.getInstance().getPrivateExternalFilesPath("game/")
                            +"harmony_corpus");
                    if(!ArrayUtils.isEmpty(words)){
                        harmonyCorpusMap = Collections.synchronizedMap(new LinkedHashMap<String,String>());
                        for (ReplaceWordList e : words) {
                            if (e != null && !ArrayUtils.isEmpty(e.getWordReplacements())) {
                                for (List<String> item : e.getWordReplacements()) {
                                    if (ArrayUtils.isEmpty(item) || item.size() < 2) {
                                        continue;
                                    }
                                    // Each pair maps its first element to its second. Extra
                                    // elements are ignored, and pairs with fewer than 2 are
                                    // skipped. The LinkedHashMap keeps file order, which
                                    // applyReplacements follows, and a repeated key keeps its
                                    // first position but takes the later value.
                                    harmonyCorpusMap.put(item.get(0), item.get(1));
                                }
                            }
                        }
                    }
                }
            });
        }
    }
    /**
     * 敏感词检测
     */
    public String convertHarmonyText(String text) {
        Map<String,String> map = harmonyCorpusMap;
        // Until the map exists, the text is returned unchanged while a load starts in the
        // background.
        if (map == null) {
            loadHarmonyCorpus();
            return text;
        }
        return applyReplacements(text, map);
    }

    /**
     * Replacements chain: each key is applied to the output of the earlier ones. For example, with
     * {"ab"→"x", "x"→"y"}, the text "ab" becomes "y". Keys are matched and values inserted as
     * literal text.
     */
    private String applyReplacements(String text, Map<String,String> map) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        if (ArrayUtils.isEmpty(map)) {
            return text;
        }
        // current ends as the text after every matching entry has been applied, or as the input
        // itself when nothing matched.
        boolean matched=false;
        String current=null;
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // Stops once a replacement has emptied the text, and that empty string is returned.
            if (TextUtils.isEmpty(text)) {
                break;
            }
            String key = entry.getKey();
            if (text.contains(key)) {
                matched=true;
                current=text.replace(key, entry.getValue());
                text=current;
            }
            if(!matched){//未匹配到脏词
                current=text;
            }
        }
        return current;
    }

    /**
     * 获取当前输入框选中文本敏感词替换结果
     */
    public void getReplacedText(final String text, final ResponseCallback<String> callback) {
        getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                String temp = null;
                String replaceResult = null;
                // Uses the given text, or else the current selection in the editor, read through
                // the IME's InputConnection.
                if (!TextUtils.isEmpty(text)) {
                    temp = text;
                    replaceResult = GameCorpusManager.getInstance().convertHarmonyText(text);
                } else {
                    InputConnection ic = InputCoreManager.imeService.getCurrentInputConnection();
                    CharSequence selectedText = ic.getSelectedText(0);
                    if (!TextUtils.isEmpty(selectedText)) {
                        temp = selectedText.toString();
                        replaceResult = GameCorpusManager.getInstance().convertHarmonyText(selectedText.toString());
                    }
                }
                final String[] results = new String[1];
                // The callback gets the replaced text only when replacement changed something.
                // Otherwise it gets an empty string, never null.
                if (!TextUtils.isEmpty(replaceResult) && !replaceResult.equals(temp)) {
                    results[0] = replaceResult;
                } else {
                    results[0] = "";
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onResponse(results[0]);
                        }
                    }
                });
            }
        });
    }

    public void loadAddedGames(final ResponseCallback<List<String>> callback) {
        // A cached non-empty list is handed back at once on the caller's thread. Otherwise the
        // file is read on the executor and delivered on the main thread. This method does not
        // cache what it reads; addAddedGame does.
        if (!ArrayUtils.isEmpty(addedGameList)) {
            if (callback != null) {
                callback.onResponse(addedGameList);
            }
            return;
        }
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final List<String> gameList = CorpusStorage.parseAddedGames(CorpusStorage.getAddedGamesDir()
                        +"added_game_list");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onResponse(gameList);
                        }
                    }
                });
            }
        });
    }

    public void addAddedGame(final String name) {
        List<String> addedGames = addedGameList;
        if (addedGames == null) {
            loadAddedGames(new ResponseCallback<List<String>>() {
                @Override
                public void onResponse(List<String> games) {
                    onLoaded(games);
                }

                public void onLoaded(List<String> games) {
                    // Keeps a list set by another call in the meantime. It falls back to an empty
                    // list when the file is missing or cannot be parsed.
                    if (addedGameList == null) {
                        addedGameList = games;
                    }
                    if (addedGameList == null) {
                        addedGameList = new ArrayList<>();
                    }
                    appendAddedGame(addedGameList, name);
                }
            });
        } else {
            appendAddedGame(addedGames, name);
        }
    }

    private boolean appendAddedGame(List<String> addedGames, String name) {
        // A duplicate name leaves the list and the file unchanged. Otherwise the whole list is
        // rewritten to added_game_list.
        if (addedGames.contains(name)) {
            return false;
        }
        addedGames.add(name);
        String addedPath = CorpusStorage.getAddedGamesDir()+"added_game_list";
        ensureParentDir(addedPath);
        return CorpusStorage.saveAddedGames(addedGames,addedPath);
    }

    public void addPersistedGame(String name) {
        // This list lives in prefs slot 75 as JSON, separate from the added_game_list file kept by
        // addAddedGame. isAddedGame reads only this one.
        List<String>addedGameList=loadAddedGamePrefs();
        if (addedGameList != null) {
            if (!addedGameList.contains(name)) {
                addedGameList.add(name);
            }else{
                return;
            }
        }else{
            addedGameList=new ArrayList<>();
            addedGameList.add(name);
        }
        String data = CorpusStorage.toJson(addedGameList);
        // apply() stores the new JSON. The stat record 50169 carries the current user key rather
        // than name.
        PrefsHolder.prefs.putString(75, data).apply();
        StatManager.getInstance().record(50169, GameCorpusState.getUserKey());
    }

    public boolean isAddedGame(String name) {
        List<String>addedGameList=loadAddedGamePrefs();
        return !ArrayUtils.isEmpty(addedGameList) && addedGameList.contains(name);
    }

    private List<String> loadAddedGamePrefs() {
        // With no stored value the result is null.
        return CorpusStorage.parseAddedGamePrefs(PrefsHolder.prefs.getString(75, null));
    }

    public void writeFileAsync(final String path, final byte[] data) {
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                FileHelper.writeBytes(path, data);
            }
        });
    }

    public boolean hasCorpusFiles() {
        // True only when the corpus folder exists and lists at least one entry.
        File file = new File(CorpusStorage.getCorpusDir());
        if (!file.exists()) {
            return false;
        }
        String[] files = file.list();
        return !ArrayUtils.isEmpty(files);
    }

    public void loadWhitelist() {
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                File whitelist = new File(whitelistPath);
                List<GameCorpusBean> corpusList;
                // The whitelist file on disk takes priority. When it is absent, the bundled asset
                // is copied to whitelistPath and parsed from the same bytes. Either way the corpus
                // folder is then reconciled with isAdd true.
                if (whitelist.exists()) {
                    corpusList = readWhitelist(whitelist);
                    syncCorpusFiles(corpusList,true);
                } else {
                    byte[] bytes = AssetReader.readAsset(InputCoreManager.getApplication(), "game_keyboard_whitelist");
                    FileHelper.writeBytes(whitelistPath, bytes);
                    corpusList = CorpusStorage.parseWhitelistBytes(bytes);
                    syncCorpusFiles(corpusList,true);
                }
            }
        });
    }

    public void clearHarmonyCorpus() {
        // Dropping the map makes the next convertHarmonyText call reload it from disk.
        harmonyCorpusMap = null;
    }

    public void clearCurrentBean() {
        // Forces recordCurrentInput to reload history on its next call.
        currentCorpus = null;
    }

    public void release() {
        currentCorpus = null;
        handler.removeCallbacks(null);
    }
}
