package com.baidu;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.input_heisha.ImeService;

/**
 * A voice entry card shown in the candidate area in place of the candidates (CandStateHelper).
 * Tapping an entry starts voice input (action 72) unless flag 8 (entry unavailable) is set. The
 * card's view is built on first attach, for the candidate view's context and height.
 */
abstract class CandTask {

    protected ImeService service;
    protected LinearLayout view;
    private int flag;

    void attach(ImeService service, View candidateView) {
        this.service = service;
        if (view == null) {
            Context context = candidateView != null ? candidateView.getContext() : service;
            view = new LinearLayout(context);
            view.setOrientation(LinearLayout.HORIZONTAL);
            view.setGravity(Gravity.CENTER_VERTICAL);
            int height = candidateView != null && candidateView.getHeight() > 0
                    ? candidateView.getHeight() : LinearLayout.LayoutParams.WRAP_CONTENT;
            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
            onCreateView(view);
        }
    }

    /** Adds the card's entries to the fresh view. */
    protected abstract void onCreateView(LinearLayout root);

    protected TextView newEntry(Context context, CharSequence text) {
        TextView entry = new TextView(context);
        entry.setGravity(Gravity.CENTER);
        entry.setSingleLine(true);
        entry.setTextSize(16);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        entry.setPadding(pad, 0, pad, 0);
        entry.setText(text);
        entry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEntryClicked();
            }
        });
        return entry;
    }

    protected void onEntryClicked() {
        if ((flag & 8) != 0 || service == null || service.imeController == null) {
            return;
        }
        service.imeController.dispatchAction(72);
    }

    View getView() {
        return view;
    }

    void setFlag(int flag) {
        this.flag = flag;
    }

    void onDisplayChanged(boolean changed) {
        if (view != null && changed) {
            view.requestLayout();
        }
    }

    /** Clears the card's entries; the view is kept for reuse. */
    abstract void reset();

    /** The plain candidates show again: the card leaves its parent but keeps its view. */
    void recycle() {
        if (view != null && view.getParent() instanceof android.view.ViewGroup) {
            ((android.view.ViewGroup) view.getParent()).removeView(view);
        }
    }

    /** The card is dropped: its view goes too. */
    void release() {
        recycle();
        view = null;
        service = null;
    }
}
