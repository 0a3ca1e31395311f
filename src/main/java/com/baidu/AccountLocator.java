package com.baidu;

import com.baidu.sapi2.shell.callback.SapiCallBack;
import com.baidu.sapi2.shell.response.SapiResponse;

import java.io.File;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

/**
 * 登陆账号管理
 */
public class AccountLocator {
    private static final AccountLocator INSTANCE = new AccountLocator();

    /**
     * Always hands out the AccountManager singleton as the AccountService.
     */
    public static AccountService getAccountService() {
        return AccountManager.getInstance();
    }

    /** The account facade the sync and settings code calls; every call goes to the account service. */
    public static AccountLocator getInstance() {
        return INSTANCE;
    }

    public boolean isLogin() {
        return getAccountService().isLogin();
    }

    public boolean logout() {
        return getAccountService().logout2();
    }

    /** Removes every signed-in account from this device. */
    public void clearSession() {
        getAccountService().logoutAll();
    }

    public void refreshAccount(SapiCallBack<SapiResponse> callback) {
        getAccountService().loginThirdParty(callback);
    }

    public String getUsername() {
        return getAccountService().getUsername();
    }

    public String getBduss() {
        return getAccountService().getBduss();
    }

    /** The session key sent with uploads: the encrypted bduss, null when nobody is signed in. */
    public String getSessionKey() {
        return getAccountService().getEncryptedBduss();
    }

    /** The user key of the signed-in account: the encrypted uid, null when nobody is signed in. */
    public String getUkey() {
        return getAccountService().getEncryptedUid();
    }

    public String getDeviceKey() {
        return getUkey();
    }

    /** Decodes the sync server's AES/Base64 answer to text; null when the cipher is absent or fails. */
    public String decrypt(byte[] data) {
        if (InputCoreManager.cipher == null) {
            return null;
        }
        byte[] plain = InputCoreManager.cipher.AESB64Decrypt(data);
        return plain == null ? null : getAccountService().bytesToString(plain);
    }

    public TaskChain<ResponseBody> putBytes(String name, String fileName, byte[] data) {
        return getAccountService().uploadBytes(name, fileName, data);
    }

    public TaskChain<ResponseBody> uploadArrays(String[] names, String[] fileNames, byte[][] data) {
        return getAccountService().uploadMultipart(names, fileNames, data);
    }

    public TaskChain<ResponseBody> uploadArraysPut(String[] names, String[] fileNames, byte[][] data) {
        return getAccountService().uploadMultipartAlt(names, fileNames, data);
    }

    public TaskChain<ResponseBody> uploadMultipart(Map<String, String> fields, List<String> names, List<String> fileNames, List<byte[]> data) {
        return getAccountService().uploadFormParts(fields, names, fileNames, data);
    }

    public TaskChain<ResponseBody> upload(String cmdid, File file, File keyFile) {
        return getAccountService().uploadFiles(cmdid, file, keyFile);
    }

    public TaskChain<ResponseBody> request(String cmdid) {
        return getAccountService().fetchWithToken(cmdid);
    }

    public TaskChain<ResponseBody> updateFile(String cmdid, File keyFile) {
        return getAccountService().uploadFile(cmdid, keyFile);
    }
}
