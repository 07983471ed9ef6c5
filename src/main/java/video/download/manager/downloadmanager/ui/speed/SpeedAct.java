/*
 * Runs a download speed test: a tap starts a download of a fixed sample file plus a one-second
 * timer, and the gauge and text fields then show per-second, average and peak throughput for up to
 * 30 seconds. The download callback writes the byte counters. The timer thread advances
 * elapsedSeconds, posts message 1 each second and posts message 2 when it stops. speedHandler
 * turns those counters into readings on the main thread. The button label works as the state: only
 * a tap while it shows the start or restart text begins a test, a test switches it to the
 * speed_test text, and the end sets the restart text.
 */
package video.download.manager.downloadmanager.ui.speed;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import video.download.manager.downloadmanager.DownloadManager;
import video.download.manager.downloadmanager.DownloadCallback;
import video.download.manager.downloadmanager.utils.FileUtils;
import video.download.manager.downloadmanager.utils.ObjectUtils;
import video.download.manager.downloadmanager.R;
import video.download.manager.downloadmanager.ad.AdConfig;
import video.download.manager.downloadmanager.base.BaseCompatActivity;
import video.download.manager.downloadmanager.base.ViewInject;
import video.download.manager.downloadmanager.base.ViewInjector;
import video.download.manager.downloadmanager.ui.down.view.FileTypeData;

public class SpeedAct  extends BaseCompatActivity {

    @ViewInject
    ImageView leftBtn;
    @ViewInject
    TextView  complate_speed;
    @ViewInject
    TextView  now_speed;
    @ViewInject
    TextView  average_speed;
    @ViewInject
    TextView  tv_fast_speed;
    @ViewInject
    Button    btn_test;
    @ViewInject
    ClockView clock_view;

    String testUrl = "http://commondatastorage.googleapis.com/gtv-videos-bucket/sample/WeAreGoingOnBullrun.mp4";

    /**
     * Created once per activity, so every restart reuses the same key for addTask, cancelTasks and
     * pauseTasks.
     */
    String taskKey      = ObjectUtils.newKey();
    /**
     * Stays 0 until the first progress callback; the timer loop reads 0 as an unknown size and
     * keeps running.
     */
    long   totalBytes   = 0;

    /**
     * Counter value at the previous one-second sample; its difference from downloadedBytes gives
     * the bytes of the last second.
     */
    long   lastDownloadedBytes   = 0;
    long   downloadedBytes  = 0;
    long   maxSpeed         = 0;
    /**
     * Upper bound of the test, in one-second timer ticks.
     */
    int    maxSeconds       = 30;
    int    elapsedSeconds   = 0;

