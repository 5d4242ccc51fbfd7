/*
 * Two path helpers: a file's base name and its byte count.
 */
package ctrip.android.imlib.utils;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;

public class FileUtils {
    public static String getFileName(String path) {
        String fileName = "";
        if (TextUtils.isEmpty(path)) {
            return fileName;
        }
        // Takes the text between the last slash and the last dot: "/a/b/photo.jpg" gives "photo";
        // no dot after the last slash gives "".
        int start = path.lastIndexOf("/") + 1;
        int end = path.lastIndexOf(".");
        if (start <= end && end >= 0) {
            fileName = path.substring(start, end);
        }
        return fileName;
    }

    public static long getFileSize(String fileName) {
        try (FileInputStream fis = new FileInputStream(fileName)) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            int i = 0;
            // Reads the whole file into memory; any failure returns 0.
            while ((i = fis.read()) != -1) {
                bos.write(i);
            }
            return bos.toByteArray().length;
        } catch (Exception e) {
            return 0;
        }
    }
}
