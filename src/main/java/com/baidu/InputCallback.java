/*
 * Callbacks for soft-map state and for the teardown on a language change.
 */
package com.baidu;

interface InputCallback {
    boolean isSoftMapLoaded();

    void onInputViewChange(Language currentSubtype, Language newSubtype);
}
