package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in server endpoints of the left page (card pool), over data/leftpage/: the modules a user
 * can subscribe to and the user's subscription and card settings (kept per signed-in user id, in
 * memory), the composite card, the recommended cards by module type with paging, and the stock
 * card (the outside stock service can't be had). Paths under /files/ become addresses of this
 * server; an item's "data" object is sent as the JSON string the app parses.
 */
class LeftPageEndpoints {

    private static final String DATA = "leftpage/leftpage.json";

    /** Per user id: module id to subscribed (1/0). */
    private static final Map<String, Map<String, Integer>> subscriptions = new HashMap<>();
    /** Per user id: {cardStyle, compressMode}. */
    private static final Map<String, JsonObject> configs = new HashMap<>();

    static void register(StandInServer server) {
        server.route("/leftPage/module/user", call -> modules(server, call));
        server.route("/leftPage/module/subscribe/save", LeftPageEndpoints::saveSubscription);
        server.route("/leftPage/content/zonghe", call -> files(server, data(server).get("zonghe")));
        server.route("/leftPage/content/recommend/refresh", call -> recommend(server, call, false));
        server.route("/leftPage/content/recommend", call -> recommend(server, call, true));
        server.route("/user/config/get", call -> config(call));
        server.route("/user/config/save", LeftPageEndpoints::saveConfig);
        server.route("/stock", call -> files(server, data(server).get("stock")));
    }

    private static JsonObject data(StandInServer server) throws Exception {
        return server.readData(DATA).getAsJsonObject();
    }

    private static String user(StandInServer.Call call) {
        JsonElement uid = call.commonParams().get("uid");
        return uid == null || uid.isJsonNull() ? "" : uid.getAsString();
    }

    /** [LeftPageModule]: every module, subscribed as the user chose, else as its default. */
    private static Object modules(StandInServer server, StandInServer.Call call) throws Exception {
        Map<String, Integer> chosen = subscriptions.getOrDefault(user(call), new HashMap<>());
        JsonArray modules = data(server).getAsJsonArray("modules");
        for (JsonElement element : modules) {
            JsonObject module = element.getAsJsonObject();
            String id = module.get("id").getAsString();
            boolean byDefault = module.has("isDefault") && module.get("isDefault").getAsBoolean();
            module.addProperty("openStatus", chosen.getOrDefault(id, byDefault ? 1 : 0));
        }
        return modules;
    }

    /** Body [{moduleId, subscribed}]: kept for the signed-in user. */
    private static Object saveSubscription(StandInServer.Call call) throws Exception {
        String user = user(call);
        if (user.isEmpty()) {
            throw new StandInServer.Failure(StandInServer.CODE_ERROR, "not signed in");
        }
        Map<String, Integer> chosen = subscriptions.computeIfAbsent(user, k -> new HashMap<>());
        for (JsonElement element : JsonParser.parseString(call.body).getAsJsonArray()) {
            JsonObject entry = element.getAsJsonObject();
            chosen.put(entry.get("moduleId").getAsString(), entry.get("subscribed").getAsInt());
        }
        return "ok";
    }

    /**
     * Refresh, body [{type}]: {timestamp, returnParam, list} with each type's first album, in the
     * order asked. More, body {timestamp, returnParam, list: [{type, contId}]}: each type's album
     * after contId (none when the type has no more).
     */
    private static Object recommend(StandInServer server, StandInServer.Call call, boolean more)
            throws Exception {
        JsonObject albums = data(server).getAsJsonObject("albums");
        JsonArray asked = more ? call.json.getAsJsonArray("list")
                : JsonParser.parseString(call.body).getAsJsonArray();
        JsonArray list = new JsonArray();
        for (JsonElement element : asked) {
            JsonObject entry = element.getAsJsonObject();
            String type = entry.get("type").getAsString();
            if (!albums.has(type)) {
                continue;
            }
            JsonArray ofType = albums.getAsJsonArray(type);
            int next = 0;
            if (more) {
                next = ofType.size();
                for (int i = 0; i < ofType.size(); i++) {
                    if (ofType.get(i).getAsJsonObject().get("id").getAsString()
                            .equals(entry.get("contId").getAsString())) {
                        next = i + 1;
                    }
                }
            }
            if (next < ofType.size()) {
                JsonObject album = ofType.get(next).getAsJsonObject();
                album.addProperty("module", type);
                list.add(files(server, album));
            }
        }
        JsonObject page = new JsonObject();
        page.addProperty("timestamp", String.valueOf(System.currentTimeMillis()));
        page.addProperty("returnParam", more ? "more" : "refresh");
        page.add("list", list);
        return page;
    }

    private static Object config(StandInServer.Call call) {
        JsonObject config = configs.get(user(call));
        if (config == null) {
            config = new JsonObject();
            config.addProperty("cardStyle", 1);
            config.addProperty("compressMode", 0);
        }
        return config;
    }

    /** {cardStyle, compressMode}: kept for the signed-in user. */
    private static Object saveConfig(StandInServer.Call call) throws Exception {
        String user = user(call);
        if (user.isEmpty()) {
            throw new StandInServer.Failure(StandInServer.CODE_ERROR, "not signed in");
        }
        JsonObject config = new JsonObject();
        config.addProperty("cardStyle", call.intParam("cardStyle", 1));
        config.addProperty("compressMode", call.intParam("compressMode", 0));
        configs.put(user, config);
        return "ok";
    }

    /** Paths under /files/ as this server's addresses; an object under "data" as its JSON text. */
    private static JsonElement files(StandInServer server, JsonElement element) {
        if (element.isJsonPrimitive() && element.getAsString().startsWith("/files/")) {
            return new JsonPrimitive(server.url() + element.getAsString());
        }
        if (element.isJsonArray()) {
            JsonArray copy = new JsonArray();
            for (JsonElement e : element.getAsJsonArray()) {
                copy.add(files(server, e));
            }
            return copy;
        }
        if (element.isJsonObject()) {
            JsonObject copy = new JsonObject();
            for (Map.Entry<String, JsonElement> e : element.getAsJsonObject().entrySet()) {
                JsonElement value = files(server, e.getValue());
                copy.add(e.getKey(), "data".equals(e.getKey()) && value.isJsonObject()
                        ? new JsonPrimitive(value.toString()) : value);
            }
            return copy;
        }
        return element;
    }
}
