package com.baidu;

/**
 * The signed-in account for requests that carry one. Sign-in is not available here: nobody is
 * signed in, so there is no account, user name or session token.
 */
public final class RequestManager {

    /** A signed-in account. */
    public static final class Account {
        private final String uid;

        public Account(String uid) {
            this.uid = uid;
        }

        public String getUid() {
            return uid;
        }
    }

    private static final RequestManager INSTANCE = new RequestManager();

    private RequestManager() {
    }

    public static RequestManager getInstance() {
        return INSTANCE;
    }

    /** The account; its uid is null while nobody is signed in. */
    public static Account getAccount() {
        return NOBODY;
    }

    private static final Account NOBODY = new Account(null);

    public boolean isLogin() {
        return getAccount().getUid() != null;
    }

    public String getUsername() {
        return null;
    }

    /** The signed-in session token, encrypted for requests; null while nobody is signed in. */
    public String getEncryptedBduss() {
        return null;
    }
}
