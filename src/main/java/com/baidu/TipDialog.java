/*
 * Shows a full-screen dimmed popup over an anchor view that offers to download an emoji package
 * and then tracks the download. Building the content starts a version request; its result fills
 * the detail text and stores the package info and request id that startDownload uses. Download
 * callbacks are posted to the main executor: success reloads the current emoji panel and
 * dismisses, while failure brings back the confirm buttons. The open popup is published as
 * AppContext.activePopup until dismissed.
 */
package com.baidu;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.layout.store.emoji.EmojiDownloadBtn;
import com.baidu.input_heisha.R;

public class TipDialog implements View.OnClickListener{
    private AnchorPopupWindow popup;
    /**
     * Keeps showPopup from opening a second popup; cleared by dismiss and by the popup's dismiss
     * listener.
     */
    private boolean showing = false;
    private View anchorView;
    private LinearLayout confirmLayout;
    private Button leftButton;
    private Button rightButton;
    private ImeTextView detailText;
    private EmojiDownloadBtn downloadButton;
    private EmojiPkgDownloader downloadTask;
    private String detailFormat;
    private EmojiPkgInfo emojiInfo;
    /**
     * False while a version request is outstanding, true once it succeeded or failed. With
     * emojiInfo still null, it tells the ok button that a retry can be sent.
     */
    private boolean dataReady = false;
    private long requestId;

    public TipDialog(final View anchorView){
      this.anchorView = anchorView;
      // Read once; updateDetailText fills it with the package's number and size.
      detailFormat = anchorView.getContext().getResources().getString(R.string.emoji_res_detail);
    }

    public void show(){
        showPopup();
        logShown();
    }

    /**
     * 打开Emoji更新界面
     */
    private void logShown() {
        int logId = 942;

        StatisticsManager.getInstance().increment(logId);
    }
  
    private void showPopup(){
      if(showing){
        return;
      }
      TipDialog dialog = this;
      popup = new AnchorPopupWindow(anchorView);
      // onPopupDismissed clears this global reference again.
      AppContext.activePopup = popup;
      popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
      popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
      popup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
      popup.setClippingEnabled(false);
      popup.setContentView(createContentView());
      popup.setBackgroundDrawable(new ColorDrawable(0x80000000));//半透明背景色
      popup.setOutsideTouchable(false);
      popup.setFocusable(false);
      popup.setTouchable(true);
      popup.showAtLocationDirect(anchorView, Gravity.CENTER, 0, 0, true);
      popup.setOnDismissListener(()->{dialog.onPopupDismissed();});
      showing = true;
    }
  
    private void onPopupDismissed(){
      showing = false;
      AppContext.activePopup = null;
    }
    
    private RelativeLayout createContentView(){
      RelativeLayout contentView = (RelativeLayout) LayoutInflater.from(anchorView.getContext())
              .inflate(R.layout.emoji_update_dialog, null, false);
      confirmLayout = contentView.findViewById(R.id.confirm_cancel_layout);
      leftButton = contentView.findViewById(R.id.cancel_btn);
      rightButton = contentView.findViewById(R.id.ok_btn);
      detailText = contentView.findViewById(R.id.emoji_res_detail);
      downloadButton = contentView.findViewById(R.id.emoji_download_btn);
      downloadButton.setState(2);
      // The download button is wired through a lambda and the other two buttons directly, but all
      // three reach onClick, which distinguishes them by view id.
      downloadButton.setOnClickListener((v)->{onClick(v);});
      leftButton.setOnClickListener(this);
      rightButton.setOnClickListener(this);
      downloadTask = new EmojiPkgDownloader();
      detailText.setText(R.string.data_loading);
      // Starts the request without auto-download; the detail text shows the loading string until a
      // result arrives.
      fetchEmojiInfo(false);
      return contentView;
    }

    @Override
    public void onClick(View v) {
      int viewId = v.getId();
      if(viewId == R.id.cancel_btn){//点击取消
        resetDownload();
        reportClick("cancel");
        dismiss();
      }else if(viewId == R.id.ok_btn){//点击下载按钮
        // emojiInfo is set only by a successful request, so the download can start right away.
        if(emojiInfo != null){
          showDownloadProgress();
          startDownload();
        }else{
          // Ready with no info means the last request failed, so it is retried and the download
          // starts on success. While a request is still pending, the click only shows a hint.
          if(dataReady){
            fetchEmojiInfo(true);
          }else{
            HintPopup.showHintRes(R.string.appsearch_hint_err, false);
          }
        }
        reportClick("download");
      }else if(viewId == R.id.emoji_download_btn){//点击正在下载的进度条
        // Cancels the running download and returns to the confirm buttons; the popup stays open.
        showConfirmButtons();
        resetDownload();
      }
    }
    
