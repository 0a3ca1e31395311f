/*
 * Share lifecycle callbacks; ShareManager sends onShareFailed codes 1 and 2.
 */
package com.baidu;

public interface ShareListener {
    void onShareSuccess();

    void onShareFailed(int message);

    void onShareStart();

}
