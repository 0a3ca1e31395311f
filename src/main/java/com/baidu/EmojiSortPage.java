/*
 * Shows a screen where the user reorders emoji packages (type 0) or symbol packages (type 1). The
 * constructor builds a title bar above an EmojiSortView and then loads data. If the manager
 * reports that a sync is needed, the sync runs on a worker thread behind a non-cancelable dialog.
 * Either way, the Handler rebuilds the item list on the main looper and passes it to the view.
 * After each sort, the new order is written back into the manager's `pkgIds` (and `pkgIcons` for
 * emoji), with the built-in entries first. The stored selected-tab index is updated to follow the
 * same package before the manager is saved.
 */
package com.baidu;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.baidu.input.ImeLayoutActivity;
import com.baidu.input.emojis.EmojiPkgManager;
import com.baidu.input.layout.widget.ActivityTitle;
import com.baidu.input_heisha.R;

import java.util.ArrayList;
import java.util.HashMap;

public class EmojiSortPage extends BasePage implements View.OnClickListener{

	private LinearLayout rootLayout;
	private ActivityTitle titleBar;
	private ArrayList<EmojiCollectionItem> pkgItems;
	private EmojiSortView sortView;
	private int mType = 0; //0 表情 1 符号
	private ProgressDialog loadingDialog;
    /**
     * Maps a package id string to its tab icon. It is filled by cachePreviews for type 0 only and
     * cleared after each save.
     */
    HashMap<String, Bitmap> bitmapCache;

	/**
	 * Any message triggers a full reload. buildPkgList appends to pkgItems, and the result is
	 * handed to the view. The dialog is closed even if none was shown.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			InputCoreManager.emojiPkgManager.refresh(true);
			buildPkgList();
			sortView.setDate(pkgItems);
			dismissLoadingDialog();
		}
	};

	public EmojiSortPage(ImeLayoutActivity activity, int type) {
		super(activity);
		mType = type;
		pkgItems = new ArrayList<EmojiCollectionItem>();
		rootLayout = new LinearLayout(this.getActivity());
		rootLayout.setOrientation(LinearLayout.VERTICAL);

		LayoutInflater inflater = LayoutInflater.from(this.getActivity());
		this.titleBar = (ActivityTitle) inflater.inflate(
				R.layout.activity_title, rootLayout, false);
		rootLayout.addView(titleBar, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		// The view receives the same list object that buildPkgList fills later.
		sortView = new EmojiSortView(getActivity(), mType, pkgItems);

		sortView.setSortListener(new EmojiSortView.OnSortListener() {
			
			@Override
			public void onSorted() {
				saveSortOrder();
			}
		});

		// This may queue the handler message right away, but the message is handled on the looper
		// after the constructor finishes, once sortView is already in the layout.
		loadEmojiData();

		LinearLayout.LayoutParams contentLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0);
		contentLp.weight = 1.0f;

		sortView.setLayoutParams(contentLp);
		rootLayout.addView(sortView, contentLp);

		titleBar.setImage(R.drawable.app_tabaction_banner_logo_4);
		
		String title = null;
		// Type 0 selects the emoji title, and any other value selects the symbol title.
		if (type == 0) {
			title = getActivity().getResources().getString(R.string.bottom_action_bar_emoji_manger);
		}else {
			title = getActivity().getResources().getString(R.string.bottom_action_bar_emoji_icon_manger);
		}
		
		if (title != null) {
			titleBar.setHeading(title);
		}
		titleBar.setListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int id = v.getId();
				if (id == R.id.banner_back) {
					getActivity().finish();
				} 
			}
		});
	}

	private void showLoadingDialog() {
		// Any dialog still open is dismissed first, so at most one is tracked.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}

		loadingDialog = new ProgressDialog(getActivity());
		loadingDialog.setTitle(R.string.app_name);
		loadingDialog.setMessage(getActivity().getString(
				R.string.loading_data_tips));
		loadingDialog.setCancelable(false);
		FontUtils.showDialog(loadingDialog);
	}

	public void dismissLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	@Override
	public void onHide() {
		
	}

	@Override
	public void onSelect(int item) {
		
	}

	@Override
	public View getContentView() {
		return rootLayout;
	}

	@Override
	public void onPause() {
		
	}

	@Override
	public int getPageType() {
		return 0;
	}

	@Override
	public void onClose(boolean _switch) {
		getActivity().finish();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.bt_return) {
			getActivity().finish();
		} 
	}

	/**
	 * When the input service is not running, the manager is built from the application context
	 * instead.
	 */
	private void loadEmojiData() {
		if (InputCoreManager.emojiPkgManager == null) {
			if (InputCoreManager.imeService == null) {
				InputCoreManager.emojiPkgManager = new EmojiPkgManager(
						getActivity().getApplicationContext());
			} else {
				InputCoreManager.emojiPkgManager = new EmojiPkgManager(
						InputCoreManager.imeService);
			}
		}
		InputCoreManager.emojiPkgManager.refresh(true);
		boolean isLegal = InputCoreManager.emojiPkgManager
				.needsSync(false);
		if (isLegal) {
			syncEmojiInBackground();
		} else {
			mHandler.sendEmptyMessage(1);
		}
	}

