/*
 * Builds a voice card that can stack a row of emoji candidates above an area of emotion image
 * results, choosing which parts appear from bits of cardType. initLayout adds a 1-pixel divider,
 * then the emoji row, then the result area. execute then runs loadCards, which gathers cards from
 * up to three sources into one shared list and hands them to EmotionResultLoader once every source
 * has reported. A pending counter shared by the callbacks decides when that hand-off happens, and
 * mainThreadRunner lets the loader run work on the main thread. For a "get" command, selecting a
 * card clears the composing text and release finishes it.
 */
package com.baidu;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.input.cocomodule.browser.BrowseParam;
import com.baidu.input.ime.searchservice.bean.CardBean;
import com.baidu.input_heisha.R;
import com.baidu.util.ColorPicker;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class EmotionAssociationCard extends BaseCardView {

    /**
     * Set only by checkComposing for a "get" command; it gates composing-text changes on card
     * selection and in release.
     */
    private boolean composingEnabled = false;
    /**
     * Copy of the AR resources given to the constructor; loadCards reads it only when flag 1024 is
     * set.
     */
    private final List<ArResourceInfo> arResources = new ArrayList<>();
    private String keyword;
    /**
     * Source of the emoji candidates; may be null, and is read only when flag 64 is set.
     */
    private KeywordCandidateFinder cardConfig;
    /**
     * Created only when the emoji row exists; it is hidden after any task run through
     * mainThreadRunner.
     */
    private ImageView loadingImage;
    private EmojiCardAdapter emotionCard;
    private EmotionResultLoader resultLoader;
    private TranslateCardProvider searchClient;
    /**
     * Handed to EmotionResultLoader so its work runs on the main thread; tasks that arrive after
     * the card is cancelled are dropped, and each task that runs hides the loading image.
     */
    private ValueConsumer<Runnable> mainThreadRunner = new ValueConsumer<Runnable>() {
        @Override
        public void accept(Runnable runnable) {
            postToMain(runnable);
        }

        public void postToMain(final Runnable runnable) {
            // A fresh Handler on the main looper is made for every post, so this works from any
            // calling thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (mCancel) return;
                    runnable.run();
                    if (loadingImage != null) {
                        loadingImage.setVisibility(View.GONE);
                    }
                }
            });
        }
    };

    /**
     * Voice-command form: cardType 4 with the command's keyword; flag 64 is unset, so the null
     * finder is never read and no emoji row is built.
     */
    public EmotionAssociationCard(Rect dockRect, ViewGroup viewGroup, VoiceCommand.Host presenterRef, VoiceCommand parsedResult) {
        this(dockRect, viewGroup, presenterRef, parsedResult, null, 4, parsedResult.getKeyword(), null);
    }

    public EmotionAssociationCard(Rect dockRect,
                                  ViewGroup viewGroup,
                                  VoiceCommand.Host callback,
                                  VoiceCommand command,
                                  KeywordCandidateFinder keywordCandidate,
                                  int cardType,
                                  String keyword,
                                  List<ArResourceInfo> arResourceInfos) {
        super(dockRect, viewGroup.getContext(), viewGroup, callback);
        checkComposing(command);
        this.cardType = cardType;
        this.cardConfig = keywordCandidate;
        this.keyword = keyword;
        // Only a non-empty list is copied; otherwise arResources stays empty and loadCards skips
        // the flag-1024 source.
        if(!ArrayUtils.isEmpty(arResourceInfos)){
            arResources.addAll(arResourceInfos);
        }
        searchClient = new TranslateCardProvider();
    }

    @Override
    protected void initLayout() {
        // Order matters: addEmojiCard must run before addResultView, because addLoadingImage only
        // adds the loading image when emotionCard already exists, and the result area's top margin
        // assumes the divider and the emoji row sit above it.
        addDivider();
        if (hasEmojiType()) {
            addEmojiCard(cardConfig, hasArType());
        }
        if (hasArType()) {
            addResultView();
        }
        show();
    }

    private boolean hasEmojiType() {
        return hasFlag(64);
    }

    private boolean hasArType() {
        // 1540 is 4 | 512 | 1024, so any of the three sources loadCards queries turns on the
        // result area.
        return hasFlag(1540);
    }

    private int getArHeight() {
        return hasArType() ? getBaseHeight() : 0;
    }

    private int getBaseHeight() {
        // Calls the superclass height directly; going through getRequiredHeight would reach this
        // class's override, which calls back into getArHeight and so into this method again.
        return super.getRequiredHeight();
    }

    private int getEmojiHeight() {
        return hasEmojiType() ? getItemHeight() : 0;
    }

    private int getItemHeight() {
        // The game floating-candidate state gets taller rows, 55 dp against 42 dp, both scaled by
        // density; e.g. 42 × 2.0 = 84 px.
        float itemHeight;
        if (InputCoreManager.imeService != null && InputCoreManager.imeService.getCurentState() == InputCoreManager.imeService.getGameFloatCandState()) {
            itemHeight = 55f;
        } else {
            itemHeight = 42f;
        }

        return (int) (itemHeight * InputCoreManager.getDensity());
    }

    @Override
    protected int getRequiredHeight() {
        // Sums the result area, the emoji row and the 1-pixel divider, grows the sum by 5% when
        // enlarged, then adds the background's vertical padding; e.g. 200 and 84 px give 285, or
        // 285 × 21 / 20 = 299 after integer division when enlarged.
        int height;
        if (isEnlarged()) {
            height = (getArHeight() + getEmojiHeight() + 1) * 21 / 20;
        } else {
            height = getArHeight() + getEmojiHeight() + 1;
        }
        Drawable background = getBackgroundDrawable();
        if (background != null) {
            Rect rect = new Rect();
            background.getPadding(rect);
            height +=  rect.top + rect.bottom;
        }

        return height;
    }

    private void addDivider() {
        int dividerColor;
        // The default skin uses a fixed color; other skins reuse the unselected color with its
        // alpha replaced by 51.
        if (isDefaultSkin()) {
            dividerColor = -2762273;
        } else {
            dividerColor = UiUtils.replaceAlpha(ColorPicker.getUnSelectedColor(), 51);
        }
        View divider = new View(getContext());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        divider.setBackgroundColor(dividerColor);
        addView(divider, lp);
    }

    private void addEmojiCard(KeywordCandidateFinder keywordCandidate, boolean separator) {
        // The adapter's remove callback closes this whole card; separator is true when a result
        // area follows below the row.
        Runnable onRemove = new Runnable() {
            @Override
            public void run() {
                remove();
            }
        };
        emotionCard = new EmojiCardAdapter(keywordCandidate.getResults(), onRemove, separator, isDefaultSkin());
        View view = new EmojiCardView(getContext(), emotionCard);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getItemHeight());
        // Leaves the 1-pixel divider visible above the emoji row.
        lp.topMargin = 1;
        view.setBackgroundResource(R.color.voice_card_sub_background);
        addView(view, lp);
    }

    private void addResultView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View result = inflater.inflate(R.layout.emotion_search_result, null);
        RelativeLayout content = (RelativeLayout) result.findViewById(R.id.content);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getBaseHeight());
        // Places the result area below the divider and the emoji row, whose height is 0 when flag
        // 64 is unset.
        lp.topMargin = getEmojiHeight() + 1;
        addLoadingImage(content);
        addView(result, lp);
        resultLoader = new EmotionResultLoader(getContext(), content, getBaseHeight(), keyword, createClickListener(), mainThreadRunner);
    }

    @Override
    protected void onAttachedHook() {
        super.onAttachedHook();
        // The statistics count is added only for cards that include the flag-4 search source.
        if (hasFlag(4)) {
            StatisticsManager.getInstance().addCount(458);
        }
    }

    @Override
    public void detach() {
        super.detach();
    }

    private Drawable loadingDrawable(int resid, int color) {
        Context context = getContext();
        // The default skin uses the drawable as shipped; other skins tint it with the given color.
        return isDefaultSkin() ? ResourceDrawables.getDrawable(context, resid) : CardStyler.getTintedDrawable(context, resid, color);
    }

    private void addLoadingImage(RelativeLayout emotionResultLayout)
    {
        // emotionCard is non-null only when the emoji row was built first in initLayout, so
        // result-only cards show no loading image.
        if(emotionCard != null){
            loadingImage = new ImageView(getContext());
            loadingImage.setImageDrawable(loadingDrawable(R.drawable.loading_pictures, ColorPicker.getUnSelectedColor()));
            loadingImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);

            emotionResultLayout.addView(loadingImage, lp);
        }
    }

    @Override
    public void execute() {
        super.execute();
        loadCards();
    }

    // each source raises the pending count; the cards are shown once it drops back to zero
    private void loadCards() {
        // Every source appends to this one list, and each write synchronizes on it because results
        // arrive through callbacks.
        final List<CardBean> results = new ArrayList<>();
        final AtomicInteger pending = new AtomicInteger(0);
        // This first increment is a guard released by the final finishPending call, so a source
        // that reports at once cannot bring the count to zero before later sources register; e.g.
        // with flags 1024 and 4 the count goes 1, 2, 1, 2, 1 and reaches 0 only when the search
        // callback reports.
        addPending(pending);
        // Without a result area there is nothing to fill, so no source is queried.
        if (isNotNull(resultLoader)) {
            if (hasFlag(512)) {
                addPending(pending);
                EmojiManager.getInstance(getContext()).loadRemoteEmojis(new ListResultCallback<ArResourceInfo>() {
                    @Override
                    public void onResult(List<ArResourceInfo> arResourceInfos) {
                        synchronized (results) {
                            EmotionAssociationCard.addArCards(arResourceInfos, results, getItemHeight());
                        }
                        // Counts down whether or not the remote list held any usable entries.
                        finishPending(pending, results);
                    }
                });
            }
            if (hasFlag(1024)) {
                // Local AR resources are converted on the spot; the pending pair around them keeps
                // the counting the same as for the other sources.
                if(!ArrayUtils.isEmpty(arResources)){
                    addPending(pending);
                    synchronized (results) {
                        EmotionAssociationCard.addArCards(arResources, results, getItemHeight());
                    }
                    finishPending(pending, results);
                }
            }
            if (hasFlag(4)) {
                addPending(pending);
                Callback<CardBean[]> callback = new Callback<CardBean[]>() {
                    @Override
                    public void onSuccess(CardBean[] cardBeans) {
                        handleCards(cardBeans);
                    }

                    @Override
                    public void onFailure(int code, String errorInfo) {
                        // A failed search still counts down, so the other sources' cards are
                        // shown.
                        finishPending(pending, results);
                    }

                    public void handleCards(CardBean[] cardBeans) {
                        // An empty reply adds nothing but still counts down.
                        if (ArrayUtils.isArrayEmpty(cardBeans)) {
                            finishPending(pending, results);
                        } else {
                            synchronized (results) {
                                // Clears the shared list before adding the search cards, so
                                // whatever it held is replaced by them.
                                results.clear();
                                for (CardBean cardBean : cardBeans) {
                                    results.add(cardBean);
                                }
                            }
                            finishPending(pending, results);
                        }
                    }
                };
                // The shared list is passed to the search client along with the callback.
                searchCards(keyword, results, callback);
            }
            // Releases the guard taken at the start.
            finishPending(pending, results);
        }
    }

    // at most three local cards, followed by one space card before the remote ones
    public static void addArCards(List<ArResourceInfo> arResourceInfos, List<CardBean> results, int width) {
        // Example: locals A, B, C, D and remotes X, Y give A, B, C, space, X, Y, with D dropped; a
        // remote met before any local gets no space, so X, A, Y gives X, A, space, Y; with locals
        // only, the space goes last. Entries that buildCardBean rejects are skipped.
        if(!ArrayUtils.isEmpty(arResourceInfos)){
            boolean emptyLine = true;
            boolean separator = false;
            int localCount = 0;

            for (ArResourceInfo arResourceInfo : arResourceInfos) {
                CardBean cardBean = buildCardBean(arResourceInfo);
                if(cardBean == null) continue;
                if (cardBean.isLocal()) {
                    if (localCount >= 3) continue;
                    separator = true;
                    ++localCount;
                } else {
                    if (emptyLine && separator) {
                        // The space card is square, width by width; if it cannot be created,
                        // emptyLine stays true and the next remote item tries again.
                        CardBean space = CardUtils.createSpaceCard(width, width);
                        if(space != null){
                            results.add(space);
                            emptyLine = false;
                        }
                    }
                }
                results.add(cardBean);
            }

            if (emptyLine && separator) {
                CardBean space = CardUtils.createSpaceCard(width, width);
                if(space != null)
                    results.add(space);
            }
        }
    }

    private void addPending(AtomicInteger pending) {
        pending.addAndGet(1);
    }

    private void finishPending(AtomicInteger pending, final List<CardBean> results) {
        // Only the call that brings the count to exactly zero posts the update; the list is copied
        // to an array when the posted task runs, not when it is queued.
        int remaining = pending.addAndGet(-1);
        if (remaining == 0 && isNotNull(resultLoader)) {
            post(new Runnable() {
                @Override
                public void run() {
                    resultLoader.updateCards(results.toArray(new CardBean[]{}));
                }
            });
        }
    }

    public static CardBean buildCardBean(ArResourceInfo arResourceInfo) {
        // Returns null for a null info, a zero width or height, an empty url, or a JSON error;
        // otherwise it wraps the image as a card with id "1016" whose picture, share and original
        // fields all point at the same url and whose size fields repeat width and height.
        if (arResourceInfo != null && arResourceInfo.height != 0 && arResourceInfo.width != 0 && !TextUtils.isEmpty(arResourceInfo.url)) {
            try {
                JSONObject jb = new JSONObject();
                jb.put("tplid", 1016);
                jb.put("tpln", "表情");
                jb.put("action_config", new JSONObject());
                jb.put("intent", "");
                jb.put("width", arResourceInfo.width);
                jb.put("height", arResourceInfo.height);
                jb.put("o_width", arResourceInfo.width);
                jb.put("o_height", arResourceInfo.height);
                // A null key falls back to "default ar" for both query and keyword.
                jb.put("query", arResourceInfo.key == null ? "default ar" : arResourceInfo.key);
                jb.put("keyword", arResourceInfo.key == null ? "default ar" : arResourceInfo.key);
                jb.put("body_content", "\n");
                jb.put("pic", arResourceInfo.url);
                jb.put("share_pic", arResourceInfo.url);
                jb.put("original_pic", arResourceInfo.url);
                JSONObject sharejb = new JSONObject();
                sharejb.put("image", arResourceInfo.url);
                jb.put("share_info", sharejb);
                return new CardBean("1016", arResourceInfo.isLocal, jb);
            } catch (JSONException e) {

            }
        }
        return null;
    }

    private void searchCards(String keyword, List<CardBean> results, Callback<CardBean[]> callback) {
        searchClient.fetchCardsWithHistory(3, -1, this.keyword, false, false, results, callback);
    }

    private boolean hasFlag(int flag) {
        // True when any bit of flag is set in cardType, so a combined mask such as 1540 matches if
        // just one of its bits is present.
        return (flag & cardType) != 0;
    }

    private SearchCardController.CardSelectListener createClickListener() {
        // The "more" card closes this card and opens a full search for keyword: a browse page when
        // neither search candidates nor the search service are available, otherwise the search
        // service through a posted task. Any other card goes through onCardClick and, for "get"
        // commands, clears the composing text.
        return new SearchCardController.CardSelectListener() {
            @Override
            public void onCardSelected(CardBean card) {
                if (CardUtils.isMoreCard(card)) {
                    StatisticsManager.getInstance().addCount(558);
                    remove();
                    if(!InputCoreManager.imeService.isSearchCandAvailable() && !InputCoreManager.imeService.isSearchServiceOn()){
                        BrowseParam.Builder builder = new BrowseParam.Builder(0).setKeyword(keyword).setTitle(InputCoreManager.defaultTitle);
                        ActivityLauncher.openBrowseSearch(InputCoreManager.imeService, builder.build());
                    } else {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                InputCoreManager.imeService.goToSearchService(new SearchServiceParams.Builder()
                                        .setContent(keyword)
                                        .setType(3)
                                        .setShowHint(false).build());
                            }
                        });
                    }
                } else {
                    onCardClick();
                    if (composingEnabled) {
                        InputCoreManager.imeService
                                .getCurrentInputConnection()
                                .setComposingText("", 0);
                    }
                }
            }
        };
    }

    private void checkComposing(VoiceCommand command) {
        // A null command leaves composing disabled; only the action "get" enables it.
        if (command == null) {
            return;
        }
        if ("get".equals(command.getAction())) {
            composingEnabled = true;
        }
    }

    @Override
    protected void release() {
        // Finishes the composing text kept open for "get" commands, then lets the loader release
        // what it holds.
        removeAllViews();
        if (composingEnabled) {
            InputCoreManager.imeService
                    .getCurrentInputConnection()
                    .finishComposingText();
        }
        if (isNotNull(resultLoader)) {
            resultLoader.release();
        }
    }

    @Override
    public int getCommandType() {
        return 2;
    }

    @Override
    public int getComposingTextOperationResult() {
        return composingEnabled ? 1 : 0;
    }

    private String getTypeInfo() {
        // Builds one label for each set flag, for toString only.
        StringBuilder builder = new StringBuilder();
        if (hasFlag(4)) {
            builder.append(" 表情指令 ");
        }
        if (hasFlag(64)) {
            builder.append(" emoji、颜文字 ");
        }
        if (hasFlag(512)) {
            builder.append(" AR表情指令 ");
        }
        if (hasFlag(1024)) {
            builder.append(" AR表情联想 ");
        }
        return builder.toString();
    }

    @Override
    public String toString() {
        return "EmotionAssociationCard{" +
                "mKeyword='" + keyword + '\'' +
                "mCardType='" + getTypeInfo() + '\'' +
                '}';
    }

    private boolean isNotNull(Object o) {
        return o != null;
    }
}
