/*
 * Stand-in for the maker's update server, which cannot be reached from here. It answers
 * GET /updates/<name>.php on 127.0.0.1 with the release file <name>.txt kept in its folder (read
 * anew for each request), and 404 for a name it has none for. The emulator's JVM reaches it
 * through http.proxyHost and http.proxyPort, so the URL in the MIDlet stays as it is.
 * Usage: java -cp target/TEA2-stubs.jar updates.UpdateServer <port> <folder>
 */
package updates;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class UpdateServer {

    public static HttpServer start(int port, final File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/updates/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                String name = exchange.getRequestURI().getPath().substring("/updates/".length());
                File file = new File(folder, name.replaceFirst("\\.php$", "") + ".txt");
                byte[] body = "Not found".getBytes("UTF-8");
                int status = 404;
                if (name.endsWith(".php") && name.indexOf('/') == -1 && file.isFile()) {
                    // The release line is sent without the file's final line break.
                    body = new String(Files.readAllBytes(file.toPath()), "UTF-8").trim().getBytes("UTF-8");
                    status = 200;
                }
                exchange.sendResponseHeaders(status, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Update server on 127.0.0.1:" + args[0] + ", release files in " + args[1]);
    }
}
