package com.minelin.wahu.util;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * File names and ffmpeg command lines for the recorded-video screens. New videos and the frames
 * taken from them go under the app's folder on the external storage.
 */
public class RecorderUtils {

    private static File appDir(String name) {
        // Every folder lies under "wahu" on the external storage root; mkdirs also makes any
        // missing parents.
        File dir = new File(Environment.getExternalStorageDirectory(), "wahu/" + name);
        dir.mkdirs();
        return dir;
    }

    /** A new video file named by the current time. */
    public static String getVideoFileByTime() {
        // The milliseconds keep two videos started in the same second apart. Locale.US keeps the
        // digits ASCII.
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        return new File(appDir("video"), "VID_" + time + ".mp4").getAbsolutePath();
    }

    /** Re-encodes {@code in} smaller (H.264 CRF 28, AAC 96 kbit/s) into {@code out}. */
    public static String[] ffmengComprerssCmd(String in, String out) {
        // -y overwrites an existing out. +faststart moves the index to the front of the file, so
        // playback can begin before the whole file is read.
        return new String[]{"ffmpeg", "-y", "-i", in, "-c:v", "libx264", "-preset", "veryfast", "-crf", "28",
                "-c:a", "aac", "-b:a", "96k", "-movflags", "+faststart", out};
    }

    /** "dir/name.mp4" at 1.5 -> "dir/name_x1.5.mp4". */
    public static String changeFileNameBySpeed(String path, float speed) {
        // The float is printed as Java prints it: 1.5 gives "x1.5" and 1.0 gives "x1.0".
        return changeFileName(path, "x" + speed);
    }

    /** "dir/name.mp4" with "vol" -> "dir/name_vol.mp4". */
    public static String changeFileName(String path, String suffix) {
        int dot = path.lastIndexOf('.');
        // A dot only counts when it comes after the last '/', so "a.b/c" becomes "a.b/c_vol" and
        // the folder name stays whole.
        return dot > path.lastIndexOf('/') ? path.substring(0, dot) + "_" + suffix + path.substring(dot)
                : path + "_" + suffix;
    }

    /** {@code in} with its sound raised (or lowered) by {@code volume} dB into {@code out}. */
    public static String[] ffmengVolumeCmd(String in, String out, int volume) {
        // The video stream is copied unchanged and only the audio is re-encoded. For example, -5
        // gives "volume=-5dB".
        return new String[]{"ffmpeg", "-y", "-i", in, "-c:v", "copy", "-af", "volume=" + volume + "dB",
                "-c:a", "aac", out};
    }

    /** The folder for the frames of {@code video}. */
    public static String getThumb(String video) {
        return appDir("thumb/" + baseName(video)).getAbsolutePath();
    }

    /** The frames' file pattern: frame i is {@code String.format(pattern, i)}, from 1. */
    public static String getThumbPath(String video) {
        // For example, ".../VID_1.mp4" gives "<thumb folder>/VID_1/VID_1_%d.jpg".
        return getThumb(video) + "/" + baseName(video) + "_%d.jpg";
    }

    /** The file name of frame {@code index} of {@code video}. */
    public static String getThumbPath(String video, int index) {
        // Only the file name, without the folder; it matches the pattern of getThumbPath(video)
        // for that index.
        return baseName(video) + "_" + index + ".jpg";
    }

    /**
     * ffmpeg arguments (without "ffmpeg", separated by single spaces) that write {@code count}
     * frames spread over {@code seconds} of {@code in}, numbered from 1, by the pattern {@code out}.
     */
    public static String ffmengFindThumbMultipleCmd(String in, String out, float seconds, int count) {
        // fps is frames per second, so 10 frames over 5 seconds gives fps=2.000000. Locale.US
        // keeps the decimal point a dot.
        return String.format(Locale.US, "-y -i %s -vf fps=%f -frames:v %d %s", in, count / seconds, count, out);
    }

    /** Saves the first frame of {@code video} as its cover and returns the image's path. */
    public static String saveThumbByStrote(String video) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(video);
            // Null when no frame can be read, and then nothing is saved.
            Bitmap frame = mmr.getFrameAtTime(0);
            return frame == null ? null : FileUtil.saveFileByBitmap(frame, getThumb(video), baseName(video) + "_cover.jpg");
        } finally {
            // The release sits in finally, so the retriever is freed even when setDataSource or
            // getFrameAtTime throws.
            try {
                mmr.release();
            } catch (IOException ignored) {
                // nothing left to free
            }
        }
    }

    private static String baseName(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a name that only starts with a dot, such as ".mp4", whole.
        return dot > 0 ? name.substring(0, dot) : name;
    }
}
