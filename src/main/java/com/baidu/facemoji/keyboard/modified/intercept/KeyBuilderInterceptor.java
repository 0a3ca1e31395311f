package com.baidu.facemoji.keyboard.modified.intercept;

/**
 * Modifies keys while a keyboard is built, e.g. removes the language_switch key.
 */
public class KeyBuilderInterceptor implements Interceptor {

    /**
     * xml keys spec
     * e.g. !code/key_language_switch
     */
    private String mKeySpec;
    /**
     * add the key xml id, if operation is KeyboardBuilderInterceptor.Operation.Add
     * {@link KeyboardBuilderInterceptor.Operation}
     */
    private int mKeyXmlId;

    /**
     * operation id, could be add ,del
     * {@link KeyboardBuilderInterceptor.Operation}
     */
    private KeyboardBuilderInterceptor.Operation mOperation;

    private KeyboardBuilderInterceptListener mListener;

    public KeyBuilderInterceptor(String spec, int keyXmlId, KeyboardBuilderInterceptor.Operation operation) {
        mKeySpec = spec;
        mKeyXmlId = keyXmlId;
        mOperation = operation;
    }

    @Override
    public boolean intercept() {
        // Add only notifies the listener and returns false, so the key is kept. Any other
        // operation returns true, which tells the builder to drop the key with this spec.
        switch (mOperation) {
            case Add:
                if (mListener != null) {
                    mListener.onAddKey(mKeyXmlId);
                }
                return false;
            default:
                if (mListener != null) {
                    mListener.onDelKey(mKeySpec);
                }
                return true;
        }
    }

    /**
     * The listener may stay null; intercept() then only returns its result.
     * KeyboardBuilderInterceptor sets it when this interceptor is registered.
     */
    public void setListener(KeyboardBuilderInterceptListener listener) {
        mListener = listener;
    }

    public String getKeySpec() {
        return mKeySpec;
    }


    //////////////////////////////////////////////////////////////////////////////////////////////////
    //public method to access initializer instance
    //////////////////////////////////////////////////////////////////////////////////////////////////

    public static KeyBuilderInterceptor getSwitchLangKey() {
        // Deletes the language switch key. The key xml id is only read for Add, so 0 is never
        // used.
        return new KeyBuilderInterceptor(
                "!code/key_language_switch",
                0,
                KeyboardBuilderInterceptor.Operation.Del);
    }
}
