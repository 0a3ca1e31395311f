// Stand-in for the account sign-in SDK (not available): the sign-in page answer.
package com.baidu.sapi2.shell.result;

public class WebAuthResult {
    public int resultCode = -1;
    public String resultMsg = "Not signed in";
}
