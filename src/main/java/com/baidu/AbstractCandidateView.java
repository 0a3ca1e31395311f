/*
 * Base for candidate panels that are driven by a presenter. The view listens on the event bus, and
 * when a show event names its keyboard type it records the selected index, resets its drawing
 * rect, takes three side rects from special candidates and hands them to the presenter as layout
 * info, then starts the presenter. Exit events, and show events leaving this type, clear the touch
 * state and hide the presenter. Subclasses supply the presenter, its mode and the layout info
 * object, and clean() releases the presenter and drops both bus subscriptions.
 */
package com.baidu;

import android.graphics.Rect;
import android.view.View;

import com.baidu.input.eventbus.ThreadMode;
import com.baidu.util.ColorPicker;

public abstract class AbstractCandidateView<T extends CandidateController> extends KeyboardPanel implements EventSubscriber,
        CandidatePresenter.PresenterListener, Runnable {
    public int defaultColor;
    protected int mode;
    protected int state;
    protected int selectedIndex;
    protected Rect drawRect;
    protected Rect topRect;
    protected Rect bottomRect;
    protected Rect rightRect;
    protected T presenter;

    protected AbstractCandidateView() {
        super();
        // Fallback color. It is replaced below by the picker's selected color when the black skin
        // is available or the device needs the default selected color.
        defaultColor = 0xff478cff;
        drawRect = new Rect();
        topRect = new Rect();
        bottomRect = new Rect();
        rightRect = new Rect();
        selectedIndex = -1;

        // Both subscriptions made here are removed only in clean(), so a view that is never
        // cleaned stays registered on the bus.
        EventBus.getInstance().register(this, CandidateShowEvent.class, false, 0, ThreadMode.PostThread);
        EventBus.getInstance().register(this, ExitEvent.class, false, 0, ThreadMode.PostThread);

        final boolean blackSkinAvailable = ThemeColors.isBlackSkinAvailable();
        if (blackSkinAvailable) {
            this.defaultColor = ColorPicker.getDefaultSelectedColor();
        } else {
            final boolean needsDefaultColor = DeviceUtil.needsDefaultSelectedColor();
            if (needsDefaultColor) {
                this.defaultColor = ColorPicker.getDefaultSelectedColor();
            }
        }
    }

    /**
     * Reports whether the skin path for this id exists in the loader; the extra key map is
     * prepared for the id whichever way the check goes.
     */
    public static boolean checkDictionary(final byte skinId) {
        final String skinPath = KeyMapSkin.skinPath(skinId);
        final boolean pathExists = KeyMapSkin.pathExists(BinaryLoader.getInstance(), skinPath);
        ExtraKeyMap.prepare(skinId);
        return pathExists;
    }

    protected abstract byte getPresenterMode();

    public void setSelectedIndex(final int selectedIndex) {
        this.selectedIndex = selectedIndex;
        // Runs only while no input mode is set yet: an index of -1 (nothing selected) chooses mode
        // 3, and any other index chooses Integer.MAX_VALUE.
        if (InputModeState.isModeUnset()) {
            if (this.selectedIndex == -1) {
                InputModeState.setMode(3);
            } else {
                InputModeState.setMode(Integer.MAX_VALUE);
            }
        }
        // Order matters here: the draw rect is reset first, then applyLayout reads the candidates
        // into the side rects, and only then is the presenter started with that layout. The
        // presenter must already have been assigned by the subclass.
        this.resetRect(InputCoreManager.imeService.candidateView.getHostView(), selectedIndex);
        this.applyLayout();
        this.presenter.start();
    }

    /**
     * The base version ignores both arguments and copies the shared candidate rect.
     */
    protected void resetRect(final View view, final int n) {
        this.drawRect.set(LayoutConfig.candRect);
    }

    protected abstract CandidatePresenter.LayoutInfo createLayoutInfo();

    protected void applyLayout() {
        final byte presenterMode = this.getPresenterMode();
        // Each of three special key codes feeds one side rect. A candidate with no bounds empties
        // its rect, and a rect keeps its previous value when no candidate carries its code. For
        // the top code the candidate's own touch bounds are also cleared.
        if (this.candidates != null) {
            for (final CandidateItem candidate : this.candidates) {
                if (candidate != null) {
                    if (candidate.keyCode == 983120) {
                        if (candidate.bounds != null) {
                            candidate.touchBounds.setEmpty();
                            this.topRect.set(candidate.bounds);
                        } else {
                            this.topRect.setEmpty();
                        }
                    }
                    if (candidate.keyCode == 983119) {
                        if (candidate.bounds != null) {
                            this.bottomRect.set(candidate.bounds);
                        } else {
                            this.bottomRect.setEmpty();
                        }
                    }
                    if (candidate.keyCode == 983125) {
                        if (candidate.bounds != null) {
                            this.rightRect.set(candidate.bounds);
                        } else {
                            this.rightRect.setEmpty();
                        }
                    }
                }
            }
        }
        final CandidatePresenter.LayoutInfo layoutInfo = this.createLayoutInfo();
        // The layout info receives references to these fields, not copies, so later changes to the
        // rects are seen through it.
        layoutInfo.topRect = this.topRect;
        layoutInfo.bottomRect = this.bottomRect;
        layoutInfo.rightRect = this.rightRect;
        layoutInfo.mode = presenterMode;
        this.presenter.setLayoutInfo(layoutInfo);
    }

    /**
     * Only clears the service's pending-refresh flag; the candidates array is left as it is.
     */
    @Override
    protected void resetCandidates() {
        InputCoreManager.imeService.pendingCandRefresh = false;
    }

    @Override
    public void clean() {
        super.clean();
        this.presenter.setListener(null);
        this.presenter.destroy();

        EventBus.getInstance().unregister(this, CandidateShowEvent.class);
        EventBus.getInstance().unregister(this, ExitEvent.class);
    }

    @Override
    public void onEvent(final BusEvent event) {
        if (event instanceof ExitEvent) {
            this.reset();
            this.presenter.hide();
        } else if (event instanceof CandidateShowEvent) {
            this.handleEvent((CandidateShowEvent) event);
        }
    }

    private void handleEvent(final CandidateShowEvent candidateShowEvent) {
        // An event arriving at this type selects using the event's source value. An event leaving
        // from this type resets and hides. An event that names this type as both source and target
        // takes only the first branch.
        if (candidateShowEvent.getTo() == super.keyboardType) {
            this.setSelectedIndex(candidateShowEvent.getFrom());
        } else if (candidateShowEvent.getFrom() == super.keyboardType) {
            this.reset();
            this.presenter.hide();
        }
    }

    /**
     * Clears touch tracking and deselects but does not hide the presenter; the callers in this
     * class pair it with presenter.hide().
     */
    public void reset() {
        this.resetTouchState();
        this.selectedIndex = -1;
    }

    public void stop() {
        this.presenter.stop();
    }

    /**
     * Enabling skips the candidate whose code also supplies bottomRect, so that candidate keeps
     * its current state, while disabling covers every candidate. Null entries are skipped, and a
     * null array does nothing.
     */
    public void setCandidatesEnabled(final boolean enabled) {
        if (this.candidates == null) {
            return;
        }
        for (int i = 0; i < this.candidates.length; ++i) {
            if (this.candidates[i] != null) {
                if (enabled) {
                    if (this.candidates[i].keyCode != 983119) {
                        this.candidates[i].setEnabled(true);
                    }
                } else {
                    this.candidates[i].setEnabled(false);
                }
            }
        }
    }

    public CandidateController getPresenter() {
        return this.presenter;
    }

    public boolean isPresenterActive() {
        return this.presenter.isActive();
    }
}
