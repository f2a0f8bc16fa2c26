package prj.iyinghun.platform.sdk;

public final class BuildConfig {
  public static final String APPLICATION_ID = "prj.iyinghun.platform.sdk";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final String SDK_BN_TJ_DOMAIN_NAME = "https://tj.partner.example";
  public static final String SDK_HEART_DOMAIN_NAME = "https://heartbeat.platform.example";
  public static final String SDK_OAUTH_DOMAIN_NAME = "https://oauth.platform.example";
  public static final String SDK_PAY_DOMAIN_NAME = "https://pay.platform.example";
  public static final String SDK_TJ_DOMAIN_NAME = "https://tj.platform.example";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "2.3.5.4";
  public static final boolean IS_TOU_TIAO_SDK = true;
  public static final boolean DEBUG = false;
}