	/**
	 * The worker thread only syncs. All UI work happens in mHandler after the message is posted.
	 */
	private void syncEmojiInBackground() {
		showLoadingDialog();
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				InputCoreManager.emojiPkgManager
						.syncPkgs(false);
				mHandler.sendEmptyMessage(1);
			}
		});
		t.setName("sortActivitySyncEmoji");
		t.start();

	}

	/**
	 * Built-in entries that stay fixed at the front of the tab are skipped, so the user cannot
	 * reorder them. Every id must be numeric, or parseInt throws.
	 */
	private void buildPkgList() {
		for (String puid : InputCoreManager.emojiPkgManager.pkgIds
				.get(EmojiTabDefaults.tabKey(mType))) {
			int id = Integer.parseInt(puid);
			if (mType == 1
					&& (id == EmojiPkgManager.DefaultEmoji.SYM_RECENT.getId()
							|| id == EmojiPkgManager.DefaultEmoji.SYM_CHAR_COLLECTION
									.getId() || id == EmojiPkgManager.DefaultEmoji.SYM_CHAR_HOT
							.getId())) {
				continue;
			} else if (mType == 0
					&& (id == EmojiPkgManager.DefaultEmoji.TIETU_RECENT
							.getId() || id == EmojiPkgManager.DefaultEmoji.TIETU_RECOMMEND
							.getId())) {
				continue;
			}
			EmojiPkgFactory.EmojiPkg pkg = EmojiPkgFactory.newEmojiPkg(Integer.parseInt(puid));
			pkg.uid = puid;
			pkg.name = InputCoreManager.emojiPkgManager.getPkgName(puid, EmojiTabDefaults.tabKey(mType));

			pkgItems.add(pkg);
		}
	}

	/**
	 * Runs after each sort. The previews are cached before pkgIds is cleared, because icons are
	 * matched to ids by position.
	 */
	private final void saveSortOrder() {
		if (InputCoreManager.emojiPkgManager != null) {
			if (mType == 0) {
				cachePreviews();
			}
			// setting that holds the index of the selected tab
			int key = mType == 1 ? 2599
					: 2600;
			StatManager.getInstance().addCount(50047, mType);
			byte blockIndex = InputCoreManager.coreSettings
					.getByte(key);
			// The id at the saved index is remembered so that the selection can follow that
			// package. For example, with index 2 in [a,b,c,d], the tag is c, and after the order
			// becomes [a,b,d,c] the saved index becomes 3. A negative or out-of-range index leaves
			// the setting unchanged.
			String firstItemTag = null;
			if (InputCoreManager.emojiPkgManager.pkgIds
					.get(EmojiTabDefaults.tabKey(mType)).size() > blockIndex
					&& blockIndex >= 0) {
				firstItemTag = InputCoreManager.emojiPkgManager.pkgIds
						.get(EmojiTabDefaults.tabKey(mType)).get(blockIndex);
			}
			// The list is rebuilt in order: fixed entries first, then the items in the order the
			// view left them.
			InputCoreManager.emojiPkgManager.pkgIds
					.get(EmojiTabDefaults.tabKey(mType)).clear();

			if (mType == 1) {
				InputCoreManager.emojiPkgManager.pkgIds
						.get(EmojiTabDefaults.tabKey(mType))
						.add("" + EmojiPkgManager.DefaultEmoji.SYM_RECENT.getId());
				InputCoreManager.emojiPkgManager.pkgIds
				.get(EmojiTabDefaults.tabKey(mType))
				.add("" + EmojiPkgManager.DefaultEmoji.SYM_CHAR_COLLECTION.getId());
				InputCoreManager.emojiPkgManager.pkgIds
				.get(EmojiTabDefaults.tabKey(mType))
				.add("" + EmojiPkgManager.DefaultEmoji.SYM_CHAR_HOT.getId());
			}
			if (mType == 0) {
				InputCoreManager.emojiPkgManager.pkgIds
						.get(EmojiTabDefaults.tabKey(mType))
						.add("" + EmojiPkgManager.DefaultEmoji.TIETU_RECENT.getId()); 
				InputCoreManager.emojiPkgManager.pkgIds
				.get(EmojiTabDefaults.tabKey(mType))
				.add("" + EmojiPkgManager.DefaultEmoji.TIETU_RECOMMEND.getId());
				// set is used rather than add, so pkgIcons must already hold a slot at each index.
				// User packages start at defaultPkgs.length.
				InputCoreManager.emojiPkgManager.pkgIcons
				.get(EmojiTabDefaults.tabKey(mType)).set(0, bitmapCache.get("" + EmojiPkgManager.DefaultEmoji.TIETU_RECENT.getId()));
				InputCoreManager.emojiPkgManager.pkgIcons
				.get(EmojiTabDefaults.tabKey(mType)).set(1, bitmapCache.get("" + EmojiPkgManager.DefaultEmoji.TIETU_RECOMMEND.getId()));

			}
			for (int i = 0, size = pkgItems.size(); i < size; i++) {
				InputCoreManager.emojiPkgManager.pkgIds
						.get(EmojiTabDefaults.tabKey(mType)).add(
								"" + pkgItems.get(i).id);
				if(mType == 0){
					InputCoreManager.emojiPkgManager.pkgIcons
							.get(EmojiTabDefaults.tabKey(mType)).set(EmojiPkgManager.defaultPkgs.length + i, bitmapCache.get("" + pkgItems.get(i).id));
				}
			}

			if (firstItemTag != null) {
				int index = InputCoreManager.emojiPkgManager.pkgIds
						.get(EmojiTabDefaults.tabKey(mType)).indexOf(
								firstItemTag);
				InputCoreManager.coreSettings.setValue(key,
						index);
			}
            //保存完清除内存
            if (mType == 0) {
                // The bitmaps are released once they have been copied into pkgIcons.
                bitmapCache.clear();
            }
			InputCoreManager.emojiPkgManager.save();

		}
	}
    /**
     * Takes a snapshot of the id-to-icon pairs by position while pkgIds still has its old order.
     * pkgIcons must have at least as many entries as pkgIds.
     */
    public final void cachePreviews() {
        bitmapCache = new HashMap<String,Bitmap>();
        for (int i = 0; i < InputCoreManager.emojiPkgManager.pkgIds.get(EmojiTabDefaults.tabKey(mType)).size(); i++) {
            String preTag = InputCoreManager.emojiPkgManager.pkgIds.get(EmojiTabDefaults.tabKey(mType)).get(i);
            Bitmap pic = InputCoreManager.emojiPkgManager.pkgIcons.get(EmojiTabDefaults.tabKey(mType)).get(i);
            bitmapCache.put(preTag, pic);
        }
    }
}
