/*
 * Unpacks a zip stream into a directory, handling entries in stream order. Each entry name is
 * resolved against the target and checked. Directory entries are created. File entries have their
 * parent directories created, and their contents are copied through a 1 KB buffer.
 */
package com.cymelia.fondamentali.zip;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipExtractor {

    public static void extract(InputStream zipInputStream, File dir) throws IOException {
        byte[] buffer = new byte[1024];
        ZipInputStream zis = new ZipInputStream(zipInputStream);
        ZipEntry ze = zis.getNextEntry();
        while (ze != null) {
            while (ze != null) {
                File newFile = resolveEntry(dir, ze);
                if (ze.isDirectory()) {
                    if (!newFile.isDirectory() && !newFile.mkdirs()) {
                        throw new IOException("Failed to create directory " + newFile);
                    }
                } else {
                    File parent = newFile.getParentFile();
                    // The parent is created here because a file entry may come before, or without,
                    // its own directory entry.
                    if (!parent.isDirectory() && !parent.mkdirs()) {
                        throw new IOException("Failed to create directory " + parent);
                    }
                    FileOutputStream fos = new FileOutputStream(newFile);
                    for (int len; (len = zis.read(buffer)) > 0; ) {
                        fos.write(buffer, 0, len);
                    }
                    fos.close();
                }
                // read the next entry
                ze = zis.getNextEntry();
            }
        }
        zis.closeEntry();
        zis.close();
    }

    private static File resolveEntry(File targetDir, ZipEntry entry)
            throws IOException {
        File destFile = new File(targetDir, entry.getName());
        String destDirPath = targetDir.getCanonicalPath();
        String destFilePath = destFile.getCanonicalPath();
        // Canonical paths resolve ".." segments, so an entry whose result does not lie strictly
        // inside the target, such as "../x", aborts extraction with an IOException. The appended
        // separator also rejects a sibling such as "/out2" when the target is "/out".
        if (!destFilePath.startsWith(destDirPath + File.separator)) {
            throw new IOException("Entry is outside of the target dir: " + entry.getName());
        }
        return destFile;
    }
}
