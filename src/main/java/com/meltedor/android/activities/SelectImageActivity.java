/*
 * Base activity that lets the user pick an image from the camera or the gallery.
 * checkPermissionsAndShowDialog either asks for storage and camera permissions with request code 1
 * or shows a dialog with take, choose and cancel options. The gallery option starts a pick with
 * request code 1002, the camera option a capture with request code 1003, and their results come
 * back to onActivityResult under those codes.
 */
package com.meltedor.android.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Window;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.meltedor.android.R;
import com.meltedor.android.widgets.TextView.IntroBoldRegularTextView;
import com.meltedor.android.widgets.TextView.IntroBookRegularTextView;

import app.dialogs.AppUtils;

public class SelectImageActivity extends BaseActivity {

    private static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    /**
     * Set by openCamera before the capture starts; the camera app writes the photo to this
     * location rather than returning it in the result data.
     */
    protected Uri imageUri;

    protected void checkPermissionsAndShowDialog(String title) {
        // The parentheses group the storage checks under the API 23 test while the camera check
        // stands alone, so permissions are requested when storage is missing on API 23 or later,
        // or when camera is missing on any level.
        if ((AppUtils.isSdkAtLeast(23) && (ContextCompat.checkSelfPermission(SelectImageActivity.this.context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(SelectImageActivity.this.context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) || ContextCompat.checkSelfPermission(SelectImageActivity.this.context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)) {
            requestPermissions(PERMISSIONS, 1);
        } else {
            showSelectImageDialog(title);
        }
    }

    protected void showSelectImageDialog(String title) {

        final Dialog dialog = new Dialog(SelectImageActivity.this.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.dialog_select_image);
        TextView tvTitle = (IntroBoldRegularTextView) dialog.findViewById(R.id.tv_title);
        TextView tvTakePhoto = (IntroBookRegularTextView) dialog.findViewById(R.id.tv_take_photo);
        TextView tvChoosePhoto = (IntroBookRegularTextView) dialog.findViewById(R.id.tv_choose_photo);
        TextView tvCancel = (IntroBookRegularTextView) dialog.findViewById(R.id.tv_cancel);

        dialog.show();

        tvTitle.setText(title);
        tvTakePhoto.setText(getString(R.string.take_photo_text));
        tvChoosePhoto.setText(getString(R.string.choose_from_gallery));
        tvCancel.setText(getString(R.string.cancel_text));


        tvTakePhoto.setOnClickListener(v -> {
            // Opens the camera only when it is granted or below API 23; the dialog closes either
            // way.
            if (!AppUtils.isSdkAtLeast(23) || ContextCompat.checkSelfPermission(SelectImageActivity.this.context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            }
            dialog.dismiss();
        });

        tvChoosePhoto.setOnClickListener(v -> {
            Intent i = new Intent(Intent.ACTION_PICK);
            i.setType("image/*");
            startActivityForResult(i, 1002);
            dialog.dismiss();
        });
        tvCancel.setOnClickListener(v -> dialog.dismiss());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    protected void openCamera() {
        imageUri = AppUtils.getTempImageUri();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // Wraps the capture intent in a chooser with an empty title.
        Intent chooser = Intent.createChooser(intent, "");
        startActivityForResult(chooser, 1003);
    }
}
