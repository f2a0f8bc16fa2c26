/*
 * Formats the display size in pixels as width, "x", height.
 */
package prj.iyinghun.platform.sdk.common;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The screen size in pixels as "WxH", for example "1080x1920".
 */
public class ScreenUtils {

    public static String getScreen(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // DisplayMetrics follow the current orientation, so rotating the screen swaps the two
        // numbers.
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }
}
