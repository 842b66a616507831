/*
 * Reports whether a file exists at path; a null path counts as missing.
 */
package com.cydalio.whatsapp.utils;

import java.io.File;

public class FileUtils {
    public static boolean isFileExists(String path) {
        return path != null && new File(path).exists();
    }
}
