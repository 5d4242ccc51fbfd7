package ctrip.android.bsd;

public class BsdJNI {
    //load library
    static {
        // A failed load is retried once. If the retry also throws, its error escapes and the class
        // fails to initialize.
        try {
            System.loadLibrary("bsdjni");
        } catch (Throwable e) {
            System.loadLibrary("bsdjni");
        }
    }
    /**
    *  bspatch native 方法
     *  @param oldFilePath  原文件路径
     *  @param newFilePath 生成新文件的路径
     *  @param patchFilePath 差分包的路径
    */
    public static native int bspatch(String oldFilePath, String newFilePath, String patchFilePath);
}
