package com.baidu;

/**
 * Follows the editor while a word is predicted after the cursor: the prediction is dropped when
 * the user moves the cursor or types another key, and kept while it is being deleted.
 */
public final class SmartPredictor {
    private boolean active;
    private boolean deleting;
    private CharSequence prediction;
    private int cursor = -1;

    public void setActive(boolean active) {
        this.active = active;
        if (!active) {
            cancel();
        }
    }

    public boolean isActive() {
        return active;
    }

    public void setPrediction(CharSequence prediction, int cursor) {
        if (active) {
            this.prediction = prediction;
            this.cursor = cursor;
        }
    }

    public CharSequence getPrediction() {
        return prediction;
    }

    public boolean isDeleting() {
        return deleting;
    }

    public void setDeleting(boolean deleting) {
        this.deleting = deleting;
    }

    /** Drops the current prediction. */
    public void cancel() {
        prediction = null;
        cursor = -1;
        deleting = false;
    }

    /** A prediction is still held while the bar changed under it. */
    public boolean needsUpdate() {
        return prediction != null;
    }

    /** Brings the predictor in line with the changed bar: the old prediction no longer applies. */
    public void update() {
        cancel();
    }

    public void clear() {
        cancel();
    }

    public void reset() {
        cancel();
    }

    /** A cursor that moved away from where the prediction was made drops it. */
    public void onSelectionChanged(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd,
            int candidatesStart, int candidatesEnd) {
        if (prediction != null && newSelStart != cursor && !deleting) {
            cancel();
        }
    }
}
