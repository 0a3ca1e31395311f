/*
 * Shows search results as a horizontal RecyclerView inside a container view, with headerCount
 * header slots first and then one slot per CardBean. updateCards stores the search key and card
 * type, resets the adapter, caches and scroll, and bindHolder either reattaches a view from
 * viewCache or asks the CardRenderer to render one, handing the result to the main thread. Card
 * clicks are routed by cardType to image sharing, large-image preview or video playback. A single
 * selectedHolder tracks the highlighted card, and user scrolling or releasing the share popup
 * clears it. A static count lets the last released controller release the image loader.
 */
package com.baidu;

import com.baidu.util.Base64Encoder;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.input.common.imageloader.ImageType;
import com.baidu.input.ime.searchservice.bean.CardBean;
import com.baidu.input.ime.searchservice.bean.ImageBean;
import com.baidu.input.ime.searchservice.card.module.Sharer;
import com.baidu.input.layout.share.ShareInfo;
import com.baidu.input_heisha.R;
import com.baidu.mint.render.view.MintLayout;
import com.baidu.mint.render.view.MintVideoView;
import com.baidu.util.PixelUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A controller manages search card display.
 */
public class SearchCardController {
	/**
	 * Both constructors increment this and onRelease decrements it; ImageLoader.release runs only
	 * when the decrement reaches zero.
	 */
	private static final AtomicInteger sInstanceCount = new AtomicInteger(0);

	/**
	 * Settings for the three-argument constructor: a null config or a null renderer or listener
	 * keeps the defaults (factory renderer, headerCount 1, mode 0, no listener).
	 */
	public static class ControllerConfig {
		public CardRenderer renderer = null;
		public int headerCount = 1;
		public int mode;
		public CardSelectListener listener;
	}

	public interface CardSelectListener {
		void onCardSelected(CardBean bean);
	}

	class BaseViewHolder extends RecyclerView.ViewHolder {

		public BaseViewHolder(View itemView) {
			super(itemView);
		}
	}

	/**
	 * One card slot, which shows the loading or error preview until a rendered card view is
	 * attached into contentLayout; the selected flag always mirrors selectedMark's visibility.
	 */
	class CardViewHolder extends BaseViewHolder implements View.OnClickListener {
		private SearchStatusView preview;
		private boolean selected = false;
		final ViewGroup contentLayout;
		final ImageView selectedMark;
		final ImageView localMark;

		public CardViewHolder(View itemView) {
			super(itemView);
			contentLayout = (ViewGroup) itemView.findViewById(R.id.display);
			selectedMark = (ImageView) itemView.findViewById(R.id.selectedImg);
			localMark = (ImageView) itemView.findViewById(R.id.localImg);
			preview = new SearchStatusView(itemView.findViewById(R.id.preview));
			// Reads the outer container, so holders can only be built once the controller's
			// constructor has set it.
			Rect padding = CardUtils.getCardPadding(container.getContext());
			contentLayout.setPadding(padding.left, padding.top, padding.right, padding.bottom);
		}

		/**
		 * Called when binding a position that has no cached view, so stale content from a recycled
		 * holder is hidden while the render runs.
		 */
		private void resetView() {
			contentLayout.setVisibility(View.GONE);
			localMark.setVisibility(View.GONE);
			preview.showLoading();
		}

		private void showFailed() {
			contentLayout.setVisibility(View.GONE);
			localMark.setVisibility(View.GONE);
			preview.showError();
		}

		/**
		 * The width goes back to WRAP_CONTENT so the rendered card sizes the slot, and the card is
		 * detached first because a cached view may still sit in another holder's layout; Android
		 * throws if a view that has a parent is added again.
		 */
		private void attachCard(View card, boolean isLocal) {
			resetWidth(itemView);

			preview.hide();
			contentLayout.setVisibility(View.VISIBLE);
			localMark.setVisibility(isLocal ? View.VISIBLE : View.GONE);
			removeViewFromParent(card);
			contentLayout.removeAllViews();
			contentLayout.addView(card);
		}

		/**
		 * Guarded so that repeated calls do not reapply the mark and background.
		 */
		private void selectItem() {
			if (isSelected()) return;
			selectedMark.setVisibility(View.VISIBLE);
			contentLayout.setBackgroundResource(R.drawable.search_cover);
			selected = true;
		}

