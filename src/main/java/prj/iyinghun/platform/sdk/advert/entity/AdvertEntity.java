/*
 * A plain holder: each entity owns one Login and one Buy, fixed for its life and filled by setting
 * their public fields.
 */
package prj.iyinghun.platform.sdk.advert.entity;

/**
 * The login and purchase facts handed to the ad-attribution reports.
 */
public class AdvertEntity {
    public final Login login = new Login();
    public final Buy buy = new Buy();

    /**
     * The logged-in platform user.
     */
    public static class Login {
        public String uid;
    }

    /**
     * One purchase: amount (whole units) and whether it succeeded.
     */
    public static class Buy {
        /**
         * Both fields default to 0 and false until set.
         */
        public int amount;
        public boolean isSuccess;
    }
}
