/*
 * Loads an image URL into an ImageView with Glide, first sending a conditional OkHttp GET so the
 * response decides Glide's cache key (its signature). The Last-Modified value from the previous
 * 2xx response for that URL goes out as If-Modified-Since. A 304 keeps the old key, so Glide can
 * reuse its cached copy, while a 2xx with a new date yields a new key and forces a fresh load.
 * OkHttp calls back on its own threads, so each Glide call is posted to the view's thread.
 */
package com.minelin.wahu.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.signature.ObjectKey;
import com.zallevel.common.open.GlideApp;
import com.zallevel.common.open.GlideRequest;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class GlideUtil {

    /**
     * Shared by every load; only the connect timeout is set (5 seconds), and the other timeouts
     * keep OkHttp's defaults.
     */
    private static OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(5, TimeUnit.SECONDS)
            .build();
    /**
     * Maps each URL to the Last-Modified value from its last 2xx response; a null header is stored
     * as null. Written on OkHttp's threads and read on the caller's, so access is synchronized.
     */
    private static Map<String, String> timeMap = Collections.synchronizedMap(new HashMap<>());

    public static void load(Context context, String url, ImageView imageView, int errorResId) {
        // With no stored entry, or a stored null, the empty string is sent as the
        // If-Modified-Since value.
        String time = timeMap.get(url);
        request(context, url, imageView, time == null ? "" : time, errorResId);
    }

    /**
     * 发送网络请求
     *
     * @param context
     * @param url
     * @param imageView
     * @param lastModified
     */
    private static void request(Context context, final String url, final ImageView imageView, String lastModified, final int errorResId) {
        Request request = new Request.Builder()
                .addHeader("If-Modified-Since", lastModified)
                .url(url)
                .build();
        // Asynchronous: this returns at once, and exactly one of the two callbacks runs later on
        // an OkHttp thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On a network failure the image is still loaded, keyed by the last known value,
                // so a copy Glide cached under that key can be shown.
                imageView.post(new Runnable() {
                    @Override
                    public void run() {
                        GlideApp.with(context).load(url)
                                .signature(new ObjectKey(lastModified))
                                .error(errorResId)
                                .into(imageView);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int code = response.code();
                Log.d("xiaotao", "更改事件" + code);
                final ObjectKey stringSignature;
                // 304 means the server copy is unchanged since lastModified, so the same key is
                // reused.
                if (code == HttpURLConnection.HTTP_NOT_MODIFIED) {
                    stringSignature = new ObjectKey(lastModified);
                } else if (code / 100 == 2) {
                    String newLastModified = response.header("Last-Modified");
                    timeMap.put(url, newLastModified);
                    // A 2xx response without the header stores null, so the next call sends an
                    // empty If-Modified-Since, and this load uses Glide's default key.
                    stringSignature = newLastModified != null ? new ObjectKey(newLastModified) : null;
                } else {
                    // Other codes such as 404 or 500 also fall back to the default key; Glide then
                    // makes its own request and shows errorResId if that fails.
                    stringSignature = null;
                }
                // Only the code and headers are read here (Glide fetches the image itself): the
                // body is closed so the connection goes back to the pool.
                response.close();
                imageView.post(new Runnable() {
                    @Override
                    public void run() {
                        GlideRequest<Drawable> glideRequest = GlideApp.with(context)
                                .load(url);
                        if (stringSignature != null) {
                            glideRequest.signature(stringSignature)
                                    .error(errorResId)
                                    .into(imageView);
                        } else {
                            glideRequest.error(errorResId)
                                    .into(imageView);
                        }
                    }
                });

            }
        });
    }
}
