// Stand-in for the native 7z extractor AndUn7z: extracts with commons-compress (7z archives packed with
// LZMA/LZMA2 also need org.tukaani:xz on the class path).
package com.hu.andun7z;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AndUn7z {

  /** Extracts the archive at filePath into the folder outPath; false when it could not. */
  public static boolean extract7z(String filePath, String outPath) {
    File outDir = new File(outPath);
    try (SevenZFile archive = SevenZFile.builder().setFile(new File(filePath)).get()) {
      String root = outDir.getCanonicalPath() + File.separator;
      SevenZArchiveEntry entry;
      while ((entry = archive.getNextEntry()) != null) {
        File target = new File(outDir, entry.getName());
        if (!target.getCanonicalPath().startsWith(root)) {
          throw new IOException("entry outside the target folder: " + entry.getName());
        }
        if (entry.isDirectory()) {
          target.mkdirs();
          continue;
        }
        target.getParentFile().mkdirs();
        try (InputStream in = archive.getInputStream(entry);
            OutputStream out = new FileOutputStream(target)) {
          byte[] buf = new byte[8192];
          for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
          }
        }
      }
      return true;
    } catch (IOException | RuntimeException | LinkageError e) {
      e.printStackTrace();
      return false;
    }
  }
}