		private void deselectItem() {
			if (!isSelected()) return;
			selectedMark.setVisibility(View.GONE);
			contentLayout.setBackgroundColor(Color.TRANSPARENT);
			selected = false;
		}

		private boolean isSelected() {
			return selected;
		}

		@Override
		public void onClick(View v) {
			final int position = getAdapterPosition();
			// getAdapterPosition is -1 when the holder is detached, and getCard treats every
			// position below headerCount (including -1) as the header and returns null.
			final CardBean card = adapter.getCard(position);
			// The listener hears about every click, including those that shouldIgnoreClick then
			// drops.
			if (selectListener != null) {
				selectListener.onCardSelected(card);
			}
			if (CardUtils.shouldIgnoreClick(card)) { return; }
			if (cardType == 3) {
				// The tag is the card index without the header offset, set in bindHolder, whereas
				// position is the adapter position.
				final int cardPosition = (Integer) v.getTag();
				handleCardClick(card, position, cardPosition);
			} else if (cardType == 2) {
				handlePreviewClick(v);
			}
		}

		/**
		 * For two specific target packages the image is fetched and sent straight to a share
		 * method, unless checkLoginOrVip intercepts the click. In all other cases the click
		 * toggles selection: a selection on another holder is cleared first, and the card becomes
		 * selected only after its share image has loaded.
		 */
		private void handleCardClick(final CardBean card, final int position, final int cardPosition) {
			if (AppContext.getTargetPackage().equals("com.tencent.mm") || AppContext.getTargetPackage().equals(
							"com.tencent.mobileqq")) {
				if (checkLoginOrVip()) { return; }
				downloadForShare(card.getJsonObject(), new ImageFetchCallback() {

					@Override
					public void onFailed() {
					}

					@Override
					public void onLoaded(File file, ImageType imageType) {
						ShareInfo info = buildShareInfo(file.getAbsolutePath(), imageType);
						if (info != null) {
							// Picks between the two Sharer methods by the same package check as
							// above.
							if (AppContext.getTargetPackage().equals("com.tencent.mobileqq")) {
								((Sharer) shareController).shareToQQ(info);
							} else {
								((Sharer) shareController).shareToWX(info);
							}
						}
					}
				});
			} else {
				if (selectedHolder != this) { clearSelection(); }
				if (!isSelected()) {
					// Set before the programmatic scroll so that onScrolled does not clear the
					// selection it is about to make; onScrollStateChanged resets it on idle, drag
					// or settle.
					autoScrolling = true;
					recyclerView.scrollToPosition(position);
					downloadForShare(card.getJsonObject(), new ImageFetchCallback() {
						@Override
						public void onFailed() {
						}

						@Override
						public void onLoaded(File file, ImageType imageType) {
							// If the fetch fails, onFailed does nothing, so the card is never
							// selected and no share view opens.
							if (file == null) return;

							selectedHolder = CardViewHolder.this;
							selectItem();
							if (imageType == ImageType.IMAGE) {
								shareImage(file.getAbsolutePath(), false);
							} else {
								shareImage(file.getAbsolutePath(), true);
							}
						}
					});
				} else {
					clearSelection();
				}
			}

			// Both event logs are sent only in mode 0, while the 50201 log below is sent in every
			// mode.
			if (mode == 0) {
				LogCollector.getInstance().log(50121, AppContext.getTargetPackage());
				LogCollector.getInstance().log(50125,
								TypeEvent.TYPE_NAMES[3] + "_1016_-1_" + cardPosition + "_" + searchKey);
			}
			LogCollector.getInstance().log(50201,
							searchKey + "_"
											+ card.getJsonObject().optString("pic") + "_"
											+ cardPosition);
		}

		/**
		 * @return true for intercept the click event
		 * false for process the click event
		 */
		private boolean checkLoginOrVip() {
			// Returns whatever EmojiGuide.show(false) reports; the service is notified and a log
			// sent only when the manager is available and registered, and this does not affect the
			// result.
			AcsManager manager = AcsManager.getInstance(AppContext.imeService);
			boolean configLoaded = manager.isAvailable()
							&& manager.isServiceRegistered();
			if (configLoaded) {
				ShareDelegate.onServiceReady();
				LogCollector.getInstance().log(50134, AppContext.getTargetPackage());
			}
			EmojiGuide emojiGuide = new EmojiGuide(AppContext.imeService.softKeyboardView.getHostView());
			return emojiGuide.show(false);
		}

