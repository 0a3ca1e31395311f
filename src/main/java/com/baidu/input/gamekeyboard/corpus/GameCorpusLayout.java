/*
 * Hosts the corpus panel: a content list, an edit layout, and either a bottom type bar or, when
 * GameCorpusController.isTinyVoiceState() is true, a left type bar inside a horizontal strip. A
 * GameCorpusController is made in the constructor and pushes data back through setContentCorpus,
 * setContentHistory, clearCorpus, clearHistory and setEditData. Shared static state in
 * GameCorpusState decides what is shown. The mode type is 0 for the list and 1 for editing. The
 * mode state is 2 when adding, 3 for the corpus and 4 for history, and the record type is the one
 * restored after editing. Call start() to build views and start the controller. release() drops
 * the controller and all views, and a later start() rebuilds both.
 */
package com.baidu.input.gamekeyboard.corpus;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.baidu.GameCorpusController;
import com.baidu.GameCorpusState;
import com.baidu.HintPopup;
import com.baidu.ImeInputConnection;
import com.baidu.InputCoreManager;
import com.baidu.input.gamekeyboard.beans.GameCorpusBean;
import com.baidu.input_heisha.R;
import com.baidu.util.PixelUtil;

import java.util.List;

public class GameCorpusLayout extends RelativeLayout {
    private final Context mContext;
    private GameCorpusController presenter;
    private LinearLayout candidateContainer;
    private GameCorpusBean historyCorpus;
    private GameCorpusBean currentCorpus;
    private int modeType = 0;
    private BottomLayout bottomLayout;
    private ContentLayout contentLayout;
    private LeftLayout leftLayout;
    private EditLayout editLayout;
    private OnCompleteListener listener;
    private boolean longClickEnabled = true;

