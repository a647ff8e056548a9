/*
 * Serves the latest-rates route from fixed stored rates rebased onto the asked-for base, unlike
 * the live service, which returns current rates.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Stand-in for the currency rates service the app calls (fixer.io's "latest" endpoint): the rates
 * in data/rates.json, kept against GBP, answered for the base asked for.
 */
class Rates {

    static void register(StubServer s) {
        s.route("/api/latest", r -> {
            JsonObject answer = new JsonObject();
            // Any non-empty key passes here; the real service rejects an invalid one.
            if (r.str("access_key").isEmpty()) {
                JsonObject error = new JsonObject();
                error.addProperty("code", 101);
                error.addProperty("type", "missing_access_key");
                error.addProperty("info", "You have not supplied an API Access Key.");
                answer.addProperty("success", false);
                answer.add("error", error);
                return answer;
            }
            JsonObject file = Store.data("rates").getAsJsonObject();
            JsonObject gbpRates = file.getAsJsonObject("rates");
            String base = r.str("base").isEmpty() ? "GBP" : r.str("base").toUpperCase();
            if (!gbpRates.has(base)) {
                JsonObject error = new JsonObject();
                error.addProperty("code", 201);
                error.addProperty("type", "invalid_base_currency");
                answer.addProperty("success", false);
                answer.add("error", error);
                return answer;
            }
            double perGbp = gbpRates.get(base).getAsDouble();
            JsonObject rates = new JsonObject();
            for (Map.Entry<String, JsonElement> e : gbpRates.entrySet()) {
                rates.addProperty(e.getKey(), Math.round(e.getValue().getAsDouble() / perGbp * 1e6) / 1e6);
            }
            answer.addProperty("success", true);
            answer.addProperty("timestamp", System.currentTimeMillis() / 1000);
            answer.addProperty("base", base);
            answer.addProperty("date", Records.s(file, "date"));
            answer.add("rates", rates);
            return answer;
        });
    }
}
