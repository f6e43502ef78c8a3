/*
 * Replacement for the list server that the app exports lists to and imports them from (the real
 * one can't be had). It keeps lists in memory by file name and answers the app's form POSTs:
 * type=write with content=<items JSON> answers a new file name; type=read with fileName answers
 * the stored JSON, or "000" when there is none; anything else answers "111".
 * Run alone: java listserver.ListServer [port]; the app finds it through the system property
 * "quickshop.server".
 */
package listserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ListServer {
    private final Map<String, String> lists = new ConcurrentHashMap<>();
    private final HttpServer server;
    private int next = 1;

    public ListServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] answer = answer(form(body)).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    /** The address the app is to post to, for the "quickshop.server" property. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/read_n.php";
    }

    public void stop() {
        server.stop(0);
    }

    /** Stores a list under a file name, as a write from the app would. */
    public void put(String fileName, String content) {
        lists.put(fileName, content);
    }

    private synchronized String answer(Map<String, String> params) {
        if ("write".equals(params.get("type")) && params.get("content") != null) {
            String fileName = "l" + (next++);
            lists.put(fileName, params.get("content"));
            return fileName;
        }
        if ("read".equals(params.get("type")) && params.get("fileName") != null) {
            String content = lists.get(params.get("fileName"));
            return content == null ? "000" : content;
        }
        return "111";
    }

    private static Map<String, String> form(String body) {
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    public static void main(String[] args) throws IOException {
        ListServer server = new ListServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("List server at " + server.url());
    }
}
