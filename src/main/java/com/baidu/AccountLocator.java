package com.baidu;

/**
 * 登陆账号管理
 */
public class AccountLocator {
    /**
     * Always hands out the AccountManager singleton as the AccountService.
     */
    public static AccountService getAccountService() {
        return AccountManager.getInstance();
    }
}
