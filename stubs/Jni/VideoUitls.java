// Stand-in for EpMedia's Jni.VideoUitls (not served by any Maven registry): media facts read with
// Debian's ffprobe.
package Jni;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class VideoUitls {

    /** The file's length in milliseconds; 0 when ffprobe cannot read it. */
    public static long getDuration(String path) {
        String out = probe(path, "-show_entries", "format=duration");
        try {
            return Math.round(Double.parseDouble(out.trim()) * 1000);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Whether the file has an audio stream. */
    public static boolean hasAudio(String path) {
        return !probe(path, "-select_streams", "a", "-show_entries", "stream=index").trim().isEmpty();
    }

    private static String probe(String path, String... what) {
        String[] cmd = new String[what.length + 6];
        cmd[0] = "ffprobe";
        cmd[1] = "-v";
        cmd[2] = "error";
        System.arraycopy(what, 0, cmd, 3, what.length);
        cmd[what.length + 3] = "-of";
        cmd[what.length + 4] = "csv=p=0";
        cmd[what.length + 5] = path;
        try {
            Process p = new ProcessBuilder(cmd).start();
            p.getOutputStream().close();
            StringBuilder out = new StringBuilder();
            try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
                String line;
                while ((line = r.readLine()) != null) out.append(line).append('\n');
            }
            p.waitFor();
            return out.toString();
        } catch (IOException e) {
            return "";
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return "";
        }
    }
}
