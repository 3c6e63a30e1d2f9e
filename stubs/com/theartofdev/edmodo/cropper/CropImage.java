/*
 * Stand-in for com.theartofdev.edmodo.cropper.CropImage (Android-Image-Cropper 2.8.0, not served):
 * the builder that starts CropImageActivity for a result, and the reader of that result.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class CropImage {

    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;

    public static final String CROP_IMAGE_EXTRA_SOURCE = "CROP_IMAGE_EXTRA_SOURCE";
    public static final String CROP_IMAGE_EXTRA_RESULT = "CROP_IMAGE_EXTRA_RESULT";

    static final String EXTRA_ASPECT_RATIO_X = "ASPECT_RATIO_X";
    static final String EXTRA_ASPECT_RATIO_Y = "ASPECT_RATIO_Y";
    static final String EXTRA_FIX_ASPECT_RATIO = "FIX_ASPECT_RATIO";
    static final String EXTRA_PADDING_RATIO = "INITIAL_CROP_WINDOW_PADDING_RATIO";
    static final String EXTRA_AUTO_ZOOM = "AUTO_ZOOM_ENABLED";
    static final String EXTRA_MULTI_TOUCH = "MULTI_TOUCH_ENABLED";
    static final String EXTRA_ALLOW_ROTATION = "ALLOW_ROTATION";

    private CropImage() {
    }

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /** The result CropImageActivity returned, or null when the intent has none. */
    public static ActivityResult getActivityResult(Intent data) {
        // A failed crop comes back with no extra here, so this gives null; the library's activity
        // puts a result in that case too, whose getError holds the exception.
        return data != null && data.hasExtra(CROP_IMAGE_EXTRA_RESULT)
                ? new ActivityResult((Uri) data.getParcelableExtra(CROP_IMAGE_EXTRA_RESULT)) : null;
    }

    /**
     * Collects the crop options as extras of the CropImageActivity intent. Auto zoom, multi touch
     * and rotation concern the interactive crop view, which this stand-in does not have.
     */
    public static final class ActivityBuilder {

        private final Intent options = new Intent();

        private ActivityBuilder(Uri source) {
            options.putExtra(CROP_IMAGE_EXTRA_SOURCE, source);
        }

        public ActivityBuilder setAspectRatio(int aspectRatioX, int aspectRatioY) {
            options.putExtra(EXTRA_ASPECT_RATIO_X, aspectRatioX);
            options.putExtra(EXTRA_ASPECT_RATIO_Y, aspectRatioY);
            options.putExtra(EXTRA_FIX_ASPECT_RATIO, true);
            return this;
        }

        public ActivityBuilder setInitialCropWindowPaddingRatio(float ratio) {
            options.putExtra(EXTRA_PADDING_RATIO, ratio);
            return this;
        }

        public ActivityBuilder setFixAspectRatio(boolean fixAspectRatio) {
            options.putExtra(EXTRA_FIX_ASPECT_RATIO, fixAspectRatio);
            return this;
        }

        public ActivityBuilder setAutoZoomEnabled(boolean autoZoomEnabled) {
            options.putExtra(EXTRA_AUTO_ZOOM, autoZoomEnabled);
            return this;
        }

        public ActivityBuilder setMultiTouchEnabled(boolean multiTouchEnabled) {
            options.putExtra(EXTRA_MULTI_TOUCH, multiTouchEnabled);
            return this;
        }

        public ActivityBuilder setAllowRotation(boolean allowRotation) {
            options.putExtra(EXTRA_ALLOW_ROTATION, allowRotation);
            return this;
        }

        public Intent getIntent(Context context) {
            // The library validates the options when building this intent and throws on, for
            // example, an aspect ratio of 0 or less; this stub passes any value on.
            return new Intent(options).setClass(context, CropImageActivity.class);
        }

        public void start(Activity activity) {
            activity.startActivityForResult(getIntent(activity), CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    /** The cropped image written by CropImageActivity. */
    public static final class ActivityResult {

        private final Uri uri;

        ActivityResult(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }
    }
}
