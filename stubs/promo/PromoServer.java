// Stand-in for the promo server the splash and exit screens talk to (stubs/, not the real
// service). It serves the files of its data folder: GET /app_link/<list>/ answers
// <data>/app_link/<list>/index.json and GET /icons/<file> the icon; POST /app_report/ records an
// install report (kept in reports() and printed). Run: java promo.PromoServer [port] [data folder]
package promo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PromoServer {

    private final HttpServer server;
    private final File dataDir;
    private final List<String> reports = new CopyOnWriteArrayList<>();

    public PromoServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
    }

    public PromoServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The install reports received, each as its decoded form body. */
    public List<String> reports() {
        return reports;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if ("POST".equals(exchange.getRequestMethod()) && path.equals("/app_report/")) {
            String report = URLDecoder.decode(new String(readAll(exchange.getRequestBody()), "UTF-8"), "UTF-8");
            reports.add(report);
            System.out.println("install report: " + report);
            send(exchange, 200, "{\"status\":true}".getBytes("UTF-8"));
            return;
        }
        File file = new File(dataDir, path.endsWith("/") ? path + "index.json" : path);
        if (path.contains("..") || !file.isFile()) {
            send(exchange, 404, new byte[0]);
            return;
        }
        send(exchange, 200, Files.readAllBytes(file.toPath()));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        File data = new File(args.length > 1 ? args[1] : "stubs/promo/data");
        new PromoServer(port, data).start();
        System.out.println("promo server on http://localhost:" + port + "/ serving " + data);
    }
}
