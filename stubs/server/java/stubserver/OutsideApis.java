/*
 * Answers the trip planner's calls to outside web services from local data: the hotel search
 * (start, then pages of results), the flight search, the places text search, details and photos,
 * the airline logos and the hotel photos. register sets up every route once. Hotel searches are
 * stored in the "hotelsearches" table, and places page tokens are kept in a map held by the route
 * closure. Each refused hotel or flight request is rewrapped afterwards so that it gets HTTP 400.
 * Prices are scaled by rates.json, and every picture is a generated one-colour PNG.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Part of the stand-in server (see StubServer).
 *
 * The outside web APIs the trip planner calls, answered by the same server (their hosts are the
 * settings taltador.hotellook_url, taltador.kiwi_url, taltador.places_url,
 * taltador.airline_logo_url and taltador.hotel_photo_url): the hotel search (start, then pages of
 * results), the flight search, the places text search, details and photos, the airline logos and
 * the hotel photos. Answers are computed from the request and the data files hotels.json,
 * flights.json, tripplanner_airports.json, places.json and rates.json.
 */
class OutsideApis {

    /** Kiwi's time form: local times are written with a "Z" like UTC ones. */
    static final DateTimeFormatter KIWI_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.000'Z'");
    /** The places text search answers this many results a page, and a token for the next one. */
    static final int PLACES_PAGE = 5;
    /** Shortest change of planes between two flights of a connection, in minutes. */
    static final int MIN_CONNECTION = 45;

