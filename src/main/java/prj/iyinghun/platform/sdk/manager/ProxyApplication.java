/*
 * An Application subclass that stores itself in a static field during onCreate, so code without a
 * Context can reach the application.
 */
package prj.iyinghun.platform.sdk.manager;

import android.app.Application;

/**
 * The application the SDK reads its context from; YH_Application extends it.
 */
public class ProxyApplication extends Application {
    /**
     * Stays null until onCreate runs.
     */
    public static ProxyApplication context;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set after super.onCreate, the first point where the application is fully created.
        context = this;
    }
}
