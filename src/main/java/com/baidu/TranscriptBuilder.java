/*
 * Turns recognized sentences into speaker paragraphs. buildParagraphs groups consecutive sentences
 * by speaker id, using the speaker map of a MeetingDetail. buildParagraphsFromDetail picks a mode.
 * Without voice-print data it returns one paragraph with the local user's sentences, looked up by
 * CUID prefix. With that data, buildVoicePrintParagraphs makes one paragraph per speaker segment,
 * then one trailing paragraph of the caller's last-paragraph sentences that no segment claimed.
 */
package com.baidu;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TranscriptBuilder {

    /**
     * Returns an empty list when the speaker map is null or the first sentence's speaker is
     * missing from it. A later unknown speaker still starts a paragraph, with its id but no name
     * or color. Example: speakers A, A, B, A give three paragraphs of two, one and one sentences.
     */
    public List<Paragraph> buildParagraphs(List<Sentence> sentences, MeetingDetail detail) {
        List<Paragraph> paragraphs = new ArrayList<>();
        Map<String, SpeakerInfo> speakers = detail.getSpeakers();
        if (speakers == null) {
            return paragraphs;
        }

        if (sentences != null && sentences.size() > 0) {
            Paragraph currentParagraph = new Paragraph();
            StringBuilder sb = new StringBuilder();

            String speakerUid = sentences.get(0).getSpeakerId();
            SpeakerInfo speaker = speakers.get(speakerUid);
            if (speaker == null) {
                return paragraphs;
            }

            currentParagraph.setSpeakerId(speakerUid);
            currentParagraph.setSpeakerName(speaker.getName());
            currentParagraph.setColorIndex(speaker.getColorIndex());
            currentParagraph.addSentence(sentences.get(0));
            sb.append(sentences.get(0).getContent());
            paragraphs.add(currentParagraph);

            for (int i = 1; i < sentences.size(); i++) {
                Sentence sentence = sentences.get(i);
                // On a speaker change, the gathered text is written to the closing paragraph
                // before the buffer is cleared; the final paragraph gets its text after the loop.
                if (!currentParagraph.getSpeakerId().equals(sentence.getSpeakerId())) {
                    currentParagraph.setContent(sb.toString());
                    sb.setLength(0);
                    currentParagraph = new Paragraph();

                    speakerUid = sentence.getSpeakerId();
                    SpeakerInfo nextSpeaker = speakers.get(speakerUid);
                    currentParagraph.setSpeakerId(speakerUid);
                    if (nextSpeaker != null) {
                        currentParagraph.setSpeakerName(nextSpeaker.getName());
                        currentParagraph.setColorIndex(nextSpeaker.getColorIndex());
                    }
                    currentParagraph.addSentence(sentence);
                    paragraphs.add(currentParagraph);
                } else {
                    currentParagraph.addSentence(sentence);
                }
                sb.append(sentence.getContent());
            }
            currentParagraph.setContent(sb.toString());
        }

        return paragraphs;
    }

    public List<Paragraph> buildParagraphsFromDetail(MeetingDetail detail, ArrayList<Paragraph> paragraphList) {
        List<Paragraph> paragraphs = new ArrayList<>();
        List<SpeakerSegment> speakerSegments = detail.getSpeakerSegments();
        Map<String, SpeakerInfo> speakers = detail.getSpeakers();

        // return if voice-print is not enabled.
        if (!detail.isVoicePrintMode() || speakerSegments == null || speakerSegments.isEmpty()) {
            if (speakers != null) {
                SpeakerInfo speaker = speakers.get(MeetingUtils.getCuidPrefix());
                if (speaker != null) {
                    List<Sentence> sentences = speaker.getSentences();
                    Paragraph paragraph = buildSingleParagraph(sentences);
                    // Replaces the list buildSingleParagraph attached with a fresh ArrayList copy
                    // of the speaker's sentences.
                    paragraph.setSentences(new ArrayList<>(sentences));
                    paragraphs.add(paragraph);
                }
            }
            return paragraphs;
        }

        return buildVoicePrintParagraphs(speakerSegments, paragraphList);
    }

    /**
     * Concatenates contents with no separator and attaches the given list itself; null sentences
     * give a paragraph with nothing set.
     */
    public Paragraph buildSingleParagraph(List<Sentence> sentences) {
        Paragraph paragraph = new Paragraph();
        if (sentences != null) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < sentences.size(); i++) {
                sb.append(sentences.get(i).getContent());
            }
            paragraph.setContent(sb.toString());
            paragraph.setSentences(sentences);
        }
        return paragraph;
    }

    public List<Paragraph> buildVoicePrintParagraphs(List<SpeakerSegment> speakerSegments, ArrayList<Paragraph> paragraphList) {
        List<Paragraph> paragraphs = new ArrayList<>();
        // collectSentenceIds adds one paragraph per speaker segment and returns the ids they
        // claimed. With no ids or no caller paragraphs, only those segment paragraphs are
        // returned.
        List<String> segSeqIds = collectSentenceIds(speakerSegments, paragraphs);

        boolean segSeqIdsError = segSeqIds.isEmpty();
        if (paragraphList == null || paragraphList.isEmpty() || segSeqIdsError) {
            return paragraphs;
        }

        // Serializes the in-place removal with any other block synchronized on Paragraph.class.
        synchronized (Paragraph.class) {
            List<Sentence> remainedSentences = removeSentencesByIds(segSeqIds, paragraphList);
            paragraphs = mergeSentencesIntoParagraph(remainedSentences, paragraphs);
        }
        return paragraphs;
    }

    /**
     * Appends one paragraph with no speaker set, holding the given sentences in order. It is added
     * even for an empty list, with empty content.
     */
    private List<Paragraph> mergeSentencesIntoParagraph(List<Sentence> sentenceList, List<Paragraph> paragraphs) {
        Paragraph remainedParagraph = new Paragraph();
        StringBuffer sb = new StringBuffer();
        for (Sentence sentence : sentenceList) {
            sb.append(sentence.getContent());
            remainedParagraph.addSentence(sentence);
        }

        remainedParagraph.setContent(sb.toString());
        sb.setLength(0);
        paragraphs.add(remainedParagraph);
        return paragraphs;
    }

    public List<String> collectSentenceIds(List<SpeakerSegment> speakerSegments, List<Paragraph> paragraphs) {
        List<String> segSeqIds = new ArrayList<>();
        if (speakerSegments == null || speakerSegments.isEmpty()) {
            return segSeqIds;
        }

        StringBuffer segContent = new StringBuffer();
        // Every segment but the last becomes a paragraph and contributes its ids; null segments
        // are skipped. segContent is cleared after each segment, so text does not carry into the
        // next paragraph.
        for (int i = 0; i < speakerSegments.size() - 1; i++) {
            SpeakerSegment speakerSegment = speakerSegments.get(i);
            if (speakerSegment != null) {

                Paragraph paragraph = new Paragraph();
                paragraph.setSpeakerId(speakerSegment.getSpeakerId());
                paragraph.setSpeakerName(speakerSegment.getSpeakerName());
                paragraph.setColorIndex(speakerSegment.getColorIndex());
                for (Sentence sentence : speakerSegment.getSentences()) {
                    paragraph.addSentence(sentence);
                    segContent.append(sentence.getContent());
                    segSeqIds.add(sentence.getSentenceId());
                }

                paragraph.setContent(segContent.toString());
                paragraphs.add(paragraph);
                segContent.setLength(0);
            }
        }

        SpeakerSegment lastSegment = speakerSegments.get(speakerSegments.size() - 1);
        if (lastSegment != null) {
            // A last segment with an empty speaker id is merged into the previous paragraph
            // without collecting its ids, so removeSentencesByIds leaves those sentences in the
            // trailing paragraph too. With no previous paragraph it falls to the else branch and
            // becomes a paragraph with an empty id.
            if (TextUtils.isEmpty(lastSegment.getSpeakerId()) && !paragraphs.isEmpty()) { //可能是这样的[],[1]
                int lastIndex = paragraphs.size() - 1;
                Paragraph last = paragraphs.get(lastIndex);
                for (Sentence sentence : lastSegment.getSentences()) {
                    last.addSentence(sentence);
                    segContent.append(sentence.getContent());
                }
                String content = last.getContent() + segContent.toString();
                last.setContent(content);
                segContent.setLength(0);
            } else { //可能是这样的[0]，[1,2]，[3]
                Paragraph paragraph = new Paragraph();
                paragraph.setSpeakerId(lastSegment.getSpeakerId());
                paragraph.setSpeakerName(lastSegment.getSpeakerName());
                paragraph.setColorIndex(lastSegment.getColorIndex());
                for (Sentence sentence : lastSegment.getSentences()) {
                    paragraph.addSentence(sentence);
                    segContent.append(sentence.getContent());
                    segSeqIds.add(sentence.getSentenceId());
                }
                paragraph.setContent(segContent.toString());
                paragraphs.add(paragraph);
                segContent.setLength(0);
            }
        }
        return segSeqIds;
    }

    private List<Sentence> removeSentencesByIds(List<String> ids, List<Paragraph> paragraphs) {
        // Only the caller's last paragraph is searched. The list its getSentences returns is
        // modified through the iterator, each sentence checked against every id, and that same
        // list is returned. The caller has already ensured paragraphs is non-empty.
        List<Sentence> remainedSentences = paragraphs.get(paragraphs.size() - 1).getSentences();
        Iterator<Sentence> iterator = remainedSentences.iterator();

        while (iterator.hasNext()) {
            Sentence sentence = iterator.next();
            for (String id : ids) {
                if (TextUtils.equals(id, sentence.getSentenceId())) {
                    iterator.remove();
                    break;
                }
            }
        }
        return remainedSentences;
    }
}
