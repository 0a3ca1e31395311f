// Stand-in for the account sign-in SDK (not available): its configuration, kept as given.
package com.baidu.sapi2;

import android.content.Context;

import com.baidu.sapi2.utils.enums.Domain;
import com.baidu.sapi2.utils.enums.FastLoginFeature;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SapiConfiguration {
    public final Context context;
    public String tpl;
    public String appId;
    public String appSignKey;
    public String wxAppId;
    public Domain environment = Domain.DOMAIN_ONLINE;
    public boolean debug;
    public final List<FastLoginFeature> fastLoginFeatures = new ArrayList<>();

    private SapiConfiguration(Context context) {
        this.context = context;
    }

    public static class Builder {
        private final SapiConfiguration config;

        public Builder(Context context) {
            config = new SapiConfiguration(context);
        }

        public Builder setProductLineInfo(String tpl, String appId, String appSignKey) {
            config.tpl = tpl;
            config.appId = appId;
            config.appSignKey = appSignKey;
            return this;
        }

        public Builder fastLoginSupport(FastLoginFeature... features) {
            config.fastLoginFeatures.addAll(Arrays.asList(features));
            return this;
        }

        public Builder wxAppID(String id) {
            config.wxAppId = id;
            return this;
        }

        public Builder setRuntimeEnvironment(Domain domain) {
            config.environment = domain;
            return this;
        }

        public Builder debug(boolean debug) {
            config.debug = debug;
            return this;
        }

        /**
         * This stub ignores the key, secret and host id, whereas the SDK passes them to its
         * security component.
         */
        public Builder sofireSdkConfig(String appKey, String secret, int hostId) {
            return this;
        }

        public SapiConfiguration build() {
            return config;
        }
    }
}
