package store;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the store's server, which can't be had here: answers GET /mobile_app_version/
 * with the app version and the server API version given on the command line. The app reaches it
 * through the JVM's proxy setting, so requests come in proxy form (absolute URLs); only the path
 * is read. Run on its own:
 * java stubs/server/store/StoreServer.java MOBILE_APP_VERSION SERVER_API_VERSION [PORT]
 */
public class StoreServer {

    public static void main(String[] args) throws IOException {
        HttpServer server = create(args.length > 2 ? Integer.parseInt(args[2]) : 8080,
                Integer.parseInt(args[0]), Integer.parseInt(args[1]));
        server.start();
        System.out.println("store stand-in on 127.0.0.1:" + server.getAddress().getPort());
    }

    /**
     * Binds the port (0: any free one) of 127.0.0.1; requests wait there until the server is started.
     */
    public static HttpServer create(int port, int mobileAppVersion, int serverApiVersion) throws IOException {
        byte[] body = ("{\"mobile_app_version\": " + mobileAppVersion + ", \"server_api_version\": "
                + serverApiVersion + "}").getBytes(StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/mobile_app_version/", exchange -> {
            if (!"GET".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
            } else {
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        return server;
    }
}
