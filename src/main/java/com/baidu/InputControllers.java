package com.baidu;

/**
 * Holds both controllers as lazily created singletons and picks one per language or mode.
 */
public class InputControllers {
    private static LanguageController defaultController;
    private static LanguageController subtypeController;

    public static LanguageController getControllerFor(Language language) {
        // Non-Chinese languages go to the subtype controller, Chinese ones to the default
        // controller.
        if (!SubtypeTreeBuilder.isChinese(language)) {
            return getSubtypeController();
        }
        return getDefaultController();
    }

    public static boolean isSubtypeActive() {
        return getActiveController() == getSubtypeController();
    }

    public static LanguageController getActiveController() {
        // Mode 50 forces the default controller; otherwise the dark-theme flag decides.
        if (InputCoreManager.imeService.imeState.type == 50) {
            return getDefaultController();
        }
        if (InputCoreManager.shouldUseDarkTheme()) {
            return getSubtypeController();
        }
        return getDefaultController();
    }

    public static LanguageController getDefaultController() {
        // Created once under the class lock; later calls skip the lock.
        if(defaultController == null){
            synchronized (InputControllers.class){
                if(defaultController == null){
                    defaultController = new DefaultInputController();
                }
            }
        }
        return defaultController;
    }

    public static LanguageController getSubtypeController() {
        if(subtypeController == null){
            synchronized (InputControllers.class){
                if(subtypeController == null){
                    subtypeController = new SubtypeInputController();
                }
            }
        }
        return subtypeController;
    }

    /**
     * Cleans and empties both stores of both controllers. Going through the getters creates any
     * controller that does not exist yet.
     */
    public static void releaseControllers() {
        LanguageController defaultController = getDefaultController();
        IndexedStore<KeyMapSkin> sessionStore = defaultController.getSessionStore();
        for (int i = 0; i < sessionStore.capacity(); i++) {
            if (sessionStore.get(i) != null) {
                KeyMapSkin basicKeyMap = sessionStore.get(i);
                basicKeyMap.clean();
                sessionStore.set(i, null);
            }
        }
        IndexedStore<KeyboardPanel> engineStore = defaultController.getEngineStore();
        for (int i2 = 0; i2 < engineStore.capacity(); i2++) {
            if (engineStore.get(i2) != null) {
                KeyboardPanel keyboardBase = engineStore.get(i2);
                keyboardBase.clean();
                engineStore.set(i2, null);
            }
        }
        LanguageController subtypeController = getSubtypeController();
        IndexedStore<KeyMapSkin> sessionStore2 = subtypeController.getSessionStore();
        for (int i3 = 0; i3 < sessionStore2.capacity(); i3++) {
            if (sessionStore2.get(i3) != null) {
                KeyMapSkin basicKeyMap2 = sessionStore2.get(i3);
                basicKeyMap2.clean();
                sessionStore2.set(i3, null);
            }
        }
        IndexedStore<KeyboardPanel> engineStore2 = subtypeController.getEngineStore();
        for (int i4 = 0; i4 < engineStore2.capacity(); i4++) {
            if (engineStore2.get(i4) != null) {
                KeyboardPanel keyboardBase2 = engineStore2.get(i4);
                keyboardBase2.clean();
                engineStore2.set(i4, null);
            }
        }
    }
}
