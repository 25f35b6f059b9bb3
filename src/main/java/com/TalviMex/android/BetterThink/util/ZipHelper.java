/*
 * Packs a fixed list of files into one zip at outputPath, storing each entry under its name after
 * the last "/", so folder paths are dropped. zipFiles returns true once every file is written and
 * the archive closed. It returns false after printing any exception.
 */
package com.TalviMex.android.BetterThink.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipHelper {
    private String files[];
    private String outputPath;

    public ZipHelper(String[] files, String outputPath) {
        this.files = files;
        this.outputPath = outputPath;
    }

    public boolean zipFiles() {

        try {
            int BUFFER_SIZE = 80000;
            BufferedInputStream origin = null;
            FileOutputStream dest = new FileOutputStream(outputPath);
            ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
                    dest));
            try {
            byte data[] = new byte[BUFFER_SIZE];

            // Two inputs with the same base name make putNextEntry throw a duplicate-entry
            // ZipException, which ends the run with false.
            for (int i = 0; i < files.length; i++) {

                FileInputStream fi = new FileInputStream(files[i]);
                try {
                origin = new BufferedInputStream(fi, BUFFER_SIZE);

                ZipEntry entry = new ZipEntry(files[i].substring(files[i]
                        .lastIndexOf("/") + 1));
                out.putNextEntry(entry);
                int count;

                // Copies in chunks of up to BUFFER_SIZE bytes; the next putNextEntry or the final
                // close closes the previous entry implicitly.
                while ((count = origin.read(data, 0, BUFFER_SIZE)) != -1) {
                    out.write(data, 0, count);
                }
                origin.close();
                } finally {
                    fi.close();
                }
            }

            } finally {
            // Closing the zip stream finishes the archive and closes the underlying file stream,
            // even when an input file failed to open.
            out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }
}
