/*
 * Holds one lazily created default controller and one subtype controller, and chooses between
 * them. getControllerFor chooses by whether a language is Chinese, while getActiveController
 * chooses from the IME type and the theme. releaseControllers cleans and empties the skin and
 * panel stores of both controllers.
 */
package com.baidu;

public class InputControllers {
    /**
     * Both fields are created on first use by their getters, under the class lock.
     */
    private static LanguageController defaultController;
    private static LanguageController subtypeController;

    public static LanguageController getControllerFor(Language language) {
        // Every non-Chinese language goes to the subtype controller, and Chinese languages go to
        // the default one.
        if (!SubtypeTreeBuilder.isChinese(language)) {
            return getSubtypeController();
        }
        return getDefaultController();
    }

    public static boolean isSubtypeActive() {
        // Identity comparison, so it is true only when the active controller is the subtype
        // instance itself.
        return getActiveController() == getSubtypeController();
    }

    public static LanguageController getActiveController() {
        // Type 50 forces the default controller before the theme is checked;
        // SubtypeInputController.applySubtype resets type 50 to 0, which lifts this override.
        if (InputCoreManager.imeService.imeState.type == 50) {
            return getDefaultController();
        }
        if (InputCoreManager.shouldUseDarkTheme()) {
            return getSubtypeController();
        }
        return getDefaultController();
    }

    public static LanguageController getDefaultController() {
        // The second check inside the lock keeps two threads that both saw null from each creating
        // a controller.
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

    public static void releaseControllers() {
        // Going through the getters means a controller not yet created is built just so it can be
        // emptied.
        LanguageController defaultController = getDefaultController();
        IndexedStore<KeyMapSkin> sessionStore = defaultController.getSessionStore();
        for (int i = 0; i < sessionStore.capacity(); i++) {
            // Empty slots are skipped, and each filled slot is cleaned before it is set to null.
            if (sessionStore.get(i) != null) {
                sessionStore.get(i).clean();
                sessionStore.set(i, null);
            }
        }
        IndexedStore<KeyboardPanel> engineStore = defaultController.getEngineStore();
        for (int i = 0; i < engineStore.capacity(); i++) {
            if (engineStore.get(i) != null) {
                engineStore.get(i).clean();
                engineStore.set(i, null);
            }
        }
        LanguageController subtypeController = getSubtypeController();
        IndexedStore<KeyMapSkin> subtypeSessionStore = subtypeController.getSessionStore();
        for (int i = 0; i < subtypeSessionStore.capacity(); i++) {
            if (subtypeSessionStore.get(i) != null) {
                subtypeSessionStore.get(i).clean();
                subtypeSessionStore.set(i, null);
            }
        }
        IndexedStore<KeyboardPanel> subtypeEngineStore = subtypeController.getEngineStore();
        for (int i = 0; i < subtypeEngineStore.capacity(); i++) {
            if (subtypeEngineStore.get(i) != null) {
                subtypeEngineStore.get(i).clean();
                subtypeEngineStore.set(i, null);
            }
        }
    }
}
