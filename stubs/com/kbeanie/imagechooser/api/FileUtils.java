// Small working replacement for the image chooser library: its folders in external storage.
package com.kbeanie.imagechooser.api;

import android.os.Environment;

import java.io.File;

public class FileUtils {
    // The named folder in external storage, created when missing.
    public static String getDirectory(String name) {
        File directory = new File(Environment.getExternalStorageDirectory(), name);
        directory.mkdirs();
        return directory.getPath();
    }
}
