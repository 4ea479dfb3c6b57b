/*
 * Static zip helper that streams an asset through ZipInputStream and writes each entry under
 * getFilesDir, creating folders as needed. A file that already exists under an entry's name is
 * overwritten.
 */
package com.dalvevo.android.storage;

import android.content.Context;

import com.dalvevo.android.util.LoggerUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks archives shipped in the app's assets.
 */
public final class CompressUtil {

    public static final class ZIP {

        /**
         * Extracts every entry of the asset into the app's files folder, keeping its path.
         * Failures are logged.
         */
        public static void extractFromAsset(Context context, String assetName) {
            File root = context.getFilesDir();
            try (ZipInputStream zip = new ZipInputStream(context.getAssets().open(assetName))) {
                // One buffer is reused for every entry; each read stops at the end of the current
                // entry.
                byte[] buffer = new byte[8192];
                ZipEntry entry;
                while ((entry = zip.getNextEntry()) != null) {
                    File file = new File(root, entry.getName());
                    if (entry.isDirectory()) {
                        file.mkdirs();
                        continue;
                    }
                    // A file entry may come before any entry for its folder, so its parent folders
                    // are created first.
                    file.getParentFile().mkdirs();
                    try (OutputStream out = new FileOutputStream(file)) {
                        int n;
                        while ((n = zip.read(buffer)) > 0) {
                            out.write(buffer, 0, n);
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure ends the extraction; entries already written stay on disk.
                LoggerUtil.e(e.getMessage());
            }
        }
    }
}
