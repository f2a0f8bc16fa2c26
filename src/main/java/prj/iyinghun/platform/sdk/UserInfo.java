/*
 * Holds the login state as one shared object. UserInfo.getInstance() is made when the class loads,
 * and every caller reads and writes the same fields through plain getters and setters. Strings
 * start as "" and no setter checks its value, so null is seen only after a caller stores it. The
 * channel real-name data is a fixed object edited in place, while the verify_v3 settings are
 * swapped whole and stay null until set.
 */
package prj.iyinghun.platform.sdk;

/**
 * The logged-in user: platform uid, channel uid, token, the real-name data the platform holds, the
 * channel's real-name data, the partner uid and the verify_v3 settings of the info reply.
 */
public class UserInfo {
    /**
     * Created eagerly when the class loads, so getInstance needs no locking and always returns
     * this object.
     */
    private static final UserInfo INSTANCE = new UserInfo();

    /**
     * The six strings start as "", so a getter called before login returns "" rather than null.
     */
    private String uid = "";
    private String cUid = "";
    private String token = "";
    private String real_name = "";
    private String idCard = "";
    private String bnUid = "";
    /**
     * Final: the same object lives as long as UserInfo, so channel data is changed through its
     * setters, never by replacing it.
     */
    private final ChannelRealNameInfo channelRealNameInfo = new ChannelRealNameInfo();
    /**
     * null until setInfoVerify_v3 is called; callers must check before reading its fields.
     */
    private Verify_v3 infoVerify_v3;

    public static UserInfo getInstance() {
        return INSTANCE;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getcUid() {
        return cUid;
    }

    public void setcUid(String cUid) {
        this.cUid = cUid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getReal_name() {
        return real_name;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getBnUid() {
        return bnUid;
    }

    public void setBnUid(String bnUid) {
        this.bnUid = bnUid;
    }

    /**
     * Returns the live object; changes made through it are seen by every other caller.
     */
    public ChannelRealNameInfo getChannelRealNameInfo() {
        return channelRealNameInfo;
    }

    public Verify_v3 getInfoVerify_v3() {
        return infoVerify_v3;
    }

    /**
     * Replaces the whole settings object; the earlier one is no longer reachable from here.
     */
    public void setInfoVerify_v3(Verify_v3 infoVerify_v3) {
        this.infoVerify_v3 = infoVerify_v3;
    }

    /**
     * The real-name data the channel reports for the user.
     */
    public static class ChannelRealNameInfo {
        /**
         * Strings start as "" and isRealName as false; age and isAdult are kept as text, not as
         * numbers or booleans.
         */
        private String real_name = "";
        private String idCard = "";
        private boolean isRealName;
        private String age = "";
        private String isAdult = "";

        public String getReal_name() {
            return real_name;
        }

        public void setReal_name(String real_name) {
            this.real_name = real_name;
        }

        public String getIdCard() {
            return idCard;
        }

        public void setIdCard(String idCard) {
            this.idCard = idCard;
        }

        public boolean isRealName() {
            return isRealName;
        }

        public void setIsRealName(boolean isRealName) {
            this.isRealName = isRealName;
        }

        public String getAge() {
            return age;
        }

        public void setAge(String age) {
            this.age = age;
        }

        public String getIsAdult() {
            return isAdult;
        }

        public void setIsAdult(String isAdult) {
            this.isAdult = isAdult;
        }
    }

    /**
     * The verify_v3 settings of the info reply (real-name and minor play limits).
     */
    public class Verify_v3 {
        /**
         * An inner class, not static: an instance needs an enclosing UserInfo, e.g.
         * UserInfo.getInstance().new Verify_v3(). Every field is a string and null until set,
         * hours and minutes included.
         */
        private String is_visitor;
        private String not_verify_limit_hour;
        private String not_verify_tip_min;
        private String not_verify_limit_witch;
        private String tip_count;
        private String visitor_tip_cnt;
        private String is_adult;
        private String child_limit_hour;
        private String child_tip_min;
        private String rest_time;
        private String rest_tip_min;

        public String getIs_visitor() {
            return is_visitor;
        }

        public void setIs_visitor(String is_visitor) {
            this.is_visitor = is_visitor;
        }

        public String getNot_verify_limit_hour() {
            return not_verify_limit_hour;
        }

        public void setNot_verify_limit_hour(String not_verify_limit_hour) {
            this.not_verify_limit_hour = not_verify_limit_hour;
        }

        public String getNot_verify_tip_min() {
            return not_verify_tip_min;
        }

        public void setNot_verify_tip_min(String not_verify_tip_min) {
            this.not_verify_tip_min = not_verify_tip_min;
        }

        public String getNot_verify_limit_witch() {
            return not_verify_limit_witch;
        }

        public void setNot_verify_limit_witch(String not_verify_limit_witch) {
            this.not_verify_limit_witch = not_verify_limit_witch;
        }

        public String getTip_count() {
            return tip_count;
        }

        public void setTip_count(String tip_count) {
            this.tip_count = tip_count;
        }

        public String getVisitor_tip_cnt() {
            return visitor_tip_cnt;
        }

        public void setVisitor_tip_cnt(String visitor_tip_cnt) {
            this.visitor_tip_cnt = visitor_tip_cnt;
        }

        public String getIs_adult() {
            return is_adult;
        }

        public void setIs_adult(String is_adult) {
            this.is_adult = is_adult;
        }

        public String getChild_limit_hour() {
            return child_limit_hour;
        }

        public void setChild_limit_hour(String child_limit_hour) {
            this.child_limit_hour = child_limit_hour;
        }

        public String getChild_tip_min() {
            return child_tip_min;
        }

        public void setChild_tip_min(String child_tip_min) {
            this.child_tip_min = child_tip_min;
        }

        public String getRest_time() {
            return rest_time;
        }

        public void setRest_time(String rest_time) {
            this.rest_time = rest_time;
        }

        public String getRest_tip_min() {
            return rest_tip_min;
        }

        public void setRest_tip_min(String rest_tip_min) {
            this.rest_tip_min = rest_tip_min;
        }
    }
}
