package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server endpoints of the app center's home (group A), over data/appstore/home.json:
 * the home modules (navigation cards) and the app lists by alias (banner, hot, recommend and the
 * modules' own aliases), each list item built from the app catalogue. Paths under /files/ become
 * addresses of this server, which serves them as files (icons, pictures, APKs).
 */
class AcHomeEndpoints {

    private static final String STORE = "/client/appStore";
    private static final String DATA = "appstore/home.json";

    static void register(StandInServer server) {
        server.route(STORE + "/module/getAll", call -> modules(server));
        server.route(STORE + "/module/getByAlias", call -> byAlias(server, call));
    }

    /** GET: [{id, alias, title, tagline, icon}] of every home module. */
    private static Object modules(StandInServer server) throws Exception {
        List<Map<String, Object>> modules = new ArrayList<>();
        for (JsonElement element : server.readData(DATA).getAsJsonObject().getAsJsonArray("modules")) {
            JsonObject module = element.getAsJsonObject();
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", module.get("id").getAsInt());
            for (String field : new String[]{"alias", "title", "tagline"}) {
                item.put(field, module.get(field).getAsString());
            }
            item.put("icon", address(server, module.get("icon").getAsString()));
            modules.add(item);
        }
        return modules;
    }

    /**
     * {alias, tag?, start, limit}: {total, title: {moduleTitle, moduleTagline}, list} of the
     * alias's entries (only those of the tag when one is given), each the catalogue's app with the
     * entry's own fields over it.
     */
    private static Object byAlias(StandInServer server, StandInServer.Call call) throws Exception {
        JsonObject data = server.readData(DATA).getAsJsonObject();
        String alias = call.param("alias");
        JsonObject aliases = data.getAsJsonObject("aliases");
        if (alias == null || !aliases.has(alias)) {
            throw new StandInServer.Failure(StandInServer.CODE_ERROR, "no module alias " + alias);
        }
        JsonObject module = aliases.getAsJsonObject(alias);
        String tag = call.param("tag");
        List<Map<String, Object>> entries = new ArrayList<>();
        for (JsonElement element : module.getAsJsonArray("list")) {
            JsonObject entry = element.getAsJsonObject();
            JsonObject app = find(data, entry.has("packageName") ? entry.get("packageName").getAsString() : null);
            if (tag != null && (app == null || !tag.equals(app.get("tag").getAsString()))) {
                continue;
            }
            Map<String, Object> item = new LinkedHashMap<>();
            if (app != null) {
                copy(server, app, item);
                item.put("icon", server.url() + "/files/achome/" + app.get("packageName").getAsString() + ".png");
                item.put("downloadUrl", server.url() + "/files/achome/" + app.get("packageName").getAsString() + ".apk");
            }
            copy(server, entry, item);
            item.put("appShow", 1);
            item.put("orderNo", entries.size() + 1);
            entries.add(item);
        }
        int start = Math.max(0, Math.min(call.intParam("start", 0), entries.size()));
        int end = Math.min(entries.size(), start + Math.max(0, call.intParam("limit", entries.size())));
        Map<String, Object> title = new LinkedHashMap<>();
        title.put("moduleTitle", module.get("title").getAsString());
        title.put("moduleTagline", module.get("tagline").getAsString());
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("total", entries.size());
        reply.put("title", title);
        reply.put("list", new ArrayList<>(entries.subList(start, end)));
        return reply;
    }

    private static JsonObject find(JsonObject data, String packageName) {
        for (JsonElement element : data.getAsJsonArray("apps")) {
            if (element.getAsJsonObject().get("packageName").getAsString().equals(packageName)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static void copy(StandInServer server, JsonObject from, Map<String, Object> into) {
        for (Map.Entry<String, JsonElement> field : from.entrySet()) {
            JsonElement value = field.getValue();
            if (field.getKey().equals("tag")) {
                continue;
            }
            if (value.getAsJsonPrimitive().isNumber()) {
                into.put(field.getKey(), value.getAsLong());
            } else {
                into.put(field.getKey(), address(server, value.getAsString()));
            }
        }
    }

    private static String address(StandInServer server, String value) {
        return value.startsWith("/files/") ? server.url() + value : value;
    }
}
