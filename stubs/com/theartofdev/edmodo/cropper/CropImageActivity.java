// Stand-in for the image cropper library's screen (not served): picks an image, crops it to the
// centre square and returns it as a CropImage.ActivityResult; an image it can't read returns 204.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picks an image and crops its centre square without the user's input, unlike the library's
 * adjustable crop window; a failure returns code 204 with no intent, so no error result can be
 * read.
 */
public class CropImageActivity extends Activity {
    private static final int PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            setResult(RESULT_CANCELED);
        } else {
            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                Bitmap image = BitmapFactory.decodeStream(in);
                int side = Math.min(image.getWidth(), image.getHeight());
                Bitmap square = Bitmap.createBitmap(image, (image.getWidth() - side) / 2,
                    (image.getHeight() - side) / 2, side, side);
                File file = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
                try (OutputStream out = new FileOutputStream(file)) {
                    square.compress(Bitmap.CompressFormat.JPEG, 95, out);
                }
                setResult(RESULT_OK, new Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT,
                    new CropImage.ActivityResult(Uri.fromFile(file))));
            } catch (Exception e) {
                setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE);
            }
        }
        finish();
    }
}
