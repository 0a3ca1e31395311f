/*
 * Groups the sprites of one keyboard key facade, a normal layer, a pressed layer and an optional
 * sequence of per-item layers, so that they start, stop, draw and move as one unit. The Builder
 * resolves each ColorSource against an EventKey, builds one sprite per present part from rects
 * supplied by a LayoutContext, and adds placeholder FakeParam sprites where a part is missing. The
 * built group is registered as the end listener of every sprite. It counts those callbacks down in
 * onCorpusChanged, and when the count is used up it marks itself completed, stops its
 * placeholders, invalidates its bounds and notifies its own listeners. start or restart must run
 * before the countdown means anything, because they set pendingCount to the sprite count.
 */
package com.baidu;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.baidu.input.ime.params.enumtype.FacadeState;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class KeyAnimationGroup implements CorpusChangeListener {
    private ArrayList<AnimatedSprite> animations;
    private Rect bounds;
    /**
     * Set by onCorpusChanged when the countdown reaches initialCount, and cleared again by start,
     * restart and reset.
     */
    private boolean completed;
    private boolean hasArray;
    private boolean hasMain;
    private boolean hasSecond;
    /**
     * Number of placeholder sprites the Builder added. These are the callbacks the countdown does
     * not wait for.
     */
    private int initialCount;
    private ConcurrentLinkedQueue<CorpusChangeListener> listeners;
    /**
     * Remaining end callbacks plus initialCount. Completion is detected when it falls back to
     * initialCount.
     */
    private int pendingCount;
    /**
     * Starts true here. The Builder overwrites it once it has looked at every non-fake sprite.
     */
    private boolean finished;
    private byte type;

    private KeyAnimationGroup(ArrayList<AnimatedSprite> animations) {
        this.listeners = new ConcurrentLinkedQueue();
        this.initialCount = 0;
        this.completed = false;
        this.finished = true;
        this.animations = animations;
    }

    public void setHasMain(boolean hasMain) {
        this.hasMain = hasMain;
    }

    public void setHasArray(boolean hasArray) {
        this.hasArray = hasArray;
    }

    public void setHasSecond(boolean hasSecond) {
        this.hasSecond = hasSecond;
    }

    /**
     * Skips placeholder sprites, so a group whose only running sprites are placeholders counts as
     * idle.
     */
    public boolean isRunningExceptFake() {
        for (AnimatedSprite anim : this.animations) {
            if (anim instanceof FakeAnimTarget) {
                continue;
            }
            if (anim.isRunning()) {
                return true;
            }
        }
        return false;
    }

    public boolean isAnyStarted() {
        for (AnimatedSprite anim : this.animations) {
            if (anim.isStarted()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Arms the countdown. For example, with 4 sprites of which 1 is a placeholder, pendingCount
     * becomes 4, and after 3 end callbacks it reaches initialCount 1 and the group completes.
     */
    public void restart() {
        for (AnimatedSprite anim : this.animations) {
            anim.restart();
        }
        this.pendingCount = this.animations.size();
        this.completed = false;
    }

    /**
     * Leaves pendingCount at initialCount, so the countdown is not armed until start or restart
     * runs.
     */
    public void reset() {
        for (AnimatedSprite anim : this.animations) {
            anim.reset();
        }
        this.pendingCount = this.initialCount;
        this.completed = false;
    }

    public void stop() {
        for (AnimatedSprite anim : this.animations) {
            anim.stop();
        }
        this.pendingCount = this.initialCount;
    }

    /**
     * Arms the countdown the same way restart does, after calling start on each sprite.
     */
    public void start() {
        for (AnimatedSprite anim : this.animations) {
            anim.start();
        }
        this.pendingCount = this.animations.size();
        this.completed = false;
    }

    public void drawBackground(Canvas canvas) {
        for (AnimatedSprite anim : this.animations) {
            anim.drawBelow(canvas);
        }
    }

    public void offsetAll(int dx, int dy) {
        for (AnimatedSprite anim : this.animations) {
            anim.offset(dx, dy);
        }
    }

    @Override
    public void onCorpusChanged() {
        // Any extra callback after completion takes pendingCount below initialCount, so completion
        // is not signalled a second time.
        this.pendingCount--;
        if (this.pendingCount == this.initialCount) {
            this.completed = true;
            for (AnimatedSprite anim : this.animations) {
                // Placeholders are stopped only here, once the real sprites have ended.
                if ((anim != null) && (anim instanceof FakeAnimTarget)) {
                    anim.stop();
                }
            }
            // Bounds is the union rect computed in build. It is empty but not null when no sprite
            // reported bounds.
            if (this.bounds != null) {
                FacadeController.forType(this.type).invalidate(this.bounds);
            }
            if (!this.listeners.isEmpty()) {
                for (CorpusChangeListener listener : this.listeners) {
                    listener.onCorpusChanged();
                }
            }
        }
    }

    public boolean isCompleted() {
        return this.completed;
    }

    public void draw(Canvas canvas) {
        for (AnimatedSprite anim : this.animations) {
            anim.drawAbove(canvas);
        }
    }

    public boolean isFinished() {
        return this.finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public void remove() {
        for (AnimatedSprite anim : this.animations) {
            anim.remove();
        }
    }

    /**
     * Collects specs and layout inputs, then build turns them into a group. The most recent
     * setNormalSpec or setPressedSpec call decides the rect used for the whole key.
     */
    public static class Builder {
        private byte type;
        private EventKey state;
        private Rect rect;
        private ActionItem normal;
        private ActionItem pressed;
        private ActionItem[] pressedSeq;
        private LayoutContext context;
        /**
         * Stays -1 until setSeqSpecsWithCount accepts a positive value. Because of that, seqSpecs
         * is non-null only when count is greater than 0.
         */
        private int count = -1;
        private ColorSource normalSpec;
        private ColorSource pressedSpec;
        private ColorSource[] seqSpecs;
        private boolean disableAnimated = false;

        public void setStateId(byte stateId) {
            this.state = EventKey.fromId(stateId);
        }

        public void setState(EventKey state) {
            this.state = state;
        }

        public void setContext(LayoutContext context) {
            this.context = context;
        }

        public void setType(byte type) {
            this.type = type;
        }

        public void setNormalSpec(ColorSource params, Rect rect) {
            this.normalSpec = params;
            this.rect = rect;
        }

        public void setPressedSpec(ColorSource params, Rect rect) {
            this.pressedSpec = params;
            this.rect = rect;
        }

        /**
         * A null array is ignored. An empty array gives count 0, which setSeqSpecsWithCount also
         * ignores.
         */
        public void setSeqSpecsAll(ColorSource... specs) {
            if (specs == null) {
                return;
            }
            setSeqSpecsWithCount(specs.length, specs);
        }

        public void setSeqSpecsWithCount(int count, ColorSource... specs) {
            if (count <= 0) {
                return;
            }
            this.count = count;
            this.seqSpecs = specs;
        }

        public void setDisableAnimated(boolean disableAnimated) {
            this.disableAnimated = disableAnimated;
        }

        /**
         * Returns null when there is no context, when no part resolves to an item, or when
         * animation is disabled and any resolved item is an AnimatedPathParam.
         */
        public KeyAnimationGroup build() {
            if (this.context == null) {
                return null;
            }
            resolveSpecs();
            ArrayList<AnimatedSprite> animations = new ArrayList<AnimatedSprite>();
            boolean hasPressed;
            boolean hasArray;
            // A resolved normal item takes precedence, and the pressed and sequence items are
            // dropped even if they resolved.
            if (this.normal != null) {
                this.pressed = null;
                this.pressedSeq = null;
                hasPressed = false;
                hasArray = false;
            } else {
                hasPressed = this.pressed != null;
                hasArray = this.pressedSeq != null;
                if ((!hasPressed) && (!hasArray)) {
                    return null;
                }
            }

            if (this.disableAnimated) {
                if ((this.normal != null) && (this.normal instanceof AnimatedPathParam)) {
                    return null;
                }
                if ((this.pressed != null) && (this.pressed instanceof AnimatedPathParam)) {
                    return null;
                }
                if (this.pressedSeq != null) {
                    for (ActionItem param : this.pressedSeq) {
                        if ((param != null) && (param instanceof AnimatedPathParam)) {
                            return null;
                        }
                    }
                }
            }

            FacadeState st = resolveFacadeState();
            // placeholder params that stand in for missing ones
            int initialCount = 0;

            AnimatedSprite normalAnim = buildNormal(this.normal, st);
            if (normalAnim != null) {
                normalAnim.setLayer(this.type);
                animations.add(normalAnim);
            }

            ActionItem pressedParam = this.pressed;
            // A sequence with no pressed item still gets a pressed-layer sprite, built from a
            // placeholder. The placeholder is counted in initialCount before buildPressed runs.
            if ((hasArray) && (!hasPressed)) {
                pressedParam = new FakeParam(-1);
                initialCount++;
            }
            // Reuses the normalAnim variable for the pressed-layer sprite.
            normalAnim = buildPressed(pressedParam, st);
            if (normalAnim != null) {
                normalAnim.setLayer(this.type);
                animations.add(normalAnim);
            }

            // With a pressed item but no resolved sequence, a single placeholder sprite covering
            // the union of all item rects is added whenever a positive count was set.
            if (hasPressed && !hasArray) {
                if (this.count > 0) {
                    FakeParam fakeParam = new FakeParam(-1);
                    initialCount++;
                    AnimatedSprite mergedAnim = buildMerged(fakeParam, st);
                    if (mergedAnim != null) {
                        mergedAnim.setLayer(this.type);
                        animations.add(mergedAnim);
                    }
                }
            } else if (hasArray) {
                // Indexes 0 to count-1 of pressedSeq, which resolveSpecs sized to at least count.
                // A null entry becomes a placeholder, which is counted only if buildSeq actually
                // produced a sprite for it.
                for (int i = 0; i < this.count; i++) {
                    ActionItem param = this.pressedSeq[i];
                    boolean placeholder = false;
                    if (param == null) {
                        param = new FakeParam(-1);
                        placeholder = true;
                    }
                    AnimatedSprite sprite = buildSeq(param, st, i);
                    if (sprite != null) {
                        if (placeholder) {
                            initialCount++;
                        }
                        sprite.setLayer(this.type);
                        animations.add(sprite);
                    }
                }
            }

            // The first non-null sprite bounds seeds the rect, and later ones are unioned in. For
            // example, (0,0,100,50) and (-10,-20,110,50) give (-10,-20,110,50).
            Rect bound = new Rect();
            for (AnimatedSprite anim : animations) {
                if (anim.getBounds() != null) {
                    if (bound.isEmpty()) {
                        bound.set(anim.getBounds());
                    } else {
                        bound.union(anim.getBounds());
                    }
                }
            }

            // Only for type 0 when the configuration mode is 2. Sprites whose drawn or bounding
            // rect starts above y 0 are given gravity 3.
            if ((this.type == 0) && (ConfigHolder.getInstance().getMode() == 2)) {
                Rect rect = new Rect();
                for (AnimatedSprite anim : animations) {
                    if ((anim instanceof ExpandableAnim)) {
                        ExpandableAnim ea = (ExpandableAnim)anim;
                        ea.getDrawRect(rect);
                        if (rect.top < 0) {
                            ea.setGravity((byte)3);
                        }
                    } else {
                        if ((anim instanceof AlignableAnim)) {
                            AlignableAnim al = (AlignableAnim)anim;
                            if (anim.getBounds().top < 0) {
                                al.setGravity((byte)3);
                            }
                        }
                    }
                }
            }

            KeyAnimationGroup group = new KeyAnimationGroup(animations);
            group.type = this.type;
            group.bounds = bound;
            group.initialCount = initialCount;
            group.setHasMain(this.normal != null);
            group.setHasArray(hasArray);
            group.setHasSecond(hasPressed);

            // finished stays true only if every non-fake sprite reports isAnimating(). Registering
            // the group on each sprite here is what feeds onCorpusChanged.
            boolean finished = true;
            for (AnimatedSprite anim : animations) {
                anim.addEndListener(group);
                if ((!(anim instanceof FakeAnimTarget)) && (!anim.isAnimating())) {
                    finished = false;
                }
            }
            group.finished = finished;
            return group;
        }

        /**
         * Resolves every spec for the current state. The sequence array is reused and cleared when
         * it already has room for count entries, and is otherwise reallocated at length count. If
         * every entry resolves to null, the sequence is dropped entirely.
         */
        private void resolveSpecs() {
            if (this.normalSpec != null) {
                this.normal = this.normalSpec.resolve(this.state);
            }
            if (this.pressedSpec != null) {
                this.pressed = this.pressedSpec.resolve(this.state);
            }
            if (this.seqSpecs != null) {
                if ((this.pressedSeq != null) && (this.pressedSeq.length >= this.count)) {
                    for (int i = 0; i < this.pressedSeq.length; i++) {
                        this.pressedSeq[i] = null;
                    }
                } else {
                    this.pressedSeq = new ActionItem[this.count];
                }
                boolean allNull = true;
                for (int i = 0; i < this.count; i++) {
                    ActionItem param = this.seqSpecs[i] == null ? null : this.seqSpecs[i].resolve(this.state);
                    if (param != null) {
                        allNull = false;
                    }
                    this.pressedSeq[i] = param;
                }
                if (allNull) {
                    this.pressedSeq = null;
                }
            }
        }

        /**
         * A stateType of 3 is read as a PressInfo: a non-zero pressFlag gives NORMAL and zero
         * gives PRESSED. A stateType of 4 gives FIRST_PRESSED_ON_PANEL, and a null state or any
         * other type gives NORMAL.
         */
        private FacadeState resolveFacadeState() {
            if (this.state != null) {
                if (this.state.stateType == 3) {
                    EventKey.PressInfo info = (EventKey.PressInfo)this.state;
                    if (info.pressFlag != 0) {
                        return FacadeState.NORMAL;
                    }
                    return FacadeState.PRESSED;
                }

                if (this.state.stateType == 4) {
                    return FacadeState.FIRST_PRESSED_ON_PANEL;
                }
            }

            return FacadeState.NORMAL;
        }

        /**
         * Builds the sprite over the key rect with a mode 0 drawer. An ExpandableAnim also has its
         * draw rect widened to cover the item rects.
         */
        private AnimatedSprite buildNormal(ActionItem param, FacadeState state) {
            AnimatedSprite anim = AnimFactory.create(param, this.rect);
            if (anim != null) {
                anim.attach(new StateDrawer(this.context, (byte)0, state));
                if (anim instanceof ExpandableAnim) {
                    Rect maxRect = new Rect(this.rect);
                    Rect tmpRect = new Rect();
                    // Unions item rects until the context returns null for an index. When count is
                    // -1 the loop does not run and maxRect stays the key rect.
                    for (int i = 0; i < this.count; i++) {
                        Rect result = this.context.getItemRect(tmpRect, this.rect, state, i);
                        if (result == null) {
                            break;
                        }
                        maxRect.union(tmpRect);
                    }
                    // The draw rect is changed only when the union sticks out of the key rect. For
                    // example, key (0,0,100,50) and item (-10,0,120,50) give a left of -10, so
                    // setDrawRect is called.
                    if ((maxRect.left < this.rect.left) || (maxRect.top < this.rect.top)
                            || (maxRect.right > this.rect.right) || (maxRect.bottom > this.rect.bottom)) {
                        ((ExpandableAnim)anim).setDrawRect(maxRect);
                    }
                }
            }
            return anim;
        }

        /**
         * Returns null when the context has no rect for this index, so a missing slot silently
         * drops its sprite.
         */
        private AnimatedSprite buildSeq(ActionItem param, FacadeState state, int index) {
            if (param == null) {
                return null;
            }

            Rect actionRect = new Rect();
            Rect result = this.context.getItemRect(actionRect, this.rect, state, index);
            if (result == null) {
                return null;
            }

            AnimatedSprite anim = AnimFactory.create(param, actionRect);
            if (anim != null) {
                anim.attach(new StateDrawer(this.context, (byte)1, state, index));
            }
            return anim;
        }

        private AnimatedSprite buildMerged(ActionItem param, FacadeState state) {
            if (param == null) {
                return null;
            }

            // Starts empty and unions the item rects up to the first null. If there are no item
            // rects, the sprite is created over an empty rect.
            Rect maxRect = new Rect();
            Rect tmpRect = new Rect();
            for (int i = 0; i < this.count; i++) {
                Rect result = this.context.getItemRect(tmpRect, this.rect, state, i);
                if (result == null) {
                    break;
                }
                if (maxRect.isEmpty()) {
                    maxRect.set(tmpRect);
                } else {
                    maxRect.union(tmpRect);
                }
            }
            AnimatedSprite anim = AnimFactory.create(param, maxRect);
            if (anim != null) {
                anim.attach(new StateDrawer(this.context, (byte)5, state));
            }
            return anim;
        }

        /**
         * Uses the key rect and a mode 2 drawer, which StateDrawer maps to drawBackground.
         */
        private AnimatedSprite buildPressed(ActionItem param, FacadeState state) {
            AnimatedSprite anim = AnimFactory.create(param, this.rect);
            if (anim != null) {
                anim.attach(new StateDrawer(this.context, (byte)2, state));
            }
            return anim;
        }

        /**
         * Merges the states from all specs in the order normal, pressed, then sequence. Duplicates
         * are dropped by equals through contains, and partialStates is cleared after each spec so
         * it can serve as scratch space.
         */
        public List<EventKey> collectStates() {
            List<EventKey> states = new ArrayList();
            List<EventKey> partialStates = new ArrayList();
            if (this.normalSpec != null) {
                this.normalSpec.collectStates(states);
            }
            if (this.pressedSpec != null) {
                this.pressedSpec.collectStates(partialStates);
                for (EventKey partialState : partialStates) {
                    if (states.contains(partialState)) {
                        continue;
                    }
                    states.add(partialState);
                }
                partialStates.clear();
            }
            if (this.seqSpecs != null) {
                for (ColorSource spec : this.seqSpecs) {
                    if (spec == null) {
                        continue;
                    }
                    spec.collectStates(partialStates);
                    for (EventKey partialState : partialStates) {
                        if (states.contains(partialState)) {
                            continue;
                        }
                        states.add(partialState);
                    }
                    partialStates.clear();
                }
            }
            return states;
        }
    }
}
