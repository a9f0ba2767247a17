/*
 * Lets page script in a WebView ask for one image, checking the media or storage read permission
 * first and asking for it when missing. ibx_ImagePick either opens a single-image selector at
 * once, or sets pendingImagePickAfterPermission and requests the permission. The host must forward
 * permission results to onRequestPermissionsResult, which opens the selector only when that flag
 * is set and every permission was granted. The activity and fragment are held weakly and looked up
 * again on each call. Download progress, failure and completion are logged, then handed to the
 * superclass unchanged.
 */
package com.obteto.vendorsdks;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.aiyingli.ibxmodule.MyJavascript;
import com.donkingliang.imageselector.utils.ImageSelector;

import java.lang.ref.WeakReference;

class AiBianXianBridge extends MyJavascript {
    private static final String TAG = "AiBianXianBridge";
    /**
     * Request code for the permission dialog; onRequestPermissionsResult ignores every other code,
     * so it must not clash with other codes the host uses.
     */
    private static final int REQUEST_IMAGE_PERMISSION = 41043;
    /**
     * Code the selector is started with; whatever handles the selection result must match it.
     */
    private static final int REQUEST_SDK_IMAGE_PICK = 1;

    /**
     * Both references start with a null referent rather than being null, so get() is always safe;
     * the activity-only constructor leaves fragmentRef this way.
     */
    private WeakReference<FragmentActivity> activityRef = new WeakReference<>(null);
    private WeakReference<Fragment> fragmentRef = new WeakReference<>(null);
    /**
     * True only between a permission request made by ibx_ImagePick and the answer to it.
     */
    private boolean pendingImagePickAfterPermission = false;

    AiBianXianBridge(WebView webView, Fragment fragment) {
        super(webView, fragment);
        this.fragmentRef = new WeakReference<>(fragment);
        // getActivity() can be null before the fragment is attached; resolveActivity later fills
        // the activity in from the fragment.
        FragmentActivity hostActivity = fragment == null ? null : fragment.getActivity();
        this.activityRef = new WeakReference<>(hostActivity);
    }

    AiBianXianBridge(WebView webView, FragmentActivity activity) {
        super(webView, activity);
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public void progress(String pkName, int percent) {
        Log.d(TAG, "download progress package=" + pkName + " percent=" + percent);
        super.progress(pkName, percent);
    }

    @Override
    public void onFailed(String pkName, Throwable err) {
        Log.w(TAG, "download failed package=" + pkName + " err=" + err);
        super.onFailed(pkName, err);
    }

    @Override
    public void completed(String pkName, String filePath) {
        Log.i(TAG, "download completed package=" + pkName + " filePath=" + filePath);
        super.completed(pkName, filePath);
    }

    @Override
    @JavascriptInterface
    public void ibx_ImagePick() {
        FragmentActivity activity = resolveActivity();
        if (activity == null) {
            Log.w(TAG, "ibx_ImagePick ignored: activity is null");
            return;
        }
        if (!hasImagePermission(activity)) {
            // Set before the request so the result callback knows a pick is waiting.
            pendingImagePickAfterPermission = true;
            ActivityCompat.requestPermissions(activity, requiredImagePermissions(), REQUEST_IMAGE_PERMISSION);
            Log.i(TAG, "ibx_ImagePick requesting permission");
            return;
        }
        pendingImagePickAfterPermission = false;
        openImageSelector();
    }

    /**
     * Not called by the system on this object; the host activity or fragment has to pass its own
     * permission results here.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_IMAGE_PERMISSION) {
            return;
        }
        // A null or empty result comes from an interrupted request, such as a second one while the
        // first is still asked: the pending pick waits for the answer to the first.
        if (grantResults == null || grantResults.length == 0) {
            return;
        }
        // Every permission must be granted.
        boolean granted = true;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
        }
        // The picker opens only when the grant answers a pick that ibx_ImagePick asked for.
        if (granted && pendingImagePickAfterPermission) {
            pendingImagePickAfterPermission = false;
            openImageSelector();
            return;
        }
        // Otherwise the flag is cleared, so a later grant will not reopen the picker.
        pendingImagePickAfterPermission = false;
        FragmentActivity activity = resolveActivity();
        if (activity != null) {
            Toast.makeText(activity, "请允许图片权限后再上传截图", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Configures a one-image, no-camera, no-crop selector with preview. Any throwable while
     * building or starting it falls back to the superclass's own ibx_ImagePick, and errors from
     * that fallback are swallowed.
     */
    private void openImageSelector() {
        FragmentActivity activity = resolveActivity();
        if (activity == null) {
            return;
        }
        try {
            Fragment fragment = resolveFragment();
            ImageSelector.ImageSelectorBuilder builder = ImageSelector.builder()
                    .useCamera(false)
                    .setSingle(true)
                    .setCrop(false)
                    .setMaxSelectCount(1)
                    .canPreview(true);
            // A fragment is used only while attached, so the selection result goes to it;
            // otherwise the activity starts the selector.
            if (fragment != null && fragment.isAdded()) {
                builder.start(fragment, REQUEST_SDK_IMAGE_PICK);
                Log.i(TAG, "ibx_ImagePick opened by fragment");
            } else {
                builder.start(activity, REQUEST_SDK_IMAGE_PICK);
                Log.i(TAG, "ibx_ImagePick opened by activity");
            }
        } catch (Throwable err) {
            Log.w(TAG, "ibx_ImagePick open selector failed", err);
            try {
                super.ibx_ImagePick();
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Prefers the cached activity; if it has been collected, takes the fragment's current activity
     * and caches it. Returns null when neither is available.
     */
    private FragmentActivity resolveActivity() {
        FragmentActivity activity = activityRef.get();
        if (activity != null) {
            return activity;
        }
        Fragment fragment = fragmentRef.get();
        if (fragment != null) {
            FragmentActivity fragmentActivity = fragment.getActivity();
            if (fragmentActivity != null) {
                activityRef = new WeakReference<>(fragmentActivity);
                return fragmentActivity;
            }
        }
        return null;
    }

    private Fragment resolveFragment() {
        Fragment fragment = fragmentRef.get();
        if (fragment != null) {
            return fragment;
        }
        return null;
    }

    private boolean hasImagePermission(FragmentActivity activity) {
        for (String permission : requiredImagePermissions()) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * On API 33 and later images need READ_MEDIA_IMAGES; earlier releases use
     * READ_EXTERNAL_STORAGE. Either way the array has one entry.
     */
    private String[] requiredImagePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return new String[]{Manifest.permission.READ_MEDIA_IMAGES};
        }
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
    }
}
