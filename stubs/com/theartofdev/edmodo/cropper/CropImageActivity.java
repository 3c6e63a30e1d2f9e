/*
 * Stand-in for com.theartofdev.edmodo.cropper.CropImageActivity (Android-Image-Cropper 2.8.0, not
 * served). With no interactive crop view, it applies the initial crop window the options describe:
 * the image inset by the padding ratio, then, when the aspect ratio is fixed, the largest centred
 * rectangle of that ratio. The crop is written as a JPEG to the cache dir and its file Uri returned.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent options = getIntent();
        try {
            Uri result = crop(options);
            setResult(RESULT_OK, new Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, result));
        } catch (IOException | RuntimeException e) {
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE);
        }
        finish();
    }

    private Uri crop(Intent options) throws IOException {
        Uri source = options.getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_SOURCE);
        Bitmap bitmap;
        try (InputStream in = getContentResolver().openInputStream(source)) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        if (bitmap == null) {
            throw new IOException("Cannot decode " + source);
        }

        float padding = options.getFloatExtra(CropImage.EXTRA_PADDING_RATIO, 0.1f);
        int left = Math.round(bitmap.getWidth() * padding);
        int top = Math.round(bitmap.getHeight() * padding);
        int width = Math.max(1, bitmap.getWidth() - 2 * left);
        int height = Math.max(1, bitmap.getHeight() - 2 * top);

        int ratioX = options.getIntExtra(CropImage.EXTRA_ASPECT_RATIO_X, 1);
        int ratioY = options.getIntExtra(CropImage.EXTRA_ASPECT_RATIO_Y, 1);
        if (options.getBooleanExtra(CropImage.EXTRA_FIX_ASPECT_RATIO, false) && ratioX > 0 && ratioY > 0) {
            int cropWidth = Math.min(width, (int) ((long) height * ratioX / ratioY));
            int cropHeight = Math.min(height, (int) ((long) cropWidth * ratioY / ratioX));
            left += (width - cropWidth) / 2;
            top += (height - cropHeight) / 2;
            width = Math.max(1, cropWidth);
            height = Math.max(1, cropHeight);
        }
        Bitmap cropped = Bitmap.createBitmap(bitmap, left, top, width, height);

        File file = File.createTempFile("cropped", ".jpg", getCacheDir());
        try (OutputStream out = new FileOutputStream(file)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }
}
