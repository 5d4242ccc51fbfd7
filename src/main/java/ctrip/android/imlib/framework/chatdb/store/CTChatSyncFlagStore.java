/*
 * Keeps named sync flags as string values in a local greenDAO table, one row per name.
 * insertSyncFlag builds a row and upserts it by name, overwriting any earlier value.
 * syncFlagForName reads the row back, or returns null when none is found.
 */
package ctrip.android.imlib.framework.chatdb.store;

import android.text.TextUtils;

import ctrip.android.imlib.framework.chatdb.dao.SyncFlagDao;
import ctrip.android.imlib.framework.chatdb.entity.SyncFlag;

public class CTChatSyncFlagStore extends CTChatDbStoreTool {
    private static CTChatSyncFlagStore syncFlagStore = null;

    public static CTChatSyncFlagStore instance() {
        if (syncFlagStore == null) {
            synchronized (CTChatSyncFlagStore.class) {
                if (syncFlagStore == null) {
                    syncFlagStore = new CTChatSyncFlagStore();
                }
            }
        }
        return syncFlagStore;
    }

    /**
     * Returns null for an empty name. The value may be null and is stored as given.
     */
    private SyncFlag insertionRecordForSyncFlag(String syncflagName, String syncflagValue) {
        SyncFlag entity = null;

        if (TextUtils.isEmpty(syncflagName)) {
        } else {
            entity = new SyncFlag();
            entity.setSyncFlagName(syncflagName);
            entity.setSyncFlagValue(syncflagValue);
        }

        return entity;
    }

    /**
     * Finds the row by name first, and copying its id lets update() overwrite that row in place;
     * otherwise a new row is inserted. If two rows share the name, unique() throws and the write
     * is skipped.
     */
    private void insertSyncFlagWithEntity(SyncFlag syncFlag) {
        if (syncFlag != null) {
            try {
                SyncFlagDao readDao = getOpenReadableDb().getSyncFlagDao();
                SyncFlag dbEntity = readDao
                        .queryBuilder()
                        .where(SyncFlagDao.Properties.SyncFlagName
                                .eq(syncFlag.getSyncFlagName())).unique();

                SyncFlagDao writeDao = getOpenWritableDb().getSyncFlagDao();

                //update
                if (dbEntity != null) {
                    syncFlag.setId(dbEntity.getId());
                    writeDao.update(syncFlag);
                } else {
                    writeDao.insert(syncFlag);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void insertSyncFlag(String syncflagName, String syncflagValue) {
        if (TextUtils.isEmpty(syncflagName)) {

        } else {
            SyncFlag entity = insertionRecordForSyncFlag(syncflagName,
                    syncflagValue);
            insertSyncFlagWithEntity(entity);
        }
    }

    /**
     * Returns the stored row itself, or null for an empty name, no match, or a failed query.
     */
    public SyncFlag syncFlagForName(String syncflagName) {
        SyncFlag flag = null;

        if (TextUtils.isEmpty(syncflagName)) {
        } else {
            try {
                SyncFlagDao readDao = getOpenReadableDb().getSyncFlagDao();
                flag = readDao
                        .queryBuilder()
                        .where(SyncFlagDao.Properties.SyncFlagName
                                .eq(syncflagName)).unique();
                if (flag == null) {
                    flag = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                flag = null;
            }
        }

        return flag;
    }
}
