/* Stand-in for the MeiTian (Mzq) task SDK's UI helpers. */
package com.mtzq.tsdk.hx;

import android.content.Context;
import android.widget.Toast;

public class UiUtils {
    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
