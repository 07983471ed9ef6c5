/*
 * Holds the ad unit ids and limits, and keeps a per-day ad click counter in shared preferences.
 * The counter's key is today's date plus "_adclick". onAdClicked raises the counter.
 * isAdClickAllowed reads it, and the ad loaders in BaseCompatActivity stop requesting ads once the
 * day's count passes maxAdClicks.
 */
package video.download.manager.downloadmanager.ad;

import video.download.manager.downloadmanager.utils.SharedPrefs;
import video.download.manager.downloadmanager.base.AppContext;

public class AdConfig {
    public static int splashDelayMillis = 6000; //进入splash后广告到达的等待最大时间
    public static int maxAdClicks = 3; // 一天最大点击次数3
    public static String appId = "YOUR_ADMOB_APP_ID";
    public static String testDeviceId = "";
    public static String interstitialAdId = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    public static String bannerAdId = "YOUR_BANNER_AD_UNIT_ID";
    public static String rewardAdId = "YOUR_REWARD_AD_UNIT_ID";
    public static String nativeAdId = "YOUR_NATIVE_AD_UNIT_ID";

    /**
     * The key comes from DateFormats.formatDate, so each calendar date gets a fresh counter
     * starting at 0 and the limit resets daily.
     */
    public static void onAdClicked(String fromAdtype){
        //如果点击的广告次数超过最大值，退出APP
        String todayClicksKey = DateFormats.formatDate(System.currentTimeMillis())+"_adclick";
        int clicks = (int)SharedPrefs.getShared(AppContext.getInstance(),todayClicksKey,0);
        clicks+=1;
        SharedPrefs.putShared(AppContext.getInstance(),todayClicksKey,clicks);
        // With maxAdClicks at 3, the fourth click of a day ends the process. The count is saved
        // first, so after a restart isAdClickAllowed still returns false for that day.
        if(clicks>maxAdClicks){
            System.exit(0);
        }
    }
    public static boolean isAdClickAllowed(){
        //如果点击的广告次数超过最大值，一天内不允许再点击广告
        String todayClicksKey = DateFormats.formatDate(System.currentTimeMillis())+"_adclick";
        int clicks = (int)SharedPrefs.getShared(AppContext.getInstance(),todayClicksKey,0);
        // Stays true up to and including 3 recorded clicks, so a fourth ad can still load and be
        // clicked.
        return clicks<=maxAdClicks;
    }
}
