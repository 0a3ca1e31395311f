// Stand-in for the account sign-in SDK (not available): the account-centre answer.
package com.baidu.sapi2.result;

public class AccountCenterResult {
    public boolean isAccountDestory;
    public boolean isAccountFreeze;
}
