package com.baidu.input.emojis.view;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.ArEmojiDao;
import com.baidu.ArResourceInfo;
import com.baidu.EmojiAdapter;
import com.baidu.EmojiPageView;
import com.baidu.ListResultCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Manages the recorded AR emoji (code 94, extra "key" 48424): shows them newest first in an
 * EmojiPageView, whose edit mode deletes the selected ones from the store and from disk.
 */
public class AREmojiManagerActivity extends Activity implements EmojiPageView.EmojiPageListener {
    private ArEmojiDao dao;
    private EmojiPageView pageView;
    private final List<ArResourceInfo> infos = new ArrayList<ArResourceInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() == null || getIntent().getIntExtra("key", 0) != 48424) {
            finish();
            return;
        }
        dao = new ArEmojiDao(this);
        pageView = new EmojiPageView(this, this, new EmojiAdapter(this, new ArrayList<String>()));
        setContentView(pageView);
        reload();
    }

    private void reload() {
        dao.queryAllByTime(new ListResultCallback<ArResourceInfo>() {
            @Override
            public void onResult(final List<ArResourceInfo> list) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        infos.clear();
                        List<String> paths = new ArrayList<String>();
                        if (list != null) {
                            for (ArResourceInfo info : list) {
                                infos.add(info);
                                paths.add(info.localPath != null ? info.localPath : info.url);
                            }
                        }
                        pageView.setEmojiInfos(paths);
                    }
                });
            }
        });
    }

    @Override
    public void onDelete(boolean[] selectedFlags) {
        if (selectedFlags == null) {
            return;
        }
        for (int i = 0; i < selectedFlags.length && i < infos.size(); i++) {
            if (selectedFlags[i]) {
                ArResourceInfo info = infos.get(i);
                dao.deleteByName(info.name);
                if (info.localPath != null) {
                    new File(info.localPath).delete();
                }
                if (info.url != null) {
                    new File(info.url).delete();
                }
            }
        }
        reload();
    }

    @Override
    public void onEditableChanged(boolean editable) {
    }

    @Override
    public void onBackPressed() {
        if (pageView != null && pageView.getEditableState()) {
            pageView.setEditableState(false);
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (dao != null) {
            dao.close();
        }
        super.onDestroy();
    }
}
