/*
 * Shows a full-size update prompt inside the shared popup container and, when an update package
 * exists, fills it with the update summary, saving text and a reminder, then makes its confirm
 * button launch the package installer. All the work happens once in the constructor through
 * setupUpdateView, which reads the notification store, the update preferences and
 * UpdateNotiHelper's forced and expired state. The ArrowPopupBase hooks are empty because the
 * UpdateView child does all the drawing and input handling.
 */
package com.baidu;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.baidu.input.ime.editor.update.UpdateView;
import com.baidu.input.pub.PreferenceKeys;
import com.baidu.input_heisha.R;
import com.baidu.util.FileShareUtils;

import java.io.File;

public class ForceUpdateView extends ArrowPopupBase {

    /**
     * Created in setupUpdateView and added as the container's child; its texts and button
     * visibility are set there.
     */
    private UpdateView updateView;

    public ForceUpdateView(ImePopupContainer p) {
        super(p);
        setupUpdateView(p);
    }

    private void setupUpdateView(ImePopupContainer p) {
        // Clears whatever the shared container showed so the UpdateView becomes its only child.
        InputCoreManager.popupContainer.removeAllViews();

        updateView = new UpdateView(InputCoreManager.imeService);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        InputCoreManager.popupContainer.addView(updateView, params);

        // Without an update package, the view stays in the container with default texts and no
        // confirm listener.
        if (!UpdateNotiHelper.hasUpdateApk()) {
            return;
        }

        Context context = InputCoreManager.imeService;

        // The store is loaded first so the following getSpecialItem lookup can find the item.
        NotificationStore.getInstance().ensureLoaded();
        boolean isExpired = UpdateNotiHelper.isForceUpdateExpired(context);

        NotiItem noti = NotificationStore.getInstance().getSpecialItem(16);

        String info = "";
        String memoryStr = "";

        if (noti != null) {
            noti.markRead();
            if (noti instanceof NotiItem.UpdateNoti) {
                NotiItem.UpdateNoti updateNoti = (NotiItem.UpdateNoti) noti;
                if (!TextUtils.isEmpty(updateNoti.summary)) {
                    info += updateNoti.summary;
                }

                // Literal backslash-n pairs become real newlines, then one pass collapses doubled
                // newlines: "a\\n\\nb" becomes "a\n\nb", then "a\nb"; three newlines in a row
                // become two, not one.
                if (info.contains("\\n")) {
                    info = info.replace("\\n", "\n");
                }

                if (info.contains("\n\n")) {
                    info = info.replace("\n\n", "\n");
                }
            }
        }

        PreferenceStore prefStore = PrefsHolder.updatePrefs;

        // Saving text appears only when this stored int equals 4; the stored byte count is divided
        // by 1024*1024, so 5242880 becomes 5.0, and the first argument is 1 when the update is
        // forced and 0 otherwise.
        if (prefStore.getInt(PreferenceKeys.getInstance().getKey(180), 0) == 4) {

            if (!UpdateNotiHelper.getForceUpdate()) {

                memoryStr = UpdateNotiHelper.formatSavingText(0, (double) (prefStore
                        .getInt(PreferenceKeys.getInstance().getKey(179), 0) / (double) (1024 * 1024)), context);
            } else {
                memoryStr = UpdateNotiHelper.formatSavingText(1, (double) (prefStore
                        .getInt(PreferenceKeys.getInstance().getKey(179), 0) / (double) (1024 * 1024)), context);

            }

        }

        // The not-expired title is the default; only a forced and expired update swaps it below.
        String title = context.getString(R.string.noti_title_forceupdate_not_expired);

        updateView.setCancelVisibility(View.GONE);

        // A forced update appends either the remaining-days reminder or the expired notice to the
        // saving text and hides the check control; otherwise the check control stays visible.
        if (UpdateNotiHelper.getForceUpdate()) {
            if (!isExpired) {
                memoryStr += context.getString(R.string.noti_remind_template,
                        UpdateNotiHelper.getRemainingRemindDays());
            } else {
                memoryStr += context.getString(R.string.noti_remind_expired);
                title = context.getString(R.string.noti_title_forceupdate_expired);
            }
            updateView.setCheckVisibility(View.GONE);
        } else {
            updateView.setCheckVisibility(View.VISIBLE);
        }

        updateView.setTitleText(title);
        updateView.setMessageText(memoryStr);

        // An empty message, for example no forced update and a stored value other than 4, hides
        // the message line.
        if (!TextUtils.isEmpty(memoryStr)) {
            updateView.setMessageVisibility(View.VISIBLE);
        } else {
            updateView.setMessageVisibility(View.GONE);
        }

        updateView.setInfoText(info);

        View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens until the installer reports ready, so an early tap leaves the
                // popup open.
                if (!EmojiInstaller.isInstallReady()) {
                    return;
                }
                File file = new File(
                        PathManager.getInstance().getPrivateFilesPath("ime.apk"));
                Intent installintent = new Intent();
                installintent.setAction(Intent.ACTION_VIEW);
                installintent.setDataAndType(FileShareUtils.getUri(context, file),
                        "application/vnd.android.package-archive");
                // FLAG_ACTIVITY_NEW_TASK lets startActivity run from a context that is not an
                // Activity.
                installintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                installintent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                FileShareUtils.addPermission(installintent);

                context.startActivity(installintent);
                // After the installer starts, the popup closes only if it is showing, then the
                // keyboard is hidden.
                if (InputCoreManager.popupContainer != null && InputCoreManager.popupContainer.isShowing()) {
                    InputCoreManager.popupContainer.dismiss();
                }
                InputCoreManager.imeService.hideSoft(true);
            }
        };
        updateView.setConfirmListener(mOnClickListener);
    }

    @Override
    protected void onPrepare() {

    }

    @Override
    protected void onCreateViews() {

    }

    @Override
    protected void onLayout() {

    }

    @Override
    protected void onRelease() {

    }

    @Override
    protected void onPointerDown(MotionEvent me) {

    }

    @Override
    protected void onPointerMove(MotionEvent me) {

    }

    @Override
    protected void onPointerUp(MotionEvent me) {

    }

    @Override
    protected void onDownAt(int x, int y) {

    }

    @Override
    protected void onMoveAt(int x, int y) {

    }

    @Override
    protected void onUpAt(int x, int y) {

    }

    /**
     * Zero height because the added UpdateView fills the container instead of drawContent.
     */
    @Override
    protected int measureBodyHeight(int width) {
        return 0;
    }

    @Override
    public boolean isSwipeEnabled() {
        return true;
    }

    @Override
    protected void drawContent(Canvas canvas) {

    }
}
