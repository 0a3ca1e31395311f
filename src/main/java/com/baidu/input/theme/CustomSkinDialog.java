package com.baidu.input.theme;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.graphics.ColorUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.KeyShapeAdapter;
import com.baidu.PathManager;
import com.baidu.Services;
import com.baidu.SkinMapManager;
import com.baidu.StyleSet;
import com.baidu.ThemeApplyTask;
import com.baidu.ThemeManager;
import com.baidu.ThemePackager;
import com.baidu.input.layout.widget.ColorPickerView;
import com.baidu.input_heisha.R;
import com.baidu.input.mpermissions.StoragePermissionException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.UUID;

/**
 * Makes a custom (DIY) skin: the user picks the keyboard's colour and a key shape; the skin is
 * written to the private custom-skin folder (css.ini and pictures, which StyleSet reads), packed
 * as a theme file into the theme folder, shown at once (style level 2), and announced with the
 * CUSTOM_SKIN_EDIT_SUCESSED broadcast carrying its token.
 */
public class CustomSkinDialog extends Dialog {
    public static final String ACTION_EDITED = "com.baidu.input.action.CUSTOM_SKIN_EDIT_SUCESSED";
    private static final int DEMO_WIDTH = 540;
    private static final int DEMO_HEIGHT = 300;

    private final KeyShapeAdapter shapeAdapter;
    private int backColor = 0xFF3A4A5E;

    public CustomSkinDialog(Context context) {
        super(context);
        setTitle(R.string.custom_skin);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);

        ColorPickerView picker = new ColorPickerView(context, backColor);
        picker.setOnColorChangedLisner(new ColorPickerView.OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                backColor = color;
            }
        });
        root.addView(picker, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 6 * pad));

        shapeAdapter = new KeyShapeAdapter(context);
        shapeAdapter.setSelectedPosition(0);
        GridView shapes = new GridView(context);
        shapes.setNumColumns(3);
        shapes.setAdapter(shapeAdapter);
        shapes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                shapeAdapter.setSelectedPosition(position);
                shapeAdapter.notifyDataSetChanged();
            }
        });
        root.addView(shapes, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout buttons = new LinearLayout(context);
        Button cancel = new Button(context);
        cancel.setText(R.string.skin_local_manager_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Button done = new Button(context);
        done.setText(android.R.string.ok);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
                dismiss();
            }
        });
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        buttons.addView(done, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(buttons);
        setContentView(root);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(android.content.DialogInterface dialog) {
                shapeAdapter.release();
            }
        });
    }

    /** Text readable on the colour: dark on light backgrounds, white on dark ones. */
    private static int textColorOn(int color) {
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return luminance > 0.6 ? 0xFF222222 : 0xFFFFFFFF;
    }

    private static String hex(int color) {
        return Integer.toHexString(color);
    }

    private static Bitmap solid(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** Writes, packs, shows and announces the custom skin. */
    private void save() {
        File dir = new File(PathManager.getInstance().getPrivateFilesPath(StyleSet.DIR));
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return;
        }
        int text = textColorOn(backColor);
        // a veil of the text colour laid on the board: keys lighter than a dark board, darker than a
        // light one; opaque, as letter keys get their back twice (under their hot-letter drawing)
        int keyBack = ColorUtils.compositeColors((text & 0x00FFFFFF) | 0x33000000, backColor);
        StringBuilder css = new StringBuilder();
        css.append("[PANEL]\r\nBACK_NM=").append(hex(backColor)).append("\r\n");
        css.append("[CAND]\r\nFONT_NM=").append(hex(text)).append("\r\nFONT_HL=").append(hex(text))
                .append("\r\nBACK_HL=").append(hex(keyBack)).append("\r\n");
        css.append("[KEY]\r\nBACK_NM=").append(hex(keyBack)).append("\r\nBACK_HL=").append(hex(backColor))
                .append("\r\nFONT_NM=").append(hex(text)).append("\r\nFONT_HL=").append(hex(text)).append("\r\n");
        try {
            Writer writer = new OutputStreamWriter(new FileOutputStream(new File(dir, "css.ini")), "UTF-8");
            try {
                writer.write(css.toString());
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            return;
        }

        StyleSet style = new StyleSet();
        style.load((byte) 1);
        ThemeInfo theme = ThemeManager.getInstance().getCustomTheme();
        String token = UUID.randomUUID().toString().replace("-", "");
        theme.name = getContext().getString(R.string.custom_skin);

        ThemePackager packager = new ThemePackager(style, theme);
        packager.setThemeDir(dir.getPath());
        Bitmap back = solid(DEMO_WIDTH, DEMO_HEIGHT, backColor);
        int shape = shapeAdapter.getSelectedPosition();
        Bitmap keyShape = shapeAdapter.loadShapeBitmap(shape < 0 ? 0 : shape);
        if (keyShape == null) {
            keyShape = solid(48, 48, keyBack);
        }
        Bitmap demo = back.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(demo);
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 10; col++) {
                int w = DEMO_WIDTH / 10;
                int h = DEMO_HEIGHT / 4;
                canvas.drawBitmap(keyShape, null, new Rect(col * w + 2, row * h + 2, (col + 1) * w - 2, (row + 1) * h - 2), null);
            }
        }
        String shapeName = shapeAdapter.getShapeFileName(shape < 0 ? 0 : shape);
        // the keyboard draws its keys in this shape (StyleSet reads it by the style's key back name)
        style.keyBackName = shapeName == null ? "key.png" : shapeName;
        packager.saveBitmap(keyShape, style.keyBackName);
        packager.saveBackImage(back);
        packager.saveDemoImage(demo);
        packager.saveBarImage(solid(DEMO_WIDTH, DEMO_HEIGHT / 6, backColor));
        packager.saveToken(token);
        packager.saveInfo(theme.name);
        packager.saveCss(style);
        try {
            File themeDir = new File(PathManager.getInstance().getGlobalExternalPath("theme/"));
            if (themeDir.isDirectory() || themeDir.mkdirs()) {
                packager.packTheme(new File(themeDir, token + ".bdt"));
            }
        } catch (StoragePermissionException e) {
            // without storage the skin is still shown, only not kept as a theme file
        }

        // The custom style is drawn from level 2 on (background picture included).
        Services.display().setStyleLevel((byte) 2);
        // the keyboard reads the style again only without its panel picture (KeyMapSkin.updateBackground)
        SkinMapManager.releaseBitmaps();
        ThemeApplyTask.refreshSkinResources(theme);

        Intent intent = new Intent(ACTION_EDITED);
        intent.putExtra("skin_token", token);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }
}
