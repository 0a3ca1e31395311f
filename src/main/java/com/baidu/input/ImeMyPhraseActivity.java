/*
 * Manages user phrases across three views, a group list, one group's phrase list and a
 * delete-selection view, swapped in as content while inGroupMode and inDeleteMode record which is
 * shown. Only launches with the expected key proceed; onCreate loads the menu labels, applies
 * settings and core config, builds the views and opens the group list. Back steps from delete to
 * the current list, from phrases to groups, and from groups out of the screen. The options menu is
 * rebuilt from the mode flags each time it opens, every stop finishes the screen, and onDestroy
 * releases the views.
 */
package com.baidu.input;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.baidu.AppContext;
import com.baidu.ActivityLauncher;
import com.baidu.EmojiInitializer;
import com.baidu.ImeSettings;
import com.baidu.PhraseDeleteView;
import com.baidu.PhraseGroupView;
import com.baidu.PhraseListView;
import com.baidu.input.pub.PhraseGPInfo;
import com.baidu.input.pub.PhraseInfo;
import com.baidu.input_heisha.R;

import java.util.ArrayList;

public final class ImeMyPhraseActivity extends ImeHomeFinishActivity {
    private PhraseListView phraseView;
    private PhraseDeleteView deleteView;
    private PhraseGroupView groupView;
    /**
     * Set once Back leaves from the group list; after that, onKeyDown swallows every key.
     */
    private boolean finishing;

    public ArrayList<PhraseGPInfo> groupInfos;
    public ArrayList<PhraseInfo> phrases;

    /**
     * inGroupMode picks groups or phrases as the base view, and inDeleteMode shows the delete view
     * on top of it; together they drive menu contents, titles and Back.
     */
    public boolean inGroupMode;
    public boolean inDeleteMode;

