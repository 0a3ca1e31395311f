// Stand-in for the account sign-in SDK (not available): the account manager. Nobody is signed in: there
// is no session, no signed-in account, and no account is ever shared in.
package com.baidu.sapi2;

import com.baidu.sapi2.callback.GetUserInfoCallback;
import com.baidu.sapi2.passhost.pluginsdk.service.ISapiAccount;
import com.baidu.sapi2.result.GetUserInfoResult;

import java.util.ArrayList;
import java.util.List;

/**
 * In this stub getUserInfo calls onStart, onFailure and onFinish at once on the caller's thread,
 * unlike the SDK, which answers after a server request; the share listeners are stored but never
 * called.
 */
public class SapiAccountManager {
    public interface SilentShareListener {
        void onSilentShare();
    }

    public interface ReceiveShareListener {
        void onReceiveShare();
    }

    /** The account service: with nobody signed in, every user-info request fails. */
    public static class AccountService {
        public void getUserInfo(GetUserInfoCallback callback, String bduss) {
            GetUserInfoResult result = new GetUserInfoResult();
            callback.onStart();
            callback.onFailure(result);
            callback.onFinish();
        }
    }

    private static final SapiAccountManager instance = new SapiAccountManager();
    private static SilentShareListener silentShareListener;
    private static ReceiveShareListener receiveShareListener;
    private SapiConfiguration configuration;
    private final AccountService accountService = new AccountService();

    public static SapiAccountManager getInstance() {
        return instance;
    }

    public static void registerSilentShareListener(SilentShareListener listener) {
        silentShareListener = listener;
    }

    public static void unregisterSilentShareListener() {
        silentShareListener = null;
    }

    public static void registerReceiveShareListener(ReceiveShareListener listener) {
        receiveShareListener = listener;
    }

    public void init(SapiConfiguration configuration) {
        this.configuration = configuration;
    }

    public SapiConfiguration getSapiConfiguration() {
        return configuration;
    }

    public boolean isLogin() {
        return false;
    }

    public SapiAccount getSession() {
        return null;
    }

    public String getSession(String key) {
        return null;
    }

    public void logout() {
    }

    public List<SapiAccount> getLoginAccounts() {
        return new ArrayList<>();
    }

    public void validate(ISapiAccount account) {
    }

    public void removeLoginAccount(SapiAccount account) {
    }

    public AccountService getAccountService() {
        return accountService;
    }
}
