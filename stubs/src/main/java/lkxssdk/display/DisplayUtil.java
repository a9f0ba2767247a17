/* Stand-in for the XuanShang SDK's display helper. */
package lkxssdk.display;

import android.app.Activity;
import android.util.DisplayMetrics;

public class DisplayUtil {
    /** Width and height of the activity's display in pixels. */
    public static int[] getScreenSize(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }
}
