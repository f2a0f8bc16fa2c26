/*
 * Holds the server endpoints the SDK calls, each a domain from BuildConfig followed by a fixed
 * path.
 */
package prj.iyinghun.platform.sdk.manager;

import prj.iyinghun.platform.sdk.BuildConfig;

/**
 * The platform's server addresses, built from BuildConfig's domains.
 */
public final class COMMON_URL {

    /**
     * The strings are built once when the class is loaded, so changing a domain means rebuilding,
     * not setting a value at run time.
     */
    public static final class URL {
        /**
         * Account and role endpoints share the oauth domain.
         */
        public static final String SDK_INIT = BuildConfig.SDK_OAUTH_DOMAIN_NAME + "/sdk/init";
        public static final String GET_REAL_NAME_INFO = BuildConfig.SDK_OAUTH_DOMAIN_NAME + "/user/info";
        public static final String REAL_NAME = BuildConfig.SDK_OAUTH_DOMAIN_NAME + "/user/realname";
        public static final String BIND_ACCOUNT = BuildConfig.SDK_OAUTH_DOMAIN_NAME + "/user/bind";
        public static final String ROLE_REPORT = BuildConfig.SDK_OAUTH_DOMAIN_NAME + "/role/report";
        /**
         * Payment endpoints share the pay domain.
         */
        public static final String IS_OPEN_URL = BuildConfig.SDK_PAY_DOMAIN_NAME + "/pay/isopen";
        public static final String GET_ORDER_URL = BuildConfig.SDK_PAY_DOMAIN_NAME + "/pay/order";
        public static final String PRE_REQUEST = BuildConfig.SDK_PAY_DOMAIN_NAME + "/pay/prerequest";
        /**
         * The heartbeat domain serves only the kick endpoint.
         */
        public static final String KICK_URL = BuildConfig.SDK_HEART_DOMAIN_NAME + "/heartbeat/kick";
        /**
         * Statistics data, events and crash uploads go to the statistics domain.
         */
        public static final String P_UPDATE_DATA = BuildConfig.SDK_TJ_DOMAIN_NAME + "/data";
        /**
         * Same "/data" path on a second, separate statistics domain.
         */
        public static final String P_BN_UPDATE_DATA = BuildConfig.SDK_BN_TJ_DOMAIN_NAME + "/data";
        public static final String REPORT_EVENT = BuildConfig.SDK_TJ_DOMAIN_NAME + "/event";
        public static final String UPLOAD_CRASH = BuildConfig.SDK_TJ_DOMAIN_NAME + "/crash";
    }
}