    static void register(StubServer s) {
        Store store = s.store;
        List<JsonObject> searches = store.table("hotelsearches");

        s.route("/api/v2/search/start.json", r -> {
            for (String key : new String[]{"adultsCount", "checkIn", "checkOut", "cityId", "currency", "lang", "marker", "signature"}) {
                if (r.str(key).isEmpty()) {
                    return hotelError(key + " is required");
                }
            }
            if (!signed(r)) {
                return hotelError("Wrong signature");
            }
            JsonObject location = location("locationId", r.str("cityId"));
            if (location == null) {
                return hotelError("Unknown location " + r.str("cityId"));
            }
            LocalDate in = TripPlanner.date(r.str("checkIn"));
            LocalDate out = TripPlanner.date(r.str("checkOut"));
            if (in == null || out == null || !out.isAfter(in)) {
                return hotelError("checkOut must be a date after checkIn");
            }
            int adults = r.num("adultsCount", 0);
            int children = r.num("childrenCount", 0);
            if (adults < 1 || adults > 4 || children < 0 || children > 4) {
                return hotelError("1 to 4 adults and at most 4 children can be searched");
            }
            if (rate(r.str("currency")) == 0) {
                return hotelError("Unknown currency " + r.str("currency"));
            }
            JsonObject search = new JsonObject();
            search.addProperty("searchId", String.valueOf(4000000 + store.nextId("hotelsearch")));
            search.addProperty("locationId", r.str("cityId"));
            search.addProperty("nights", ChronoUnit.DAYS.between(in, out));
            search.addProperty("rooms", (adults + 1) / 2);
            search.addProperty("currency", r.str("currency"));
            searches.add(search);
            JsonObject answer = new JsonObject();
            answer.addProperty("status", "OK");
            answer.add("searchId", search.get("searchId"));
            return answer;
        });
        s.route("/api/v2/search/getResult.json", r -> {
            if (!signed(r)) {
                return hotelError("Wrong signature");
            }
            JsonObject search = null;
            for (JsonObject o : searches) {
                if (o.get("searchId").getAsString().equals(r.str("searchId"))) {
                    search = o;
                }
            }
            if (search == null) {
                return hotelError("Unknown searchId " + r.str("searchId"));
            }
            String sortBy = r.str("sortBy").isEmpty() ? "popularity" : r.str("sortBy");
            if (!List.of("popularity", "guestScore", "stars", "price", "name").contains(sortBy)) {
                return hotelError("sortBy must be one of popularity, guestScore, stars, price, name");
            }
            double rate = rate(search.get("currency").getAsString());
            int roomNights = search.get("nights").getAsInt() * search.get("rooms").getAsInt();
            List<JsonObject> hotels = new ArrayList<>();
            for (JsonElement e : location("locationId", search.get("locationId").getAsString()).getAsJsonArray("hotels")) {
                JsonObject h = e.getAsJsonObject().deepCopy();
                h.addProperty("price", Math.round(h.get("price").getAsDouble() * roomNights * rate));
                hotels.add(h);
            }
            Comparator<JsonObject> order = sortBy.equals("name")
                    ? Comparator.comparing((JsonObject h) -> h.get("name").getAsString())
                    : Comparator.comparingDouble((JsonObject h) -> h.get(sortBy).getAsDouble());
            hotels.sort(r.num("sortAsc", 0) == 1 ? order : order.reversed());
            JsonArray result = new JsonArray();
            int offset = Math.max(0, r.num("offset", 0));
            for (int i = offset; i < hotels.size() && i < offset + Math.max(0, r.num("limit", 10)); i++) {
                JsonObject h = hotels.get(i);
                JsonObject row = new JsonObject();
                row.add("id", h.get("id"));
                row.add("name", h.get("name"));
                row.addProperty("rating", h.get("guestScore").getAsString());
                row.add("address", h.get("address"));
                row.addProperty("price", h.get("price").getAsString());
                row.addProperty("fullUrl", r.baseUrl() + "/hotels?hotelId=" + h.get("id").getAsString());
                row.addProperty("fullBookingURL", "");
                result.add(row);
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("status", "OK");
            answer.add("result", result);
            return answer;
        });

        s.route("/v2/search", OutsideApis::flights);
        // A refused search answers its reasons with HTTP 400, as these two services do.
        for (String path : new String[]{"/api/v2/search/start.json", "/api/v2/search/getResult.json", "/v2/search"}) {
            StubServer.Handler search = s.routes.get(path);
            s.route(path, r -> {
                JsonObject answer = search.handle(r);
                return answer.has("message") ? r.status(400, answer) : answer;
            });
        }
        // The pages the app opens in the browser: a flight's booking (its deep link) and a hotel's.
        s.route("/booking", r -> r.raw(("<html><body><p>Flights " + r.str("flights") + " for " + r.str("passengers")
                + " passengers in cabin " + r.str("cabin") + ": " + r.str("price") + " " + r.str("currency")
                + "</p></body></html>").getBytes(StandardCharsets.UTF_8), "text/html"));
        s.route("/hotels", r -> {
            for (JsonElement e : Store.data("hotels").getAsJsonArray()) {
                for (JsonElement h : e.getAsJsonObject().getAsJsonArray("hotels")) {
                    JsonObject hotel = h.getAsJsonObject();
                    if (hotel.get("id").getAsString().equals(r.str("hotelId"))) {
                        return r.raw(("<html><body><p>" + hotel.get("name").getAsString() + ", " + hotel.get("address").getAsString()
                                + ": " + r.str("checkIn") + " to " + r.str("checkOut") + ", " + r.str("adults") + " adults"
                                + (r.str("children").isEmpty() ? "" : ", children aged " + r.str("children"))
                                + "</p></body></html>").getBytes(StandardCharsets.UTF_8), "text/html");
                    }
                }
            }
            return r.raw(null);
        });

        Map<String, JsonObject> pageTokens = new HashMap<>();
        s.route("/maps/api/place/textsearch/json", r -> {
            String query = r.str("query");
            int offset = 0;
            // Any non-empty key is accepted here, unlike Google Places, which answers
            // REQUEST_DENIED for a key it does not recognise.
            if (r.str("key").isEmpty()) {
                return places("REQUEST_DENIED", "The provided API key is invalid.");
            }
            if (!r.str("pagetoken").isEmpty()) {
                JsonObject token = pageTokens.get(r.str("pagetoken"));
                if (token == null || !token.get("query").getAsString().equals(query)) {
                    return places("INVALID_REQUEST", "");
                }
                offset = token.get("offset").getAsInt();
            } else if (query.isEmpty()) {
                return places("INVALID_REQUEST", "");
            }
            List<JsonObject> found = new ArrayList<>();
            String q = query.toLowerCase(Locale.ROOT);
            for (JsonElement e : Store.data("places").getAsJsonArray()) {
                JsonObject city = e.getAsJsonObject();
                for (JsonElement p : city.getAsJsonArray("places")) {
                    String name = p.getAsJsonObject().get("name").getAsString().toLowerCase(Locale.ROOT);
                    // A place is found when the query contains its city or its name, or its name
                    // contains the query, and found places keep the order of places.json. Google
                    // Places ranks its text search results by relevance instead.
                    if (q.contains(city.get("City").getAsString().toLowerCase(Locale.ROOT)) || q.contains(name) || name.contains(q)) {
                        found.add(place(p.getAsJsonObject()));
                    }
                }
            }
            if (found.isEmpty()) {
                return places("ZERO_RESULTS", "");
            }
            JsonObject answer = places("OK", "");
            JsonArray results = new JsonArray();
            // Pages hold PLACES_PAGE (5) results here, while Google Places gives up to 20 a page.
            for (int i = offset; i < found.size() && i < offset + PLACES_PAGE; i++) {
                results.add(found.get(i));
            }
            answer.add("results", results);
            if (offset + PLACES_PAGE < found.size()) {
                String next = UUID.randomUUID().toString().replace("-", "");
                JsonObject token = new JsonObject();
                token.addProperty("query", query);
                token.addProperty("offset", offset + PLACES_PAGE);
                // The token works at once here and never expires. Google's next_page_token only
                // becomes valid after a short delay, and using it earlier gives INVALID_REQUEST.
                pageTokens.put(next, token);
                answer.addProperty("next_page_token", next);
            }
            return answer;
        });
        s.route("/maps/api/place/details/json", r -> {
            String id = r.str("placeid").isEmpty() ? r.str("place_id") : r.str("placeid");
            if (r.str("key").isEmpty()) {
                return places("REQUEST_DENIED", "The provided API key is invalid.");
            }
            if (id.isEmpty()) {
                return places("INVALID_REQUEST", "");
            }
            for (JsonElement e : Store.data("places").getAsJsonArray()) {
                for (JsonElement p : e.getAsJsonObject().getAsJsonArray("places")) {
                    if (p.getAsJsonObject().get("place_id").getAsString().equals(id)) {
                        JsonObject answer = places("OK", "");
                        answer.add("result", place(p.getAsJsonObject()));
                        return answer;
                    }
                }
            }
            return places("NOT_FOUND", "");
        });
        s.route("/maps/api/place/photo", r -> {
            String ref = r.str("photoreference").isEmpty() ? r.str("photo_reference") : r.str("photoreference");
            // The width is maxwidth, or else one and a half times maxheight, capped at 1600. For
            // example, maxheight 400 gives a width of 600 and a picture of 600 by 400.
            int width = Math.min(1600, r.num("maxwidth", r.num("maxheight", 0) * 3 / 2));
            if (width <= 0 || r.str("key").isEmpty()) {
                return r.raw(null);
            }
            for (JsonElement e : Store.data("places").getAsJsonArray()) {
                for (JsonElement p : e.getAsJsonObject().getAsJsonArray("places")) {
                    JsonObject place = p.getAsJsonObject();
                    for (int i = 1; i <= place.get("photos").getAsInt(); i++) {
                        if ((place.get("place_id").getAsString() + "-photo-" + i).equals(ref)) {
                            // Google's photo service answers with a redirect to the stored picture
                            // at its own proportions. This stub answers the PNG bytes directly,
                            // always two thirds as high as wide.
                            return r.raw(png(ref, width, width * 2 / 3), "image/png");
                        }
                    }
                }
            }
            return r.raw(null);
        });

        LinkedHashSet<String> airlines = new LinkedHashSet<>();
        for (JsonElement e : Store.data("flights").getAsJsonArray()) {
            airlines.add(e.getAsJsonObject().get("airline").getAsString());
        }
        for (String code : airlines) {
            // Only airline codes that occur in flights.json get a logo route, and each logo is a
            // one-colour 64 by 64 square rather than the airline's real logo.
            s.route("/airlines/64/" + code + ".png", r -> r.raw(png(code, 64, 64), "image/png"));
        }
        for (JsonElement e : Store.data("hotels").getAsJsonArray()) {
            for (JsonElement h : e.getAsJsonObject().getAsJsonArray("hotels")) {
                String id = h.getAsJsonObject().get("id").getAsString();
                // Hotel pictures are one-colour PNGs, and only hotel ids that appear in
                // hotels.json get a route.
                s.route("/image_v2/limit/" + id + "/800/520.auto", r -> r.raw(png(id, 800, 520), "image/png"));
            }
        }
    }

    /** The hotel API's answer to a refused request. */
    static JsonObject hotelError(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "error");
        answer.addProperty("message", message);
        return answer;
    }

