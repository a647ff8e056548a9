/*
 * Registers the trip planner's routes on the server, each handler reading the request and
 * answering with a JSON object or failing with a 412 message. Notes and reservations live in two
 * store tables, filtered by the signed-in user's id and read back through page(), which keeps
 * newest-first order and takes only records whose CreateOn string sorts before the cursor. save()
 * either edits the user's record or puts a new one at the head of its table, with stamp() giving
 * it a CreateOn later than any held, and addDocs() caps the files at three. Deals are built once
 * at registration, dated from that day in UTC, and also get image routes.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Part of the stand-in server (see StubServer).
 *
 * The trip planner's own endpoints: the traveller's notes (with reminder, link and up to three
 * files) and reservations (with type and files), the deals and need-to-know texts of a city, the
 * airport codes the flight search picks from and the hotel API's city id for a city.
 * Notes, reservations and deals are paged newest first, the cursor being the CreateOn of the last
 * record the app holds ("0" for the first page); airport codes by offset and Limit.
 */
class TripPlanner {

    static final String T = Accounts.TRAVELLER;
    static final DateTimeFormatter FULL = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    /** The date forms the app's pickers may write, tried in turn. */
    private static final String[] DATE_FORMS = {"yyyy-MM-dd", "dd/MM/yyyy", "dd-MM-yyyy", "dd MMM yyyy", "dd MMM, yyyy", "MMM dd, yyyy"};
    static final int MAX_DOCS = 3;

    static void register(StubServer s) {
        Store store = s.store;
        List<JsonObject> notes = store.table("notes");
        List<JsonObject> reservations = store.table("reservations");

        s.route(T + "myNoteList", r -> {
            int user = r.user().id;
            String city = r.str("CityId");
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject n : notes) {
                if (n.get("UserId").getAsInt() == user && (city.isEmpty() || city.equals(n.get("CityId").getAsString()))) {
                    mine.add(n);
                }
            }
            JsonArray page = page(mine, r.str("CreateOn"), r.num("Limit", 10));
            JsonObject answer = Req.ok(page.size() == 0 ? "No notes found." : "Your notes.");
            answer.add("MyNoteList", wrap("MyNote", page));
            return answer;
        });
        s.route(T + "reminderdetail", r -> {
            JsonObject note = own(notes, r.user(), r.need("note_id"), "This note no longer exists.");
            JsonObject answer = Req.ok("Your note.");
            answer.add("MyNoteList", wrap("MyNote", shown(note)));
            return answer;
        });
        s.route(T + "addMyNote", r -> {
            r.user(); // a signed-in traveller only, before the form is checked
            String title = r.str("Title");
            String city = r.str("City");
            String date = r.str("RemindDate");
            String time = r.str("RemindTime");
            if (city.isEmpty()) {
                throw Req.fail(412, "Please select a city.");
            }
            if (title.isEmpty()) {
                throw Req.fail(412, "Please enter the title.");
            }
            if (date.isEmpty() != time.isEmpty()) {
                throw Req.fail(412, date.isEmpty() ? "Please select the reminder date." : "Please select the reminder time.");
            }
            if (!date.isEmpty() && date(date) == null) {
                throw Req.fail(412, "The reminder date is not valid.");
            }
            String link = r.str("Link");
            if (!link.isEmpty() && !link.matches("https?://\\S+")) {
                throw Req.fail(412, "Please enter a valid link.");
            }
            boolean editing = !r.str("Id").isEmpty();
            JsonObject note = save(store, r, notes, "note", "This note no longer exists.");
            note.addProperty("Title", title);
            note.addProperty("Description", r.str("Description"));
            note.addProperty("Link", link);
            note.addProperty("City", city);
            note.addProperty("CityId", r.num("CityId", 0));
            note.addProperty("RemindDate", date);
            note.addProperty("RemindTime", time);
            note.addProperty("UTCtime", r.str("UTCtime")); // the instant the reminder is pushed at
            JsonObject answer = Req.ok(editing ? "Your note has been updated." : "Your note has been saved.");
            answer.add("data", shown(note));
            return answer;
        });
        s.route(T + "deleteimage", r -> {
            removeDoc(notes, r.user(), r.need("Id"));
            return Req.ok("The document has been removed.");
        });
        s.route(T + "deletenote", r -> {
            notes.remove(own(notes, r.user(), r.need("Id"), "This note no longer exists."));
            return Req.ok("Your note has been deleted.");
        });

