// Stand-in for the account sign-in SDK (not available): a request's answer.
package com.baidu.sapi2.shell.response;

public class SapiResponse {
    public int errorCode;
    public String errorMsg;
}
