/*
 * Declares fragment operations for a subclass to implement: add, addWithTag, remove, attach,
 * replace, detach and show each return a FragmentOps, so calls can be chained before a commit
 * method is called.
 */
package com.baidu;

import android.support.v4.app.Fragment;

public abstract class FragmentOps {

    public abstract FragmentOps add(int containerViewId, Fragment fragment);

    public abstract FragmentOps addWithTag(int containerViewId, Fragment fragment, String tag);

    public abstract FragmentOps remove(Fragment fragment);

    public abstract FragmentOps attach(Fragment fragment, String tag);

    public abstract FragmentOps replace(int containerViewId, Fragment fragment, String tag);

    public abstract FragmentOps detach(Fragment fragment);

    public abstract FragmentOps show(Fragment fragment);

    public abstract int commit();

    public abstract int commitAllowingStateLoss();

    /**
     * Unlike the two commit methods above, this one returns no int.
     */
    public abstract void commitNowAllowingStateLoss();
}
