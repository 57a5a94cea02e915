package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server endpoints of the app center's ranking, category and cloud-app lists (group B),
 * over data/appstore/lists.json: ranking tabs and categories, each naming its apps by package
 * from the store's app catalogue (data/appstore/acdet_apps.json, the one the detail page reads),
 * and web-app categories with their web apps. Lists page by start and limit. The search's
 * /ldapi/app/classify classifies the posted apps and lists the web apps.
 */
class AppListEndpoints {

    private static final String STORE = "/client/appStore";
    private static final String DATA = "appstore/lists.json";
    private static final String CATALOGUE = "appstore/acdet_apps.json";

    static void register(StandInServer server) {
        server.route(STORE + "/rank/getAll", call -> rankTabs(server));
        server.route(STORE + "/rank/get", call -> rankApps(server, call, "id"));
        server.route(STORE + "/rank/getByAlias", call -> rankApps(server, call, "alias"));
        server.route(STORE + "/cate/getAll", call -> cates(server, call));
        server.route(STORE + "/cate/getByName", call -> cateApps(server, call));
        server.route(STORE + "/webapp/cate/getAll", call -> webCates(server));
        server.route(STORE + "/webapp/cate/getByName", call -> webApps(server, call));
        server.route("/ldapi/app/classify", call -> classify(server, call));
    }

    private static JsonObject data(StandInServer server) throws Exception {
        return server.readData(DATA).getAsJsonObject();
    }

    /** GET: [{id, name}] of every ranking tab. */
    private static Object rankTabs(StandInServer server) throws Exception {
        JsonArray tabs = new JsonArray();
        for (JsonElement rank : data(server).getAsJsonArray("ranks")) {
            JsonObject tab = new JsonObject();
            tab.add("id", rank.getAsJsonObject().get("id"));
            tab.add("name", rank.getAsJsonObject().get("name"));
            tabs.add(tab);
        }
        return tabs;
    }

    /** {id | alias, start, limit}: {total, list} of the ranking's apps in rank order. */
    private static Object rankApps(StandInServer server, StandInServer.Call call, String key)
            throws Exception {
        JsonObject data = data(server);
        String wanted = call.param(key);
        JsonArray packages = null;
        if ("alias".equals(key)) {
            JsonObject aliases = data.getAsJsonObject("rankAliases");
            packages = wanted != null && aliases.has(wanted) ? aliases.getAsJsonArray(wanted) : null;
        } else {
            for (JsonElement rank : data.getAsJsonArray("ranks")) {
                if (rank.getAsJsonObject().get("id").getAsString().equals(wanted)) {
                    packages = rank.getAsJsonObject().getAsJsonArray("apps");
                }
            }
        }
        if (packages == null) {
            throw new StandInServer.Failure(StandInServer.CODE_ERROR, "no ranking " + key + "=" + wanted);
        }
        List<Map<String, Object>> apps = apps(server, packages);
        for (int i = 0; i < apps.size(); i++) {
            apps.get(i).put("orderNo", i + 1);
        }
        return page(call, apps);
    }

    /**
     * {tag, start, limit}: the categories of that tag (all without one), with their
     * sub-categories, the picture an address here.
     */
    private static Object cates(StandInServer server, StandInServer.Call call) throws Exception {
        String tag = call.param("tag");
        List<JsonElement> found = new ArrayList<>();
        for (JsonElement cate : data(server).getAsJsonArray("cates")) {
            JsonObject shown = cate.getAsJsonObject();
            if (tag == null || tag.equals(shown.get("tag").getAsString())) {
                shown.addProperty("icon", server.url() + shown.get("icon").getAsString());
                found.add(shown);
            }
        }
        return slice(call, found);
    }

    /**
     * {name, start, limit}: {total, list} of the apps of the sub-category so named, or of all
     * sub-categories of the category so named.
     */
    private static Object cateApps(StandInServer server, StandInServer.Call call) throws Exception {
        String name = call.param("name");
        JsonArray packages = new JsonArray();
        for (JsonElement element : data(server).getAsJsonArray("cates")) {
            boolean whole = element.getAsJsonObject().get("name").getAsString().equals(name);
            for (JsonElement sub : element.getAsJsonObject().getAsJsonArray("subCates")) {
                if (whole || sub.getAsJsonObject().get("name").getAsString().equals(name)) {
                    packages.addAll(sub.getAsJsonObject().getAsJsonArray("apps"));
                }
            }
        }
        return page(call, apps(server, packages));
    }

    /** GET: [{id, name}] of every web-app category. */
    private static Object webCates(StandInServer server) throws Exception {
        JsonArray cates = new JsonArray();
        for (JsonElement element : data(server).getAsJsonArray("webCates")) {
            JsonObject cate = new JsonObject();
            cate.add("id", element.getAsJsonObject().get("id"));
            cate.add("name", element.getAsJsonObject().get("name"));
            cates.add(cate);
        }
        return cates;
    }

