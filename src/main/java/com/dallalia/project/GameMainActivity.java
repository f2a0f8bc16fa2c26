/*
 * Makes the Unity player activity report its lifecycle to the single YH_Platform instance. Each
 * callback runs the Unity side first, then passes this activity and the same arguments to the SDK
 * method of the same name. Nothing is changed on the way, so the SDK sees every callback once, in
 * Android's order.
 */
package com.dallalia.project;

import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

import prj.iyinghun.platform.sdk.YH_Platform;

/**
 * The launcher activity: the Unity player, forwarding each lifecycle callback to the platform SDK.
 */
public class GameMainActivity extends UnityPlayerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        YH_Platform.getInstance().onCreate(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        YH_Platform.getInstance().onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        YH_Platform.getInstance().onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        YH_Platform.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        YH_Platform.getInstance().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        YH_Platform.getInstance().onStop(this);
    }

    @Override
    protected void onDestroy() {
        // Here the order is reversed: the SDK hears onDestroy while the activity is still whole,
        // before super.onDestroy runs.
        YH_Platform.getInstance().onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        YH_Platform.getInstance().onNewIntent(this, intent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        YH_Platform.getInstance().onWindowFocusChanged(this, hasFocus);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every request code reaches the SDK, whoever started the request, so the SDK must ignore
        // codes it does not own.
        YH_Platform.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        YH_Platform.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
