/*
 * Base for facade drawers that keeps a type byte, a renderer, the skin handed to init, and one
 * state callback.
 */
package com.baidu;

abstract class AbstractFacadeDrawer implements FacadeDrawable {
    protected final byte typeId;
    protected final CandidateRenderer config;
    private FacadeCallback defaultState;
    protected KeyMapSkin keyMapSkin;

    public AbstractFacadeDrawer(byte type, CandidateRenderer config) {
        this.typeId = type;
        this.config = config;
        // This runs during construction, before subclass field initializers, so createState must
        // not rely on subclass fields.
        defaultState = createState();
    }

    @Override
    public void init(KeyMapSkin keyMapSkin) {
        this.keyMapSkin = keyMapSkin;
    }

    protected FacadeCallback getState() {
        return defaultState;
    }

    protected abstract FacadeCallback createState();
}
