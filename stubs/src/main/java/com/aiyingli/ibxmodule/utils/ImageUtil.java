/* Stand-in for the AiBianXian (IBX) SDK's image helper: a bitmap as Base64 for the H5 page. */
package com.aiyingli.ibxmodule.utils;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class ImageUtil {
    private ImageUtil() {
    }

    /** Base64 (no line breaks) of the bitmap compressed as JPEG; null for a null bitmap. */
    public static String bitmapToBase64(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
