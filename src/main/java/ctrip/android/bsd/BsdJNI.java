package ctrip.android.bsd;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import io.sigpipe.jbsdiff.Patch;

/**
 * bspatch：由差分包和原文件生成新文件。原先的 native 库 "bsdjni" 由 Java 的 bsdiff 实现
 * （io.sigpipe:jbsdiff，同为 BSDIFF40 格式）代替。
 */
public class BsdJNI {
    /**
    *  bspatch 方法
     *  @param oldFilePath  原文件路径
     *  @param newFilePath 生成新文件的路径（可与原文件相同）
     *  @param patchFilePath 差分包的路径
     *  @return 成功为 0，失败为 -1
    */
    public static int bspatch(String oldFilePath, String newFilePath, String patchFilePath) {
        try {
            byte[] oldBytes = Files.readAllBytes(new File(oldFilePath).toPath());
            byte[] patchBytes = Files.readAllBytes(new File(patchFilePath).toPath());
            ByteArrayOutputStream out = new ByteArrayOutputStream(oldBytes.length);
            Patch.patch(oldBytes, patchBytes, out);
            FileOutputStream fos = new FileOutputStream(newFilePath);
            try {
                out.writeTo(fos);
            } finally {
                fos.close();
            }
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }
}
