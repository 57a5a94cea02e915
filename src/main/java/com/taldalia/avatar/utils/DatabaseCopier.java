/*
 * Copies a database file bundled in the app's assets into the app's database directory, so it can
 * be opened like any other database. An existing file is never overwritten. A failed copy deletes
 * the partial file, so the next call tries again.
 */
package com.taldalia.avatar.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DatabaseCopier {

    public static void copyFromAssets(Context context, String databaseName) {
        File dbFile = context.getApplicationContext().getDatabasePath(databaseName);
        if (!dbFile.exists()) {
            // The databases directory may not exist yet on a fresh install, and FileOutputStream
            // fails if its parent folder is missing.
            File parent = new File(dbFile.getParent());
            if (!parent.exists()) {
                parent.mkdirs();
            }

            InputStream is = null;
            FileOutputStream os = null;
            try {
                is = context.getAssets().open(databaseName);
                os = new FileOutputStream(dbFile.getPath());

                int readBytes = 0;
                // Copies in 1024-byte chunks. read returns -1 at the end of the stream, and only
                // readBytes bytes of each chunk are written because the last chunk is usually
                // shorter.
                byte[] buffer = new byte[1024];
                while ((readBytes = is.read(buffer)) != -1) {
                    os.write(buffer, 0, readBytes);
                }
                os.flush();
            } catch (Exception e) {
                e.printStackTrace();
                dbFile.delete();
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }

                    if (os != null) {
                        os.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
