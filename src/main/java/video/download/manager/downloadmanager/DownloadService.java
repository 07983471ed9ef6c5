/*
 * Runs as an Android service that exposes the shared DownloadManager through a binder, starts
 * downloads, and promotes the next waiting task when one finishes or is cancelled. It posts one
 * notification per download URL and refreshes its progress bar in steps. On Android O and later it
 * first posts a foreground notification. A network callback registered in onCreate writes the
 * static networkAvailable flag and is unregistered in onDestroy. Task keys are used as URLs
 * throughout, so tasks must be added to the manager under their URL.
 */
package video.download.manager.downloadmanager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import java.util.HashMap;
import java.util.Map;

import video.download.manager.downloadmanager.utils.ObjectUtils;
import video.download.manager.downloadmanager.base.AppContext;
import video.download.manager.downloadmanager.base.DataRow;
import video.download.manager.downloadmanager.base.DebugLog;
import video.download.manager.downloadmanager.base.ResourceIds;
import video.download.manager.downloadmanager.ui.SettingAct;
import video.download.manager.downloadmanager.ui.down.DownLoadAct;

public class DownloadService extends Service {

    public DownloadService() {

    }

    private DownloadBinder binder = new DownloadBinder();
    DownloadManager downloadManager;

    @Override
    public IBinder onBind(Intent intent) {
        // The binder methods use downloadManager, so they rely on onBind having run first.
        downloadManager = DownloadManager.getInstance();
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Obtained before startForeground because createNotification posts through this manager.
        notificationManager = (NotificationManager) AppContext.getInstance().getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // An empty key hides the progress bar and registers "" in the notification maps under
            // id 1, which matches the foreground id.
            startForeground(1, createNotification("", "下载服务运行中"));
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        connectivityManager.requestNetwork(new NetworkRequest.Builder().build(), networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onLost(Network network) {
                super.onLost(network);
                networkAvailable = false;
            }

            @Override
            public void onAvailable(Network network) {
                super.onAvailable(network);
                // On availability the flag is set to the inverse of HttpManager.isWifiConnected();
                // on loss it is cleared.
                if (HttpManager.isWifiConnected()) {
                    networkAvailable = false;
                } else {
                    networkAvailable = true;
                }
            }
        });
    }

    private ConnectivityManager.NetworkCallback networkCallback;

    public static Intent createIntent() {
        return new Intent(AppContext.getInstance(), DownloadService.class);
    }

    public static boolean networkAvailable;

    /**
     * Methods called by bound clients; each takes the task's URL, which is also its key in the
     * manager.
     */
    public class DownloadBinder extends Binder {
        public void startDownload(final String url) {
            DebugLog.logInfo("============download===========" + url);
            final DownloadTask task = downloadManager.getTasks().get(url);
            // An unknown URL or a task that is already downloading is ignored, so its listeners
            // are not replaced.
            if (task == null || task.isDownloading()) {
                return;
            }
            task.setOnFinishListener(new DownloadTask.OnFinishListener() {
                @Override
                public void onFinish() {

                    DataRow dataRow = SettingAct.getSettings();
                    if (dataRow.getBoolean(ResourceIds.getIdName(R.id.sw_shock))) {
                        ((Vibrator) AppContext.getInstance().getSystemService(VIBRATOR_SERVICE)).vibrate(500);
                    }
                    if (dataRow.getBoolean(ResourceIds.getIdName(R.id.sw_voice))) {
                        Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        RingtoneManager.getRingtone(AppContext.getInstance(), alert).play();
                    }
                    // The task is removed before the next one is looked up, so schedule counts
                    // only the tasks that remain.
                    DownloadManager.getInstance().getTasks().remove(url);
                    DownloadTask nextTask = downloadManager.nextWaitingTask();
                    if (nextTask != null) {
                        // schedule takes a key, so it is given the task's URL here; this promotes
                        // the earliest waiting task into the freed slot.
                        downloadManager.schedule(nextTask.getUrl());
                        trackTask(nextTask);
                    }
                }
            });
            downloadManager.schedule(url);
            // Tracked even if schedule only marked the task waiting, so its notification exists
            // before it runs.
            trackTask(task);
        }

        public void cancelDownload(String url) {
            // A cancelled task is left out of schedule's running count, so the promoted task can
            // take its slot at once.
            downloadManager.cancelTasks(url);
            DownloadTask nextTask = downloadManager.nextWaitingTask();
            if (nextTask != null) {
                downloadManager.schedule(nextTask.getUrl());
                trackTask(nextTask);
            }
        }
    }

    NotificationManager notificationManager;
    String channelId = "downloadmanager";
    int notificationId = 1;
    /**
     * These three maps are keyed by URL and are filled together by createNotification.
     */
    Map<String, Integer> notificationIds = new HashMap<>();
    Map<String, Notification> notifications = new HashMap<>();
    Map<String, Integer> progressValues = new HashMap<>();

    private void trackTask(DownloadTask task) {
        final String url = task.getUrl();
        final String fileName = task.getInfo().getFileName();
        // Without the notify setting no notification or progress listener is attached.
        if (SettingAct.getBooleanSetting(ResourceIds.getIdName(R.id.sw_notify))) {
            if (!notificationIds.containsKey(url)) {
                createNotification(url, "正在下载： " + fileName);
            }
            task.setOnProgressListener(new DownloadTask.OnProgressListener() {
                @Override
                public void onProgress(float progress, long current, long totalLength) {
                    int newProgressValue = (int) (progress * 100);
                    int lastVal = progressValues.get(url);
                    // Posts only after a rise of more than 10 points or on first reaching 100:
                    // from 0, 0.11 gives 11 and posts, then 0.20 gives 20 and is skipped, since 20
                    // - 11 = 9.
                    if (newProgressValue - lastVal > 10 ||  (lastVal!=100 && newProgressValue==100)) {
                        progressValues.put(url, newProgressValue);
                        Notification notification = notifications.get(url);
                        // The stored notification's own view is changed and then posted again
                        // under the same id, so the existing notification is replaced rather than
                        // a new one added.
                        if (newProgressValue==100) {
                            notification.contentView.setTextViewText(R.id.name, "完成下载： " + fileName);
                        }
                        notification.contentView.setProgressBar(R.id.pgb, 100, newProgressValue, false);
                        notificationManager.notify(notificationIds.get(url), notification);
                    }
                }
            });
        }
    }

    private Notification createNotification(String key, String message) {
        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android O and later a notification needs a channel; every call builds it with the
            // same channelId.
            NotificationChannel channel = new NotificationChannel(channelId, getResources().getString(R.string.app_name) + "正在后台运行...", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
            builder = new NotificationCompat.Builder(this, channelId);
        } else {
            //↓  Android 8.0之下用这一句
            builder = new NotificationCompat.Builder(this);
        }
        RemoteViews notifyView = new RemoteViews(getPackageName(), R.layout.notification_remoteview);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, DownLoadAct.class), 0));

        builder.setContent(notifyView);
        // An empty key marks the plain status notification, which has no progress bar.
        if (ObjectUtils.isEmpty(key)) {
            notifyView.setViewVisibility(R.id.pgb, View.GONE);
        }
        notifyView.setTextViewText(R.id.name, message);
        Notification notification = builder.build();
        // Each call posts under a fresh id and then advances the counter, so every URL gets its
        // own notification; progress for the key starts at 0.
        notificationManager.notify(notificationId, notification);
        notificationIds.put(key, notificationId);
        progressValues.put(key, 0);
        notifications.put(key, notification);
        notificationId++;
        return notification;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).unregisterNetworkCallback(networkCallback);
    }
}
