/*
 * Shows a floating input panel: one shared RelativeLayout inside a static PopupWindow, holding the
 * keyboard and candidate views plus move, edit, quit and switch buttons. show() builds any missing
 * input views, attachViews() reparents everything under this layout, and update() re-lays it out
 * and moves the window to the coordinates kept in FloatCandUtil. onTouch() routes touches by view
 * id: dragging the move button writes new coordinates to FloatCandUtil and calls update(), and the
 * other buttons open the logo menu, leave the mode or switch back from game state. In game and
 * tiny-voice states the content views sit inside an extra gameLayout, and update() rebuilds the
 * tree whenever that wrapper does not match the current state. A Timer and the Handler hide the
 * edit and quit buttons again after a pause in touches.
 */
package com.baidu;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.baidu.input.gamekeyboard.corpus.GameCorpusLayout;
import com.baidu.input_heisha.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * View ids 1 to 8 set in attachViews and updateGameLayout do two jobs here: they are the anchors
 * for the RelativeLayout rules, and they are the keys onTouch switches on.
 */
public class EditorUtil extends RelativeLayout implements View.OnTouchListener, PopupWindow.OnDismissListener {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile EditorUtil sInstance;
    private View topView;
    public ImageView moveButton;
    private ImageView editButton;
    private View candView;
    private View softView;
    private FrameLayout handWritingContainer;
    private ImageView quitButton;
    private ImageView switchButton;
    private GameCorpusLayout corpusLayout;
    private RelativeLayout.LayoutParams topParams;
    private RelativeLayout.LayoutParams switchParams;
    private RelativeLayout.LayoutParams corpusParams;
    private RelativeLayout.LayoutParams candParams;
    private RelativeLayout.LayoutParams softParams;
    private RelativeLayout.LayoutParams handWritingParams;
    private RelativeLayout.LayoutParams moveParams;
    private RelativeLayout.LayoutParams editParams;
    private RelativeLayout.LayoutParams quitParams;
    private LogoMenuPopup logoMenuPopup;
    /**
     * Static, so clearAndDismiss can close the window without an instance; show() creates it once
     * and reuses it afterwards.
     */
    private static PopupWindow sPopupWindow;
    private Bitmap moveBitmap;
    private Bitmap gameMoveBitmap;
    private Bitmap moveBitmapPressed;
    private Bitmap editBitmap;
    private Bitmap gameEditBitmap;
    private Bitmap gameEditBitmapPressed;
    private Bitmap editBitmapPressed;
    private Bitmap quitBitmap;
    private Bitmap switchBitmap;
    private Bitmap switchBitmapPressed;
    /**
     * Raw screen position where the current drag on the move button started; ACTION_MOVE measures
     * each offset from this point.
     */
    private float downRawX;
    private float downRawY;
    /**
     * Latest raw position in the drag; ACTION_UP compares it with the start to tell a drag from a
     * tap.
     */
    private float lastRawX;
    private float lastRawY;
    /**
     * Panel origin captured at ACTION_DOWN and ACTION_UP, with windowY holding the negated
     * FloatCandUtil top, so each drag offset is applied to one fixed snapshot.
     */
    private int windowX;
    private int windowY;
    /**
     * Makes sure the code for dragging into the lower screen area is sent only once per gesture;
     * ACTION_DOWN clears it.
     */
    private boolean hasSentAlert = false;
    /**
     * Highest usable panel extent, set in show(); both the drag clamp and the logo menu's minimum
     * Y depend on it, so show() must run first.
     */
    private int max_height;
    private Timer timer;
    /**
     * Time of the last touch on the move button or of the last scheduleHideButtons call; pending
     * hide tasks compare the clock against it.
     */
    private long lastTouchTime;
    /**
     * Non-null only in game or tiny-voice state; update() compares its presence with the current
     * state to decide whether to rebuild.
     */
    private RelativeLayout gameLayout;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the instance. Message
     * 0 comes from the Timer thread and message 1 from requestInvalidate, so view changes run on
     * that looper thread and not on the caller's thread.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Hides the edit and quit buttons and puts back their normal images after the
                // inactivity delay.
                case 0:
                    if (editButton != null) {
                        editButton.setVisibility(View.GONE);
                        updateEditButtonImage();
                    }
                    if (quitButton != null) {
                        quitButton.setVisibility(View.GONE);
                        quitButton.setImageBitmap(quitBitmap);
                    }
                    break;
                case 1:
                    invalidateViews();
                    break;
            }
        }

        ;
    };

    /**
     * Double-checked locking; the context is used only by the first call, and later calls return
     * the existing instance whatever context they pass.
     */
    public static EditorUtil getInstance(Context context) {
        if (sInstance == null) {
            synchronized (EditorUtil.class) {
                if (sInstance == null) {
                    sInstance = new EditorUtil(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * initData builds ImageViews with InputCoreManager.imeService and reads its state, so the
     * service must already exist when the first instance is made.
     */
    private EditorUtil(Context context) {
        super(context);
        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        initData();
    }

    /**
     * Removes the children but keeps the instance and all cached views and params; the next
     * attachViews adds them back.
     */
    public static void clearAndDismiss() {
        if (sInstance != null) {
            sInstance.removeAllViews();
        }
        if (sPopupWindow != null) {
            sPopupWindow.dismiss();
        }
    }

    /**
     * Runs when sPopupWindow is dismissed. Nulling logoMenuPopup makes the next showLogoMenu
     * create a new menu. The dropped bitmaps are decoded again by initData because each decode
     * happens only while its field is null; quitBitmap and switchBitmapPressed are left as they
     * are.
     */
    @Override
    public void onDismiss() {
        if (logoMenuPopup != null) {
            logoMenuPopup.dismiss();
            logoMenuPopup = null;
        }
        if (moveBitmap != null) {
            moveBitmap = null;
        }
        gameMoveBitmap = null;
        if (moveBitmapPressed != null) {
            moveBitmapPressed = null;
        }
        if (editBitmap != null) {
            editBitmap = null;
        }
        gameEditBitmap = null;
        gameEditBitmapPressed = null;
        if (editBitmapPressed != null) {
            editBitmapPressed = null;
        }
        switchBitmap = null;
        // Type 19 is the popup that the move button opens on ACTION_DOWN, so it is closed only
        // when it is still the one showing.
        if (InputCoreManager.popupContainer.getType() == 19) {
            InputCoreManager.popupContainer.dismiss();
        }
        FadePaint.stopFade();
    }

    /**
     * In game or tiny-voice state this creates the wrapper and switch button lazily and sets the
     * switch's image, params and visibility. In any other state it detaches the switch button and
     * nulls every game-only object, so a later update() sees gameLayout as null. It hides
     * editButton and quitButton, so it must run after initData has created them.
     */
    private void updateGameLayout() {
        //重新获取图片
        updateMoveButtonImage();
        if (InputCoreManager.imeService.getCurentState() == InputCoreManager.imeService.getGameFloatCandState() || InputCoreManager.imeService.getCurentState() == InputCoreManager.imeService.getTinyVoiceFloatCandState()) {
            if (gameLayout == null) {
                gameLayout = new RelativeLayout(InputCoreManager.getApplication());
                gameLayout.setBackgroundResource(R.drawable.game_float_back);
            }
            if (switchButton == null) {
                switchButton = new ImageView(InputCoreManager.getApplication());
                // Id 8 is what onTouch matches for the switch button.
                switchButton.setId(8);
            }
            invalidateViews();
            //初始化还原按钮
            if (switchBitmap == null) {
                switchBitmap = BitmapFactory.decodeResource(InputCoreManager.getApplication().getResources(), R.drawable.game_keyboard_switch_btn_normal);
            }
            if (switchBitmapPressed == null) {
                switchBitmapPressed = BitmapFactory.decodeResource(InputCoreManager.getApplication().getResources(), R.drawable.game_keyboard_switch_btn_pressed);
            }
            if (switchParams == null) {
                switchParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                // The left margin is the nine-patch left padding minus 3, and the negative bottom
                // margin pushes the button's bottom below topView's bottom by half the bottom
                // padding; with padding left 12 and bottom 10 the margins are 9 and -5.
                switchParams.setMargins(FloatCandUtil.getNinePatchPadding().left - 3, 0, 0, -FloatCandUtil.getNinePatchPadding().bottom / 2);
                switchParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                switchParams.addRule(RelativeLayout.ALIGN_BOTTOM, 1);
            }
            switchButton.setImageBitmap(switchBitmap);
            //如果是在游戏模式下
            if (InputCoreManager.imeService.getCurentState() == InputCoreManager.imeService.getGameFloatCandState()) {
                //弹出窗口显示时隐藏按钮
                if (InputCoreManager.popupContainer != null
                        && InputCoreManager.popupContainer instanceof View && ((View) (InputCoreManager.popupContainer)).getVisibility() == View.VISIBLE && InputCoreManager.popupContainer.isShowing()
                        && InputCoreManager.flagBoolArray[4]) {
                    switchButton.setVisibility(View.GONE);
                } else {
                    switchButton.setVisibility(View.VISIBLE);
                }
                switchButton.setOnTouchListener(this);
            } else {
                switchButton.setVisibility(GONE);
            }

            // Edit and quit start hidden in these states and come back only on a move-button
            // ACTION_DOWN or through scheduleHideButtons.
            quitButton.setVisibility(GONE);
            editButton.setVisibility(GONE);
        } else {
            if (switchButton != null && switchButton.getParent() != null) {
                ((ViewGroup) switchButton.getParent()).removeView(switchButton);
            }
            gameLayout = null;
            switchButton = null;
            switchParams = null;
            switchBitmapPressed = null;
            switchBitmap = null;
        }
    }

    /**
     * Called from the constructor, attachViews and update(). Each object is created only while
     * null, but the skin overrides, layout rules and margins are applied again on every call from
     * the current global values, so size or skin changes take effect on the next call.
     */
    private void initData() {
        // Ten pixels scaled, for example 15 when baseScale is 1.5; it is added to the edit
        // bitmap's height to give topView's height.
        int padding = (int) (InputCoreManager.baseScale * 10);

        //初始化图片
        if (moveBitmap == null) {
            moveBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.float_mode_move_button_normal);
        }
        if (gameMoveBitmap == null) {
            gameMoveBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.game_float_mode_move_button_normal);
        }
        if (moveBitmapPressed == null) {
            moveBitmapPressed = BitmapFactory.decodeResource(getResources(), R.drawable.float_mode_move_button_pressed);
        }
        if (editBitmap == null) {
            editBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.float_mode_edit_button_normal);
        }
        if (gameEditBitmap == null) {
            gameEditBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.game_mode_edit_button_normal);
        }
        if (gameEditBitmapPressed == null) {
            gameEditBitmapPressed = BitmapFactory.decodeResource(getResources(), R.drawable.game_mode_edit_button_pressed);
        }
        if (editBitmapPressed == null) {
            editBitmapPressed = BitmapFactory.decodeResource(getResources(), R.drawable.float_mode_edit_button_pressed);
        }
        if (quitBitmap == null) {
            quitBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.float_mode_quit_button_normal);
        }

        // These overrides run on every call and not only when the field is null, so a change of
        // skin swaps the pressed images on the next initData.
        if (ThemeColors.isBlackSkinAvailable()) {
            moveBitmapPressed = BitmapFactory.decodeResource(getResources(), ThemeColors.getLayoutResource(8));
            editBitmapPressed = BitmapFactory.decodeResource(getResources(), ThemeColors.getLayoutResource(9));
        } else if (DeviceUtil.isCustomSkinEnabled()) {
            moveBitmapPressed = BitmapFactory.decodeResource(getResources(), ImeLayoutHelper.getUnsetValue(10));
            editBitmapPressed = DeviceUtil.tintBitmap(editBitmapPressed);
        }

        if (moveButton == null) {
            moveButton = new ImageView(InputCoreManager.imeService);
        }

        if (editButton == null) {
            editButton = new ImageView(InputCoreManager.imeService);
            editButton.setClickable(true);
            updateEditButtonImage();
        }

        if (quitButton == null) {
            quitButton = new ImageView(InputCoreManager.imeService);
            quitButton.setImageBitmap(quitBitmap);
        }

        // Must come after the buttons exist, because updateGameLayout sets their visibility.
        updateGameLayout();

        // topView spans the panel width from FloatCandUtil; with left 100, right 900 and a
        // 40-pixel edit bitmap at padding 15 it is 800 by 55. Its height also shifts the popup's y
        // in show() and update().
        int topViewWidth = FloatCandUtil.getRight() - FloatCandUtil.getLeft();
        int topViewHeight = padding + editBitmap.getHeight();

        if (topParams == null) {
            topParams = new LayoutParams(topViewWidth, topViewHeight);
        } else {
            topParams.width = topViewWidth;
            topParams.height = topViewHeight;
        }

        if (corpusLayout == null) {
            corpusLayout = new GameCorpusLayout(InputCoreManager.getApplication());
        }
        if (corpusParams == null) {
            corpusParams = new LayoutParams(LayoutParams.WRAP_CONTENT, GameCorpusController.getDefaultPanelWidth());
        }

        if (candParams == null) {
            candParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }
        // Anchors: 1 is topView, 7 the corpus layout, 2 the candidate view, 3 the soft keyboard.
        // The candidate view sits below the corpus with a top margin of candAreaHeight minus
        // candBarHeight, for example 120 - 90 = 30.
        corpusParams.addRule(RelativeLayout.BELOW, 1);
        candParams.addRule(RelativeLayout.BELOW, 7);
        candParams.topMargin = InputCoreManager.candAreaHeight - InputCoreManager.candBarHeight;
        if (softParams == null) {
            softParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }
        softParams.addRule(RelativeLayout.BELOW, 2);

        if (handWritingContainer == null) {
            handWritingContainer = new FrameLayout(InputCoreManager.getApplication());
        }

        if (handWritingParams == null) {
            handWritingParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }

        // The handwriting container starts below the corpus and ends at the soft keyboard's
        // bottom, so it covers the candidate and keyboard area.
        handWritingParams.addRule(RelativeLayout.BELOW, 7);
        handWritingParams.addRule(RelativeLayout.ALIGN_BOTTOM, 3);

        if (moveParams == null) {
            moveParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }
        moveParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // addRule with the same verb replaces the earlier value, so only the ABOVE rule for id 7
        // stays in effect.
        moveParams.addRule(RelativeLayout.ABOVE, 2);
        moveParams.addRule(RelativeLayout.ABOVE, 7);

        if (editParams == null) {
            editParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }
        editParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Places the edit button's centre a quarter of floatWidth in from the right edge;
        // getWidth() is 0 before the first layout pass, so the first margin is just floatWidth / 4
        // (floatWidth 800 and width 60 later give 200 - 30 = 170).
        editParams.rightMargin = InputCoreManager.floatWidth / 4 - editButton.getWidth() / 2;
        editParams.topMargin = DensityUtil.dpToPx(3.33f);
        if (quitParams == null) {
            quitParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }
        quitParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // Mirror of the edit button: the quit button's centre sits a quarter of floatWidth in from
        // the left edge.
        quitParams.leftMargin = InputCoreManager.floatWidth / 4 - quitButton.getWidth() / 2;
        quitParams.topMargin = DensityUtil.dpToPx(3.33f);
    }

    public void setSoftViewVisible(int visible) {
        // Changes the visibility and requests layout only when it differs from the current value.
        if (softView != null && visible != softView.getVisibility()) {
            softView.setVisibility(visible);
            softView.requestLayout();
        }
    }

    /**
     * Flips the corpus by its isShown() state and records the choice in GameKeyboardManager, so
     * showCorpusIfEnabled restores it on a later attachViews. update(false) re-lays out and moves
     * the window but leaves the logo menu alone.
     */
    public void toggleCorpus() {
        if (corpusLayout == null) {
            return;
        }
        if (!corpusLayout.isShown()) {
            GameKeyboardManager.getInstance().setSensitiveWordsEnabled(true);
            corpusLayout.start();
            corpusLayout.setVisibility(VISIBLE);
            update(false);
        } else {
            GameKeyboardManager.getInstance().setSensitiveWordsEnabled(false);
            corpusLayout.setVisibility(GONE);
            update(false);
        }

    }

    /**
     * Applies the stored flag without changing it; used when the views are re-attached in
     * tiny-voice state.
     */
    private void showCorpusIfEnabled() {
        if (corpusLayout == null) {
            return;
        }
        if (GameKeyboardManager.getInstance().getSensitiveWordsEnabled()) {
            corpusLayout.start();
            corpusLayout.setVisibility(VISIBLE);
        } else {
            corpusLayout.setVisibility(GONE);
        }
    }

    /**
     * Releases and hides the corpus without touching the stored flag, so a later
     * showCorpusIfEnabled can still show it again.
     */
    public void hideCorpus() {
        corpusLayout.release();
        corpusLayout.setVisibility(GONE);
    }

    /**
     * Game and tiny-voice states use the game variant of the image; every other state uses the
     * normal one.
     */
    private void updateMoveButtonImage() {
        if (InputCoreManager.imeService.getCurentState() == InputCoreManager.imeService.getGameFloatCandState() || InputCoreManager.imeService.getCurentState() == InputCoreManager.imeService.getTinyVoiceFloatCandState()) {
            moveButton.setImageBitmap(gameMoveBitmap);
        } else {
            moveButton.setImageBitmap(moveBitmap);
        }
    }

    private void updateEditButtonImage() {
        if (InputCoreManager.imeService.getCurentState() == InputCoreManager.imeService.getGameFloatCandState() || InputCoreManager.imeService.getCurentState() == InputCoreManager.imeService.getTinyVoiceFloatCandState()) {
            editButton.setImageBitmap(gameEditBitmap);
        } else {
            editButton.setImageBitmap(editBitmap);
        }
    }

    /**
     * Rebuilds the whole child tree. In game and tiny-voice states the content views go into
     * gameLayout, which sits below topView, while topView and the move, edit, quit and switch
     * buttons always stay in this layout. softView and candView are the keymap view and its extra
     * view, and each one is detached from its old parent first, because a View can have only one
     * parent.
     */
    public void attachViews(View softView, View candView) {
        removeAllViews();
        // deliver all pointers of a gesture to the same child.
        setMotionEventSplittingEnabled(false);
        // Refreshes params and the game wrapper before anything is added, so the parent chosen
        // below matches the current state.
        initData();
        ViewGroup parent = this;
        if (gameLayout != null) {
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Offsets the wrapper by the candidate-area gap minus the nine-patch top padding, so
            // its background lines up with the content it wraps.
            layoutParams.topMargin = InputCoreManager.candAreaHeight - InputCoreManager.candBarHeight - FloatCandUtil.getNinePatchPadding().top;
            layoutParams.addRule(RelativeLayout.BELOW, 1);
            addView(gameLayout, layoutParams);
            parent = gameLayout;
        }
        if (topView == null) {
            topView = new View(InputCoreManager.imeService);
        }
        topView.setId(1);
        if (topView != null) {
            addView(topView, topParams);
        }
        // Added to the outer layout, so its ALIGN_BOTTOM rule finds topView with id 1 as a
        // sibling.
        if (switchButton != null) {
            addView(switchButton, switchParams);
        }
        if (corpusLayout != null) {
            corpusLayout.setId(7);
            if (corpusLayout.getParent() != null) {
                ((ViewGroup) corpusLayout.getParent()).removeView(corpusLayout);
            }
            parent.addView(corpusLayout, corpusParams);
            // Only tiny-voice state can show the corpus, and only when its flag is on; every other
            // state releases it.
            if (InputCoreManager.imeService.getCurentState() == InputCoreManager.imeService.getTinyVoiceFloatCandState()) {
                showCorpusIfEnabled();
            } else {
                hideCorpus();
            }
        }
        // Kept so reportShow can read its height after show().
        this.candView = candView;
        if (this.candView != null) {
            this.candView.setId(2);
            if (this.candView.getParent() != null) {
                ((ViewGroup) this.candView.getParent()).removeView(this.candView);
            }
            parent.addView(this.candView, candParams);
        }
        this.softView = softView;
        if (this.softView != null) {
            this.softView.setId(3);
            if (this.softView.getParent() != null) {
                ((ViewGroup) this.softView.getParent()).removeView(this.softView);
            }
            parent.addView(this.softView, softParams);
        }
        if (handWritingContainer != null) {
            if (handWritingContainer.getParent() != null) {
                ((ViewGroup) handWritingContainer.getParent()).removeView(handWritingContainer);
            }
            parent.addView(handWritingContainer, handWritingParams);
        }
        // Ids 4, 5 and 6 route the buttons' touches in onTouch.
        moveButton.setId(4);
        moveButton.setOnTouchListener(this);
        updateMoveButtonImage();
        if (moveButton != null) {
            addView(moveButton, moveParams);
        }
        editButton.setId(5);
        editButton.setOnTouchListener(this);
        updateEditButtonImage();
        if (editButton != null) {
            addView(editButton, editParams);
            // Edit and quit are added hidden; a touch on the move button reveals them.
            editButton.setVisibility(GONE);
        }
        quitButton.setId(6);
        quitButton.setOnTouchListener(this);
        quitButton.setImageBitmap(quitBitmap);
        addView(quitButton, quitParams);
        quitButton.setVisibility(GONE);
    }

    /**
     * Can be called from any thread; invalidateViews then runs on the handler's looper thread.
     */
    public void requestInvalidate() {
        this.handler.sendEmptyMessage(1);
    }

    /**
     * Applies the shared FloatCandUtil alpha to the switch button and the wrapper's background so
     * they fade along with the panel.
     */
    public void invalidateViews() {
        if (switchButton != null) {
            switchButton.setAlpha(FloatCandUtil.getAlpha());
        }
        if (gameLayout != null && gameLayout.getBackground() != null) {
            gameLayout.getBackground().setAlpha(FloatCandUtil.getAlpha());
        }
    }

    /**
     * Order matters here: the input views must exist before attachViews, attachViews must run
     * before reportShow reads candView and softView heights, and max_height must be set before
     * update() and any drag use it.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    public void show(View parent) {
        if (InputCoreManager.isLayoutFlagOn()) {
            FadePaint.markTouched();
        }
        if (InputCoreManager.imeService != null) {
            if (InputCoreManager.imeService.candidateView != null) {
                InputCoreManager.imeService.candidateView.postInvalidate();
            }
            if (InputCoreManager.imeService.softKeyboardView != null) {
                InputCoreManager.imeService.softKeyboardView.postInvalidate();
            }
        }
        if (sPopupWindow == null) {
            sPopupWindow = new PopupWindow(this, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            sPopupWindow.setTouchable(true);
            // With clipping off the window may be placed partly outside the screen bounds, which
            // the free positioning of a dragged panel needs.
            sPopupWindow.setClippingEnabled(false);
            sPopupWindow.setOnDismissListener(this);
            if (ImeEnv.getSdkVersion() >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                sPopupWindow.setAttachedInDecor(false);
            }
        }

        // Builds the keyboard and candidate views lazily, each wrapped in a DelegatingView that
        // shows the input view and keeps a loading view.
        if (InputCoreManager.imeService != null) {
            if (InputCoreManager.imeService.softKeyboardView == null) {
                DelegatingView delegatingView = new DelegatingView(InputCoreManager.imeService);
                InputCoreManager.imeService.softKeyboardView = new SoftView(InputCoreManager.imeService, delegatingView);
                delegatingView.setInputView(InputCoreManager.imeService.softKeyboardView);
                delegatingView.setLoadingView(new LoadingView());
                delegatingView.showInputView();
            }
            if (InputCoreManager.imeService.candidateView == null) {
                DelegatingView delegatingView = new DelegatingView(InputCoreManager.imeService);
                InputCoreManager.imeService.candidateView = new CandidateView(InputCoreManager.imeService, delegatingView);
                delegatingView.setInputView(InputCoreManager.imeService.candidateView);
                delegatingView.setLoadingView(new BorderView());
                delegatingView.showInputView();
            }
            attachViews(InputCoreManager.imeService.getKeymapViewManager().getKeymapView(), InputCoreManager.imeService.getKeymapViewManager()
                    .getKeymapExtra());
        }
        windowX = FloatCandUtil.getLeft();
        windowY = -FloatCandUtil.getTop();

        // Portrait asks the popup for the height available under the anchor; landscape uses the
        // screen height minus the status bar.
        if (InputCoreManager.isPortrait) {
            max_height = sPopupWindow.getMaxAvailableHeight(parent);
        } else {
            max_height = InputCoreManager.screenHeight - InputCoreManager.statusBarHeight;
        }

        // showAtLocation needs an attached anchor with a window token; otherwise nothing is shown
        // here, and update() only moves a window that is already showing. The y value is -top
        // minus topView height plus the keyboard's top Y minus the tiny-voice offset, for example
        // -500 - 55 + 1200 - 0 = 645.
        if (!sPopupWindow.isShowing() && parent != null && ViewUtils.isViewAttached(parent) && parent.getWindowToken() != null) {
            sPopupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, windowX, windowY - topParams.height + InputCoreManager.getKeyboardTopY() - FloatCandUtil
                    .getTinyVoiceOffset());
        }
        reportShow();
        update(true);
        FadePaint.startFade();
    }

    /**
     * Stores the combined candidate and keyboard height in a setting chosen by orientation, then
     * logs a show event whose value depends on game or tiny-voice state. It expects candView and
     * softView to have been set by attachViews.
     */
    private void reportShow() {
        if (InputCoreManager.isPortrait) {
            InputCoreManager.coreSettings.setIntSetting(2604, candView.getHeight() + softView.getHeight());
        } else {
            InputCoreManager.coreSettings.setIntSetting(2605, candView.getHeight() + softView.getHeight());
        }
        if (InputCoreManager.imeService != null && InputCoreManager.imeService.getCurentState() == InputCoreManager.imeService.getGameFloatCandState()) {
            StatManager.getInstance().logEvent(50173, 3);
        } else if (InputCoreManager.imeService != null && InputCoreManager.imeService.getCurentState() == InputCoreManager.imeService.getTinyVoiceFloatCandState()) {
            StatManager.getInstance().logEvent(50173, 2);
        }
    }

    /**
     * Dismissing sPopupWindow also runs onDismiss, which closes and drops the logo menu too.
     */
    public void dismiss() {
        if (sPopupWindow != null) {
            sPopupWindow.dismiss();
        }
        if (logoMenuPopup != null) {
            logoMenuPopup.dismiss();
        }
    }

    /**
     * Changes visibility only when it differs from the requested state; does nothing before the
     * switch button exists.
     */
    public void setSwitchVisible(boolean visible) {
        if (switchButton != null) {
            if (visible && switchButton.getVisibility() != View.VISIBLE) {
                switchButton.setVisibility(View.VISIBLE);
            } else if (!visible && switchButton.getVisibility() == View.VISIBLE) {
                switchButton.setVisibility(View.GONE);
            }
        }
    }

    public boolean isShowing() {
        if (sPopupWindow != null) {
            return sPopupWindow.isShowing();
        }
        return false;
    }

    /**
     * Every touch first resets the input state and always returns true, so each button consumes
     * its whole gesture.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        InputCoreManager.imeService.imeController.resetInputState();
        if (InputCoreManager.isLayoutFlagOn() == true) {
            FadePaint.markTouched();
        }
        if (v.getId() == 4) {
            // Updating this on every drag event stops earlier hide tasks from hiding the buttons
            // in the middle of a drag.
            lastTouchTime = System.currentTimeMillis();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastRawX = event.getRawX();
                    lastRawY = event.getRawY();
                    downRawX = event.getRawX();
                    downRawY = event.getRawY();
                    // Snapshots the panel origin once; every ACTION_MOVE adds the total offset
                    // from downRawX and downRawY to this snapshot, so rounding does not build up
                    // across events.
                    windowX = FloatCandUtil.getLeft();
                    windowY = -FloatCandUtil.getTop();
                    moveButton.setImageBitmap(moveBitmapPressed);

                    if (InputCoreManager.imeService.getCurentState() == InputCoreManager.imeService.getFloatCandState()) {
                        editButton.setVisibility(View.VISIBLE);
                        quitButton.setVisibility(View.VISIBLE);
                    } else if (InputCoreManager.imeService.getCurentState() == InputCoreManager.imeService.getGameFloatCandState()) {
                        editButton.setVisibility(View.VISIBLE);
                    }
                    hasSentAlert = false;
                    // Any text still being composed is committed before the drag, so no
                    // composition is left open while the panel moves.
                    if (InputCoreManager.imeService.imeController.isComposing()) {
                        InputCoreManager.imeService.imeController.getComposer().reset();
                        InputCoreManager.imeService.imeController.commitPending();
                        InputCoreManager.imeService.resetSysState();
                    }
                    InputCoreManager.imeService.imeController.handleKey(40);
                    // Opens the popup container as type 19 over the keymap view; ACTION_UP and
                    // onDismiss close it only while its type is still 19.
                    if (InputCoreManager.popupContainer != null) {
                        if (InputCoreManager.popupContainer.isShowing()) {
                            InputCoreManager.popupContainer.dismiss();
                        }
                        InputCoreManager.popupContainer.setPopupHandler((byte) 19);
                        InputCoreManager.popupContainer.showAt(InputCoreManager.imeService.getKeymapViewManager().getKeymapView());
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    lastRawX = event.getRawX();
                    lastRawY = event.getRawY();
                    float deltaX = lastRawX - downRawX;
                    float deltaY = lastRawY - downRawY;
                    int left = windowX;
                    int top = windowY;
                    // Horizontal clamp: the left edge stays between 0 and screenWidth - floatWidth
                    // - both nine-patch paddings. From left 30, an offset of -50 gives -20, so the
                    // panel snaps to left 0 and right floatWidth.
                    if ((int) (left + deltaX) >= 0
                            && (int) (left + deltaX) <= InputCoreManager.screenWidth - InputCoreManager.floatWidth - FloatCandUtil.getNinePatchPadding().right
                            - FloatCandUtil.getNinePatchPadding().left) {
                        FloatCandUtil.setLeft((int) (windowX + deltaX));
                        FloatCandUtil.setRight((int) (windowX + InputCoreManager.floatWidth + deltaX));
                    } else if (left + deltaX < 0) {
                        FloatCandUtil.setLeft(0);
                        FloatCandUtil.setRight(InputCoreManager.floatWidth);
                    } else if (left + deltaX > InputCoreManager.screenWidth - InputCoreManager.floatWidth - FloatCandUtil.getNinePatchPadding().right
                            - FloatCandUtil.getNinePatchPadding().left) {
                        // Past the right limit, the left edge is set using only half of the right
                        // padding; with screen 1080, floatWidth 800 and paddings of 20 this gives
                        // left 250 and right 1050.
                        FloatCandUtil.setLeft(InputCoreManager.screenWidth - InputCoreManager.floatWidth - FloatCandUtil.getNinePatchPadding().right / 2
                                - FloatCandUtil.getNinePatchPadding().left);
                        FloatCandUtil.setRight(InputCoreManager.screenWidth - FloatCandUtil.getNinePatchPadding().right / 2 - FloatCandUtil.getNinePatchPadding().left);
                    }
                    // windowY is negative, so top + deltaY must lie between -(max_height - topView
                    // height - tiny-voice offset) and -(keyboardHeight + candAreaHeight). With
                    // keyboard 600 and cand area 120, a result of -600 is below the floor, and the
                    // value passed to setWidth is clamped to 720.
                    if (top + deltaY <= -InputCoreManager.keyboardHeight - InputCoreManager.candAreaHeight && top + deltaY >= -max_height + topView.getHeight() + FloatCandUtil.getTinyVoiceOffset()) {
                        FloatCandUtil.setWidth(-top - deltaY);
                    } else if (top + deltaY >= -InputCoreManager.keyboardHeight - InputCoreManager.candAreaHeight) {
                        FloatCandUtil.setWidth(InputCoreManager.keyboardHeight + InputCoreManager.candAreaHeight);
                    } else if (top + deltaY < -max_height + topView.getHeight() + FloatCandUtil.getTinyVoiceOffset()) {
                        FloatCandUtil.setWidth(max_height - topView.getHeight() - FloatCandUtil.getTinyVoiceOffset());
                    }
                    // Moves the popup to the new coordinates and repositions the logo menu if it
                    // is showing.
                    update(true);
                    if (InputCoreManager.popupContainer.isShowing() && InputCoreManager.popupContainer.getType() == 19){
                        InputCoreManager.popupContainer.update();
                    }
                    // Once the finger goes lower than the top of the keyboard area plus 50 scaled
                    // pixels (2340 - 600 - 120 + 75 = 1695 in one example), an
                    // orientation-specific code is sent once per gesture; in plain float state key
                    // 96 is also handled, the same key the quit button sends in that state.
                    if (event.getRawY() > InputCoreManager.screenHeight - InputCoreManager.keyboardHeight - InputCoreManager.candAreaHeight
                            + InputCoreManager.baseScale * 50 && !hasSentAlert) {
                        hasSentAlert = true;
                        if (InputCoreManager.coreSettings != null) {
                            if (InputCoreManager.isPortrait) {
                                InputCoreManager.coreSettings.sendCode((short) 544);
                                StatisticsManager.getInstance().recordClick(64);
                            } else {
                                InputCoreManager.coreSettings.sendCode((short) 560);
                            }
                        }
                        if (InputCoreManager.imeService.getCurentState() == InputCoreManager.imeService.getFloatCandState()) {
                            InputCoreManager.imeService.imeController.handleKey(96);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:

                    if (InputCoreManager.imeService.getCurentState() == InputCoreManager.imeService.getGameFloatCandState()) {
                        StatManager.getInstance().logEvent(50174, 3);
                    } else if (InputCoreManager.imeService.getCurentState() == InputCoreManager.imeService.getTinyVoiceFloatCandState()) {
                        StatManager.getInstance().logEvent(50174, 2);
                    } else {
                        // In plain float state the code is sent only after a real drag; a tap
                        // leaves lastRaw equal to downRaw.
                        if (InputCoreManager.coreSettings != null && (lastRawX != downRawX || lastRawY != downRawY)) {
                            if (InputCoreManager.isPortrait) {
                                InputCoreManager.coreSettings.sendCode((short) 548);
                                StatisticsManager.getInstance().recordClick(66);
                            } else {
                                InputCoreManager.coreSettings.sendCode((short) 564);
                            }
                        }
                    }

                    downRawX = 0;
                    downRawY = 0;
                    lastRawX = 0;
                    lastRawY = 0;
                    // Takes the new origin from FloatCandUtil so the next drag starts from where
                    // this one ended.
                    windowX = FloatCandUtil.getLeft();
                    windowY = -FloatCandUtil.getTop();
                    updateMoveButtonImage();
                    // Shows the buttons again and starts the delay that hides them.
                    scheduleHideButtons();
                    updateEditButtonImage();
                    if (InputCoreManager.popupContainer.getType() == 19) {
                        InputCoreManager.popupContainer.dismiss();
                    }
                    break;

                default:
                    break;
            }
        } else if (v.getId() == 5) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (InputCoreManager.imeService.getCurentState() == InputCoreManager.imeService.getFloatCandState()) {
                    editButton.setImageBitmap(editBitmapPressed);
                } else if (InputCoreManager.imeService.getCurentState() == InputCoreManager.imeService.getGameFloatCandState()) {
                    editButton.setImageBitmap(gameEditBitmapPressed);
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                if (InputCoreManager.coreSettings != null) {
                    if (InputCoreManager.isPortrait) {
                        InputCoreManager.coreSettings.sendCode((short) 546);
                        StatisticsManager.getInstance().recordClick(68);
                    } else {
                        InputCoreManager.coreSettings.sendCode((short) 562);
                    }
                }
                // Opens the logo menu as not opened from the logo; the edit button's image is
                // reset afterwards.
                showLogoMenu(false);
                updateEditButtonImage();
            }
        } else if (v.getId() == 6) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                InputCoreManager.imeService.imeController.handleKey(40);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // In game or tiny-voice state the quit button closes the game keyboard; in other
                // states it handles key 96.
                if (InputCoreManager.imeService.getCurentState() == InputCoreManager.imeService.getGameFloatCandState() || InputCoreManager.imeService.getCurentState() == InputCoreManager.imeService.getTinyVoiceFloatCandState()) {
                    GameKeyboardManager.getInstance().setKeyboardOpen(false);
                    InputCoreManager.imeService.exitGameKeyBoard();
                } else {
                    InputCoreManager.imeService.imeController.handleKey(96);
                }
                StatisticsManager.getInstance().recordClick(408);
            }
        } else if (v.getId() == 8) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Closes an open logo menu as soon as the switch button is pressed.
                    if (logoMenuPopup != null && logoMenuPopup.isShowing()) {
                        logoMenuPopup.dismiss();
                    }
                    if (switchButton != null && switchBitmapPressed != null) {
                        switchButton.setImageBitmap(switchBitmapPressed);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    //在这里处理点击还原按钮的动作
                    StatisticsManager.getInstance().recordClick(706);

                    if (switchButton != null && switchBitmap != null) {
                        switchButton.setImageBitmap(switchBitmap);
                    }
                    // Closes the popup container and the corpus editing UI before the state
                    // changes.
                    if (InputCoreManager.popupContainer != null && InputCoreManager.popupContainer.isShowing()) {
                        InputCoreManager.popupContainer.dismiss();
                    }
                    if (GameCorpusState.getEditLayout() != null) {
                        GameCorpusState.getEditLayout().release();
                    }
                    if (GameCorpusState.getCorpusPopup() != null && GameCorpusState.getCorpusPopup().isShowing()) {
                        GameCorpusState.getCorpusPopup().dismiss();
                    }
                    // Only a non-zero GameKeyboardManager state value triggers the switch to
                    // tiny-voice float state, and the value is reset to 0. With the flag on,
                    // toggleCorpus flips the corpus by its current isShown() state and records the
                    // new choice; with it off, the corpus is released.
                    if (GameKeyboardManager.getInstance().getStateValue() != 0) {
                        InputCoreManager.imeService.switchToFloatTinyVoiceCandState();
                        GameKeyboardManager.getInstance().setStateValue(0);
                        if(GameKeyboardManager.getInstance().getSensitiveWordsEnabled()){
                            toggleCorpus();
                        }else{
                            hideCorpus();
                        }
                    }
                    break;
                default:
                    break;
            }


        }
        return true;
    }

    /**
     * Finishes any composition first, or in the imeState type 53 case handles key 4 and clears the
     * composing flag. The menu's minimum Y is screenHeight - (max_height - topView height), for
     * example 2340 - (1800 - 55) = 595, so show() must have set max_height.
     */
    public void showLogoMenu(boolean fromLogo) {
        if (InputCoreManager.imeService.imeController.isComposing()) {
            InputCoreManager.imeService.imeController.getComposer().reset();
            InputCoreManager.imeService.imeController.commitPending();
            InputCoreManager.imeService.resetSysState();
        }
        else if (InputCoreManager.imeService.imeState.type == 53) {
            InputCoreManager.imeService.imeController.handleKey(4);
            InputCoreManager.imeService.resetSysState();
            InputCoreManager.imeService.imeFlags.composing = false;
        }
        if (InputCoreManager.keyboardHeight > 0){
            InputCoreManager.imeService.imeController.update();
        }
        InputCoreManager.imeService.imeController.handleKey(40);
        if (logoMenuPopup == null) {
            logoMenuPopup = new LogoMenuPopup(getContext(), InputCoreManager.screenHeight - (max_height - topView.getHeight()));
        } else {
            logoMenuPopup.setMinY(InputCoreManager.screenHeight - (max_height - topView.getHeight()));
        }
        logoMenuPopup.setIsFromLogoMenu(fromLogo);
        // The first menu is made with its minimum Y; later calls only set it again before showing.
        if (logoMenuPopup != null && !logoMenuPopup.isShowing()) {
            logoMenuPopup.show();
        }
    }

    /**
     * Each call adds a new task to the same Timer, which runs it on the Timer's background thread.
     * A task fires message 0 only when more than 1800 ms have passed since lastTouchTime, so a
     * touch or a later call after it was scheduled makes that task do nothing.
     */
    public void scheduleHideButtons() {
        if (timer == null) {
            timer = new Timer();
        }

        // Plain float state shows both the edit and quit buttons; game state shows only the edit
        // button; other states change nothing.
        if (InputCoreManager.imeService.getCurentState() == InputCoreManager.imeService.getFloatCandState()) {
            if (editButton.getVisibility() != View.VISIBLE) {
                editButton.setVisibility(View.VISIBLE);
            }
            if (quitButton.getVisibility() != View.VISIBLE) {
                quitButton.setVisibility(View.VISIBLE);
            }
        } else if (InputCoreManager.imeService.getCurentState() == InputCoreManager.imeService.getGameFloatCandState()) {
            if (editButton.getVisibility() != View.VISIBLE) {
                editButton.setVisibility(View.VISIBLE);
            }
        }
        lastTouchTime = System.currentTimeMillis();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if ((System.currentTimeMillis() - lastTouchTime) > 1800) {
                    handler.sendEmptyMessage(0);
                }
            }
        }, 2000);
    }

    /**
     * When gameLayout does not match the state (missing in game or tiny-voice, present in plain
     * float) the tree is rebuilt with attachViews; otherwise initData just refreshes the params.
     * shouldUpdate controls only whether an open logo menu is repositioned.
     */
    public void update(boolean shouldUpdate) {
        if ((gameLayout == null && (InputCoreManager.imeService.getCurentState() == InputCoreManager.imeService.getGameFloatCandState() || InputCoreManager.imeService.getCurentState() == InputCoreManager.imeService
                .getTinyVoiceFloatCandState())) || (gameLayout != null && InputCoreManager.imeService.getCurentState() == InputCoreManager.imeService
                .getFloatCandState())) {
            attachViews(InputCoreManager.imeService.getKeymapViewManager().getKeymapView(), InputCoreManager.imeService.getKeymapViewManager()
                    .getKeymapExtra());
        } else {
            initData();
        }
        if (logoMenuPopup != null && logoMenuPopup.isShowing() && shouldUpdate) {
            logoMenuPopup.update();
        }

        if (sPopupWindow != null && sPopupWindow.isShowing()) {
            // Uses the same y formula as show(). The width is the panel span plus both nine-patch
            // paddings, for example 800 + 20 + 20 = 840, and a height of -1 keeps the current
            // height.
            sPopupWindow.update(FloatCandUtil.getLeft(), -(FloatCandUtil.getTop() + topParams.height) + InputCoreManager.getKeyboardTopY()
                    - FloatCandUtil.getTinyVoiceOffset(), FloatCandUtil.getRight() - FloatCandUtil.getLeft() + FloatCandUtil.getNinePatchPadding().left
                    + FloatCandUtil.getNinePatchPadding().right, -1);
        }
        // Shows the overlay popup only when the measured candidate height is positive and float
        // mode is enabled with romMode 2 or a visible input view; the overlay is created once and
        // reused.
        if (InputCoreManager.imeService.softKeyboardView.isKeyEnabledFor(false)) {
            int bottom = InputCoreManager.imeService.candidateView.candidatePainter.measureHeight(true);
            if (bottom > 0 && (ImeSettings.floatEnabled == true && (InputCoreManager.romMode == 2 || InputCoreManager.imeService.imeController.inputMethodService
                    .isInputViewShown()))) {
                if (InputCoreManager.imeService.imeController.overlayPopup == null) {
                    InputCoreManager.imeService.imeController.overlayPopup = new PopupOverlayView(this, bottom);
                }
                InputCoreManager.imeService.imeController.overlayPopup.showPopup(InputCoreManager.imeService.candidateView.getHostView(), bottom);
            }
        }
    }

    /**
     * Overrides View.isInEditMode, which normally reports the layout-editor preview; here it is
     * true while the logo menu is showing.
     */
    @Override
    public boolean isInEditMode() {
        return logoMenuPopup != null && logoMenuPopup.isShowing();
    }

    /**
     * The same container instance is kept across attachViews calls and is added to the content
     * parent each time.
     */
    public ViewGroup getHandWritingContainer() {
        return handWritingContainer;
    }
}
