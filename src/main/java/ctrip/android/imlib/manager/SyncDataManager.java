/*
 * Lazily created singleton that keeps a per-user "data synced" flag and small time helpers used
 * for sync decisions. The flag is stored in shared preferences, keyed by the current user id.
 * Before each read or write, ownerId is refreshed from CommonUtil, so after an account switch the
 * new user's key is used. destroy drops the instance, and the next getInstance reads the context
 * and user id again.
 */
package ctrip.android.imlib.manager;

import android.content.Context;
import android.text.TextUtils;

import ctrip.android.imlib.utils.CommonUtil;
import ctrip.android.imlib.utils.SharedPreferencesUtil;
import ctrip.foundation.util.DateUtil;

import java.util.Calendar;
import java.util.Date;

/***放一些和数据同步的方法类**/
public class SyncDataManager {
    private Context mContext;
    public static final long BEGIN_TIMESSTAMP = 0L;
    private String ownerId;

    private static SyncDataManager mSyncDataManager;

    /**
     * synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized SyncDataManager getInstance() {
        if (mSyncDataManager == null) {
            mSyncDataManager = new SyncDataManager();
        }
        return mSyncDataManager;
    }

    private SyncDataManager() {
        mContext = CommonUtil.getContext();
        ownerId = CommonUtil.getUserId();
    }

    public static void destroy() {
        mSyncDataManager = null;
    }

    /**
     * ownerId is compared without regard to case. Returns false when no value is stored for the
     * user.
     */
    public boolean getIsSyncDataByUid() {
        if (TextUtils.isEmpty(ownerId) || !ownerId.equalsIgnoreCase(CommonUtil.getUserId())) {
            ownerId = CommonUtil.getUserId();
        }
        return SharedPreferencesUtil.getCPBoolean(ownerId, false);
    }

    public void setSyncDataByUid(boolean isSyncData) {
        if (TextUtils.isEmpty(ownerId) || !ownerId.equalsIgnoreCase(CommonUtil.getUserId())) {
            ownerId = CommonUtil.getUserId();
        }
        SharedPreferencesUtil.putCPBoolean(ownerId, isSyncData);
    }

    /***
     * @return 是否超过同步时长限制，超过返回true
     */
    public boolean isAfterMinSyncTime(String lastSyncTimeLocal, long limitTimes) {
        // Starts as true, so a null or unparsable timestamp counts as past the limit.
        boolean isAfter = true;
        if (lastSyncTimeLocal != null) {
            try {
                long timeStamp = Long.parseLong(lastSyncTimeLocal);
                Calendar curcal = DateUtil.getCurrentCalendar();
                // Both values are epoch milliseconds. With stored "1000", current time 5000 and
                // limit 4000, elapsed 4000 ≤ 4000 gives false; a limit of 3999 gives true.
                if ((curcal.getTimeInMillis() - timeStamp) <= limitTimes) {
                    isAfter = false;
                }
            } catch (Exception e) {
            }
        }
        return isAfter;
    }


    /**
     * Current time minus 14 calendar days, in epoch milliseconds; Calendar carries the change
     * across month and year boundaries.
     */
    public long getTimestampBefore14() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        cal.add(Calendar.DAY_OF_YEAR, -14);
        return cal.getTimeInMillis();
    }

    /**
     * Null, empty or non-numeric text yields BEGIN_TIMESSTAMP, which is 0.
     */
    public long getLastSyncTimestampServer(String lastSyncTimestampServer) {
        long timeStamp = BEGIN_TIMESSTAMP;
        if (!TextUtils.isEmpty(lastSyncTimestampServer)) {
            try {
                timeStamp = Long.parseLong(lastSyncTimestampServer);
            } catch (Exception e) {
            }
        }
        return timeStamp;
    }
}
