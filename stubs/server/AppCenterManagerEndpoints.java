package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server endpoints of the app center's manager screens, over data/appstore/acman_manager.json:
 * the store's update check, my rewards, the usage trajectory and the user ranking.
 */
class AppCenterManagerEndpoints {

    private static final String STORE = "/client/appStore";
    private static final String DATA = "appstore/acman_manager.json";

    static void register(StandInServer server) {
        server.route(STORE + "/checkUpdate", call -> checkUpdate(server, call));
        server.route(STORE + "/downloadAward/get", call -> awards(server, call));
        server.route(STORE + "/usrGrowth/rank/search", call -> rankSearch(server, call));
        server.route(STORE + "/usrGrowth/rank/me", call -> rankMe(server, call));
        // The app names these under the host with a doubled slash; the path may arrive either way.
        for (String prefix : new String[] {"//client", "/client", ""}) {
            server.route(prefix + "/useOrbit/getUseOrbitTotal", call -> useTotal(server, call));
            server.route(prefix + "/useOrbit/getUseOrbitList", call -> useList(server, call));
        }
    }

    private static JsonObject data(StandInServer server) throws Exception {
        return server.readData(DATA).getAsJsonObject();
    }

    /** POST {"apps":[{packageName, versionCode}]}: the catalogue's newer versions of the posted apps. */
    private static Object checkUpdate(StandInServer server, StandInServer.Call call) throws Exception {
        if (call.json == null || !call.json.has("apps")) {
            throw new StandInServer.Failure(StandInServer.CODE_ERROR, "apps missing");
        }
        Map<String, JsonObject> catalogue = new LinkedHashMap<>();
        for (JsonElement e : data(server).getAsJsonArray("updates")) {
            catalogue.put(e.getAsJsonObject().get("packageName").getAsString(), e.getAsJsonObject());
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : call.json.getAsJsonArray("apps")) {
            JsonObject app = e.getAsJsonObject();
            JsonObject latest = catalogue.get(app.get("packageName").getAsString());
            if (latest == null || latest.get("versionCode").getAsInt() <= app.get("versionCode").getAsInt()) {
                continue;
            }
            String file = latest.get("file").getAsString();
            JsonObject update = new JsonObject();
            update.add("packageName", latest.get("packageName"));
            update.add("versionCode", latest.get("versionCode"));
            update.add("versionName", latest.get("versionName"));
            update.add("changeLog", latest.get("changeLog"));
            update.addProperty("validDownloadUrl", server.url() + "/files/" + file);
            update.addProperty("bytes", server.dataFile("files/" + file).length());
            found.add(update);
        }
        return found;
    }

    /** POST {start, limit, awardType}: that type's reward records, paged, with their total. */
    private static Object awards(StandInServer server, StandInServer.Call call) throws Exception {
        int type = call.intParam("awardType", -1);
        List<JsonObject> matching = new ArrayList<>();
        for (JsonElement e : data(server).getAsJsonArray("awards")) {
            if (e.getAsJsonObject().get("awardType").getAsInt() == type) {
                matching.add(e.getAsJsonObject());
            }
        }
        int start = Math.max(0, Math.min(call.intParam("start", 0), matching.size()));
        int end = Math.min(matching.size(), start + call.intParam("limit", matching.size()));
        JsonObject page = new JsonObject();
        page.addProperty("total", matching.size());
        JsonArray list = new JsonArray();
        matching.subList(start, end).forEach(list::add);
        page.add("list", list);
        return page;
    }

    /** The count a ranking type orders by: 1 installs, 2 activity. */
    private static String rankField(StandInServer.Call call) throws StandInServer.Failure {
        switch (call.intParam("type", 0)) {
            case 1:
                return "appInstalls";
            case 2:
                return "activity";
            default:
                throw new StandInServer.Failure(StandInServer.CODE_ERROR, "unknown ranking type " + call.param("type"));
        }
    }

    /** The users ordered by the type's count, each with its 1-based rankPosition and a full head image URL. */
    private static List<JsonObject> ranked(StandInServer server, String field) throws Exception {
        List<JsonObject> users = new ArrayList<>();
        for (JsonElement e : data(server).getAsJsonArray("users")) {
            users.add(e.getAsJsonObject().deepCopy());
        }
        users.sort((a, b) -> b.get(field).getAsInt() - a.get(field).getAsInt());
        for (int i = 0; i < users.size(); i++) {
            JsonObject user = users.get(i);
            user.addProperty("rankPosition", i + 1);
            user.addProperty("headImg", server.url() + user.get("headImg").getAsString());
        }
        return users;
    }

    /** POST {type, start, limit}: a page of the ranking. */
    private static Object rankSearch(StandInServer server, StandInServer.Call call) throws Exception {
        List<JsonObject> users = ranked(server, rankField(call));
        int start = Math.max(0, Math.min(call.intParam("start", 0), users.size()));
        int end = Math.min(users.size(), start + call.intParam("limit", users.size()));
        JsonObject page = new JsonObject();
        page.addProperty("total", users.size());
        JsonArray list = new JsonArray();
        for (JsonObject user : users.subList(start, end)) {
            user.remove("uid");
            list.add(user);
        }
        page.add("list", list);
        return page;
    }

    /** POST {type, uid}: that user's place; a user outside the ranking gets the largest position. */
    private static Object rankMe(StandInServer server, StandInServer.Call call) throws Exception {
        String field = rankField(call);
        for (JsonObject user : ranked(server, field)) {
            if (user.get("uid").getAsString().equals(call.param("uid"))) {
                user.remove("uid");
                return user;
            }
        }
        JsonObject me = new JsonObject();
        me.addProperty("nickname", "");
        me.addProperty("rankPosition", Integer.MAX_VALUE);
        me.addProperty(field, 0);
        return me;
    }

    private static JsonArray usage(StandInServer server, StandInServer.Call call) throws Exception {
        JsonObject usage = data(server).getAsJsonObject("usage");
        String uid = call.param("uid");
        return uid != null && usage.has(uid) ? usage.getAsJsonArray(uid) : new JsonArray();
    }

    /** POST {uid}: the user's total use time and the time per app category (as text). */
    private static Object useTotal(StandInServer server, StandInServer.Call call) throws Exception {
        long total = 0;
        Map<String, Long> perCategory = new LinkedHashMap<>();
        for (JsonElement e : usage(server, call)) {
            JsonObject app = e.getAsJsonObject();
            long time = app.get("totalUseTime").getAsLong();
            total += time;
            perCategory.merge(app.get("category").getAsString(), time, Long::sum);
        }
        JsonObject scale = new JsonObject();
        perCategory.forEach((name, time) -> scale.addProperty(name, String.valueOf(time)));
        JsonObject reply = new JsonObject();
        reply.addProperty("totalUseTime", total);
        reply.add("appCategoryScale", scale);
        return reply;
    }

    /** POST {uid}: the user's apps with their use time and first start. */
    private static Object useList(StandInServer server, StandInServer.Call call) throws Exception {
        JsonArray apps = new JsonArray();
        for (JsonElement e : usage(server, call)) {
            JsonObject app = e.getAsJsonObject().deepCopy();
            app.remove("category");
            apps.add(app);
        }
        JsonObject reply = new JsonObject();
        reply.add("useOrbitAppList", apps);
        return reply;
    }
}
