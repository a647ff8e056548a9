package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Part of the stand-in server (see StubServer).
 *
 * What the buddy and traveller endpoints share: the records they keep (bookings, facility requests,
 * notifications, each buddy's choices), the buddy's profile as either side reads it, and the two
 * ways the app pages a list.
 *
 * Tables: "bookings" (a traveller's request to a buddy, which becomes a booking once accepted),
 * "facilityrequests" (facilities asked for within a booking; they share the booking ids' counter,
 * so a RequestId names one or the other), "notifications", "favourites", "payments" and "buddies"
 * (a buddy's languages, facilities, serviceable cities, gallery, description and bank account).
 */
class Records {

    static final String BOOKINGS = "bookings";
    static final String FACILITY_REQUESTS = "facilityrequests";
    static final String NOTIFICATIONS = "notifications";
    static final String FAVOURITES = "favourites";
    static final String PAYMENTS = "payments";
    static final String BUDDIES = "buddies";

    /** Booking states: sent and waiting for the buddy, accepted, rejected by the buddy, cancelled
     * by the traveller before an answer, closed by the traveller (then past). */
    static final String PENDING = "0";
    static final String ACCEPTED = "1";
    static final String REJECTED = "2";
    static final String CANCELLED = "3";
    static final String CLOSED = "4";

    /** Facility request states: sent, priced by the buddy, accepted and paid by the traveller,
     * rejected by the buddy, rejected by the traveller, dropped with its closed booking. */
    static final String FR_SENT = "0";
    static final String FR_PRICED = "1";
    static final String FR_ACCEPTED = "2";
    static final String FR_REJECTED_BY_BUDDY = "3";
    static final String FR_REJECTED_BY_TRAVELLER = "4";
    static final String FR_DROPPED = "5";

    /** The price of a booking, in pounds, for each started block of 60 days. */
    static final int BOOKING_AMOUNT = 25;

    static final DateTimeFormatter SHOW = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH);
    private static final String[] DATE_PATTERNS = {"dd-MM-yyyy", "dd/MM/yyyy", "yyyy-MM-dd", "dd MMM yyyy",
            "d MMM yyyy", "dd MMM, yyyy", "MMM dd, yyyy", "MMM d, yyyy", "dd-MMM-yyyy", "dd.MM.yyyy"};

    private static long lastStamp;

    /** A CreateOn value: the time in milliseconds, strictly increasing, so it orders and pages. */
    static synchronized String stamp() {
        lastStamp = Math.max(System.currentTimeMillis(), lastStamp + 1);
        return String.valueOf(lastStamp);
    }

    static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static int i(JsonObject o, String key) {
        try {
            return (int) Double.parseDouble(s(o, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The record of a table whose key holds this id, or null. */
    static JsonObject find(Store store, String table, String key, int id) {
        for (JsonObject o : store.table(table)) {
            if (i(o, key) == id) {
                return o;
            }
        }
        return null;
    }

    /** A date as the app writes it, in any of the usual forms; null when it is none of them. */
    static LocalDate date(String text) {
        for (String pattern : DATE_PATTERNS) {
            try {
                return LocalDate.parse(text.trim(), DateTimeFormatter.ofPattern(pattern, Locale.ENGLISH));
            } catch (DateTimeParseException e) {
                // next form
            }
        }
        return null;
    }

    static String today() {
        return LocalDate.now().format(SHOW);
    }

    /** Cursor paging: newest first; CreateOn "0" starts at the top, any other CreateOn continues
     * after that row; Limit rows (10 when not sent). */
    static JsonArray page(List<JsonObject> rows, Req r) {
        rows.sort(Comparator.comparingLong((JsonObject o) -> Long.parseLong(s(o, "CreateOn"))).reversed());
        long after = 0;
        try {
            after = Long.parseLong(r.str("CreateOn"));
        } catch (NumberFormatException e) {
            // from the top
        }
        int limit = r.num("Limit", 10) > 0 ? r.num("Limit", 10) : 10;
        JsonArray out = new JsonArray();
        for (JsonObject row : rows) {
            if (out.size() < limit && (after == 0 || Long.parseLong(s(row, "CreateOn")) < after)) {
                out.add(row);
            }
        }
        return out;
    }

    /** Offset paging: Limit rows (10 when not sent) from offset. */
    static JsonArray slice(List<JsonObject> rows, Req r) {
        int offset = Math.max(0, r.num("offset", 0));
        int limit = r.num("Limit", 10) > 0 ? r.num("Limit", 10) : 10;
        JsonArray out = new JsonArray();
        for (int n = offset; n < rows.size() && n < offset + limit; n++) {
            out.add(rows.get(n));
        }
        return out;
    }

    static JsonObject ok(String message, String key, JsonElement value) {
        JsonObject answer = Req.ok(message);
        answer.add(key, value);
        return answer;
    }

    /** {outer: {inner: list}}, the shape of most of the app's lists. */
    static JsonObject nested(String inner, JsonElement list) {
        JsonObject o = new JsonObject();
        o.add(inner, list);
        return o;
    }

    static Store.User buddy(Req r) {
        Store.User u = r.user();
        if (!u.isBuddy()) {
            throw Req.fail(412, "This is for buddies only.");
        }
        return u;
    }

    static Store.User traveller(Req r) {
        Store.User u = r.user();
        if (u.isBuddy()) {
            throw Req.fail(412, "This is for travellers only.");
        }
        return u;
    }

    static String name(Store.User u) {
        return s(u.profile, "Name");
    }

    /** Writes a notification for the user another user's action concerns. The type is the
     * NotificationType the app routes on. */
    static void notify(Store store, Store.User to, Store.User from, String type, String title, String message, int requestId) {
        JsonObject n = new JsonObject();
        n.addProperty("NotificationId", String.valueOf(store.nextId("notification")));
        n.addProperty("RecieverId", String.valueOf(to.id));
        n.addProperty("SenderId", String.valueOf(from.id));
        n.addProperty("NotificationType", type);
        n.addProperty("Title", title);
        n.addProperty("Message", message);
        n.addProperty("UserImage", s(from.profile, "UserImage"));
        n.addProperty("RequestId", String.valueOf(requestId));
        n.addProperty("ReadStatus", "0");
        n.addProperty("CreateOn", stamp());
        store.table(NOTIFICATIONS).add(n);
        StubServer.log("notification " + type + " to " + to.email + ": " + message);
    }

    /** The user's notifications, paged by CreateOn, as NotificationList.Notification. */
    static JsonObject notifications(Store store, Store.User u, Req r) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject n : store.table(NOTIFICATIONS)) {
            if (i(n, "RecieverId") == u.id) {
                rows.add(n.deepCopy());
            }
        }
        JsonArray list = page(rows, r);
        return ok(list.size() > 0 ? "Notifications" : "No notifications yet.", "NotificationList", nested("Notification", list));
    }

    // ---- a buddy's own choices ----

    /** The buddy's record of languages, facilities, cities, gallery, description and account. */
    static JsonObject buddyRecord(Store store, Store.User u) {
        JsonObject b = find(store, BUDDIES, "UserId", u.id);
        if (b == null) {
            b = new JsonObject();
            b.addProperty("UserId", u.id);
            b.add("Languages", new JsonArray());
            b.add("Facilities", new JsonArray());
            b.add("Cities", new JsonArray());
            b.add("Gallery", new JsonArray());
            b.addProperty("Description", "");
            store.table(BUDDIES).add(b);
        }
        return b;
    }

    static boolean has(JsonArray ids, String id) {
        for (JsonElement e : ids) {
            if (e.getAsString().equals(id)) {
                return true;
            }
        }
        return false;
    }

    /** Names of the data file's entries whose ids are chosen, joined with ", ". */
    static String names(String file, String idKey, String nameKey, JsonArray ids) {
        List<String> names = new ArrayList<>();
        for (JsonElement e : Store.data(file).getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            if (has(ids, s(o, idKey))) {
                names.add(s(o, nameKey));
            }
        }
        return String.join(", ", names);
    }

    static JsonObject city(int cityId) {
        for (JsonElement e : Store.data("cities").getAsJsonArray()) {
            if (i(e.getAsJsonObject(), "CityId") == cityId) {
                return cityRow(e.getAsJsonObject());
            }
        }
        return null;
    }

    /** A city as CityData/CityCountryData read it: CityId, CityName, CountryId, Country. */
    static JsonObject cityRow(JsonObject c) {
        JsonObject row = c.deepCopy();
        for (JsonElement e : Store.data("countries").getAsJsonArray()) {
            if (i(e.getAsJsonObject(), "CountryId") == i(c, "CountryId")) {
                row.addProperty("Country", s(e.getAsJsonObject(), "Country"));
            }
        }
        return row;
    }

    static List<JsonObject> cities() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : Store.data("cities").getAsJsonArray()) {
            list.add(cityRow(e.getAsJsonObject()));
        }
        return list;
    }

    static String serviceableCities(JsonObject record) {
        List<String> names = new ArrayList<>();
        for (JsonObject c : cities()) {
            if (has(record.getAsJsonArray("Cities"), s(c, "CityId"))) {
                names.add(s(c, "CityName"));
            }
        }
        return String.join(", ", names);
    }

    /** Null when the buddy may take requests; otherwise why not. A profile is complete once it has
     * experience, languages, facilities and serviceable cities (what HomeActivity checks); a complete
     * profile waits for approval until both proofs (ID and address) are on file. */
    static String notApproved(Store store, Store.User u) {
        if (s(u.profile, "Experience").isEmpty() || s(u.profile, "Language").isEmpty()
                || s(u.profile, "Facility").isEmpty() || serviceableCities(buddyRecord(store, u)).isEmpty()) {
            return "Please complete your profile: experience, languages, facilities and serviceable cities.";
        }
        if (s(u.profile, "IDProofDocument").isEmpty() || s(u.profile, "AddressProofDocument").isEmpty()) {
            return "Your profile is pending approval: it is reviewed once your ID and address proofs are uploaded.";
        }
        return null;
    }

    static JsonObject gallery(JsonObject record) {
        JsonObject g = new JsonObject();
        g.add("Gallery", record.getAsJsonArray("Gallery").deepCopy());
        g.addProperty("Description", s(record, "Description"));
        return g;
    }

    /** A rated booking as Review reads it: the traveller's name and picture, rating, review, date. */
    static JsonObject review(Store store, JsonObject booking) {
        Store.User t = store.userById(i(booking, "TravellerId"));
        JsonObject r = new JsonObject();
        r.addProperty("Rating", s(booking, "Rating"));
        r.addProperty("Review", s(booking, "Review"));
        r.addProperty("Date", s(booking, "ReviewDate"));
        r.addProperty("Name", name(t));
        r.addProperty("UserImage", s(t.profile, "UserImage"));
        r.addProperty("CreateOn", s(booking, "ReviewOn"));
        return r;
    }

    /** The buddy's reviews, newest first; type "2" keeps only those with a written review. */
    static List<JsonObject> reviews(Store store, Store.User buddy, String type) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject b : store.table(BOOKINGS)) {
            if (i(b, "BuddyId") == buddy.id && !s(b, "Rating").equals("0")
                    && (!"2".equals(type) || !s(b, "Review").isEmpty())) {
                list.add(review(store, b));
            }
        }
        list.sort(Comparator.comparingLong((JsonObject o) -> Long.parseLong(s(o, "CreateOn"))).reversed());
        return list;
    }

    static JsonArray latestReviews(Store store, Store.User buddy) {
        JsonArray out = new JsonArray();
        for (JsonObject r : reviews(store, buddy, "2")) {
            if (out.size() < 3) {
                out.add(r);
            }
        }
        return out;
    }

    /** The buddy's profile as ProfileActivity and EditProfileActivity read it under "data". */
    static JsonObject buddyProfile(Store store, Store.User u) {
        JsonObject p = u.profile.deepCopy();
        p.remove("Token");
        for (String key : new String[]{"CountryAlphaCode", "Language", "Facility", "Availability", "Biography",
                "Experience", "AvailabilityStatus", "AvailableFrom", "AvailableTo", "IDProofDocument",
                "AddressProofDocument", "Gender", "City", "DOB", "MobileNumber"}) {
            if (!p.has(key)) {
                p.addProperty(key, "");
            }
        }
        JsonObject record = buddyRecord(store, u);
        p.addProperty("ServiceableCity", serviceableCities(record));
        p.addProperty("Description", s(record, "Description"));
        p.add("Gallerydata", gallery(record));
        p.add("Reviews", latestReviews(store, u));
        return p;
    }

    /** A buddy as a traveller sees them (BuddyProfileData): profile, favourite flag, and the state
     * of the traveller's request to them ("0" waiting, "1" accepted, "3" none). */
    static JsonObject buddyView(Store store, Store.User buddy, Store.User traveller) {
        JsonObject p = buddyProfile(store, buddy);
        JsonObject v = new JsonObject();
        for (String key : new String[]{"Id", "Name", "UserImage", "Country", "City", "Language", "Facility",
                "Experience", "Biography", "Availability", "AvailabilityStatus", "AvgRating", "ReviewCount",
                "ServiceableCity", "Description", "Gallerydata", "Reviews"}) {
            v.add(key, p.get(key));
        }
        v.addProperty("IsFavourite", favourite(store, traveller, buddy) == null ? "0" : "1");
        JsonObject open = null;
        for (JsonObject b : store.table(BOOKINGS)) {
            if (i(b, "BuddyId") == buddy.id && i(b, "TravellerId") == traveller.id
                    && (s(b, "Status").equals(PENDING) || current(b))) {
                open = b;
            }
        }
        v.addProperty("RequestStatus", open == null ? "3" : s(open, "Status"));
        v.addProperty("RequestId", open == null ? "" : s(open, "RequestId"));
        return v;
    }

    static JsonObject favourite(Store store, Store.User traveller, Store.User buddy) {
        for (JsonObject f : store.table(FAVOURITES)) {
            if (i(f, "TravellerId") == traveller.id && i(f, "BuddyId") == buddy.id) {
                return f;
            }
        }
        return null;
    }

    // ---- bookings ----

    /** Accepted and not yet over: closed by the traveller, or its last day gone. */
    static boolean current(JsonObject b) {
        return s(b, "Status").equals(ACCEPTED) && !ended(b);
    }

    static boolean past(JsonObject b) {
        return s(b, "Status").equals(CLOSED) || (s(b, "Status").equals(ACCEPTED) && ended(b));
    }

    private static boolean ended(JsonObject b) {
        LocalDate to = date(s(b, "TravelTo"));
        return to != null && to.isBefore(LocalDate.now());
    }

    /** The booking's facility request still in progress (sent or priced), or null. */
    static JsonObject openFacilityRequest(Store store, JsonObject booking) {
        for (JsonObject f : store.table(FACILITY_REQUESTS)) {
            if (i(f, "BookingId") == i(booking, "RequestId")
                    && (s(f, "Status").equals(FR_SENT) || s(f, "Status").equals(FR_PRICED))) {
                return f;
            }
        }
        return null;
    }

    /** A booking as MyBuddy reads it, naming the other side: the buddy for the traveller, the
     * traveller for the buddy. RequestStatus is that of a facility request in progress, "" if none. */
    static JsonObject bookingRow(Store store, JsonObject b, boolean forBuddy) {
        Store.User other = store.userById(i(b, forBuddy ? "TravellerId" : "BuddyId"));
        JsonObject open = openFacilityRequest(store, b);
        JsonObject row = new JsonObject();
        row.addProperty("CreateOn", s(b, "CreateOn"));
        row.addProperty("UniqueId", s(other.profile, "UniqueId"));
        row.addProperty("RequestId", s(b, "RequestId"));
        row.addProperty("UserImage", s(other.profile, "UserImage"));
        row.addProperty("Name", name(other));
        row.addProperty("AvailableFrom", s(b, "TravelFrom"));
        row.addProperty("AvailableTo", s(b, "TravelTo"));
        row.addProperty("RequestStatus", open == null ? "" : s(open, "Status"));
        row.addProperty("Rating", s(b, "Rating"));
        row.addProperty("Review", s(b, "Review"));
        row.addProperty("City", s(b, "City"));
        return row;
    }

    /** The user's current (or past) bookings, paged by CreateOn. */
    static JsonArray bookings(Store store, Store.User u, boolean pastOnes, Req r) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject b : store.table(BOOKINGS)) {
            if (i(b, u.isBuddy() ? "BuddyId" : "TravellerId") == u.id && (pastOnes ? past(b) : current(b))) {
                rows.add(bookingRow(store, b, u.isBuddy()));
            }
        }
        return page(rows, r);
    }

    /** The user's booking with this RequestId; 412 when there is none. */
    static JsonObject ownBooking(Store store, Store.User u, int requestId) {
        JsonObject b = find(store, BOOKINGS, "RequestId", requestId);
        if (b == null || i(b, u.isBuddy() ? "BuddyId" : "TravellerId") != u.id) {
            throw Req.fail(412, "Booking not found.");
        }
        return b;
    }

    /** The accepted facility requests of a booking, as FacilityDetail reads them. */
    static JsonObject facilityHistory(Store store, Store.User u, Req r) {
        JsonObject b = ownBooking(store, u, r.num("RequestId", 0));
        JsonArray list = new JsonArray();
        for (JsonObject f : store.table(FACILITY_REQUESTS)) {
            if (i(f, "BookingId") == i(b, "RequestId") && s(f, "Status").equals(FR_ACCEPTED)) {
                JsonObject d = new JsonObject();
                d.add("RequestFacility", f.getAsJsonArray("Facilities").deepCopy());
                d.addProperty("RequestDate", s(f, "RequestDate"));
                d.addProperty("TotalAmount", s(f, "TotalAmount"));
                d.addProperty("CompleteDate", s(f, "CompleteDate"));
                d.addProperty("BookingDate", s(b, "BookingDate"));
                list.add(d);
            }
        }
        return ok(list.size() > 0 ? "Facility history" : "No facilities have been bought in this booking.",
                "data", nested("FacilityDetail", list));
    }

    /** The buddy's rating list (type "1") or review list (type "2"), paged by CreateOn. */
    static JsonObject ratingReviews(Store store, Store.User buddy, Req r) {
        JsonArray list = page(reviews(store, buddy, r.str("type")), r);
        return ok(list.size() > 0 ? "Ratings and reviews" : "No reviews yet.", "RatingReviewList", nested("RatingReview", list));
    }

    /** A facility request as Facilty rows: id, name, selected, charge (empty until priced). */
    static JsonArray facilityRows(JsonArray wanted, JsonArray offered) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : Store.data("facilities").getAsJsonArray()) {
            JsonObject f = e.getAsJsonObject();
            if (has(wanted, s(f, "FaciltityId")) && has(offered, s(f, "FaciltityId"))) {
                JsonObject row = f.deepCopy();
                row.addProperty("IsSelected", "1");
                row.addProperty("Charge", "");
                rows.add(row);
            }
        }
        return rows;
    }
}
