/*
 * Persists chat thread records (id, subject, three links, extend) in a greenDAO table and reads
 * them back through one lazily created shared instance. insertionRecordForThread converts a
 * CTChatThreadInfo model to a Thread entity, and insertThreadWithEntity upserts it keyed by
 * ThreadID. Reads go through threadForId or allThreads, which turn entities back into models with
 * threadWithEntity. Reads use the readable database and writes the writable one, both obtained
 * from CTChatDbStoreTool. Database exceptions are printed and swallowed, so failures show up as
 * null results or silent no-ops rather than thrown errors.
 */
package ctrip.android.imlib.framework.chatdb.store;

import android.text.TextUtils;

import ctrip.android.imlib.framework.chatdb.dao.ThreadDao;
import ctrip.android.imlib.framework.chatdb.entity.Thread;
import ctrip.android.imlib.model.CTChatThreadInfo;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.DeleteQuery;

public class CTChatThreadDbStore extends CTChatDbStoreTool {
    /**
     * Shared instance, built on the first instance() call and returned unchanged afterwards.
     */
    private static CTChatThreadDbStore threadDbStore = null;

    /**
     * The outer null check avoids taking the lock once the instance exists. The inner check, under
     * the class lock, stops two threads racing on the first call from each building an instance.
     */
    public static CTChatThreadDbStore instance() {
        if (threadDbStore == null) {
            synchronized (CTChatThreadDbStore.class) {
                if (threadDbStore == null) {
                    threadDbStore = new CTChatThreadDbStore();
                }
            }
        }
        return threadDbStore;
    }
    //生成一条话题会话数据
    private Thread insertionRecordForThread(CTChatThreadInfo thread) {
        Thread threadEntity = null;
        // A null or empty thread id yields a null entity, which insertThreadWithEntity ignores, so
        // threads without an id are never stored.
        if (TextUtils.isEmpty(thread.getThreadId())) {

        }else {
            threadEntity = new Thread();
            threadEntity.setThreadID(thread.getThreadId());
            threadEntity.setSubject(thread.getSubject());
            threadEntity.setNativeLink(thread.getNativeLink());
            // The entity setter spelled setHybirdLink takes the model's hybrid link;
            // threadWithEntity maps it back through getHybirdLink the same way.
            threadEntity.setHybirdLink(thread.getHybridLink());
            threadEntity.setH5Link(thread.getH5Link());
            threadEntity.setExtend(thread.getExtend());
        }
        return threadEntity;
    }

