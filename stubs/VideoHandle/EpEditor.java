// Stand-in for EpMedia's VideoHandle.EpEditor (the EpMedia video editor is not served by any Maven
// registry): the editing jobs the app calls, each run by Debian's ffmpeg through Jni.FFmpegCmd.
package VideoHandle;

import java.io.File;
import java.util.Locale;

import Jni.FFmpegCmd;
import Jni.VideoUitls;

public class EpEditor {

    /** Which streams changePTS re-times. */
    public enum PTS {
        ALL
    }

    /**
     * Writes the video played {@code times} as fast (0.5 = half speed), video and audio together.
     */
    public static void changePTS(String videoin, String out, float times, PTS pts, OnEditorListener listener) {
        String filter = String.format(Locale.US, "[0:v]setpts=%f*PTS[v];[0:a]atempo=%f[a]", 1 / times, times);
        FFmpegCmd.exec(new String[]{"ffmpeg", "-y", "-i", videoin, "-filter_complex", filter,
                        "-map", "[v]", "-map", "[a]", out},
                (long) (VideoUitls.getDuration(videoin) / times), removeOnFailure(out, listener));
    }

    /**
     * Writes the video with the music as its sound: the video's own sound at {@code videoVolume}
     * mixed with the music at {@code audioVolume} (1 = as is), for the video's length.
     */
    public static void music(String videoin, String audioin, String output, float videoVolume, float audioVolume,
                             OnEditorListener listener) {
        String filter = VideoUitls.hasAudio(videoin)
                ? String.format(Locale.US, "[0:a]volume=%f[a0];[1:a]volume=%f,apad[a1];"
                + "[a0][a1]amix=inputs=2:duration=first:normalize=0[a]", videoVolume, audioVolume)
                : String.format(Locale.US, "[1:a]volume=%f,apad[a]", audioVolume);
        FFmpegCmd.exec(new String[]{"ffmpeg", "-y", "-i", videoin, "-i", audioin, "-filter_complex", filter,
                        "-map", "0:v", "-map", "[a]", "-c:v", "copy", "-c:a", "aac", "-shortest", output},
                VideoUitls.getDuration(videoin), removeOnFailure(output, listener));
    }

    /**
     * Runs an ffmpeg command line given without the leading "ffmpeg"; its parts are separated by
     * single spaces.
     *
     * @param duration the output's expected length in milliseconds, for the progress
     */
    public static void execCmd(String cmd, long duration, OnEditorListener listener) {
        FFmpegCmd.exec(("ffmpeg " + cmd).split(" "), duration, listener);
    }

    /** A failed job leaves no half-written output behind. */
    private static OnEditorListener removeOnFailure(String out, OnEditorListener listener) {
        return new OnEditorListener() {
            @Override
            public void onSuccess() {
                listener.onSuccess();
            }

            @Override
            public void onFailure() {
                new File(out).delete();
                listener.onFailure();
            }

            @Override
            public void onProgress(float progress) {
                listener.onProgress(progress);
            }
        };
    }
}
