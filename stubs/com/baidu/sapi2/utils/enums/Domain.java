// Stand-in for the account sign-in SDK (not available): server environments.
package com.baidu.sapi2.utils.enums;

public enum Domain {
    DOMAIN_ONLINE, DOMAIN_QA
}
