// Stand-in for the account sign-in SDK (not available): third-party account types.
package com.baidu.sapi2.utils.enums;

public enum SocialType {
    UNKNOWN, WEIXIN, QQ, SINA_WEIBO
}
