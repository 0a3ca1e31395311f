/*
 * Supplies the category bar with its items and turns tab taps into listener calls. start() reads
 * the tab kind from setting 2592 and the selected entry from setting 2593. It then loads that
 * kind's items into a cached array or list and hands rowCount, itemCount and the selection to the
 * view's setupTabs, which reads the items back through getItems. Kinds 0 to 2 merge recommended
 * entries from the current EmojiPanel's extra panel into the package entries. Kind 3 lists a
 * manager icon, a collect label and the AR category names. selectTab routes every tap to
 * dispatchArTab, which persists the entry and informs the OnTabSwitchListener.
 */
package com.baidu;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.baidu.input.emojis.material.ARMaterialCategroyList;
import com.baidu.input_heisha.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EmotionTabPresenterImpl implements EmotionTabPresenter {
    private EmotionTabView view;
    private ARMaterialManager arManager;
    private OnTabSwitchListener tabListener;
    /**
     * Null when the keyboard's current panel was not an EmojiPanel at construction; then no
     * recommended entries are merged anywhere.
     */
    private EmojiRecommendView extraSource;
    private Resources mResources;
    private BitmapDrawable[] emojiIcons;
    private String[] textItems;
    private BitmapDrawable[] stickerIcons;
    private int selectedIndex;
    private int itemCount;
    private int rowCount;
    /**
     * Tab kind read from setting 2592. Values 0, 1 and 2 load the package list of that index, and
     * 3 loads the AR list. Any other value loads nothing and makes getItems return null.
     */
    private int currentTab = -1;
    private int lastTab = -1;
    private List<Object> panelItems;

    public EmotionTabPresenterImpl(EmotionTabView view, ARMaterialManager arManager) {
        this.view = view;
        this.arManager = arManager;
        mResources = InputCoreManager.getApplication().getResources();

        KeyboardPanel panel = InputCoreManager.imeService.softKeyboardView.currentPanel;
        if (panel instanceof EmojiPanel) {
            extraSource = ((EmojiPanel) panel).getExtraPanel();
        }

        currentTab = InputCoreManager.coreSettings.getInt(2592);
        selectedIndex = InputCoreManager.coreSettings.getInt(2593);
    }

    @Override
    public void start() {
        // Settings are re-read on each start, because the view calls start again on refresh and
        // the stored values may have changed since construction.
        currentTab = InputCoreManager.coreSettings.getInt(2592);
        selectedIndex = InputCoreManager.coreSettings.getInt(2593);
        if (currentTab != lastTab) {
            lastTab = currentTab;
        }
        switch (currentTab) {
            case 0:
                // rowCount is 5 for every kind except 1, where it is 3. itemCount counts package
                // names here, and recommended entries are added below.
                rowCount = 5;
                loadEmojiIcons();
                itemCount = InputCoreManager.emojiPkgManager.names.get(currentTab).size();
                break;
            case 1:
                rowCount = 3;
                loadTextItems();
                itemCount = InputCoreManager.emojiPkgManager.names.get(currentTab).size();
                break;
            case 2:
                rowCount = 5;
                loadStickerIcons();
                itemCount = InputCoreManager.emojiPkgManager.names.get(currentTab).size();
                break;
            case 3:
                rowCount = 5;
                // Index 2 is the first category, because panelItems keeps home at 0 and collect at
                // 1. It is used when no AR entry is stored. The AR entry is preference 81, as 2593
                // holds the entry of whichever tab was shown last.
                selectedIndex = PrefsHolder.prefs.getInt(81, 2);
                // A stored value below 1 falls back to 2, the first category. dispatchArTab never
                // stores 0, since the home entry is not persisted.
                if (selectedIndex < 1) {
                    selectedIndex = 2;
                }
                loadArItems();
                break;
        }

        // Recommended entries are counted on top of the package entries for every tab except tab
        // 3.
        if ((null != extraSource) && (3 != currentTab)) {
            int recommendCount = extraSource.getItemCount(currentTab);
            itemCount += recommendCount;
        }

        // selectedIndex may exceed the item count; the adapter's selectItem ignores an index past
        // the end.
        view.setupTabs(rowCount, itemCount, selectedIndex);
    }

    /**
     * Rebuilds the cached array only when it is missing or its length no longer equals package
     * icons plus recommendations, so same-length changes keep the earlier drawables. The order is
     * package icon 0, the recommended icons, then package icons 1 onward. With 4 package icons and
     * 2 recommendations that gives pkg0, rec0, rec1, pkg1, pkg2, pkg3.
     */
    private void loadEmojiIcons() {
        int count = InputCoreManager.emojiPkgManager.icons.get(0).size();
        int recommendCount = 0;
        if (null != extraSource) {
            recommendCount = extraSource.getItemCount(0);
        }
        if ((null == emojiIcons) || (emojiIcons.length != count + recommendCount)) {
            emojiIcons = new BitmapDrawable[count + recommendCount];
            if (emojiIcons.length > 0) {
                // Slot 0 always takes package icon 0, so the package list must hold at least one
                // icon whenever the array is non-empty.
                emojiIcons[0] = new BitmapDrawable(mResources, InputCoreManager.emojiPkgManager.icons.get(0).get(0));
                if (recommendCount > 0) {
                    ArrayList<RecommendManager.RecommendItem> icons = extraSource.getItems(0);
                    for (int i = 0; i < recommendCount; ++i) {
                        emojiIcons[i + 1] = icons.get(i).image;
                    }
                }
                for (int i = 1, j = recommendCount + 1; i < count; ++i, ++j) {
                    if (j < emojiIcons.length)
                        emojiIcons[j] = new BitmapDrawable(mResources, InputCoreManager.emojiPkgManager.icons.get(0).get(i));
                }
            }
        }
    }

    /**
     * Uses the same length-based caching as the icons, but three package names lead before the
     * recommended text, so the package list needs at least three names. With 10 names and 2
     * recommendations: names 0–2 localized in slots 0–2, the two recommended extras in slots 3–4,
     * then names 3–9 in slots 5–11.
     */
    private void loadTextItems() {
        int count = InputCoreManager.emojiPkgManager.names.get(1).size();
        int recommendCount = 0;
        if (null != extraSource) {
            recommendCount = extraSource.getItemCount(1);
        }
        if ((null == textItems) || (textItems.length != count + recommendCount)) {
            textItems = new String[count + recommendCount];
            if (textItems.length > 0) {
                // the first three built-in entries come before the recommended ones
                int j = 0;
                for (int i = 0; i < 3; ++i) {
                    String name = InputCoreManager.emojiPkgManager.names.get(1).get(i);
                    String localName = InputCoreManager.emojiPkgManager.getLocalizedName(name, 1);
                    textItems[j] = localName;
                    ++j;
                }
                if (recommendCount > 0) {
                    ArrayList<RecommendManager.RecommendItem> items = extraSource.getItems(1);
                    for (int i = 0; i < recommendCount; ++i, ++j) {
                        textItems[j] = items.get(i).extra;
                    }
                }
                // j - recommendCount equals 3 here, so this resumes at the fourth package name.
                for (int i = j - recommendCount; i < count; ++i, ++j) {
                    String name = InputCoreManager.emojiPkgManager.names.get(1).get(i);
                    String localName = InputCoreManager.emojiPkgManager.getLocalizedName(name, 1);
                    textItems[j] = localName;
                }
            }
        }
    }

    /**
     * Recommended icons come first, followed by every package icon in order, under the same
     * length-based cache check.
     */
    private void loadStickerIcons() {
        int count = InputCoreManager.emojiPkgManager.icons.get(2).size();
        int recommendCount = 0;
        if (null != extraSource) {
            recommendCount = extraSource.getItemCount(2);
        }
        if ((stickerIcons == null) || (stickerIcons.length != count + recommendCount)) {
            stickerIcons = new BitmapDrawable[count + recommendCount];
            if (stickerIcons.length > 0) {
                int j = 0;
                if (recommendCount > 0) {
                    ArrayList<RecommendManager.RecommendItem> items = extraSource.getItems(2);
                    for (int i = 0; i < recommendCount; ++i, ++j) {
                        stickerIcons[j] = items.get(i).image;
                    }
                }
                for (int i = 0; i < count; ++i, ++j) {
                    stickerIcons[j] = new BitmapDrawable(mResources, InputCoreManager.emojiPkgManager.icons.get(2).get(i));
                }
            }
        }
    }

    /**
     * The order matches dispatchArTab: 0 is the manager icon, 1 is the collect label, and category
     * k sits at k + 2. The list is cleared and refilled on each start, and itemCount is set from
     * its size.
     */
    private void loadArItems() {
        List<ARMaterialCategroyList.ARMaterialCategroy> categroyList = arManager.getCategoryList();
        if (panelItems == null) {
            panelItems = new ArrayList<>();
        } else {
            panelItems.clear();
        }

        // Stored as a Drawable so the adapter renders it as an icon; the other entries are Strings
        // rendered as text.
        Bitmap bmp = BitmapFactory.decodeResource(InputCoreManager.imeService.getResources(),R.drawable.emoji_ar_manager);
        BitmapDrawable bmpDrawable = new BitmapDrawable(mResources, bmp);
        panelItems.add(bmpDrawable);
        panelItems.add(InputCoreManager.getApplication().getResources().getString(R.string.ar_collect));
        for (ARMaterialCategroyList.ARMaterialCategroy info : categroyList) {
            panelItems.add(info.getName());
        }

        itemCount = panelItems.size();

    }

    @Override
    public void selectTab(int index) {
        // cases fall through, so every tab ends in the AR tab handler
        switch (currentTab) {
            case 0:
                onEmojiTab(index);
            case 1:
                onTextTab(index);
            case 2:
                onStickerTab(index);
            case 3:
                dispatchArTab(index);
                return;
        }
    }

    private void onEmojiTab(int index) {

    }

    private void onTextTab(int index) {

    }

    private void onStickerTab(int index) {

    }

    /**
     * Does nothing without a listener. Index 0 goes straight to the home callback and is not
     * stored. Any other index is written to setting 2593 and preference 81 so start can restore
     * it. Then 1 triggers collect and the rest map to category index - 2, so entry 5 is category
     * 3.
     */
    private void dispatchArTab(int index) {
        if (tabListener != null) {
            if (0 == index) {
                tabListener.onHomeTabSelected();
                return;
            }
            InputCoreManager.coreSettings.putInt(2593, index);
            PrefsHolder.prefs.putInt(81, index).apply();
            if (1 == index) {
                tabListener.onCollectTabSelected();
            } else {
                tabListener.onCategorySelected(index - 2);
            }
        }
    }

    @Override
    public void setOnTabSwitchListener(OnTabSwitchListener l) {
        tabListener = l;
    }

    /**
     * Arrays are wrapped with Arrays.asList, a fixed-size view over the cached array. A reload
     * that replaces the array leaves the adapter on the old view until setupTabs fetches again.
     */
    @Override
    public List<?> getItems() {
        switch (currentTab) {
            case 0:
                return Arrays.asList(emojiIcons);
            case 1:
                return Arrays.asList(textItems);
            case 2:
                return Arrays.asList(stickerIcons);
            case 3:
                return panelItems;
            default:
                return null;
        }
    }

}
