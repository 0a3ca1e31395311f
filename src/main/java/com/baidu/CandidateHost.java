package com.baidu;

import android.view.View;

/**
 * Where the handwriting candidate is drawn.
 */
public interface CandidateHost {

    /** A view that shows the candidate while one is attached. */
    interface Container {
        void onAttach(CandidateHelper candidate);

        void onDetach(CandidateHelper candidate);

        View getView();
    }
}
