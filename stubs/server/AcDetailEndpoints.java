package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in server endpoints of the app center's detail page and store search, over the app
 * catalogue data/appstore/acdet_apps.json (apps in the detail answer's shape; "bound" lists the
 * package names of an app's bundled apps). Paths under /files/ in the data become addresses of
 * this server, which serves them as files.
 */
class AcDetailEndpoints {

    private static final String STORE = "/client/appStore";

    static void register(StandInServer server) {
        server.route(STORE + "/get", call -> detail(server, call));
        server.route(STORE + "/hotSearch", call -> hotSearch(server));
        server.route(STORE + "/search", call -> search(server, call, true));
        server.route(STORE + "/searchForRelat", call -> search(server, call, false));
        server.route(STORE + "/associateWord", call -> associate(server, call));
        server.route(STORE + "/getHotWords", call -> catalogue(server).get("hotWord"));
    }

    /** The catalogue, its /files/ paths made addresses of this server. */
    private static JsonObject catalogue(StandInServer server) throws Exception {
        return (JsonObject) absolute(server.readData("appstore/acdet_apps.json"), server.url());
    }

    /** The data's paths of served files (under /files/ or /themes/files/) made addresses of this server. */
    static JsonElement absolute(JsonElement e, String url) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) {
                m.setValue(absolute(m.getValue(), url));
            }
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) {
                a.set(i, absolute(a.get(i), url));
            }
        } else if (e.isJsonPrimitive() && (e.getAsString().startsWith("/files/") || e.getAsString().startsWith("/themes/files/"))) {
            return new JsonPrimitive(url + e.getAsString());
        }
        return e;
    }

    private static JsonObject find(JsonObject catalogue, String packageName) {
        for (JsonElement app : catalogue.getAsJsonArray("apps")) {
            JsonElement name = app.getAsJsonObject().get("packageName");
            if (name != null && name.getAsString().equals(packageName)) {
                return app.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * An app of another catalogue of the store (data/appstore/*.json with an "apps" list), its
     * detail filled from what it has: icon and APK are the files named after its package under
     * files/, the placeholder icon where it has none.
     */
    private static JsonObject findElsewhere(StandInServer server, String packageName)
            throws Exception {
        File[] files = server.dataFile("appstore").listFiles((dir, name) -> name.endsWith(".json"));
        for (File file : files == null ? new File[0] : files) {
            JsonElement data = server.readData("appstore/" + file.getName());
            JsonObject app = data.isJsonObject() && data.getAsJsonObject().has("apps")
                    ? find(data.getAsJsonObject(), packageName) : null;
            if (app == null) {
                continue;
            }
            String icon = named(server.dataFile("files"), "/files/", packageName + ".png");
            String apk = named(server.dataFile("files"), "/files/", packageName + ".apk");
            if (!app.has("icon")) {
                app.addProperty("icon", icon != null ? icon : "/files/appstore/icon_default.png");
            }
            if (!app.has("downloadUrl") && apk != null) {
                app.addProperty("downloadUrl", apk);
            }
            String tagline = app.has("tagline") ? app.get("tagline").getAsString() : "";
            app.addProperty("description", tagline);
            app.addProperty("updateTime", "");
            if (!app.has("versionName")) {
                app.addProperty("versionName", app.get("versionCode").getAsString());
            }
            JsonObject image = new JsonObject();
            image.addProperty("type", "icon");
            image.add("url", app.get("icon"));
            JsonArray images = new JsonArray();
            images.add(image);
            app.add("images", images);
            app.remove("cate");
            return (JsonObject) absolute(app, server.url());
        }
        return null;
    }

    /** The /files/... path of the file of that name under the folder (at path), or null. */
    private static String named(File folder, String path, String name) {
        File[] inside = folder.listFiles();
        for (File f : inside == null ? new File[0] : inside) {
            String found = f.isDirectory() ? named(f, path + f.getName() + "/", name)
                    : f.getName().equals(name) ? path + name : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** POST packageName: the app's detail with its bundled apps. */
    private static Object detail(StandInServer server, StandInServer.Call call) throws Exception {
        JsonObject catalogue = catalogue(server);
        JsonObject app = find(catalogue, call.param("packageName"));
        if (app == null) {
            app = findElsewhere(server, call.param("packageName"));
        }
        if (app == null) {
            throw new StandInServer.Failure(StandInServer.CODE_ERROR,
                    "no app " + call.param("packageName"));
        }
        JsonArray bound = new JsonArray();
        if (app.has("bound")) {
            for (JsonElement name : app.getAsJsonArray("bound")) {
                JsonObject other = find(catalogue, name.getAsString());
                if (other != null) {
                    bound.add(other);
                }
            }
        }
        app.add("boundApps", bound);
        return app;
    }

    /** GET: the recommended apps of the empty search page. */
    private static Object hotSearch(StandInServer server) throws Exception {
        JsonObject catalogue = catalogue(server);
        List<JsonObject> hot = new ArrayList<>();
        for (JsonElement name : catalogue.getAsJsonArray("hotSearch")) {
            hot.add(toSearch(find(catalogue, name.getAsString())));
        }
        return lists(hot, null);
    }

    /**
     * POST keyWord, curPage, pageSize: apps whose title holds the word (first page of /search
     * only) and, paged, the related ones whose tagline or description holds it.
     */
    private static Object search(StandInServer server, StandInServer.Call call, boolean withRecom)
            throws Exception {
        String word = String.valueOf(call.param("keyWord")).toLowerCase(Locale.ROOT);
        List<JsonObject> recom = new ArrayList<>();
        List<JsonObject> relate = new ArrayList<>();
        for (JsonElement e : catalogue(server).getAsJsonArray("apps")) {
            JsonObject app = e.getAsJsonObject();
            if (text(app, "title").contains(word)) {
                recom.add(toSearch(app));
            } else if (text(app, "tagline").contains(word) || text(app, "description").contains(word)) {
                relate.add(toSearch(app));
            }
        }
        int size = Math.max(1, call.intParam("pageSize", 20));
        int start = Math.min(relate.size(), call.intParam("curPage", 0) * size);
        relate = relate.subList(start, Math.min(relate.size(), start + size));
        return lists(withRecom ? recom : null, relate);
    }

    /** POST associateWord: [word, [titles that hold it]]. */
    private static Object associate(StandInServer server, StandInServer.Call call) throws Exception {
        String word = String.valueOf(call.param("associateWord"));
        JsonArray titles = new JsonArray();
        for (JsonElement e : catalogue(server).getAsJsonArray("apps")) {
            String title = e.getAsJsonObject().get("title").getAsString();
            if (title.toLowerCase(Locale.ROOT).contains(word.toLowerCase(Locale.ROOT))) {
                titles.add(title);
            }
        }
        JsonArray answer = new JsonArray();
        answer.add(word);
        answer.add(titles);
        return answer;
    }

    private static String text(JsonObject app, String name) {
        return app.has(name) ? app.get(name).getAsString().toLowerCase(Locale.ROOT) : "";
    }

    private static JsonObject lists(List<JsonObject> recom, List<JsonObject> relate) {
        JsonObject dto = new JsonObject();
        if (recom != null) {
            dto.add("recomList", toArray(recom));
        }
        if (relate != null) {
            dto.add("relateList", toArray(relate));
        }
        JsonObject answer = new JsonObject();
        answer.add("zlAppDtoList", dto);
        return answer;
    }

    private static JsonArray toArray(List<JsonObject> apps) {
        JsonArray a = new JsonArray();
        apps.forEach(a::add);
        return a;
    }

    /** An app of the catalogue in the search answer's shape. */
    private static JsonObject toSearch(JsonObject app) {
        JsonObject s = new JsonObject();
        s.add("id", app.get("id"));
        s.add("title", app.get("title"));
        s.add("description", app.get("tagline"));
        s.add("packageName", app.get("packageName"));
        s.add("versionCode", app.get("versionCode"));
        s.add("downloadUrl", app.get("downloadUrl"));
        s.add("imgUrl", app.get("icon"));
        s.addProperty("typId", "0");
        s.addProperty("point", app.has("point") ? app.get("point").getAsInt() : 0);
        s.add("downloadCountStr", app.get("downloadTotal"));
        s.addProperty("bytes", app.get("size").getAsString());
        s.addProperty("awardType", app.has("award")
                ? app.getAsJsonObject("award").get("awardType").getAsString() : "");
        return s;
    }
}
