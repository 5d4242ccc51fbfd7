/*
 * Rebuilds an H5 package from an older archive plus a downloaded patch archive. Both archives are
 * extracted into one work directory, so each patch entry named file.diff and its file.hash land
 * next to the file they update. mergeFilesInWorkDir then applies bspatch in place and checks the
 * MD5 of each result against its hash. mergeZipFile zips the patched tree back into an output
 * archive and returns a negative code for whichever stage fails. mergeHybridFile starts from the
 * .7z bundled in assets, moves the merged product directory to its backup path, and reports an
 * H5Error along with a metrics event. Once it has created or used a work directory, each of the
 * two entry points deletes it before returning.
 */
package ctrip.android.view.h5.util;

import android.content.Context;
import android.content.res.AssetManager;

import com.hu.andun7z.AndUn7z;

import ctrip.android.bsd.BsdJNI;
import ctrip.android.view.h5.pkg.H5Error;
import ctrip.android.view.h5.pkg.H5Package;
import ctrip.android.view.h5.service.H5PackageModel;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.foundation.util.FileUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.HashMap;

/**
 * H5DiffUtil
 * 主要用于差分包下载后和H5本地的压缩包进行二进制合并的帮助类
 */
public class H5DiffUtil {

    /**
     * 根据文件头判断是7z还是zip包并进行解压
     * @param inPath  压缩文件路径
     * @param outputDir  要解压到的路径
     * @return 输入文件是否存在且解压成功
     */
    public static boolean unzipFile(String inPath,String outputDir) {
        // Starts as true, so the method reports failure only when the file is missing, an
        // exception is thrown, or the chosen extractor returns false.
        boolean unzipRet = true;
        File inFile = new File(inPath);
        try{
            if (inFile.exists()) {
                InputStream ins = new FileInputStream(inFile);
                try {
                // The first two bytes act as the archive signature: '7','z' selects the 7z
                // extractor and 'P','K' selects the zip extractor.
                byte[] type = new byte[2]; //读取就是读出两个字节
                if (ins.read(type) != -1) {
                    if(type[0] == '7' && type[1] == 'z'){
                        LogUtil.d("ZZ","unzipFile文件类型 7z");
                        unzipRet = AndUn7z.extract7z(inPath,outputDir);
                    }else if((type[0] == 'P' && type[1] == 'K')){
                        LogUtil.d("ZZ","unzipFile文件类型文件类型 zip");
                        unzipRet = FileUtil.unZipFile(inFile,new File(outputDir));
                    }
                }

                } finally {
                    // Closed in finally so the handle is released even if an extractor throws;
                    // that exception then reaches the outer catch and the result becomes false.
                    ins.close();
                }
            } else {
                unzipRet = false;
            }
        }catch (Exception e){
            e.printStackTrace();
            unzipRet = false;
        }
        return unzipRet;
    }

    /**
     *  把差分的压缩包进行二进制处理合并
     * @param originalPath ： 本地签名版本对应原始压缩包路径
     * @param diffPath ： 下载的二进制patch文件路径
     * @param outputPath : 重新生成的压缩包路径
     * @return 出错码，如果错误为负数 ，成功为0
     */
    public static int mergeZipFile(Context context, String originalPath,String diffPath, String outputPath ,H5PackageModel model ){
        // Return codes by stage: -1 for an empty path or null context, -2 if either input is
        // missing, -3 if the work directory was not created, -4 if the original was not extracted,
        // -5 if the patch was not extracted, and -6 if patching or the hash check failed. After
        // that the method returns the code from zipFileInWorkDir (0, -101, -102 or -103).
        int ret = -1;
        if (StringUtil.emptyOrNull(originalPath)
                || StringUtil.emptyOrNull(diffPath)
                || context == null) {
            return ret;
        }
        File originalFile = new File(originalPath);
        File diffFile = new File(diffPath);
        if (originalFile.exists()
                && diffFile.exists()) {
            ret = 0;
        } else {
            return -2;
        }
        File cacheDir = context.getCacheDir();
        // The work directory is named by the current time in milliseconds under the app cache dir.
        // mkdirs returns false if that path already exists, which leads to -3.
        String tmpWorkPath = cacheDir.getAbsolutePath() + "/" + System.currentTimeMillis();
        File tmpWorkDir = new File(tmpWorkPath);
        boolean mkWorkDirRet = tmpWorkDir.mkdirs();
        if (mkWorkDirRet) {
            ret = 0;
        } else {
            FileUtil.deleteFolderAndFile(tmpWorkDir);
            return -3;
        }

        // 把原始上一个版本包解压到临时目录
        boolean unzipOriginalRet = unzipFile(originalPath, tmpWorkPath);
        if (unzipOriginalRet) {
            ret = 0;
        } else {
            FileUtil.deleteFolderAndFile(tmpWorkDir);
            return -4;
        }

        // 把差分文件解压
        boolean unzipDiffRet = unzipFile(diffPath, tmpWorkPath);
        if (unzipDiffRet) {
            ret = 0;
        } else {
            FileUtil.deleteFolderAndFile(tmpWorkDir);
            return -5;
        }

        // 把解压好的目录进行二进制合并, BS_patch 增量文件，处理
        boolean mergeRet = mergeFilesInWorkDir(tmpWorkPath,model);
        if (mergeRet) {
            ret = 0;
        } else {
            FileUtil.deleteFolderAndFile(tmpWorkDir);
            return -6;
        }

        // 本地路径压缩文件
        ret = zipFileInWorkDir(tmpWorkPath, outputPath);
        //    清理工作目录
        FileUtil.deleteFolderAndFile(tmpWorkDir);
        return ret;
    }

