/*
 * Keeps a process-wide set of string hash codes that decides whether the current global white-list
 * key is allowed, and keeps that set in step with a version held on the server. The singleton
 * first loads hashes from a private file when a saved version exists. fetchWhiteList downloads a
 * newer list, and toUI swaps the in-memory hashes, records the new version in preferences and
 * rewrites the file on a background thread. isInWhiteList hashes the current key and scans the
 * set. Every read or rewrite of the hash list synchronizes on the list object itself.
 */
package com.baidu;

import okhttp3.ResponseBody;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchWhiteList implements UiCallback {
   /**
    * volatile lets the double-checked locking in getInstance publish a fully built instance to
    * other threads.
    */
   private static volatile SearchWhiteList instance;
   /**
    * Version of the list now held; 0 means none has been saved, and init then skips the file load.
    */
   private long localVersion;
   private List<Integer> whiteHashes;
   private PreferenceStore prefs;
   /**
    * Version requested by fetchWhiteList and not yet applied, or -1 when nothing is in flight;
    * toUI copies it into localVersion.
    */
   private long pendingVersion;
   private String whiteListPath;

   private SearchWhiteList() {
      this.init();
   }

   public static SearchWhiteList getInstance() {
      if (instance == null) {
         synchronized(SearchWhiteList.class) {
            if (instance == null) {
               instance = new SearchWhiteList();
            }
         }
      }

      return instance;
   }

   private void init() {
      this.initFields();
      boolean isOk = false;
      if(this.localVersion > 0L && this.whiteHashes != null && this.whiteHashes.size() == 0){
         isOk = this.loadWhiteListFile();
      }

      // A failed or skipped load ends with an empty list, so isInWhiteList reports false until a
      // download arrives.
      if(!isOk){
         this.whiteHashes.clear();
      }

   }

   private void initFields() {
      this.whiteHashes = new ArrayList();
      this.prefs = PrefsHolder.cachePrefs;
      this.whiteListPath = PathManager.getInstance().getPrivateFilesPath("smart_search_white_list");
      this.localVersion = this.readLocalVersion();
      this.pendingVersion = -1L;
   }

   private long readLocalVersion() {
      // Stored under preference key 257. With no store the version reads as 0, so any positive
      // remote version triggers a download.
      return this.prefs != null?this.prefs.getLong(257, 0L):0L;
   }

   public void fetchWhiteList(long remoteVersion) {
      // Downloads only when the server version is newer: local 5 against remote 5 returns at once,
      // while remote 6 proceeds.
      if(this.localVersion >= remoteVersion){
         return;
      }

      this.pendingVersion = remoteVersion;
      CloudApi.getWhiteList().subscribeOn(ThreadPools.getPoolExecutor()).subscribe(new Callback() {
         @Override
         public void onSuccess(Object response) {
            this.parseResponse((ResponseBody)response);
         }

         public void parseResponse(ResponseBody body) {
            try {
               // Expects a JSON object whose "data" array holds the entries as strings. A read or
               // parse error is dropped and the old list stays in force, and an empty array also
               // changes nothing.
               String json = body.string();
               JSONObject respObj = new JSONObject(json);
               JSONArray dataArray = respObj.getJSONArray("data");
               if(dataArray != null && dataArray.length() > 0){
                  String[] list = new String[dataArray.length()];

                  for(int i = 0; i < dataArray.length(); ++i) {
                     list[i] = dataArray.getString(i);
                  }

                  // Hands the parsed entries to toUI with operation 126, the only code toUI acts
                  // on.
                  SearchWhiteList.this.toUI(126, list);
               }
            } catch (Exception ignored) {
            }

         }

         @Override
         public void onFailure(int errCode, String errMsg) {
         }
      });
   }

   @Override
   public void toUI(int operation, String[] list) {
      // A null list or any other operation code is ignored.
      if(operation == 126 && list != null){
         (new Thread(new Runnable() {
            @Override
            public void run() {
               SearchWhiteList.this.saveWhiteListFile(list);
            }
         })).start();
         this.localVersion = this.pendingVersion;
         if(this.prefs != null){
            this.prefs.putLongAt(257, this.localVersion).apply();
         }

         this.pendingVersion = -1L;
         // Empty entries are skipped, and each remaining entry is kept only as its
         // String.hashCode, not as text.
         synchronized(this.whiteHashes) {
            this.whiteHashes.clear();
            for (String st : list) {
               if(!TextUtils.isEmpty(st)){
                  this.whiteHashes.add(Integer.valueOf(st.hashCode()));
               }
            }
         }
      }

   }

   private boolean loadWhiteListFile() {
      List list = new ArrayList();
      BufferedReader bufferedReader = null;

      try {
         FileInputStream stream = new FileInputStream(this.whiteListPath);
         InputStreamReader inputStreamReader = new InputStreamReader(stream, "UTF-8");
         bufferedReader = new BufferedReader(inputStreamReader);

         // Blank lines are skipped and the others trimmed before hashing, so a file line " abc "
         // matches the key "abc".
         for(String line = bufferedReader.readLine(); line != null; line = bufferedReader.readLine()) {
            if(!TextUtils.isEmpty(line)){
               list.add(line.trim());
            }
         }
      } catch (Exception ignored) {
         return false;
      } finally {
         StreamUtils.closeQuietly(bufferedReader);
      }

      // The swap happens only after the whole file was read, so a read error leaves the previous
      // hashes untouched.
      synchronized(this.whiteHashes) {
         this.whiteHashes.clear();
         for (String s : (List<String>) list) {
            this.whiteHashes.add(Integer.valueOf(s.hashCode()));
         }

         return true;
      }

   }

   private void saveWhiteListFile(String[] list) {
      BufferedWriter bufferedwriter = null;

      try {
         File file = new File(this.whiteListPath);
         if(!file.exists()){
            BaseFileUtils.delete(file);
         }

         FileWriter fileWriter = new FileWriter(file);
         bufferedwriter = new BufferedWriter(fileWriter);

         // Writes one entry per line, the format loadWhiteListFile reads back; IO errors are only
         // printed.
         for(int i = 0; i < list.length; ++i) {
            bufferedwriter.write(list[i]);
            bufferedwriter.newLine();
         }
      } catch (IOException e) {
         e.printStackTrace();
      } finally {
         if(bufferedwriter != null){
            try {
               bufferedwriter.close();
            } catch (IOException ignored) {
            }
         }

      }

   }

   public boolean isInWhiteList() {
      // Matching is by hash code alone, so the key must hash the same way the stored entries did.
      int textHash = ImeGlobal.getWhiteListKey().hashCode();
      synchronized(this.whiteHashes) {
         for (Integer whiteHash : this.whiteHashes) {
            if (textHash == whiteHash.intValue()) {
               return true;
            }
         }
      }

      return false;
   }
}
