/*
 * Candidate-bar state of type 2 for the ordinary keyboard, from which search and voice are
 * allowed. Taps on search, float, game float, hard keyboard and voice each switch the input
 * service to another candidate state through changeCandState. Entering the search service is gated
 * by isSearchCandAvailable (portrait, no mini map, enough window height, no EnvChecker
 * restriction), after which the parameters go to the search service state. onOther starts the
 * voice entry, first asking for the record-audio permission when it is missing.
 */
package com.baidu;

import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.baidu.input_heisha.ImeService;
import com.baidu.input_heisha.R;

public class SearchPlainCandState extends CandidateViewController {
    public SearchPlainCandState(ImeService service) {
        super(service);
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public boolean isSearchAllowed() {
        return true;
    }

    @Override
    public boolean isVoiceAllowed() {
        return true;
    }

    @Override
    public void clickSearch(){
        // When the panel can't fit or is restricted, the controller is notified instead of
        // switching.
        if(!isSearchCandAvailable()){
            imeService.imeController.onSearchUnavailable();
        } else {
            SearchServiceParams params = new SearchServiceParams.Builder().setType(SearchState.getSearchType()).build();
            goToSearchService(params);
            imeService.changeCandState(imeService.getSearchServiceCandState());
        }

    }

    @Override
    public void goToSearchService(SearchServiceParams params){
        if(isSearchCandAvailable()){
            setEmptyQueryFlag(params);
            // The switch precedes applySearchParams, which does nothing until the search state has
            // built its card layout on show or update; the cast throws ClassCastException if the
            // service returns another type.
            imeService.changeCandState(imeService.getSearchServiceCandState());
            SearchServiceCandState candState = (SearchServiceCandState)
                    imeService.getSearchServiceCandState();
            candState.applySearchParams(params);
        }
    }

    private void setEmptyQueryFlag(SearchServiceParams params) {
        if(params != null){
            // Null or empty content turns the video search guide on and any content turns it off;
            // null params leave it as it was.
            if(TextUtils.isEmpty(params.content)){
                VideoSearchGuide.setEnabled(true);
            } else {
                VideoSearchGuide.setEnabled(false);
            }
        }
    }

    public boolean isSearchCandAvailable(){
        return Global.isPortrait && Global.miniMapMode <= 0 &&
                checkWindowSpace() &&
                !EnvChecker.isRestricted(null, true);
    }

    private boolean checkWindowSpace() {
        // Example: card height 600, two margins of 20, input view 800 and extra panel 0 give
        // needSpace 1440; with a 60-pixel status bar the default branch needs a screen taller than
        // 1500, so exactly 1500 fails.
        int needSpace = CardUtils.getCardHeight(Global.getApplication());
        needSpace += 2 * CardUtils.getCardMargin(Global.getApplication());
        needSpace += Global.inputViewHeight;
        needSpace += Global.extraPanelHeight;
        // For one editor package on one device maker, the visible window frame height and a
        // dimension resource replace the screen height and status bar in the check.
        if("com.tencent.mm".equals(Global.getEditorPackage())
                && "HUAWEI".equals(Build.MANUFACTURER)){
            Rect rect= new Rect();
            View view = Global.imeService.getWindow().getWindow().getDecorView();
            view.getWindowVisibleDisplayFrame(rect);
            int bodyHeight = rect.height();
            int extraSpace = Global.getApplication().getResources().getDimensionPixelSize(R.dimen.search_service_weixin_extra_space);
            return needSpace + extraSpace < bodyHeight;
        } else {
            return needSpace + Global.statusBarHeight < Global.screenHeight;
        }
    }

    @Override
    public void clickFloatMode() {
        imeService.changeCandState(imeService.getFloatCandState());
    }

    @Override
    public void clickHardKeyboard(){
        imeService.changeCandState(imeService.getHardKeyboardCandState());
    }

    @Override
    public void onOther(boolean isAutoStart) {
        if (isAutoStart) {
            StatisticsManager.getInstance().record(542);
        } else {
            StatisticsManager.getInstance().record(550);
        }
        if (!PermissionUtil.hasRecordAudioPermission()) {
            // The editor package is captured now, so a later grant updates the hit list for the
            // app in front at request time; this path doesn't start voice itself.
            final String editorPackage = Global.getEditorPackage();
            PermissionUtil.requestRecordAudio(new PermissionCheckListener() {
                @Override
                public void onPermissonChecked(boolean[] results, int requestCode) {
                    if (!PermissionUtil.allGranted(results)) return;
                    VoiceEntryManager.getInstance().updateHitList(true, editorPackage);
                }
            });
        } else {
            // With a temporary input state the controller gets state 4 and a refresh instead of a
            // switch; otherwise the tiny voice state is entered and the view is requested only on
            // auto start.
            if (imeService.imeState.hasTempState()) {
                imeService.imeController.setState(4);
                imeService.imeController.update();
            } else {
                imeService.changeCandState(imeService.getTinyVoiceCandState());
                imeService.imeController.clearCandidates();
                Global.imeService.imeState.changeType((byte) 53);
                if (isAutoStart) {
                    Global.imeService.requestVoiceTinyView();
                }
            }
        }
    }

    @Override
    protected View getCandidateView() {
        return imeService.getKeymapViewManager().getCandidateView();
    }

    @Override
    protected View getInputView() {
        return imeService.getKeymapViewManager().getInputView();
    }

    @Override
    public void onRelease() {
        super.onRelease();
    }

    /**
     * 切换到游戏键盘
     */
    @Override
    public void clickGameFloatMode() {
        imeService.changeCandState(imeService.getGameFloatCandState());
    }

    @Override
    public void clickVoice(boolean fromTinyView) {
        imeService.changeCandState(imeService.getTinyVoiceFloatCandState());
        Global.imeService.imeState.changeType((byte) 53);
        if (fromTinyView) {
            Global.imeService.requestVoiceTinyView();
        }
    }
}
