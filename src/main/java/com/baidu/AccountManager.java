/*
 * Wraps the passport SDK's SapiAccountManager as the app's AccountService. init registers the
 * share listeners and then configures the SDK. The query methods (isLogin, getBduss, getUid and
 * their encrypted forms) return false or null unless the static initialized flag is set and the
 * SDK reports a login. Encrypted values pass through InputCoreManager.cipher. buildThirdPartyToken
 * joins the encrypted bduss and the raw uid into an RSA-encrypted, Base64 token, which the file
 * and query calls hand to CloudApi. checkAccountStatus chains a server check and an account-center
 * lookup; together they can sign the user out and write core settings flags.
 */
package com.baidu;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.input.layout.widget.CircleImageView;
import com.baidu.input_heisha.R;
import com.baidu.sapi2.PassportSDK;
import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.SapiConfiguration;
import com.baidu.sapi2.callback.AccountCenterCallback;
import com.baidu.sapi2.callback.GetUserInfoCallback;
import com.baidu.sapi2.dto.AccountCenterDTO;
import com.baidu.sapi2.passhost.pluginsdk.service.ISapiAccount;
import com.baidu.sapi2.result.AccountCenterResult;
import com.baidu.sapi2.result.GetUserInfoResult;
import com.baidu.sapi2.shell.callback.SapiCallBack;
import com.baidu.sapi2.shell.listener.WebAuthListener;
import com.baidu.sapi2.shell.response.SapiResponse;
import com.baidu.sapi2.shell.result.WebAuthResult;
import com.baidu.sapi2.utils.enums.Domain;
import com.baidu.sapi2.utils.enums.FastLoginFeature;
import com.baidu.sapi2.utils.enums.SocialType;
import com.baidu.util.Base64Encoder;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;
import org.json.JSONObject;

/**
 * 管理登陆账号
 */
public class AccountManager implements AccountService {
    /**
     * Static and shared by every caller; only logout2 assigns it, overwriting it with the session
     * current at that call.
     */
    private static SapiAccount session;
    /**
     * Read by isInit; no method here sets it, so every query method below returns false or null
     * until some caller sets it to true.
     */
    public static boolean initialized;
    /**
     * Filled lazily from PassportSDK.getInstance by loginThirdParty, checkAccountStatus and
     * loadAccountCenter.
     */
    private PassportSDK passportSdk;
    /**
     * Collects, as text, the social type of each account signed out through logout2, without
     * duplicates.
     */
    private static List<String> socialTypes = new ArrayList<String>();

    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile AccountManager instance = null;

    private AccountManager() {
    }

    /**
     * The unsynchronized check avoids taking the lock after the first call. The second check
     * inside the lock stops two threads that both saw null from creating two instances.
     */
    public static AccountManager getInstance() {
        if (instance == null) {
            synchronized (AccountManager.class) {
                if (instance == null) {
                    instance = new AccountManager();
                }
            }
        }
        return instance;
    }

    /**
     * Does not set the initialized flag, which isInit also requires.
     */
    public static void init(Context context) {
        // 注册分享监听者
        registerShareListeners(context);
        // 初始化passport sdk
        initSapi(context);
    }

    /**
     * 初始化passport sdk
     */
    private static void initSapi(Context context) {
        // Builds the SDK configuration: product line identity and sign key, the fast-login feature
        // with its app id, the online environment, and debug off.
        SapiConfiguration.Builder builder =
                new SapiConfiguration.Builder(context)
                        .setProductLineInfo("shwise", "1",
                                "YOUR_APP_SIGN_KEY")// 设置业务线唯一标识
                        .fastLoginSupport(FastLoginFeature.TX_WEIXIN_SSO)
                        .wxAppID("YOUR_WX_APP_ID")// 设置微信appid
                        .setRuntimeEnvironment(Domain.DOMAIN_ONLINE)
                        .debug(false);

        // Set on the builder before build(), so it is part of the configuration handed to init.
        builder.sofireSdkConfig("YOUR_SOFIRE_APP_KEY", "YOUR_SOFIRE_SECRET", 200073);
        SapiConfiguration configuration = builder.build();
        // 初始化Sapi
        SapiAccountManager.getInstance().init(configuration);
    }

