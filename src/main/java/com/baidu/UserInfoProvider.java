/*
 * Contract for reading user info and for storing and reading a token string.
 */
package com.baidu;

public interface UserInfoProvider {
    String getUserInfo();

    void setToken(String token);

    String getToken();
}
