package ctrip.android.view.h5.plugin;

import ctrip.android.view.h5.url.H5URL;
import ctrip.foundation.util.StringUtil;

/**
 * Maps a local page URL to its package ("sandbox") name: the first folder below the hybrid work
 * folder, or the first path segment of a relative URL such as "/rn_xxx/index.html".
 */
public class H5FilePath {

    public static String getSandboxNameByPageURL(String url) {
        if (StringUtil.emptyOrNull(url)) {
            return null;
        }
        String path = url;
        int cut = indexOfAny(path, '?', '#');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        String root = H5URL.getHybridModleFolderPath();
        String rootPath = H5URL.getHybridWebappAbsolutePath();
        if (path.startsWith(root)) {
            path = path.substring(root.length());
        } else if (path.startsWith(rootPath)) {
            path = path.substring(rootPath.length());
        } else if (path.contains(":")) {
            // another folder or a scheme (http://, about:, ...): not a package page
            return null;
        }
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        int slash = path.indexOf('/');
        String name = slash >= 0 ? path.substring(0, slash) : path;
        if (StringUtil.emptyOrNull(name) || name.contains(".")) {
            return null;
        }
        return name;
    }

    private static int indexOfAny(String s, char a, char b) {
        int i = s.indexOf(a);
        int j = s.indexOf(b);
        if (i < 0) {
            return j;
        }
        return j < 0 ? i : Math.min(i, j);
    }
}
