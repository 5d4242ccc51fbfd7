/*
 * Copies an input stream into a file through a FileChannel in 64 KB chunks.
 */
package ctrip.android.bundle.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class APKUtil {

    private static final int BUFFER_SIZE = 65536;

    public static void copyInputStreamToFile(InputStream inputStream, File file) throws IOException {
        FileOutputStream outputStream = null;
        FileChannel fileChannel = null;
        try {
            outputStream = new FileOutputStream(file);
            fileChannel = outputStream.getChannel();
            int bytesRead = 0;
            byte[] buffer = new byte[BUFFER_SIZE];
            // The loop stops on the first read returning 0 or -1; FileOutputStream truncates the
            // file first, so an empty stream yields an empty file.
            while ((bytesRead = inputStream.read(buffer)) > 0) {
                fileChannel.write(ByteBuffer.wrap(buffer, 0, bytesRead));
            }
        } 

        finally {
            if (inputStream != null) {
                inputStream.close();
            }

            if (fileChannel != null) {
                fileChannel.close();
            }

            if (outputStream != null) {
                outputStream.close();
            }
        }
    }

}
