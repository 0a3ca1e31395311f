/*
 * Receives a success-or-failure callback that carries no result payload.
 */
package com.baidu;

public interface ResultListener {
    void onSuccess();

    void onFailure();
}
