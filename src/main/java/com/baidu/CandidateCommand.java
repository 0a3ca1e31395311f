/*
 * Wraps an EmotionAssociationCard as a VoiceCommand. The constructor only stores its arguments.
 * execute builds the card, runs it and shows it, and dismiss and remove pass on to that card.
 * Before execute, or after an execute that had no container, there is no card, so dismiss and
 * remove do nothing.
 */
package com.baidu;

import android.graphics.Rect;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Shows the emoji / phrase candidates of a spoken keyword in a card above the keyboard (command
 * type 2). mask tells the card what it holds: 64 keyword candidates, 512 a custom phrase, 1024
 * emoji results, 4 a recogniser element.
 */
public class CandidateCommand implements VoiceCommand {
    private final Rect anchor;
    private final ViewGroup container;
    private final VoiceCommand.Host host;
    private final TextElement element;
    private final KeywordCandidateFinder finder;
    private final int mask;
    private final String keyword;
    private final ArrayList<ArResourceInfo> extraItems;
    /**
     * Stays null until execute has run with a non-null container.
     */
    private EmotionAssociationCard card;

    public CandidateCommand(Rect anchor, ViewGroup container, VoiceCommand.Host host, TextElement element,
                            KeywordCandidateFinder finder, int mask, String keyword, ArrayList<ArResourceInfo> extraItems) {
        this.anchor = anchor;
        this.container = container;
        this.host = host;
        this.element = element;
        this.finder = finder;
        this.mask = mask;
        this.keyword = keyword;
        this.extraItems = extraItems;
    }

    @Override
    public void execute() {
        // Without a container there is nowhere to put the card, so no card is made.
        if (container == null) {
            return;
        }
        // The command passes itself to the card, which can then reach back to it, for example to
        // getElement or getKeyword.
        card = new EmotionAssociationCard(anchor, container, host, this, finder, mask, keyword, extraItems);
        card.execute();
        card.show();
    }

    @Override
    public void dismiss() {
        if (card != null) {
            card.dismiss();
        }
    }

    @Override
    public void remove() {
        if (card != null) {
            card.remove();
        }
    }

    @Override
    public int getCommandType() {
        // Fixed at 2 for every instance, whatever the mask.
        return 2;
    }

    @Override
    public String getKeyword() {
        return keyword;
    }

    public TextElement getElement() {
        return element;
    }

    @Override
    public String toString() {
        return "CandidateCommand{" + keyword + ", mask=" + mask + "}";
    }
}
