package talvovio.utils;

import android.content.Context;

/**
 * 公用工具, appContext由应用启动时设置
 */
public class Utils {
    /**
     * Application context; set by the app before DataBinding or ToastSingleton are first used.
     */
    public static Context appContext;

    /**
     * dp转px, 四舍五入
     */
    public static int dpToPx(int dp) {
        return Math.round(dp * appContext.getResources().getDisplayMetrics().density);
    }

    /**
     * px转dp, 四舍五入
     */
    public static int pxToDp(int px) {
        return Math.round(px / appContext.getResources().getDisplayMetrics().density);
    }
}