        s.route(T + "reservationList", r -> {
            int user = r.user().id;
            String city = r.str("CityId");
            LocalDate from = r.str("FromDate").isEmpty() ? null : date(r.str("FromDate"));
            LocalDate to = r.str("ToDate").isEmpty() ? null : date(r.str("ToDate"));
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject n : reservations) {
                LocalDate day = date(n.get("ReservationDate").getAsString());
                if (n.get("UserId").getAsInt() == user && (city.isEmpty() || city.equals(n.get("CityId").getAsString()))
                        && (from == null || !day.isBefore(from)) && (to == null || !day.isAfter(to))) {
                    mine.add(n);
                }
            }
            JsonArray page = page(mine, r.str("CreateOn"), r.num("Limit", 10));
            JsonObject answer = Req.ok(page.size() == 0 ? "No reservations found." : "Your reservations.");
            answer.add("ReservationList", wrap("Reservation", page));
            return answer;
        });
        s.route(T + "addReservation", r -> {
            r.user(); // a signed-in traveller only, before the form is checked
            String type = r.str("ReservationType");
            String date = r.str("ReservationDate");
            if (!reservationType(r.num("ReservationId", 0), type)) {
                throw Req.fail(412, "Please select the reservation type.");
            }
            if (date.isEmpty() || date(date) == null) {
                throw Req.fail(412, "Please choose the reservation date.");
            }
            if (r.str("City").isEmpty()) {
                throw Req.fail(412, "Please select a city.");
            }
            if (r.str("Description").isEmpty()) {
                throw Req.fail(412, "Please enter the description.");
            }
            boolean editing = !r.str("Id").isEmpty();
            JsonObject res = save(store, r, reservations, "reservation", "This reservation no longer exists.");
            res.addProperty("ReservationType", type);
            res.addProperty("ReservationId", r.num("ReservationId", 0));
            res.addProperty("ReservationDate", date);
            res.addProperty("City", r.str("City"));
            res.addProperty("CityId", r.num("CityId", 0));
            res.addProperty("Description", r.str("Description"));
            JsonObject answer = Req.ok(editing ? "Your reservation has been updated." : "Your reservation has been saved.");
            answer.add("data", shown(res));
            return answer;
        });
        s.route(T + "deleteReservation", r -> {
            reservations.remove(own(reservations, r.user(), r.need("Id"), "This reservation no longer exists."));
            return Req.ok("Your reservation has been deleted.");
        });
        s.route(T + "deletereservationdoc", r -> {
            removeDoc(reservations, r.user(), r.need("Id"));
            return Req.ok("The document has been removed.");
        });

        List<JsonObject> deals = deals();
        for (JsonObject d : deals) {
            String path = "/images/deals/" + d.get("Id").getAsString() + ".png";
            s.route(path, r -> r.raw(OutsideApis.png(path, 600, 400), "image/png"));
        }
        s.route(T + "deals", r -> {
            r.user();
            String city = cityName(r.num("CityId", 0));
            LocalDate today = utcDay(r.str("UTCtime"));
            LocalDate from = r.str("FromDate").isEmpty() ? null : date(r.str("FromDate"));
            LocalDate to = r.str("ToDate").isEmpty() ? null : date(r.str("ToDate"));
            List<JsonObject> open = new ArrayList<>();
            for (JsonObject d : deals) {
                LocalDate validFrom = LocalDate.parse(d.get("ValidFrom").getAsString());
                LocalDate validTill = LocalDate.parse(d.get("ValidTill").getAsString());
                if (d.get("City").getAsString().equalsIgnoreCase(city) && !validTill.isBefore(today)
                        && (to == null || !validFrom.isAfter(to)) && (from == null || !validTill.isBefore(from))) {
                    open.add(d);
                }
            }
            JsonArray page = new JsonArray();
            for (JsonElement d : page(open, r.str("CreateOn"), r.num("Limit", 10))) {
                page.add(deal(r, d.getAsJsonObject()));
            }
            JsonObject answer = Req.ok(page.size() == 0 ? "No deals found for " + (city.isEmpty() ? "this city" : city) + "." : "Deals for you.");
            answer.add("Data", wrap("deals", page));
            return answer;
        });
        s.route(T + "dealdetail", r -> {
            r.user();
            String id = r.need("deal_id");
            for (JsonObject d : deals) {
                if (d.get("Id").getAsString().equals(id)) {
                    if (LocalDate.parse(d.get("ValidTill").getAsString()).isBefore(utcDay(r.str("UTCtime")))) {
                        throw Req.fail(412, "This deal has expired.");
                    }
                    JsonObject answer = Req.ok("Deal details.");
                    answer.add("Data", wrap("deals", deal(r, d)));
                    return answer;
                }
            }
            throw Req.fail(412, "This deal is no longer available.");
        });
        s.route(T + "needtoknow", r -> {
            r.user();
            String city = cityName(r.num("CityId", 0));
            for (JsonElement e : Store.data("needtoknow").getAsJsonArray()) {
                JsonObject n = e.getAsJsonObject();
                if (n.get("City").getAsString().equalsIgnoreCase(city)) {
                    JsonObject data = new JsonObject();
                    for (String section : new String[]{"Health_and_emergency", "Shopping", "Money", "Internet", "Others"}) {
                        if (n.has(section)) {
                            JsonObject text = new JsonObject();
                            text.addProperty("Description", n.get(section).getAsString());
                            data.add(section, text);
                        }
                    }
                    JsonObject answer = Req.ok("Need to know about " + city + ".");
                    answer.add("Data", data);
                    return answer;
                }
            }
            throw Req.fail(412, "There is no travel information for " + (city.isEmpty() ? "this city" : city) + " yet.");
        });

        s.route(T + "getIATA", r -> {
            r.user();
            String key = r.str("SearchKey").toLowerCase(Locale.ROOT);
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : Store.data("tripplanner_airports").getAsJsonArray()) {
                JsonObject a = e.getAsJsonObject();
                String text = (a.get("IATA").getAsString() + " " + a.get("CityName").getAsString() + " "
                        + a.get("AirPortName").getAsString() + " " + a.get("Country").getAsString()).toLowerCase(Locale.ROOT);
                if (text.contains(key)) {
                    JsonObject row = new JsonObject();
                    for (String k : new String[]{"IATA", "CityName", "AirPortName", "Country"}) {
                        row.add(k, a.get(k));
                    }
                    found.add(row);
                }
            }
            found.sort(Comparator.comparing((JsonObject a) -> a.get("CityName").getAsString()).thenComparing(a -> a.get("IATA").getAsString()));
            JsonArray page = new JsonArray();
            int offset = Math.max(0, r.num("offset", 0));
            for (int i = offset; i < found.size() && i < offset + Math.max(1, r.num("Limit", 10)); i++) {
                page.add(found.get(i));
            }
            JsonObject answer = Req.ok(page.size() == 0 ? "No airport found." : "Airports.");
            answer.add("CityData", wrap("CityDetail", page));
            return answer;
        });
        s.route(T + "getCityId", r -> {
            r.user();
            String[] parts = r.need("City").split(",");
            JsonObject location = OutsideApis.location("City", parts[0].trim());
            if (location == null || (parts.length > 1 && !location.get("Country").getAsString().equalsIgnoreCase(parts[1].trim()))) {
                throw Req.fail(412, "Hotels can not be searched in " + parts[0].trim() + " yet.");
            }
            JsonObject id = new JsonObject();
            id.addProperty("CityId", location.get("locationId").getAsString());
            JsonObject answer = Req.ok("City found.");
            answer.add("CityData", id);
            return answer;
        });
    }

    /**
     * One page of records kept newest first: those created before the cursor (all for "0" or
     * none), at most limit of them, each as the app reads it.
     */
    static JsonArray page(List<JsonObject> newestFirst, String createOn, int limit) {
        JsonArray page = new JsonArray();
        for (JsonObject o : newestFirst) {
            if (page.size() >= Math.max(1, limit)) {
                break;
            }
            if (createOn.isEmpty() || createOn.equals("0") || o.get("CreateOn").getAsString().compareTo(createOn) < 0) {
                page.add(shown(o));
            }
        }
        return page;
    }

    static JsonObject wrap(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    /** A record as the app reads it: without its owner. */
    static JsonObject shown(JsonObject record) {
        JsonObject o = record.deepCopy();
        o.remove("UserId");
        return o;
    }

    /** A CreateOn after every one the table holds, so that the cursor never skips a record. */
    static String stamp(List<JsonObject> table) {
        LocalDateTime t = LocalDateTime.now().withNano(0);
        for (JsonObject o : table) {
            LocalDateTime c = LocalDateTime.parse(o.get("CreateOn").getAsString(), FULL);
            if (!t.isAfter(c)) {
                t = c.plusSeconds(1);
            }
        }
        return t.format(FULL);
    }

    /** The user's record with this Id; 412 with the message when there is none. */
    static JsonObject own(List<JsonObject> table, Store.User u, String id, String message) {
        for (JsonObject o : table) {
            if (o.get("Id").getAsString().equals(id) && o.get("UserId").getAsInt() == u.id) {
                return o;
            }
        }
        throw Req.fail(412, message);
    }

    /** Keeps the files sent as Doc[0], Doc[1]... beside the ones already held, three at most. */
    /**
     * The user's record the request edits (by its Id), or a new one of this kind put first in the
     * table; either way the request's files join its Doc.
     */
    static JsonObject save(Store store, Req r, List<JsonObject> table, String kind, String gone) {
        boolean editing = !r.str("Id").isEmpty();
        JsonObject record = editing ? own(table, r.user(), r.str("Id"), gone) : new JsonObject();
        JsonArray docs = editing ? record.getAsJsonArray("Doc") : new JsonArray();
        addDocs(store, r, docs);
        if (!editing) {
            record.addProperty("Id", store.nextId(kind));
            record.addProperty("UserId", r.user().id);
            record.addProperty("CreateOn", stamp(table));
            record.add("Doc", docs);
            table.add(0, record);
        }
        return record;
    }

    static void addDocs(Store store, Req r, JsonArray docs) {
        List<String> fields = new ArrayList<>();
        for (String field : r.files.keySet()) {
            if (field.startsWith("Doc[")) {
                fields.add(field);
            }
        }
        if (docs.size() + fields.size() > MAX_DOCS) {
            throw Req.fail(412, "You can not upload more than " + MAX_DOCS + " documents.");
        }
        for (String field : fields) {
            JsonObject doc = new JsonObject();
            doc.addProperty("Id", String.valueOf(store.nextId("doc")));
            doc.addProperty("Doc", r.keep(field));
            docs.add(doc);
        }
    }

    /** Removes the document with this Id from the user's record that holds it. */
    static void removeDoc(List<JsonObject> table, Store.User u, String docId) {
        for (JsonObject o : table) {
            if (o.get("UserId").getAsInt() != u.id) {
                continue;
            }
            JsonArray docs = o.getAsJsonArray("Doc");
            for (int i = 0; i < docs.size(); i++) {
                if (docs.get(i).getAsJsonObject().get("Id").getAsString().equals(docId)) {
                    docs.remove(i);
                    return;
                }
            }
        }
        throw Req.fail(412, "This document no longer exists.");
    }

    /**
     * The deals of the data file with their dates made from today: ValidFrom and ValidTill
     * "from" and "till" days away, CreateOn "created" days ago; newest first.
     */
    static List<JsonObject> deals() {
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        List<JsonObject> deals = new ArrayList<>();
        for (JsonElement e : Store.data("deals").getAsJsonArray()) {
            JsonObject d = e.getAsJsonObject().deepCopy();
            d.addProperty("ValidFrom", today.plusDays(d.get("from").getAsInt()).format(DAY));
            d.addProperty("ValidTill", today.plusDays(d.get("till").getAsInt()).format(DAY));
            d.addProperty("CreateOn", today.minusDays(d.get("created").getAsInt()).atTime(LocalTime.of(9, 0))
                    .plusMinutes(d.get("Id").getAsInt()).format(FULL));
            deals.add(d);
        }
        deals.sort(Comparator.comparing((JsonObject d) -> d.get("CreateOn").getAsString()).reversed());
        return deals;
    }

    /** A deal as the app reads it. */
    static JsonObject deal(Req r, JsonObject d) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"Title", "UniqueCode", "Description", "HowTouse", "CreateOn", "ValidFrom", "ValidTill"}) {
            o.add(k, d.get(k));
        }
        o.addProperty("Image", r.baseUrl() + "/images/deals/" + d.get("Id").getAsString() + ".png");
        return o;
    }

    /** Whether the type list (reservation_types.json) has this type under this id. */
    static boolean reservationType(int id, String name) {
        for (JsonElement e : Store.data("reservation_types").getAsJsonArray()) {
            JsonObject t = e.getAsJsonObject();
            if (t.get("Id").getAsInt() == id && t.get("ReservationType").getAsString().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /** The name of a city of the city list (cities.json), "" for an unknown id. */
    static String cityName(int cityId) {
        for (JsonElement e : Store.data("cities").getAsJsonArray()) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("CityId").getAsInt() == cityId) {
                return c.get("CityName").getAsString();
            }
        }
        return "";
    }

    /** The day the app's UTCtime (epoch milliseconds) falls on; today when it sends none. */
    static LocalDate utcDay(String millis) {
        try {
            return Instant.ofEpochMilli(Long.parseLong(millis)).atZone(ZoneOffset.UTC).toLocalDate();
        } catch (NumberFormatException e) {
            return LocalDate.now(ZoneOffset.UTC);
        }
    }

    /** A date as one of the app's pickers writes it; null when it is none of them. */
    static LocalDate date(String text) {
        for (String form : DATE_FORMS) {
            try {
                return LocalDate.parse(text.trim(), DateTimeFormatter.ofPattern(form, Locale.ENGLISH));
            } catch (DateTimeParseException e) {
                // the next form
            }
        }
        return null;
    }
}