    private void reportClick(String action){
      StatManager.getInstance().record(50251, action);
    }

    /**
     * 获取表情包信息
     * @param startImmediately 是否拉取到数据后自动开始下载
     */
    private void fetchEmojiInfo(boolean startImmediately){
      // Cleared first so ok clicks during this request show the hint instead of sending another
      // request.
      dataReady = false;
      downloadTask.requestVersion(new Callback() {
        @Override
        public void onSuccess(Object response) {
          ResponseBean bean = (ResponseBean)response;
          handleResult(bean);
        }

        @Override
        public void onFailure(int code, String msg) {
          // Marks the request finished without storing info, enabling the retry branch in onClick.
          dataReady = true;
          HintPopup.showHintRes(R.string.usermode_guide_network_error_toast, false);
        }
        public void handleResult(ResponseBean<EmojiPkgInfo> data){
          emojiInfo = data.data;
          // Kept for the download, whether it starts now or on a later ok click.
          requestId = data.version;
          dataReady = true;
          updateDetailText(emojiInfo.number, emojiInfo.size);
          if(startImmediately){
            showDownloadProgress();
            startDownload();
          }
        }
      });
    }
    
  private void showDownloadProgress(){
    confirmLayout.setVisibility(View.INVISIBLE);
    downloadButton.setVisibility(View.VISIBLE);
  }
  
  private void showConfirmButtons(){
    downloadButton.setVisibility(View.INVISIBLE);
    confirmLayout.setVisibility(View.VISIBLE);
  }
  
  private void updateDetailText(int number, String size){
    detailText.setText(String.format(detailFormat, number, size));
  }
  /**
   * 取消正在进行的下载任务
   */
  private void resetDownload(){
    downloadTask.cancelDownload();
    }

  private void startDownload() {
    TipDialog dialog = this;
    // Progress and result are forwarded to this dialog along with the version kept from the last
    // successful request.
    downloadTask.downloadPackage(emojiInfo, (downloadSize, totalSize, done)->{
      dialog.onDownloadProgress(downloadSize, totalSize, done);
    }, (success)->{
      dialog.onDownloadResult(success);
    }, requestId);
  }
  private void onDownloadProgress(long downloadSize, long totalSize, boolean done){
    TipDialog dialog = this;
    // View updates are posted to the main executor rather than run on the callback's thread.
    runOnUiThread(()->{
      dialog.updateProgress(done, downloadSize, totalSize);
    });
  }

    /**
     * 下载进度回调
     * @param done 表示是否完成下载
     * @param downloadSize 已下载字节数
     * @param totalSize 总字节数
     */
  private void updateProgress(boolean done, long downloadSize, long totalSize){
    // Percent of bytes received: 512 of 2048 gives 25, while done forces 100. The product is
    // computed in long before the int cast.
    int progress = done ? 100 : (int)((long)downloadSize*100/totalSize);
    downloadButton.setProgress(progress);
  }
  
  private void onDownloadResult(Boolean success){
    if(success){
      TipDialog dialog = this;
      //切换ui
      runOnUiThread(()->{
        dialog.onDownloadSuccess();
      });
    }else{
      HintPopup.showHintRes(R.string.usermode_guide_network_error_toast, false);
      TipDialog dialog = this;
      runOnUiThread(()->{
        dialog.onDownloadFailed();
      });

    }
  }
  
  private void onDownloadSuccess(){
    // Only a current EmojiPanel is reloaded and the keyboard refreshed; the dialog is dismissed
    // either way.
    KeyboardPanel panel = AppContext.imeService.softKeyboardView.currentPanel;
    if(panel instanceof EmojiPanel){
      ((EmojiPanel)panel).reloadEmojiIds(); // 通知EmojiPanel重新加载表情数据
      AppContext.imeService.softKeyboardView.refresh();
    }
    dismiss();
  }

    /**
     * 下载失败后，展示下载详情和按钮
     */
    private void onDownloadFailed() {
    showConfirmButtons();
  }
  
  private void runOnUiThread(Runnable task){
    ThreadPools.getMainExecutor().execute(task);
  }

  public void dismiss(){
    if(popup.isShowing()){
      popup.dismiss();
    }
    // Reset here as well, covering a popup that was already hidden.
    showing = false;
  }
}
