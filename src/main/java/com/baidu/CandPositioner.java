/*
 * Strategy that decides whether a popup moves onto the candidate helper view, and by how many
 * pixels x and y shift.
 */
package com.baidu;

import android.view.View;

public interface CandPositioner {
    boolean isVisibleMode();

    boolean shouldRedirect(View anchor);

    boolean isCandShowing();

    int getOffsetX(View anchor);

    int getOffsetY(View anchor);
}
