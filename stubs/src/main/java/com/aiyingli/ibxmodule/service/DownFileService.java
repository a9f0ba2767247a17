/* Stand-in for the AiBianXian (IBX) SDK's game download service: only its stop call. */
package com.aiyingli.ibxmodule.service;

import android.content.Context;
import android.content.Intent;

public class DownFileService {
    private DownFileService() {
    }

    /** Stops the download service (nothing happens when it is not running). */
    public static void finishService(Context context) {
        context.stopService(new Intent()
                .setClassName(context.getPackageName(), "com.aiyingli.ibxmodule.service.DownFileService"));
    }
}
