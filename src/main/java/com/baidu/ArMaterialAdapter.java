/*
 * Shows the AR materials of one category in a RecyclerView and drives the select-then-download
 * flow when an item is tapped or chosen in code. The current choice lives in selectedMaterial and
 * is reported to a MaterialSelectListener together with a numeric channel. A tap goes through
 * switchSelection, a network check, a first-run consent step and an optional metered-network
 * confirmation before ARMaterialManager.update downloads the material. Download results are posted
 * to the main thread through mainHandler, and each bound row polls its material's progress to
 * redraw its bar. Items appear only after loadCategory fills the materials list through
 * setCategoryIndex.
 */
package com.baidu;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.baidu.input.emojis.material.ARMaterial;
import com.baidu.input.emojis.material.ARMaterialType;
import com.baidu.input.emojis.material.ARMaterialCategroyList;
import com.baidu.input.emojis.material.PlaceholderMaterial;
import com.baidu.input.network.util.NetworkStateReceiver;
import com.baidu.input_heisha.ImeUserExperienceActivity;
import com.baidu.input_heisha.R;

import java.util.ArrayList;
import java.util.List;

public class ArMaterialAdapter extends RecyclerView.Adapter {

  /**
   * Items of the current category, replaced wholesale by initData; refreshItem and
   * scrollToMaterial find positions with indexOf on this list.
   */
  private final List<ARMaterial> materials = new ArrayList<>();
  private List<ARMaterialCategroyList.ARMaterialCategroy> categories;
  private ARMaterialManager materialProvider;
  private LayoutInflater inflater;
  private Context mContext;
  private ImageOptions.ImageOptionsBuilder imageOptions;
  /**
   * The highlighted item, or null when nothing is selected; compared by reference in
   * onBindViewHolder and in the download callbacks.
   */
  private ARMaterial selectedMaterial;
  private MaterialSelectListener selectListener;
  private Handler mainHandler;
  private FlowAlertDialog confirmDialog;
  /**
   * Starts at -1 so that the first setCategoryIndex call, even for category 0, always loads data.
   */
  private int categoryIndex = -1;
  /**
   * Delay between progress-bar polls in onBindViewHolder, in milliseconds.
   */
  private static int refreshIntervalMs = 30;
  /**
   * Stays true until the first tap. While it is true, loadCategory may pick a material itself and
   * confirmThenDownload drops the flow instead of showing a dialog.
   */
  private boolean allowAutoSelect = true;
  private RecyclerView recyclerView;
  /**
   * Id that loadCategory prefers when it auto-selects, set through setSelectedId.
   */
  private int selectedId;

  /**
   * The RecyclerView supplies the context here and, later, the scroll and layout state that
   * refreshItem checks.
   */
  public ArMaterialAdapter(RecyclerView recyclerView, ARMaterialManager materialProvider) {
    mainHandler = new Handler(Looper.getMainLooper());
    this.recyclerView = recyclerView;
    this.materialProvider = materialProvider;
    this.mContext = this.recyclerView.getContext();
    this.inflater = LayoutInflater.from(this.mContext);
    this.categories = this.materialProvider.getCategoryList();
    imageOptions = new ImageOptions.ImageOptionsBuilder()
        .error(R.drawable.material_loading_bg)
        .placeholder(R.drawable.material_loading_bg)
        .scaleType(ImageView.ScaleType.FIT_XY);
  }

