package com.minelin.wahu.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {

    /**
     * Writes the bitmap as a JPEG file {@code fileName} in folder {@code dir} (made when missing).
     *
     * @return the file's path, or null when it could not be written
     */
    public static String saveFileByBitmap(Bitmap bitmap, String dir, String fileName) {
        File folder = new File(dir);
        // The result of mkdirs is not checked; a folder that cannot be made surfaces as the
        // IOException below.
        folder.mkdirs();
        File file = new File(folder, fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            // Null stands for any failure to open or write the file.
            return null;
        }
    }
}