    //根据threadEntity实体完成插入一条话题会话数据库操作
    private void insertThreadWithEntity(Thread threadEntity) {
        if (threadEntity != null) {
            try {
                ThreadDao threadDao = getOpenReadableDb().getThreadDao();
                // Looks for an existing row with the same ThreadID so the write becomes an upsert;
                // unique() returns null when no row matches.
                Thread sameThread = threadDao
                        .queryBuilder()
                        .where(ThreadDao.Properties.ThreadID.eq(threadEntity.getThreadID()))
                        .unique();
                threadDao = getOpenWritableDb().getThreadDao();
                if (sameThread != null) {
                    // Copying the existing primary key makes update() overwrite that row instead
                    // of adding a second row with the same ThreadID.
                    threadEntity.setId(sameThread.getId());
                    threadDao.update(threadEntity);
                }else {
                    threadDao.insert(threadEntity);
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //插入一批话题会话
    public void insertThreads(List<CTChatThreadInfo> threadArray) {
        if (threadArray == null || threadArray.size() == 0) {

        }else {
            int count = threadArray.size();
            // Each thread is converted and upserted on its own with no surrounding transaction, so
            // a failure on one item does not stop the rest.
            for (int i = 0; i < count; i++) {
                CTChatThreadInfo thread = threadArray.get(i);
                Thread threadEntity = insertionRecordForThread(thread);
                insertThreadWithEntity(threadEntity);
            }
        }
    }

    public void insertThread(CTChatThreadInfo thread) {
        // Returns silently on an empty id; the thread itself must be non-null because getThreadId
        // is called on it.
        if (TextUtils.isEmpty(thread.getThreadId())) {

        }else {
            Thread threadEntity = insertionRecordForThread(thread);
            insertThreadWithEntity(threadEntity);
        }
    }

    //数据库中是否包含某一话题
    public boolean containThread(CTChatThreadInfo thread) {
        if (thread == null) {
            return false;
        }else {
            // Existence is decided by a full lookup through threadForId, so an empty id and a
            // query error both count as absent.
            if (threadForId(thread.getThreadId()) != null) {
                return true;
            }else {
                return false;
            }
        }
    }

    //根据entity生成一条话题
    private CTChatThreadInfo threadWithEntity(Thread threadEntity) {
        CTChatThreadInfo threadInfo = null;
        if (threadEntity == null) {

        }else {
            threadInfo = new CTChatThreadInfo();
            threadInfo.setThreadId(threadEntity.getThreadID());
            threadInfo.setSubject(threadEntity.getSubject());
            threadInfo.setNativeLink(threadEntity.getNativeLink());
            threadInfo.setHybridLink(threadEntity.getHybirdLink());
            threadInfo.setH5Link(threadEntity.getH5Link());
            threadInfo.setExtend(threadEntity.getExtend());

        }
        return threadInfo;
    }

    //根据threadId获取话题
    public CTChatThreadInfo threadForId(String threadId) {
        CTChatThreadInfo threadInfo = null;
        // A null or empty id returns null without touching the database.
        if (TextUtils.isEmpty(threadId)) {

        }else {
            try {
                ThreadDao threadDao = getOpenReadableDb().getThreadDao();
                Thread threadEntity = threadDao
                        .queryBuilder()
                        .where(ThreadDao.Properties.ThreadID.eq(threadId))
                        .unique();
                if (threadEntity != null) {
                    threadInfo = threadWithEntity(threadEntity);
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
        return threadInfo;
    }

    //根据多个threadId集合获取话题列表
    public List<CTChatThreadInfo> threadForIds(List<String> threadIds) {
        // isOK stays true only if every id resolves, making the result all-or-nothing. For
        // example, with ids [a, b, c] where b is missing, a is added, b stops the loop, and the
        // method returns null rather than [a]. An empty list returns an empty list, and a null
        // list returns null.
        boolean isOK = false;
        List<CTChatThreadInfo> threadArray = null;
        if (threadIds != null) {
            threadArray = new ArrayList<>();
            isOK = true;
            int count = threadIds.size();
            for (int i = 0; i < count; i++) {
                String threadId = threadIds.get(i);
                CTChatThreadInfo threadInfo = threadForId(threadId);
                if (threadInfo == null) {
                    isOK = false;
                    break;
                }else {
                    threadArray.add(threadInfo);
                }
            }
        }
        if (!isOK) {
            threadArray = null;
        }
        return threadArray;
    }

    //获取所有话题
    public List<CTChatThreadInfo> allThreads() {
        List<CTChatThreadInfo> threadArray = null;
        try {
            ThreadDao threadDao = getOpenReadableDb().getThreadDao();
            // Loads every row with no ordering clause, so the list order is whatever the query
            // returns.
            List<Thread> threadEntityArray = threadDao.queryBuilder().list();
            if (threadEntityArray != null) {
                threadArray = new ArrayList<>();
                int count = threadEntityArray.size();
                for (int i = 0; i < count; i++) {
                    Thread threadEntity = threadEntityArray.get(i);
                    CTChatThreadInfo threadInfo = threadWithEntity(threadEntity);
                    if (threadInfo != null) {
                        threadArray.add(threadInfo);
                    }
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        // Null if the query threw, an empty list if the table has no rows.
        return threadArray;
    }

    //根据threadId删除话题
    public void deleteThreadForId(String threadId) {
        if (TextUtils.isEmpty(threadId)) {

        }else {
            try {
                ThreadDao threadDao = getOpenWritableDb().getThreadDao();
                DeleteQuery<Thread> bd = threadDao.queryBuilder()
                        .where(ThreadDao.Properties.ThreadID.eq(threadId))
                        .buildDelete();
                // Deletes the matching rows in SQL without detaching them, so Thread objects
                // already held in greenDAO's identity scope stay there.
                bd.executeDeleteWithoutDetachingEntities();
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //删除所有话题
    public void deleteAllThreads() {
        try {
            ThreadDao threadDao = getOpenWritableDb().getThreadDao();
            // Clears the whole thread table; errors are printed and otherwise ignored.
            threadDao.deleteAll();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
}
