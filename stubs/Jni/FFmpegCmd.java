// Stand-in for EpMedia's Jni.FFmpegCmd (its JNI build of ffmpeg is not served by any Maven registry):
// runs Debian's ffmpeg as a process on a thread of its own and reports progress from ffmpeg's
// "time=" lines, then success (exit code 0) or failure.
package Jni;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import VideoHandle.OnEditorListener;

public class FFmpegCmd {

    private static final String TAG = "FFmpegCmd";
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");

    /**
     * @param cmds     the command line, starting with "ffmpeg"
     * @param duration the output's expected length in milliseconds, for the progress
     */
    public static void exec(final String[] cmds, final long duration, final OnEditorListener listener) {
        new Thread(() -> {
            boolean ok;
            try {
                Process process = new ProcessBuilder(cmds).redirectErrorStream(true).start();
                process.getOutputStream().close();
                String last = readProgress(process.getInputStream(), duration, listener);
                ok = process.waitFor() == 0;
                if (!ok) Log.e(TAG, Arrays.toString(cmds) + " failed: " + last);
            } catch (IOException e) {
                Log.e(TAG, "cannot run " + cmds[0], e);
                ok = false;
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                ok = false;
            }
            if (ok) listener.onSuccess();
            else listener.onFailure();
        }, "ffmpeg").start();
    }

    /** Reads ffmpeg's log (lines end in \r or \n), reports progress, returns the last line. */
    private static String readProgress(InputStream in, long duration, OnEditorListener listener) throws IOException {
        StringBuilder line = new StringBuilder();
        String last = "";
        int c;
        while ((c = in.read()) != -1) {
            if (c != '\r' && c != '\n') {
                line.append((char) c);
                continue;
            }
            if (line.length() == 0) continue;
            last = line.toString();
            line.setLength(0);
            Matcher m = TIME.matcher(last);
            if (m.find() && duration > 0) {
                double ms = (Integer.parseInt(m.group(1)) * 3600 + Integer.parseInt(m.group(2)) * 60
                        + Double.parseDouble(m.group(3))) * 1000;
                listener.onProgress((float) Math.min(1.0, ms / duration));
            }
        }
        return line.length() > 0 ? line.toString() : last;
    }
}
