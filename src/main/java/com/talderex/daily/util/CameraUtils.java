package com.talderex.daily.util;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

/**
 * Starts the camera, the gallery and the crop screen for a fragment. The results come back to
 * its onActivityResult with 101 (camera), 102 (gallery) and 103 (crop).
 */
public final class CameraUtils {

    private static final int REQUEST_CAMERA = 101;
    private static final int REQUEST_GALLERY = 102;
    private static final int REQUEST_CROP = 103;
    private static final int AVATAR_SIZE = 480;

    private CameraUtils() {
    }

    /**
     * The camera writes the photo to output.
     */
    public static void showCameraForResult(Fragment fragment, Uri output) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        fragment.startActivityForResult(intent, REQUEST_CAMERA);
    }

    /**
     * Crops src to a square written to dest.
     */
    public static void showCropForResult(Fragment fragment, Uri src, Uri dest) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(src, "image/*");
        addCropExtras(intent, dest);
        fragment.startActivityForResult(intent, REQUEST_CROP);
    }

    /**
     * Picks an image and crops it to a square written to output.
     */
    public static void showGalleryWithCropForResult(Fragment fragment, Uri output) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        addCropExtras(intent, output);
        fragment.startActivityForResult(intent, REQUEST_GALLERY);
    }

    private static void addCropExtras(Intent intent, Uri output) {
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", AVATAR_SIZE);
        intent.putExtra("outputY", AVATAR_SIZE);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.putExtra("outputFormat", "JPEG");
    }
}
