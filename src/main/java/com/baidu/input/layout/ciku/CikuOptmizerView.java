/*
 * Builds one padded text line and fills it right away by asking the input core about its cells;
 * calling update again refreshes the counts. Both counts stay 0 when the core is absent or reports
 * no cells.
 */
package com.baidu.input.layout.ciku;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.AppContext;
import com.baidu.input.pub.CellInfo;

/**
 * The dictionary optimiser page: tells how many cells are installed and how many of them are on.
 */
public class CikuOptmizerView extends LinearLayout {
    private final TextView summary;

    public CikuOptmizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        summary = new TextView(context);
        // 16 dp converted to pixels, for example 32 px at density 2.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        summary.setPadding(pad, pad, pad, pad);
        addView(summary, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        update();
    }

    public void update() {
        int total = 0;
        int enabled = 0;
        if (AppContext.inputCore != null) {
            // The core is locked across both calls, so the count and the info read describe the
            // same cell list.
            synchronized (AppContext.inputCore) {
                int n = AppContext.inputCore.PlCellCount();
                if (n > 0) {
                    CellInfo[] infos = new CellInfo[n];
                    // The number of entries returned, not n, serves as the total and as the loop
                    // bound; null entries are skipped.
                    total = AppContext.inputCore.PlCellGetinfo(infos);
                    for (int i = 0; i < total; i++) {
                        if (infos[i] != null && infos[i].getEnabled()) {
                            enabled++;
                        }
                    }
                }
            }
        }
        summary.setText("已安装词库 " + total + " 个，已启用 " + enabled + " 个");
    }
}