		private void handlePreviewClick(View v) {
			// Uses the card index from the tag, which matches the order of the lists built in
			// setPreviewUrls.
			final int position = (Integer) v.getTag();
			if (previewer != null) {
				previewer.setPosition(position);
				previewer.showPreview(v);
			}
			if (mode == 0) {
				StatisticsManager.getInstance().count(490);
				LogCollector.getInstance().log(50125,
								TypeEvent.TYPE_NAMES[2] + "_1015_-1_" +
												position + "_" + searchKey);
			}
		}

		/**
		 * @param position index among the cards, header excluded.
		 * @return always false.
		 */
		public boolean playVideoAt(int position) {
			// Converts a card index to an adapter position: with headerCount 1, index 2 becomes
			// position 3, and getCard subtracts the offset again to read cards[2].
			position = position + headerCount;
			final CardBean card = adapter.getCard(position);
			playVideo(card, position);
			return false;
		}

		/**
		 * Works like the non-package branch of handleCardClick, but shares the card's "share_info"
		 * string at once. If that key is missing, the scroll has already happened while selection
		 * stays unchanged.
		 */
		private void playVideo(final CardBean card, final int position) {
			StatisticsManager.getInstance().count(680);
			if (selectedHolder != this) {
				clearSelection();
			}
			if (selected) {
				clearSelection();
			} else {
				autoScrolling = true;
				recyclerView.scrollToPosition(position);
				try {
					final String share = card.getJsonObject().getString("share_info");
					selectedHolder = this;
					selectItem();
					shareController.shareVideo(share);
				} catch (JSONException e) {
					//ignore
				}
			}
		}
	}

	/**
	 * View type 0 covers the first headerCount positions and type 1 covers the cards.
	 */
	class CardAdapter extends RecyclerView.Adapter {

		private CardBean[] cards;

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createHolder(parent, viewType);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			bindHolder((BaseViewHolder) holder, position);
		}

		private CardAdapter(CardBean[] cards) {
			setCards(cards);
		}

		private void setCards(CardBean[] cards) {
			this.cards = cards;
		}

		public CardBean getCard(int position) {
			if (getItemViewType(position) == 0) {
				// 0 refers the header.
				return null;
			}
			// Assumes position - headerCount is inside cards; getItemCount keeps bound positions
			// within that range.
			position = position - headerCount;
			return cards[position];
		}

		@Override
		public int getItemViewType(int position) {
			if (position < headerCount) {
				return 0;
			}
			return 1;
		}

