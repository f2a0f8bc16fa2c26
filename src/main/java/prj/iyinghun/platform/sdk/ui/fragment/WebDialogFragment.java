/*
 * Builds the dialog's whole view in code: a FrameLayout holding a full-size WebView with a close
 * label pinned top right, then loads the URL the subclass gives. The option setters only store
 * fields, and each lifecycle step reads its own. onCreate applies the back-key rule, onCreateView
 * uses viewType for log tags, and onStart sizes the window and sets its background. So an option
 * set after the step that reads it has no effect. onDestroyView releases the WebView every time
 * the view goes, and the next onCreateView builds a new one.
 */
package prj.iyinghun.platform.sdk.ui.fragment;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import prj.iyinghun.platform.sdk.common.BnLog;

/**
 * A dialog window with a WebView (JavaScript on) on the URL its subclass gives and a small "关闭"
 * button that closes it. Options are set before show().
 */
public abstract class WebDialogFragment extends DialogFragment {
    /**
     * Only used as the tag in log lines; a null value logs as "[null]".
     */
    private String viewType;
    private boolean disableBackPress;
    private boolean fullScreen;
    /**
     * 0 means no resource was set, and onStart then keeps the dialog's default background.
     */
    private int backgroundRes;
    private WebView webView;

    /**
     * The page to load.
     */
    protected abstract String getUrl();

    public void setViewType(String viewType) {
        this.viewType = viewType;
    }

    /**
     * true: the back key does not close the window.
     */
    public void disableBackPress(boolean disable) {
        this.disableBackPress = disable;
    }

    /**
     * true: the window fills the screen.
     */
    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    /**
     * Drawable resource used as the window background.
     */
    public void setDialogBackgroundColor(int drawableRes) {
        this.backgroundRes = drawableRes;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title bar; theme 0 keeps the default theme for that style.
        setStyle(STYLE_NO_TITLE, 0);
        // Read once here, so calling disableBackPress after creation does not change the dialog;
        // when it is true, neither the back key nor a tap outside closes the window, only the
        // close label's dismiss().
        setCancelable(!disableBackPress);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new view tree is built on every call; onDestroyView destroys the WebView it holds.
        FrameLayout root = new FrameLayout(getActivity());

        webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open inside the window instead of an outside browser.
        webView.setWebViewClient(new WebViewClient());
        root.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        TextView closeButton = new TextView(getActivity());
        closeButton.setText("关闭");
        closeButton.setTextColor(Color.WHITE);
        closeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14F);
        // Half-transparent black behind the white text, so the label stays readable on any page.
        closeButton.setBackgroundColor(Color.parseColor("#80000000"));
        // Example: at density 2.75, dp(6) = (int)(16.5 + 0.5) = 17 px, so the label gets 34 px of
        // side padding and 17 px of top and bottom padding.
        int pad = dp(6);
        closeButton.setPadding(pad * 2, pad, pad * 2, pad);
        FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Added after the WebView, so the label draws above the page inside the FrameLayout.
        closeParams.gravity = Gravity.TOP | Gravity.END;
        closeParams.topMargin = dp(10);
        closeParams.rightMargin = dp(10);
        root.addView(closeButton, closeParams);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BnLog.d("[" + viewType + "] click close");
                dismiss();
            }
        });

        String url = getUrl();
        BnLog.d("[" + viewType + "] load url : " + url);
        // An empty or null URL leaves a blank page, but the window still opens and can be closed
        // with the label.
        if (TextUtils.isEmpty(url)) {
            BnLog.e("[" + viewType + "] url is empty");
        } else {
            webView.loadUrl(url);
        }
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog exists by onStart; when its window is null, both options are skipped.
        Window window = getDialog().getWindow();
        if (window == null) {
            return;
        }
        // Without fullScreen, the window keeps the dialog's default size.
        if (fullScreen) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        if (backgroundRes != 0) {
            window.setBackgroundDrawableResource(backgroundRes);
        }
    }

    @Override
    public void onDestroyView() {
        // Null when the view was never built or was already released.
        if (webView != null) {
            // Detached from root first, so destroy() acts on a WebView that is no longer in the
            // view tree.
            if (webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.destroy();
            // Cleared so the field never points at a destroyed WebView.
            webView = null;
        }
        super.onDestroyView();
    }

    /**
     * Adding 0.5 before the cast truncates rounds positive values to the nearest pixel.
     */
    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5F);
    }
}