    DownloadManager downloader;
    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.speech_act);
        initAds();
        requestStoragePermission();
        // The listeners below use the injected views, so injection comes before them.
        ViewInjector.injectActivity(this);
        // Uses the same save path and file name as the addTask call in the start handler.
        FileTypeData.deleteDownloadFiles(DownloadManager.getSavePath(), "testSpeedFile", null, 4);
        downloader = DownloadManager.getInstance();
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                exitWithAd();
            }
        });
        btn_test.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Without both storage permissions, the tap only asks for them; the user must tap
                // again once they are granted.
                if (!hasStoragePermission()) {
                    requestStoragePermission();
                    return ;
                }
                if (btn_test.getText().equals(getResources().getString(R.string.speed_start)) ||
                    btn_test.getText().equals(getResources().getString(R.string.speed_restart))
                    ) {
                    btn_test.setText(getResources().getString(R.string.speed_test));
                    complate_speed.setText("");
                    // Resets every counter that the timer and handler read, so a restart begins
                    // from zero.
                    downloadedBytes = 0;
                    elapsedSeconds = 0;
                    maxSpeed = 0;
                    lastDownloadedBytes = 0;
                    new Thread() {
                        @Override public void run() {
                            // Loops until 30 ticks pass or the download reaches its reported size;
                            // an interrupted sleep skips the increment but still posts a sample.
                            while (elapsedSeconds < maxSeconds && (downloadedBytes < totalBytes || totalBytes == 0)) {
                                try {
                                    sleep(1000);
                                    ++elapsedSeconds;
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                speedHandler.sendEmptyMessage(1);
                            }
                            // Posted once after the loop ends, whichever condition stopped it.
                            speedHandler.sendEmptyMessage(2);

                        }
                    }.start();

                    // The progress callback only copies the counters; the timer and handler
                    // compute every reading from them.
                    downloader.addTask(taskKey, testUrl, DownloadManager.getSavePath(), "testSpeedFile", 8, new DownloadCallback() {
                        @Override public void onStart() {

                        }

                        @Override public void onProgress(float progress, long downloadedBytes, long totalBytes) {
                            SpeedAct.this.totalBytes = totalBytes;
                            SpeedAct.this.downloadedBytes = downloadedBytes;
                        }

                        @Override public void onChunkProgress(long[] chunkedProgress, long dlSpeed) {

                        }

                        @Override public void onPause() {

                        }

                        @Override public void onCancel() {

                        }

                        @Override public void onComplete() {

                        }

                        @Override public void onError(String errorMsg) {

                        }

                        @Override public void onResume() {

                        }
                    });
                    downloader.schedule(taskKey);
                }
            }
        });
    }

    private void initAds() {
        // Closing the interstitial finishes the activity, which is how exitWithAd leaves the
        // screen when an ad is shown.
        loadInterstitialAd(this, AdConfig.bannerAdId, new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                finish();
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                AdConfig.onAdClicked("INT");
            }
        });
    }

    /**
     * Created while the activity is constructed on the main thread, so the timer thread's messages
     * run on the main thread, where the views can be updated.
     */
    private Handler speedHandler = new Handler() {
        long lastSampleBytes = 0;
        long peakBytes = 0;
        long pendingBytes = 0;
        List<Long> samples = new ArrayList<>();

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // 统计每秒的下载速度
                    long currentSpeed = (downloadedBytes - lastDownloadedBytes);
                    lastDownloadedBytes = downloadedBytes;
                    // maxSpeed keeps the largest one-second delta since the last start.
                    if (currentSpeed > maxSpeed)
                        maxSpeed = currentSpeed;
                    // Dividing by 2^20 always gives a terminating decimal, so the exact BigDecimal
                    // division does not throw; 3,145,728 bytes gives 3.0.
                    float   speedInM = (BigDecimal.valueOf(currentSpeed).divide(BigDecimal.valueOf(1024*1024))).floatValue();
                    // Maps MB/s to gauge units so the needle matches ClockView's labels: 3 MB/s
                    // gives 15, midway between the 2m and 4m labels, and 28 MB/s gives 50 + 18/18
                    // × 10 = 60, the 28m label.
                    if (speedInM <= 10) {
                        // Each sample restarts the needle sweep from 0.
                        clock_view.setCompleteDegree(speedInM * 5);
                    } else {
                        clock_view.setCompleteDegree(50 + (speedInM - 10 )/18 * 10);
                    }
                    now_speed.setText(FileUtils.formatSize(currentSpeed) + "/S");
                    // Average over the whole test: 15 MiB after 3 seconds gives 5 MiB per second.
                    average_speed.setText(FileUtils.formatSize(downloadedBytes / elapsedSeconds) + "/S");
                    tv_fast_speed.setText(FileUtils.formatSize(maxSpeed) + "/S");
                    break;
                case 2:
                    // Stops the test download, resets the pointer, keeps the average and peak
                    // readings on screen, and offers a restart.
                    downloader.cancelTasks(taskKey);
                    clock_view.setCompleteDegree(0);
                    now_speed.setText("-");
                    // Shows the elapsed tick count, which is 30 unless the download reached its
                    // size first.
                    complate_speed.setText(getResources().getString(R.string.speed_complate_tip) + " " + elapsedSeconds + "s");
                    btn_test.setText(getResources().getString(R.string.speed_restart));
                    break;
            }
        }

    };

    @Override protected void onDestroy() {
        super.onDestroy();
        // The task is paused, not cancelled, when the screen is destroyed.
        downloader.pauseTasks(taskKey);
    }

    private void requestStoragePermission() {
        //检查权限（NEED_PERMISSION）是否被授权 PackageManager.PERMISSION_GRANTED表示同意授权
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] PERMISSIONS_STORAGE = new String[]{
              Manifest.permission.WRITE_EXTERNAL_STORAGE,
              Manifest.permission.READ_EXTERNAL_STORAGE
            };
            // Asks for both permissions when either one is missing; below API 23 nothing is
            // requested, because storage access is granted at install.
            if (ContextCompat.checkSelfPermission(SpeedAct.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED||
              ContextCompat.checkSelfPermission(SpeedAct.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                //申请权限
                int MY_PERMISSIONS_REQUEST = 11;
                ActivityCompat.requestPermissions(SpeedAct.this, PERMISSIONS_STORAGE, MY_PERMISSIONS_REQUEST);
            }
        }
    }

    /**
     * Checks both permissions on every API level, the same pair that requestStoragePermission asks
     * for.
     */
    private boolean hasStoragePermission() {
        return ContextCompat.checkSelfPermission(SpeedAct.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
          == PackageManager.PERMISSION_GRANTED &&
          ContextCompat.checkSelfPermission(SpeedAct.this, Manifest.permission.READ_EXTERNAL_STORAGE)
            == PackageManager.PERMISSION_GRANTED;
    }

    @Override public void onBackPressed() {
        exitWithAd();
    }

    private void exitWithAd() {
        // When an ad is shown, finishing is left to the onAdClosed callback set in initAds.
        if (isInterstitialReady()) {
            showInterstitialAd();
        } else {
            finish();
        }
    }
}