		/**
		 * The header view is inflated once and reused for every header holder, and its
		 * SearchTabController is kept so onRelease can release it.
		 */
		public SearchCardController.BaseViewHolder createHolder(ViewGroup parent,
						int viewType) {
			if (viewType == 0) {
				if (headerView == null) {
					headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout
									.search_service_card_list, parent, false);
					headerHolders.add(new SearchTabController(headerView));
					CardStyler.apply(headerView, CardUtils.getHeaderStyle
									(container.getResources()));
				}
				return new SearchCardController.BaseViewHolder(headerView);
			} else {
				View view = LayoutInflater.from(parent.getContext()).inflate(R.layout
								.search_service_card_item, parent, false);
				// Width is set here with the current cardType and set again on each bind, because
				// updateCards can change cardType for holders that already exist.
				setCardWidth(view);
				if (mode != 1) {
					CardStyler.apply(view,
								CardUtils.getItemStyle(container.getResources()));
				}
				return new SearchCardController.CardViewHolder(view);
			}
		}

		/**
		 * Maps the adapter position to a card index, e.g. headerCount 1 and position 4 give
		 * cards[3] and viewCache key 3. A cached view is reattached directly; otherwise the slot
		 * shows loading and a render is started. Click wiring depends on cardType: 1 has no clicks
		 * and no selection, 4 uses listeners on the card view itself, and the others tag the item
		 * with the card index and use the holder as listener.
		 */
		public void bindHolder(BaseViewHolder holder, int position) {
			if (1 != getItemViewType(position)) {
				return;
			}
			CardViewHolder viewHolder = (CardViewHolder) holder;
			setCardWidth(viewHolder.itemView);
			// Positions before headerCount belong to the header
			position = position - headerCount;
			if (cards[position] == null) {
				return;
			}

			final View card = viewCache.get(position);
			if (card != null) { // cached
				viewHolder.attachCard(card, cards[position].isLocal());
				// The video click listener from the original render captured the holder of that
				// time, so a cached video card is rebound to the current holder.
				if (cardType == 4) {
					bindVideoClick(viewHolder, position, card);
				}
			} else { // not cached
				viewHolder.resetView();
				loadCardAsync(viewHolder, cards[position].getTemplateId(),
								cards[position].getJsonObject(), position, cards[position].isLocal());
			}
			if (1 == cardType) {
				viewHolder.deselectItem();
				viewHolder.itemView.setOnClickListener(null);
				viewHolder.itemView.setOnLongClickListener(null);
			} else if (cardType != 4) {
				viewHolder.itemView.setTag(position);
				viewHolder.itemView.setOnClickListener(viewHolder);
			}
		}

		@Override
		public int getItemCount() {
			// When isArrayEmpty reports no cards, only the header slots are counted.
			return ListUtils.isArrayEmpty(cards) ? headerCount : cards.length + headerCount ;
		}
	}

	/**
	 * Sets only right offsets: adapter position 0 gets the value passed as leftSpacing, and every
	 * other item gets itemSpacing unless cardType is 5.
	 */
	class SpacingDecoration extends RecyclerView.ItemDecoration {
		private final int itemSpacing;
		private final int edgeSpacing;

		public SpacingDecoration(int leftSpacing, int itemSpacing) {
			this.edgeSpacing = leftSpacing;
			this.itemSpacing = itemSpacing;
		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			int position = parent.getChildAdapterPosition(view);
			if (position == 0) {
				outRect.right = edgeSpacing;
			} else {
				if (hasRightSpacing()) {
					outRect.right = itemSpacing;
				} else {
					outRect.right = 0;
				}
			}
		}
	}

	private RecyclerView recyclerView;
	private View headerView;
	private List<SearchTabController> headerHolders = new ArrayList<>();
	private View tipView;
	private final ViewGroup container;
	private CardAdapter adapter;
	/**
	 * Rendered card views keyed by card index, not adapter position; cleared whenever the card
	 * list changes and on release.
	 */
	private SparseArray<View> viewCache;
	private int headerCount = 1;
	private CardSelectListener selectListener = null;
	private int mode;
	private String searchKey;
	private int cardType;
	/**
	 * The only highlighted holder, or null; clearSelection is the single place that unsets it.
	 */
	private CardViewHolder selectedHolder;
	/**
	 * True only during programmatic scrolls, so that those scrolls keep the current selection.
	 */
	private boolean autoScrolling;
	private int cardWidth;
	private final int leftSpacing;

	private final int itemSpacing;
	private final int mRightPadding;
	/**
	 * Set only by the two-argument constructor; otherwise 0, which widens getFullWidth by that
	 * amount.
	 */
	private int extraSpacing;
	private VideoPlaybackManager videoManager = new VideoPlaybackManager();

	private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrolled(RecyclerView recyclerView, final int dx, final int dy) {
			super.onScrolled(recyclerView, dx, dy);
			// Any user-driven scroll clears the selection and closes the share view.
			if (!autoScrolling) {
				clearSelection();
			}
		}

		@Override
		public void onScrollStateChanged(RecyclerView rc, int newState) {
			super.onScrollStateChanged(rc, newState);
			if (newState == RecyclerView.SCROLL_STATE_IDLE) {
				int index = ((LinearLayoutManager) recyclerView
								.getLayoutManager()).findFirstVisibleItemPosition();
				// Index -1 (no visible item) leaves the return button unchanged.
				if (index >= 1) {
					showReturnButton();
				} else if (index == 0) {
					hideReturnButton();
				}
				videoManager.onScrollIdle(rc);
				autoScrolling = false;
			} else if (RecyclerView.SCROLL_STATE_DRAGGING == newState || RecyclerView.SCROLL_STATE_SETTLING == newState) {
				autoScrolling = false;
			}
		}
	};
	private CardRenderer renderer;

	private ImageBeanParser imageParser;
	private ShareController shareController;
	private LargeImagePreview previewer;
	private ImageView returnButton;

	private View.OnClickListener returnButtonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Left false so that this scroll back to the start also clears the selection.
			autoScrolling = false;
			recyclerView.smoothScrollToPosition(0);
			if (mode == 0) {
				LogCollector.getInstance().log(50102,
								TypeEvent.TYPE_NAMES[cardType]);
			}
		}
	};

	/**
	 * initViews runs before the renderer exists, which works because rendering starts only on
	 * bind. This constructor creates no previewer, so preview clicks do nothing and
	 * closeLargeImageWindow returns false.
	 */
	public SearchCardController(ViewGroup container, int cardWidth,
					ControllerConfig config) {
		sInstanceCount.addAndGet(1);

		this.container = container;
		this.cardWidth = cardWidth;
		leftSpacing = (int) PixelUtil.toPixelFromDIP(5f);
		itemSpacing = (int) PixelUtil.toPixelFromDIP(6.7);
		mRightPadding = (int) PixelUtil.toPixelFromDIP(10f);
		initViews();
		imageParser = new ImageBeanParser();
		shareController = createShareController(container);
		if (config != null && config.renderer != null) {
			renderer = config.renderer;
		} else {
			renderer = createRenderer(container);
		}
		if (config != null && config.listener != null) {
			selectListener = config.listener;
		}

		if (config != null) {
			headerCount = config.headerCount;
			mode = config.mode;
		}
	}

	private ShareController createShareController(ViewGroup container) {
		Sharer shareController = new Sharer(container.getContext());
		// Releasing the pointer on the share popup counts as dismissing it, so the highlighted
		// card is deselected.
		shareController.setOnPointReleaseListener(new ShareListPopup.OnPointReleaseListener() {
			@Override
			public void onClick() {
				clearSelection();
			}
		});
		return shareController;
	}

	private CardRenderer createRenderer(ViewGroup container) {
		return CardRendererFactory.create(container.getContext());
	}

	/**
	 * Unlike the other constructor, this one also sets extraSpacing and a LargeImagePreview, and
	 * fixes mode at 0.
	 */
	public SearchCardController(ViewGroup container, int cardWidth) {
		sInstanceCount.addAndGet(1);

		this.cardWidth = cardWidth;
		this.container = container;

		leftSpacing = (int) PixelUtil.toPixelFromDIP(5f);
		itemSpacing = (int) PixelUtil.toPixelFromDIP(6.7);
		mRightPadding = (int) PixelUtil.toPixelFromDIP(10f);
		extraSpacing = (int) PixelUtil.toPixelFromDIP(2.5);
		initViews();
		renderer = createRenderer(container);
		imageParser = new ImageBeanParser();
		shareController = createShareController(container);
		previewer = new LargeImagePreview(container.getContext());
		mode = 0;
	}

	private void initViews() {
		viewCache = new SparseArray<>(15);
		recyclerView = (RecyclerView) container.findViewById(R.id.recycler_view);
		recyclerView.setClipToPadding(false);
		// The IndexOutOfBoundsException that a layout pass can throw is logged and swallowed
		// instead of crashing.
		LinearLayoutManager layoutManager = new LinearLayoutManager(container
						.getContext(), LinearLayoutManager.HORIZONTAL, false
		) {
			@Override
			public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
				try {
					super.onLayoutChildren(recycler, state);
				} catch (IndexOutOfBoundsException e) {
					DebugLog.i(e);
				}
			}
		};
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.addItemDecoration(new SpacingDecoration(leftSpacing, itemSpacing));
		recyclerView.addOnScrollListener(scrollListener);
		// Starts with an empty array, so only the header slots show until updateCards runs.
		adapter = new CardAdapter(new CardBean[0]);
		recyclerView.setAdapter(adapter);

		returnButton = (ImageView) container.findViewById(R.id.image_return);
		returnButton.setOnClickListener(returnButtonClickListener);

		show();
	}

	private void showGuideTip() {
		// Preference 0 starts true and is set false once the tip inflates, so the tip appears at
		// most once; after inflation the stub leaves the hierarchy and the null check blocks a
		// second inflate.
		if (PrefsHolder.prefs.getBoolean(0, true)) {
			ViewStub stub = (ViewStub) container.findViewById(R.id.view_stub);
			if (stub != null) {
				stub.setOnInflateListener(new ViewStub.OnInflateListener() {
					@Override
					public void onInflate(ViewStub stub, final View inflated) {
						TextView guideText = (TextView) inflated.findViewById(R.id.text);
						if (guideText != null) {
							guideText.getPaint().setFakeBoldText(true);
						}
						inflated.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								inflated.setVisibility(View.GONE);
							}
						});
						tipView = inflated;
						PrefsHolder.prefs.putBoolean(0, false).apply();
					}
				});
				stub.inflate();
			}
		}
	}

	private void hideGuideTip() {
		if (tipView != null) {
			tipView.setVisibility(View.GONE);
		}
	}

	private void showReturnButton() {
		if (returnButton.getVisibility() != View.VISIBLE) {
			returnButton.setVisibility(View.VISIBLE);
		}
	}

	private void hideReturnButton() {
		if (returnButton.getVisibility() == View.VISIBLE) {
			returnButton.setVisibility(View.GONE);
		}
	}

	private void show() {
		container.setVisibility(View.VISIBLE);
	}

	/**
	 * cardType is stored before setBeans because setBeans, setCardWidth and bindHolder all read
	 * it. The guide tip is shown only in mode 0 when there are at least two cards.
	 */
	public void updateCards(int cardType, CardBean[] beans, String toSearchKey) {
		this.searchKey = toSearchKey;
		this.cardType = cardType;
		show();
		setBeans(beans);
		if (mode == 0 && !ListUtils.isArrayEmpty(beans) && beans.length >= 2) {
			showGuideTip();
		}
	}

	public void hide() {
		videoManager.release();
		hideGuideTip();
		// INVISIBLE keeps the container's layout space while making isShowing return false.
		container.setVisibility(View.INVISIBLE);
	}

	public boolean isShowing() {
		return container.getVisibility() == View.VISIBLE;
	}

	public boolean closeLargeImageWindow() {
		return previewer != null && previewer.dismissPreview();
	}

	public final void release() {
		onRelease();
	}

	private void onRelease() {
		videoManager.release();
		viewCache.clear();
		recyclerView.removeOnScrollListener(scrollListener);
		if (!ListUtils.isListEmpty(headerHolders)) {
			for (SearchTabController holderController : headerHolders) {
				holderController.release();
			}
			headerHolders.clear();
		}
		if (renderer != null) {
			renderer.release();
		}
		if (previewer != null) {
			previewer.release();
		}
		if (sInstanceCount.decrementAndGet() == 0) {
			ImageLoader.release(container.getContext());
		}
	}

	/**
	 * The cache is cleared because its keys are card indices of the previous list. Videos are
	 * released and the list scrolls back to the start without clearing any selection.
	 */
	private void setBeans(final CardBean[] beans) {
		hideReturnButton();
		videoManager.release();
		viewCache.clear();
		if (adapter == null) {
			adapter = new CardAdapter(beans);
			recyclerView.setAdapter(adapter);
		} else {
			adapter.setCards(beans);
			adapter.notifyDataSetChanged();
		}
		autoScrolling = false;
		recyclerView.scrollToPosition(0);

		if (cardType == 2 && previewer != null) setPreviewUrls(beans);
	}

	private void loadCardAsync(final CardViewHolder holder, final String templateId,
					final JSONObject json, final int position, final boolean isLocal) {
		CardRenderer.RenderCallback renderListener = new CardRenderer.RenderCallback() {
			@Override
			public void onRendered(final View card, final String message) {
				// The render callback may arrive on another thread, and the views must be touched
				// on the main thread.
				runOnUiThread(container, new Runnable() {
					@Override
					public void run() {
						resetWidth(holder.itemView);
						if (card != null) {
							// The view is cached before it is attached, so a later rebind of this
							// card index reuses it instead of rendering again.
							viewCache.put(position, card);
							bindVideo(position, card, holder);
							updateClickable(card, templateId);
							holder.attachCard(card, isLocal);
						} else {
							holder.showFailed();
						}
					}
				});
			}

			@Override
			public void onFailed(String message) {
				runOnUiThread(container, new Runnable() {
					@Override
					public void run() {
						holder.showFailed();
					}
				});
			}
		};
		// Passes the computed target width and the base cardWidth; calcCardWidth reads the JSON's
		// size for some card types.
		renderer.render(templateId, position, json, calcCardWidth(json),
						getCardWidth(), renderListener);
	}

	/**
	 * Acts only when the card is a ViewGroup whose first child is a MintVideoView. The video is
	 * registered under its card index and the card click toggles playback, and the card at index 0
	 * starts playing on its own.
	 */
	private void bindVideo(final int horizontalIndex, final View card, final CardViewHolder holder) {
		if(card == null){
			return;
		}
		// bind video card: the video is the first child
		View maybeVideo = card instanceof ViewGroup ? ((ViewGroup)card).getChildAt(0)
						: null;
		if (maybeVideo != null && maybeVideo instanceof MintVideoView) {
			final MintVideoView videoView = (MintVideoView)maybeVideo;
			videoManager.addVideo(horizontalIndex, videoView);
			card.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					holder.playVideoAt(horizontalIndex);
					// A video playing with sound is paused by a click; otherwise any current video
					// is paused first and this one is played.
					if (videoView.isPlaying() && !videoView.isSilentPlaying()) {
						videoManager.pause();
					} else {
						videoManager.pause();
						videoManager.play(videoView, horizontalIndex);
					}
				}
			});
			if (horizontalIndex == 0) {
				videoManager.autoPlay(horizontalIndex);
			}
		}
	}

	private void updateClickable(View view, String templateId) {
		// Applies only in mode 1 to templates that CardUtils marks, and then only to MintLayout
		// views.
		if (mode != 1 || !CardUtils.shouldDisableClick(templateId)) {
			return;
		}
		if (view == null) { return; }
		if (view instanceof MintLayout) {
			view.setClickable(false);
		}
	}

	private int calcCardWidth(JSONObject data) {
		// Types 2 to 4 keep the data's aspect ratio: width 300, height 200 and cardWidth 150 give
		// 300 * 150 / 200 = 225, truncated by integer division. A missing key falls through to the
		// normal width.
		if (2 == cardType || 3 == cardType || 4 == cardType) {
			try {
				int w = data.getInt("width");
				int h = data.getInt("height");
				return w * getCardWidth() / h;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (5 == cardType) {
			return getFullWidth();
		}
		return getNormalWidth();
	}

	private int getCardWidth() {
		return cardWidth;
	}

	/**
	 * Width left after the padding, the header and the spacings: a 1080-pixel list with no
	 * padding, a 200-pixel header and spacings of 15, 20 and 8 gives 837.
	 */
	private int getFullWidth() {
		final int cliend = recyclerView.getWidth()
						- recyclerView.getPaddingLeft()
						- recyclerView.getPaddingRight();
		return cliend - (headerView != null ? headerView.getWidth() : 0) - leftSpacing -
						itemSpacing - extraSpacing;
	}

	/**
	 * Same as getFullWidth but subtracts mRightPadding instead of extraSpacing, leaving room after
	 * the card.
	 */
	private int getNormalWidth() {
		final int clientWidth = recyclerView.getWidth()
						- recyclerView.getPaddingLeft()
						- recyclerView.getPaddingRight();
		return clientWidth - (headerView != null ? headerView.getWidth() : 0)
						- leftSpacing - itemSpacing - mRightPadding;
	}

	private void runOnUiThread(View view, final Runnable task) {
		// Runs inline on the main thread; from any other thread the task is posted to the view's
		// queue.
		if (Looper.getMainLooper() != Looper.myLooper()) {
			view.post(new Runnable() {
				@Override
				public void run() {
					task.run();
				}
			});
		} else {
			task.run();
		}
	}

	private void closeShareView() {
		shareController.closeShareView();
	}

	public void clearSelection() {
		if (selectedHolder != null) {
			selectedHolder.deselectItem();
			closeShareView();
			selectedHolder = null;
		}
	}

	private boolean hasRightSpacing() {
		return cardType != 5;
	}

	private void bindVideoClick(final CardViewHolder holder, final int position,
					final View itemView) {
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				View maybeVideo = ((ViewGroup) itemView).getChildAt(0);
				if (maybeVideo == null || !(maybeVideo instanceof MintVideoView)) {
					return;
				}
				MintVideoView videoView = (MintVideoView)maybeVideo;
				holder.playVideoAt(position);
				if (videoView.isPlaying() && !videoView.isSilentPlaying()) {
					videoManager.pause();
				} else {
					videoManager.pause();
					videoManager.play(videoView, position);
				}
			}
		});
	}

	private void setCardWidth(View view) {
		if (2 == cardType) {
			setViewWidth(view, ViewGroup.LayoutParams.WRAP_CONTENT);
		} else if (3 == cardType) {
			setViewWidth(view, ViewGroup.LayoutParams.WRAP_CONTENT);
		} else if (5 == cardType) {
			setViewWidth(view, getFullWidth());
		} else {
			setViewWidth(view, getNormalWidth());
		}
	}

	/**
	 * Changes the layout params and requests a layout only when the width differs, so repeated
	 * binds do not trigger extra layout passes.
	 */
	private void setViewWidth(View view, int width) {
		if (view.getLayoutParams().width != width) {
			view.getLayoutParams().width = width;
			view.requestLayout();
		}
	}

	private void resetWidth(View view) {
		setViewWidth(view, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Both lists run parallel to beans, with null where parsing fails, so preview position i
	 * always matches card index i.
	 */
	private void setPreviewUrls(CardBean[] beans) {
		ArrayList<String> imageUrls = new ArrayList<>();
		ArrayList<String> smallUrls = new ArrayList<>();
		// Every bean is added to the preview lists.
		for (int i = 0; i < beans.length; ++i) {
			CardBean cardBean = beans[i];
			imageUrls.add(getLargeImageUrl(cardBean.getJsonObject()));
			smallUrls.add(getImageUrl(cardBean.getJsonObject()));
		}
		previewer.setImages(imageUrls, smallUrls);
	}

	/**
	 * Wraps the local path in JSON under "gif" or "image", then Base64-encodes the UTF-8 text for
	 * the share controller; a JSONException means nothing is shared.
	 */
	private void shareImage(String path, boolean isGif) {
		try {
			JSONObject json = new JSONObject();
			if (isGif) {
				json.put("gif", path);
			} else {
				json.put("image", path);
			}
			shareController.shareInImage(new EncodedResult<>(Base64Encoder.B64Encode(json
							.toString(), "UTF-8")));
		} catch (JSONException e) {
		}
	}

	private void downloadForShare(JSONObject json, ImageFetchCallback callback) {
		if (callback == null) {
			return;
		}
		// When no share URL can be parsed, no fetch starts and the callback is never called.
		ImageBean bean = imageParser.parse(json);
		if (bean != null && !TextUtils.isEmpty(bean.getShareUrl())) {
			ImageLoader
							.with(container.getContext())
							.load(bean.getShareUrl())
							.fetch(callback);
		}
	}

	/**
	 * Returns null for a null or empty path. Any type other than IMAGE is sent under "gif",
	 * matching shareImage's choice.
	 */
	private ShareInfo buildShareInfo(String path, ImageType type) {
		if (path == null || path.isEmpty()) {
			return null;
		}

		JSONObject json = new JSONObject();
		try {
			if (type == ImageType.IMAGE) {
				json.put("image", path);
			} else {
				json.put("gif", path);
			}
			return new ShareInfoParser().parse(json.toString());
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * Returns null when the JSON cannot be parsed into an ImageBean; the same holds for
	 * getImageUrl.
	 */
	private String getLargeImageUrl(JSONObject json) {
		ImageBean bean = imageParser.parse(json);
		if (bean != null) {
			return bean.getLargeImageUrl();
		}
		return null;
	}

	private String getImageUrl(JSONObject json) {
		ImageBean bean = imageParser.parse(json);
		if (bean != null) {
			return bean.getUrl();
		}
		return null;
	}

	private void removeViewFromParent(View card) {
		ViewGroup oldParent = (ViewGroup) card.getParent();
		if (oldParent != null) {
			oldParent.removeView(card);
		}
	}
}
