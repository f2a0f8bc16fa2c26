package com.dallalia.project;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import prj.iyinghun.platform.sdk.statistics.RoleStatistics;
import prj.iyinghun.platform.sdk.statistics.StatisticsTimer;
import standin.PlatformServer;

/**
 * Plays the host's part around the app under Robolectric, for the tests and the Lua-host example:
 * Android's (the launcher activity, permission answers, clicks, the looper, the AMR codec, media
 * playback and the microphone) and Unity's (reading what the app sends with UnitySendMessage).
 * It starts the platform server stand-in and clears what the app keeps in static fields, so each
 * test starts from a new process's state.
 */
public final class AppHost {
    /**
     * The name ties the codec-list entry to the encoder behaviour registered under it in
     * registerMediaStandIns.
     */
    private static final String AMR_ENCODER = "standin.amrnb.encoder";
    public final ActivityController<GameMainActivity> controller;
    public final GameMainActivity activity;
    /**
     * Every UnitySendMessage call pulled from UnityPlayer, oldest first; collect() only appends to
     * it, and only clearEvents empties it.
     */
    private final List<String[]> events = new ArrayList<>();
    /**
     * The request answered last; answerPermissions refuses to answer it a second time.
     */
    private ShadowActivity.PermissionsRequest answered;

    private AppHost() {
        // setup() runs create, start, resume and visible, so the activity is live once the
        // constructor returns; start() builds it only after the reset.
        controller = Robolectric.buildActivity(GameMainActivity.class).setup();
        activity = controller.get();
    }

