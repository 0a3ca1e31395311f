/*
 * Feeds a tab pager with skin pages, one view per tab index 0 to 3, and a stored preference can
 * switch off each tab. The constructor prepares shared resources and reads the flags into the
 * static enabledTabs and the instance list enabledIndexes. createTabConfig then builds views for
 * enabled tabs only, so raw tab indexes and pager positions differ, and getTabPosition converts
 * between them. Selection, key, pause and resume calls act on the view at mIndex, which is a pager
 * position, and release frees every view and clears tabViews.
 */
package com.baidu;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;

import com.baidu.input.pub.PreferenceKeys;
import com.baidu.input.theme.AbsSkinView;
import com.baidu.input_heisha.R;

import java.util.ArrayList;
import java.util.List;

public class SkinTabAction implements TabAction {
   /**
    * Shared by every instance; each constructor that finds a preference store overwrites it, and
    * getDefaultTab and getEnabledCount read it.
    */
   public static boolean[] enabledTabs;
   private Context mContext;
   private int mIndex;
   private AbsSkinView<?>[] tabViews;
   /**
    * Raw tab indexes of the enabled tabs in order, so entry i is the tab shown at pager position
    * i; it stays empty when no preference store exists.
    */
   private ArrayList<Integer> enabledIndexes;

   static {
      enabledTabs = new boolean[]{true, true, true, true};
   }

   public SkinTabAction(Context context) {
      this.mContext = context;
      InputCoreManager.coreSettings.addCount((short)200);
      ResourceStrings.initResources(this.mContext, true);
      EmojiInitializer.initStorageDirs(this.mContext);
      SkinInstaller.copyBundledSkins(this.mContext);
      this.enabledIndexes = new ArrayList();
      PreferenceStore store = PrefsHolder.preferences;
      if (store != null) {
         for(int i = 0; i < 4; ++i) {
            // The key is preference key 232 with the tab index appended, and the current flag is
            // the default, so an unset key keeps the initial true or whatever an earlier instance
            // loaded.
            enabledTabs[i] = store.getBoolean(PreferenceKeys.getInstance().getKey(232) + i, enabledTabs[i]);
            if (enabledTabs[i]) {
               this.enabledIndexes.add(i);
            }
         }
      }

   }

   /**
    * Index 2 builds a web view for resource URI entry 10; an index outside 0 to 3 gives null.
    */
   private static AbsSkinView<?> createTabView(Context context, int index) {
      AbsSkinView view = null;
      switch(index) {
      case 0:
         view = new SkinLocalManagerView(context, 0);
         break;
      case 1:
         view = new BoutiqueSkinView(context, 1);
         break;
      case 2:
         String url = ResourceStrings.uris[10];
         view = new AdWebView(context, 2, url);
         break;
      case 3:
         view = new FontSkinView(context, 3);
      }

      return view;
   }

   @Override
   public TabPagerArgs createTabConfig(int tabPosition, Bundle data) {
      List<String> labels = new ArrayList();
      List<AbsSkinView<?>> views = new ArrayList();

      for(int i = 0; i < 4; ++i) {
         if (enabledTabs[i]) {
            views.add(createTabView(this.mContext, i));
            labels.add((views.get(views.size() - 1)).getLabel());
            if (i == tabPosition) {
               ((AbsSkinView<?>)views.get(views.size() - 1)).onCreate(data);
            }
         }
      }

      this.tabViews = (AbsSkinView[])views.toArray(new AbsSkinView[views.size()]);
      String[] titles = (String[])labels.toArray(new String[labels.size()]);
      int position = this.getTabPosition(tabPosition);
      return TabPagerArgs.create(this.tabViews, titles, this, position, data);
   }

   @Override
   public void onTabSelected(int position) {
      this.mIndex = position;
      if (!this.enabledIndexes.isEmpty() && position < this.enabledIndexes.size()) {
         if (this.tabViews != null && this.tabViews.length != 0) {
            for(int i = 0; i < this.tabViews.length; ++i) {
               AbsSkinView<?> view = this.tabViews[i];
               if (view != null) {
                  if (i == this.mIndex) {
                     view.onSelected();
                  } else {
                     view.onUnselected();
                  }
               }
            }

         }
      }
   }

   @Override
   public void release() {
      // Expects createTabConfig to have run, since tabViews is read without a null check;
      // afterwards the key, pause and resume callbacks do nothing.
      AbsSkinView<?>[] views = this.tabViews;
      int count = views.length;

      for(int i = 0; i < count; ++i) {
         AbsSkinView<?> view = views[i];
         if (view != null) {
            view.release();
         }
      }

      this.tabViews = null;
      AbsSkinView.active = false;
      SkinCleaner.clean();
   }

   @Override
   public boolean onKeyDown(int key, KeyEvent event) {
      if (this.tabViews != null && this.tabViews.length != 0) {
         // mIndex is the pager position from the last onTabSelected, or 0 before any.
         AbsSkinView<?> view = this.tabViews[this.mIndex];
         return view != null ? view.onKeyDown(key, event) : false;
      } else {
         return false;
      }
   }

   @Override
   public boolean onKeyUp(int key, KeyEvent event) {
      return false;
   }

   @Override
   public void pause() {
      if (this.tabViews != null && this.tabViews.length != 0) {
         AbsSkinView<?> view = this.tabViews[this.mIndex];
         if (view != null) {
            view.onPause();
         }

      }
   }

   @Override
   public void resume() {
      if (this.tabViews != null && this.tabViews.length != 0) {
         AbsSkinView<?> view = this.tabViews[this.mIndex];
         if (view != null) {
            view.onResume();
         }

         String name = TabPositionResolver.getTabName(new Position(0, -1));
         StatManager.getInstance().addEvent(50064, name);
      }
   }

   @Override
   public String getLabel() {
      return InputCoreManager.getApplication().getResources().getString(R.string.app_tabaction_skin_label);
   }

   @Override
   public String getDescription() {
      return InputCoreManager.getApplication().getResources().getString(R.string.app_tabaction_skin_description);
   }

   @Override
   public int getDefaultTab(int tab) {
      if (tab < 0 || tab >= 4) {
         NetworkHelper.checkNetwork(InputCoreManager.getApplication());
         if (InputCoreManager.stateByteB > 0) {
            tab = 1;
         } else {
            tab = 0;
         }
      }

      if (enabledTabs.length > tab && enabledTabs[tab]) {
         return tab;
      } else {
         for(int i = 0; i < enabledTabs.length; ++i) {
            if (enabledTabs[i]) {
               return i;
            }
         }

         return tab;
      }
   }

   @Override
   public int getEnabledCount() {
      int count = 0;

      for(int i = 0; i < enabledTabs.length; ++i) {
         if (enabledTabs[i]) {
            ++count;
         }
      }

      return count;
   }

   @Override
   public int getIconRes() {
      return R.drawable.app_tabaction_icon_0;
   }

   @Override
   public int getFocusIconRes() {
      return R.drawable.app_tabaction_focusicon_0;
   }

   @Override
   public int getBannerRes() {
      return R.drawable.app_tabaction_banner_logo_0;
   }

   @Override
   public int getTabPosition(int index) {
      if (this.enabledIndexes != null) {
         for(int i = 0; i < this.enabledIndexes.size(); ++i) {
            if (this.enabledIndexes.get(i) == index) {
               return i;
            }
         }
      }

      return 0;
   }

   @Override
   public boolean isVisible() {
      return true;
   }

   /** The skin store has its own search screen (SkinStoreSrchActivity). */
   @Override
   public boolean hasSearch() {
      return true;
   }
}
