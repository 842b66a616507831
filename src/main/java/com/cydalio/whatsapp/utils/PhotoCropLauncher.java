package com.cydalio.whatsapp.utils;

import com.theartofdev.edmodo.cropper.CropImage;

public class PhotoCropLauncher {
    /**
     * The cropper, whose result comes back to the starting activity with request code 203.
     */
    public static CropImage.ActivityBuilder cropImage() {
        return CropImage.activity();
    }
}
