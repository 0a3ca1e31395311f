/*
 * Shows one notification in detail: its title, its start date, web content loaded from an http or
 * https URL or a readable local file, and an action button whose label, icon and enabled state
 * depend on the notification type. setInfo fills the views and attaches the web clients. The web
 * view client drives the progress bar, swaps in the no-network message on load errors, and turns
 * clicks on certain links into download or update screens. The action button goes through
 * openItem, which picks an intent builder by type. Most builders check the network, and some also
 * check storage, returning null after a toast when a check fails. The host calls pause, resume,
 * stop and destroy; stop and destroy both dismiss any open dialog and mark the item read.
 */
package com.baidu;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.browser.sailor.BdSailorWebChromeClient;
import com.baidu.browser.sailor.BdSailorWebSettings;
import com.baidu.browser.sailor.BdSailorWebView;
import com.baidu.browser.sailor.BdSailorWebViewClient;
import com.baidu.input.ImeAppMainActivity;
import com.baidu.input.ImeNotiCenterActivity;
import com.baidu.input.ImeUpdateActivity;
import com.baidu.input.cocomodule.browser.BrowseParam;
import com.baidu.input.common.utils.Scheme;
import com.baidu.input.layout.widget.BaseWebView;
import com.baidu.input.pub.CellInfo;
import com.baidu.input_heisha.R;

import java.io.File;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The view is its own click listener for the delete, refresh and confirm buttons, and onClick
 * tells them apart by view id.
 */
public final class NotiDetailView extends FrameLayout implements View.OnClickListener{
    private BaseWebView webView;
    private TextView dateView;
    private TextView mTitle;
    private TextView deleteButton;
    private TextView refreshButton;
    private TextView confirmButton;
    private TextView noNetView;

    /**
     * Holds the dialog shown last, so stop and destroy can dismiss it; each new dialog replaces
     * the reference.
     */
    private AlertDialog dialog;
    private ProgressBar progressBar;

    /**
     * Null until setInfo runs. setInfo(null) clears this field but leaves the views showing the
     * previous item.
     */
    private NotiItem info;
    /**
     * One formatter per view, used only by setInfo to render startTime; its pattern comes from the
     * shared string table.
     */
    private DateFormat dateFormat = new SimpleDateFormat(ResourceStrings.urlPreviews[13]);
    /**
     * True between onPageStarted and onPageFinished; stop reads it to decide whether an in-flight
     * load must be stopped.
     */
    private boolean loading = false;

