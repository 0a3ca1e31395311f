package com.baidu;

import android.content.Context;
import android.graphics.Rect;
import android.view.ViewGroup;

/**
 * A voice card that is also a voice command: executing it builds its views (background, then
 * layout) and shows it above the keyboard in the dock rect; dismissing it cancels any loading
 * and removes it. Subclasses load their content in execute() after the base and react to a tap
 * in onCardClick().
 */
public abstract class BaseCardView extends BaseCard implements VoiceCommand {
    /** Who runs the voice commands (the voice input controller). */
    protected final VoiceCommand.Host host;
    /** Set once the card is dismissed; loading that ends later must not show it. */
    protected volatile boolean mCancel;

    public BaseCardView(Rect dockRect, Context context, ViewGroup container, VoiceCommand.Host host) {
        super(context, dockRect, container);
        this.host = host;
    }

    /** Builds the card's views. */
    @Override
    public void execute() {
        mCancel = false;
        addBackground();
        initLayout();
    }

    /** A tap on the card. */
    public void onCardClick() {
    }

    public void onCardClicked() {
        onCardClick();
    }

    /** Cancels loading and takes the card away. */
    @Override
    public void dismiss() {
        mCancel = true;
        remove();
    }

    @Override
    public int getCommandType() {
        return 0;
    }
}
