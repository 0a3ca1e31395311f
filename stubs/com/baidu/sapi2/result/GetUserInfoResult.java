// Stand-in for the account sign-in SDK (not available): the user-info answer (nobody is signed in).
package com.baidu.sapi2.result;

public class GetUserInfoResult {
    public String portraitHttps;
    private String resultMsg = "Not signed in";

    public String getResultMsg() {
        return resultMsg;
    }
}
