/*
 * Builds a horizontal row of skin-choice tiles and switches the keyboard skin when one is tapped.
 * The constructor reads the skin mode and calls initViews, which adds a default tile, an optional
 * tile for the current non-default skin and a skin-store tile. loadRecommendSkins fetches a
 * template list, parses it into mSkinInfos on the callback and posts message 0, and the handler
 * then runs refreshSkinItems to add one tile per recommendation ahead of the store tile. A tap
 * either loads an installed theme through ThemeInstaller.loadTheme or installs it first through
 * ThemeInstaller.apply, whose listener then chains to loadTheme. The switching flag and a modal
 * dialog hold off further taps until a listener dismisses the dialog.
 */
package com.baidu;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.input.layout.widget.RoundImageView;
import com.baidu.input.theme.ThemeInfo;
import com.baidu.input_heisha.R;

import java.io.IOException;
import okhttp3.ResponseBody;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SkinGuideView extends LinearLayout {
    /**
     * Corner radius in pixels for every tile image: 5 dp scaled by density, so a density of 3.0
     * gives 15.
     */
    private int roundCorner = (int) (5*InputCoreManager.density);
    /**
     * Holds only the recommended tiles, so that clearCheckedItems can uncheck them.
     */
    private ArrayList<SkinItemView> skinItems = new ArrayList<>();
    /**
     * Filled by the network callback and read by refreshSkinItems, which also removes the entry
     * whose token matches the current skin.
     */
    private ArrayList<ThemeInfo> mSkinInfos = new ArrayList<>();
    /**
     * selectedItem is the tile whose switch is in progress; applyListener marks it checked on
     * success.
     */
    private SkinItemView defaultSkinItem,lastSkinItem,skinStoreItem,selectedItem;
    /**
     * Token of the theme current at construction, or whatever setLastSkinToken set later;
     * refreshSkinItems hides the recommendation that matches it.
     */
    private String lastSkinToken;
    private ProgressDialog loadingDialog;
    /**
     * Set by applySkin and downloadAndApplySkin, and cleared only in dismissLoadingDialog.
     */
    private boolean switching=false;
    ImageOptions loadingImageOptions;
    /**
     * Stored preference 218: 0 selects the classic default tile and any other value the acg one.
     */
    private int skinMode=0;
    public SkinGuideView(Context context) {
        super(context);
        setOrientation(LinearLayout.HORIZONTAL);
        // Read before initViews because initViews chooses the default tile's image and theme from
        // it.
        skinMode = PrefsHolder.skinPreferences.getInt(218, 0);
        initViews();
    }
    
    /**
     * The Handler binds to the looper of the thread that constructs the view, so the refresh runs
     * there and not on the network callback's thread; any message other than 0 is ignored.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    refreshSkinItems();
                    break;
            }
        }
    };
    
    public void loadRecommendSkins(){
        // Reads the preference again rather than skinMode: 0 requests template 1 and any other
        // value template 2.
        int templateType = PrefsHolder.skinPreferences.getInt(218, 0) == 0 ? 1 : 2;
        CloudApi.getTemplate(templateType)
                .enqueue(new Callback() {
                    @Override
                    public void onSuccess(Object o) {
                        ResponseBody httpResponse = (ResponseBody) o;
                        try {
                            // ResponseBody.string reads the whole body in one go.
                            String result = httpResponse.string();
                            JSONObject jsonObject = new JSONObject(result);
                            JSONArray skinArray = jsonObject.optJSONArray("list");
                            String domain = jsonObject.optString("domain");
                            String imagePre = jsonObject.optString("imgpre");
                            ThemeUtils.getDefaultSkinToken();
                            // A missing "list" array adds nothing, and the refresh message is
                            // still posted.
                            for (int i = 0; skinArray != null && i < skinArray.length(); i++) {
                                ThemeInfo themeInfo;
                                themeInfo = ThemeUtils.parseThemeInfo(skinArray.getJSONObject(i), domain, imagePre);
                                // A null parse result (ThemeUtils returns null when external
                                // storage paths are unavailable) returns at once, so no refresh
                                // message is sent and entries already added stay in mSkinInfos.
                                if (themeInfo == null) {
                                    return;
                                }
                                mSkinInfos.add(themeInfo);
                            }
                        } catch (JSONException e) {
                            
                        } catch (IOException e) {
                            
                        }

                        // Posted after JSON or IO exceptions too, so the entries parsed before the
                        // failure still get tiles.
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        
                    }
                });
        ;
    }
    
    //do init presumable views
    private void initViews(){

        // The same drawable serves as placeholder and error image, and it is stretched with
        // FIT_XY.
        loadingImageOptions = new ImageOptions.ImageOptionsBuilder().
                placeholder(R.drawable.loading_bg_big)
                .error(R.drawable.loading_bg_big)
                .scaleType(ImageView.ScaleType.FIT_XY).
                        build();


        // Each tile is built only while its field is still null.
        if(defaultSkinItem==null){
            defaultSkinItem = new SkinItemView(getContext());
            ThemeInfo skinInfo=null;
            ThemeManager manager = ThemeManager.getInstance();
            // Mode 0 shows the classic light or dark default, depending on night mode; any other
            // mode shows the acg default.
            if(skinMode == 0){
                if(!ThemeColors.isNightMode()) {
                    defaultSkinItem.getSkinImageView().setImageResource(R.drawable.classic_def_skin_demo);
                    skinInfo = manager.getDefaultTheme();
                }else{
                    defaultSkinItem.getSkinImageView().setImageResource(R.drawable.classic_dark_skin_demo);
                    skinInfo = manager.getDarkTheme();
                }
            }else{
                defaultSkinItem.getSkinImageView().setImageResource(R.drawable.acg_def_skin_demo);
                skinInfo = manager.getAcgTheme();
            }
            // The default tile starts checked and is unchecked below if another skin is current.
            defaultSkinItem.setChecked(true);

            final ThemeInfo defaultInfo = skinInfo;
            defaultSkinItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    applySkin(defaultInfo, defaultSkinItem);
                    logSkinGuideClick();
                }
            });
            addView(defaultSkinItem, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        // With no current theme the token is null, and the current-skin tile is skipped.
        ThemeInfo tInfo = ThemeManager.getInstance().getCurrentTheme();
        if (tInfo != null) {
            lastSkinToken = tInfo.token;
        }else{
            lastSkinToken = null;
        }

        // The current skin gets its own tile only when its token differs from the default skin
        // token, the label_def string and the black skin name.
        if(lastSkinItem==null && lastSkinToken!=null  && !lastSkinToken.equals(ThemeUtils.getDefaultSkinToken())
                && !lastSkinToken.equals(InputCoreManager.getAppContext().getString(R.string.label_def)) && !lastSkinToken.equals(InputCoreManager.getBlackSkinName())){
            defaultSkinItem.setChecked(false);
            lastSkinItem = new SkinItemView(getContext());
            ThemeInfo curSkin;
            // The .bds file is tried first and then .bdt; if neither is found, no tile is added
            // and the default tile stays unchecked, so no tile shows as checked.
            curSkin = ThemeManager.getInstance().getThemeByName(lastSkinToken+".bds");
            if(curSkin==null){
                curSkin = ThemeManager.getInstance().getThemeByName(lastSkinToken+".bdt");
            }
            if(curSkin!=null) {
                // The preview is decoded from the theme's preview file path.
                lastSkinItem.getSkinImageView().setImageBitmap(BitmapFactory.decodeFile(curSkin.previewPath));
                lastSkinItem.setChecked(true);
                final ThemeInfo lastInfo = curSkin;
                lastSkinItem.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        applySkin(lastInfo, lastSkinItem);
                        logSkinGuideClick();
                    }
                });
                addView(lastSkinItem, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }else{
                lastSkinItem=null;
            }
        }
        // The store tile opens the skin store only when the sdcard is mounted, first closing any
        // showing popup and hiding the keyboard; otherwise it shows a toast.
        if(skinStoreItem==null) {
            skinStoreItem = new SkinItemView(getContext());

            skinStoreItem.getSkinImageView().setImageResource(R.drawable.user_mode_guide_skin_store);
            skinStoreItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    EmojiInitializer.initStorageDirs(InputCoreManager.getAppContext());
                    if(InputCoreManager.sdcardMounted) {
                        ActivityLauncher.launchByCode(InputCoreManager.getAppContext(), (byte) 9, "0");
                        if(InputCoreManager.popupContainer != null && InputCoreManager.popupContainer.isShowing()) {
                            InputCoreManager.popupContainer.dismiss();
                        }
                        hideSoft();
                    }else{
                        ToastUtil.show(getContext(), InputCoreManager.getAppContext().getResources().getString(R.string.sdcard_removed),
                                Toast.LENGTH_SHORT);
                    }
                }
            });
            LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);;
            // Only the store tile gets the 10 dp right margin, since it closes the row.
            params.rightMargin = UiUtils.dpToPx(10f);
            addView(skinStoreItem,params);
        }

    }

    /**
     * Mode 1 logs event 352; every other mode logs 354.
     */
    public void logSkinGuideClick() {
        if (skinMode == 1) {
            StatisticsManager.getInstance().onEvent(352);
        } else {
            StatisticsManager.getInstance().onEvent(354);
        }
    }

    private void refreshSkinItems(){
        // Walks backwards so a removal does not shift an index that is still to be checked; for
        // [A, cur, B] with lastSkinToken cur, only index 1 goes and [A, B] remain.
        for(int i=mSkinInfos.size()-1;i>=0;--i){
            if(mSkinInfos.get(i).token.equals(lastSkinToken)){
                mSkinInfos.remove(i);
            }
        }
        for(int i=0;i<mSkinInfos.size();++i) {
            final SkinItemView skinItem = new SkinItemView(getContext());
            final ThemeInfo skinInfo = mSkinInfos.get(i);
            skinItems.add(skinItem);
            ImageLoader.with(getContext()).load(skinInfo.thumbUrl)
                                .apply(loadingImageOptions).into(skinItem.getSkinImageView());
            addView(skinItem, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            skinItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String suffix ;
                    if(skinInfo.themeType==2) {
                        // themeType 2 looks the theme up with extension index 1; every other type
                        // uses index 11.
                        suffix = SkinResources.extArray[1];
                    }else{
                        suffix = SkinResources.extArray[11];
                    }
                    // A recommendation that is not installed is downloaded. An installed one with
                    // fileFlag 1 or 2, or fileFlag 4 while skinState is nonzero, is downloaded
                    // again; any other installed one is applied directly.
                    ThemeInfo tmpInfo = ThemeManager.getInstance().getThemeByName(skinInfo.token+suffix);
                    if(tmpInfo!=null){
                        if(tmpInfo.fileFlag==2 ||
                                tmpInfo.fileFlag==1){
                            downloadAndApplySkin(skinInfo,skinItem);
                        }else if(tmpInfo.fileFlag==4 &&
                                InputCoreManager.skinState!=0) {
                            downloadAndApplySkin(skinInfo, skinItem);
                        }else{
                            applySkin(tmpInfo,skinItem);
                        }
                    }else{
                        downloadAndApplySkin(skinInfo,skinItem);
                    }

                    logSkinGuideClick();
                }
            });
        }

        if(skinStoreItem!=null){
            removeView(skinStoreItem);
            // Removing the store tile and adding it again moves it to the end of the row, and it
            // keeps the LayoutParams it already carries, margin included.
            addView(skinStoreItem);
        }
    }

    /**
     * Does nothing while a switch is running, and tapping the tile that is already checked only
     * shows a toast. Otherwise it hides the keyboard, sets switching, shows the dialog, records
     * the tile and loads the theme asynchronously, with applyListener finishing the switch.
     */
    private void applySkin(ThemeInfo skinInfo, SkinItemView skinItem){
        if(switching)
            return;

        if(skinItem.isChecked()){
            ToastUtil.show(getContext(), R.string.user_mode_guide_recommend_toast, Toast.LENGTH_LONG);
            return;
        }
        hideSoft();
        switching = true;
        showLoadingDialog();
        selectedItem = skinItem;
        ThemeInstaller.loadTheme(new ThemeInstaller.LoadRequest(skinInfo), applyListener);
    }

    /**
     * Has the same guards as applySkin, but installs the theme first through ThemeInstaller.apply,
     * and recommendListener then chains to loadTheme.
     */
    private void downloadAndApplySkin(ThemeInfo skinInfo, SkinItemView skinItem){
        if(switching)
            return;

        if(skinItem.isChecked()){
            ToastUtil.show(getContext(), R.string.user_mode_guide_recommend_toast, Toast.LENGTH_LONG);
            return;
        }
        hideSoft();
        switching = true;
        showLoadingDialog();
        selectedItem = skinItem;
        ThemeInstaller.apply(new ThemeInstaller.ApplyRequest(skinInfo, false, false), recommendListener);
    }

    private void showLoadingDialog() {
        // Created once and then reused; it cannot be cancelled, so it stays up until a listener
        // dismisses it.
        if(loadingDialog==null) {
            loadingDialog = new ProgressDialog(getContext());
            loadingDialog.setCancelable(false);
            loadingDialog.setTitle(R.string.app_name);
            loadingDialog.setIcon(R.drawable.icon);
            loadingDialog.setMessage(getResources().getString(R.string.user_mode_guide_change_skin));
        }
        loadingDialog.show();
    }

    private void dismissLoadingDialog() {
        // switching is reset only when the dialog was showing.
        if(loadingDialog!=null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            switching = false;
        }
    }
    /**
     * Unchecks every tile that can be checked; the store tile is never checked.
     */
    private void clearCheckedItems(){
        if(lastSkinItem!=null) {
            lastSkinItem.setChecked(false);
        }
        if(skinItems!=null) {
            for (SkinItemView item : skinItems) {
                item.setChecked(false);
            }
        }
        if(defaultSkinItem!=null){
            defaultSkinItem.setChecked(false);
        }
    }
    
    /**
     * A tile that shows a rounded skin image, with a check icon and an overlay that are shown or
     * hidden together.
     */
    class SkinItemView extends RelativeLayout{
        
        private ImageView checkBox;
        private RoundImageView skinImage;
        private boolean checked;
        private View checkBackground;
        public SkinItemView(Context context) {
            super(context);
            inflate(getContext(),
                    R.layout.user_mode_guide_skin_recomend_list_item, this);
            checkBox  = (ImageView)findViewById(R.id.user_mode_guide_recomend_skin_item_checkbox);
            skinImage = (RoundImageView)findViewById(R.id.user_mode_guide_recomend_skin_item_image);
            checkBackground = findViewById(R.id.user_mode_guide_recomend_skin_item_checkbg);
            skinImage.setRoundCorner(roundCorner,roundCorner,roundCorner,roundCorner);

            // When the black skin is available, the check icon and its background come from
            // ThemeColors layout resources 39 and 38 instead of the inflated ones.
            if(ThemeColors.isBlackSkinAvailable()){
                checkBox.setImageResource(ThemeColors.getLayoutResource(39));
                checkBackground.setBackgroundResource(ThemeColors.getLayoutResource(38));
            }

        }

        public void setChecked(boolean checked){
            this.checked = checked;
            if(!checked) {
                checkBox.setVisibility(View.GONE);
                checkBackground.setVisibility(View.GONE);
            }else{
                checkBox.setVisibility(View.VISIBLE);
                checkBackground.setVisibility(View.VISIBLE);
            }
        }
        
        public ImageView getSkinImageView(){
            return skinImage;
        }
        
        public boolean isChecked(){
            return checked;
        }
    }


    /**
     * Ends every switch, direct or after a download: it dismisses the dialog, then either moves
     * the check mark to selectedItem and shows the keyboard, or hands the error to onApplyFailed.
     */
    private ThemeInstaller.ResultListener applyListener = new ThemeInstaller.ResultListener() {
        @Override
        public void onComplete(ThemeInstaller.BaseResult result) {
            dismissLoadingDialog();
            if (result.mErrorCode == 0) {
                clearCheckedItems();
                selectedItem.setChecked(true);
                showSoft();
            }else{
                onApplyFailed(result.mErrorCode);
            }
        }

        @Override
        public void onStart(ThemeInstaller.BaseResult result) {
        }


        @Override
        public void onProgress(ThemeInstaller.BaseResult result) {
        }
    };

    /**
     * Runs after ThemeInstaller.apply. On success it loads the installed theme with applyListener,
     * so the dialog and switching stay in place until that load finishes; on failure it ends the
     * switch without changing any check mark.
     */
    private ThemeInstaller.ResultListener recommendListener = new ThemeInstaller.ResultListener() {
        
        @Override
        public void onComplete(ThemeInstaller.BaseResult result) {
            EventTraceLog.log((ThemeInstaller.ApplyResult)result);
            if(result.mErrorCode==0){
                ThemeInstaller.loadTheme(new ThemeInstaller.LoadRequest(result.themeInfo), applyListener);
            }else{
                onDownloadFailed(result.mErrorCode);
            }
        }

        @Override
        public void onStart(ThemeInstaller.BaseResult result) {
        }


        @Override
        public void onProgress(ThemeInstaller.BaseResult result) {

        }
    };

    public void hideSoft(){
    	if(InputCoreManager.imeService != null){
    		InputCoreManager.imeService.hideSoft(true);    		
    	}
    }
    public void showSoft(){
    	InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    	// Toggles the soft keyboard through the system input method service.
    	imm.toggleSoftInput(2, 0);
    }
    /**
     * After a failed load the check mark always goes back to the default tile, whichever tile had
     * it before.
     */
    private void onApplyFailed(int errorCode) {
        dismissLoadingDialog();
        showSoft();
        showErrorToast(getContext(), errorCode);
        clearCheckedItems();
        defaultSkinItem.setChecked(true);
    }

    private void onDownloadFailed(int errorCode) {
        showErrorToast(getContext(), errorCode);
        dismissLoadingDialog();
        showSoft();
    }

    /** The word to a user for a ThemeInstaller error code (also the skin store's). */
    public static void showErrorToast(Context context, int errorCode){
        // Codes 2 and 7 share one message and codes 3 and 4 another; codes without a case, such as
        // 0 or 5, show nothing.
        switch (errorCode){
            case 1:
                ToastUtil.show(context, R.string.sdcard_removed,
                        Toast.LENGTH_SHORT);
                break;
            case 2:
                ToastUtil.show(context, context.getString(R.string.network_problem_please_retry),
                        Toast.LENGTH_SHORT);
                break;
            case 3:
                ToastUtil.show(context, context.getString(R.string.net_error),
                        Toast.LENGTH_SHORT);
                break;
            case 4:
                ToastUtil.show(context, context.getString(R.string.net_error),
                        Toast.LENGTH_SHORT);
                break;
            case 6:
                ToastUtil.show(context, context.getString(R.string.skin_install_failed),
                        Toast.LENGTH_SHORT);
                break;
            case 7:
                ToastUtil.show(context, context.getString(R.string.network_problem_please_retry),
                        Toast.LENGTH_SHORT);
                break;
        }
    }

    /**
     * Changes only which recommendation refreshSkinItems filters out; tiles built by initViews are
     * not affected.
     */
    public void setLastSkinToken(String lastSkinToken){
        this.lastSkinToken = lastSkinToken;
    }
}
