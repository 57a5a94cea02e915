/*
 * Walks a directory tree depth-first and returns every non-directory file beneath it as one flat
 * list.
 */
package com.taldalia.avatarlauncher;

import java.io.File;
import java.util.ArrayList;

public class FileScanner {

    public static ArrayList<File> collectFiles(String mLocalPath) {

        ArrayList<File> temp = new ArrayList<File>();
        File[] files = new File(mLocalPath).listFiles();
        // listFiles gives null when the path isn't a directory or can't be read, so the caller
        // gets null, not an empty list.
        if (files == null) {
            return null;
        } else {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    ArrayList<File> subFiles = collectFiles(files[i].getAbsolutePath());
                    // A subfolder that can't be listed is skipped.
                    if (subFiles != null) {
                        temp.addAll(subFiles);
                    }
                } else {
                    temp.add(files[i]);
                }
            }
            return temp;
        }
    }
}
