/*
 * Decides when to ask for a rating. It counts calls in shared preferences under "create_count",
 * and markRated sets "pinfeng_finish" to stop it for good.
 */
package video.download.manager.downloadmanager.ad;

import android.content.Context;

import video.download.manager.downloadmanager.utils.SharedPrefs;

public class RatingGate {

    /**
     * With the value 3, the third, sixth and ninth calls return true.
     */
    public static int showEveryN = 3; //每第3次调用返回true

    /**
     * Once isRated is true this always returns false and the counter stops advancing.
     */
    public static boolean shouldShowRating(Context context){
        if(isRated(context)){
            return false;
        }
        // The counter is saved before the modulo test, so the sequence continues across launches.
        int createCount = (int) SharedPrefs.getShared(context,"create_count",0);
        createCount+=1;
        SharedPrefs.putShared(context,"create_count",createCount);
        return (createCount%showEveryN==0);
    }

    public static boolean isRated(Context context){
        return (Boolean) SharedPrefs.getShared(context,"pinfeng_finish",false);
    }

    public static void markRated(Context context){
        SharedPrefs.putShared(context,"pinfeng_finish",true);
    }
}