    /**
     * Whether the request carries the app's signature: the hex MD5 of its parameter values but
     * marker and signature, in the order of their names, joined with ":".
     */
    static boolean signed(Req r) {
        TreeMap<String, String> values = new TreeMap<>(r.params);
        values.remove("marker");
        values.remove("signature");
        // A missing signature or one of different case still compares by equalsIgnoreCase, so
        // upper- and lower-case hex both pass.
        return md5(String.join(":", values.values())).equalsIgnoreCase(r.str("signature"));
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The hotels.json entry whose key ("City" or "locationId") has this value; null if none. */
    static JsonObject location(String key, String value) {
        for (JsonElement e : Store.data("hotels").getAsJsonArray()) {
            if (e.getAsJsonObject().get(key).getAsString().equalsIgnoreCase(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Units of a currency to one pound (rates.json); 0 for a currency it does not know. */
    static double rate(String currency) {
        JsonElement rate = Store.data("rates").getAsJsonObject().getAsJsonObject("rates").get(currency.toUpperCase(Locale.ROOT));
        return rate == null ? 0 : rate.getAsDouble();
    }

    /**
     * The flight search: the flights of the data file, daily, that take the travellers from
     * fly_from to fly_to (directly or with one change) on a day from date_from to date_to, and
     * for a round trip back on a day from return_from to return_to; priced for the passengers in
     * curr, in the cabin selected_cabins (M, W, C or F, dearer in that order), at most
     * max_stopovers changes each way, sorted by price, duration, quality or date. The API key
     * comes in the "apikey" header.
     */
    static JsonObject flights(Req r) {
        // Kiwi rejects an API key it does not know, but this stub accepts any non-empty apikey
        // header.
        if (r.header("apikey").isEmpty()) {
            return kiwiError("apikey: missing API key");
        }
        for (String key : new String[]{"fly_from", "fly_to", "date_from", "date_to"}) {
            if (r.str(key).isEmpty()) {
                return kiwiError(key + ": missing parameter");
            }
        }
        boolean round = r.str("flight_type").equals("round");
        LocalDate from = TripPlanner.date(r.str("date_from"));
        LocalDate to = TripPlanner.date(r.str("date_to"));
        LocalDate backFrom = round ? TripPlanner.date(r.str("return_from")) : null;
        LocalDate backTo = round ? TripPlanner.date(r.str("return_to")) : null;
        if (from == null || to == null || to.isBefore(from) || (round && (backFrom == null || backTo == null || backTo.isBefore(backFrom)))) {
            return kiwiError("date: dates must be dd/mm/yyyy, each range from its first day to its last");
        }
        int adults = r.num("adults", 1);
        int children = r.num("children", 0);
        int infants = r.num("infants", 0);
        if (adults < 1 || children < 0 || infants < 0 || adults + children + infants > 9) {
            return kiwiError("passengers: 1 to 9 passengers with at least one adult");
        }
        if (infants > adults) {
            return kiwiError("infants: at most one infant for each adult");
        }
        String currency = r.str("curr").isEmpty() ? "EUR" : r.str("curr");
        double rate = rate(currency);
        if (rate == 0) {
            return kiwiError("curr: unknown currency " + currency);
        }
        String sort = r.str("sort").isEmpty() ? "quality" : r.str("sort");
        if (!Arrays.asList("price", "duration", "quality", "date").contains(sort)) {
            return kiwiError("sort: must be price, duration, quality or date");
        }
        String cabin = r.str("selected_cabins").isEmpty() ? "M" : r.str("selected_cabins");
        if (cabin.length() != 1 || "MWCF".indexOf(cabin) < 0) {
            return kiwiError("selected_cabins: must be M, W, C or F");
        }
        double cabinFare = new double[]{1, 1.6, 3.2, 5}["MWCF".indexOf(cabin)];
        int maxStops = r.num("max_stopovers", 1);
        List<String> origins = Arrays.asList(r.str("fly_from").toUpperCase(Locale.ROOT).split(","));
        List<String> destinations = Arrays.asList(r.str("fly_to").toUpperCase(Locale.ROOT).split(","));
        JsonArray schedules = Store.data("flights").getAsJsonArray();
        Map<String, JsonObject> airports = new HashMap<>();
        for (JsonElement e : Store.data("tripplanner_airports").getAsJsonArray()) {
            airports.put(e.getAsJsonObject().get("IATA").getAsString(), e.getAsJsonObject());
        }
        List<List<JsonObject>> outs = journeys(schedules, airports, origins, destinations, from, to, maxStops);
        List<List<JsonObject>> backs = round ? journeys(schedules, airports, destinations, origins, backFrom, backTo, maxStops) : List.of(List.of());

        double fares = adults + children + infants * 0.1;
        List<JsonObject> found = new ArrayList<>();
        for (List<JsonObject> out : outs) {
            JsonObject last = out.get(out.size() - 1);
            for (List<JsonObject> back : backs) {
                if (!back.isEmpty() && utc(back.get(0), "utc_departure").isBefore(utc(last, "utc_arrival").plusHours(2))) {
                    continue;
                }
                List<JsonObject> legs = new ArrayList<>(out);
                legs.addAll(back);
                double pounds = 0;
                JsonArray route = new JsonArray();
                JsonArray airlines = new JsonArray();
                StringBuilder ids = new StringBuilder();
                for (int i = 0; i < legs.size(); i++) {
                    JsonObject leg = legs.get(i);
                    pounds += leg.get("fare").getAsDouble() * cabinFare;
                    JsonObject shown = new JsonObject();
                    for (String k : new String[]{"flyFrom", "flyTo", "airline", "flight_no", "local_departure", "local_arrival"}) {
                        shown.add(k, leg.get(k));
                    }
                    shown.addProperty("return", i < out.size() ? 0 : 1);
                    route.add(shown);
                    if (!airlines.contains(leg.get("airline"))) {
                        airlines.add(leg.get("airline"));
                    }
                    ids.append(i == 0 ? "" : ",").append(leg.get("id").getAsString());
                }
                long price = Math.round(pounds * fares * rate);
                long outSeconds = seconds(out);
                long backSeconds = back.isEmpty() ? 0 : seconds(back);
                JsonObject duration = new JsonObject();
                duration.addProperty("departure", outSeconds);
                duration.addProperty("return", backSeconds);
                JsonObject flight = new JsonObject();
                flight.add("flyFrom", out.get(0).get("flyFrom"));
                flight.add("flyTo", last.get("flyTo"));
                flight.add("local_departure", out.get(0).get("local_departure"));
                flight.add("local_arrival", last.get("local_arrival"));
                flight.addProperty("price", price);
                flight.add("duration", duration);
                flight.add("airlines", airlines);
                flight.add("route", route);
                flight.addProperty("deep_link", r.baseUrl() + "/booking?flights=" + ids + "&passengers=" + (adults + children + infants)
                        + "&price=" + price + "&currency=" + currency + "&cabin=" + cabin);
                // Sort keys, taken off before answering. Kiwi's "quality" weighs price against
                // time: here a pound counts as two minutes.
                flight.addProperty("total", outSeconds + backSeconds);
                flight.addProperty("quality", pounds * fares + (outSeconds + backSeconds) / 120.0);
                found.add(flight);
            }
        }
        Comparator<JsonObject> order;
        if (sort.equals("price")) {
            order = Comparator.comparingLong(f -> f.get("price").getAsLong());
        } else if (sort.equals("duration")) {
            order = Comparator.comparingLong(f -> f.get("total").getAsLong());
        } else if (sort.equals("date")) {
            order = Comparator.comparing(f -> f.get("local_departure").getAsString());
        } else {
            order = Comparator.comparingDouble(f -> f.get("quality").getAsDouble());
        }
        found.sort(order);
        JsonArray data = new JsonArray();
        for (int i = 0; i < found.size() && i < r.num("limit", 200); i++) {
            found.get(i).remove("total");
            found.get(i).remove("quality");
            data.add(found.get(i));
        }
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        return answer;
    }

    /**
     * The ways from one set of airports to another leaving on a day of the range: a flight, or
     * two with a change of at least MIN_CONNECTION minutes and at most a day (when maxStops
     * allows one). Each leg as Kiwi's route shows it, with its "fare" in pounds beside.
     */
    static List<List<JsonObject>> journeys(JsonArray schedules, Map<String, JsonObject> airports, List<String> origins,
                                           List<String> destinations, LocalDate first, LocalDate last, int maxStops) {
        List<List<JsonObject>> journeys = new ArrayList<>();
        // The day loop stops after 31 days even when the date range is longer.
        for (LocalDate day = first; !day.isAfter(last) && day.isBefore(first.plusDays(31)); day = day.plusDays(1)) {
            for (JsonElement e : schedules) {
                JsonObject s = e.getAsJsonObject();
                if (!origins.contains(s.get("from").getAsString())) {
                    continue;
                }
                JsonObject leg = leg(s, day, airports);
                if (destinations.contains(s.get("to").getAsString())) {
                    journeys.add(List.of(leg));
                } else if (maxStops >= 1 && !origins.contains(s.get("to").getAsString())) {
                    LocalDateTime landed = utc(leg, "utc_arrival");
                    LocalDate landedDay = LocalDateTime.parse(leg.get("local_arrival").getAsString(), KIWI_TIME).toLocalDate();
                    for (JsonElement e2 : schedules) {
                        JsonObject s2 = e2.getAsJsonObject();
                        if (!s2.get("from").getAsString().equals(s.get("to").getAsString()) || !destinations.contains(s2.get("to").getAsString())) {
                            continue;
                        }
                        for (LocalDate day2 = landedDay; !day2.isAfter(landedDay.plusDays(1)); day2 = day2.plusDays(1)) {
                            JsonObject leg2 = leg(s2, day2, airports);
                            LocalDateTime off = utc(leg2, "utc_departure");
                            if (!off.isBefore(landed.plusMinutes(MIN_CONNECTION)) && !off.isAfter(landed.plusDays(1))) {
                                journeys.add(List.of(leg, leg2));
                            }
                        }
                    }
                }
            }
        }
        return journeys;
    }

    /** One scheduled flight on a day: its local and UTC times from the airports' time zones. */
    static JsonObject leg(JsonObject schedule, LocalDate day, Map<String, JsonObject> airports) {
        JsonObject from = airports.get(schedule.get("from").getAsString());
        JsonObject to = airports.get(schedule.get("to").getAsString());
        LocalDateTime localOff = day.atTime(LocalTime.parse(schedule.get("dep").getAsString()));
        // The airport's "tz" is its offset from UTC in minutes. For example, a 09:00 departure at
        // an airport with tz 60 leaves at 08:00 UTC.
        LocalDateTime utcOff = localOff.minusMinutes(from.get("tz").getAsInt());
        LocalDateTime utcOn = utcOff.plusMinutes(schedule.get("mins").getAsInt());
        JsonObject leg = new JsonObject();
        leg.addProperty("id", schedule.get("airline").getAsString() + schedule.get("flight_no").getAsString() + "_" + day);
        leg.add("flyFrom", schedule.get("from"));
        leg.add("flyTo", schedule.get("to"));
        leg.add("cityFrom", from.get("CityName"));
        leg.add("cityTo", to.get("CityName"));
        leg.add("airline", schedule.get("airline"));
        leg.add("flight_no", schedule.get("flight_no"));
        leg.addProperty("local_departure", localOff.format(KIWI_TIME));
        leg.addProperty("utc_departure", utcOff.format(KIWI_TIME));
        leg.addProperty("local_arrival", utcOn.plusMinutes(to.get("tz").getAsInt()).format(KIWI_TIME));
        leg.addProperty("utc_arrival", utcOn.format(KIWI_TIME));
        leg.add("fare", schedule.get("price"));
        return leg;
    }

    static LocalDateTime utc(JsonObject leg, String key) {
        return LocalDateTime.parse(leg.get(key).getAsString(), KIWI_TIME);
    }

    /** From the first take-off to the last landing, in seconds. */
    static long seconds(List<JsonObject> legs) {
        return ChronoUnit.SECONDS.between(utc(legs.get(0), "utc_departure"), utc(legs.get(legs.size() - 1), "utc_arrival"));
    }

    /** The flight search's answer to a refused request: no flights, and why. */
    static JsonObject kiwiError(String message) {
        JsonObject error = new JsonObject();
        JsonArray errors = new JsonArray();
        errors.add(message);
        error.add("errors", errors);
        JsonArray messages = new JsonArray();
        messages.add(error);
        JsonObject answer = new JsonObject();
        answer.add("message", messages);
        answer.add("data", new JsonArray());
        return answer;
    }

    /** A places answer with its status (and error_message when there is one). */
    static JsonObject places(String status, String errorMessage) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        if (!errorMessage.isEmpty()) {
            answer.addProperty("error_message", errorMessage);
        }
        return answer;
    }

    /** A place as the places service shows it, its photos known by reference. */
    static JsonObject place(JsonObject p) {
        JsonObject place = new JsonObject();
        for (String k : new String[]{"place_id", "name", "rating", "formatted_address", "user_ratings_total"}) {
            place.add(k, p.get(k));
        }
        JsonArray photos = new JsonArray();
        for (int i = 1; i <= p.get("photos").getAsInt(); i++) {
            JsonObject photo = new JsonObject();
            photo.addProperty("photo_reference", p.get("place_id").getAsString() + "-photo-" + i);
            photos.add(photo);
        }
        place.add("photos", photos);
        return place;
    }

    /** A placeholder picture: one solid colour, taken from the id. */
    static byte[] png(String id, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        // The hue comes from the id's hash modulo 360, so the same id always gives the same
        // colour.
        g.setColor(Color.getHSBColor(Math.floorMod(id.hashCode(), 360) / 360f, 0.45f, 0.85f));
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
