/*
 * Builds the body of the dialog hosted by GameProtocolFragment: a title row with a close button, a
 * scrolling text area, and two buttons that switch between the user agreement and the privacy
 * policy. The constructor only builds the views; bindListeners must then be called once the
 * fragment's dialog exists, because it wires the tab buttons, shows the first tab, sizes the view
 * to the screen and attaches the close and back-key handlers. currentTab is the shared state that
 * the tab buttons change and refresh reads. The static accessors let the package's listener and
 * callback classes reach the fragment's callback and the context.
 */
package prj.iyinghun.platform.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import prj.iyinghun.platform.sdk.common.BnLog;
import prj.iyinghun.platform.sdk.common.SdkInfo;
import prj.iyinghun.platform.sdk.common.UIManager;
import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.ui.fragment.GameProtocolFragment;

public final class ProtocolView extends LinearLayout {
    private Context context;
    private LinearLayout root;
    private TextView titleView;
    private ImageView closeButton;
    private ScrollView scrollView;
    private TextView contentView;
    private TextView userProtocolButton;
    private TextView privacyButton;
    private int currentTab = 0; // 0: 用户协议, 1: 隐私政策
    private String userProtocolText;
    private String privacyText;
    private Activity activity;
    GameProtocolFragment fragment;

    /**
     * fragment.getActivity() is read here and kept, so the fragment must already be attached;
     * refresh and resizeDialog both use this activity.
     */
    public ProtocolView(Context ctx, GameProtocolFragment fragment) {
        super(ctx);
        context = ctx;
        activity = fragment.getActivity();
        this.fragment = fragment;
        // root is the view itself, so buildLayout and resizeDialog change this LinearLayout's own
        // children and layout params.
        root = this;
        buildLayout();
    }

