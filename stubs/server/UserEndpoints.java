package server;

import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Stand-in for the app server's user account endpoints (a sign-in service is not rebuilt): a plain
 * account store in memory. Registration keeps the user, login checks the MD5 password that the
 * client sends, the SMS code is kept here for a test to read ({@link #smsCode}) and sent
 * nowhere. A user is VIP only when a test's own call sets it ({@link #setVip}); the review of a
 * "high praise" screenshot is decided only by a test's call ({@link #reviewEval}); zen coins, which
 * buy the store's priced items, come only from a test's call ({@link #setCoins}). The caller is
 * the user whose id the client sends as its token.
 */
public class UserEndpoints {

    /** vipType of a user who is not VIP (User.isVip: any other value is VIP). */
    static final String NOT_VIP = "1";
    static final String VIP = "2";

    private static final Map<String, Map<String, Object>> users = new LinkedHashMap<>();
    private static final Map<String, String> passwords = new LinkedHashMap<>();
    private static final Map<String, String> smsCodes = new LinkedHashMap<>();
    private static final Map<String, Map<String, Object>> evals = new LinkedHashMap<>();
    private static final Map<String, Long> coins = new LinkedHashMap<>();
    private static final Map<String, Set<String>> purchases = new LinkedHashMap<>();
    private static final Random random = new Random();

    static void register(StandInServer server) {
        server.route("/client/user/sms", UserEndpoints::sms);
        server.route("/client/user/reg", UserEndpoints::reg);
        server.route("/client/user/login", UserEndpoints::login);
        server.route("/client/user/detail", call -> caller(call));
        server.route("/client/user/update", UserEndpoints::update);
        server.route("/client/user/headImg", call -> caller(call));
        server.route("/client/user/logout", call -> "ok");
        server.route("/client/user/resetPassword", UserEndpoints::resetPassword);
        server.route("/client/user/updatePassword", UserEndpoints::updatePassword);
        server.route("/client/eval/detail", UserEndpoints::evalDetail);
        server.route("/client/eval/upImg", UserEndpoints::evalUpload);
        server.route("/client/eval/save", UserEndpoints::evalSave);
    }

    /** The last SMS code asked for this phone (tag "reg" or "reset"), as the phone would get it. */
    public static synchronized String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /** Makes the user of this phone VIP or not; only a test's own call does so. */
    public static synchronized void setVip(String mobile, boolean vip) {
        Map<String, Object> user = users.get(mobile);
        if (user != null) {
            user.put("vipType", vip ? VIP : NOT_VIP);
        }
    }

    /** Gives the user of this phone zen coins; only a test's own call does so. */
    public static synchronized void setCoins(String mobile, long zen) {
        if (users.containsKey(mobile)) {
            coins.put(mobile, zen);
        }
    }

    /** Decides the review of this phone's screenshot: state "2" passed or "3" refused. */
    public static synchronized void reviewEval(String mobile, String state, String reason) {
        Map<String, Object> eval = evals.get(mobile);
        if (eval != null) {
            eval.put("state", state);
            eval.put("reason", reason);
        }
    }

    private static StandInServer.Failure error(String msg) {
        return new StandInServer.Failure(StandInServer.CODE_ERROR, msg);
    }

    private static String required(StandInServer.Call call, String name)
            throws StandInServer.Failure {
        String value = call.param(name);
        if (value == null || value.isEmpty()) {
            throw error(name + " missing");
        }
        return value;
    }

    /** POST {tag: "reg"|"reset", mobile}: keeps a new 6-digit code for the phone. */
    private static synchronized Object sms(StandInServer.Call call) throws StandInServer.Failure {
        String mobile = required(call, "mobile");
        String tag = call.param("tag");
        if ("reg".equals(tag) && users.containsKey(mobile)) {
            throw error("该手机号已注册");
        }
        if ("reset".equals(tag) && !users.containsKey(mobile)) {
            throw error("该手机号未注册");
        }
        smsCodes.put(mobile, String.format("%06d", random.nextInt(1000000)));
        return "ok";
    }

    private static void checkCode(String mobile, String code) throws StandInServer.Failure {
        if (code == null || !code.equals(smsCodes.get(mobile))) {
            throw error("验证码错误");
        }
        smsCodes.remove(mobile);
    }

    /** POST {mobile, code, password (MD5), rcMobile}: keeps the new user and answers it. */
    private static synchronized Object reg(StandInServer.Call call) throws StandInServer.Failure {
        String mobile = required(call, "mobile");
        String password = required(call, "password");
        if (users.containsKey(mobile)) {
            throw error("该手机号已注册");
        }
        checkCode(mobile, call.param("code"));
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("id", String.valueOf(users.size() + 1));
        user.put("name", mobile);
        user.put("mobile", mobile);
        user.put("nickname", "");
        user.put("gender", 1);
        user.put("vipType", NOT_VIP);
        user.put("fsNum", "2");
        user.put("vipReco", "3");
        user.put("recoNum", "0");
        user.put("g_sn", "vip_year");
        user.put("price", "30");
        users.put(mobile, user);
        passwords.put(mobile, password);
        String referrer = call.param("rcMobile");
        if (referrer != null && users.containsKey(referrer)) {
            Map<String, Object> by = users.get(referrer);
            by.put("recoNum", String.valueOf(Integer.parseInt((String) by.get("recoNum")) + 1));
        }
        return user;
    }

    /** POST {mobile, password (MD5)}: the user when the password matches. */
    private static synchronized Object login(StandInServer.Call call) throws StandInServer.Failure {
        String mobile = call.param("mobile");
        String password = call.param("password");
        if (mobile == null || password == null || !password.equals(passwords.get(mobile))) {
            throw error("手机号或密码错误");
        }
        return users.get(mobile);
    }

    /** The signed-in caller, by the token (the user's id) the client sends. */
    private static synchronized Map<String, Object> caller(StandInServer.Call call)
            throws StandInServer.Failure {
        JsonObject common = call.commonParams();
        String id = common.has("token") ? common.get("token").getAsString() : call.param("userId");
        for (Map<String, Object> user : users.values()) {
            if (user.get("id").equals(id)) {
                return user;
            }
        }
        throw new StandInServer.Failure(StandInServer.CODE_AUTH_FAILED, "请重新登录");
    }

    /** Whether the caller is a signed-in VIP user (multi-app's VIP check asks it). */
    static synchronized boolean isVip(StandInServer.Call call) {
        try {
            return VIP.equals(caller(call).get("vipType"));
        } catch (StandInServer.Failure notSignedIn) {
            return false;
        }
    }

    /** The signed-in caller's phone, or null. */
    private static String callerMobile(StandInServer.Call call) {
        try {
            return (String) caller(call).get("mobile");
        } catch (StandInServer.Failure notSignedIn) {
            return null;
        }
    }

    /** Whether the caller has bought the item (none is bought when not signed in). */
    static synchronized boolean purchased(StandInServer.Call call, String item) {
        Set<String> bought = purchases.get(callerMobile(call));
        return bought != null && bought.contains(item);
    }

    /** The caller buys the item with zen coins; refused with code -20029 without enough. */
    static synchronized void purchase(StandInServer.Call call, String item, long price)
            throws StandInServer.Failure {
        String mobile = callerMobile(call);
        long zen = coins.containsKey(mobile) ? coins.get(mobile) : 0;
        if (mobile == null || zen < price) {
            throw new StandInServer.Failure(-20029, "禅币不足");
        }
        coins.put(mobile, zen - price);
        if (!purchases.containsKey(mobile)) {
            purchases.put(mobile, new HashSet<String>());
        }
        purchases.get(mobile).add(item);
    }

    /** POST the profile fields to change (nickname, gender, birthday, city, email). */
    private static synchronized Object update(StandInServer.Call call) throws StandInServer.Failure {
        Map<String, Object> user = caller(call);
        for (String field : new String[] {"nickname", "birthday", "city", "email"}) {
            if (call.param(field) != null) {
                user.put(field, call.param(field));
            }
        }
        if (call.param("gender") != null) {
            user.put("gender", call.intParam("gender", 1));
        }
        return "ok";
    }

    /** POST {mobile, code, password (MD5)}: sets the new password when the reset code matches. */
    private static synchronized Object resetPassword(StandInServer.Call call)
            throws StandInServer.Failure {
        String mobile = required(call, "mobile");
        String password = required(call, "password");
        if (!users.containsKey(mobile)) {
            throw error("该手机号未注册");
        }
        checkCode(mobile, call.param("code"));
        passwords.put(mobile, password);
        return "ok";
    }

    /** POST {oldPassword, password} (MD5): the caller's new password when the old one matches. */
    private static synchronized Object updatePassword(StandInServer.Call call)
            throws StandInServer.Failure {
        String mobile = (String) caller(call).get("mobile");
        if (!required(call, "oldPassword").equals(passwords.get(mobile))) {
            throw error("原密码错误");
        }
        passwords.put(mobile, required(call, "password"));
        return "ok";
    }

    /** The caller's review: state "" before any submission, then "1" unchecked, "2", "3". */
    private static synchronized Object evalDetail(StandInServer.Call call)
            throws StandInServer.Failure {
        String mobile = (String) caller(call).get("mobile");
        Map<String, Object> eval = evals.get(mobile);
        if (eval == null) {
            eval = new LinkedHashMap<>();
            eval.put("state", "");
            eval.put("g_sn", "vip_reduction");
            eval.put("price", "15");
            eval.put("title", "好评优惠");
            evals.put(mobile, eval);
        }
        return eval;
    }

    /** The multipart upload of a screenshot: answers where it is kept. */
    private static Object evalUpload(StandInServer.Call call) throws StandInServer.Failure {
        String id = (String) caller(call).get("id");
        Map<String, Object> file = new LinkedHashMap<>();
        file.put("path", "eval/" + id + ".jpg");
        file.put("url", "/files/eval/" + id + ".jpg");
        return file;
    }

    /** POST {image, msg}: the submission waits for its review (state "1"). */
    private static synchronized Object evalSave(StandInServer.Call call)
            throws StandInServer.Failure {
        Map<String, Object> eval = (Map<String, Object>) evalDetail(call);
        eval.put("image", required(call, "image"));
        eval.put("msg", call.param("msg"));
        eval.put("state", "1");
        return "ok";
    }
}
