package server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server endpoints of the app core: usage statistics and the update check.
 */
class CoreEndpoints {

    /** Answer code of /checkUpdate when the client is up to date. */
    static final int CODE_UP_TO_DATE = -21001;

    private final List<Map<String, Object>> stats = new ArrayList<>();

    static void register(StandInServer server) {
        CoreEndpoints core = new CoreEndpoints();
        server.route("/client/stats", core::stats);
        server.route("/checkUpdate", call -> checkUpdate(server, call));
    }

    /**
     * POST {action, content}: stores the record with the sender's imei and token. GET
     * ?action=&start=&limit=: the stored records, filtered by action and paged.
     */
    private synchronized Object stats(StandInServer.Call call) throws StandInServer.Failure {
        String action = call.param("action");
        if ("GET".equals(call.method)) {
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> record : stats) {
                if (action == null || action.equals(record.get("action"))) {
                    found.add(record);
                }
            }
            int start = Math.max(0, Math.min(call.intParam("start", 0), found.size()));
            int end = Math.min(found.size(), start + call.intParam("limit", found.size()));
            return new ArrayList<>(found.subList(start, end));
        }
        if (action == null || action.isEmpty()) {
            throw new StandInServer.Failure(StandInServer.CODE_ERROR, "action missing");
        }
        JsonObject common = call.commonParams();
        Map<String, Object> record = new LinkedHashMap<>();
        record.put("action", action);
        record.put("content", call.param("content"));
        record.put("imei", common.has("imei") ? common.get("imei").getAsString() : null);
        record.put("token", common.has("token") ? common.get("token").getAsString() : null);
        record.put("time", System.currentTimeMillis());
        stats.add(record);
        return "ok";
    }

    /**
     * POST {v_name: "avatarlauncher_<versionCode>"}: the newer version of data/update.json, or
     * CODE_UP_TO_DATE when the client has it already.
     */
    private static Object checkUpdate(StandInServer server, StandInServer.Call call)
            throws Exception {
        String vName = call.param("v_name");
        int versionCode;
        try {
            versionCode = Integer.parseInt(vName.substring(vName.lastIndexOf('_') + 1));
        } catch (Exception e) {
            throw new StandInServer.Failure(StandInServer.CODE_ERROR, "bad v_name " + vName);
        }
        JsonObject latest = server.readData("update.json").getAsJsonObject();
        if (versionCode >= latest.get("versionCode").getAsInt()) {
            throw new StandInServer.Failure(CODE_UP_TO_DATE, "up to date");
        }
        JsonObject msg = new JsonObject();
        msg.add("name", latest.get("name"));
        msg.addProperty("downloadUrl", server.url() + latest.get("downloadPath").getAsString());
        msg.add("changeLog", latest.get("changeLog"));
        return msg;
    }
}