    /**
     * Taken from the launch intent; when true, leaving from the group list first launches screen
     * 13.
     */
    private boolean menuLogo;
    /** The labels this instance loaded into menuLabels. */
    private String[] ownLabels;
    /**
     * Static, and onDestroy sets it to null while it still holds this instance's labels.
     * initGroupList checks for null; the other menu and title code does not.
     */
    public static String[] menuLabels;

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getIntExtra("key", 0) != 0x0000BD28) {
            finish();
            return;
        }
        menuLogo =getIntent().getBooleanExtra("menulogo", false) ;
        ownLabels =AppContext.getAppContext().getResources().getStringArray(R.array.myphrase);
        // Label indices used here are 0, 1, 3, 4 and 5 for menu items and 7 and 8 for the group
        // and phrase titles.
        menuLabels =ownLabels;
        EmojiInitializer.updateKeyboardConfig(getResources());

        ImeSettings.applyActivitySettings(this, true);
        if (AppContext.imeService != null && AppContext.imeService.imeController != null) {
            AppContext.updateCoreConfig(false, AppContext.imeService.imeController.isReady());
        } else {
            AppContext.updateCoreConfig(false, true);
        }

        phraseView = new PhraseListView(this);
        deleteView = new PhraseDeleteView(this);
        groupView = new PhraseGroupView(this);
        // The group list is opened only after all three views exist, because initGroupList skips
        // view setup when groupView is null.
        initGroupList();
        finishing = false;
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Every stop finishes the screen, so the phrase manager always starts from onCreate again.
        finish();
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();
        AppContext.flagCb = true;
        if (phraseView != null) {
            phraseView.clean();
        }
        phraseView = null;
        if (deleteView != null) {
            deleteView.clean();
        }
        deleteView = null;
        if (groupView != null) {
            groupView.clean();
        }
        groupView = null;
        groupInfos = null;
        phrases = null;
        // Because the comparison is by reference, a newer instance that has already replaced
        // menuLabels keeps its labels when an older one is destroyed.
        if (menuLabels == ownLabels) {
            menuLabels = null;
        }
        // Pending phrase changes are flushed under the core lock when the screen goes away (no
        // engine runs when the screen closed at once for a missing launch key).
        if (AppContext.inputCore != null) {
            synchronized(AppContext.inputCore) {
                AppContext.inputCore.PlFlush();
            }
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (finishing) return true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Leaving delete mode shows the base view again without reloading it; from the group
            // list Back exits, and from a phrase list it reloads the groups.
            if (inDeleteMode) {
                inDeleteMode = false;
                if (inGroupMode) {
                    setContentView(groupView);
                } else {
                    setContentView(phraseView);
                }
            } else if (inGroupMode) {
                finishing = true;
                if (menuLogo) {
                    ActivityLauncher.launchByCode(ImeMyPhraseActivity.this, (byte) 13, null);
                }
                finish();
            } else {
                initGroupList();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final boolean onPrepareOptionsMenu(final Menu menu) {
        menu.clear();
        if (inDeleteMode) {
            final StringBuilder stringbuilder = new StringBuilder();
            // The delete item reads label 1 followed by the selection count, for example label 1
            // plus "(3)" when three entries are selected; both branches add the same item.
            stringbuilder.append(menuLabels[1]).append('(')
                    .append(deleteView.getSelectedCount()).append(')');
            if (inGroupMode)
                menu.add(0, 5, 0, stringbuilder.toString()).setIcon(
                        android.R.drawable.ic_menu_delete);
            else
                menu.add(0, 5, 0, stringbuilder.toString()).setIcon(
                        android.R.drawable.ic_menu_delete);
            menu.add(0, 2, 0, menuLabels[3]).setIcon(
                    android.R.drawable.ic_menu_agenda);
            menu.add(0, 3, 0, menuLabels[5]).setIcon(
                    android.R.drawable.ic_menu_close_clear_cancel);
            menu.add(0, 4, 0, menuLabels[4]).setIcon(
                    android.R.drawable.ic_menu_agenda);
        } else if (inGroupMode) {
            menu.add(0, 11, 0, menuLabels[0]).setIcon(
                    android.R.drawable.ic_menu_add);
            menu.add(0, 12, 0, menuLabels[1]).setIcon(
                    android.R.drawable.ic_menu_agenda);
        } else {
            menu.add(0, 21, 0, menuLabels[0]).setIcon(
                    android.R.drawable.ic_menu_add);
            menu.add(0, 22, 0, menuLabels[1]).setIcon(
                    android.R.drawable.ic_menu_agenda);
        }
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        final int itemId = item.getItemId();
        // Ids 2 to 5 belong to delete mode, 11 and 12 to the group list, and 21 and 22 to a phrase
        // list; every id, known or not, returns true.
        switch (itemId) {
        case 2:
        case 3:
        case 4:
            deleteView.handleMenu(itemId);
            break;
        case 5:
            deleteView.deleteSelected();
            break;
        case 11:
            groupView.showEditDialog(true);
            break;
        case 12:
            // Deleting from the group list passes -1, while deleting from a phrase list passes
            // that list's group id.
            initDeleteList(-1);
            break;
        case 21:
            phraseView.showEditDialog(true);
            break;
        case 22:
            initDeleteList(phraseView.groupId);
            break;
        case android.R.id.home:
            finish();
            break;
        }
        return true;
    }

    public final void initGroupList() {
        // The open menu is closed so that the next opening rebuilds it from the new mode flags.
        closeOptionsMenu();
        if (menuLabels != null)
            setTitle(menuLabels[7]);
        inGroupMode = true;
        inDeleteMode = false;
        if (groupView != null) {
            groupView.init();
            setContentView(groupView);
        }
    }

    public final void initPhraseList(final int groupId) {
        closeOptionsMenu();
        setTitle(menuLabels[8]);
        inGroupMode = false;
        inDeleteMode = false;
        // phraseView is loaded for the given group before it is shown, and its groupId is what
        // menu item 22 later passes to the delete view.
        phraseView.init(groupId);
        setContentView(phraseView);
    }

    public final void initDeleteList(final int groupId) {
        closeOptionsMenu();
        // inGroupMode is left unchanged, so the title and a later Back return to whichever view
        // started the deletion.
        if (inGroupMode) {
            setTitle(menuLabels[7]);
        } else {
            setTitle(menuLabels[8]);
        }
        inDeleteMode = true;
        deleteView.init(groupId);
        setContentView(deleteView);
    }

    @Override
    protected boolean shouldFinishWhenHome() {
        return true;
    }
}