    /**
     * 注册分享监听者
     */
    private static void registerShareListeners(Context context) {
        // 注册静默分享监听器
        SapiAccountManager.registerSilentShareListener(new SapiAccountManager.SilentShareListener() {
            @Override
            public void onSilentShare() {
                // Broadcasts an intent and then unregisters itself, so later silent shares are not
                // broadcast until init registers the listener again.
                context.sendBroadcast(new Intent("com.baidu.intent.action.SILENT_SHARE"));
                SapiAccountManager.unregisterSilentShareListener();
            }
        });
        // 注册分享接收完毕后的监听器
        SapiAccountManager.registerReceiveShareListener(new SapiAccountManager.ReceiveShareListener() {
            @Override
            public void onReceiveShare() {
                // After a share is received, the SDK is configured again using the context
                // captured at registration.
                initSapi(context);
            }
        });
    }

    /**
     * Both the static flag and a non-null SDK manager are required; callers treat a failure here
     * as "not logged in".
     */
    private boolean isInit() {
        return initialized && SapiAccountManager.getInstance() != null;
    }

    @Override
    public boolean isLogin() {
        if (!isInit()) {
            return false;
        }
        // Any Throwable from the SDK is swallowed and reported as not logged in.
        try {
            return SapiAccountManager.getInstance().isLogin();
        } catch (Throwable e) {
        }
        return false;
    }

    @Override
    public boolean logout2() {
        if (!isInit()) {
            return false;
        }
        try {
            // Kept in the static field, so the signed-out session stays visible after this call.
            session = SapiAccountManager.getInstance().getSession();
            if (session != null) {
                // The SDK logout runs only when this session's uid equals the current session uid.
                // In either case the account is removed from the login list below.
                if (session.uid.equals(SapiAccountManager.getInstance().getSession("uid"))) {
                    if (socialTypes != null && !socialTypes.contains(String.valueOf(session.getSocialType()))) {
                        socialTypes.add(String.valueOf(session.getSocialType()));
                    }
                    SapiAccountManager.getInstance().logout();
                    // After logout, the account at index 0 of the remaining logins is passed to
                    // validate.
                    if (SapiAccountManager.getInstance().getLoginAccounts().size() > 0) {//如果不为0，就认为是0位为第二次最新登录的。
                        SapiAccountManager.getInstance().validate((ISapiAccount) SapiAccountManager.getInstance().getLoginAccounts().get(0));
                    }
                }
                SapiAccountManager.getInstance().removeLoginAccount(session);
            }

            // Returns true even when there was no session; returns false only when the SDK threw.
            return true;
        } catch (Throwable e) {
        }
        return false;
    }

    @Override
    public String getUsername() {
        if (!isInit()) {
            return null;
        }
        // This unbraced if covers the whole try; when not logged in, control falls through to
        // null.
        if (isLogin())
            try {
                return SapiAccountManager.getInstance().getSession("displayname");
            } catch (Throwable e) {
            }
        return null;
    }

    @Override
    public String getBduss() {
        if (!isInit()) {
            return null;
        }
        if (isLogin())
            try {
                return SapiAccountManager.getInstance().getSession("bduss");
            } catch (Throwable e) {
            }
        return null;
    }

    @Override
    public String getEncryptedBduss() {
        if (!isInit()) {
            return null;
        }
        if (isLogin()) {
            String bduss = getBduss();
            // Null unless the user is logged in, the bduss could be read and the cipher exists.
            // Otherwise the result is the cipher's AESB64Encrypt text of the bduss.
            if (bduss != null && InputCoreManager.cipher != null) {
                return InputCoreManager.cipher.AESB64Encrypt(bduss, "UTF-8");
            }
        }
        return null;
    }

    @Override
    public String getEncryptedUid() {
        if (!isInit()) {
            return null;
        }
        if (isLogin()) {
            String uid = getUid();
            // Same pattern as getEncryptedBduss, applied to the uid.
            if (uid != null && InputCoreManager.cipher != null) {
                return InputCoreManager.cipher.AESB64Encrypt(uid, "UTF-8");
            }
        }
        return null;
    }


    @Override
    public String getUid() {
        if (!isInit()) {
            return null;
        }
        if (isLogin()) {
            try {
                return SapiAccountManager.getInstance().getSession("uid");
            } catch (Throwable e) {
            }
        }
        return null;
    }

