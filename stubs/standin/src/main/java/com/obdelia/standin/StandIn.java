// Stand-in for the contact-centre cloud's REST API, its login and the CRM Web API: it serves the
// JSON files of a data folder over HTTPS and computes nothing of the cloud's own.
package com.obdelia.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

/**
 * A request METHOD https://HOST/PATH?QUERY is answered from DATA/HOST/PATH.json, query ignored.
 * A GET with pageNumber and pageSize (25 when absent) over a file with "entities" answers that
 * page; a POST whose body has paging {pageSize, pageNumber} answers that page of the file's first
 * array. A missing file
 * answers 404, but a POST to .../query answers 200 {} and other writes 200 {}. A path ending in
 * /token is a login and answers its file whatever the credentials; every other request needs a
 * bearer token that a token.json of the folder holds, or gets 401.
 */
public class StandIn {

    /** One request as received. */
    public static class Request {
        public final String method, host, path, query, body;

        Request(String method, String host, String path, String query, String body) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.query = query;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " https://" + host + path + (query == null ? "" : "?" + query) + (body.isEmpty() ? "" : " " + body);
        }
    }

    private final Path data;
    private final HttpsServer server;
    private final Set<String> tokens = new HashSet<>();
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<>());

    private StandIn(Path data) throws Exception {
        this.data = data;
        try (Stream<Path> files = Files.walk(data)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                if (p.getFileName().toString().equals("token.json")) {
                    tokens.add(JsonParser.parseString(Files.readString(p)).getAsJsonObject().get("access_token").getAsString());
                }
            }
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = StandIn.class.getResourceAsStream("/keystore.p12")) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
    }

    /** Starts serving a data folder on 127.0.0.1:443. */
    public static StandIn start(Path data) throws Exception {
        StandIn standIn = new StandIn(data);
        standIn.server.start();
        return standIn;
    }

    public void stop() {
        server.stop(0);
    }

    /** Every request received so far, in order. */
    public List<Request> requests() {
        return new ArrayList<>(requests);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        String path = exchange.getRequestURI().getRawPath();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Request request = new Request(method, host, path, query, body);
        requests.add(request);
        System.out.println("stand-in: " + request);

        int status = 200;
        String answer = "{}";
        Path file = data.resolve(host).resolve(path.substring(1) + ".json").normalize();
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        boolean login = path.endsWith("/token");
        // Only whether the token is in the set read at start counts, so a token never expires
        // here, whereas the cloud's OAuth tokens stop working after their lifetime.
        if (!login && (authorization == null || !tokens.contains(authorization.replaceFirst("^Bearer ", "")))) {
            status = 401;
            answer = "{\"message\":\"unauthorized\"}";
        } else if (file.startsWith(data) && Files.isRegularFile(file)) {
            answer = page(method, query, body, Files.readString(file));
        } else if (method.equals("GET") || (method.equals("POST") && login)) {
            status = 404;
            answer = "{\"message\":\"no data file " + host + path + ".json\"}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String page(String method, String query, String body, String text) {
        JsonElement json = JsonParser.parseString(text);
        if (!json.isJsonObject()) {
            return text;
        }
        JsonObject file = json.getAsJsonObject();
        Map<String, String> params = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        if (method.equals("GET") && params.containsKey("pageNumber") && file.has("entities")) {
            int number = Integer.parseInt(params.get("pageNumber"));
            int size = Integer.parseInt(params.getOrDefault("pageSize", "25"));
            JsonArray all = file.getAsJsonArray("entities");
            file.add("entities", slice(all, number, size));
            file.addProperty("pageNumber", number);
            file.addProperty("pageSize", size);
            file.addProperty("pageCount", (all.size() + size - 1) / size);
            file.addProperty("total", all.size());
        } else if (method.equals("POST") && body.trim().startsWith("{")) {
            JsonObject paging = JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("paging");
            if (paging != null) {
                int number = paging.get("pageNumber").getAsInt();
                int size = paging.get("pageSize").getAsInt();
                for (Map.Entry<String, JsonElement> e : file.entrySet()) {
                    if (e.getValue().isJsonArray()) {
                        file.add(e.getKey(), slice(e.getValue().getAsJsonArray(), number, size));
                        break;
                    }
                }
            }
        }
        return file.toString();
    }

    private static JsonArray slice(JsonArray all, int number, int size) {
        JsonArray page = new JsonArray();
        for (int i = (number - 1) * size; i >= 0 && i < all.size() && i < number * size; i++) {
            page.add(all.get(i));
        }
        return page;
    }

    /** Serves the data folder given as the first argument until stopped. */
    public static void main(String[] args) throws Exception {
        start(Paths.get(args[0]).toAbsolutePath().normalize());
        System.out.println("stand-in: serving " + args[0] + " on https://127.0.0.1:443");
    }
}
