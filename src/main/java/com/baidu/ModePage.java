package com.baidu;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.input.ImeLayoutActivity;
import com.baidu.input_heisha.R;

/**
 * The user mode page of ImeLayoutActivity (types 2 and 4): classic or acg. Picking a mode hands it
 * to ModeController, which downloads the acg package first when needed (its progress shows here)
 * and applies the mode.
 */
public class ModePage extends BasePage implements ModeController.ProgressListener {
    private final LinearLayout root;
    private final ProgressBar progressBar;
    private final Button[] modeButtons = new Button[2];
    private final ModeController controller;
    private int pendingMode = -1;

    /**
     * @param focus the mode shown as the suggestion (0 classic, 1 acg)
     */
    public ModePage(ImeLayoutActivity activity, int focus) {
        super(activity);
        controller = new ModeController(activity);
        controller.setProgressListener(this);
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(activity);
        title.setText(R.string.mode_page_title);
        title.setTextSize(20);
        title.setPadding(0, pad, 0, pad);
        root.addView(title);

        int[] labels = {R.string.mode_page_classic, R.string.mode_page_acg};
        for (int i = 0; i < 2; i++) {
            final int mode = i;
            Button button = new Button(activity);
            button.setText(labels[i]);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pick(mode);
                }
            });
            modeButtons[i] = button;
            root.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        progressBar.setVisibility(View.GONE);
        root.addView(progressBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setState(focus == 1 ? 1 : 0);
        // As the keyboard's mode selector does (ModeSelectLayout.checkAcgStatus), the acg package
        // address is fetched first, so that picking acg can download the package.
        if (OptionStore.getInstance().getFlag(2439) && ThemeUtils.needsAcgDownload()) {
            AcgDownloader.download(ThemeUtils.getAcgFileState(), new UiCallback() {
                @Override
                public void toUI(int msgId, String[] content) {
                    if (content != null && "false".equals(content[0])) {
                        root.post(new Runnable() {
                            @Override
                            public void run() {
                                ThemeUtils.showNetworkErrorToast(getActivity());
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    public View getContentView() {
        return root;
    }

    @Override
    public void setState(int state) {
        super.setState(state);
        for (int i = 0; i < modeButtons.length; i++) {
            modeButtons[i].setSelected(i == ModeConfig.mode);
            modeButtons[i].setTextColor(i == ModeConfig.mode ? 0xFF2A7DE1 : Color.DKGRAY);
        }
    }

    private void pick(int mode) {
        pendingMode = mode;
        progressBar.setProgress(0);
        controller.switchMode(mode);
        // A mode that needs no download is stored (preference 218) at once.
        if (PrefsHolder.prefs == null || PrefsHolder.prefs.getInt(218, -1) == mode) {
            applied();
        } else {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void applied() {
        ModeConfig.mode = pendingMode;
        pendingMode = -1;
        getActivity().finish();
    }

    @Override
    public void onProgress(int progress) {
        progressBar.setProgress(progress);
        if (progress >= 100 && pendingMode >= 0) {
            applied();
        }
    }

    @Override
    public void onCancel() {
        pendingMode = -1;
        progressBar.setVisibility(View.GONE);
    }
}
