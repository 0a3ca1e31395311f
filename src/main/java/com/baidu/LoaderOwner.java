/*
 * Declares loader callbacks with the support library's Loader shape, and an isRetainInstance hook
 * that returns false unless a subclass overrides it.
 */
package com.baidu;

import android.os.Bundle;
import android.support.v4.content.Loader;

public abstract class LoaderOwner {

    public interface LoaderCallbacks<D> {
        public Loader<D> onCreateLoader(int id, Bundle args);
        public void onLoadFinished(Loader<D> loader, D data);
        public void onLoaderReset(Loader<D> loader);
    }

    public boolean isRetainInstance() {
        return false;
    }

}
