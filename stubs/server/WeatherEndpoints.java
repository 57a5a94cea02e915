/*
 * Answers the weather paths from the cities in weather/cities.json: the city nearest a position, a
 * name autocomplete, and the current conditions and 5-day forecast for each location key. No API
 * key is read, unlike the real service, which needs one.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the weather service the app asks (AccuWeather's REST paths), which can't be had:
 * over data/weather/cities.json (a few cities: key, names, position, current conditions and
 * five days of highs, lows and phrases) it answers the city lookup by position, the city
 * autocomplete by a part of the name, the current conditions and the 5-day forecast of a
 * location key, dated from today in the cities' time zone (UTC+8). Answers are the service's
 * plain JSON, without the app's envelope.
 */
class WeatherEndpoints {

    private static final ZoneOffset ZONE = ZoneOffset.ofHours(8);

    private final Map<String, JsonObject> cities = new LinkedHashMap<>();

    static void register(StandInServer server) throws java.io.IOException {
        WeatherEndpoints weather = new WeatherEndpoints();
        for (JsonElement city : server.readData("weather/cities.json").getAsJsonArray()) {
            JsonObject c = city.getAsJsonObject();
            String key = c.get("Key").getAsString();
            weather.cities.put(key, c);
            server.route("/currentconditions/v1/" + key + ".json", call -> weather.current(key));
            server.route("/forecasts/v1/daily/5day/" + key + ".json", call -> weather.forecast(key));
        }
        server.route("/locations/v1/cities/geoposition/search.json", weather::geoposition);
        server.route("/locations/v1/cities/autocomplete.json", weather::autocomplete);
    }

    /** q=latitude,longitude: the nearest city. */
    private Object geoposition(StandInServer.Call call) throws StandInServer.Failure {
        String[] q = String.valueOf(call.param("q")).split(",");
        double lat;
        double lon;
        try {
            lat = Double.parseDouble(q[0]);
            lon = Double.parseDouble(q[1]);
        } catch (RuntimeException e) {
            throw new StandInServer.Failure(StandInServer.CODE_ERROR, "q must be latitude,longitude");
        }
        JsonObject nearest = null;
        double best = Double.MAX_VALUE;
        for (JsonObject c : cities.values()) {
            // The nearest city is found by plain distance in degrees, so any position, however far
            // from every listed city, gets one of them. The real service answers with the location
            // that is actually there.
            double d = Math.hypot(c.get("Latitude").getAsDouble() - lat,
                    c.get("Longitude").getAsDouble() - lon);
            if (d < best) {
                best = d;
                nearest = c;
            }
        }
        return raw(location(nearest));
    }

    /** q=part of a name (either language, any case): the cities whose names hold it. */
    private Object autocomplete(StandInServer.Call call) {
        String q = String.valueOf(call.param("q")).trim().toLowerCase(Locale.ROOT);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject c : cities.values()) {
            if (!q.isEmpty() && (c.get("LocalizedName").getAsString().toLowerCase(Locale.ROOT).contains(q)
                    || c.get("EnglishName").getAsString().toLowerCase(Locale.ROOT).contains(q))) {
                JsonObject l = location(c);
                JsonObject area = new JsonObject();
                area.addProperty("LocalizedName", c.get("Area").getAsString());
                l.add("AdministrativeArea", area);
                found.add(l);
            }
        }
        return raw(found);
    }

    private static StandInServer.Raw raw(Object json) {
        return new StandInServer.Raw("application/json; charset=utf-8", new Gson().toJson(json));
    }

    private static JsonObject location(JsonObject c) {
        JsonObject l = new JsonObject();
        l.addProperty("Key", c.get("Key").getAsString());
        l.addProperty("LocalizedName", c.get("LocalizedName").getAsString());
        l.addProperty("EnglishName", c.get("EnglishName").getAsString());
        return l;
    }

    /** One observation, made now. */
    private Object current(String key) {
        JsonObject now = cities.get(key).getAsJsonObject("Current");
        JsonObject c = new JsonObject();
        c.addProperty("LocalObservationDateTime", OffsetDateTime.now(ZONE)
                .truncatedTo(ChronoUnit.SECONDS).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME));
        c.addProperty("WeatherText", now.get("WeatherText").getAsString());
        c.addProperty("WeatherIcon", now.get("WeatherIcon").getAsInt());
        JsonObject temperature = new JsonObject();
        temperature.add("Metric", measure(now.get("Temperature").getAsDouble()));
        c.add("Temperature", temperature);
        JsonArray answer = new JsonArray();
        answer.add(c);
        return raw(answer);
    }

    /** Five days from today: [min, max, day icon, day phrase, night icon, night phrase] each. */
    private Object forecast(String key) {
        LocalDate today = LocalDate.now(ZONE);
        JsonArray days = new JsonArray();
        int i = 0;
        for (JsonElement e : cities.get(key).getAsJsonArray("Days")) {
            JsonArray d = e.getAsJsonArray();
            JsonObject f = new JsonObject();
            // Each day is set at 07:00 UTC+8, counting from today. MobileLink is a relative path,
            // not the real service's full link. Its day is read after the increment, so the five
            // days run 1 to 5.
            f.addProperty("Date", today.plusDays(i++) + "T07:00:00+08:00");
            JsonObject temperature = new JsonObject();
            temperature.add("Minimum", measure(d.get(0).getAsDouble()));
            temperature.add("Maximum", measure(d.get(1).getAsDouble()));
            f.add("Temperature", temperature);
            f.add("Day", phrase(d.get(2).getAsInt(), d.get(3).getAsString()));
            f.add("Night", phrase(d.get(4).getAsInt(), d.get(5).getAsString()));
            f.addProperty("MobileLink", "/weather/" + key + "/daily-weather-forecast?day=" + i);
            days.add(f);
        }
        JsonObject answer = new JsonObject();
        answer.add("DailyForecasts", days);
        return raw(answer);
    }

    private static JsonObject measure(double celsius) {
        JsonObject m = new JsonObject();
        m.addProperty("Value", celsius);
        m.addProperty("Unit", "C");
        return m;
    }

    private static JsonObject phrase(int icon, String text) {
        JsonObject p = new JsonObject();
        p.addProperty("Icon", icon);
        p.addProperty("IconPhrase", text);
        p.addProperty("ShortPhrase", text);
        return p;
    }
}
