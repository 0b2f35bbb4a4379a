package com.minelin.wahu.bean;

/**
 * A background-music track of the server's list; {@link #path} is the local file once downloaded.
 */
public class MusicInfo {

    private String id;
    private String name;
    /** Where the server serves the file, relative to AppConfig.downloadUrl. */
    private String url;
    /**
     * Public and null until the track is downloaded. SelectMusicDialog sets it once the whole file
     * is written.
     */
    public String path;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
