/*
 * Turns the text of a recognised element into a CandidateCommand, but only when a
 * KeywordCandidateFinder has candidates for that text.
 */
package com.baidu;

import java.util.ArrayList;

/**
 * A spoken keyword that has phrase candidates: they are offered in a card.
 */
public class CandidateCommandFactory implements VoiceCommand.Factory {

    @Override
    public VoiceCommand create(Params params) {
        String text = TextElement.textOf(params.element);
        // Null or empty text gives no command, and so does a set flag 21.
        if (text == null || text.isEmpty() || AppContext.flagBoolArray[21]) {
            return null;
        }
        // Only the last 10 characters are looked up; for a 14-character text, substring(4) keeps
        // characters 4 to 13.
        if (text.length() > 10) {
            text = text.substring(text.length() - 10);
        }
        KeywordCandidateFinder finder = new KeywordCandidateFinder(text);
        if (!finder.hasCandidates()) {
            return null;
        }
        // params.element is cast to TextElement, so it must be one.
        return new CandidateCommand(params.anchor, params.container, params.listener, (TextElement) params.element,
                finder, 64, text, new ArrayList<ArResourceInfo>());
    }
}
