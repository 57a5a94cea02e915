/*
 * Answers come from fixed JSON files read afresh from the data folder on every call, not from a
 * live search index, so edits to the data take effect without a restart. All keyword tests go
 * through matches, where a null or blank keyword matches nothing: /search/index without keyWord
 * always fails, and /web/sl shows the empty notice. Only top-level string fields that begin with
 * /files/ are turned into this server's addresses, by withFiles, which works on a copy so the read
 * data is left unchanged.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in server endpoints of search and news, which can't be had: the outside search service
 * (Sogou: hot words /query, suggestions at the root, the web results page /web/sl, the keyword
 * report), the app's own search (/search/index) and its news channels. Each searches its small
 * data (data/search/search.json, news.json; the apps are the app store's catalogue) by the
 * keyword, case-insensitively. The Sogou paths answer in Sogou's own formats (JSON arrays, an
 * HTML page), outside the app's envelope.
 */
class SearchEndpoints {

    static void register(StandInServer server) {
        server.route("/query", call -> hotWords(server, call));
        server.route("/", call -> suggestions(server, call));
        server.route("/web/sl", call -> webPage(server, call));
        server.route("/avatar_origin/usersearch/keyword", call -> call.param("keyword"));
        server.route("/search/index", call -> searchIndex(server, call));
        server.route("/tencentNews/category", call -> news(server).get("categories"));
        server.route("/tencentNews/newsByCategory", call -> newsPage(server, call));
    }

    private static JsonObject data(StandInServer server) throws Exception {
        return server.readData("search/search.json").getAsJsonObject();
    }

    private static JsonObject news(StandInServer server) throws Exception {
        return server.readData("search/news.json").getAsJsonObject();
    }

    private static boolean matches(String text, String keyword) {
        return text != null && keyword != null && !keyword.trim().isEmpty()
                && text.toLowerCase(Locale.ROOT).contains(keyword.trim().toLowerCase(Locale.ROOT));
    }

