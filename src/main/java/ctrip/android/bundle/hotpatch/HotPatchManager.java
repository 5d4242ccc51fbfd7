package ctrip.android.bundle.hotpatch;

import android.content.Context;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import ctrip.android.bundle.loader.BundlePathLoader;
import ctrip.android.bundle.runtime.RuntimeArgs;
import ctrip.android.bundle.util.APKUtil;
import ctrip.foundation.util.LogUtil;

/** Stores hot-fix archives under files/hotfix and loads them on the class path. */
public class HotPatchManager {
    private static final HotPatchManager INSTANCE = new HotPatchManager();

    public static HotPatchManager getInstance() {
        return INSTANCE;
    }

    private File hotfixDir(Context context) {
        File dir = new File(context.getFilesDir(), "hotfix");
        dir.mkdirs();
        return dir;
    }

    public boolean installHotPatch(String name, InputStream input) {
        try {
            Context context = RuntimeArgs.androidApplication != null ? RuntimeArgs.androidApplication
                    : ctrip.foundation.FoundationContextHolder.context;
            File file = new File(hotfixDir(context), name + ".zip");
            APKUtil.copyInputStreamToFile(input, file);
            List<File> files = new ArrayList<File>();
            files.add(file);
            BundlePathLoader.installBundleDexs(context.getClassLoader(), file.getParentFile(), files, true);
            return true;
        } catch (Exception e) {
            LogUtil.e("HotPatchManager", "installHotPatch " + name, e);
            return false;
        }
    }

    /** Debug screen: lists the installed hot fixes. */
    public void testHotfix(Context context) {
        File[] files = hotfixDir(context).listFiles();
        LogUtil.d("HotPatchManager", "installed hotfixes: " + (files == null ? 0 : files.length));
    }
}