    /**
     * 用来合并差分下载包和当前在apk中的包
     * @param inDiffZipPath ： 下载的diff包路径
     * @return 合并结果的错误类型，成功为H5Error.None
     */
    public static H5Error mergeHybridFile(String inDiffZipPath,H5PackageModel model){
        // Each stage runs only while ret is still 0. The first stage that fails sets both a
        // numeric ret (-10, or -12 to -16) and the matching H5Error; the stages after it are
        // skipped, but cleanup and the metrics event still run.
        H5Error retError = H5Error.Unknown;
        if (StringUtil.emptyOrNull(inDiffZipPath) || model == null) {
            return retError;
        }
        int ret = 0;
        // 合并工作路径
        String mergeWorkPath = H5Package.toBeSavedMergePathForPackage(model.productName);
        File mergeWorkDir = new File(mergeWorkPath);
        //    先清理目录
        if (mergeWorkDir.exists()) {
            FileUtil.deleteFolderAndFile(mergeWorkDir);
        }

        File originFile = null;
        try {
            String prefix = System.currentTimeMillis() + "_" + model.productName;
            // The bundled archive is copied into a temp file named with a time-and-product prefix
            // so that unzipFile can read it from a path. Failing to create the temp file gives
            // -10.
            originFile = File.createTempFile(prefix, ".7z");
        } catch (IOException e) {
            e.printStackTrace();
            ret = -10;
        }

        if (ret == 0) {
            // 复制asset文件
            boolean copyOriginRet = copy7zFileFromAssets(model.productName, originFile);
            if(copyOriginRet){
                ret = 0;
            }else {
                ret = -12;
            }
        }
        // Both -10 (temp file) and -12 (asset copy) map to Hybrid_Copy_Asset_File.
        if(ret != 0){retError = H5Error.Hybrid_Copy_Asset_File;}
        if(ret == 0){
            boolean unzipOriginRet = unzipFile(originFile.getAbsolutePath(), mergeWorkPath);
            if (unzipOriginRet) {
                ret = 0;
            } else {
                ret = -13;
            }
            if(ret != 0){retError = H5Error.Hybrid_Unzip_Asset_File;}
        }

        if(ret == 0){
            // 把补丁压缩包进行解压
            boolean unzipDiffRet = unzipFile(inDiffZipPath, mergeWorkPath);
            if (unzipDiffRet) {
                ret = 0;
            } else{
                ret = -14;
            }
            if(ret != 0){retError = H5Error.Hybrid_Unzip_Download_File;}
        }


        if(ret == 0){
            // 把工作目录中所有的子目录和文件进行diff
            boolean mergeRet = mergeFilesInWorkDir(mergeWorkPath, model);
            if (mergeRet) {
                ret = 0;
            }else {
                ret = -15;
            }
            if(ret != 0){retError = H5Error.Hybrid_Merge_Patch_Dir;}
        }


        if(ret == 0){
            // 合并完了后把整个需要合并的文件放回到指定目录
            String backupSavedPath = H5Package.toBeRenamedBackPathForPackage(model.productName);
            // The backup path comes from H5Package; an existing backup there is removed so the
            // rename below has a free target.
            File backupSavedFile = new File(backupSavedPath);
            // 先删除老的备份文件
            if (backupSavedFile.exists()) {
                FileUtil.deleteFolderAndFile(backupSavedFile);
            }
            // 合并后的内容位于工作目录下以productName命名的子目录中
            File tmpMergedWorkFile = new File(mergeWorkPath + "/" + model.productName);

            // 再移动文件夹（合并后的）
            if (tmpMergedWorkFile.renameTo(backupSavedFile)) {
                ret = 0;
            }else {
                ret = -16;
            }

            if(ret != 0){retError = H5Error.Hybrid_Rename_Bak_Dir;}
        }

        // 合并工作目录清楚掉
        FileUtil.deleteFolderAndFile(new File(mergeWorkPath));

        if(ret == 0){
            retError = H5Error.None;
        }
        // The metrics event is sent with value 1.0 on every call that passes the argument check.
        // errorCode (the string form of the H5Error) and mergetRet are added only on failure.
        HashMap<String,String> userInfo = new HashMap<String,String>();
        userInfo.put("product",model.productName);
        userInfo.put("pkgURL",model.pkgURL);
        userInfo.put("pkgId",model.pkgId);

        if( ret != 0){
            userInfo.put("errorCode",String.valueOf(retError));
            userInfo.put("mergetRet",String.valueOf(ret));
        }

        LogUtil.logMetrics("o_h5_unzip_from_download",1.0,userInfo);


        return retError;
    }


