package ctrip.business.database;

/** SQL helpers of the key-value storage table. */
public class KeyValueUtil {

    /** "key IN (?, ?, ...)" with one placeholder per key. */
    public static String buildKeySelection(int selectionCount) {
        StringBuilder sb = new StringBuilder("key IN (");
        for (int i = 0; i < selectionCount; i++) {
            sb.append(i == 0 ? "?" : ", ?");
        }
        return sb.append(')').toString();
    }
}
