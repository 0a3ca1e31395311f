/*
 * Asks the shared input core for voice-association results for one keyword and turns the returned
 * word and id-map values into CoreString cells, holding a lock on the core for both the call and
 * the conversion. hasCandidates does this once and caches whether any cell was found; getResults
 * returns null until then. Word cells come before id-map cells, each in the core's order.
 */
package com.baidu;

import com.baidu.input.emojis.EmojiPkgManager;
import com.baidu.input.pub.CoreString;

import java.util.ArrayList;
import java.util.List;

public class KeywordCandidateFinder {

    private final String keyword;
    private CoreString[] results;
    private Boolean cachedResult;

    public KeywordCandidateFinder(String keyword){
       this.keyword = keyword;
    }

    /**
     * Looks up the voice association candidates for the keyword; the result is cached
     * after the first call.
     */
    public boolean hasCandidates() {
        // A null cache means not yet looked up; afterwards the stored answer is returned without
        // touching the core.
        if (cachedResult != null) {
            return cachedResult;
        }
        // Five-slot buffers for the core to fill; slots left at zero are skipped by
        // collectCandidates.
        int[] iWord = new int[5];
        int[] iIdmap = new int[5];
        synchronized (InputCoreManager.inputCore) {
            InputCoreManager.inputCore.PlKeywordFindVoiceLian(keyword, iWord, iIdmap);
            collectCandidates(iWord, iIdmap);
            cachedResult = !ArrayUtils.isEmpty(results);
            return cachedResult;
        }
    }

    private void collectCandidates(int[] iWord, int[] iIdmap) {

        List<CoreString> wrappedResult = new ArrayList<>();
        CoreString cell = null;
        // Values that yield no cell are dropped, so results can be shorter than the count of
        // non-zero slots.
        if(iWord != null){
            for (int codePoint : iWord) {
                if (codePoint != 0) {
                    cell = lookupCandidate(codePoint);
                    if (cell != null) {
                        wrappedResult.add(cell);
                    }
                }
            }
        }
        if(iIdmap != null){
            for (int codePoint : iIdmap) {
                if (codePoint != 0) {
                    cell = CandidateStore.getInstance().getIdmapCell(codePoint);
                    if (cell != null) {
                        wrappedResult.add(cell);
                    }
                }
            }
        }
        results = new CoreString[wrappedResult.size()];
        for (int i = 0; i < results.length; i++) {
            results[i] = wrappedResult.get(i);
        }
    }

    private CoreString lookupCandidate(int codePoint) {
        CoreString cell = null;
        // Only emoji code points produce a cell; other word values return null. The index manager
        // is tried first, the package manager as fallback.
        if (EmojiPkgManager.isEmojiChar(codePoint)) {
            if(EmojiIndexManager.getInstance() != null){
                cell = EmojiIndexManager.getInstance().makeCoreString("" + (char) codePoint, false);
            }
            if (cell == null && InputCoreManager.emojiPkgManager != null) {
                cell = InputCoreManager.emojiPkgManager.findEmoji("" + (char) codePoint);
            }
            if (cell != null) {
                // The byte passed to getEmojiValue is 3 when byteBA is 2 or isMmEdit() is true,
                // otherwise 1.
                if (InputCoreManager.byteBA == 2 ||
                        (InputCoreManager.imeService != null && InputCoreManager.imeService.isMmEdit())) {
                    cell.value = EmojiIndexManager.getInstance().getEmojiValue(cell.index,
                            (byte) 3);
                } else {
                    cell.value = EmojiIndexManager.getInstance().getEmojiValue(cell.index,
                            (byte) 1);
                }
            }
        }
        return cell;
    }

    public CoreString[] getResults() {
        return results;
    }
}
