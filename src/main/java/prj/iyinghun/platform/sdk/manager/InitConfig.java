/*
 * Builder-style options for init, with chained setters that return the same object. Orientation is
 * fixed at construction; permission, permissions and debug start as false, null and false until
 * set.
 */
package prj.iyinghun.platform.sdk.manager;

import java.util.List;

/**
 * Options of init(Activity, InitConfig, ICallback): the orientation, whether runtime permissions
 * are requested first (null permissions means the list in permission_config.json), and debug.
 */
public class InitConfig {
    /**
     * Final, so only the constructor sets it.
     */
    private final int orientation;
    private boolean permission;
    private List<String> permissions;
    private boolean debug;

    public InitConfig(int orientation) {
        this.orientation = orientation;
    }

    /**
     * The list is stored as given, not copied, so later changes to it by the caller show through.
     */
    public InitConfig setPermission(boolean permission, List<String> permissions) {
        this.permission = permission;
        this.permissions = permissions;
        return this;
    }

    /**
     * Example: new InitConfig(o).setPermission(true, null).setDebug(true) requests the config list
     * of permissions with debug on.
     */
    public InitConfig setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public boolean isPermission() {
        return permission;
    }

    public List<String> getPermissions() {
        return permissions;
    }

    public int getOrientation() {
        return orientation;
    }

    public boolean isDebug() {
        return debug;
    }
}
