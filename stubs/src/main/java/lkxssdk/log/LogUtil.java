/* Stand-in for the XuanShang SDK's logger. */
package lkxssdk.log;

import android.util.Log;

public class LogUtil {
    public static void log(String msg) {
        Log.d("XSSDK", msg);
    }
}