    /** {name, start, limit}: {total, list} of that category's web apps, with their addresses here. */
    private static Object webApps(StandInServer server, StandInServer.Call call) throws Exception {
        List<Map<String, Object>> apps = new ArrayList<>();
        for (JsonElement element : data(server).getAsJsonArray("webCates")) {
            if (element.getAsJsonObject().get("name").getAsString().equals(call.param("name"))) {
                for (JsonElement web : element.getAsJsonObject().getAsJsonArray("apps")) {
                    Map<String, Object> app = new LinkedHashMap<>();
                    app.put("id", web.getAsJsonObject().get("id").getAsInt());
                    app.put("title", web.getAsJsonObject().get("title").getAsString());
                    app.put("url", server.url() + web.getAsJsonObject().get("path").getAsString());
                    apps.add(app);
                }
            }
        }
        return page(call, apps);
    }

    /**
     * POST {isFull, apps: [{name, pkgId}]}: {local, web}, each posted app with its category,
     * downloads and version from the catalogue (none when the store hasn't it), and every web app
     * of the web-app categories.
     */
    private static Object classify(StandInServer server, StandInServer.Call call) throws Exception {
        JsonArray catalogue = server.readData(CATALOGUE).getAsJsonObject().getAsJsonArray("apps");
        List<Map<String, Object>> local = new ArrayList<>();
        JsonArray posted = call.json == null || !call.json.has("apps") ? new JsonArray() : call.json.getAsJsonArray("apps");
        for (JsonElement element : posted) {
            JsonObject store = null;
            for (JsonElement app : catalogue) {
                if (app.getAsJsonObject().get("packageName").equals(element.getAsJsonObject().get("pkgId"))) {
                    store = app.getAsJsonObject();
                }
            }
            Map<String, Object> app = new LinkedHashMap<>();
            app.put("pkgId", element.getAsJsonObject().get("pkgId").getAsString());
            app.put("name", element.getAsJsonObject().get("name").getAsString());
            app.put("category", store == null ? "" : store.getAsJsonObject("cate").get("name").getAsString());
            app.put("isPartner", store != null);
            app.put("revision", store == null ? "0" : store.get("versionCode").getAsString());
            app.put("downloads", store == null ? 0 : store.get("downloadTotal").getAsLong());
            local.add(app);
        }
        List<Map<String, Object>> web = new ArrayList<>();
        for (JsonElement cate : data(server).getAsJsonArray("webCates")) {
            for (JsonElement element : cate.getAsJsonObject().getAsJsonArray("apps")) {
                JsonObject found = element.getAsJsonObject();
                Map<String, Object> app = new LinkedHashMap<>();
                app.put("id", found.get("id").getAsString());
                app.put("category", cate.getAsJsonObject().get("name").getAsString());
                app.put("isPartner", false);
                app.put("url", server.url() + found.get("path").getAsString());
                app.put("name", found.get("title").getAsString());
                app.put("desc", found.get("desc").getAsString());
                app.put("icon", server.url() + found.get("icon").getAsString());
                app.put("revision", "0");
                web.add(app);
            }
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("local", local);
        reply.put("web", web);
        return reply;
    }

    /** The catalogue's apps of these packages, in their order, as the store lists them. */
    private static List<Map<String, Object>> apps(StandInServer server, JsonArray packages)
            throws Exception {
        JsonArray catalogue = server.readData(CATALOGUE).getAsJsonObject().getAsJsonArray("apps");
        List<Map<String, Object>> apps = new ArrayList<>();
        for (JsonElement pkg : packages) {
            for (JsonElement element : catalogue) {
                JsonObject app = element.getAsJsonObject();
                if (app.get("packageName").getAsString().equals(pkg.getAsString())) {
                    Map<String, Object> item = new LinkedHashMap<>();
                    for (String field : new String[]{"id", "versionCode", "size", "point"}) {
                        item.put(field, app.get(field).getAsLong());
                    }
                    for (String field : new String[]{"title", "tagline", "packageName", "versionName", "downloadTotal"}) {
                        item.put(field, app.get(field).getAsString());
                    }
                    item.put("icon", server.url() + app.get("icon").getAsString());
                    item.put("downloadUrl", server.url() + app.get("downloadUrl").getAsString());
                    item.put("appShow", 1);
                    apps.add(item);
                }
            }
        }
        return apps;
    }

    private static Map<String, Object> page(StandInServer.Call call, List<Map<String, Object>> all) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("total", all.size());
        reply.put("list", slice(call, all));
        return reply;
    }

    private static <T> List<T> slice(StandInServer.Call call, List<T> all) {
        int start = Math.max(0, Math.min(call.intParam("start", 0), all.size()));
        int end = Math.min(all.size(), start + Math.max(0, call.intParam("limit", all.size())));
        return new ArrayList<>(all.subList(start, end));
    }
}
