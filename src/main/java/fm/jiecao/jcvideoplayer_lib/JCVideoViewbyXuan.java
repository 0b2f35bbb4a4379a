/*
 * Plays a video file through MediaPlayer onto a TextureView that fills this layout, keeping a
 * state number and telling listeners of prepare, pause, completion, reset and error. play sets the
 * data source and prepares asynchronously, and the prepared callback starts playback. An empty
 * play resumes after pause; stop ends playback, and reset also releases the player, which the next
 * play creates again. The surface comes from the TextureView and is attached to whichever player
 * exists.
 */
package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A plain video view on Android's MediaPlayer: plays a file path, pauses, resumes, stops and
 * reports to its {@link OnJcvdListener}s. The state numbers are those of jiecao's JCVideoPlayer.
 */
public class JCVideoViewbyXuan extends FrameLayout implements TextureView.SurfaceTextureListener {

    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPARING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;

    private static final String TAG = "JCVideoViewbyXuan";

    /**
     * One of the CURRENT_STATE values; PLAYING is set when playback starts, and PAUSE only by
     * pause.
     */
    public int mCurrState = CURRENT_STATE_NORMAL;
    /**
     * Kept after stop and reset, so play with an empty path can start it again.
     */
    public String mCurrUrl = "";

    private final List<OnJcvdListener> listeners = new ArrayList<>();
    private MediaPlayer mMediaPlayer;
    /**
     * True only between the prepared callback and the next play, stop, reset, error or detach; it
     * guards every call that needs a prepared player.
     */
    private boolean prepared;
    private Surface mSurface;
    /** Length of mCurrUrl in ms, kept after stop() and reset(). */
    private int mDuration;

    public JCVideoViewbyXuan(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextureView textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void addOnJcvdListener(OnJcvdListener listener) {
        listeners.add(listener);
    }

    /**
     * Plays {@code path} from its start; an empty path resumes the paused video (or replays the
     * current one when it is not paused).
     */
    public void play(String path) {
        // Empty path: resume if paused with a prepared player, otherwise fall back to the last
        // path, or do nothing when there is none.
        if (TextUtils.isEmpty(path)) {
            if (mCurrState == CURRENT_STATE_PAUSE && prepared) {
                // Listeners hear onPrepared again on resume, as they do when a fresh prepare
                // finishes.
                for (OnJcvdListener l : listeners) l.onPrepared();
                mMediaPlayer.start();
                mCurrState = CURRENT_STATE_PLAYING;
                return;
            }
            path = mCurrUrl;
            if (TextUtils.isEmpty(path)) return;
        }
        mCurrUrl = path;
        // Cleared before the player is reset, so getDuration reports 0 rather than the previous
        // video's length until the new one is prepared.
        mDuration = 0;
        prepared = false;
        if (mMediaPlayer == null) {
            mMediaPlayer = newPlayer();
        } else {
            // reset returns the player to its idle state, the only state in which setDataSource is
            // allowed.
            mMediaPlayer.reset();
        }
        try {
            mMediaPlayer.setDataSource(path);
            mCurrState = CURRENT_STATE_PREPARING;
            // Returns at once; the prepared listener set in newPlayer starts playback.
            mMediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "cannot play " + path, e);
            onError();
        }
    }

    public void pause() {
        // Does nothing, and notifies nobody, unless a prepared player is playing.
        if (prepared && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            mCurrState = CURRENT_STATE_PAUSE;
            for (OnJcvdListener l : listeners) l.onPause();
        }
    }

    /** Stops playback; play("") or play(path) starts again from the beginning. */
    public void stop() {
        if (prepared) {
            // A stopped player needs a new prepare, which play does through reset and
            // prepareAsync.
            mMediaPlayer.stop();
            for (OnJcvdListener l : listeners) l.onPause();
        } else if (mMediaPlayer != null) {
            mMediaPlayer.reset(); // drops a prepare still pending
        }
        prepared = false;
        mCurrState = CURRENT_STATE_NORMAL;
    }

    /** Releases the player; the current path and its length stay known. */
    public void reset() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        prepared = false;
        mCurrState = CURRENT_STATE_NORMAL;
        // onReset is sent even when there was no player to release.
        for (OnJcvdListener l : listeners) l.onReset();
    }

    /** The current video's length in ms; 0 until it was first prepared. */
    public int getDuration() {
        return prepared ? mMediaPlayer.getDuration() : mDuration;
    }

    private MediaPlayer newPlayer() {
        MediaPlayer mp = new MediaPlayer();
        // A surface that arrived earlier is attached now; otherwise onSurfaceTextureAvailable
        // attaches it later.
        if (mSurface != null) mp.setSurface(mSurface);
        mp.setOnPreparedListener(p -> {
            prepared = true;
            // Remembers the length, so getDuration still answers after stop or reset.
            mDuration = p.getDuration();
            for (OnJcvdListener l : listeners) l.onPrepared();
            p.start();
            mCurrState = CURRENT_STATE_PLAYING;
        });
        mp.setOnCompletionListener(p -> {
            mCurrState = CURRENT_STATE_AUTO_COMPLETE;
            for (OnJcvdListener l : listeners) l.onCompletion();
        });
        mp.setOnErrorListener((p, what, extra) -> {
            Log.e(TAG, "error " + what + "/" + extra + " playing " + mCurrUrl);
            onError();
            // Returning true marks the error handled, so MediaPlayer does not also call the
            // completion listener.
            return true;
        });
        return mp;
    }

    private void onError() {
        prepared = false;
        mCurrState = CURRENT_STATE_ERROR;
        for (OnJcvdListener l : listeners) l.onError();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases the player without changing mCurrState or telling the listeners.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
            prepared = false;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        mSurface = new Surface(surface);
        if (mMediaPlayer != null) mMediaPlayer.setSurface(mSurface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (mMediaPlayer != null) mMediaPlayer.setSurface(null);
        mSurface.release();
        mSurface = null;
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
