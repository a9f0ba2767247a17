/* Stand-in for the ImageSelector library's entry point: opens its picker screen for a result. */
package com.donkingliang.imageselector.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

public class ImageSelector {
    private ImageSelector() {
    }

    public static ImageSelectorBuilder builder() {
        return new ImageSelectorBuilder();
    }

    /**
     * The picker's options. The picker answers RESULT_OK with the chosen paths in the
     * "select_result" string list extra.
     */
    public static class ImageSelectorBuilder {
        private boolean useCamera;
        private boolean single;
        private boolean crop;
        private int maxSelectCount;
        private boolean canPreview;

        public ImageSelectorBuilder useCamera(boolean useCamera) {
            this.useCamera = useCamera;
            return this;
        }

        public ImageSelectorBuilder setSingle(boolean single) {
            this.single = single;
            return this;
        }

        public ImageSelectorBuilder setCrop(boolean crop) {
            this.crop = crop;
            return this;
        }

        public ImageSelectorBuilder setMaxSelectCount(int maxSelectCount) {
            this.maxSelectCount = maxSelectCount;
            return this;
        }

        public ImageSelectorBuilder canPreview(boolean canPreview) {
            this.canPreview = canPreview;
            return this;
        }

        public void start(Fragment fragment, int requestCode) {
            fragment.startActivityForResult(intent(fragment.requireContext()), requestCode);
        }

        public void start(Activity activity, int requestCode) {
            activity.startActivityForResult(intent(activity), requestCode);
        }

        private Intent intent(Context context) {
            return new Intent()
                    .setClassName(context.getPackageName(), "com.donkingliang.imageselector.ImageSelectorActivity")
                    .putExtra("useCamera", useCamera)
                    .putExtra("single", single)
                    .putExtra("crop", crop)
                    .putExtra("maxSelectCount", maxSelectCount)
                    .putExtra("canPreview", canPreview);
        }
    }
}
