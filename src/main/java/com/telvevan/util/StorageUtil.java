package com.telvevan.util;

import android.os.Environment;

import java.io.File;

public class StorageUtil {
    // The external storage folder, or null when it is not mounted.
    public static File getSdCardDir() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory();
        }
        return null;
    }
}
