/* Stand-in for the servers the app asks about numbers and countries, which can't be reached here: the caller batch
 * search (JSON), the caller page (HTML) and the two geo-IP services. One small HTTP server on this machine answers all
 * four from its data file (directory.txt): each number is really looked up, each caller's address really placed. The
 * app's preference server_address points the requests at it. */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

public class LookupServer implements HttpHandler {
    /** Directory entries by the number's digits with its country code: name, carrier, image. */
    private final Map<String, String[]> numbers = new HashMap<>();
    /** Country name codes by caller address. */
    private final Map<String, String> countries = new HashMap<>();
    private HttpServer server;

    /** Reads the data file: "number|digits|name|carrier|image" and "ip|address|country code" lines; # comments. */
    public LookupServer(InputStream data) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(data, "UTF-8"));
        for (String line; (line = reader.readLine()) != null; ) {
            String[] f = line.split("\\|", -1);
            if (f[0].equals("number")) {
                numbers.put(f[1], new String[]{f[2], f[3], f[4]});
            } else if (f[0].equals("ip")) {
                countries.put(f[1], f[2]);
            }
        }
    }

    /** Starts on a free port of this machine and returns the address to put in server_address. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static String json(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static String digits(String query, String key) {
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(key + "=")) {
                return pair.substring(key.length() + 1).replace("%2B", "").replaceAll("[^0-9]", "");
            }
        }
        return "";
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String country = countries.get(exchange.getRemoteAddress().getAddress().getHostAddress());
        String body;
        String type = "application/json";
        if (path.equals("/whosthat/batchsearch")) {
            String number = digits(query, "e164");
            String[] entry = numbers.get(number);
            body = entry == null ? "{\"status\":{\"code\":\"1\"},\"data\":[]}"
                    : "{\"status\":{\"code\":\"0\"},\"data\":[{\"number\":" + json("+" + number) + ",\"title\":" + json(entry[0])
                    + ",\"carrier\":" + json(entry[1]) + "}]}";
        } else if (path.equals("/search")) {
            String[] entry = numbers.get(digits(query, "phonenumber"));
            type = "text/html";
            body = entry == null ? "<html><body><span class=\"yz-msg clearfix\">No name associated with this number</span></body></html>"
                    : "<html><body><span class=\"yz-msg clearfix\">" + entry[0] + "</span><div class=\"left\"><img src=\""
                    + (entry[2].isEmpty() ? "/img/default.png" : entry[2]) + "\"></div></body></html>";
        } else if (path.equals("/json")) {
            // Each geo-IP answer carries only the country code, and here its status, where the
            // real services also send the country's name, region, city and more.
            body = country == null ? "{\"status\":\"fail\"}" : "{\"status\":\"success\",\"countryCode\":" + json(country) + "}";
        } else if (path.equals("/json/")) {
            body = country == null ? "{}" : "{\"country_code\":" + json(country) + "}";
        } else {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
