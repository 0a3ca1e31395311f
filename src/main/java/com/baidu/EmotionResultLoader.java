/*
 * Drives a SearchCardController that renders CardBean arrays into a given container. The
 * constructor works out the controller's vertical space from the main height minus the container
 * padding and the card padding. updateCards() trims the array through filterCards() and then hands
 * the render to the supplied runner. release() drops the controller, so renders queued afterwards
 * do nothing.
 */
package com.baidu;

import android.content.Context;
import android.graphics.Rect;
import android.view.ViewGroup;

import com.baidu.input.ime.searchservice.bean.CardBean;

class EmotionResultLoader {

    private final String keyword;
    private final ViewGroup container;
    private final Context mContext;
    private ValueConsumer<Runnable> runner;
    private final SearchCardController.ControllerConfig viewConfig;
    private SearchCardController presenter;

    public EmotionResultLoader(Context context, ViewGroup container, int mainHeight,
                               String keyword, SearchCardController.CardSelectListener listener,
                               ValueConsumer<Runnable> mainThreadRunner) {
        mContext = context;
        this.keyword = keyword;
        this.container = container;
        this.runner = mainThreadRunner;
        Rect paddingRect = CardUtils.getCardPadding(container.getContext());
        // For example, a main height of 200 with container padding 4 and 4 and card padding 6 and
        // 6 leaves 200 - 8 - 12 = 180.
        final int verticalSpace = mainHeight
                - container.getPaddingTop() - container.getPaddingBottom()
                - paddingRect.top - paddingRect.bottom;
        CardRendererFactory renderer = CardRendererFactory.getInstance(context);
        SearchCardController.ControllerConfig config = new SearchCardController.ControllerConfig();
        config.renderer = renderer;
        config.listener = listener;
        config.headerCount = 0;
        config.mode = 1;

        viewConfig = config;
        presenter = new SearchCardController(container, verticalSpace, viewConfig);
    }

    public void updateCards(final CardBean[] cardBeans) {
        // Trimming happens on the caller's thread; only the controller update goes through the
        // runner.
        final CardBean[] realCards = filterCards(cardBeans);
        runner.accept(new Runnable() {
            @Override
            public void run() {
                // Null after release(), so a render that runs late is skipped.
                if (presenter != null) {
                    presenter.updateCards(3, realCards, keyword);
                }
            }
        });
    }

    // keeps at most ten cards, plus a slot for a trailing more card and one for a special template card
    private CardBean[] filterCards(CardBean[] cards) {
        // A null or empty array is returned unchanged. Example: 15 cards, the last a "more" card,
        // no special template. The limit is 11, so cards 0 to 10 are copied and slot 10 is
        // overwritten with the "more" card from index 14.
        if (ArrayUtils.isArrayEmpty(cards)) {
            return cards;
        }

        CardBean vipCard = cards[cards.length - 1];
        boolean hasCmp = false;
        if (vipCard != null && CardUtils.isMoreCard(vipCard)) {
            hasCmp = true;
        }

        boolean hasSpecialCard = false;
        for (CardBean card : cards) {
            if (card != null && CardUtils.isSpecialTemplate(card.getTemplateId())) {
                hasSpecialCard = true;
                break;
            }
        }

        int limit = calcLimit(hasCmp, hasSpecialCard);
        if (cards.length <= limit) {
            return cards;
        }

        CardBean[] limitedCards = new CardBean[limit];
        for (int i = 0; i < limitedCards.length; i++) {
            limitedCards[i] = cards[i];
        }
        if (hasCmp) {
            limitedCards[limitedCards.length - 1] = vipCard;
        }

        return limitedCards;
    }

    protected void release() {
        // Safe to call twice, because the second call finds presenter null.
        if (presenter != null) {
            presenter.release();
            presenter = null;
        }
    }

    private int calcLimit(boolean hasCmp, boolean hasSpecialCard) {
        return 10 + (hasCmp ? 1 : 0) + (hasSpecialCard ? 1 : 0);
    }

}
