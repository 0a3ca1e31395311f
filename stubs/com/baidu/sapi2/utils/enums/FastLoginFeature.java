// Stand-in for the account sign-in SDK (not available): quick sign-in ways.
package com.baidu.sapi2.utils.enums;

public enum FastLoginFeature {
    TX_WEIXIN_SSO, TX_QQ_SSO, SINA_WEIBO_SSO
}