    /**
     * 主要用来把本地asset中保存的本地7z文件读取到临时分析目录中
     * @param mName : 资源包命名
     * @param outputFile : 返回需要保存的文件地址
     * @return : true为正常复制完毕 false为出错
     */

    private static boolean copy7zFileFromAssets(String mName,File outputFile){
        // Reads webapp/<name>.7z from the application's assets. Apart from the cases caught below,
        // the result comes from FileUtil.copyFile.
        if(StringUtil.emptyOrNull(mName)){
            return false;
        }

        boolean result = true;

        try{
            AssetManager assetManager = CtripBaseApplication.getInstance().getAssets();
            InputStream inputStream = assetManager.open("webapp/" + mName + ".7z");
            result = FileUtil.copyFile(inputStream,new FileOutputStream(outputFile));

        }catch (FileNotFoundException e){
            // A missing asset counts as success: outputFile stays as the caller created it, and
            // the merge goes on with the downloaded content alone. Other IO errors below return
            // false.
            result = true;
            e.printStackTrace();//如果找不到.7z文件时，直接忽略
        }catch (IOException e){
            result = false;
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Upper-case digits, so digests come out upper-case; the hash check in mergeFilesInWorkDir
     * compares them ignoring case.
     */
    private static final char HEX_DIGITS[] = {'0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * Writes two characters per byte, high nibble first. Masking with 0xf0 before the unsigned
     * shift keeps negative bytes in range: byte -1 becomes int 0xFFFFFFFF, & 0xf0 gives 0xF0, and
     * >>> 4 gives 15, so it prints FF. Byte 0x3C prints 3C.
     */
    private static String toHexString(byte[] b) {
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (int i = 0; i < b.length; i++) {
            sb.append(HEX_DIGITS[(b[i] & 0xf0) >>> 4]);
            sb.append(HEX_DIGITS[b[i] & 0xf]);
        }
        return sb.toString();
    }

    /**
     * 通过输入流转换获取MD5
     * @param file : 原始文件
     * @return ： MD5字符串
     */
    public static String getFileMD5(File file) {
        // Returns null when the file is null or absent. Any read or digest failure is rethrown as
        // a RuntimeException, so callers get either an upper-case hex string or an exception.
        if (file == null || !file.exists()) {
            return null;
        }
        String ret = null;
        InputStream is;
        byte[] buffer = new byte[8192];
        int len;
        try {
            is = new FileInputStream(file);
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // Streams the file through an 8 KB buffer so it is never loaded whole; only the len
            // bytes actually read are fed to the digest.
            while ((len = is.read(buffer)) != -1) {
                md5.update(buffer, 0, len);
            }
            is.close();
            ret = toHexString(md5.digest());
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("md5 exception");
        }
        return ret;
    }

    /**
     * 循环遍历目录的文件夹去触发merge操作：如果目录之下是文件，那直接进行文件merge . BS_patch文件名+.diff  如果是文件夹，再次进行遍历操作
     * @param workPath : 工作目录
     * @return : true为正常复制完毕 false为出错
     */
    private static boolean mergeFilesInWorkDir(String workPath, H5PackageModel model) {
        // Returns false for an empty path, for a path that is not an existing directory, or when
        // listFiles returns null.
        if (StringUtil.emptyOrNull(workPath)) {
            return false;
        }

        boolean success = true;

        File workDir = new File(workPath);
        if (!(workDir.exists() && workDir.isDirectory())) {
            return false;
        }
        final String diffFlag = ".diff";
        final String hashFlag = ".hash";
        File[] items = workDir.listFiles();
        if (items != null) {
            // listFiles is a snapshot, so .diff and .hash files deleted during the loop still
            // appear as items. They are plain files with no sibling named path + .diff, so they
            // are skipped, as is any file without a .diff.
            for (File item: items) {
                if (item.isDirectory()) {
                    // A subdirectory's result replaces success, so a failure deep in the tree also
                    // stops this level through the break below.
                    success = mergeFilesInWorkDir(item.getAbsolutePath(),model);
                } else {
                    String itemPath = item.getAbsolutePath();
                    String diffItemPath = itemPath + diffFlag;
                    File diffFile = new File(diffItemPath);
                    if (diffFile.exists()) {
                        // 把每个文件进行bs_patch
                        int ret = BsdJNI.bspatch(itemPath, itemPath, diffItemPath);
                        boolean mergeRet = ret == 0;
                        if (mergeRet) {
                            // MD5校验
                            String hashItemPath = itemPath + hashFlag;
                            File hashFile = new File(hashItemPath);
                            // The .hash entry holds the expected MD5 of the patched file. It is
                            // compared ignoring case with the upper-case hex from getFileMD5.
                            String hashContent = FileUtil.readFile(hashItemPath);
                            File itemFile = new File(itemPath);
                            String fileMD5Str = getFileMD5(itemFile);

                            // 删除分析文件和差分包
                            if (diffFile.exists()) {
                                // The .diff is removed once bspatch has succeeded, whether or not
                                // the hash then matches.
                                diffFile.delete();
                            }

                            if (!StringUtil.isEmpty(fileMD5Str) && fileMD5Str.equalsIgnoreCase(hashContent)) {
                                // 删除Hash文件
                                if(hashFile.exists()){
                                    hashFile.delete();
                                }
                            } else {
                                // Merge失败，删除本地缓存, 如果有一个merge失败，强制整个合并包为失败
                                if (itemFile.exists()) {
                                    itemFile.delete();
                                }

                                // hash校验错误上报
                                HashMap<String,String> dicMap = new HashMap<String,String>();
                                // On a mismatch the .hash file is kept. Product fields fall back
                                // to empty strings so the trace map holds no nulls, and the map
                                // stays empty when model is null.
                                if (model != null) {
                                    dicMap.put("product", !StringUtil.isEmpty(model.productName) ? model.productName : "");
                                    dicMap.put("pkgURL", !StringUtil.isEmpty(model.pkgURL) ? model.pkgURL : "");
                                    dicMap.put("pkgId", !StringUtil.isEmpty(model.getPkgId()) ? model.getPkgId() : "");
                                }
                                LogUtil.logTrace("o_h5_merge_error_hash",dicMap);

                                success = false;
                            }
                        } else {
                            LogUtil.e("BSMergeRet", "failed: [" + itemPath + "]_vs_[" + diffItemPath + "]");
                            success = false;
                        }

                    }
                }

                // Stops at the first failure; the remaining items are neither patched nor checked.
                if (!success) {
                    break;
                }
            }
        } else {
            success = false;
        }

        return success;
    }


    /**
     * 主要用来把本地临时路径压缩成包文件
     * @param tmpWorkPath : 工作目录
     * @param outputPath : 输出压缩包地址
     * @return 压缩错误代码,返回数值如果为负数则是有错误的
     */
    private static int zipFileInWorkDir(String tmpWorkPath,String outputPath){
        // Codes: -101 for an empty input or output path, -102 when the work path is not an
        // existing directory, -103 when ZipUtil.zip reports failure, and 0 on success.
        int ret = -101;
        if (StringUtil.emptyOrNull(tmpWorkPath) || StringUtil.emptyOrNull(outputPath)) {
            return ret;
        }
        File tmpWorkDir = new File(tmpWorkPath);
        if (!(tmpWorkDir.exists() && tmpWorkDir.isDirectory())) {
            // 如果临时目录不存在，直接返回不进行操作
            return -102;
        }

        boolean zipRet = ZipUtil.zip(tmpWorkPath + "/", outputPath);
        if (zipRet) {
            ret = 0;
        } else {
            ret = -103;
        }
        return ret;
    }



}
