/*
 * Shows a fullscreen splash that requests an interstitial ad and then opens DownLoadAct. It gets
 * there in one of three ways: the ad fails to load, the shown ad is closed, or a delayed handler
 * message fires while neither adLoaded nor adFailed is set. The navigated flag, set in goToMain,
 * stops a late onAdLoaded from showing the ad after the app has moved on.
 */
package video.download.manager.downloadmanager.ad;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;

import com.google.android.gms.ads.AdListener;

import video.download.manager.downloadmanager.R;
import video.download.manager.downloadmanager.base.BaseCompatActivity;
import video.download.manager.downloadmanager.ui.down.DownLoadAct;

public class SplashActivity extends BaseCompatActivity {

    /**
     * Checked by the load callbacks so they neither show an ad nor navigate a second time once
     * goToMain has run.
     */
    private boolean navigated;

    private boolean adLoaded;
    private boolean adFailed;


    /*定时器,以免开屏页等待广告*/
    Handler timeoutHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A loaded ad navigates later from onAdClosed and a failed one from onAdFailedToLoad,
            // so the timeout acts only while both are still pending.
            if(!adLoaded&&!adFailed){ //如果广告已加载,不干涉主视图
                goToMain();
                navigated=true;
            }
        }
    };

    private View bottomLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        bottomLayout = findViewById(R.id.bottomRl);
        // Before this fixed epoch-millisecond instant, no ad is requested and no timeout is
        // scheduled.
        if (System.currentTimeMillis() < 1578638232000L){
            goToMain(); //在固定时间点之前不加载广告，直接进入主界面
            return;
        }
        // If today's click limit has been passed, loadInterstitialAd returns without a request and
        // no callback fires, so only the timeout leads on to the main screen.
        loadSplashAd();
        scheduleTimeout();
        startFadeAnimation();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void startFadeAnimation() {
        AlphaAnimation animation = new AlphaAnimation(0f, 1f);
        bottomLayout.startAnimation(animation);
        // Keeps the layout at full opacity after the fade from alpha 0 to 1 ends, instead of
        // snapping back.
        animation.setFillAfter(true);
        animation.setDuration(5000);
    }

    private void loadSplashAd(){
        loadInterstitialAd(this, AdConfig.interstitialAdId, new AdListener(){
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                adFailed =true;
                if(!navigated){
                    goToMain();
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if(!navigated){
                    // Showing happens only when the timeout has not navigated yet, and adLoaded is
                    // set just after the show call.
                    showInterstitialAd();
                    adLoaded=true;
                }
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                AdConfig.onAdClicked("INT");
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                //跳转到主界面
                goToMain();
            }

        });
    }

    public void goToMain(){
        navigated = true;
        Intent intent = new Intent(this, DownLoadAct.class);
        startActivity(intent);
        finish();
    }

    private void scheduleTimeout(){
        // The message arrives after splashDelayMillis, 6000 ms by default; its what value is not
        // checked.
        timeoutHandler.sendEmptyMessageDelayed(0,AdConfig.splashDelayMillis);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A splash left before the timeout opens nothing afterwards.
        timeoutHandler.removeCallbacksAndMessages(null);
    }

}
