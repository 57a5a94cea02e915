package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in server endpoints of the online theme and wallpaper store (the paths of the app's
 * activity/table/utils/TableApi, under /fs_client_api), over data/themes/store.json: a few themes
 * and wallpapers, each naming its category ("cate"), the tab lists it is on ("tabs": hot, new,
 * vip) and the items shown beside it ("bound"). Lists are paged by start/limit; the ranking is by
 * download count. Priced items (zenPrice) are checked and bought with the caller's zen coins
 * (/userPoint/check answers whether the caller bought one, /userBehavior buys it). Paths under /themes/files/ in the data (placeholder images, theme zips) become
 * addresses of this server, which serves them as files.
 */
class ThemeStoreEndpoints {

    private static final String API = "/fs_client_api/client";

    static void register(StandInServer server) {
        for (String kind : new String[]{"themeOnlineNew", "wallpaperOnline"}) {
            String items = kind.equals("themeOnlineNew") ? "themes" : "wallpapers";
            String cates = kind.equals("themeOnlineNew") ? "themeCates" : "wallpaperCates";
            String bound = kind.equals("themeOnlineNew") ? "boundThemes" : "boundWallpapers";
            server.route(API + "/" + kind + "/tab/getByName", call -> page(call,
                    select(server, items, "tabs", call.param("name"))));
            server.route(API + "/" + kind + "/rank/getByName", call -> page(call, ranked(server, items)));
            server.route(API + "/" + kind + "/cate/getAll", call -> store(server).get(cates));
            server.route(API + "/" + kind + "/cate/get", call -> page(call,
                    select(server, items, "cate", call.param("id"))));
            server.route(API + "/" + kind + "/get", call -> detail(server, items, bound, call.intParam("id", 0)));
        }
        server.route("/fs_client_api/userPoint/check", call -> UserEndpoints.purchased(call,
                call.param("action") + "/" + call.param("relId")));
        server.route("/fs_client_api/userBehavior", call -> purchase(server, call));
    }

    /**
     * The zen-coin purchase: records[0] is {action: 420 theme or 410 wallpaper, data: {themeId or
     * wallpaperId}}; the caller pays the item's zenPrice (UserEndpoints.purchase).
     */
    private static Object purchase(StandInServer server, StandInServer.Call call) throws Exception {
        JsonObject record = call.json.getAsJsonArray("records").get(0).getAsJsonObject();
        int action = record.get("action").getAsInt();
        JsonObject data = record.getAsJsonObject("data");
        String id = (action == 420 ? data.get("themeId") : data.get("wallpaperId")).getAsString();
        JsonObject item = detail(server, action == 420 ? "themes" : "wallpapers", "bound", Integer.parseInt(id));
        UserEndpoints.purchase(call, action + "/" + id, item.get("zenPrice").getAsLong());
        return "ok";
    }

    /** The store, its /themes/files/ paths made addresses of this server. */
    private static JsonObject store(StandInServer server) throws Exception {
        return (JsonObject) AcDetailEndpoints.absolute(server.readData("themes/store.json"), server.url());
    }

    /** The items whose field (a value or a list of values) holds the value. */
    private static List<JsonObject> select(StandInServer server, String items, String field, String value)
            throws Exception {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement item : store(server).getAsJsonArray(items)) {
            JsonElement f = item.getAsJsonObject().get(field);
            boolean match = f.isJsonArray() ? f.getAsJsonArray().contains(new JsonPrimitive(value))
                    : f.getAsString().equals(value);
            if (match) {
                found.add(item.getAsJsonObject());
            }
        }
        return found;
    }

    private static List<JsonObject> ranked(StandInServer server, String items) throws Exception {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement item : store(server).getAsJsonArray(items)) {
            all.add(item.getAsJsonObject());
        }
        all.sort((a, b) -> b.get("downloadCount").getAsInt() - a.get("downloadCount").getAsInt());
        return all;
    }

    /** One page of a list, as the store answers it: {"list": [...]}. */
    private static JsonObject page(StandInServer.Call call, List<JsonObject> items) {
        int start = Math.max(0, call.intParam("start", 0));
        int limit = call.intParam("limit", 10);
        JsonArray list = new JsonArray();
        for (int i = start; i < items.size() && i < start + limit; i++) {
            list.add(items.get(i));
        }
        JsonObject page = new JsonObject();
        page.add("list", list);
        return page;
    }

    /** One item with the items it names in "bound" under the detail's own key. */
    private static JsonObject detail(StandInServer server, String items, String boundKey, int id) throws Exception {
        JsonArray all = store(server).getAsJsonArray(items);
        for (JsonElement item : all) {
            JsonObject found = item.getAsJsonObject();
            if (found.get("id").getAsInt() == id) {
                JsonArray bound = new JsonArray();
                for (JsonElement other : all) {
                    if (found.getAsJsonArray("bound").contains(other.getAsJsonObject().get("id"))) {
                        bound.add(other);
                    }
                }
                found.add(boundKey, bound);
                return found;
            }
        }
        throw new StandInServer.Failure(StandInServer.CODE_ERROR, "no such item: " + id);
    }
}
