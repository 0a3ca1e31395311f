// Stand-in for the account sign-in SDK (not available): its sign-in pages. Sign-in never succeeds here:
// third-party sign-in fails, and the account centre finds no account to act on.
package com.baidu.sapi2;

import com.baidu.sapi2.callback.AccountCenterCallback;
import com.baidu.sapi2.dto.AccountCenterDTO;
import com.baidu.sapi2.result.AccountCenterResult;
import com.baidu.sapi2.shell.listener.WebAuthListener;
import com.baidu.sapi2.shell.result.WebAuthResult;
import com.baidu.sapi2.utils.enums.SocialType;

public class PassportSDK {
    private static final PassportSDK instance = new PassportSDK();

    public static PassportSDK getInstance() {
        return instance;
    }

    public void loadThirdPartyLogin(WebAuthListener listener, SocialType type) {
        listener.onFailure(new WebAuthResult());
    }

    public void loadAccountCenter(AccountCenterCallback callback, AccountCenterDTO dto) {
        callback.onFinish(new AccountCenterResult());
    }
}
