/*
 * Wraps one shared OkHttp client used to queue plain and byte-range GET requests, each tagged so
 * it can be cancelled later. The tag and the request URL are passed separately, so one task can
 * cancel all of its requests with a single tag. Two static helpers check whether the active
 * network is Wi-Fi and pull the first URL out of free text.
 */
package video.download.manager.downloadmanager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import video.download.manager.downloadmanager.base.AppContext;

/**
 * 请求管理
 */
public class HttpManager {
    private static HttpManager instance;
    private OkHttpClient client;

    /**
     * The header range is inclusive at both ends, so start 0 and end 99 ask for 100 bytes.
     */
    public void enqueueRange(String tag, String url, long start, long end, Callback callback) {
        Request request = new Request.Builder().header("RANGE", "bytes=" + start + "-" + end)
                .url(url).tag(tag).build();
        submit(request, callback);
    }

    /**
     * Returns false when there is no active network at all.
     */
    public static boolean isWifiConnected() {
        ConnectivityManager cm = (ConnectivityManager) AppContext.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public void enqueue(String tag, String url, Callback callback) {
        Request request = new Request.Builder().url(url).tag(tag).build();
        submit(request, callback);
    }

    /**
     * Both the queued and the running calls are checked, so a request is stopped whether or not it
     * has started.
     */
    public void cancelByTag(String tag) {
        if (client == null || tag == null)
            return;
        for (Call call : client.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    private void submit(Request request, Callback callback) {
        Call call = client.newCall(request);
        call.enqueue(callback);
    }

    /**
     * Lazily creates the single instance under a class lock, checking again inside the lock so two
     * threads cannot both create one.
     */
    public static HttpManager getInstance() {
        if (instance == null) {
            synchronized (HttpManager.class) {
                if (instance == null) {
                    instance = new HttpManager();
                }
            }
        }
        return instance;
    }

    public HttpManager() {
        // Limited to HTTP/1.1, with 60-second connect, read and write timeouts.
        client = new OkHttpClient.Builder()
                .protocols(Collections.singletonList(Protocol.HTTP_1_1))
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build()
        ;
    }

    /*
     * 从文本中提取url
     * @param text
     * @return url
     */
    public static String extractUrl(String text) {
        // The last character must come from a smaller set than the rest, so trailing punctuation
        // like a period or comma is left off the match.
        String regex = "(https?|ftp|file)://[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(text);
        if (m.find()) {
            return m.group();
        }
        return null;
    }
}
