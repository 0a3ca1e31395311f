// Stand-in for the account sign-in SDK (not available): an account as the account service sees it.
package com.baidu.sapi2.passhost.pluginsdk.service;

public interface ISapiAccount {
    String getUid();
}