  @Override
  public MaterialViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View itemView = inflater.inflate(R.layout.aremotion_panel_material_item, parent, false);
    return new MaterialViewHolder(itemView);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    MaterialViewHolder viewHolder = (MaterialViewHolder) holder;
    ARMaterial material = materials.get(position);
    // Records which material this holder shows, so the polling runnable below can tell when the
    // holder has been rebound to another item.
    viewHolder.boundMaterial = material;
    if (material.isDownloading()) {
      viewHolder.progressBar.setVisibility(View.VISIBLE);
      // Polls every refreshIntervalMs while the holder still shows this material and the material
      // is still downloading; once either condition fails, the runnable removes itself. The bar
      // shows max minus the downloaded percent, so with max 100 and 30 percent done it reads 70
      // and shrinks as the download advances.
      viewHolder.progressBar.post(new Runnable() {
        @Override
        public void run() {
          if (viewHolder.boundMaterial == material && material
              .isDownloading()) {
            int progress = viewHolder.progressBar.getMax() - material.getDownloadProgress();
            if (progress != viewHolder.progressBar.getProgress()) {
              viewHolder.progressBar.setProgress(progress);
            }
            viewHolder.progressBar
                .postDelayed(this, refreshIntervalMs);
          } else {
            viewHolder.progressBar.removeCallbacks(this);
          }
        }
      });
    } else {
      viewHolder.progressBar.setVisibility(View.GONE);
    }
    if (material.getType() == ARMaterialType.LIVE2D) {
      viewHolder.musicFlagView.setVisibility(View.VISIBLE);
    } else {
      viewHolder.musicFlagView.setVisibility(View.GONE);
    }
    // 如果选中了该item，添加选中背景图片；否则，背景图片的view设置为不可见
    if (material == this.selectedMaterial) {
      viewHolder.backgroundView.setVisibility(View.VISIBLE);
    } else {
      viewHolder.backgroundView.setVisibility(View.INVISIBLE);
    }
    // The shared options builder gets a cache key from the material version before each build, so
    // thumbnails are cached per version.
    ImageLoader
        .with(this.mContext)
        .load(ARMaterialManager.getThumbUrl(material)).apply(
        this.imageOptions.cacheKey(String.valueOf(material.getVersion()))
            .build()).into(viewHolder.thumbView);
    viewHolder.itemView.setOnClickListener(v -> onItemClick(material, v));
  }

  private void onItemClick(ARMaterial material, View view) {
    selectMaterial(material);
  }

  @Override
  public int getItemCount() {
    return this.materials.size();
  }

  /**
   * A tap turns auto-selection off for good, then toggles or moves the highlight. It reports the
   * new selection with 10010, which is null if the same item was tapped again. It then starts the
   * download flow for the tapped material, even when that material was just deselected.
   */
  private void selectMaterial(ARMaterial material) {
    this.allowAutoSelect = false;
    switchSelection(this.selectedMaterial, material, false);
    notifyListener(this.selectedMaterial, 10010);
    requestNetworkThenDownload(material);
  }

  private void notifyListener(ARMaterial selectedMaterial, int id) {
    if (this.selectListener != null) {
      this.selectListener.onMaterialSelected(selectedMaterial, id);
    }
  }

  /**
   * With forceRefresh false, choosing the material that is already selected clears the selection;
   * otherwise the new material becomes selected. The old and new rows are both rebound so their
   * backgrounds update.
   */
  private void switchSelection(ARMaterial oldMaterial, ARMaterial newMaterial,
      boolean forceRefresh) {
    if (oldMaterial == newMaterial && !forceRefresh) {
      selectedMaterial = null;
      refreshItem(newMaterial);
    } else {
      selectedMaterial = newMaterial;
      if (oldMaterial != null) {
        refreshItem(oldMaterial);
      }
      refreshItem(newMaterial);
    }

  }

  /**
   * 检查网络情况。有网络则进入下一步：是否需要更新；
   * 无网络则根据素材本地化情况，决定是否终止后续流程，并提示网络错误
   */
  private void requestNetworkThenDownload(ARMaterial material) {
    // A null material is reported as a null selection with channel 10000.
    if (material == null) {
      notifyListener(null, 10000);
      return;
    }
    // resolveDownload is told whether the state callback reported the network as open or closed.
    NetworkStateReceiver.requestNetworkState(new StateCallback() {
      @Override
      public void onOpen() {
        resolveDownload(material, true);
      }

      @Override
      public void onClose() {
        resolveDownload(material, false);
      }
    });
  }

  /**
   * An already downloaded material with no pending update ends the flow here, and 10086 is
   * reported only if that material is still the selection when the network callback runs.
   * needUpdate counts only when NetworkHelper also reports a connection, so offline a downloaded
   * material is used as it is.
   */
  private void resolveDownload(ARMaterial material, boolean isNetworkOpen) {
    // 判定素材是否需要下载更新
    boolean needUpdate = ARMaterialManager.needsUpdate(material)
        && NetworkHelper.isNetworkConnected();
    if (material.isDownloaded() && !needUpdate) {
      if (selectedMaterial == material) {
        notifyListener(selectedMaterial, 10086);
      }
      return;
    }

    // This branch runs only when the callback reported open but NetworkHelper reports no
    // connection; a closed callback skips it and continues to the consent and confirmation steps.
    // The message is a Toast when the context is an Activity and a HintPopup otherwise, and the
    // highlight is cleared.
    if (!NetworkHelper.isNetworkConnected() && isNetworkOpen) {
      if (this.mContext instanceof Activity) {
        ToastUtil.show(mContext, this.mContext.getResources()
            .getString(R.string.netstate_error_armaterial), Toast.LENGTH_SHORT);
      }else{
        HintPopup.showHintRes(R.string.netstate_error_armaterial,false);
      }
      refreshItem(selectedMaterial);
      notifyListener(null, 10000);
      selectedMaterial = null;
      return;
    }
    // 若是第一次使用键盘，弹出用户协议对话框
    if (InputCoreManager.isFirstRun()) {
      // If the protocol dialog is already showing, the flow stops and reports a null selection
      // instead of launching the activity again.
      if (InputCoreManager.userProtocolDialog != null && InputCoreManager.userProtocolDialog.isShowing()) {
        notifyListener(null, 10000);
        return;
      }
      ActivityLauncher
          .launchByCode(this.mContext, (byte) 37,
              "41");
      // The listener is stored in a static field of the activity, so a later first-run flow
      // replaces it; on agreement the flow continues with this material.
      ImeUserExperienceActivity.consentListener = new ImeUserExperienceActivity.ConsentListener() {
        @Override
        public void onAgree(byte experience) {
          // 用户同意下载，继续后续流程
          confirmThenDownload(material);
        }

        @Override
        public void onCancel(byte experience) {
          // 用户取消下载协议，将高亮置空
          if (selectedMaterial != null) {
            notifyListener(null, 10000);
            refreshItem(selectedMaterial);
            selectedMaterial = null;
          }
        }
      };
    } else {
      confirmThenDownload(material);
    }
  }

  /**
   * Skips the update while the list is scrolling and a layout pass is in progress, because
   * RecyclerView rejects change notifications during layout computation. Materials that are not in
   * the current list are ignored.
   */
  private void refreshItem(ARMaterial material) {
    if (material == null) {
      return;
    }
    if (recyclerView.getScrollState() != 0 && recyclerView.isComputingLayout()) {
      return;
    }
    int position = materials.indexOf(material);
    // 刷新单项
    if (position >= 0) {
      notifyItemChanged(position);
    }
  }

  /**
   * Asks before downloading only when preference 332 is true (its default) and the network is
   * mobile or metered. While allowAutoSelect is still true, the flow stops here, so an automatic
   * selection never prompts or downloads on such networks.
   */
  private void confirmThenDownload(final ARMaterial material) {
    //联网下载素材资源提示，332 为提示开关
    boolean shouldPromptUser = PrefsHolder.prefs.getBoolean(332, true)
        && (NetworkHelper.isMobileNetwork() || NetworkHelper.isMeteredNetwork());
    // 弹出对话框，询问用户是否下载
    if (shouldPromptUser) {
      if (allowAutoSelect) {
        return; // 自动选中，不弹对话框，取消流程
      }
      // The dialog is created once with the IME service as its context and then reused. Its
      // listener is replaced on each call, so confirm acts on the latest material.
      if (confirmDialog == null) {
        confirmDialog = new FlowAlertDialog(InputCoreManager.imeService);
      }
      confirmDialog.setListener(new FlowAlertDialog.FlowAlertListener() {
        @Override
        public void onConfirm() { // 点击确定，开始后续流程
          startDownload(material);
        }

        @Override
        public void onDismiss() { // 点击放弃，将高亮置空
          notifyListener(null, 10000);
          refreshItem(material);
          selectedMaterial = null;
        }

        @Override
        public void onRememberChanged(boolean checked) {
          // Writing false to 332 makes later calls skip the prompt and download directly.
          if (checked) { // 不再提示，之后自动下载
            PrefsHolder.prefs.putBoolean(
                332, false).apply();
          }
        }
      });
      confirmDialog.show();
    }// 不需要确认，直接开始下载素材
    else {
      startDownload(material);
    }
  }

  /**
   * The isDownloading flag stops a second download of the same material. It is set before update
   * is called, so the bound row shows its progress bar at once.
   */
  private void startDownload(ARMaterial material) {
    if (!material.isDownloading()) {
      material.setDownloading(true);
      refreshItem(material);
      materialProvider
          .update(material, new ProgressListener() {
            @Override
            public void onProgress(long current, long total, boolean done) {
              // Multiplying in long before dividing keeps the integer percent exact and clear of
              // int overflow; for example, 512 of 2048 bytes gives 51200 / 2048 = 25.
              int percent = (int) ((long) 100 * current / total);
              material.setDownloadProgress(percent);
            }
          }, new ResultSink<String>() {
            @Override
            public void setResult(String result) { // result是下载情况的结果编码
              // Posting to mainHandler keeps changes to the material, to the selection and to the
              // views on the main thread.
              mainHandler.post(() -> handleResult(material, result));
            }

            private void handleResult(ARMaterial material, String result) {
              material.setDownloading(false);
              // An empty result or "0" counts as a failure, "1" as an incompatible version, and
              // any other value as success, reported with 10086.
              if (TextUtils.isEmpty(result) || "0".equals(result)) {
                if (mContext instanceof Activity) {
                  ToastUtil.show(mContext, ArMaterialAdapter.this.mContext.getResources().getString(R.string.aremotion_material_download_failed), Toast.LENGTH_SHORT);
                }else{
                  HintPopup.showHintRes(R.string.aremotion_material_download_failed,false);
                }
                notifyListener(material, 10000);
                if (material == selectedMaterial) {
                  selectedMaterial = null;
                }
              } else if ("1".equals(result)) {
                // 底层版本不兼容时
                if (mContext instanceof Activity) {
                  ToastUtil.show(mContext, mContext.getResources()
                      .getString(R.string.armoetion_material_download_uncompatable), Toast.LENGTH_SHORT);
                }else{
                  HintPopup.showHintRes(R.string.armoetion_material_download_uncompatable,false);
                }
                notifyListener(material, 10000);
                // Reloads the category from the provider after an incompatible result.
                initData();
                if (material == selectedMaterial) {
                  selectedMaterial = null;
                }
              } else {
                notifyListener(material, 10086);
              }
              // Rebinds the row so its progress bar hides and its highlight matches
              // selectedMaterial.
              refreshItem(material);
            }
          });
    }
  }

  /**
   * While the RecyclerView is not clickable, the list is filled with ten references to a single
   * placeholder instead of real data. Otherwise the category is loaded. In category 0 on Wi-Fi,
   * before any tap, a material is auto-selected: first the one whose id equals selectedId, then
   * the first downloaded one, then the first item.
   */
  public void loadCategory(int category) {
    if (!this.recyclerView.isClickable()) {
      this.materials.clear();
      ARMaterial placeholder = new PlaceholderMaterial();
      for (int i = 0; i < 10; i++) {
        this.materials.add(placeholder);
      }
      notifyDataSetChanged();
    } else {
      setCategoryIndex(category);
      //刷新网络状态
      NetworkHelper.updateNetworkInfo(InputCoreManager.imeService);
      if (allowAutoSelect && category == 0
          && NetworkHelper.isWifiNetwork()) {
        ARMaterial prioritySelected = null;
        ARMaterial fallbackSelected = null;
        for (ARMaterial material : this.materials) {
          if (material.getId() == this.selectedId) { // 最优先选中由 设置项 指定的 id 的素材
            prioritySelected = material;
            break;
          }
          // 其次选中第一个已下载的素材
          if (fallbackSelected == null && material.isDownloaded()) {
            fallbackSelected = material;
          }
        }
        if (prioritySelected != null) {
          this.selectedMaterial = prioritySelected;
        } else if (fallbackSelected != null) {
          this.selectedMaterial = fallbackSelected;
        } else if (this.materials.size() > 0) {
          this.selectedMaterial = this.materials.get(0);
        }
      }
      // Posted so the selection flow runs after the data change is applied; it also runs for a
      // selection carried over from earlier.
      this.recyclerView.post(this::reapplySelection);
    }
  }

  /**
   * Reports the current selection with 10010 and restarts its download flow; does nothing when
   * nothing is selected.
   */
  private void reapplySelection() {
    if (this.selectedMaterial != null) {
      if (this.selectListener != null) {
        this.selectListener.onMaterialSelected(this.selectedMaterial, 10010);
      }
      requestNetworkThenDownload(this.selectedMaterial);
    }
  }

  /**
   * Ignores ids the provider does not know and materials outside the category. forceRefresh keeps
   * the material selected even if it already was. Unlike a tap, this leaves allowAutoSelect
   * unchanged, so on metered networks confirmThenDownload stops without prompting. The scroll is
   * posted so it runs after the category's list is applied.
   */
  public void selectByCategoryAndId(int category, int id) {
    ARMaterial material = this.materialProvider.getMaterialById(id);
    if (material == null || !material.belongsToCategory(category)) {
      return;
    }
    setCategoryIndex(category);
    switchSelection(this.selectedMaterial, material, true);
    notifyListener(this.selectedMaterial, 10010);
    requestNetworkThenDownload(this.selectedMaterial);
    this.recyclerView.post(() -> scrollToMaterial(material));
  }

  private void scrollToMaterial(ARMaterial material) {
    // Does nothing while the list is not shown.
    if (!this.recyclerView.isShown()) {
      return;
    }
    int pos = this.materials.indexOf(material);
    this.recyclerView.scrollToPosition(pos);
  }

  /**
   * Reloads only when the category actually changes, so repeated calls keep the current list and
   * the identity of its items.
   */
  private void setCategoryIndex(int index) {
    if (this.categoryIndex != index) {
      this.categoryIndex = index;
      initData();
    }
  }

  public void setSelectListener(MaterialSelectListener listener) {
    this.selectListener = listener;
  }

  /**
   * Replaces the list with the provider's materials for categoryIndex and rebinds every row.
   */
  private void initData() {
    materials.clear();
    materials.addAll(materialProvider.getMaterialsByCategory(this.categoryIndex));
    notifyDataSetChanged();
  }

  public void setSelectedId(int selectedId) {
    this.selectedId = selectedId;
  }

  class MaterialViewHolder extends RecyclerView.ViewHolder {

    ARMaterial boundMaterial;
    ImageView thumbView;
    ImageView musicFlagView;
    ImageView backgroundView;
    ProgressBar progressBar;

    MaterialViewHolder(View itemView) {
      super(itemView);
      thumbView = itemView.findViewById(R.id.iv_material_thumb);// 该item对应的图标图片
      musicFlagView = itemView.findViewById(R.id.iv_bgmusic_flag);
      backgroundView = itemView.findViewById(R.id.iv_bg);// 直接点击选中的item背景图片
      progressBar = itemView.findViewById(R.id.pb_downloading);// 该item下载状态图标
    }
  }

  /**
   * Receives every selection change made by the adapter; the channel is always one of 10010, 10086
   * or 10000.
   */
  public interface MaterialSelectListener {

    /**
     * 素材选中回调
     *
     * @param material 选中的素材实体,此处回调返回可能为 null
     * @param channel  点击渠道
     */
    void onMaterialSelected(ARMaterial material, int channel);
  }
}
