/*
 * Base activity that reports resume and pause to Umeng analytics and wraps Google Mobile Ads
 * interstitial and native loading. Interstitials follow an order: loadInterstitialAd creates and
 * requests the ad, the caller waits for its listener's onAdLoaded, then showInterstitialAd shows
 * it only if isInterstitialReady. Native ads go through loadNativeAdWithListener. By default that
 * method inflates the loaded ad into a FrameLayout through addNativeAdToContainer and
 * populateNativeAdView. Both loaders do nothing once AdConfig reports the day's click limit
 * passed.
 */
package video.download.manager.downloadmanager.base;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.umeng.analytics.MobclickAgent;

import video.download.manager.downloadmanager.R;
import video.download.manager.downloadmanager.ad.AdConfig;

public class BaseCompatActivity extends AppCompatActivity {
    /**
     * Holds the latest interstitial; each loadInterstitialAd call replaces it, so show and ready
     * checks apply to the last one requested.
     */
    private InterstitialAd interstitialAd;

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    public void loadInterstitialAd(Context context, String interstitialAdId,AdListener adListener){
        // Returning here means the given listener never receives a callback, so callers must not
        // wait on one to move on.
        if(!AdConfig.isAdClickAllowed()){
            return;
        }
        // Any Throwable from creating, configuring or requesting the ad is dropped without
        // notifying the listener.
        try{
            interstitialAd = new InterstitialAd(context);
            interstitialAd.setAdUnitId(interstitialAdId);
            if(adListener!=null){
                interstitialAd.setAdListener(adListener);
            }
            loadInterstitialRequest();
        }catch (Throwable e){
            //ignore
        }
    }

    public boolean showInterstitialAd(){
        // Returns false without showing when no interstitial exists yet or it has not finished
        // loading.
        if(isInterstitialReady()){
            interstitialAd.show();
            return true;
        }
        return false;
    }

    public boolean isInterstitialReady(){
        return interstitialAd!=null&&interstitialAd.isLoaded();
    }

    /**
     * Needs interstitialAd already created, as loadInterstitialAd does just before calling it. The
     * request registers AdConfig.testDeviceId as a test device.
     */
    public void loadInterstitialRequest(){
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(AdConfig.testDeviceId)
                .build();
        interstitialAd.loadAd(request);
    }

