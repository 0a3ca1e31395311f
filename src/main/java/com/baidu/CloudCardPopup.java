/*
 * Shows a row of swipeable cloud suggestion cards in a pop-up window above the keyboard, with one
 * page for each service whose isCard2Click is true. showCards does its work on the main thread
 * through the handler. It opens the window, rebuilds the card arrays when the service list changes
 * and selects the page for the requested index. The pager adapter creates a card's view on demand
 * and queues a load for each page that still holds the placeholder. processQueue sends one request
 * at a time, gated by cardRequestEnabled, and each result is written back on the main thread.
 */
package com.baidu;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.input.ime.cloudinput.CardInfo;
import com.baidu.input.ime.cloudinput.CloudOutputService;
import com.baidu.input.layout.widget.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import com.baidu.input_heisha.ImeService;
import com.baidu.input_heisha.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class CloudCardPopup extends RelativeLayout implements CloudCardView.CardDismissListener, OnPageChangeListener {

    /**
     * Preference key. While its value is true, which is the default, the swipe hint is built and
     * shown; the first page selection by the user sets it to false.
     */
    private static final int IME_CARD_SHOW_HINT_YET = 225;

    private ImeService imeService;

    private InputController anchorProvider;
    private AnchorPopupWindow popupWindow;

    private CloudCardView[] cardViews;
    private CloudOutputService[] cloudOutputServices;
    private CardPagerAdapter adapter;
    private CardInfo[] cardInfos;
    /**
     * Shared placeholder put in every slot of cardInfos. Slots are tested by reference against it,
     * so any stored result, including null, marks a slot as no longer needing a load.
     */
    private final CardInfo emptyCard = new CardInfo();

    private boolean viewsInitialized = false;

    private ViewPager viewPager;

    private Handler mHandler;
    private ImageOptions imageOptions;

    /**
     * Only the services with isCard2Click true, in their original order; the pager has one page
     * per entry.
     */
    private CloudOutputService[] filteredServices;
    /**
     * Maps a pager position to that service's index in the full, unfiltered array given to
     * showCards. It is filled by filterClickable.
     */
    private int[] cardIndexMap;

    private OnPageChangeListener pageChangeListener;

    private RelativeLayout hintView;

    /**
     * True only while showCards moves the pager itself, so onPageSelected can tell that move from
     * a user swipe.
     */
    private boolean selectingFromCode;

    private UnselectCardListener unselectCardListener;

    /**
     * Gate that allows only one card request at a time. processQueue closes it, and a request's
     * callback, a task that sends no request, or showCards opens it again.
     */
    private volatile boolean cardRequestEnabled;

    /**
     * FIFO of card loads waiting for the gate. loadCard adds tasks and processQueue takes them.
     */
    private Queue<CardPagerAdapter.CardLoadTask> pendingLoads;

    /**
     * Opaque light grey drawn behind the pager.
     */
    private int backgroundColor = 0xFFECECEC;

    public interface UnselectCardListener {
        void onUnselect();
    }

    public CloudCardPopup(ImeService service) {
        super(service);

        imeService = service;

        init(service);
    }

    private void init(ImeService service) {
        anchorProvider = service.imeController;
        mHandler = new Handler();

        setAnimation(null);
        popupWindow = new AnchorPopupWindow(this, 0, 0);
        popupWindow.setAnimationStyle(0);
        // The window starts untouchable; show switches touch on.
        popupWindow.setTouchable(false);
        popupWindow.setBackgroundDrawable(null);
        popupWindow.setClippingEnabled(false);
        popupWindow.setOutsideTouchable(false);
        // Taps that reach this layout rather than a card's own buttons close the pop-up.
        setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        pendingLoads = new LinkedList<CardPagerAdapter.CardLoadTask>();
    }

    private void createImageOptions(Context context) {
        imageOptions = new ImageOptions.Builder().showImageOnLoading(R.drawable.loading_bg_big)
            .showImageOnFail(R.drawable.loading_bg_big).scaleType(ImageView.ScaleType.FIT_XY).build();
    }

    /**
     * Builds the view tree once per show cycle: a bottom-aligned background of card height holding
     * the pager, an optional hint at the right edge and a one-pixel separator along the top.
     * dismiss clears viewsInitialized, so the next show rebuilds the tree.
     */
    private void setupViews(final ImeService service) {
        if (viewsInitialized) {
            return;
        }

        createImageOptions(service);

        final RelativeLayout bg = new RelativeLayout(service);
        final RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, getCardHeight());
        param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bg.setBackgroundColor(backgroundColor);
        addView(bg, param);

        viewPager = new ViewPager(service);
        viewPager.setId(Math.abs((int)System.currentTimeMillis()));

        viewPager.setOnPageChangeListener(this);
        adapter = new CardPagerAdapter();
        viewPager.setAdapter(adapter);

        viewPager.setClipToPadding(false);
        // Side paddings scale with the font-size setting. With clipToPadding off, the wider right
        // padding leaves part of the next card visible. For example, density 2 and scale 1 give 13
        // px on the left and 40 px on the right, and the gap between pages equals the left
        // padding.
        final float scale = ImeEnv.getFontSize() / ImeEnv.baseScale;
        final int paddingLeft = (int)(ImeEnv.density * 6.5 * scale);
        final int paddingRight = (int)(ImeEnv.density * 20 * scale);
        viewPager.setPadding(paddingLeft, 0, paddingRight, 0);
        viewPager.setPageMargin(paddingLeft);

        final RelativeLayout.LayoutParams vpParam = new RelativeLayout.LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        vpParam.topMargin = getTopMargin();
        vpParam.bottomMargin = getBottomMargin();
        bg.addView(viewPager, vpParam);

        // The hint exists only while the preference is still true. It starts hidden and sits in
        // the right padding strip, vertically centred over the visible edge of the next card.
        if (PrefsHolder.prefs.getBoolean(IME_CARD_SHOW_HINT_YET, true)) {
            hintView = new RelativeLayout(service);
            hintView.setVisibility(GONE);
            final RelativeLayout.LayoutParams hintParam = new RelativeLayout.LayoutParams(paddingRight,
                LayoutParams.WRAP_CONTENT);
            hintParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            hintParam.addRule(RelativeLayout.CENTER_VERTICAL);
            bg.addView(hintView, hintParam);

            ImageView iv = new ImageView(service);
            iv.setImageResource(R.drawable.sug_card_hint);
            hintView.addView(iv);
        }

        View sep = new View(service);
        sep.setBackgroundColor(0x1a000000);
        bg.addView(sep, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));

        // The layout draws nothing itself; only its children draw.
        setWillNotDraw(true);
        viewsInitialized = true;
    }

    private void showHint() {
        if (hintView != null) {
            hintView.setVisibility(VISIBLE);
        }
    }

    private void hideHint() {
        if (hintView != null) {
            hintView.setVisibility(GONE);
        }
    }

    public void setUnSelectCardListener(UnselectCardListener listener) {
        this.unselectCardListener = listener;
    }

    /**
     * Removes the views and drops every card array, so the next showCards with a non-null array
     * rebuilds all pages. pendingLoads is cleared; the gate is left as it is.
     */
    public final void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            // Clears the showing flag that show sets when it displays the window.
            InputCoreManager.imeService.imeController.popupController.setShowing(false);
        }

        if (viewsInitialized) {
            removeAllViews();
            viewsInitialized = false;
            imageOptions = null;
            ImageLoader.release(getContext());
        }
        adapter = null;
        viewPager = null;
        cardViews = null;
        cardInfos = null;
        cloudOutputServices = null;
        cardIndexMap = null;
        pendingLoads.clear();

        if (unselectCardListener != null) {
            unselectCardListener.onUnselect();
        }
    }

    public final boolean isShowing() { return popupWindow != null && popupWindow.isShowing(); }

    public void setOnPageChangeListener(OnPageChangeListener listener) { pageChangeListener = listener; }

    /**
     * The work is posted to the main handler, so callers on any thread see its effects later, in
     * posting order. idx indexes services, and that count includes entries that are not cards.
     */
    public void showCards(final CloudOutputService[] services, final int windowHeight, final int idx, final boolean smooth) {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                if (!isShowing()) {
                    show(windowHeight);
                }

                // Arrays.equals compares element by element, so passing the same services again
                // keeps the loaded cards and only changes the selected page.
                if (!Arrays.equals(services, cloudOutputServices)) {  // update cloud services and card views
                    final CloudOutputService[] filteredSevs = filterClickable(services);
                    final int len = filteredSevs.length;
                    final CardInfo[] cards = new CardInfo[len];
                    // Every slot starts as the placeholder, so instantiateItem queues a load for
                    // each page as the pager creates it.
                    Arrays.fill(cards, emptyCard);
                    final CloudCardView[] cardViews = new CloudCardView[len];
                    for (int i = 0; i < len; i++) {
                        cardViews[i] = new CloudCardView(getContext(), filteredSevs[i], CloudCardPopup.this, imageOptions);
                    }

                    // Queued tasks refer to old positions, so they are dropped before the arrays
                    // are swapped. The adapter is notified only after all the new arrays are in
                    // place.
                    pendingLoads.clear();
                    cloudOutputServices = services;
                    cardInfos = cards;
                    CloudCardPopup.this.cardViews = cardViews;
                    adapter.notifyDataSetChanged();

                    filteredServices = filteredSevs;
                    // The hint is shown only when there is a second card to swipe to.
                    if (PrefsHolder.prefs.getBoolean(IME_CARD_SHOW_HINT_YET, true)
                            && !ArrayUtils.isEmpty(filteredSevs) && 1 < filteredSevs.length) {
                        showHint();
                    }
                }

                // Counts the card services before idx to get the pager position. With services [A
                // card, B not, C card] and idx 2, A is counted, C stops the loop, and curIdx is 1,
                // which is C's page. With idx 1 (B) the result is also 1, the next card after B.
                // If idx is past every card, curIdx equals the card count and isValidIndex rejects
                // it.
                int curIdx = 0;
                for (int i = 0; i < cloudOutputServices.length; i++) {
                    if (cloudOutputServices[i].isCard2Click()) {
                        if (i >= idx) {
                            break;
                        }
                        ++curIdx;
                    }
                }

                if (isValidIndex(curIdx)) {
                    // setCurrentItem reports the change through onPageSelected. The flag stops
                    // that report from counting as a user swipe, which would clear the hint
                    // preference.
                    selectingFromCode = true;
                    viewPager.setCurrentItem(curIdx, smooth);
                    selectingFromCode = false;
                }

                // Reopens the gate. This does not drain the queue; the next loadCard or callback
                // does.
                setEnableCardRequest(true);
            }
        });
    }

    /**
     * Reads and writes of the gate are synchronized on this pop-up, so a callback thread and the
     * main thread see the same value.
     */
    private boolean isCardRequestEnabled() {
        synchronized (this) {
            return cardRequestEnabled;
        }
    }

    private void setEnableCardRequest(boolean enabled) {
        synchronized (this) {
            cardRequestEnabled = enabled;
        }
    }

    /**
     * True only for an in-range slot that still holds the placeholder object itself. It is false
     * once any result, even null, has been stored, and false when cardInfos is null or empty.
     */
    private boolean isPlaceholder(int index) { return isValidIndex(index) && emptyCard == cardInfos[index]; }

    private boolean isValidIndex(int index) { return !ArrayUtils.isEmpty(cardInfos) && 0 <= index && index < cardInfos.length; }

    /**
     * Keeps only card services and, as a side effect, records each one's original index in
     * cardIndexMap. For [A card, B not, C card] it returns [A, C] and sets cardIndexMap to [0, 2].
     * A null or empty input gives an empty array and leaves cardIndexMap unchanged.
     */
    private CloudOutputService[] filterClickable(CloudOutputService[] services) {
        if (!ArrayUtils.isEmpty(services)) {
            final List<CloudOutputService> sevs = new ArrayList<CloudOutputService>();
            final List<Integer> indices = new ArrayList<Integer>();
            for (int i = 0; i < services.length; i++) {
                if (services[i].isCard2Click()) {
                    sevs.add(services[i]);
                    indices.add(i);
                }
            }

            final CloudOutputService[] array = new CloudOutputService[sevs.size()];
            cardIndexMap = new int[array.length];
            for (int i = 0; i < sevs.size(); i++) {
                array[i] = sevs.get(i);
                cardIndexMap[i] = indices.get(i);
            }
            return array;
        } else {
            return new CloudOutputService[0];
        }
    }

    /**
     * The window is opened only when the candidate view is attached to a window and shown.
     * Otherwise this call prepares the layout and updates the window but does not open it.
     */
    private void show(int windowHeight) {
        if (!viewsInitialized) {
            setupViews(imeService);
            viewsInitialized = true;
        }

        setVisibility(View.VISIBLE);

        if (popupWindow != null) {
            if (!popupWindow.isShowing() && anchorProvider != null) {
                final View anchor = anchorProvider.getCurrentCandidateView();
                if (anchor != null && anchor.getWindowToken() != null && anchor.isShown()) {
                    popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 0);
                    // Set only when the window was actually opened here; dismiss clears it.
                    InputCoreManager.imeService.imeController.popupController.setShowing(true);
                }
            }

            // The position is applied after showAtLocation, which placed the window at 0,0 with no
            // gravity.
            popupWindow.setTouchable(true);
            updatePosition(windowHeight);
        }

        invalidate();
    }

    /**
     * Bottom-aligns the pop-up at windowHeight across the keyboard width. For example,
     * windowHeight 1200 and a card height of 300 give y = 900.
     */
    private void updatePosition(int windowHeight) {
        if (popupWindow != null && anchorProvider != null && anchorProvider.getCurrentCandidateView() != null) {
            final int viewHeight = getViewHeight();
            popupWindow.update(AppContext.keyboardLeft, windowHeight - viewHeight,
                AppContext.keyboardRight - AppContext.keyboardLeft, viewHeight);
        }
    }

    /**
     * Total pop-up height is the top margin plus the bottom margin plus the card content height.
     * For example, 8 + 20 + 150 gives 178 px.
     */
    private int getCardHeight() {
        return getTopMargin() + getBottomMargin()
            + getResources().getDimensionPixelSize(R.dimen.card_content_height);
    }

    private int getTopMargin() {
        return getResources().getDimensionPixelSize(R.dimen.card_margin_top);
    }

    /**
     * The bottom margin grows when the keyboard's bottom padding, less the icon margin, is larger
     * than the default. With a default of 8, bottomPadding 30 and an icon margin of 10, the margin
     * is 20.
     */
    private int getBottomMargin() {
        return Math.max(getResources().getDimensionPixelSize(R.dimen.card_margin_bottom),
            InputCoreManager.bottomPadding - getResources().getDimensionPixelSize(R.dimen.card_icon_margin));
    }

    private int getViewHeight() {
        return getCardHeight();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pageChangeListener == null) return;
        pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    /**
     * Pager positions count only card pages. The position is translated through cardIndexMap, so
     * the outer listener sees the index in the full service array.
     */
    @Override
    public void onPageSelected(int position) {
        if (pageChangeListener != null && position < cardIndexMap.length) {
            pageChangeListener.onPageSelected(cardIndexMap[position]);
        }

        // The first user selection hides the hint and clears the preference for good, so later
        // pop-ups never build it.
        if (!selectingFromCode && PrefsHolder.prefs.getBoolean(IME_CARD_SHOW_HINT_YET, true)) {
            hideHint();
            PrefsHolder.prefs.putBoolean(IME_CARD_SHOW_HINT_YET, false).apply();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageChangeListener == null) return;
        pageChangeListener.onPageScrollStateChanged(state);
    }

    /**
     * Each page is the inflated root of a card view, and that root is also the page's key object.
     * Views are added on demand and removed when the pager drops them, while the card objects and
     * their loaded info stay in the arrays.
     */
    class CardPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return ArrayUtils.isEmpty(cardViews) ? 0 : cardViews.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (!ArrayUtils.isEmpty(cardViews) && position < cardViews.length) {
                final ViewGroup vg = cardViews[position].getView();
                container.addView(vg);
                // A page recreated after its load has finished is not loaded again; only pages
                // still holding the placeholder queue a request.
                if (emptyCard == cardInfos[position]) {
                    loadCard(position);
                }
                return vg;
            }
            return super.instantiateItem(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Queues a load for a placeholder slot and tries to start it. The callback posts the write
         * to the main thread, which checks again that the pop-up is showing and the index is in
         * range, because dismiss may have cleared the arrays in the meantime. Whether or not the
         * result is used, the callback reopens the gate and starts the next queued task.
         */
        private void loadCard(final int index) {
            if (isPlaceholder(index)) {
                final CloudResultCallback<CardInfo> callback = new CloudResultCallback<CardInfo>() {

                    @Override
                    public void onResult(final int cardIndex, final CardInfo result) {
                        if (isValidIndex(cardIndex)) {
                            mHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    if (isShowing() && isValidIndex(cardIndex)) {
                                        cardInfos[cardIndex] = result;
                                        cardViews[cardIndex].setCardInfo(result);
                                    }
                                }
                            });
                        }

                        setEnableCardRequest(true);
                        processQueue();
                    }
                };

                // The word is read now from the card's service and kept in the task.
                final CardLoadTask task = new CardLoadTask(index, callback, cardViews[index].getService().word);
                pendingLoads.offer(task);
                processQueue();
            }
        }

        // runs one queued card request at a time
        private void processQueue() {
            // Closing the gate before running the task keeps a second request from starting until
            // the callback or the task itself reopens it.
            if (isCardRequestEnabled() && !pendingLoads.isEmpty()) {
                setEnableCardRequest(false);
                final CardLoadTask task = pendingLoads.poll();
                task.run();
            }
        }

        /**
         * One pending request for a pager position. It checks the slot again when it runs, because
         * the slot may have been filled, or the arrays cleared, while it waited.
         */
        class CardLoadTask implements Runnable {
            final int id;
            final CloudResultCallback<CardInfo> callback;
            final String word;

            public CardLoadTask(int id, CloudResultCallback<CardInfo> callback, String word) {
                this.id = id;
                this.callback = callback;
                this.word = word;
            }

            @Override
            public void run() {
                if (isPlaceholder(id)) {
                    new CloudController().request(new WordCloudTask(callback, 3,
                        id, word));
                } else {
                    // A task that sends nothing must reopen the gate and move on itself, or the
                    // rest of the queue would stay waiting.
                    setEnableCardRequest(true);
                    processQueue();
                }
            }
        }
    }

    /**
     * Called by a card view when its input or action button is pressed.
     */
    @Override
    public void onDismiss() {
        dismiss();
    }
}
