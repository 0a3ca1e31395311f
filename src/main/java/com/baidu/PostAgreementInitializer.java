package com.baidu;

/**
 * Work held back until the user has agreed to the privacy notice: marks the first-run import
 * (core flag 1800) as pending, so the input method runs it at its next start of input, and
 * builds the request parameters that identify the device.
 */
public final class PostAgreementInitializer {
    private static final PostAgreementInitializer instance = new PostAgreementInitializer();

    private PostAgreementInitializer() {
    }

    public static PostAgreementInitializer getInstance() {
        return instance;
    }

    public void init() {
        if (AppContext.coreSettings != null) {
            AppContext.coreSettings.setFlag(1800, true);
            AppContext.coreSettings.saveOptions(true);
        }
        EmojiInitializer.buildUaParams(AppContext.getApplication());
    }
}
