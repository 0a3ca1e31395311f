/*
 * Holds one panel's animation settings and drives an animator per event key. The constructor
 * copies defaults from the shared skin panel when one exists, and parseAttribute then overrides
 * fields from parsed skin data. Once sourceAnimation is set, buildAnimators maps each key to a
 * ParticleSystem or AlignableAnim and subscribes this group to that key. onEvent then starts the
 * animator of the matching key, first stopping running mode-1 animators on a press.
 * releaseAnimators unsubscribes but keeps the map, so a later buildAnimators can subscribe again.
 */
package com.baidu;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class AnimationGroup extends SkinNode implements EventSubscriber, BlockElement {

    public ColorSource startAnimation;

    public ColorSource loopAnimation;
    public ColorSource endAnimation;
    /**
     * Key to animator map; null until buildAnimators first runs, and never cleared by
     * releaseAnimators.
     */
    public ObjectMap<EventKey, AnimatedSprite> animators;
    public int duration;
    public short startFrame;
    public short endFrame;
    public Rect bounds = new Rect();

    public int interval;
    public int[] pivot = new int[2];
    public byte easing;
    /**
     * The animation whose entry supplies the keys and items that buildAnimators reads; only set by
     * attribute 103.
     */
    public ColorSource sourceAnimation;
    public ColorSource exitAnimation;
    public Rect clipBounds;

    public boolean playOnce;
    /** Style ids of a cell panel's background, its top and left lines and its text. */
    public short backgroundStyleId;
    public short topLineStyleId;
    public short leftLineStyleId;
    public short textStyleId;
    /** The panel's animations are built and listen for their keys. */
    public boolean ready;
    private boolean dirty = false;

    /**
     * Without a shared panel every field keeps its default and clipBounds stays null until
     * attribute 5 arrives; sourceAnimation, playOnce and the style ids are never copied.
     */
    public AnimationGroup() {

        if (KeyMapSkin.sInstance != null) {
            AnimationGroup panel = KeyMapSkin.sInstance.panel;
            if (panel != null) {
                startAnimation = panel.startAnimation;
                loopAnimation = panel.loopAnimation;
                endAnimation = panel.endAnimation;
                duration = panel.duration;
                startFrame = panel.startFrame;
                endFrame = panel.endFrame;
                bounds.set(panel.bounds);
                // A separate Rect, so later edits to clipBounds leave bounds alone.
                clipBounds = new Rect(bounds);
                interval = panel.interval;
                pivot[0] = panel.pivot[0];
                pivot[1] = panel.pivot[1];
                easing = panel.easing;
                exitAnimation = panel.exitAnimation;
            }
        }
    }

    @Override
    public void parseAttribute(SkinContext context, int id, byte[] src, int size) {

        switch (id) {
            case 5: {
                // Two ints give width and height with the origin at 0,0; for example {120, 48}
                // makes bounds and clipBounds (0, 0, 120, 48).
                int[] value = bytesToInts(src, size, 2);
                bounds.top = 0;
                bounds.left = 0;
                bounds.right = value[0];
                bounds.bottom = value[1];
                if (clipBounds == null) {
                    clipBounds = new Rect();
                }
                clipBounds.set(bounds);
                break;
            }
            case 6:
                startAnimation = new ColorSource(context, bytesToInt(src, size));
                break;
            case 7:
                loopAnimation = new ColorSource(context, bytesToInt(src, size));
                break;
            case 8:
                break;
            case 12:
                // The cast keeps only the low 16 bits, so values outside the short range wrap.
                startFrame = (short) bytesToInt(src, size);
                break;
            case 41:
                duration = bytesToInt(src, size);
                break;
            case 44:
                endFrame = (short) bytesToInt(src, size);
                break;
            case 57:
                easing = (byte) bytesToInt(src, size);
                break;
            case 69:
                // Replaces the array instead of writing into the copy made by the constructor.
                pivot = bytesToInts(src, size, 2);
                break;
            case 75:
                interval = bytesToInt(src, size);
                break;
            case 96:
                exitAnimation = new ColorSource(context, bytesToInt(src, size));
                break;
            case 98:
                // Only the value 1 turns playOnce on; any other value turns it off.
                playOnce = (bytesToInt(src, size) == 1);
                break;
            case 103:
                sourceAnimation = new ColorSource(context, bytesToInt(src, size));
                break;
            case 186:
                endAnimation = new ColorSource(context, bytesToInt(src, size));
                break;
            default:
                break;
        }
    }

    public AnimatedSprite getAnimator(EventKey key) {

        // Null before buildAnimators has run or when the key got no animator.
        return animators != null ? animators.get(key) : null;
    }

    public void buildAnimators() {

        // Without a source animation or its entry nothing is built, and ready keeps its earlier
        // value.
        if (sourceAnimation == null) {
            return;
        }
        ColorEntry colorEntry = sourceAnimation.getEntry();
        if (colorEntry == null) {

            return;
        }
        List<EventKey> keys = new ArrayList<>();
        colorEntry.collectKeys(keys);
        if (animators == null) {
            animators = new ObjectMap<>();
        }
        AnimatedSprite animator;
        for (EventKey key : keys) {
            animator = null;
            ActionItem item = sourceAnimation.getItem(key);
            if (item == null) {
                continue;
            }
            // Type 3 items are cast to ImageAnimation, which reports 3 from getType; type 2 items
            // become path animations, and other types get no animator.
            switch (item.getType()) {
                case 3:
                    animator = new ParticleSystem();
                    ((ParticleSystem) animator).setAnimation((ImageAnimation) item);
                    break;
                case 2:
                    animator = new AlignableAnim((PathParam) item);
                    break;
                default:
                    break;
            }
            if (key == null || animator == null) {
                continue;
            }
            // addListener adds this group to a key only once, so this runs again safely and
            // registers kept keys again after releaseAnimators. A key keeps its first animator.
            if (!animators.containsKey(key)) {
                animators.put(key, animator);
            }
            key.addListener(this);
        }
        // Counts the whole map, so entries kept from an earlier build still make the group ready.
        ready = animators.size() > 0;
    }

    @Override
    public void onEvent(BusEvent event) {

        // Events are ignored until animators exist and while the node is inactive.
        if (animators == null || !isActive()) {
            return;
        }
        // PressEvent is tested first because it is also an InputEvent; swapping the tests would
        // send presses down the plain play path.
        if (event instanceof PressEvent) {
            stopAndPlay((InputEvent) event);
        } else if (event instanceof InputEvent) {
            playForEvent((InputEvent) event);
        }

    }

    /**
     * For a press on a mode-1 key whose animator is running, that animator is stopped here and
     * then restarted by playForEvent, because it is no longer running.
     */
    private void stopAndPlay(InputEvent event) {

        Iterator<ObjectMap.MapEntry<EventKey, AnimatedSprite>> iter = animators.iterator();
        ObjectMap.MapEntry<EventKey, AnimatedSprite> entry;
        while (iter.hasNext()) {
            entry = iter.next();
            EventKey key = entry.getKey();
            AnimatedSprite animator = entry.getValue();
            if (key != null && animator != null && key.mode == 1 && animator.isRunning()) {
                animator.stop();
            }
        }
        playForEvent(event);
    }

    private void playForEvent(InputEvent event) {

        EventKey key = findMatchingKey(event);
        if (key == null) {
            return;
        }
        AnimatedSprite animator = animators.get(key);
        // A running animator is left alone, so repeated events do not restart it.
        if (animator != null && !animator.isRunning()) {
            animator.start();
        }
    }

    /**
     * Returns the first key in map order whose compareEvent gives 0, or null when none matches.
     */
    private EventKey findMatchingKey(InputEvent event) {

        Iterator<ObjectMap.MapEntry<EventKey, AnimatedSprite>> iter = animators.iterator();
        ObjectMap.MapEntry<EventKey, AnimatedSprite> entry;
        EventKey key;
        while (iter.hasNext()) {
            entry = iter.next();
            key = entry.getKey();

            // A result of 0 means the key matches the event
            if (key.compareEvent(event) != 0) {
                continue;
            }


            return key;
        }
        return null;
    }

    public void releaseAnimators() {

        if (animators == null) {
            return;
        }
        // Only the subscriptions are dropped; the animators stay in the map, so getAnimator still
        // returns them.
        ready = false;
        Iterator<ObjectMap.MapEntry<EventKey, AnimatedSprite>> iter = animators.iterator();
        ObjectMap.MapEntry<EventKey, AnimatedSprite> entry;
        while (iter.hasNext()) {
            entry = iter.next();
            EventKey eventKey = entry.getKey();
            if (eventKey != null && eventKey.getListeners() != null) {
                eventKey.removeListener(this);
            }
        }
    }

    /**
     * Moves only the start animation's entry; the other animations keep their place.
     */
    public void scrollBy(int distanceX, int distanceY) {

        if (startAnimation != null) {
            ColorEntry colorEntry = startAnimation.getEntry();
            if (colorEntry != null) {
                colorEntry.moveBy(distanceX, distanceY);
            }
        }
    }

}
