/*
 * Answers the traveller and picker endpoints from the in-memory Store and the data files alone;
 * the payment steps are made up locally, and no payment service is contacted at any point.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import static stubserver.Records.i;
import static stubserver.Records.s;

/**
 * The traveller's side up to a booking: profile, buddy search with its filters, favourites, a
 * buddy's profile and reviews, the booking price, the payment stand-ins (ephemeral key and payment
 * intent), booking and cancelling a request; and the pickers (cities, countries, reservation types).
 */
class Travellers {

    static final String TRAVELLER = "/buddyapp/traveller/";
    static final String BUDDY = "/buddyapp/buddy/";

    static void register(StubServer s) {
        Store store = s.store;
        s.route(TRAVELLER + "updateprofile", r -> {
            Store.User u = Records.traveller(r);
            JsonObject p = u.profile;
            p.addProperty("Name", r.need("Name"));
            for (String key : new String[]{"Country", "City", "Gender", "CountryAlphaCode"}) {
                p.addProperty(key, r.str(key));
            }
            String image = r.keep("UserImage");
            if (!image.isEmpty()) {
                p.addProperty("UserImage", image);
            }
            JsonObject data = p.deepCopy();
            data.remove("Token");
            if (!data.has("Gender")) {
                data.addProperty("Gender", "");
            }
            return Records.ok("Your profile has been updated.", "data", data);
        });
        s.route(TRAVELLER + "searchbuddy", r -> {
            Store.User t = Records.traveller(r);
            String cityId = String.valueOf(r.num("CityId", 0));
            if (Records.city(r.num("CityId", 0)) == null) {
                throw Req.fail(412, "Please choose a destination.");
            }
            LocalDate from = Records.date(r.str("AvailableFrom"));
            LocalDate to = Records.date(r.str("AvailableTo"));
            List<String> facilities = list(r.str("Facility"));
            List<String> languages = list(r.str("Language"));
            List<Store.User> found = new ArrayList<>();
            for (Store.User b : store.users) {
                JsonObject record = b.isBuddy() ? Records.buddyRecord(store, b) : null;
                if (record == null || Records.notApproved(store, b) != null || !Records.has(record.getAsJsonArray("Cities"), cityId)
                        || !available(b, from, to)
                        || !Records.name(b).toLowerCase().contains(r.str("SearchKey").toLowerCase())
                        || (!r.str("Gender").isEmpty() && !r.str("Gender").equals("0") && !r.str("Gender").equals(s(b.profile, "Gender")))
                        || (!r.str("Experience").isEmpty() && !r.str("Experience").equalsIgnoreCase("all") && !r.str("Experience").equals(s(b.profile, "Experience")))) {
                    continue;
                }
                boolean all = true;
                for (String f : facilities) {
                    all &= Records.has(record.getAsJsonArray("Facilities"), f);
                }
                boolean any = languages.isEmpty();
                for (String l : languages) {
                    any |= Records.has(record.getAsJsonArray("Languages"), l);
                }
                if (all && any) {
                    found.add(b);
                }
            }
            Comparator<Store.User> byRating = Comparator.comparingDouble(b -> Double.parseDouble(rating(b)));
            if (r.str("Rating").equals("1")) {
                found.sort(byRating);
            } else if (r.str("Rating").equals("2")) {
                found.sort(byRating.reversed());
            }
            List<JsonObject> rows = new ArrayList<>();
            for (Store.User b : found) {
                rows.add(Records.buddyView(store, b, t));
            }
            JsonArray list = Records.slice(rows, r);
            return Records.ok(list.size() > 0 ? "Buddies" : "No buddy matches your search.", "data", Records.nested("AvailableBuddy", list));
        });
        s.route(TRAVELLER + "getlanguage", r -> {
            Records.traveller(r);
            JsonObject answer = Req.ok("Languages and facilities");
            answer.add("LanguageArr", Records.nested("language", unselected("languages")));
            answer.add("FacilityArr", Records.nested("facilty", unselected("facilities")));
            return answer;
        });
        s.route(TRAVELLER + "favourite", r -> {
            Store.User t = Records.traveller(r);
            Store.User b = buddy(store, r.num("BuddyId", 0));
            JsonObject f = Records.favourite(store, t, b);
            if (r.need("Status").equals("1")) {
                if (f == null) {
                    f = new JsonObject();
                    f.addProperty("TravellerId", t.id);
                    f.addProperty("BuddyId", b.id);
                    f.addProperty("CreateOn", Records.stamp());
                    store.table(Records.FAVOURITES).add(f);
                }
                return Req.ok(Records.name(b) + " is now one of your favourites.");
            }
            store.table(Records.FAVOURITES).remove(f);
            return Req.ok(Records.name(b) + " has been removed from your favourites.");
        });
        s.route(TRAVELLER + "favouritelist", r -> {
            Store.User t = Records.traveller(r);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject f : store.table(Records.FAVOURITES)) {
                if (i(f, "TravellerId") == t.id) {
                    JsonObject row = Records.buddyView(store, store.userById(i(f, "BuddyId")), t);
                    row.addProperty("CreateOn", s(f, "CreateOn"));
                    rows.add(row);
                }
            }
            JsonArray list = Records.page(rows, r);
            return Records.ok(list.size() > 0 ? "Favourite buddies" : "You have no favourite buddies yet.", "data", Records.nested("FavouriteBuddy", list));
        });
        s.route(TRAVELLER + "getbuddyprofile", r -> {
            Store.User t = Records.traveller(r);
            return Records.ok("Buddy profile", "data", Records.buddyView(store, buddy(store, r.num("Id", 0)), t));
        });
        s.route(TRAVELLER + "ratingreviewlist", r -> {
            Records.traveller(r);
            return Records.ratingReviews(store, buddy(store, r.num("BuddyId", 0)), r);
        });
        s.route(TRAVELLER + "getbookingamount", r -> {
            Records.traveller(r);
            JsonObject answer = Req.ok("Booking amount for up to 60 days, in pounds.");
            answer.addProperty("data", Records.BOOKING_AMOUNT);
            return answer;
        });
        // The ephemeral key is built here from random text with a fixed one-hour expiry, rather
        // than issued by the payment service, so its id and secret are not known to that service.
        s.route(TRAVELLER + "createephemeralkey", r -> {
            Store.User t = Records.traveller(r);
            long now = System.currentTimeMillis() / 1000;
            JsonObject customer = new JsonObject();
            customer.addProperty("type", "customer");
            customer.addProperty("id", customer(t));
            JsonArray associated = new JsonArray();
            associated.add(customer);
            JsonObject key = new JsonObject();
            key.addProperty("id", "ephkey_" + random(24));
            key.addProperty("object", "ephemeral_key");
            key.add("associated_objects", associated);
            key.addProperty("created", now);
            key.addProperty("expires", now + 3600);
            key.addProperty("livemode", false);
            key.addProperty("secret", "ek_test_" + random(32));
            return Records.ok("Ephemeral key", "data", key);
        });
        // The intent is only recorded in the PAYMENTS table with status "requires_confirmation";
        // nothing is charged or confirmed. The one later use of it is in booknow, which checks
        // that the stored amount in pence matches what was paid and then links it to the booking.
        s.route(TRAVELLER + "intentPay", r -> {
            Store.User t = Records.traveller(r);
            double amount = r.decimal("Amount");
            if (amount <= 0) {
                throw Req.fail(412, "The amount to pay must be more than zero.");
            }
            String id = "pi_" + random(24);
            JsonObject intent = new JsonObject();
            intent.addProperty("id", id);
            intent.addProperty("client_secret", id + "_secret_" + random(24));
            intent.addProperty("amount", Math.round(amount * 100));
            intent.addProperty("currency", r.str("Currency").isEmpty() ? "gbp" : r.str("Currency").toLowerCase());
            JsonObject payment = intent.deepCopy();
            payment.addProperty("capture_method", r.str("CaptureMethod").isEmpty() ? "automatic" : r.str("CaptureMethod"));
            payment.addProperty("customer", customer(t));
            payment.addProperty("status", "requires_confirmation");
            payment.addProperty("TravellerId", t.id);
            payment.addProperty("BookingId", 0);
            store.table(Records.PAYMENTS).add(payment);
            return Records.ok("Payment intent created", "data", intent);
        });
        s.route(TRAVELLER + "booknow", r -> {
            Store.User t = Records.traveller(r);
            Store.User b = buddy(store, r.num("Id", 0));
            if (Records.notApproved(store, b) != null) {
                throw Req.fail(412, Records.name(b) + " is not taking requests at the moment.");
            }
            if (r.num("baseprice", -1) != Records.BOOKING_AMOUNT) {
                throw Req.fail(412, "The booking amount has changed to \u00a3 " + Records.BOOKING_AMOUNT + ". Please check and pay again.",
                        new JsonPrimitive(Records.BOOKING_AMOUNT));
            }
            LocalDate from = Records.date(r.need("TravelFrom"));
            LocalDate to = Records.date(r.need("TravelTo"));
            if (from == null || to == null || to.isBefore(from)) {
                throw Req.fail(412, "Please choose valid travel dates.");
            }
            long days = Math.max(1, ChronoUnit.DAYS.between(from, to));
            long amount = Records.BOOKING_AMOUNT * Math.max(1, (days + 59) / 60);
            double paid = r.decimal("Amount");
            if (Math.abs(paid - amount) > 0.01) {
                throw Req.fail(412, "The amount for " + days + " day(s) is \u00a3 " + amount + ".");
            }
            JsonObject payment = null;
            for (JsonObject p : store.table(Records.PAYMENTS)) {
                if (s(p, "id").equals(r.str("PaymentId")) && i(p, "TravellerId") == t.id && i(p, "BookingId") == 0) {
                    payment = p;
                }
            }
            if (payment == null || i(payment, "amount") != Math.round(paid * 100)) {
                throw Req.fail(412, "No payment was found for this booking.");
            }
            String city = "";
            if (r.num("CityId", 0) != 0) {
                if (!Records.has(Records.buddyRecord(store, b).getAsJsonArray("Cities"), String.valueOf(r.num("CityId", 0)))) {
                    throw Req.fail(412, Records.name(b) + " does not serve this city.");
                }
                city = Records.city(r.num("CityId", 0)).get("CityName").getAsString();
            }
            for (JsonObject o : store.table(Records.BOOKINGS)) {
                if (i(o, "BuddyId") == b.id && i(o, "TravellerId") == t.id
                        && (s(o, "Status").equals(Records.PENDING) || Records.current(o))) {
                    throw Req.fail(412, "You already have a request or booking with " + Records.name(b) + ".");
                }
            }
            int id = store.nextId("request");
            JsonObject booking = new JsonObject();
            booking.addProperty("RequestId", id);
            booking.addProperty("TravellerId", t.id);
            booking.addProperty("BuddyId", b.id);
            booking.addProperty("Status", Records.PENDING);
            booking.addProperty("TravelFrom", r.str("TravelFrom"));
            booking.addProperty("TravelTo", r.str("TravelTo"));
            booking.addProperty("NoofDays", days);
            booking.addProperty("Amount", String.valueOf(amount));
            booking.addProperty("PaymentId", s(payment, "id"));
            booking.addProperty("City", city);
            booking.addProperty("CityId", r.num("CityId", 0));
            booking.addProperty("BookingDate", "");
            booking.addProperty("Rating", "0");
            booking.addProperty("Review", "");
            booking.addProperty("CreateOn", Records.stamp());
            store.table(Records.BOOKINGS).add(booking);
            payment.addProperty("BookingId", id);
            Records.notify(store, b, t, "1", "New booking request",
                    Records.name(t) + " would like to book you from " + r.str("TravelFrom") + " to " + r.str("TravelTo") + ".", id);
            JsonObject data = new JsonObject();
            data.addProperty("RequestId", String.valueOf(id));
            return Records.ok("Your request has been sent to " + Records.name(b) + ".", "data", data);
        });
        s.route(TRAVELLER + "cancelrequest", r -> {
            Store.User t = Records.traveller(r);
            JsonObject booking = Records.ownBooking(store, t, r.num("RequestId", 0));
            if (!s(booking, "Status").equals(Records.PENDING)) {
                throw Req.fail(412, s(booking, "Status").equals(Records.ACCEPTED)
                        ? "The buddy has already accepted this request." : "This request is no longer open.");
            }
            booking.addProperty("Status", Records.CANCELLED);
            JsonObject payment = Records.find(store, Records.PAYMENTS, "BookingId", i(booking, "RequestId"));
            if (payment != null) {
                payment.addProperty("status", "canceled");
            }
            Records.notify(store, store.userById(i(booking, "BuddyId")), t, "2", "Request cancelled",
                    Records.name(t) + " has cancelled the booking request.", i(booking, "RequestId"));
            return Req.ok("Your request has been cancelled.");
        });

