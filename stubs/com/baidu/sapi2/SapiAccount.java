// Stand-in for the account sign-in SDK (not available): a signed-in account. Nobody is signed in here,
// so none is ever made by the stand-in.
package com.baidu.sapi2;

import com.baidu.sapi2.passhost.pluginsdk.service.ISapiAccount;
import com.baidu.sapi2.utils.enums.SocialType;

public class SapiAccount implements ISapiAccount {
    public String uid;
    public String displayname;
    public String bduss;
    private SocialType socialType = SocialType.UNKNOWN;

    @Override
    public String getUid() {
        return uid;
    }

    public SocialType getSocialType() {
        return socialType;
    }
}
