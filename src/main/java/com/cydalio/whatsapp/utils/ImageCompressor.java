package com.cydalio.whatsapp.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;

public class ImageCompressor {
    private static final int MAX_DIMENSION = 1280;

    /**
     * Scales the image down to MAX_DIMENSION at most and writes it to destFile as a JPEG, lowering
     * the quality until it fits in maxSize kilobytes or the quality reaches its floor.
     */
    public static void compressImage(String srcPath, File destFile, int maxSize) {
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath);
        if (bitmap == null) throw new IllegalArgumentException("not an image: " + srcPath);
        float scale = Math.min(1f, MAX_DIMENSION / (float) Math.max(bitmap.getWidth(), bitmap.getHeight()));
        if (scale < 1f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int quality = 90;
        do {
            bytes.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
            quality -= 10;
        } while (bytes.size() > maxSize * 1024 && quality >= 10);
        try (OutputStream out = new FileOutputStream(destFile)) {
            bytes.writeTo(out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
