/*
 * Fills the SDK contract with no-ops: login and pay only log, logout and the exit dialog report
 * false, and both ids are 0.
 */
package com.dallalia.project.platformsdk;

/**
 * The platform SDK model of a build without a platform SDK: nothing to log in to or pay with.
 */
public class PlatformSdkModel_Default extends PlatformSdkModel {

    @Override
    public void loginSdk() {
        debugLog("loginSdk: no platform SDK");
    }

    @Override
    public boolean logoutSdk() {
        return false;
    }

    @Override
    public boolean showPlatformExitDialog() {
        return false;
    }

    @Override
    public void pay(String data) {
        debugLog("pay: no platform SDK");
    }

    @Override
    public int getSdkId() {
        // 0 is the only id this model ever reports.
        return 0;
    }

    @Override
    public int getPlatformId() {
        return 0;
    }
}
