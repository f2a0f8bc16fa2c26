package prj.iyinghun.platform.sdk.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.io.InputStream;

/**
 * 界面管理
 * 根据不同应用包名，管理不同的UI资源
 * <li>View</li>
 * <li>Layout</li>
 * <li>Drawable</li>
 */
public class UIManager {

    /**
     * Get id.
     *
     * @param context the context
     * @param param   the param
     * @return the id
     */
    public static int getID(Context context, String param) {
        // getIdentifier returns 0 when no resource of this name and type exists in the app's
        // package. Every getter below passes that 0 straight back.
        Resources resources = context.getResources();
        return resources.getIdentifier(param, "id", context.getPackageName());
    }

    /**
     * Get layout.
     *
     * @param context the context
     * @param param   the param
     * @return the layout
     */
    public static int getLayout(Context context, String param) {
        Resources resources = context.getResources();
        return resources.getIdentifier(param, "layout", context.getPackageName());
    }

    /**
     * Get attr.
     *
     * @param context the context
     * @param param   the param
     * @return the attr
     */
    public static int getAttr(Context context, String param) {
        Resources resources = context.getResources();
        return resources.getIdentifier(param, "attr", context.getPackageName());
    }

    /**
     * Get color.
     *
     * @param context the context
     * @param param   the param
     * @return the color
     */
    public static int getColor(Context context, String param) {
        Resources resources = context.getResources();
        return resources.getIdentifier(param, "color", context.getPackageName());
    }

    /**
     * Get dimen.
     *
     * @param context the context
     * @param param   the param
     * @return the dimen
     */
    public static int getDimen(Context context, String param) {
        Resources resources = context.getResources();
        return resources.getIdentifier(param, "dimen", context.getPackageName());
    }

    /**
     * Get drawable.
     *
     * @param context the context
     * @param param   the param
     * @return the drawable
     */
    public static int getDrawable(Context context, String param) {
        // Returns a resource id, not a Drawable. getDrawableImg loads images from assets instead.
        Resources resources = context.getResources();
        return resources.getIdentifier(param, "drawable", context.getPackageName());
    }

    /**
     * Get menu.
     *
     * @param context the context
     * @param param   the param
     * @return the menu
     */
    public static int getMenu(Context context, String param) {
        Resources resources = context.getResources();
        return resources.getIdentifier(param, "menu", context.getPackageName());
    }

    /**
     * Get String.
     *
     * @param context the context
     * @param param   the param
     * @return the String
     */
    public static int getString(Context context, String param) {
        // Returns the string's resource id, not its text.
        Resources resources = context.getResources();
        return resources.getIdentifier(param, "string", context.getPackageName());
    }

    /**
     * Get style.
     *
     * @param context the context
     * @param param   the param
     * @return the style
     */
    public static int getStyle(Context context, String param) {
        Resources resources = context.getResources();
        return resources.getIdentifier(param, "style", context.getPackageName());
    }

    /**
     * Convert  a dip value to a pixel value
     *
     * @param context  the context
     * @param dipValue the dip value
     * @return the context to pixel value.
     */
    public static int dip2px(Context context, float dipValue) {
        // Rounds to the nearest pixel. For example, 10 dp at density 2.75 gives 27.5 + 0.5, which
        // truncates to 28 px.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * Convert a pixel value to a dip value
     *
     * @param context the context
     * @param pxValue the px value
     * @return the context to dip value.
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Inverse of dip2px: 28 px at density 2.75 gives 10.18 + 0.5, which truncates to 10 dp.
        return (int) (pxValue / scale + 0.5f);
    }

    //资源本地化

    public static Drawable getDrawableImg(Context context, String imgName){
        try {
            // imgName is relative to assets/yhsdk/config/img. Passing null as the source name
            // attaches no name to the drawable. Any failure, including a missing file, returns
            // null.
            try (InputStream in = context.getAssets().open("yhsdk/config/img/" + imgName)) {
                return Drawable.createFromStream(in, null);
            }
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
        return null;
    }
}