    @SuppressLint("NewApi")
    public NotiDetailView(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated with no parent, so the root gets default FrameLayout params when
        // addView attaches it at the end of the constructor.
        LinearLayout root = (LinearLayout) inflater.inflate(R.layout.noti_detail, null);
        mTitle = (TextView) root.findViewById(R.id.noti_detail_title);
        dateView = (TextView) root.findViewById(R.id.noti_detail_date);
        webView = (BaseWebView) root.findViewById(R.id.noti_detail);
        noNetView = (TextView) root.findViewById(R.id.noti_detail_nonet);
        progressBar = (ProgressBar) root.findViewById(R.id.progress_bar);
        deleteButton = (TextView) root.findViewById(R.id.noti_detail_delete);
        refreshButton = (TextView) root.findViewById(R.id.noti_detail_refresh);
        confirmButton = (TextView) root.findViewById(R.id.noti_detail_confirm);

        webView.setBackgroundColor(0xffebebed);
        deleteButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        BdSailorWebSettings settings = webView.getSettings();
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setCacheMode(1);
        settings.setUseWideViewPort(true);
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
            // The removal only runs on Honeycomb or later, so on those versions the page's scripts
            // cannot reach this named bridge.
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
        }
        addView(root);
    }

    public void setInfo(NotiItem n){
        this.info = n;
        if(info == null){
            return;
        }
        StatManager.getInstance().record(50030, info.notiId);
        mTitle.setText(info.title);
        // startTime is read as epoch milliseconds.
        String date = this.dateFormat.format(new Date(info.startTime));
        this.dateView.setText(date);

        // Style 0 is View.SCROLLBARS_INSIDE_OVERLAY. The clients are attached before any loadUrl,
        // so the first page's callbacks reach the progress bar.
        this.webView.setScrollBarStyle(0);
        this.webView.setWebViewClient(mWebViewClient);
        this.webView.setWebChromeClient(mWebChromeClient);
        // Resets visibility in case an earlier load error swapped the web view for the no-network
        // message.
        this.webView.setVisibility(View.VISIBLE);
        this.noNetView.setVisibility(View.GONE);

        // http and https URLs are used as they are. Any other string is treated as a local path
        // and gets the file scheme only if it is an existing, readable regular file; otherwise url
        // stays null. Example: a readable "/sdcard/a.html" becomes a file URL, while a missing
        // path loads nothing.
        String url = null;
        if(!TextUtils.isEmpty(info.url)){
            Scheme scheme = Scheme.from(info.url);
            if(scheme == Scheme.HTTP || scheme == Scheme.HTTPS){
                url = info.url;
            }else{
                File file = new File(info.url);
                if (file.exists() && file.isFile() && file.canRead()){
                    url = Scheme.FILE.wrap(info.url);
                }
            }
        }
        // With no loadable URL, refresh is hidden (INVISIBLE keeps its space) and a blank page
        // replaces the previous item's content.
        if(!TextUtils.isEmpty(url)){
            this.refreshButton.setVisibility(View.VISIBLE);
            this.webView.loadUrl(url);
        } else {
            this.refreshButton.setVisibility(View.INVISIBLE);
            this.webView.clearCache(false);
            this.webView.loadUrl("about:blank");
        }

        // Defaults are no label, enabled, and the optimise icon; each case overrides these, and
        // unknown types lose the icon.
        String buttonText = null;
        boolean enabled = true;
        int resId = R.drawable.noti_optimise;
        switch (info.type) {
            case 9:
                buttonText = ResourceStrings.urlPreviews[4];
                // Types that act on a download link are disabled when dlink is empty.
                enabled = !TextUtils.isEmpty(info.dlink);
                break;
            case 11:
                buttonText = ResourceStrings.urlPreviews[5];
                break;
            case 12:
                buttonText = ResourceStrings.urlPreviews[6];
                break;
            case 16:
                // The same apk check is made in createImeUpdateIntent, so the label matches what
                // the click will do.
                if(UpdateNotiHelper.hasUpdateApk()) {
                    buttonText = ResourceStrings.urlPreviews[3];
                    resId = R.drawable.noti_install;
                } else {
                    buttonText = ResourceStrings.urlPreviews[5];
                }
                break;
            case 17:
            case 18:
            case 19:
            case 48:
            case 51:
            case 52:
            case 53:
                buttonText = ResourceStrings.urlPreviews[11];
                resId = R.drawable.noti_download;
                enabled = !TextUtils.isEmpty(info.dlink);
                break;
            case 32:
            case 33:
                buttonText = ResourceStrings.urlPreviews[2];
                resId = R.drawable.noti_check;
                enabled = !TextUtils.isEmpty(info.dlink);
                break;
            case 49:
                buttonText = ResourceStrings.urlPreviews[2];
                resId = R.drawable.noti_check;
                enabled = !TextUtils.isEmpty(info.dlink);
                break;
            default:
                resId = 0;
                break;
        }

        this.confirmButton.setText(buttonText);
        this.confirmButton.setOnClickListener(this);
        this.confirmButton.setEnabled(enabled);
        // Unknown types have no icon
        Drawable drawable = resId != 0 ? getContext().getResources().getDrawable(resId) : null;
        // A disabled button shows its icon at alpha 0x33 out of 0xff (about 20%) with grey text;
        // an enabled one shows full alpha and dark text.
        if(!enabled){
            if(drawable != null)
                drawable.setAlpha(0x33);
            confirmButton.setTextColor(0xffc0c0c0);
        }else{
            if(drawable != null)
                drawable.setAlpha(0xff);
            confirmButton.setTextColor(0xff434343);
        }
        // Puts the icon at the left with its intrinsic bounds; a null drawable clears any icon
        // from a previous item.
        confirmButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

        if(info.type == 48) {
            // Creating the request is the whole step; no reference to it is kept.
            new StatLogRequest((byte) 4, String.valueOf(info.version));
        }
    }

    /**
     * Forwards progress to setProgress, which ignores values while the bar is hidden, so progress
     * arriving before onPageStarted is dropped.
     */
    private BdSailorWebChromeClient mWebChromeClient = new BdSailorWebChromeClient() {        @Override
        public void onProgressChanged(BdSailorWebView view, int progress) {
            super.onProgressChanged(view, progress);
            setProgress(progress);
        }
    };

    private BdSailorWebViewClient mWebViewClient = new BdSailorWebViewClient(){
        @Override
        public void onPageStarted(BdSailorWebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            loading = true;
            startProgress();
        }

        @Override
        public void onPageFinished(BdSailorWebView view, String url) {
            super.onPageFinished(view, url);
            loading = false;
            dismissProgress();
        }

        @Override
        public void onReceivedError(BdSailorWebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // INVISIBLE keeps the web view's layout space while the no-network message shows;
            // refresh later restores both.
            noNetView.setVisibility(View.VISIBLE);
            webView.setVisibility(View.INVISIBLE);
            dismissProgress();
        }

        @Override
        public boolean shouldOverrideUrlLoading(BdSailorWebView view, String url) {
            // For type 48, every link is handed to a browse intent carrying the item key. It
            // returns true even when no intent was built, so the web view never navigates by
            // itself.
            if(info != null && info.type == 48) {
                Intent intent = createBrowseIntent(url, info.key);
                if(intent != null){
                    getContext().startActivity(intent);
                }
                return true;
            }
            try {
                // Decoding lets percent-encoded file names match by suffix; if decoding fails, the
                // raw URL is kept.
                url = URLDecoder.decode(url, "UTF-8");
            }catch (Exception e){}
            int lio = url.lastIndexOf("/");
            String spec = null;
            if(lio >= 0){
                spec = (String) url.subSequence(lio+1, url.length());
            }
            // Links to known file kinds open the matching download or update screen
            if(spec != null){
                // Suffix codes 1, 8, 11 and 12 map to screens. Any other code, or a builder that
                // returned null (for example when offline), returns false and the web view loads
                // the link itself.
                byte version = ResourceStrings.findSuffixIndex(url);
                Intent intent = null;
                switch(version) {
                    case 1:
                        // Codes 1 and 11 reuse createUpdateIntent with types 18 and 19, which
                        // become extra bytes 4 and 5.
                        intent = createUpdateIntent(url, null, 18);
                        break;
                    case 8:
                        intent = createDownloadIntent(url);
                        break;
                    case 11:
                        intent = createUpdateIntent(url, null, 19);
                        break;
                    case 12:
                        intent = createImeUpdateIntent();
                        break;
                }
                if(intent != null){
                    getContext().startActivity(intent);
                    return true;
                }
            }
            return false;
        }
    };


    /**
     * pause and resume check for null because destroy nulls webView.
     */
    public void pause(){
        if(this.webView != null)
            this.webView.doPause();
    }

    public void resume(){
        if(this.webView != null)
            this.webView.doResume();
    }

    /**
     * Clears the page but keeps the web view, so this view can take another setInfo call, unlike
     * after destroy.
     */
    public void stop(){
        if(dialog != null){
            dialog.dismiss();
            dialog = null;
        }

        if(this.webView != null){
            if(loading){
                this.webView.stopLoading();
            }
            this.webView.clearCache(false);
            this.webView.loadUrl("about:blank");
        }

        if(this.info != null){
            this.info.markRead();
        }
    }

    /**
     * After this, webView is null, so pause, resume and stop skip their web view steps.
     */
    public void destroy(){
        if(dialog != null){
            dialog.dismiss();
            dialog = null;
        }
        this.removeAllViews();
        if(this.webView != null){
            this.webView.doDestory();
            this.webView = null;
        }

        if(this.info != null){
            this.info.markRead();
        }
    }

    public NotiItem getInfo() {
        return info;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.noti_detail_refresh:
                // With no network, checkNetwork has already shown a toast and the refresh does
                // nothing.
                if(!checkNetwork())
                    return;

                noNetView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                String url = info.url;
                File file = new File(url);
                if(file.exists())
                    url = "file://"+url;
                webView.loadUrl(url);
                break;
            case R.id.noti_detail_confirm:
                openItem(info);
                break;
            case R.id.noti_detail_delete:
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(R.string.app_name);
                builder.setMessage(ResourceStrings.urlPreviews[9]);
                builder.setNegativeButton(R.string.bt_cancel, null);
                builder.setPositiveButton(R.string.bt_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(which == DialogInterface.BUTTON_POSITIVE){
                            // Removes the item at the index found for its key, then asks the host
                            // to show the list; the cast requires the context to be the
                            // notification center activity.
                            int index = NotificationStore.getInstance().indexOfKey(info.key);
                            NotificationStore.getInstance().removeAt(index);

                            ((ImeNotiCenterActivity)getContext()).showList();
                        }

                    }
                });

                // Kept in the field so stop and destroy can dismiss it.
                dialog = builder.create();
                FontUtils.showDialog(dialog);
                break;
        }
    }

    /**
     * Resets to zero only when the bar is hidden, so another page start during a visible load does
     * not restart the bar.
     */
    private void startProgress(){
        if(progressBar != null){
            if(progressBar.getVisibility() != View.VISIBLE){
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setProgress(int progress) {
        if(progressBar != null){
            if(progressBar.getVisibility() == View.VISIBLE){
                progressBar.setProgress(progress);
            }
        }
    }

    private void dismissProgress(){
        if(progressBar != null){
            if(progressBar.getVisibility() == View.VISIBLE){
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Records a click stat, builds an intent by type and starts it. Types 32, 33 and 49 open a
     * browser directly instead. Builders return null after a failed check, and then nothing
     * starts.
     */
    private void openItem(NotiItem item) {
        if(item == null)
            return;
        StatManager.getInstance().record(50029, item.notiId);
        Intent intent = null;
        switch (item.type) {
            case 9:
            case 17:
                // checkRequirements may show a blocking dialog instead of building the download.
                if(checkRequirements(item))
                    intent = createDownloadIntent(item.dlink);
                break;
            case 11:
                intent = createInstallIntent(item.version);
                break;
            case 12:
                intent = createSelfUpdateIntent();
                break;
            case 16:
                intent = createImeUpdateIntent();
                break;
            case 18:
            case 19:
                intent = createUpdateIntent(item.dlink, item.token, item.type);
                break;
            case 32:
            case 33:
            case 49:
                openBrowser(item.dlink);
                break;
            case 48:
                intent = createBrowseIntent(item.dlink, item.key);
                break;
            case 51:
                // Types 51, 52 and 53 are cast to their NotiItem subclasses; an item of another
                // class would throw ClassCastException.
                int emojiId = ((NotiItem.EmojiNoti)item).getEmojiId();
                intent = createEmojiIntent(item.dlink, emojiId);
                break;
            case 52:
                int skinType = ((NotiItem.SkinNoti)item).getSkinType();
                intent = createUpdateIntent(item.dlink, item.token,
                        (skinType == 1) ? 19 : 18);
                break;
            case 53:
                int emojiPanelId = ((NotiItem.EmojiPanelNoti)item).getEmojiId();
                intent = createEmojiPanelIntent(item.dlink, emojiPanelId);
                break;
            default:
                break;
        }
        if(intent != null){
            // Each started intent carries the same fixed "key" extra.
            intent.putExtra("key", 48424);
            getContext().startActivity(intent);
        }
    }

    /**
     * Type 17 is blocked when its cell is already installed. Type 9 is blocked when its name, with
     * every "w" removed, parses to a positive number that is not installed. Example: "w123" gives
     * 123 and blocks if it is absent; "abc" fails to parse, stays -1 and passes. Any other type
     * passes.
     */
    private boolean checkRequirements(NotiItem item) {
        if(item == null)
            return false;

        switch (item.type) {
            case 17:
                if(item instanceof NotiItem.CellNoti){
                    // A type-17 item that is not a CellNoti skips the check and passes.
                    if(findInnerVersion(((NotiItem.CellNoti) item).cellId) >= 0){
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setTitle(ResourceStrings.urlPreviews[14]);
                        builder.setMessage(ResourceStrings.urlPreviews[15]);
                        builder.setNeutralButton(R.string.bt_confirm, null);
                        builder.setCancelable(false);
                        dialog = builder.create();
                        FontUtils.showDialog(dialog);
                        return false;
                    }
                }

                break;
            case 9:
                int version = -1;
                try {
                    version = Integer.valueOf(item.name.replace("w", ""));
                }catch (NumberFormatException e){}
                if(version > 0 && findInnerVersion(version) < 0){
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle(ResourceStrings.urlPreviews[14]);
                    builder.setMessage(ResourceStrings.urlPreviews[16]);
                    builder.setNeutralButton(R.string.bt_confirm, null);
                    builder.setCancelable(false);
                    dialog = builder.create();
                    FontUtils.showDialog(dialog);
                    return false;
                }
        }
        return true;
    }

    /**
     * Reads the cell count, preallocates that many CellInfo slots, then fills them in a second
     * synchronized call whose return value bounds the search. It returns the inner_ver of the
     * first server_guid match, or -1 when nothing matches or the core is null.
     */
    private static int findInnerVersion(int server_guid) {
        int count = 0;
        if (InputCoreManager.inputCore != null) {
            synchronized (InputCoreManager.inputCore) {
                count = InputCoreManager.inputCore.PlCellCount();
            }
        }
        CellInfo[] cis = new CellInfo[count];
        for (int i = 0; i < count; ++i)
            cis[i] = new CellInfo();
        if (InputCoreManager.inputCore != null) {
            synchronized (InputCoreManager.inputCore) {
                count = InputCoreManager.inputCore.PlCellGetinfo(cis);
            }
        }
        for (int i = 0; i < count; ++i)
            if (cis[i].server_guid == server_guid)
                return cis[i].inner_ver;
        return -1;
    }

    /**
     * Needs only the network, not storage.
     */
    private Intent createSelfUpdateIntent(){
        if(!checkNetwork())
            return null;
        Intent intent = new Intent(getContext(), ImeUpdateActivity.class);
        intent.putExtra("type", (byte)3);
        return intent;
    }

    /**
     * An empty url opens the main activity with launcher false and no other extras. Otherwise the
     * update screen gets byte 4 for type 18 and byte 5 for any other type; name is the token from
     * openItem, or null from link clicks.
     */
    private Intent createUpdateIntent(String url, String name, int type) {
        if(!checkNetwork() || !checkSdcard())
            return null;
        Intent intent = new Intent();
        if(TextUtils.isEmpty(url)) {
            intent = new Intent(getContext(), ImeAppMainActivity.class);
            intent.putExtra("launcher",false);
        } else {
            intent.setClass(getContext(), ImeUpdateActivity.class);
            if(type == 18)
                intent.putExtra("type", (byte)4);
            else
                intent.putExtra("type", (byte)5);
            intent.putExtra("name", name);
            intent.putExtra("dlink", url);
            intent.putExtra("exhibit", true);
        }
        return intent;
    }

    /**
     * id is sent both as the string name and as the int task_key.
     */
    private Intent createEmojiIntent(String url, int id) {
        if(!checkNetwork() || !checkSdcard())
            return null;
        Intent intent = new Intent();
        intent.setClass(getContext(), ImeUpdateActivity.class);
        intent.putExtra("type", (byte) 27);
        intent.putExtra("name", String.valueOf(id));
        intent.putExtra("dlink", url);
        intent.putExtra("task_key", id);
        return intent;
    }

    private Intent createEmojiPanelIntent(String url, int id) {
        if(!checkNetwork() || !checkSdcard())
            return null;
        Intent intent = new Intent();
        intent.setClass(getContext(), ImeUpdateActivity.class);
        intent.putExtra("type", (byte)27);
        intent.putExtra("name", String.valueOf(id));
        intent.putExtra("dlink", url);
        intent.putExtra("task_key", id);
        return intent;
    }

    /**
     * When the apk is already present, install starts right away and null is returned, so callers
     * start nothing more. A link click on this path then returns false and the page loads too.
     */
    private Intent createImeUpdateIntent(){
        if(UpdateNotiHelper.hasUpdateApk()){
            String name = PathManager.getInstance().getPrivateFilesPath("ime.apk");
            ActivityLauncher.launchByCode(getContext(), (byte) 8, name);
            return null;
        }else{
            if(!checkNetwork())
                return null;
            Intent intent = new Intent();
            intent.putExtra("type", (byte)7);
            intent.putExtra("auto", true);
            intent.setClass(getContext(), ImeUpdateActivity.class);
            return intent;
        }
    }

    /**
     * The checks run in order: network, then storage, then a non-empty link.
     */
    private Intent createDownloadIntent(String link){
        if(!checkNetwork() || !checkSdcard())
            return null;

        if(TextUtils.isEmpty(link))
            return null;
        Intent intent = new Intent();
        intent.putExtra("type", (byte) 6);
        intent.putExtra("dlink", link);
        intent.setClass(getContext(), ImeUpdateActivity.class);
        return intent;
    }


    /**
     * Tries the code-30 launch first; if that reports failure, it opens a browse search with the
     * cached name. No network check is made here.
     */
    private void openBrowser(String url) {
        if(TextUtils.isEmpty(url))
            return;
        boolean opened = ActivityLauncher.launchByCode(getContext(), (byte) 30, url);
        if(!opened){
            BrowseParam param = new BrowseParam.Builder(1)
                    .url(url).name(InputCoreManager.cachedName).build();
            ActivityLauncher.openBrowseSearch(getContext(), param);
        }
    }

    /**
     * id is the item key, both from openItem and from link interception.
     */
    private Intent createBrowseIntent(String url, int id) {
        if(!checkNetwork())
            return null;
        if(TextUtils.isEmpty(url))
            return null;
        return ActivityLauncher.buildDownloadIntent(getContext(), url, id);
    }


    /**
     * guid is the item version, passed with fixed code 3 and false.
     */
    private Intent createInstallIntent(int guid){
        if(!checkNetwork())
            return null;
        return ActivityLauncher.buildUpdateIntent(getContext(), 3, guid, false);
    }

    private final boolean checkNetwork() {
        // Network state is refreshed before networkType is read, and a value of 0 or less counts as
        // offline, with a toast.
        NetworkHelper.updateState(getContext());
        if (InputCoreManager.networkType <= 0) {
            ToastUtil.show(getContext(), R.string.str_network_unavailable, Toast.LENGTH_SHORT);
            return false;
        } else
            return true;
    }

    /**
     * Storage directories are prepared first. Both the ready flag and the storage permission must
     * hold; otherwise a toast shows and false is returned.
     */
    private final boolean checkSdcard() {
        EmojiInitializer.initStorageDirs(getContext());
        if (!InputCoreManager.sdcardReady || !PermissionUtil.hasStoragePermission()) {
            ToastUtil.show(getContext(), R.string.sdcard_removed, Toast.LENGTH_SHORT);
            return false;
        } else
            return true;
    }
}
