package com.baidu.input.theme;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.baidu.SkinLocalManagerView;

import java.util.List;

/** Asks whether to delete the skins picked in the local skin list, and deletes them on yes. */
public class SkinDelDialog extends AlertDialog {
    public SkinDelDialog(Context context, final List<ThemeInfo> themes, final SkinLocalManagerView owner) {
        super(context);
        setMessage("删除选中的 " + themes.size() + " 个皮肤？");
        setButton(BUTTON_NEGATIVE, "取消", (DialogInterface.OnClickListener) null);
        setButton(BUTTON_POSITIVE, "删除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                for (ThemeInfo theme : themes) {
                    if (theme == null) {
                        continue;
                    }
                    // Custom skins are applied from their own package, so they are removed apart.
                    if (theme.themeType == 1) {
                        owner.removeDiySkin(theme);
                    } else {
                        owner.removeSkin(theme);
                    }
                    owner.onSkinRemoved(theme);
                }
                owner.exitEditMode();
            }
        });
    }
}