    /**
     * Builds the whole view tree once; the children are kept in fields so refresh can change the
     * title and text later.
     */
    private void buildLayout() {
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(context, 50F));
        LinearLayout titleLayout = new LinearLayout(context);
        titleParams.gravity = Gravity.CENTER;
        titleLayout.setLayoutParams(titleParams);
        LinearLayout.LayoutParams titleViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, dpToPx(context, 35F));
        titleView = new TextView(context);
        titleView.setTextColor(Color.parseColor("#000000"));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18F);
        // With weight 1 the title takes all width left over after the fixed 35dp close button,
        // which keeps the button at the right edge.
        titleViewParams.weight = 1F;
        titleViewParams.leftMargin = dpToPx(context, 18F);
        titleView.setGravity(Gravity.CENTER);
        titleView.setLayoutParams(titleViewParams);
        LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(dpToPx(context, 35F), dpToPx(context, 35F));
        closeButton = new ImageView(context);
        closeButton.setImageDrawable(UIManager.getDrawableImg(context, "bn_os_btn_close_white.png"));
        closeButton.setContentDescription("关闭");
        int pad = dpToPx(context, 6F);
        closeButton.setPadding(pad, pad, pad, pad);
        closeButton.setLayoutParams(closeParams);
        titleLayout.addView(titleView);
        titleLayout.addView(closeButton);
        // The height of MATCH_PARENT together with weight 1 makes the scroll area fill the space
        // between the title row and the button row in the vertical root.
        LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        scrollView = new ScrollView(context);
        scrollParams.leftMargin = dpToPx(context, 35F);
        scrollParams.topMargin = dpToPx(context, 10F);
        scrollParams.rightMargin = dpToPx(context, 35F);
        scrollParams.weight = 1F;
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setLayoutParams(scrollParams);
        contentView = new TextView(context);
        contentView.setTextColor(Color.parseColor("#000000"));
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F);
        scrollView.addView(contentView);
        LinearLayout.LayoutParams btnRowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout btnRow = new LinearLayout(context);
        btnRowParams.gravity = Gravity.CENTER;
        int btnPad = dpToPx(context, 10F);
        btnRow.setPadding(btnPad, btnPad, btnPad, btnPad);
        btnRow.setOrientation(LinearLayout.HORIZONTAL);
        btnRow.setLayoutParams(btnRowParams);
        int pad8 = dpToPx(context, 8F);
        // Both buttons use WRAP_CONTENT with weight 1, so they split the spare width of the row;
        // the 5dp right and left margins leave a 10dp gap between them.
        LinearLayout.LayoutParams userProtocolParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        userProtocolButton = new TextView(context);
        userProtocolButton.setText("用户协议");
        userProtocolButton.setGravity(Gravity.CENTER);
        userProtocolButton.setTextColor(Color.parseColor("#000000"));
        userProtocolButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F);
        userProtocolButton.setPadding(pad8, pad8, pad8, pad8);
        userProtocolButton.setBackgroundResource(UIManager.getDrawable(context, "iyh_dialog_buy_quit_btn"));
        userProtocolParams.weight = 1F;
        userProtocolParams.rightMargin = dpToPx(context, 5F);
        userProtocolButton.setLayoutParams(userProtocolParams);
        LinearLayout.LayoutParams privacyParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        privacyButton = new TextView(context);
        privacyButton.setText("隐私政策");
        privacyButton.setGravity(Gravity.CENTER);
        privacyButton.setTextColor(Color.parseColor("#000000"));
        privacyButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F);
        privacyButton.setPadding(pad8, pad8, pad8, pad8);
        privacyButton.setBackgroundResource(UIManager.getDrawable(context, "iyh_dialog_buy_quit_btn"));
        privacyParams.weight = 1F;
        privacyParams.leftMargin = dpToPx(context, 5F);
        privacyButton.setLayoutParams(privacyParams);
        btnRow.addView(userProtocolButton);
        btnRow.addView(privacyButton);
        // Title row, then text, then buttons.
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.parseColor("#FFFFFF"));
        root.addView(titleLayout);
        root.addView(scrollView);
        root.addView(btnRow);
        // These WRAP_CONTENT params are only initial; resizeDialog replaces them with a fixed
        // screen-based size.
        FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        rootParams.gravity = Gravity.CENTER;
        root.setLayoutParams(rootParams);
    }

    /**
     * Must run after the fragment's dialog has been created, since getDialog() is used without a
     * null check at the end.
     */
    public final void bindListeners() {
        userProtocolButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Tapping the tab already shown does nothing, so the text is neither reloaded nor
                // scrolled back to the top.
                if (currentTab != 0) {
                    currentTab = 0;
                    refresh();
                }
            }
        });
        privacyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (currentTab != 1) {
                    currentTab = 1;
                    refresh();
                }
            }
        });
        // Shows tab 0, the user agreement, as the first content.
        refresh();
        resizeDialog();
        closeButton.setOnClickListener(new DismissClickListener(this));
        // ViewBackKeyListener consumes the first back press, so the back key does not close the
        // dialog and the close button is the way out.
        fragment.getDialog().setOnKeyListener(new ViewBackKeyListener(this));
    }

    /**
     * Shows the text for currentTab; the title is taken from the matching button's label, and any
     * value other than 0 or 1 changes nothing after the scroll reset.
     */
    final void refresh() {
        // Both an immediate and a smooth scroll to the top are issued, so a new tab always starts
        // at its first line.
        scrollView.scrollTo(0, 0);
        scrollView.smoothScrollTo(0, 0);
        if (currentTab == 0) {
            titleView.setText(userProtocolButton.getText().toString().trim());
            // Each text is read from assets the first time its tab is shown and cached in its
            // field; an empty or null read is tried again on the next refresh.
            if (TextUtils.isEmpty(userProtocolText)) {
                userProtocolText = SdkInfo.getInstance().readAssetsTxt(activity, "yhsdk/config/yh_user_protocol.txt");
            }
            contentView.setText(userProtocolText);
        } else if (currentTab == 1) {
            titleView.setText(privacyButton.getText().toString().trim());
            if (TextUtils.isEmpty(privacyText)) {
                privacyText = SdkInfo.getInstance().readAssetsTxt(activity, "yhsdk/config/yh_hide_protocol.txt");
            }
            contentView.setText(privacyText);
        }
    }

    /**
     * Sizes the view to 90% of the display width and 80% of its height; for a 1080 by 1920 display
     * that is 972 by 1536 pixels, with the casts dropping any fraction.
     */
    public final void resizeDialog() {
        WindowManager wm = activity.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;
        int screenH = dm.heightPixels;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (screenW * 0.9D), (int) (screenH * 0.8D));
        params.gravity = Gravity.CENTER;
        root.setLayoutParams(params);
    }

    /**
     * Converts dp to pixels rounded to the nearest whole pixel: 50dp at density 2.75 gives 137.5 +
     * 0.5 = 138.
     */
    private static int dpToPx(Context ctx, float v) {
        float d = ctx.getResources().getDisplayMetrics().density;
        return (int) (v * d + 0.5F);
    }

    /**
     * Closes the dialog by dismissing its fragment; the fragment records the protocol as read and
     * reports to its callback on dismiss. result is only logged.
     */
    final void finishWithResult(int result) {
        BnLog.d("ProtocolView finish , result : " + result);
        fragment.dismiss();
    }

    /**
     * The callback of the fragment that owns the view.
     */
    static ICallback callbackOf(ProtocolView v) {
        return v.fragment.getCallBack();
    }

    /**
     * Gives the package's callbacks the construction context, which they use to show their Toasts.
     */
    static Context contextOf(ProtocolView v) {
        return v.context;
    }

    public interface ResultCallback {
        void onResult(int result);
    }
}