    public static AppHost start() {
        // Runs first, so statics left by an earlier test in the same class loader are gone before
        // the channel and the server are set up.
        clearAppState();
        Application app = RuntimeEnvironment.getApplication();
        // what the new process's Application.onCreate (YH_Common.initChannel) had set up
        prj.iyinghun.platform.sdk.manager.ChannelManager.getInstance().init(app);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "3f5c2a9b81d04e67");
        ShadowProcess.setPid(4242); // a real process's pid is never Robolectric's default 0
        PlatformServer.start(metaData(app, "YH_SIGN_KEY"), metaData(app, "YH_PAY_SIGN"));
        PlatformServer.reset();
        // Discards calls still queued from earlier tests; the returned list is dropped.
        UnityPlayer.takeMessages();
        registerMediaStandIns();
        return new AppHost();
    }

    static String metaData(Application app, String key) {
        try {
            ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            // String.valueOf turns a missing key into the text "null" rather than a null.
            return String.valueOf(info.metaData.get(key));
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper for ms of app time, letting server replies arrive meanwhile. */
    public void waitMs(long ms) {
        // Runs what is already due before any time passes; for ms = 0, this and collect() are all
        // that happen.
        shadowOf(Looper.getMainLooper()).idle();
        long done = 0;
        while (done < ms) {
            // Example: waitMs(250) advances the looper by 100, 100, then 50 ms.
            long step = Math.min(100, ms - done);
            // A real sleep lets server threads answer; after the first 5000 ms of app time each
            // step sleeps only 2 ms, so long app-time waits stay short in real time.
            sleep(done < 5000 ? step : 2);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            done += step;
        }
        collect();
    }

    /** Runs the main looper until the condition holds; false after timeoutMs of real time. */
    public boolean waitFor(BooleanSupplier condition, long timeoutMs) {
        // The deadline is in real time, while each round advances the looper's clock by 20 ms; the
        // condition is checked only after a looper run and collect().
        long end = System.nanoTime() + timeoutMs * 1_000_000L;
        while (System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            collect();
            if (condition.getAsBoolean()) {
                return true;
            }
            sleep(20);
        }
        return false;
    }

    /** The data of the first Lua event of that name, waiting up to 10 s; null when none came. */
    public String awaitEvent(final String event) {
        // The result of waitFor is ignored; eventData is read again, so a timeout gives null.
        waitFor(() -> eventData(event) != null, 10_000);
        return eventData(event);
    }

    /** The data of the first Lua event of that name received so far, or null. */
    public String eventData(String event) {
        collect();
        for (String[] call : events) {
            // Only DispatchLuaEvent calls carry Lua events; their message is JSON with event and
            // data fields.
            if ("DispatchLuaEvent".equals(call[1])) {
                try {
                    JSONObject obj = new JSONObject(call[2]);
                    if (event.equals(obj.optString("event"))) {
                        // optString gives "" when data is absent, which is what the tests expect
                        // from events that carry no data.
                        return obj.optString("data");
                    }
                } catch (org.json.JSONException e) {
                    // A DispatchLuaEvent message that is not JSON fails the test at once.
                    throw new IllegalStateException(e);
                }
            }
        }
        return null;
    }

    /** Every UnitySendMessage call so far: {object, method, message}. */
    public List<String[]> messages() {
        collect();
        // The live list, not a copy; later collect() calls keep adding to it.
        return events;
    }

    public void clearEvents() {
        collect();
        events.clear();
    }

    private void collect() {
        events.addAll(UnityPlayer.takeMessages());
    }

    /** Answers the pending runtime-permission request. */
    public void answerPermissions(boolean grant) {
        // Robolectric only records permission requests; nothing answers them until this method
        // runs.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || request == answered) {
            throw new IllegalStateException("no permission request");
        }
        // Every permission in the request gets the same answer.
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        if (grant) {
            // Granting also records the permissions in the application, so later permission checks
            // see them.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        answered = request;
        // the system's dispatch ends the activity's request in flight before it reports
        ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        // Runs whatever the result handling posted to the main looper.
        waitMs(0);
    }

    public void grantAll(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** Clicks the view of the window on top whose id name, text or description is target. */
    public void click(String target) {
        // Searches only the topmost window that is not a popup, so a popup's views can't be
        // clicked this way.
        View view = find(top(), target);
        if (view == null) {
            throw new IllegalStateException("nothing to click: " + target + " in " + texts());
        }
        view.performClick();
        waitMs(0);
    }

    public void type(String idName, String text) {
        View view = find(top(), idName);
        if (!(view instanceof EditText)) {
            throw new IllegalStateException("no text field " + idName);
        }
        ((EditText) view).setText(text);
    }

    public void back() {
        View top = top();
        // A down event and then an up event, sent to the top root view, so a dialog above the
        // activity gets the key first.
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        waitMs(0);
    }

    /** The app goes to the background. */
    public void stop() {
        // Pause and then stop, the order an activity goes through when it leaves the screen.
        controller.pause().stop();
        waitMs(0);
    }

    public void resume() {
        // Restart, start and resume, the order of coming back from stopped.
        controller.restart().start().resume();
        waitMs(0);
    }

    /** The texts of the window on top (dialogs above the activity), web pages as "web: url". */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        collectTexts(top(), out);
        return out;
    }

    /** The text of the banner popup when one shows, else null. */
    public String banner() {
        // Returns the first shown popup root in add order; here only popups count, the reverse of
        // top().
        for (View root : roots()) {
            if (isPopup(root) && root.isShown()) {
                List<String> out = new ArrayList<>();
                collectTexts(root, out);
                return String.join(" ", out);
            }
        }
        return null;
    }

    /** The root view of the topmost window, popups left aside. */
    public View top() {
        List<View> roots = roots();
        // Later entries in mViews were added later, so walking backwards finds the window on top
        // first.
        for (int i = roots.size() - 1; i >= 0; i--) {
            View root = roots.get(i);
            if (!isPopup(root) && root.isShown()) {
                return root;
            }
        }
        // When no other window is shown, falls back to the activity's own window.
        return activity.getWindow().getDecorView();
    }

    @SuppressWarnings("unchecked")
    private static List<View> roots() {
        // A copy, so windows added or removed while the caller iterates do not change the caller's
        // list.
        return new ArrayList<>((List<View>) ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews"));
    }

    private static boolean isPopup(View root) {
        ViewGroup.LayoutParams params = root.getLayoutParams();
        // TYPE_APPLICATION_PANEL is the window type PopupWindow uses by default.
        return params instanceof WindowManager.LayoutParams
                && ((WindowManager.LayoutParams) params).type == WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
    }

    private static void collectTexts(View view, List<String> out) {
        // Hidden or gone views are left out together with all their children.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof WebView) {
            // A WebView reports its loaded URL, which is null before any load.
            out.add("web: " + ((WebView) view).getUrl());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        // Children are read in order, so the list follows the view tree depth first.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }

    private static View find(View view, String target) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // A view that matches by id name, text or content description is returned before its
        // children are searched.
        if (target.equals(idName(view))
                || (view instanceof TextView && target.equals(((TextView) view).getText().toString()))
                || (view.getContentDescription() != null && target.equals(view.getContentDescription().toString()))) {
            return view;
        }
        // Depth first; when several views share a text, the first one in tree order wins.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), target);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String idName(View view) {
        try {
            // Ids with no resource entry make getResourceEntryName throw, and such views then have
            // no id name.
            return view.getId() == View.NO_ID ? null : view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * The device parts Android gives the app: an AMR-NB encoder (each 20 ms frame of 16-bit PCM
     * becomes one 32-byte 12.2 kbit/s frame: header byte 0x3C and 31 bytes summarising the
     * samples), media playback that plays an AMR file for 20 ms a frame and fails on anything
     * else, and a microphone that hears a quiet tone.
     */
    private static void registerMediaStandIns() {
        // The format carries only the AMR-NB MIME type, so the codec advertises nothing else.
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AMR_NB);
        MediaCodecInfo info = MediaCodecInfoBuilder.newBuilder().setName(AMR_ENCODER).setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(format).setIsEncoder(true).build())
                .build();
        ShadowMediaCodecList.addCodec(info);
        // 320 input bytes are 160 16-bit samples, one 20 ms frame at 8 kHz; 32 is the size of each
        // output frame.
        ShadowMediaCodec.addEncoder(AMR_ENCODER, new ShadowMediaCodec.CodecConfig(320, 32, (in, out) -> {
            if (!in.hasRemaining()) {
                return;
            }
            // slice() reads from the input's position without moving it; the position is set to
            // the limit at the end to mark the whole input as consumed.
            ByteBuffer pcm = in.slice();
            out.put((byte) 0x3C);
            for (int i = 0; i < 31; i++) {
                int sum = 0;
                // Byte i sums the absolute values of samples 10i to 10i+9; with 160 samples, bytes
                // 16 to 30 find none (j = 160 gives j*2+1 = 321, which is not below 320) and stay
                // 0.
                for (int j = i * 10; j < i * 10 + 10 && j * 2 + 1 < pcm.remaining(); j++) {
                    sum += Math.abs(pcm.getShort(j * 2));
                }
                // Keeps the upper bits of the sum; for example, ten samples of 3000 give 30000 >>
                // 8 = 117.
                out.put((byte) (sum >> 8));
            }
            in.position(in.limit());
        }));
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> {
            File file = new File(ReflectionHelpers.<String>getField(source, "dataSource"));
            // The duration skips the 6-byte header and counts 20 ms per 32-byte frame, with a
            // floor of 20 ms; for example, a 326-byte file holds 10 frames, so 200 ms.
            ShadowMediaPlayer.MediaInfo media = new ShadowMediaPlayer.MediaInfo((int) Math.max(20, (file.length() - 6) / 32 * 20), 0);
            // A file without the AMR header gets an error scheduled 1 ms into playback, so the
            // app's error path runs.
            if (!isAmr(file)) {
                media.scheduleErrorAtOffset(1, 1, -1004);
            }
            return media;
        });
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // The sample counter is kept across reads, so consecutive reads continue one tone
            // without a jump.
            private int t;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i + 1 < size; i += 2) {
                    // A 440 Hz sine at 16000 samples per second, with amplitude 3000 in the 16-bit
                    // range.
                    short sample = (short) (Math.sin(t++ * 2 * Math.PI * 440 / 16000) * 3000);
                    // Little-endian: the low byte first, then the high byte.
                    data[offset + i] = (byte) sample;
                    data[offset + i + 1] = (byte) (sample >> 8);
                }
                // Always reports size bytes read, so the app's reads never come up short.
                return size;
            }
        });
    }

    private static boolean isAmr(File file) {
        try (java.io.FileInputStream in = new java.io.FileInputStream(file)) {
            byte[] head = new byte[6];
            // True only when 6 bytes were read and they equal the AMR header; short or unreadable
            // files count as not AMR.
            return in.read(head) == 6 && "#!AMR\n".equals(new String(head, "US-ASCII"));
        } catch (java.io.IOException e) {
            return false;
        }
    }

    /** Sets the channel id the app reads from its manifest (tests of channel-specific rules). */
    public static void setChannelId(String channelId) {
        // Works through reflection like clearAppState; null is the value clearAppState leaves
        // there.
        setStatic("prj.iyinghun.platform.sdk.common.SdkInfo", "channelID", channelId);
    }

    /**
     * A process starts with none of what the app keeps in static fields; Robolectric keeps one
     * class loader for the tests of a class, so the host clears them as a new process would.
     */
    private static void clearAppState() {
        // A missing class or field throws, so a renamed static fails every test at start instead
        // of carrying state from one test to the next.
        setStatic("prj.iyinghun.platform.sdk.common.SdkInfo", "channelID", null);
        setStatic("prj.iyinghun.platform.sdk.manager.ChannelManager", "context", null);
        setStatic("prj.iyinghun.platform.sdk.manager.YH_Common", "initSuccess", false);
        setStatic("prj.iyinghun.platform.sdk.manager.YH_Common", "initActivity", null);
        setStatic("prj.iyinghun.platform.sdk.manager.YH_Common", "loginActivity", null);
        setStatic("prj.iyinghun.platform.sdk.manager.YH_Common", "buying", false);
        setStatic("prj.iyinghun.platform.sdk.manager.AppStatusManager", "inBackground", false);
        setStatic("prj.iyinghun.platform.sdk.realname.VerifyNameV3Manager", "verifyNameV3Manager", null);
        setStatic("prj.iyinghun.platform.sdk.realname.ChildProtectDialogManager", "childProtectDialogManager", null);
        setStatic("prj.iyinghun.platform.sdk.ui.PopupHelper", "popup", null);
        setStatic("com.dallalia.project.platformsdk.PlatformSdkModel", "_instance", null);
        setStatic("com.dallalia.project.speech.SpeechModel", "_instance", null);
        setStatic("com.dallalia.project.statistics.StatisticsModel", "_instance", null);
        // Singletons that other objects may already reference are renewed in place instead of set
        // to null.
        renew("prj.iyinghun.platform.sdk.UserInfo", "INSTANCE");
        renew("prj.iyinghun.platform.sdk.manager.ChannelManager", "instance");
        renew("prj.iyinghun.platform.sdk.statistics.StatisticsUploader", "instance");
        renew("prj.iyinghun.platform.sdk.manager.PermissionManager", "INSTANCE");
        // These two are reset through their own reset() rather than by reflection.
        StatisticsTimer.getInstance().reset();
        RoleStatistics.getInstance().reset();
    }

    private static void setStatic(String className, String field, Object value) {
        try {
            // getDeclaredField finds fields of that exact class, private ones included, but not
            // inherited ones.
            Field f = Class.forName(className).getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Gives a singleton the instance state of a newly made one. */
    private static void renew(String className, String field) {
        try {
            Class<?> type = Class.forName(className);
            Object current = null;
            // Only a static field with exactly that name supplies the singleton.
            for (Field f : type.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && f.getName().equals(field)) {
                    f.setAccessible(true);
                    current = f.get(null);
                }
            }
            // With no instance yet there is nothing to renew.
            if (current == null) {
                return;
            }
            java.lang.reflect.Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            // Needs a no-argument constructor, which may be private; any side effects of the
            // constructor happen again here.
            Object fresh = constructor.newInstance();
            for (Field f : type.getDeclaredFields()) {
                // Each instance field, final ones included once made accessible, is overwritten
                // with the new object's value, so holders of the old reference see the new state.
                if (!Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(current, f.get(fresh));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag instead of dropping it.
            Thread.currentThread().interrupt();
        }
    }

    public Activity activity() {
        return activity;
    }
}
