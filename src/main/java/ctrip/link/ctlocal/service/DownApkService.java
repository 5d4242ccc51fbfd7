/*
 * Downloads an APK from the URL in the start intent on a background thread, writes it to a local
 * file, shows progress in notification 0, and on success opens the system installer for it. The
 * worker thread and the main-thread Handler talk through messages 1 (finished) and 2 (failed).
 * Message 1 first checks that the archive is signed with the same certificates as the running app,
 * and turns into 2 if not. Both outcomes cancel the notification, stop the service and end the
 * process. The worker and the Handler share mApkFile and isDowning, and the static isDestroyed
 * flag lets onDestroy ask the loop to stop.
 */
package ctrip.link.ctlocal.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.link.ctlocal.R;
import ctrip.link.ctlocal.util.AndroidUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

public class DownApkService extends Service {

    /**
     * Built during field initialization on the thread that creates the service. Messages posted by
     * the download thread are therefore handled on that thread, which is where the Toast and
     * startActivity run.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // what 1 means the download finished and what 2 means it failed; any other value is
            // ignored.
            switch (msg.what) {
                case 1:
                    // A missing file, or a signature set that differs from the installed app's, is
                    // handled as failure by re-posting 2 instead of installing.
                    if (mApkFile == null || !hasAppSignature(mApkFile)) {
                        sendEmptyMessage(2);
                        break;
                    }
                    isDowning = false;
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // NEW_TASK is required because the activity is started from a Service context,
                    // which has no task of its own.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setDataAndType(Uri.fromFile(mApkFile), "application/vnd.android.package-archive");
                    startActivity(intent);
                    // Id 0 is the same id noticeMsg uses for the progress notification.
                    notificationManager.cancel(0);
                    stopSelf();
                    System.exit(0);
                    break;
                case 2:
                    isDowning = false;
                    notificationManager.cancel(0);
                    Toast.makeText(CtripBaseApplication.getInstance(), "app更新失败", Toast.LENGTH_SHORT).show();
                    stopSelf();
                    System.exit(0);
                    break;
            }
        }
    };

    private String mApkUrl;
    private NotificationManager notificationManager;
    private File mApkFile;
    /**
     * Guards against a second download thread while one is running; it is reset only by the
     * Handler's outcome messages.
     */
    private boolean isDowning;
    /**
     * Static so the anonymous download thread sees the request set by onDestroy; the loop clears
     * it again when it acts on it.
     */
    private static boolean isDestroyed;

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Started-only service; binding returns no interface.
        return null;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        isDowning = false;
        isDestroyed = false;
        notificationManager = (NotificationManager) CtripBaseApplication.getInstance().getSystemService(NOTIFICATION_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent leaves mApkUrl null, so the empty check below skips the download entirely.
        mApkUrl = intent == null ? null : intent.getStringExtra("apkUrl");

        if (!TextUtils.isEmpty(mApkUrl)) {
            // A second start while a download runs returns without creating another thread.
            if (isDowning) {
                return super.onStartCommand(intent, flags, startId);
            }
            isDowning = true;
            Toast.makeText(CtripBaseApplication.getInstance(), "文件正在下载...", Toast.LENGTH_SHORT).show();
            downApk();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    private void downApk() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL u = new URL(mApkUrl);
                    // The file name is the text after the last slash, e.g. a/b/v2.apk gives
                    // v2.apk; a URL ending in a slash gives an empty name.
                    String name = mApkUrl.substring(mApkUrl.lastIndexOf("/") + 1);

                    HttpURLConnection connection = (HttpURLConnection) u.openConnection();
                    // 10 000 ms connect timeout; no read timeout is set, so a stalled read keeps
                    // this thread blocked.
                    connection.setConnectTimeout(1000 * 10);

                    // Kept in the field so the Handler can verify and install the same file.
                    mApkFile = AndroidUtil.newFile("vbk", name);

                    FileOutputStream fileOutputStream = new FileOutputStream(mApkFile);

                    connection.connect();

                    byte[] buffer = new byte[1024];
                    int currentLength = 0;
                    int totalLength;

                    // Any status other than 200 is reported as failure without reading the body.
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        // -1 when the server sends no length; this value drives both the
                        // percentage and the end-of-stream check.
                        totalLength = connection.getContentLength();
                        InputStream is = connection.getInputStream();

                        while (true) {
                            int len = is.read(buffer);

                            //文件下载完毕
                            if (len == -1) {
                                // With no known length, end of stream counts as success. With a
                                // known length, a short body posts failure. A complete body has
                                // already posted 1 through noticeMsg when progress hit 100, so
                                // nothing more is sent here.
                                if (totalLength <= 0) {
                                    mHandler.sendEmptyMessage(1);
                                } else if (currentLength < totalLength) {
                                    mHandler.sendEmptyMessage(2);
                                }
                                break;
                            }

                            fileOutputStream.write(buffer, 0, len);
                            currentLength += len;

                            // Float division then truncation: 512 of 2048 bytes gives 25, and the
                            // last chunk gives 100, which hands completion to the Handler. With a
                            // length of -1 the value is negative, so only the plain notification
                            // shows.
                            noticeMsg("文件正在下载...", (int) ((currentLength / (float) totalLength) * 100));

                            // Set by onDestroy. The loop clears the flag, removes the notification
                            // and stops reading, posting no outcome message.
                            if (isDestroyed){
                                isDestroyed = false;
                                notificationManager.cancel(0);
                                break;
                            }

                        }

                        is.close();
                        fileOutputStream.close();
                        connection.disconnect();

                    } else {
                        mHandler.sendEmptyMessage(2);
                    }

                } catch (Exception e) {
                    // Any error in URL parsing, file creation, connecting or reading is reported
                    // as failure.
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(2);
                }
            }
        }).start();

    }

    private void noticeMsg(String content, int progress) {
        // Reaching 100 hands completion to the Handler instead of updating the notification.
        if (progress >= 100) {
            mHandler.sendEmptyMessage(1);
        } else {
            Notification.Builder mCompatBuilder = new Notification.Builder(CtripBaseApplication.getInstance());
            mCompatBuilder.setContentTitle(getApplicationName());
            mCompatBuilder.setContentText(content);
            mCompatBuilder.setTicker("正在下载新版本");
            mCompatBuilder.setSmallIcon(R.drawable.local_tone_ic_launcher_round);
            mCompatBuilder.setAutoCancel(true);
            // Only 1 to 99 shows a determinate bar; 0 or a negative value shows the notification
            // without one.
            if (progress > 0 && progress < 100) {
                mCompatBuilder.setProgress(100, progress, false);
            } else {
                mCompatBuilder.setProgress(0, 0, false);
            }

            Notification notification = mCompatBuilder.build();

            notification.icon = R.drawable.local_tone_ic_launcher_round;

            // Reusing id 0 replaces the previous notification on each chunk instead of stacking
            // new ones.
            notificationManager.notify(0, notification);
        }

    }

    private boolean hasAppSignature(File apkFile) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            // An unreadable archive, or one without signatures, fails the check.
            if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0) {
                return false;
            }
            PackageInfo installedInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (installedInfo.signatures == null || installedInfo.signatures.length == 0) {
                return false;
            }
            // Compared as sets, so certificate order does not matter and repeats collapse; the
            // archive must carry exactly the installed app's certificates. Any exception also
            // yields false.
            return new HashSet<Signature>(Arrays.asList(archiveInfo.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installedInfo.signatures)));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private String getApplicationName() {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = getApplicationContext().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        // Used as the notification title.
        String applicationName = (String) packageManager.getApplicationLabel(applicationInfo);
        return applicationName;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tells a running download loop to stop, then the whole process exits.
        isDestroyed = true;
        System.exit(0);
    }
}