    private static String text(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** The first num hot words as Sogou gives them: [{"kwd": word}, ...]. */
    private static Object hotWords(StandInServer server, StandInServer.Call call) throws Exception {
        JsonArray words = new JsonArray();
        int num = call.intParam("num", 10);
        for (JsonElement word : data(server).getAsJsonArray("hot")) {
            if (words.size() < num) {
                JsonObject kwd = new JsonObject();
                kwd.add("kwd", word);
                words.add(kwd);
            }
        }
        return new StandInServer.Raw("application/json; charset=utf-8", words.toString());
    }

    /** Sogou's suggestion array for the "key" parameter: [key, [words containing it]]. */
    private static Object suggestions(StandInServer server, StandInServer.Call call) throws Exception {
        String key = call.param("key");
        if (key == null) {
            throw new StandInServer.Failure(StandInServer.CODE_ERROR, "no endpoint /");
        }
        JsonArray found = new JsonArray();
        for (JsonElement word : data(server).getAsJsonArray("words")) {
            if (matches(word.getAsString(), key)) {
                found.add(word);
            }
        }
        JsonArray answer = new JsonArray();
        answer.add(key);
        answer.add(found);
        return new StandInServer.Raw("application/json; charset=utf-8", answer.toString());
    }

    /** The web results page for the "keyword" parameter: the matching pages as links. */
    private static Object webPage(StandInServer server, StandInServer.Call call) throws Exception {
        String keyword = call.param("keyword");
        StringBuilder html = new StringBuilder("<html><head><title>").append(escape(keyword))
                .append("</title></head><body><div id=\"header\">").append(escape(keyword))
                .append("</div><ul>");
        int count = 0;
        for (JsonElement element : data(server).getAsJsonArray("web")) {
            JsonObject page = element.getAsJsonObject();
            if (matches(text(page, "title"), keyword) || matches(text(page, "summary"), keyword)) {
                html.append("<li><a href=\"").append(escape(text(page, "url"))).append("\">")
                        .append(escape(text(page, "title"))).append("</a><p>")
                        .append(escape(text(page, "summary"))).append("</p></li>");
                count++;
            }
        }
        html.append("</ul>");
        if (count == 0) {
            html.append("<p class=\"empty\">No results for ").append(escape(keyword)).append("</p>");
        }
        return new StandInServer.Raw("text/html; charset=utf-8", html.append("</body></html>").toString());
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;");
    }

    /**
     * The own search for "keyWord": subjects of the matching store apps (type 1, as AppDto),
     * videos (2) and music (3); an error when nothing matches.
     */
    private static Object searchIndex(StandInServer server, StandInServer.Call call) throws Exception {
        String keyword = call.param("keyWord");
        JsonArray apps = new JsonArray();
        JsonObject catalogue = server.readData("appstore/acdet_apps.json").getAsJsonObject();
        for (JsonElement element : catalogue.getAsJsonArray("apps")) {
            JsonObject app = element.getAsJsonObject();
            if (matches(text(app, "title"), keyword) || matches(text(app, "tagline"), keyword)) {
                JsonObject dto = new JsonObject();
                dto.add("id", app.get("id"));
                dto.add("title", app.get("title"));
                dto.add("packageName", app.get("packageName"));
                dto.addProperty("typId", "0");
                dto.addProperty("imgUrl", server.url() + text(app, "icon"));
                dto.add("searchTag", app.get("tagline"));
                apps.add(dto);
            }
        }
        JsonObject data = data(server);
        JsonArray videos = filtered(server, data.getAsJsonArray("videos"), "videoName", keyword);
        JsonArray music = filtered(server, data.getAsJsonArray("music"), "musicName", keyword);
        if (apps.size() + videos.size() + music.size() == 0) {
            throw new StandInServer.Failure(StandInServer.CODE_ERROR, "no results for " + keyword);
        }
        JsonArray subjects = new JsonArray();
        subjects.add(subject(1, "Apps", "appDtoList", apps));
        subjects.add(subject(2, "Videos", "zlSSVideoList", videos));
        subjects.add(subject(3, "Music", "musicDtoList", music));
        JsonObject msg = new JsonObject();
        msg.addProperty("sides", keyword);
        msg.add("searchSubjectList", subjects);
        return msg;
    }

    private static JsonArray filtered(StandInServer server, JsonArray items, String field, String keyword) {
        JsonArray found = new JsonArray();
        for (JsonElement item : items) {
            if (matches(text(item.getAsJsonObject(), field), keyword)) {
                found.add(withFiles(server, item));
            }
        }
        return found;
    }

    private static JsonObject subject(int type, String name, String listField, JsonArray list) {
        JsonObject subject = new JsonObject();
        subject.addProperty("type", type);
        subject.addProperty("subjectName", name);
        subject.addProperty("isShow", 1);
        subject.add(listField, list);
        return subject;
    }

    /** One page (start, limit) of a channel's news ("category"), with the total. */
    private static Object newsPage(StandInServer server, StandInServer.Call call) throws Exception {
        String category = call.param("category");
        JsonArray channel = new JsonArray();
        for (File file : new File[] {server.dataFile("search/news.json"), server.dataFile("leftpage/news.json")}) {
            if (!file.isFile()) {
                continue;
            }
            for (JsonElement item : server.readData(file.getParentFile().getName() + "/news.json")
                    .getAsJsonObject().getAsJsonArray("list")) {
                String itemCategory = item.getAsJsonObject().getAsJsonObject("category").get("category").getAsString();
                if (category == null || category.isEmpty() || category.equals(itemCategory)) {
                    channel.add(withFiles(server, item));
                }
            }
        }
        int start = Math.max(0, call.intParam("start", 0));
        int end = Math.min(channel.size(), start + Math.max(0, call.intParam("limit", 10)));
        JsonArray page = new JsonArray();
        for (int i = start; i < end; i++) {
            page.add(channel.get(i));
        }
        JsonObject result = new JsonObject();
        result.add("list", page);
        result.addProperty("total", channel.size());
        return result;
    }

    /** The item with its /files/ paths made addresses of this server. */
    private static JsonElement withFiles(StandInServer server, JsonElement item) {
        JsonObject copy = item.getAsJsonObject().deepCopy();
        for (Map.Entry<String, JsonElement> e : copy.entrySet()) {
            if (e.getValue().isJsonPrimitive() && e.getValue().getAsString().startsWith("/files/")) {
                e.setValue(new JsonPrimitive(server.url() + e.getValue().getAsString()));
            }
        }
        return copy;
    }
}
