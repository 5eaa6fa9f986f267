// Stand-in for the app's backend server: records crash reports (/report) and ad clicks (/adclick), serves update files.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class BackendServer {
    static final List<String> RECEIVED = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        Path dir = Paths.get(args.length > 1 ? args[1] : ".").toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress(Integer.parseInt(args[0])), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            if ("POST".equals(ex.getRequestMethod()) && (path.equals("/report") || path.equals("/adclick"))) {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                String line = path.substring(1) + " " + body;
                synchronized (RECEIVED) {
                    RECEIVED.add(line);
                }
                System.out.println(line);
                send(ex, 200, "ok".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Path file = dir.resolve(path.substring(1)).normalize();
            if ("GET".equals(ex.getRequestMethod()) && file.startsWith(dir) && Files.isRegularFile(file)) {
                send(ex, 200, Files.readAllBytes(file));
            } else {
                send(ex, 404, "not found".getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        System.out.println("BackendServer on port " + args[0] + " serving " + dir);
    }

    static void send(HttpExchange ex, int code, byte[] data) throws java.io.IOException {
        ex.sendResponseHeaders(code, data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
    }
}