        // pickers
        s.route(TRAVELLER + "getcity", r -> cities(Records.cities(), r, false));
        s.route(BUDDY + "getcity", r -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject c : Records.cities()) {
                if (i(c, "CountryId") == r.num("CountryId", 0)) {
                    list.add(c);
                }
            }
            return cities(list, r, r.params.containsKey("Limit"));
        });
        s.route(BUDDY + "getcountry", r -> Records.ok("Countries", "CountryData",
                Records.nested("CountryDetail", Store.data("countries").getAsJsonArray())));
        s.route(TRAVELLER + "reservationtype", r -> Records.ok("Reservation types", "Data",
                Records.nested("reservationtype", Store.data("reservation_types").getAsJsonArray())));
        s.route(TRAVELLER + "getserviceablecity", r -> {
            JsonArray chosen = Records.buddyRecord(store, buddy(store, r.num("Id", 0))).getAsJsonArray("Cities");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject c : Records.cities()) {
                if (Records.has(chosen, s(c, "CityId"))) {
                    list.add(c);
                }
            }
            return cities(list, r, true);
        });
        s.route(TRAVELLER + "globalcity", r -> cities(Records.cities(), r, true));
    }

    /** Cities as CityData.CityDetail, those whose name holds SearchKey; offset paging when paged. */
    private static JsonObject cities(List<JsonObject> all, Req r, boolean paged) {
        List<JsonObject> matching = new ArrayList<>();
        for (JsonObject c : all) {
            if (s(c, "CityName").toLowerCase().contains(r.str("SearchKey").toLowerCase())) {
                matching.add(c);
            }
        }
        JsonArray list = new JsonArray();
        if (paged) {
            list = Records.slice(matching, r);
        } else {
            matching.forEach(list::add);
        }
        return Records.ok(list.size() > 0 ? "Cities" : "No city found.", "CityData", Records.nested("CityDetail", list));
    }

    static Store.User buddy(Store store, int id) {
        Store.User b = store.userById(id);
        if (b == null || !b.isBuddy()) {
            throw Req.fail(412, "Buddy not found.");
        }
        return b;
    }

    /** Available for the whole trip: status "0" is not available, "1" between AvailableFrom and
     * AvailableTo, "2" always. Dates that are not given or not read leave the buddy in. */
    private static boolean available(Store.User b, LocalDate from, LocalDate to) {
        String status = s(b.profile, "AvailabilityStatus");
        if (status.equals("0")) {
            return false;
        }
        if (!status.equals("1") || from == null || to == null) {
            return true;
        }
        LocalDate start = Records.date(s(b.profile, "AvailableFrom"));
        LocalDate end = Records.date(s(b.profile, "AvailableTo"));
        return start == null || end == null || (!from.isBefore(start) && !to.isAfter(end));
    }

    private static String rating(Store.User b) {
        return s(b.profile, "AvgRating").isEmpty() ? "0" : s(b.profile, "AvgRating");
    }

    private static List<String> list(String joined) {
        List<String> ids = new ArrayList<>();
        for (String id : joined.split(",")) {
            if (!id.trim().isEmpty()) {
                ids.add(id.trim());
            }
        }
        return ids;
    }

    private static JsonArray unselected(String file) {
        JsonArray list = new JsonArray();
        for (JsonElement e : Store.data(file).getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            o.addProperty("IsSelected", "0");
            list.add(o);
        }
        return list;
    }

    /** The traveller's payment customer, made on first use. */
    private static String customer(Store.User t) {
        if (s(t.profile, "StripeCustomerId").isEmpty()) {
            t.profile.addProperty("StripeCustomerId", "cus_" + random(14));
        }
        return s(t.profile, "StripeCustomerId");
    }

    private static String random(int length) {
        String chars = (UUID.randomUUID().toString() + UUID.randomUUID()).replace("-", "");
        return chars.substring(0, length);
    }
}
