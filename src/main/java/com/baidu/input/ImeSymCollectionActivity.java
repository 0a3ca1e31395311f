package com.baidu.input;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.input.emojis.EmojiPkgManager;
import com.baidu.PathManager;
import com.baidu.SymCollectionManager;
import com.baidu.input.emojis.beans.SymPkgInfo;
import com.baidu.SymbolManager;
import com.baidu.ToastUtil;
import com.baidu.input_heisha.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds a symbol to the symbol collection, or edits one (code 75; extra "key_uid" 48424, "key"
 * "text----index" for an existing entry). The collection is the "collection" symbol package
 * that the collection manager page shows.
 */
public class ImeSymCollectionActivity extends Activity {
    private EditText input;
    private int editIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() == null || getIntent().getIntExtra("key_uid", 0) != 48424) {
            finish();
            return;
        }
        setTitle(R.string.sym_collection_title);
        String text = "";
        String param = getIntent().getStringExtra("key");
        if (param != null) {
            int cut = param.lastIndexOf(SymCollectionManager.SEPARATOR);
            if (cut >= 0) {
                text = param.substring(0, cut);
                try {
                    editIndex = Integer.parseInt(param.substring(cut + SymCollectionManager.SEPARATOR.length()));
                } catch (NumberFormatException e) {
                    editIndex = -1;
                }
            } else {
                text = param;
            }
        }
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        input = new EditText(this);
        input.setHint(R.string.sym_collection_hint);
        input.setText(text);
        input.setSelection(text.length());
        root.addView(input, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        Button save = new Button(this);
        save.setText(R.string.sym_collection_save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        root.addView(save);
        setContentView(root);
    }

    private void save() {
        String text = input.getText().toString();
        if (TextUtils.isEmpty(text.trim())) {
            ToastUtil.show(this, R.string.sym_collection_empty, Toast.LENGTH_SHORT);
            return;
        }
        SymPkgInfo info = SymbolManager.loadPkg(this, "collection", false);
        List<String> names = new ArrayList<String>();
        if (info != null && info.mList != null) {
            for (int i = 0; i < info.mList.size(); i++) {
                names.add(info.mList.get(i).text);
            }
        }
        if (info == null) {
            info = new SymPkgInfo();
            info.mName = "collection";
            info.mCate = info.mName;
            info.mImeCode = "0";
            info.mVesion = "0";
            info.mUID = "" + EmojiPkgManager.DefaultEmoji.SYM_CHAR_COLLECTION.getId();
        }
        if (editIndex >= 0 && editIndex < names.size()) {
            names.set(editIndex, text);
        } else {
            names.add(text);
        }
        SymbolManager.saveSymPkg(PathManager.getInstance().getPrivateFilesPath("collection"), names, 0, info);
        setResult(RESULT_OK);
        finish();
    }
}
