// Stand-in for the chat server's music library (the real server is not part of this code): the list
// the app's SelectMusicDialog reads from AppConfig.GET_MUSIC_LIST (base URL + "music/list") and the
// track files it downloads from AppConfig.downloadUrl (base URL + each track's "url"). Plain JVM code
// on com.sun.net.httpserver; it attaches to any HttpServer (the wallet stub server's, or its own on a
// free loopback port). The tracks are real audio: tones made with Debian's ffmpeg, or files the
// caller registers.
package stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class MusicService {

    public static final String LIST_PATH = "/music/list";
    public static final String FILE_PATH = "/music/file/";

    private final Map<String, Track> tracks = new LinkedHashMap<>();

    private static final class Track {
        final String id;
        final String name;
        final File file;

        Track(String id, String name, File file) {
            this.id = id;
            this.name = name;
            this.file = file;
        }
    }

    /** Serves the music list and files on {@code server}, with two tones (440 Hz, 660 Hz, 3 s each). */
    public static MusicService attach(HttpServer server) throws IOException {
        MusicService service = new MusicService();
        service.addTone("1", "Tone A 440Hz", 440, 3);
        service.addTone("2", "Tone E 660Hz", 660, 3);
        server.createContext(LIST_PATH, service::list);
        server.createContext(FILE_PATH, service::file);
        return service;
    }

    /** A server of its own on a free loopback port, started; its base URL is {@link #baseUrl}. */
    public static HttpServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        attach(server);
        server.start();
        return server;
    }

    /** "http://127.0.0.1:port/", the form AppConfig's base URL setting takes. */
    public static String baseUrl(HttpServer server) {
        InetSocketAddress a = server.getAddress();
        return "http://" + a.getAddress().getHostAddress() + ":" + a.getPort() + "/";
    }

    public synchronized void addTrack(String id, String name, File file) {
        tracks.put(id, new Track(id, name, file));
    }

    /** Makes a sine tone of {@code seconds} with ffmpeg and adds it. */
    public void addTone(String id, String name, int hz, int seconds) throws IOException {
        File file = File.createTempFile("tone" + hz + "_", ".m4a");
        file.deleteOnExit();
        Process p = new ProcessBuilder("ffmpeg", "-y", "-v", "error", "-f", "lavfi",
                "-i", "sine=frequency=" + hz + ":duration=" + seconds, "-c:a", "aac", file.getPath())
                .redirectErrorStream(true).start();
        p.getOutputStream().close();
        byte[] log = readAll(p.getInputStream());
        try {
            if (p.waitFor() != 0) throw new IOException("ffmpeg: " + new String(log, StandardCharsets.UTF_8));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
        addTrack(id, name, file);
    }

    /** GET music/list?access_token=…: {"resultCode":1,"data":[{"id","name","url"}]}. */
    private void list(HttpExchange ex) throws IOException {
        Map<String, Object> body = new LinkedHashMap<>();
        String token = query(ex).get("access_token");
        if (token == null || token.isEmpty()) {
            body.put("resultCode", 0);
            body.put("resultMsg", "access_token required");
        } else {
            List<Map<String, String>> data = new ArrayList<>();
            synchronized (this) {
                for (Track t : tracks.values()) {
                    Map<String, String> item = new LinkedHashMap<>();
                    item.put("id", t.id);
                    item.put("name", t.name);
                    item.put("url", FILE_PATH.substring(1) + t.id + extension(t.file));
                    data.add(item);
                }
            }
            body.put("resultCode", 1);
            body.put("data", data);
        }
        send(ex, 200, "application/json; charset=utf-8", new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    /** GET music/file/<id>.<ext>: the track's bytes. */
    private void file(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring(FILE_PATH.length());
        int dot = name.lastIndexOf('.');
        Track t;
        synchronized (this) {
            t = tracks.get(dot < 0 ? name : name.substring(0, dot));
        }
        if (t == null || !t.file.isFile()) {
            send(ex, 404, "text/plain", "no such track".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, "audio/mp4", Files.readAllBytes(t.file.toPath()));
        }
    }

    private static Map<String, String> query(HttpExchange ex) throws IOException {
        Map<String, String> map = new HashMap<>();
        String q = ex.getRequestURI().getRawQuery();
        if (q == null) return map;
        for (String pair : q.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    private static String extension(File f) {
        int dot = f.getName().lastIndexOf('.');
        return dot < 0 ? "" : f.getName().substring(dot);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(java.io.InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