    @Override
    public void loginThirdParty(SapiCallBack<SapiResponse> response) {

        // The current session's social type chooses which third-party login the SDK loads.
        SocialType socialType = SapiAccountManager.getInstance().getSession().getSocialType();
        if (passportSdk == null) {
            passportSdk = PassportSDK.getInstance();
        }
        passportSdk.loadThirdPartyLogin(new WebAuthListener() {
            @Override
            public void onSuccess(WebAuthResult result) {
            }

            @Override
            public void onFailure(WebAuthResult result) {
            }
        }, socialType);
    }

    @Override
    public void logoutAll() {

        if (!isInit()) {
            return;
        }
        List<SapiAccount> accountList = SapiAccountManager.getInstance().getLoginAccounts();
        // The size is taken once and index 0 is removed each time. If removeLoginAccount shrinks
        // this same list, every account goes; any exception ends the loop early.
        final int maxCount = accountList.size();// 获取登录过的账号总数
        for (int i = 0; i < maxCount; i++) {
            try {
                final SapiAccount account = accountList.get(0);
                SapiAccountManager.getInstance().removeLoginAccount(account);
            } catch (Exception e) {
                break;
            }
        }
    }

    /** The login view of the note screens: the same head and name as showUserAvatar. */
    public void updateLoginView(Context context, CircleImageView icon, TextView name) {
        showUserAvatar(context, icon, name);
    }

    /**
     * 显示用户信息
     */
    public void showUserAvatar(final Context context, final CircleImageView mHeadImg, final TextView mUsername) {
        // With no session, returns without touching either view.
        final SapiAccount account = SapiAccountManager.getInstance().getSession();
        if (account == null)
            return;
        // The loading placeholder doubles as the error image, stretched to fill the view.
        final ImageOptions options = new ImageOptions.ImageOptionsBuilder()
                .setLoadingImage(R.drawable.loading_bg_big)
                .setErrorImage(R.drawable.loading_bg_big)
                .setScaleType(ImageView.ScaleType.FIT_XY)
                .build();
        // The name is shown at once from the cached session; the head image changes only after the
        // user-info request succeeds.
        mUsername.setText(account.displayname);
        SapiAccountManager.getInstance().getAccountService().getUserInfo(new GetUserInfoCallback() {
            @Override
            public void onBdussExpired(GetUserInfoResult result) {
                // On expiry or failure the server message is toasted and the head image keeps its
                // placeholder.
                ToastUtil.show(context, result.getResultMsg(), Toast.LENGTH_SHORT);
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(GetUserInfoResult result) {
                ImageLoader.with(context).load(result.portraitHttps)
                        .apply(options).into(mHeadImg);
            }

            @Override
            public void onFailure(GetUserInfoResult result) {
                ToastUtil.show(context, result.getResultMsg(), Toast.LENGTH_SHORT);
            }

            @Override
            public void onFinish() {

            }
        }, account.bduss);
    }

    /**
     * 构造三方鉴权信息
     */
    private String buildThirdPartyToken() {
        String bduss = AccountLocator.getAccountService().getEncryptedBduss();
        String uid = AccountLocator.getAccountService().getUid();
        // Builds a query string of the fixed third_id, the encrypted bduss as access_token and the
        // plain uid as open_id. When logged out, both values are null and are concatenated as the
        // text "null".
        String beforEncrypt = "third_id=baidu&access_token=" + bduss + "&open_id=" + uid;
        // RSA-encrypts the string's bytes with the shared cipher, then Base64-encodes them into
        // the token text.
        byte[] res = Base64Encoder.B64Encode(InputCoreManager.cipher.RSAEncrypt(beforEncrypt.getBytes()));
        return new String(res);
    }

    /**
     * The upload methods forward straight to CloudApi: uploadMultipart maps to uploadArrays,
     * uploadMultipartAlt to uploadArraysPut, uploadBytes to putBytes.
     */
    @Override
    public TaskChain<ResponseBody> uploadFormParts(Map<String, String> file, List<String> name, List<String> keys, List<byte[]> content) {
        return CloudApi.uploadMultipart(file, name, keys, content);
    }

    @Override
    public TaskChain<ResponseBody> uploadBytes(String key, String fname, byte[] content) {
        return CloudApi.putBytes(key, fname, content);
    }

    @Override
    public TaskChain<ResponseBody> uploadMultipart(String[] keys, String[] fnames, byte[][] content) {
        return CloudApi.uploadArrays(keys, fnames, content);
    }

    @Override
    public TaskChain<ResponseBody> uploadMultipartAlt(String[] keys, String[] fnames, byte[][] content) {
        return CloudApi.uploadArraysPut(keys, fnames, content);
    }

    /**
     * 字节数组转为String
     *
     * @param bytes 源字节数组
     * @return String
     */
    @Override
    public String bytesToString(byte[] bytes) {
        String result = null;
        try {
            // UTF-8 support is required on every Java platform, so the null fallback is not
            // reached in practice.
            result = new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        return result;
    }

    @Override
    public TaskChain<ResponseBody> uploadFiles(String cmdid, File headImg, File attachFile) {
        // These three calls each build a fresh token first, so they need a non-null cipher and,
        // for real values, a logged-in session.
        return CloudApi.uploadTwoFiles(buildThirdPartyToken(), cmdid, headImg, attachFile);
    }

    @Override
    public TaskChain<ResponseBody> fetchWithToken(String cmdid) {
        return CloudApi.queryInfo(buildThirdPartyToken(), cmdid);
    }

    @Override
    public TaskChain<ResponseBody> uploadFile(String cmdid, File headimg) {
        return CloudApi.uploadKeyFile(buildThirdPartyToken(), cmdid, headimg);
    }

    public void checkAccountStatus() {
        passportSdk = PassportSDK.getInstance();
        // The plain bduss is captured before the request, so the account-center lookup uses the
        // value from before any logout made in the callback.
        final String bduss = AccountLocator.getAccountService().getBduss();
        // Sends the encrypted bduss; a failed request is ignored and the account center is not
        // loaded.
        CloudApi.uploadFormText(AccountLocator.getAccountService().getEncryptedBduss())
                .subscribe(new Callback() {
                    @Override
                    public void onSuccess(Object result) {
                        handleResponse((ResponseBody) result);
                        return;
                    }
                    public void handleResponse(ResponseBody result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result.string());
                            // An ecode of 1000 signs the current account out. Read or parse errors
                            // are swallowed, and the account center is still loaded after any
                            // successful response.
                            int ecode = jsonObject.getInt("ecode");
                            if (ecode == 1000) {
                                AccountLocator.getAccountService().logout2();
                            }
                        }catch (Exception e){
                        }
                        loadAccountCenter(bduss);
                    }
                    @Override
                    public void onFailure(int status, String msg) {
                    }
                });
    }