    public GameCorpusLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        presenter = new GameCorpusController(mContext, this);
    }

    public GameCorpusLayout(Context context) {
        this(context, null);
    }

    public GameCorpusLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The edit layout is built first because initShowModeView places it in the hierarchy and sets
     * its visibility.
     */
    private void initView() {
        initEditModeView();
        initShowModeView();
    }

    public void setListener(OnCompleteListener listener) {
        this.listener = listener;
    }

    public void start() {
        start(-1);
    }

    /**
     * Type 1 builds only the edit layout. Any other value builds the full panel if needed and
     * starts the controller.
     */
    public void start(int type) {
        if (null == presenter) {
            presenter = new GameCorpusController(mContext, this);
        }
        if (1 == type) {
            if (null == editLayout) {
                initEditModeView();
                addView(editLayout);
            }
        } else {
            if (null == contentLayout) {
                initView();
            }
            presenter.start();
        }
    }

    public void initEditModeView() {
        editLayout = new EditLayout(mContext);
        editLayout.setListener(new EditLayout.EditListener() {
            @Override
            public void onDelete(String confirm, int index) {
                // A row is removed only for non-empty text and an index inside the list; the whole
                // bean is then passed to the controller to persist.
                if (!TextUtils.isEmpty(confirm)) {
                    if (null != currentCorpus && null != currentCorpus.getData()) {
                        List<String> data = currentCorpus.getData();
                        if (index >= 0 && index < data.size()) {
                            data.remove(index);
                            presenter.deleteCorpus(currentCorpus);
                        }
                    }
                }
                // In the tiny state editing ends by returning to the list in place. Otherwise the
                // edit is finished and the popup is toggled.
                if (!GameCorpusController.isTinyVoiceState()) {
                    finishEdit(true);
                } else {
                    resetMode();
                }
            }

            @Override
            public void onCancel() {
                if (!GameCorpusController.isTinyVoiceState()) {
                    // Passing false notifies the listener but leaves the popup as it is.
                    finishEdit(false);
                } else {
                    resetMode();
                }
            }

            @Override
            public void onConfirm(String confirm, String source) {
                saveCorpus(confirm, source);
                if (!GameCorpusController.isTinyVoiceState()) {
                    finishEdit(true);
                } else {
                    resetMode();
                }
            }
        });
    }

    /**
     * The clear_text private command is sent only when the current connection is an
     * ImeInputConnection.
     */
    private void finishEdit(boolean finished) {
        if (InputCoreManager.imeService.getCurrentInputConnection() instanceof ImeInputConnection) {
            InputCoreManager.imeService.getCurrentInputConnection().performPrivateCommand("clear_text", null);
        }
        if (null != listener) {
            listener.onComplete();
        }
        if (finished) {
            if (null != presenter) {
                presenter.togglePopup();
            }
        }
    }

    /**
     * Goes back to the list view and restores the mode state to the recorded type, so the panel
     * shows the same list as before editing.
     */
    private void resetMode() {
        setModeType(0);
        if (null != leftLayout) {
            leftLayout.refreshUI(GameCorpusState.getRecordType());
        }
        if (null != bottomLayout) {
            bottomLayout.refreshUI(GameCorpusState.getRecordType());
        }
        GameCorpusState.setModeState(GameCorpusState.getRecordType());
    }

    public interface OnCompleteListener {
        void onComplete();
    }

    public void initShowModeView() {
        contentLayout = new ContentLayout(mContext);
        contentLayout.setId(1000);
        contentLayout.setPresenter(presenter);
        contentLayout.setItemLongClickListener(new ContentLayout.ItemLongClickListener() {
            @Override
            public void onItemLongClick(String text, int index) {
                // The flag is cleared and set back within the same call, so it only blocks a
                // long-click that arrives while this handler is still running.
                if (!longClickEnabled) {
                    return;
                }
                longClickEnabled = false;
                if (!GameCorpusController.isTinyVoiceState()) {
                    if (null != presenter) {
                        presenter.openCorpusPanel(text, index);
                    }
                    longClickEnabled = true;
                } else {
                    if (null != editLayout) {
                        // Mode 1 is set before the message because setModeType clears the message
                        // when the mode state is 2. Setting it afterwards keeps the pressed text.
                        setModeType(1);
                        editLayout.setMessage(text);
                        editLayout.setIndex(index);
                    }
                    longClickEnabled = true;
                }
            }
        });
        if (GameCorpusController.isTinyVoiceState()) {
            candidateContainer = new LinearLayout(mContext);
            // Strip width is the secondary width limit, and its height is the default panel width
            // plus spacing.
            LinearLayout.LayoutParams candidateParams = new LinearLayout.LayoutParams(GameCorpusController.getSecondaryWidthLimit(),
                    GameCorpusController.getDefaultPanelWidth() + GameCorpusController.getSpacingPx());
            candidateContainer.setOrientation(LinearLayout.HORIZONTAL);
            candidateContainer.setLayoutParams(candidateParams);
            candidateContainer.setBackgroundResource(R.drawable.bg_game_corpus_cand);

            LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(GameCorpusController.getRowHeight(),
                    GameCorpusController.getDefaultPanelWidth() - (int) PixelUtil.toPixelFromDIP(3.0f));
            leftLayout = new LeftLayout(mContext);
            leftLayout.setTypeListener(presenter);
            leftLayout.setLayoutParams(imageParams);

            // This relies on editLayout already existing, which initView ensures. Clearing all
            // views first avoids adding a child twice on a rebuild.
            editLayout.setVisibility(GONE);
            removeAllViews();
            candidateContainer.addView(editLayout);
            candidateContainer.addView(leftLayout);
            candidateContainer.addView(contentLayout);
            addView(candidateContainer);
        } else {
            setBackgroundResource(0);
            bottomLayout = new BottomLayout(mContext);
            bottomLayout.setTypeListener(presenter);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    GameCorpusController.getWidthLimit(), (int) GameCorpusController.GameCorpusDimens.getFixedValue());
            // The fixed id 1000 given to contentLayout is what lets this rule place the bottom bar
            // below it.
            params.addRule(RelativeLayout.BELOW, contentLayout.getId());
            bottomLayout.setLayoutParams(params);

            removeAllViews();
            addView(editLayout);
            addView(contentLayout);
            addView(bottomLayout);
            setModeType(modeType);
        }
    }

    private void saveCorpus(String confirm, String source) {
        // mode state 2 adds a new entry, which is stored with the game corpus (type 3)
        if (2 == GameCorpusState.getModeState()) {
            source = null;
            if (null != currentCorpus && null != currentCorpus.getData()) {
                // Example: with 20 entries, 20 + 1 > 20 shows the limit hint and returns. Nothing
                // is saved and the mode state is not changed.
                if (currentCorpus.getData().size() + 1 > 20) {
                    HintPopup.showHintRes(R.string.game_corpus_num_limit_tip, false);
                    return;
                }
            }
            GameCorpusState.setModeState(3);
            GameCorpusController.setRecordType(3);
        } else {
            // Edits to an existing entry keep the recorded type as both the mode state and the
            // controller's record type.
            int recordType = GameCorpusState.getRecordType();
            GameCorpusState.setModeState(recordType);
            GameCorpusController.setRecordType(recordType);
        }
        presenter.saveCorpusEdit(currentCorpus, confirm, source);
    }

    public void setModeType(int modeType) {
        this.modeType = modeType;
        GameCorpusState.setModeType(modeType);
        // 0 shows the corpus content, 1 shows the edit layout
        switch (modeType) {
            case 0:
                if (null != editLayout) {
                    // Leaving edit mode releases the edit layout's input connection, and entering
                    // mode 1 creates it again.
                    editLayout.releaseInputConnection();
                    editLayout.setVisibility(GONE);
                }
                if (null != contentLayout) {
                    contentLayout.setVisibility(VISIBLE);
                }
                if (null != bottomLayout) {
                    bottomLayout.setVisibility(VISIBLE);
                }
                break;
            case 1:
                if (null != editLayout) {
                    editLayout.initInputConnection();
                    editLayout.setVisibility(VISIBLE);
                    // When adding a new entry, the edit box is cleared.
                    if (GameCorpusState.getModeState() == 2) {
                        editLayout.setMessage(null);
                    }
                }
                if (null != contentLayout) {
                    contentLayout.setVisibility(GONE);
                }
                if (null != bottomLayout) {
                    bottomLayout.setVisibility(GONE);
                }
            default:
                break;
        }
    }

    /**
     * The bean is always stored for later save and delete, but it is bound to the list only while
     * the corpus (state 3) is showing.
     */
    public void setContentCorpus(GameCorpusBean currentCorpus) {
        this.currentCorpus = currentCorpus;
        if (GameCorpusState.getModeState() == 3) {
            bindData(currentCorpus);
        }
    }

    public void setContentHistory(GameCorpusBean historyCorpus) {
        this.historyCorpus = historyCorpus;
        // History is cached the same way and shown only in state 4.
        if (GameCorpusState.getModeState() == 4) {
            bindData(historyCorpus);
        }
    }

    public void clearCorpus(Boolean info) {
        // Clearing sets the bean's data to null and rebinds, so the list shows empty. A false
        // value does nothing.
        if (info) {
            if (null != currentCorpus) {
                currentCorpus.setData(null);
            }
            bindData(currentCorpus);
        }
    }

    public void clearHistory(Boolean info) {
        if (info) {
            if (null != historyCorpus) {
                historyCorpus.setData(null);
            }
            bindData(historyCorpus);
        }
    }

    private void bindData(GameCorpusBean bean) {
        if (null == contentLayout) {
            return;
        }
        contentLayout.setData(bean);
    }

    /**
     * Makes this bean the target of later saves and deletes, then loads the text into the edit
     * box.
     */
    public void setEditData(GameCorpusBean bean, String contentData) {
        currentCorpus = bean;
        if (null != editLayout) {
            editLayout.setMessage(contentData);
        }
    }

    public void release() {
        // The controller is released and nulled so that start() creates a new one. The view fields
        // are nulled so that start() rebuilds them.
        if (null != presenter) {
            presenter.release();
            presenter = null;
        }
        removeAllViews();
        bottomLayout = null;
        contentLayout = null;
        leftLayout = null;
        editLayout = null;
        historyCorpus = null;
        currentCorpus = null;
    }

    public void hideCursor() {
        if (null != editLayout) {
            editLayout.hideCursor();
        }
    }
}
