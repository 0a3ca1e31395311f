/*
 * Lists the words of one category from the input core and lets the user delete them. The nonzero
 * "key" extra selects the category, and category 20 takes the non-Chinese path, which identifies a
 * word by its bytes as well as its id. loadWords shows a non-cancelable progress dialog and posts
 * this activity as a Runnable. run then rebuilds both lists and the adapter and closes the dialog.
 * A list tap stores the position and id and shows a shared confirm dialog, whose positive button
 * deletes the word and reloads. The activity finishes whenever it stops unless keepOpen was set
 * since the last start.
 */
package com.baidu.input;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.baidu.EmojiInitializer;
import com.baidu.FontUtils;
import com.baidu.InputCoreManager;
import com.baidu.input.pub.CoreString;
import com.baidu.input_heisha.R;

import java.util.ArrayList;

public final class ImeCikuManActivity extends ListActivity implements DialogInterface.OnClickListener, Runnable {
    private AlertDialog confirmDialog;
    public int cateType;
    private String[] cikuStrings;
    private Handler handler;
    private boolean isChinese;
    public boolean keepOpen;
    private ProgressDialog progressDialog;
    private int selectedIndex;
    private int selectedWordId;
    private ArrayList<String> wordList;
    private ArrayList<Integer> wordIdList;

    @Override
    protected final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // A cache color hint of 0 is transparent, so the list does not draw an opaque background
        // while scrolling.
        getListView().setCacheColorHint(0);
        this.cateType = getIntent().getIntExtra("key", 0);
        if (this.cateType == 0) {
            finish();
            return;
        }
        // Every nonzero category except 20 is treated as Chinese.
        this.isChinese = this.cateType != 20;
        EmojiInitializer.initStorageDirs(this);
        EmojiInitializer.updateKeyboardConfig(getResources());
        // Loaded before loadWords, which reads entries 13 and 14 for the progress dialog.
        this.cikuStrings = InputCoreManager.getAppContext().getResources().getStringArray(R.array.cikures);
        this.handler = new Handler();
        loadWords();
    }

    @Override
    protected final void onStart() {
        super.onStart();
        this.keepOpen = false;
    }

    @Override
    protected final void onStop() {
        super.onStop();
        // Stopping finishes the activity unless keepOpen was set after the last onStart; the flag
        // is reset either way.
        if (!this.keepOpen) {
            finish();
        } else {
            this.keepOpen = false;
        }
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();
        this.wordList = null;
        this.wordIdList = null;
        AlertDialog alertDialog = this.confirmDialog;
        if (alertDialog != null) {
            alertDialog.dismiss();
            this.confirmDialog = null;
        }
        this.handler = null;
        this.cikuStrings = null;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Only the positive button deletes; the negative button just lets the dialog close. The
        // Chinese path deletes by id alone, while the other path also passes the word bytes and is
        // skipped when the stored position is past the list.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            synchronized (InputCoreManager.inputCore) {
                byte[] terminatedBytes;
                if (this.isChinese) {
                    InputCoreManager.inputCore.PlDeleteUsWord(null, this.selectedWordId, this.isChinese);
                } else if (this.wordList != null && this.selectedIndex < this.wordList.size()) {
                    String word = this.wordList.get(this.selectedIndex);
                    byte[] strBytes = word.getBytes();
                    int length = strBytes.length;
                    // Zero-terminated copy of the word for the input core
                    terminatedBytes = new byte[(length + 1)];
                    // For a word "ab", strBytes holds 2 bytes, so terminatedBytes has 3, the last
                    // left as 0. getBytes uses the platform default charset.
                    System.arraycopy(strBytes, 0, terminatedBytes, 0, length);
                    InputCoreManager.inputCore.PlDeleteUsWord(terminatedBytes, this.selectedWordId, this.isChinese);
                }
            }
            // The reload runs after the input-core lock has been released.
            loadWords();
        }
    }

    @Override
    protected final void onListItemClick(ListView listView, View view, int position, long id) {
        // wordIdList holds the core's index, not the list position, because empty strings are
        // skipped. If the core returns "a", "" and "b", positions 0 and 1 map to ids 0 and 2.
        this.selectedIndex = position;
        this.selectedWordId = this.wordIdList.get(position).intValue();
        if (this.confirmDialog == null) {
            // Created once and reused; this activity listens to both buttons, and onClick tells
            // them apart by the button value.
            this.confirmDialog = new AlertDialog.Builder(this).setPositiveButton(R.string.bt_yes, this).setNegativeButton(R.string.bt_no, this).create();
        }
        boolean isSysWord;
        if (this.isChinese) {
            isSysWord = InputCoreManager.inputCore.PlIsCNSysword(this.selectedWordId);
        } else {
            String word = this.wordList.get(this.selectedIndex);
            isSysWord = InputCoreManager.inputCore.PlIsENSysword(word.getBytes());
        }
        AlertDialog alertDialog = this.confirmDialog;
        String[] strArr = this.cikuStrings;
        // The title is string 39 for a system word and string 38 otherwise.
        alertDialog.setTitle(isSysWord ? strArr[39] : strArr[38]);
        this.confirmDialog.show();
    }

    @Override
    public final void run() {
        // Each run builds new lists; the previous adapter keeps the old ones.
        this.wordList = new ArrayList<>();
        this.wordIdList = new ArrayList<>();
        if (InputCoreManager.inputCore != null) {
            synchronized (InputCoreManager.inputCore) {
                // PlFindUsWord with an empty string and the category returns the count. Each entry
                // is then fetched by index with PlGetStr into one reused CoreString, with 100 as
                // the third argument.
                int wordCount = InputCoreManager.inputCore.PlFindUsWord("", this.cateType);
                if (wordCount > 0) {
                    CoreString coreString = new CoreString();
                    for (int i = 0; i < wordCount; i++) {
                        InputCoreManager.inputCore.PlGetStr(coreString, i, 100);
                        String word = coreString.value;
                        if (word != null && word.length() > 0) {
                            this.wordList.add(word);
                            this.wordIdList.add(Integer.valueOf(i));
                        }
                    }
                }
            }
        }
        // The adapter is set even when the input core is null, which gives an empty list.
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, this.wordList));
        ProgressDialog progressDialog = this.progressDialog;
        if (progressDialog != null) {
            progressDialog.dismiss();
            this.progressDialog = null;
        }
    }

    private final void loadWords() {
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setTitle(this.cikuStrings[14]);
        this.progressDialog.setMessage(this.cikuStrings[13]);
        this.progressDialog.setCancelable(false);
        FontUtils.showDialog(this.progressDialog);
        // Posting lets the progress dialog show before run does the loading on the handler's
        // thread.
        this.handler.post(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == 16908332) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 and 0 right after finish drops the exit transition for every finish call.
        overridePendingTransition(0, 0);
    }
}
