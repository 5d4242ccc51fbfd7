package ctrip.foundation.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import ctrip.foundation.FoundationContextHolder;

public class FileUtil {
    /** The app's folder on external storage (created on first use); start-up may point it elsewhere. */
    public static String FOLDER = android.os.Environment.getExternalStorageDirectory().getPath() + "/TravelApp/";
    public static String CACHE_FOLDER = FOLDER + "cache/";
    public static String MEDIA_FOLDER = FOLDER + "media/";
    public static String TMP_FOLDER = FOLDER + "tmp/";

    static {
        new File(FOLDER).mkdirs();
    }

    public static boolean copyFile(InputStream in, OutputStream out) {
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            LogUtil.e("FileUtil", "copyFile", e);
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    public static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static boolean delFile(String path) {
        if (path == null) {
            return false;
        }
        File f = new File(path);
        return f.isFile() && f.delete();
    }

    public static boolean delDir(String path) {
        if (path == null) {
            return false;
        }
        return deleteFolderAndFile(new File(path));
    }

    public static boolean deleteFolderAndFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFolderAndFile(child);
                }
            }
        }
        return file.delete();
    }

    /** Removes the temporary download folder and the app's cache files. */
    public static void deleteTmpFile() {
        deleteFolderAndFile(new File(TMP_FOLDER));
        if (FoundationContextHolder.context != null) {
            File cache = FoundationContextHolder.context.getCacheDir();
            File[] files = cache == null ? null : cache.listFiles();
            if (files != null) {
                for (File f : files) {
                    if (f.getName().endsWith(".tmp")) {
                        f.delete();
                    }
                }
            }
        }
    }

    /** Deletes the files in the folder that were last changed more than maxAge ms ago. */
    public static void deleteUnusedFiles(File directory, long maxAge) {
        if (directory == null || !directory.isDirectory()) {
            return;
        }
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        long now = System.currentTimeMillis();
        for (File f : files) {
            if (now - f.lastModified() > maxAge) {
                deleteFolderAndFile(f);
            }
        }
    }

    public static String getHash(File file, String algorithm) throws Exception {
        MessageDigest digest = MessageDigest.getInstance(algorithm);
        InputStream in = new FileInputStream(file);
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                digest.update(buf, 0, n);
            }
        } finally {
            in.close();
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : digest.digest()) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    public static String readFile(String path) {
        File f = new File(path);
        if (!f.isFile()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(f), "UTF-8"));
            String line;
            boolean first = true;
            while ((line = reader.readLine()) != null) {
                if (!first) {
                    sb.append('\n');
                }
                sb.append(line);
                first = false;
            }
        } catch (IOException e) {
            LogUtil.e("FileUtil", "readFile", e);
        } finally {
            closeQuietly(reader);
        }
        return sb.toString();
    }

    public static boolean writeToFile(String content, String path) {
        return writeToFile(content, path, false);
    }

    public static boolean writeToFile(String content, String path, boolean append) {
        Writer w = null;
        try {
            File f = new File(path);
            if (f.getParentFile() != null) {
                f.getParentFile().mkdirs();
            }
            w = new OutputStreamWriter(new FileOutputStream(f, append), "UTF-8");
            w.write(content == null ? "" : content);
            if (append) {
                w.write("\n");
            }
            return true;
        } catch (IOException e) {
            LogUtil.e("FileUtil", "writeToFile", e);
            return false;
        } finally {
            closeQuietly(w);
        }
    }

    public static boolean unZipFile(File zip, File outputDir) {
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(zip);
            String root = outputDir.getCanonicalPath();
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(outputDir, entry.getName());
                if (!out.getCanonicalPath().startsWith(root + File.separator)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else {
                    out.getParentFile().mkdirs();
                    if (!copyFile(zipFile.getInputStream(entry), new FileOutputStream(out))) {
                        return false;
                    }
                }
            }
            return true;
        } catch (IOException e) {
            LogUtil.e("FileUtil", "unZipFile", e);
            return false;
        } finally {
            closeQuietly(zipFile);
        }
    }
}
