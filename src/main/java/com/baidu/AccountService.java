/*
 * Declares the account state queries (login, user name, uid and bduss, plain or encrypted) and the
 * cloud upload and fetch calls, each of which returns a TaskChain over an okhttp ResponseBody
 * rather than a finished result.
 */
package com.baidu;

import com.baidu.sapi2.shell.callback.SapiCallBack;
import com.baidu.sapi2.shell.response.SapiResponse;

import java.io.File;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

/**
 * The signed-in account and the cloud calls made in its name (AccountManager implements it).
 */
public interface AccountService {
    boolean isLogin();

    boolean logout2();

    String getUsername();

    String getBduss();

    String getEncryptedBduss();

    String getEncryptedUid();

    String getUid();

    /**
     * Returns nothing, so the outcome of the third-party login reaches the caller only through the
     * given callback.
     */
    void loginThirdParty(SapiCallBack<SapiResponse> response);

    void logoutAll();

    TaskChain<ResponseBody> uploadFormParts(Map<String, String> file, List<String> name, List<String> keys, List<byte[]> content);

    TaskChain<ResponseBody> uploadBytes(String key, String fname, byte[] content);

    TaskChain<ResponseBody> uploadMultipart(String[] keys, String[] fnames, byte[][] content);

    TaskChain<ResponseBody> uploadMultipartAlt(String[] keys, String[] fnames, byte[][] content);

    String bytesToString(byte[] bytes);

    TaskChain<ResponseBody> uploadFiles(String cmdid, File headImg, File attachFile);

    TaskChain<ResponseBody> fetchWithToken(String cmdid);

    TaskChain<ResponseBody> uploadFile(String cmdid, File headimg);
}
