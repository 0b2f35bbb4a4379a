package fm.jiecao.jcvideoplayer_lib;

/**
 * What {@link JCVideoViewbyXuan} reports about its playback.
 */
public interface OnJcvdListener {
    /** The video is ready and starts: a new one, or a paused one resuming. */
    void onPrepared();

    void onError();

    /** The player was released. */
    void onReset();

    /**
     * Playback reached the end; a pause or stop goes to onPause instead.
     */
    void onCompletion();

    /** Playback paused or stopped. */
    void onPause();
}
