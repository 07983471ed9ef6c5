/*
 * Application subclass that stores itself in a static field for code without a Context. It starts
 * the Mobile Ads SDK with AdConfig.appId and seeds the notification switch setting. It then starts
 * Umeng analytics.
 */
package video.download.manager.downloadmanager.base;

import android.app.Application;

import com.google.android.gms.ads.MobileAds;
import com.umeng.commonsdk.UMConfigure;

import video.download.manager.downloadmanager.R;
import video.download.manager.downloadmanager.ad.AdConfig;
import video.download.manager.downloadmanager.ui.SettingAct;

public class AppContext extends Application {
    public static Application instance;

    public static Application getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first, so AppContext.getInstance returns this object for everything that runs
        // later, including AdConfig's click counter.
        instance = this;
        MobileAds.initialize(this, AdConfig.appId);

        //默认动作
        DataRow settings = SettingAct.getSettings();
        // The default is written only when the key is absent, so a saved false from the user
        // survives later launches.
        if(!settings.containsKey(ResourceIds.getIdName(R.id.sw_notify))) {
            settings.put(ResourceIds.getIdName(R.id.sw_notify), true);
            SettingAct.saveSettings(settings);
        }

        initAnalytics(); //友盟统计
    }


    private void initAnalytics(){
        // Any Throwable from the analytics init is dropped, so startup continues without
        // analytics.
        try{
            UMConfigure.init(this,"YOUR_UMENG_APPKEY","google",UMConfigure.DEVICE_TYPE_PHONE,null);
        }catch (Throwable e){
            //ignore
        }
    }
}
