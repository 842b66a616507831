package com.cydalio.whatsapp.utils;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

public class TempFiles {
    /**
     * A new empty file in the app's cache folder.
     */
    public static File createFile() {
        try {
            return File.createTempFile("img_", ".jpg", MyApp.context().getCacheDir());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