    private void loadAccountCenter(String bduss) {
        // A null or empty bduss, meaning nobody was logged in when the check began, shows a
        // relogin toast instead.
        if (!TextUtils.isEmpty(bduss)) {
            if (passportSdk == null)
                passportSdk = PassportSDK.getInstance();
            // 准备参数
            AccountCenterDTO accountCenterDTO = new AccountCenterDTO();
            accountCenterDTO.bduss = bduss;
            // Asks the account center to hide personal data.
            accountCenterDTO.paramsList.add(AccountCenterDTO.HIDE_PERSONAL_DATA);
            passportSdk.loadAccountCenter(new AccountCenterCallback() {

                @Override
                public void onFinish(AccountCenterResult result) {
                    // A destroyed or frozen account is logged out. If core settings exist, one
                    // flag is set true, two are set false and the current time is stored under
                    // another id.
                    if (result.isAccountDestory || result.isAccountFreeze) {
                        logout2();
                        if (InputCoreManager.coreSettings != null) {
                            InputCoreManager.coreSettings.setFlag(2554, true);
                            InputCoreManager.coreSettings.setFlag(2555, false);
                            InputCoreManager.coreSettings.setFlag(2556, false);
                            InputCoreManager.coreSettings.setLong((short) 2565, System.currentTimeMillis());
                        }
                    }
                }

                @Override
                public void onSocialBind(String s) {
                }
            }, accountCenterDTO);
        } else {
            Toast.makeText(InputCoreManager.getApplication(), InputCoreManager.getApplication().getString(R.string.sapi_account_center_please_relogin), Toast.LENGTH_LONG).show();
        }
    }
}
