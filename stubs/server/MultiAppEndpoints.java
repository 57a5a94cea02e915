package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the server side of multi-app (data/multiapp/): the VIP check before cloning,
 * launching a clone, a VIP icon pack or a VIP theme (/client/user/auth/chk and its v2 path)
 * passes only for a user that a test's own call has made VIP (UserEndpoints.setVip), and refuses
 * anyone else with the goods on offer; orders (a billing service is not rebuilt) are kept and
 * stay unpaid (state "1"), since nothing here takes a payment; the change-icon panel's icon
 * packages and their icons (/client/fs_app_icon/pkgs, /items).
 */
public class MultiAppEndpoints {
    private static final String GOODS = "multiapp/goods.json";
    private static final String ICONS = "multiapp/icon_packs.json";
    private static final String PAY = "/fs_client_api/client";
    /** Order state of an order not paid (only "2" counts as paid). */
    static final String UNPAID = "1";

    private static final Map<String, String> orders = new LinkedHashMap<>();
    private static int lastOrder;

    static void register(StandInServer server) {
        server.route("/client/user/auth/chk", call -> authCheck(server, call));
        server.route("/client/v2/user/auth/chk", call -> authCheck(server, call));
        server.route(PAY + "/order/pay/order", call -> order(server, call));
        server.route(PAY + "/order/payResult", MultiAppEndpoints::payResult);
        server.route(PAY + "/wxPay/unifiedOrder", MultiAppEndpoints::weChatOrder);
        server.route("/client/fs_app_icon/pkgs", call -> iconPackages(server));
        server.route("/client/fs_app_icon/items", call -> icons(server, call));
    }

    /** POST {tag, pkgName, fsId, apkName}: code "0" for a VIP caller, else the refusal and the goods. */
    private static Object authCheck(StandInServer server, StandInServer.Call call) throws java.io.IOException {
        JsonObject data = server.readData(GOODS).getAsJsonObject();
        JsonObject answer = new JsonObject();
        boolean vip = UserEndpoints.isVip(call);
        answer.addProperty("code", vip ? "0" : "1");
        answer.addProperty("msg", vip ? "ok" : data.get("refusal").getAsString());
        answer.add("goods", vip ? new JsonArray() : data.getAsJsonArray("goods"));
        return answer;
    }

    /** POST {apkName, pkgName, fsId, g_sn}: a new unpaid order for the goods; the client picks WeChat (its SDK) or Alipay (payType 12). */
    private static synchronized Object order(StandInServer server, StandInServer.Call call)
            throws Exception {
        JsonObject prices = server.readData(GOODS).getAsJsonObject().getAsJsonObject("prices");
        String goods = call.param("g_sn");
        if (goods == null || !prices.has(goods)) {
            throw new StandInServer.Failure(StandInServer.CODE_ERROR, "no such goods");
        }
        String orderNo = "SI" + (++lastOrder);
        orders.put(orderNo, UNPAID);
        JsonObject info = new JsonObject();
        info.addProperty("id", lastOrder);
        int cents = prices.get(goods).getAsInt();
        info.addProperty("amount", cents);
        info.addProperty("totalAmount", cents / 100.0);
        info.addProperty("subject", goods);
        info.addProperty("body", call.param("apkName"));
        info.addProperty("orderNo", orderNo);
        info.addProperty("notifyUrl", server.url() + PAY + "/order/notify");
        info.addProperty("appId", "stand-in");
        info.addProperty("appKey", "stand-in");
        info.addProperty("alipayInfo", "orderNo=" + orderNo);
        info.addProperty("payType", 12);
        return info;
    }

    /** POST {orderNo}: the order's state. */
    private static synchronized Object payResult(StandInServer.Call call) throws StandInServer.Failure {
        JsonObject result = new JsonObject();
        result.addProperty("state", orders.get(knownOrder(call)));
        result.addProperty("orderNo", call.param("orderNo"));
        return result;
    }

    /** POST {orderNo}: a WeChat prepay order for it. */
    private static synchronized Object weChatOrder(StandInServer.Call call) throws StandInServer.Failure {
        String orderNo = knownOrder(call);
        JsonObject info = new JsonObject();
        info.addProperty("appid", "wx_stand_in");
        info.addProperty("partnerid", "stand-in");
        info.addProperty("prepayid", "prepay_" + orderNo);
        info.addProperty("noncestr", orderNo);
        info.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        info.addProperty("sign", "unsigned");
        return info;
    }

    private static String knownOrder(StandInServer.Call call) throws StandInServer.Failure {
        String orderNo = call.param("orderNo");
        if (!orders.containsKey(orderNo)) {
            throw new StandInServer.Failure(StandInServer.CODE_ERROR, "no such order");
        }
        return orderNo;
    }

    private static Object iconPackages(StandInServer server) throws java.io.IOException {
        JsonArray packages = new JsonArray();
        for (JsonElement element : server.readData(ICONS).getAsJsonObject().getAsJsonArray("pkgs")) {
            JsonObject pkg = element.getAsJsonObject().deepCopy();
            pkg.addProperty("icon", server.url() + pkg.get("icon").getAsString());
            packages.add(pkg);
        }
        return packages;
    }

    /** POST {pid}: the package's icons. */
    private static Object icons(StandInServer server, StandInServer.Call call) throws Exception {
        JsonObject items = server.readData(ICONS).getAsJsonObject().getAsJsonObject("items");
        String pid = call.param("pid");
        if (pid == null || !items.has(pid)) {
            throw new StandInServer.Failure(StandInServer.CODE_ERROR, "no such icon package");
        }
        JsonArray icons = new JsonArray();
        for (JsonElement path : items.getAsJsonArray(pid)) {
            JsonObject item = new JsonObject();
            item.addProperty("icon", server.url() + path.getAsString());
            icons.add(item);
        }
        return icons;
    }
}
