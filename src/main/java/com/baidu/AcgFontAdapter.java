/*
 * Backs a font list in which, after a fresh load, the first two rows are a built-in system-font
 * entry and the bundled acg-font entry, followed by fonts supplied page by page. addFonts rebuilds
 * or extends the list. refreshInstallStatus then marks each downloaded font by whether its zip
 * exists under the external ".font/" directory. getView binds the rows and hides the download
 * button on any row whose token matches currentFontToken. setAcgFontLink may arrive before or
 * after the list is built, so it both stores the link for later rebuilds and patches the existing
 * acg-font entry.
 */
package com.baidu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.input.acgfont.AcgFontButton;
import com.baidu.input.acgfont.AcgFontInfo;
import com.baidu.input.mpermissions.StoragePermissionException;
import com.baidu.input_heisha.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AcgFontAdapter extends BaseAdapter {
    private Context mContext;
    private List<AcgFontInfo> fontList;
    /**
     * Download link given to the acg-font entry; it stays null until setAcgFontLink is called, so
     * an entry built earlier has no link until patched.
     */
    private String acgFontLink;
    private ImageOptions imageOptions;
    /**
     * Token of the applied font; a row with an equal fontToken shows the current-font label
     * instead of the download button.
     */
    private String currentFontToken;
    /**
     * One listener instance is shared by every row's download button.
     */
    private FontItemClickListener itemClickListener;
    private int mMode;

    public AcgFontAdapter(Context context) {
        fontList = new ArrayList();
        mContext = context;
        ImageOptions options = new ImageOptions.ImageOptionsBuilder().setPlaceholder(
                R.drawable.loading_bg_big).setErrorImage(R.drawable.loading_bg_big).setScaleType(
                ImageView.ScaleType.FIT_XY).build();
        imageOptions = options;
        itemClickListener = new FontItemClickListener(mContext, this);
        // Falls back to the system token when nothing is stored, so the system row is marked
        // current by default.
        currentFontToken = PrefsHolder.prefs.getString(220, "systemfontoken");
        mMode = PrefsHolder.prefs.getInt(218, 0);
    }

    public void addFonts(List<AcgFontInfo> fList, boolean isLoadMore) {
        // A fresh load clears everything and re-adds the two fixed entries, keeping them at
        // positions 0 and 1; a load-more only appends.
        if (!isLoadMore) {
            fontList.clear();
            AcgFontInfo systemInfo = new AcgFontInfo();
            systemInfo.name = mContext.getString(R.string.system_font_name);
            systemInfo.fontToken = "systemfontoken";
            fontList.add(systemInfo);
            AcgFontInfo acgfontInfo = new AcgFontInfo();
            acgfontInfo.name = mContext.getString(R.string.acgfont_default_name);
            acgfontInfo.fontToken = "acgfont";
            // The acg-font entry's status comes from ThemeUtils.hasAcgFont rather than a zip
            // lookup, because refreshInstallStatus skips the first two rows.
            if (!ThemeUtils.hasAcgFont()) {
                acgfontInfo.setInstallStatus(AcgFontInfo.InstallStatus.NO_INSTALL);
            } else {
                acgfontInfo.setInstallStatus(AcgFontInfo.InstallStatus.INSTALL);
            }
            String path = PathManager.getInstance().getPrivateFilesDir();
            acgfontInfo.filePath = path + "acgfont.zip";
            acgfontInfo.downloadLink = acgFontLink;
            fontList.add(acgfontInfo);
        }
        for (int i = 0; i < fList.size(); i++) {
            fontList.add(fList.get(i));
        }
        // Status is recomputed for every downloaded row, not only the appended ones, before the
        // views are told to redraw.
        refreshInstallStatus();
        notifyDataSetChanged();
    }

    public void setCurrentFontToken(String fontToken) {
        currentFontToken = fontToken;
    }

    @Override
    public int getCount() {
        return fontList.size();
    }

    @Override
    public Object getItem(int position) {
        return fontList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Bounds-checked lookup that returns null for an out-of-range position, unlike getItem, which
     * leaves that case to List.get.
     */
    public final AcgFontInfo getFontInfo(int position) {
        if (position >= 0 && position < fontList.size()) {
            return fontList.get(position);
        } else {
            return null;
        }
    }

    public void refreshInstallStatus() {
        // The file is declared outside the loop, so if a path lookup throws, the previous row's
        // file is checked again; on the first row it stays null and the row is marked NO_INSTALL.
        // For example, token "abc" is checked as ".font/abc.zip" under the external path.
        File file = null;
        // the first two entries are the built-in system and acg fonts
        for (int i = 2; i < fontList.size(); i++) {
            AcgFontInfo info = fontList.get(i);
            try {
                file = new File(PathManager.getInstance().getGlobalExternalPath(".font/")
                        + info.fontToken + ".zip");
            } catch (StoragePermissionException e) {
            }
            if (file != null && file.exists()) {
                info.setInstallStatus(AcgFontInfo.InstallStatus.INSTALL);
            } else {
                info.setInstallStatus(AcgFontInfo.InstallStatus.NO_INSTALL);
            }
        }
    }

    @Override
    public View getView(int position, View convertview, ViewGroup viewgroup) {
        ViewHolder holder;
        // A recycled view without a ViewHolder tag is treated like no view, and a new row is
        // inflated.
        if (convertview == null || (convertview.getTag() == null)) {
            holder = new ViewHolder();
            convertview = LayoutInflater.from(mContext).inflate(R.layout.acg_font_item, null);
            holder.fontImage = (ImageView) convertview.findViewById(R.id.fontimg);
            holder.fontName = (TextView) convertview.findViewById(R.id.fontname);
            holder.systemFontLabel = (TextView) convertview.findViewById(R.id.sysfont_tv);
            holder.currentFontLabel = (TextView) convertview.findViewById(R.id.cur_font_tv);
            holder.downloadButton = (AcgFontButton) convertview.findViewById(R.id.fontdlbtn);
            convertview.setTag(holder);
        } else {
            holder = (ViewHolder) convertview.getTag();
        }
        // The button type and the visibilities below are set on every bind, because a recycled row
        // keeps whatever its previous position set.
        holder.downloadButton.setType((byte) 0);
        AcgFontInfo fontInfo = getFontInfo(position);
        // Row 0 is the system font with no preview image. Row 1 uses the bundled acg image. Later
        // rows load their banner URL, with the loading drawable as placeholder and error image.
        if (position == 0) {
            holder.fontImage.setVisibility(View.GONE);
            holder.systemFontLabel.setVisibility(View.VISIBLE);
            holder.downloadButton.setState(5);
        } else if (position == 1) {
            holder.fontImage.setVisibility(View.VISIBLE);
            holder.fontImage.setImageResource(R.drawable.acg_font_img);
            holder.systemFontLabel.setVisibility(View.GONE);
        } else {
            holder.systemFontLabel.setVisibility(View.GONE);
            holder.fontImage.setVisibility(View.VISIBLE);
            ImageLoader.with(mContext).load(fontInfo.bannerUrl)
                    .options(imageOptions).into(holder.fontImage);
        }
        // A row whose token equals the current token shows the label and hides the download
        // button; every other row shows the button.
        if (currentFontToken != null && currentFontToken.equals(fontInfo.fontToken)) {
            holder.currentFontLabel.setVisibility(View.VISIBLE);
            holder.downloadButton.setVisibility(View.GONE);
        } else {
            holder.currentFontLabel.setVisibility(View.GONE);
            holder.downloadButton.setVisibility(View.VISIBLE);
        }
        holder.downloadButton.setFontInfo(fontInfo);
        holder.downloadButton.setOnClickListener(itemClickListener);
        // recoveryState is called after setFontInfo, so it works on this row's font rather than
        // the one the recycled button last held.
        holder.downloadButton.recoveryState();
        holder.fontName.setText(fontInfo.name);
        return convertview;
    }

    static class ViewHolder {
        AcgFontButton downloadButton;
        ImageView fontImage;
        TextView fontName;
        TextView systemFontLabel;
        TextView currentFontLabel;
    }

    public void setAcgFontLink(String link) {
        acgFontLink = link;

        // Only the first entry with token "acgfont" is patched; null entries are skipped.
        if (!fontList.isEmpty()) {
            for (AcgFontInfo info : fontList) {
                if (info != null && "acgfont".equals(info.fontToken)) {
                    info.downloadLink = acgFontLink;
                    break;
                }
            }
        }
    }

    /**
     * Clears the rows without notifying; a caller that needs a redraw calls notifyDataSetChanged
     * itself, as AcgFontListView.parseFontPage does.
     */
    public void release() {
        if (fontList != null) {
            fontList.clear();
        }
    }
}
