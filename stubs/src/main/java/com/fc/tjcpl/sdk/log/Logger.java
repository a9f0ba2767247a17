/* Stand-in for the TaoJin SDK's logger. */
package com.fc.tjcpl.sdk.log;

import android.util.Log;

public class Logger {
    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
