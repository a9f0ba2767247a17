/* Stand-in for the Moku SDK's entry point: start with options, permissions, and its screens. */
package com.fendasz.moku.planet.helper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.fendasz.moku.planet.entity.MokuOptions;
import com.fendasz.moku.planet.entity.TaskDetail;
import com.fendasz.moku.planet.exception.MokuException;

import java.util.ArrayList;
import java.util.List;

public final class MokuHelper {
    /** The options of the last successful start; null until the SDK is started. */
    private static MokuOptions options;

    private MokuHelper() {
    }

    /** Starts the SDK; cutInType 0 (or none) opens its home screen, other types only start it. */
    public static void startSdk(Context context, MokuOptions mokuOptions) throws MokuException {
        for (String key : new String[] {"appId", "appSecret", "userId"}) {
            String value = mokuOptions.getString(key);
            if (value == null || value.isEmpty()) throw new MokuException(key + " is required");
        }
        options = mokuOptions;
        Integer cutInType = mokuOptions.getInteger("cutInType");
        if (cutInType == null || cutInType == 0) {
            start(context, screen(context, "MokuMainActivity").putExtra("options", mokuOptions.toBundle()));
        }
    }

    public static MokuOptions getOptions() {
        return options;
    }

    /** Asks for the storage (media) and phone permissions the SDK needs that are not granted yet. */
    public static void requestPermissions(Activity activity) {
        List<String> needed = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= 33) {
            needed.add(Manifest.permission.READ_MEDIA_IMAGES);
            needed.add(Manifest.permission.READ_MEDIA_VIDEO);
            needed.add(Manifest.permission.READ_MEDIA_AUDIO);
        } else {
            needed.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            if (Build.VERSION.SDK_INT <= 29) {
                needed.add(Manifest.permission.READ_PHONE_STATE);
                needed.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }
        needed.removeIf(p -> activity.checkSelfPermission(p) == PackageManager.PERMISSION_GRANTED);
        if (!needed.isEmpty()) activity.requestPermissions(needed.toArray(new String[0]), 0);
    }

    public static void startMokuCPLDetailActivity(Activity activity, int taskDataId, String additionalData) {
        start(activity, screen(activity, "MokuCPLDetailActivity").putExtra("taskDataId", taskDataId)
            .putExtra("additionalData", additionalData));
    }

    public static void startMokuDetailActivity(Activity activity, TaskDetail taskDetail) {
        start(activity, screen(activity, "MokuDetailActivity").putExtras(taskDetail.toBundle()));
    }

    /** Opens the WeChat mini program of an easy task. */
    public static void toMiniProgram(Context context, String wxAppId, int taskDataId, int recordId, String url) {
        start(context, screen(context, "MokuMiniProgramActivity").putExtra("wxAppId", wxAppId)
            .putExtra("taskDataId", taskDataId).putExtra("recordId", recordId).putExtra("url", url));
    }

    /** Opens the app of an easy task. */
    public static void atformapiartapp(Context context, int taskDataId, String url) {
        start(context, screen(context, "MokuEasyAppActivity").putExtra("taskDataId", taskDataId)
            .putExtra("url", url));
    }

    private static Intent screen(Context context, String name) {
        return new Intent().setClassName(context.getPackageName(), "com.fendasz.moku." + name);
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
