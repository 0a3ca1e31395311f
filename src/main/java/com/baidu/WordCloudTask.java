/*
 * A cloud task for one fixed word. toText always returns the word given at construction, and
 * showResult reports to the callback under the given id. Type 3 delivers the card data unless the
 * last event was -1, type 4 delivers the search data, and any other type delivers null.
 */
package com.baidu;

import com.baidu.input.ime.cloudinput.manage.CloudDataManager;

public class WordCloudTask<T> extends BaseCloudTask {

    private String word;
    private int state;
    private int id;

    public WordCloudTask(CloudResultCallback<T> callback, int type, int id, String word) {
        super(callback, type, 2);
        this.word = word;
        this.id = id;
    }

    @Override
    public String toText(ComposingBuffer buf) {
        return word;
    }

    @Override
    public void showResult() {
        if (wordType == 3 && state != -1) {
            resultSlot.onResult(id, CloudDataManager.getInstance().getCardData());
        } else if (wordType == 4) {
            resultSlot.onResult(id, CloudDataManager.getInstance().getSearchData());
        } else {
            resultSlot.onResult(id, null);
        }
    }

    @Override
    public void onEvent(byte state) {
        this.state = state;
    }

    @Override
    public Object[] getItems() {
        // Only type 3 has items, so toUI marks replies for other types as failed; type 4 still
        // receives its search data, because that branch of showResult ignores the state.
        if (wordType == 3) {
            return new Object[]{CloudDataManager.getInstance().getCardData()};
        }
        return null;
    }

    @Override
    public void onHide() {

    }

    @Override
    public void onSelect(String text) {

    }

    @Override
    public boolean shouldSkip() {
        return false;
    }

    @Override
    public int getDelay() {
        return 0;
    }
}
