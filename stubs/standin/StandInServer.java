/*
 * Stand-in for the app's servers, which cannot be reached from here: a small HTTP server on
 * loopback that serves the files of one folder, which a run or a test fills. It answers what the
 * app asks of its servers: the path list and the data file (paths.json, szzd.json), the channel
 * check (a channel is a folder whose index.html holds its hash), pages, media and downloads, with
 * byte ranges for resumed downloads.
 *
 * Run: java -cp target/classes standin.StandInServer <folder> [port]
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

public class StandInServer {
    private final File root;
    private final HttpServer server;

    /**
     * Listens on 127.0.0.1 at port, or at a free port for 0.
     */
    public StandInServer(File root, int port) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * The address of path on this server, e.g. url("szzd.json").
     */
    public String url(String path) {
        return "http://127.0.0.1:" + getPort() + "/" + path;
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        try (exchange) {
            String path = URLDecoder.decode(exchange.getRequestURI().getPath(), StandardCharsets.UTF_8.name());
            File file = new File(root, path);
            if (file.isDirectory()) {
                file = new File(file, "index.html");
            }
            if (!file.getCanonicalPath().startsWith(root.getCanonicalPath()) || !file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            long length = file.length();
            long start = 0;
            String range = exchange.getRequestHeaders().getFirst("Range");
            if (range != null && range.matches("bytes=\\d+-")) {
                start = Long.parseLong(range.substring(6, range.length() - 1));
                if (start >= length) {
                    exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
                    exchange.sendResponseHeaders(416, -1);
                    return;
                }
                exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (length - 1) + "/" + length);
            }
            exchange.getResponseHeaders().set("Content-Type", contentType(file.getName()));
            exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
            boolean head = "HEAD".equals(exchange.getRequestMethod());
            exchange.sendResponseHeaders(start > 0 ? 206 : 200, head ? -1 : length - start);
            if (head) {
                return;
            }
            try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = exchange.getResponseBody()) {
                in.seek(start);
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
        }
    }

    private static String contentType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            case "html": return "text/html; charset=utf-8";
            case "json": return "application/json; charset=utf-8";
            case "m3u8": return "application/vnd.apple.mpegurl";
            case "mp4": return "video/mp4";
            case "mp3": return "audio/mpeg";
            case "png": return "image/png";
            case "jpg": return "image/jpeg";
            case "apk": return "application/vnd.android.package-archive";
            default: return "application/octet-stream";
        }
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8086);
        System.out.println("Serving " + args[0] + " at " + server.url(""));
    }
}
