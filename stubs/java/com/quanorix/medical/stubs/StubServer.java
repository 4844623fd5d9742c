/*
 * STAND-IN, not part of the app: one small HTTP server that replaces every server the app calls
 * (content.example: the API of ApiService/ApiConstants and the issue files; catalog.example: basic
 * issues; demos.publisher.example, books.example, covers.example, books.publisher.example: PDFs,
 * covers and page images). None of them can be reached here. The app reaches this server through
 * the JVM's http proxy setting (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT), so each request
 * line carries the full URL. Answers are computed from stubs/data/catalog.json and from what the
 * app told it (purchases, promo codes, logs); files are served from stubs/data/files by path.
 *
 * Run alone: java -cp <gson.jar> stubs/java/com/quanorix/medical/stubs/StubServer.java [port] [data dir]
 */
package com.quanorix.medical.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class StubServer {

    private final Path mFiles;
    private final JsonObject mCatalog;
    private final HttpServer mServer;
    /** Every request, as host + path + "?" + query, in arrival order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /** Issues bought per user, with their due date ("" when bought for good). */
    private final Map<String, Map<Integer, String>> mBought = new HashMap<>();
    private final Set<String> mUsedCodes = new HashSet<>();

    private StubServer(int port, Path dataDir) throws IOException {
        try (Reader reader = Files.newBufferedReader(dataDir.resolve("catalog.json"), StandardCharsets.UTF_8)) {
            mCatalog = new Gson().fromJson(reader, JsonObject.class);
        }
        mFiles = dataDir.resolve("files").toAbsolutePath().normalize();
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    /** Starts the server on the loopback address; port 0 picks a free one. */
    public static StubServer start(int port, Path dataDir) throws IOException {
        return new StubServer(port, dataDir);
    }

    public int port() {
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String host = uri.getHost() == null ? String.valueOf(exchange.getRequestHeaders().getFirst("Host")) : uri.getHost();
            String path = uri.getPath();
            Map<String, String> query = parseQuery(uri.getRawQuery());
            requests.add(host + path + "?" + (uri.getRawQuery() == null ? "" : uri.getRawQuery()));

            JsonElement answer = answer(host, path, query);
            if (answer != null) {
                send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            Path file = mFiles.resolve(path.replaceFirst("^/+", "")).normalize();
            if (file.startsWith(mFiles) && Files.isRegularFile(file)) {
                send(exchange, 200, contentType(file), Files.readAllBytes(file));
            } else {
                send(exchange, 404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonElement answer(String host, String path, Map<String, String> query) {
        if (host.startsWith("catalog.") && path.equals("/mobile") && query.containsKey("getBasicIssuesAction")) {
            return basicIssues();
        }
        if (!path.startsWith("/mobile.php/")) {
            return null;
        }
        if (path.endsWith("/_mobileGetIshuesForAppIdEmail")) {
            return items(intOf(query.get("app_id")), -1, query.get("userEmail"));
        }
        if (path.endsWith("/_mobileGetIshueInfo")) {
            return items(-1, intOf(query.get("issueId")), query.get("userEmail"));
        }
        if (path.endsWith("/useCode")) {
            return useCode(query.get("email"), query.get("code"), intOf(query.get("issue_id")));
        }
        if (path.endsWith("/_mobileSetIssueForEmail")) {
            synchronized (mBought) {
                bought(query.get("userEmail")).put(intOf(query.get("issueId")), "");
            }
            return status(1, "purchase recorded");
        }
        if (path.contains("/Logs/")) {
            return status(1, "logged");
        }
        if (path.endsWith("/getAppSettings")) {
            return mCatalog.getAsJsonObject("colors").get(String.valueOf(intOf(query.get("app_id"))));
        }
        return null;
    }

    /** Items of one edition (appId) or one item (issueId), each with this user's payments. */
    private JsonArray items(int appId, int issueId, String user) {
        JsonArray result = new JsonArray();
        for (JsonElement element : mCatalog.getAsJsonArray("items")) {
            JsonObject item = element.getAsJsonObject().deepCopy();
            int id = item.get("id").getAsInt();
            if ((appId != -1 && item.get("app_id").getAsInt() != appId) || (issueId != -1 && id != issueId)) {
                continue;
            }
            String due;
            synchronized (mBought) {
                due = bought(user).get(id);
            }
            JsonObject payments = new JsonObject();
            payments.addProperty("price", item.remove("price").getAsInt());
            payments.addProperty("bought", due != null);
            payments.addProperty("validDueDate", due == null ? "" : due);
            item.add("payments", payments);
            result.add(item);
        }
        return result;
    }

    /** A known, unused code for this issue is used up and buys the issue for the code's days. */
    private JsonObject useCode(String user, String code, int issueId) {
        for (JsonElement element : mCatalog.getAsJsonArray("codes")) {
            JsonObject known = element.getAsJsonObject();
            if (!known.get("code").getAsString().equalsIgnoreCase(String.valueOf(code)) || known.get("issue_id").getAsInt() != issueId) {
                continue;
            }
            synchronized (mBought) {
                if (!mUsedCodes.add(known.get("code").getAsString())) {
                    return status(-2, "This code has already been used.");
                }
                String due = LocalDate.now().plusDays(known.get("days").getAsInt()).toString();
                bought(user).put(issueId, due);
                JsonObject answer = status(1, "Code accepted. The issue is yours until " + due + ".");
                answer.addProperty("validDueDate", due);
                return answer;
            }
        }
        return status(-1, "Unknown code.");
    }

    private JsonObject basicIssues() {
        JsonObject answer = new JsonObject();
        answer.addProperty("result", true);
        answer.addProperty("lang_id", 1);
        answer.add("response", mCatalog.getAsJsonArray("basic_issues").deepCopy());
        return answer;
    }

    private Map<Integer, String> bought(String user) {
        return mBought.computeIfAbsent(String.valueOf(user), k -> new HashMap<>());
    }

    private static JsonObject status(int status, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        answer.addProperty("msg", message);
        return answer;
    }

    private static int intOf(String value) {
        try {
            return Integer.parseInt(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            query.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return query;
    }

    private static String contentType(Path file) {
        String name = file.getFileName().toString();
        if (name.endsWith(".jpg")) return "image/jpeg";
        if (name.endsWith(".pdf")) return "application/pdf";
        if (name.endsWith(".mp4")) return "video/mp4";
        return "application/octet-stream";
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/data");
        StubServer server = start(port, data);
        System.out.println("Stub server on 127.0.0.1:" + server.port() + " (use it as the http proxy)");
    }
}
