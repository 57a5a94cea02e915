package server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the app's own server (https://api.example), which can't be had: a small HTTP
 * server on 127.0.0.1 over a data folder, answering in the envelope the app parses,
 * {"code": int, "msg": ...} with code 0 = success and -10006 = session expired. Each endpoint
 * does its work over the data folder or over what was posted to it. Started by the host start
 * (AppStart) and the tests; ApiConfig.host points the app at {@link #url()}. Paths under
 * /files/ are served as the data folder's files (e.g. the store's APKs). Run alone with
 * {@code java server.StandInServer [port] [data folder]}.
 */
public class StandInServer {

    public static final int CODE_SUCCESS = 0;
    public static final int CODE_ERROR = -1;
    public static final int CODE_AUTH_FAILED = -10006;

    /** One endpoint: answers a call with the envelope's msg, or throws {@link Failure}. */
    public interface Endpoint {
        Object handle(Call call) throws Exception;
    }

    /** An answer with a code other than success. */
    public static class Failure extends Exception {
        public final int code;

        public Failure(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** A request: method, path, query and body parameters (JSON or form), headers. */
    public static class Call {
        public final String method;
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, String> headers = new LinkedHashMap<>();
        public JsonObject json;
        /** The request body as sent (e.g. a JSON array). */
        public String body;

        Call(String method, String path) {
            this.method = method;
            this.path = path;
        }

        public String param(String name) {
            return params.get(name);
        }

        public int intParam(String name, int fallback) {
            try {
                return Integer.parseInt(params.get(name));
            } catch (Exception e) {
                return fallback;
            }
        }

        /** The signed common parameters the client sends in H-Common-Param (empty if none). */
        public JsonObject commonParams() {
            try {
                return JsonParser.parseString(headers.get("h-common-param")).getAsJsonObject();
            } catch (Exception e) {
                return new JsonObject();
            }
        }
    }

    /** An answer sent as it is, outside the envelope: an outside service's own format. */
    public static class Raw {
        final String contentType;
        final String body;

        public Raw(String contentType, String body) {
            this.contentType = contentType;
            this.body = body;
        }
    }

    private final Gson gson = new Gson();
    private final HttpServer http;
    private final File dataDir;
    private final Map<String, Endpoint> endpoints = new LinkedHashMap<>();

    public StandInServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        AcHomeEndpoints.register(this);
        CoreEndpoints.register(this);
        AppListEndpoints.register(this);
        AcDetailEndpoints.register(this);
        AppCenterManagerEndpoints.register(this);
        WeatherEndpoints.register(this);
        UserEndpoints.register(this);
        MultiAppEndpoints.register(this);
        ThemeStoreEndpoints.register(this);
        LeftPageEndpoints.register(this);
        SearchEndpoints.register(this);
    }

    public void route(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    public File dataFile(String name) {
        return new File(dataDir, name);
    }

    /** A JSON file of the data folder. */
    public JsonElement readData(String name) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(dataFile(name).toPath()),
                StandardCharsets.UTF_8));
    }

    public StandInServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    /** The address to give ApiConfig.host, e.g. http://127.0.0.1:40123. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    private void serve(HttpExchange exchange) throws IOException {
        Call call = new Call(exchange.getRequestMethod(), exchange.getRequestURI().getPath());
        for (Map.Entry<String, java.util.List<String>> h : exchange.getRequestHeaders().entrySet()) {
            call.headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
        }
        parseForm(exchange.getRequestURI().getRawQuery(), call.params);
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        call.body = body;
        String type = call.headers.getOrDefault("content-type", "");
        if (body.trim().startsWith("{")) {
            call.json = JsonParser.parseString(body).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : call.json.entrySet()) {
                JsonElement v = e.getValue();
                call.params.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
            }
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(body, call.params);
        }
        File file = call.path.startsWith("/files/") || call.path.startsWith("/themes/files/")
                ? dataFile(call.path.substring(1)) : null;
        if (file != null && file.isFile()) {
            byte[] bytes = Files.readAllBytes(file.toPath());
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(bytes);
            }
            return;
        }
        int status = 200;
        JsonObject reply = new JsonObject();
        Endpoint endpoint = endpoints.get(call.path);
        try {
            if (endpoint == null) {
                status = 404;
                throw new Failure(CODE_ERROR, "no endpoint " + call.path);
            }
            Object answer = endpoint.handle(call);
            if (answer instanceof Raw) {
                byte[] raw = ((Raw) answer).body.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", ((Raw) answer).contentType);
                exchange.sendResponseHeaders(200, raw.length);
                try (OutputStream os = exchange.getResponseBody()) {
                    os.write(raw);
                }
                return;
            }
            reply.addProperty("code", CODE_SUCCESS);
            reply.add("msg", gson.toJsonTree(answer));
        } catch (Failure f) {
            reply.addProperty("code", f.code);
            reply.addProperty("msg", f.getMessage());
        } catch (Exception e) {
            status = 500;
            reply.addProperty("code", CODE_ERROR);
            reply.addProperty("msg", String.valueOf(e));
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                    URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File data = new File(args.length > 1 ? args[1] : "stubs/server/data");
        System.out.println("stand-in server at " + new StandInServer(port, data).start().url());
    }
}
