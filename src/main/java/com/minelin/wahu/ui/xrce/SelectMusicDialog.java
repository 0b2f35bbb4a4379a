/*
 * Shows a background-music picker built in code. The first show() fetches the list from url with
 * the access token, parses it with Gson and fills the list view. Tapping a track downloads it from
 * downloadUrl plus its url into the external cache, then dismisses the dialog and hands the track
 * to the listener. OkHttp callbacks run off the main thread, so every view and field change is
 * posted to the main Handler. The busy flag blocks a second load or download while one runs, and
 * failed() clears it and shows the error text.
 */
package com.minelin.wahu.ui.xrce;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.minelin.wahu.R;
import com.minelin.wahu.bean.MusicInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The background-music list from the chat server: tapping a track downloads it and hands it,
 * with its local path, to {@link OnMusicItemClick}.
 */
public class SelectMusicDialog extends Dialog {

    private static final String TAG = "SelectMusicDialog";

    public interface OnMusicItemClick {
        void onItemClick(MusicInfo musicInfo);
    }

    /**
     * Gson fills these fields by name from the server's JSON; load treats resultCode 1 as success.
     */
    private static class MusicList {
        int resultCode;
        String resultMsg;
        List<MusicInfo> data;
    }

    private final OkHttpClient client = new OkHttpClient();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final OnMusicItemClick listener;
    private final String token;
    private final String url;
    private final String downloadUrl;
    /**
     * musics and the adapter are filled in the same order, so a list position is also an index
     * into musics.
     */
    private final List<MusicInfo> musics = new ArrayList<>();
    private final ArrayAdapter<String> adapter;
    private final TextView status;
    /**
     * True while a list load or a download is running; it is changed only on the main thread.
     */
    private boolean busy;

    public SelectMusicDialog(Context context, OnMusicItemClick listener, String token, String url, String downloadUrl) {
        super(context);
        this.listener = listener;
        this.token = token;
        this.url = url;
        this.downloadUrl = downloadUrl;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(context);
        title.setText(R.string.video_select_music);
        title.setGravity(Gravity.CENTER);
        root.addView(title);
        status = new TextView(context);
        status.setGravity(Gravity.CENTER);
        status.setTextColor(Color.GRAY);
        root.addView(status);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
        ListView list = new ListView(context);
        list.setId(R.id.lv_music);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> download(musics.get(position)));
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    @Override
    public void show() {
        super.show();
        // Only the first showing fetches the list, or a later one after a failed load left it
        // empty. A reopened dialog that already has tracks keeps them.
        if (musics.isEmpty() && !busy) load();
    }

    private void load() {
        HttpUrl listUrl = HttpUrl.parse(url);
        // HttpUrl.parse returns null for a relative or malformed URL, such as the one AppConfig
        // builds before its base URL is set.
        if (listUrl == null) {
            status.setText(R.string.video_music_failed);
            return;
        }
        busy = true;
        status.setText(R.string.video_loading);
        Request request = new Request.Builder()
                .url(listUrl.newBuilder().addQueryParameter("access_token", token).build()).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "music list", e);
                main.post(() -> failed());
            }

            @Override
            public void onResponse(Call call, Response response) {
                MusicList result;
                try {
                    result = new Gson().fromJson(response.body().string(), MusicList.class);
                } catch (IOException | RuntimeException e) {
                    // Read and parse errors, including malformed JSON, go through the same failure
                    // path as network errors.
                    onFailure(call, e instanceof IOException ? (IOException) e : new IOException(e));
                    return;
                }
                main.post(() -> {
                    // A result code other than 1 or a missing data list counts as a failure, even
                    // when the request itself succeeded.
                    if (result == null || result.resultCode != 1 || result.data == null) {
                        failed();
                        return;
                    }
                    busy = false;
                    status.setText("");
                    musics.addAll(result.data);
                    for (MusicInfo m : result.data) adapter.add(m.getName());
                });
            }
        });
    }

    private void download(MusicInfo music) {
        // Taps while a load or another download is running are ignored.
        if (busy) return;
        busy = true;
        status.setText(R.string.video_downloading);
        File dir = new File(getContext().getExternalCacheDir(), "music");
        // The local file name is the part of url after its last '/'. For example, "music/abc.mp3"
        // becomes abc.mp3 in the cache's music folder. A url with no '/' is used whole, since
        // lastIndexOf gives -1 and the substring starts at 0.
        File file = new File(dir, music.getUrl().substring(music.getUrl().lastIndexOf('/') + 1));
        client.newCall(new Request.Builder().url(downloadUrl + music.getUrl()).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "music download", e);
                main.post(() -> failed());
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The folder is created on the network thread just before writing, since it may
                // not exist yet.
                dir.mkdirs();
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                    // The status is checked inside the try, so an error status also deletes the
                    // partly written file and goes to onFailure.
                    if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
                } catch (IOException e) {
                    // Removes a partly written file so a failed download leaves no truncated track
                    // behind.
                    file.delete();
                    onFailure(call, e);
                    return;
                }
                main.post(() -> {
                    busy = false;
                    status.setText("");
                    music.path = file.getAbsolutePath();
                    // path is set before the listener runs, so the listener receives the
                    // downloaded file's absolute path.
                    dismiss();
                    listener.onItemClick(music);
                });
            }
        });
    }

    private void failed() {
        busy = false;
        status.setText(R.string.video_music_failed);
    }
}
