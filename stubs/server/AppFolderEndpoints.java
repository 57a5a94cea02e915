package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;

/**
 * Stand-in server endpoints of the launcher's folder recommendations (/client/appFolder/*): the
 * store catalogue's apps (data/appstore/*.json with an "apps" list) grouped by category, an app's
 * category being the tag of its parent category (or of its category), and the web apps of each
 * category in data/folders/webapps.json.
 */
class AppFolderEndpoints {

    private static final String FOLDER = "/client/appFolder";

    static void register(StandInServer server) {
        server.route(FOLDER + "/getApp", call -> apps(server, call));
        server.route(FOLDER + "/getByPackage", call -> byPackage(server, call));
        server.route(FOLDER + "/getWebApp", call -> webApps(server, call));
    }

    private static JsonArray catalogue(StandInServer server) throws Exception {
        JsonArray apps = new JsonArray();
        File[] files = server.dataFile("appstore").listFiles((dir, name) -> name.endsWith(".json"));
        for (File file : files == null ? new File[0] : files) {
            JsonElement data = AcDetailEndpoints.absolute(server.readData("appstore/" + file.getName()), server.url());
            if (data.isJsonObject() && data.getAsJsonObject().has("apps")) {
                apps.addAll(data.getAsJsonObject().getAsJsonArray("apps"));
            }
        }
        return apps;
    }

    /** The tag of the app's parent category, else of its category, else null. */
    private static String category(JsonObject app) {
        JsonObject cate = app.has("cate") ? app.getAsJsonObject("cate") : null;
        if (cate == null) {
            return null;
        }
        if (cate.has("parentCate") && cate.getAsJsonObject("parentCate").has("tag")) {
            return cate.getAsJsonObject("parentCate").get("tag").getAsString();
        }
        return cate.has("tag") ? cate.get("tag").getAsString() : null;
    }

    private static JsonArray apps(StandInServer server, StandInServer.Call call) throws Exception {
        String alias = call.param("folderAlias");
        int start = call.intParam("start", 0);
        int limit = call.intParam("limit", 50);
        JsonArray out = new JsonArray();
        int index = 0;
        for (JsonElement e : catalogue(server)) {
            JsonObject app = e.getAsJsonObject();
            if (alias == null || !alias.equals(category(app))) {
                continue;
            }
            if (index++ < start || out.size() >= limit) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.add("title", app.get("title"));
            item.add("icon", app.get("icon"));
            item.add("packageName", app.get("packageName"));
            out.add(item);
        }
        return out;
    }

    private static JsonObject byPackage(StandInServer server, StandInServer.Call call) throws Exception {
        for (JsonElement e : catalogue(server)) {
            JsonObject app = e.getAsJsonObject();
            String category = category(app);
            if (category != null && app.get("packageName").getAsString().equals(call.param("packageName"))) {
                JsonObject answer = new JsonObject();
                answer.addProperty("alias", category);
                return answer;
            }
        }
        throw new StandInServer.Failure(StandInServer.CODE_ERROR, "no category for " + call.param("packageName"));
    }

    private static JsonObject webApps(StandInServer server, StandInServer.Call call) throws Exception {
        JsonObject all = AcDetailEndpoints.absolute(server.readData("folders/webapps.json"), server.url()).getAsJsonObject();
        String alias = call.param("folderAlias");
        JsonObject answer = new JsonObject();
        answer.add("shows", alias != null && all.has(alias) ? all.get(alias) : new JsonArray());
        return answer;
    }
}