    /**
     * Builds an AdLoader for one unified native ad. A non-null onLoadedListener replaces the
     * default insertion into the container. A non-null adListener replaces the default listener
     * that logs and counts clicks.
     */
    public void loadNativeAdWithListener(final View container, String nativeAdId,
                                    final int attachLayoutId, final int nativeAdLayoutId,
                                    UnifiedNativeAd.OnUnifiedNativeAdLoadedListener onLoadedListener, AdListener adListener){
        if(!AdConfig.isAdClickAllowed()){
            return;
        }
        try{
            AdLoader.Builder adBuilder = new AdLoader.Builder(this, nativeAdId);
            //未传入加载监听器时，默认把广告加入容器
            if(onLoadedListener==null){
                adBuilder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                        // container may be null; addNativeAdToContainer then looks the FrameLayout
                        // up in this activity's own layout.
                        addNativeAdToContainer(ad,container,attachLayoutId,nativeAdLayoutId);
                    }
                });
            }else{
                adBuilder.forUnifiedNativeAd(onLoadedListener);
            }
            // Video native ads start muted.
            VideoOptions videoOptions = new VideoOptions.Builder()
                    .setStartMuted(true)
                    .build();
            NativeAdOptions nativeAdOptions = new NativeAdOptions.Builder()
                    .setVideoOptions(videoOptions)
                    .build();
            adBuilder.withNativeAdOptions(nativeAdOptions);
            // The AdListener notifies the application when ads are received and loaded and gives
            // sample error code.
            if(adListener==null) {
                adBuilder.withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        Log.d("admob" ,"Failed to load native ad: "
                                + errorCode);
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        Log.d("admob","onAdLoaded: native ad loaded");

                    }

                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        Log.d("admob","onAdClicked: native ad click");
                        // Only this default listener counts native clicks. A caller-supplied
                        // adListener must call AdConfig.onAdClicked itself for the daily limit to
                        // see them.
                        AdConfig.onAdClicked("NATIVE");
                    }
                }).build().loadAd(new AdRequest.Builder().addTestDevice(AdConfig.testDeviceId).build());
            }else{
                adBuilder.withAdListener(adListener).build().loadAd(new AdRequest.Builder()
                        .addTestDevice(AdConfig.testDeviceId).build());
            }
        }catch (Throwable e){
            //ignore
            Log.e("admob",e.toString());
        }
    }

    /**
     * Same as loadNativeAdWithListener, with the default logging and click-counting ad listener.
     */
    public void loadNativeAd(final View container, String nativeAdId,
                             final int attachLayoutId, final int nativeAdLayoutId,
                             UnifiedNativeAd.OnUnifiedNativeAdLoadedListener onLoadedListener) {
        loadNativeAdWithListener(container,nativeAdId,attachLayoutId,
                nativeAdLayoutId,onLoadedListener,null);
    }

    public void addNativeAdToContainer(UnifiedNativeAd ad, View container,int attachLayoutId, int nativeAdLayoutId) {
        if(ad==null) return;
        try{
            // attachLayoutId must name a FrameLayout. If the lookup finds nothing, the
            // NullPointerException is caught below and no ad is shown.
            FrameLayout frameLayout = container==null?findViewById(attachLayoutId):container.findViewById(attachLayoutId);
            frameLayout.setVisibility(View.VISIBLE);
            // Inflated without a parent, so the root of nativeAdLayoutId must itself be a
            // UnifiedNativeAdView for the cast to hold.
            UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(nativeAdLayoutId, null);
            populateNativeAdView(ad, adView);
            // Each call adds another ad view; earlier ones already in the frame stay.
            frameLayout.addView(adView);
        }catch (Throwable e){
            //ignore
        }
    }


    /**
     * Maps the views with ids ad_media, ad_app_icon, ad_headline, ad_body and ad_call_to_action
     * onto the ad view's slots, fills them from the ad, and then hands the ad to the view.
     */
    public void populateNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        try{
            MediaView mMediaView = adView.findViewById(R.id.ad_media);
            // Media and icon views are optional in the layout. Headline, body and call to action
            // are assumed present, and a missing one throws into the catch before setNativeAd is
            // reached.
            if(mMediaView!=null){
                adView.setMediaView(mMediaView);
                mMediaView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener(){
                    @Override
                    public void onChildViewAdded(View parent, View child) {
                        // Lets image children added to the media view keep their aspect ratio when
                        // scaled.
                        if(child instanceof ImageView){
                            ((ImageView) child).setAdjustViewBounds(true);
                        }
                    }

                    @Override
                    public void onChildViewRemoved(View parent, View child) {
                    }
                });
            }

            if(adView.findViewById(R.id.ad_app_icon)!=null){adView.setIconView(adView.findViewById(R.id.ad_app_icon));}

            adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
            adView.setBodyView(adView.findViewById(R.id.ad_body));
            adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));

            // INVISIBLE rather than GONE keeps the button's space, so the surrounding layout does
            // not shift.
            if (nativeAd.getCallToAction() == null) {
                adView.getCallToActionView().setVisibility(View.INVISIBLE);
            } else {
                adView.getCallToActionView().setVisibility(View.VISIBLE);
                ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
            }

            // The icon collapses with GONE, and only when the layout has an icon view at all.
            if (nativeAd.getIcon() == null) {
                if(adView.getIconView()!=null){
                    adView.getIconView().setVisibility(View.GONE);
                }
            } else {
                if(adView.getIconView()!=null){
                    ((ImageView) adView.getIconView()).setImageDrawable(
                            nativeAd.getIcon().getDrawable());
                    adView.getIconView().setVisibility(View.VISIBLE);
                }
            }

            // A null headline leaves whatever text the view already had.
            if (nativeAd.getHeadline() != null) {
                TextView head = ((TextView) adView.getHeadlineView());
                head.setText(nativeAd.getHeadline());
            }

            if (nativeAd.getBody() == null) {
                adView.getBodyView().setVisibility(View.INVISIBLE);
            } else {
                ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
                adView.getBodyView().setVisibility(View.VISIBLE);
            }

            // This method tells the Google Mobile Ads SDK that you have finished populating your
            // native ad view with this native ad.
            adView.setNativeAd(nativeAd);
        }catch (Throwable e){
            Log.e("admob",e.toString());
        }
    }
}
