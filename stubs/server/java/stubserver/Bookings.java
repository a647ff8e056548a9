package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static stubserver.Records.i;
import static stubserver.Records.s;

/**
 * Part of the stand-in server (see StubServer).
 *
 * The traveller's bookings: current and past ones, closing a booking, asking the buddy for
 * facilities and answering the buddy's price, the facility history, rating and reviewing the
 * buddy, and the traveller's notifications.
 */
class Bookings {

    static final String TRAVELLER = "/buddyapp/traveller/";

    static void register(StubServer s) {
        Store store = s.store;
        s.route(TRAVELLER + "mybuddy", r -> {
            JsonArray list = Records.bookings(store, Records.traveller(r), false, r);
            return Records.ok(list.size() > 0 ? "Your buddies" : "You have no current bookings.", "data", Records.nested("MyBuddyList", list));
        });
        s.route(TRAVELLER + "bookinghistory", r -> {
            JsonArray list = Records.bookings(store, Records.traveller(r), true, r);
            return Records.ok(list.size() > 0 ? "Booking history" : "No past bookings.", "HistoryList", Records.nested("bookinghistory", list));
        });
        s.route(TRAVELLER + "cancelchat", r -> {
            Store.User t = Records.traveller(r);
            JsonObject b = Records.ownBooking(store, t, r.num("RequestId", 0));
            if (!Records.current(b)) {
                throw Req.fail(412, "This booking is already over.");
            }
            String reason = r.str("CancelReason");
            if (reason.isEmpty()) {
                throw Req.fail(412, "Please choose a reason for closing the booking.");
            }
            b.addProperty("Status", Records.CLOSED);
            b.addProperty("CancelReason", reason);
            JsonObject open = Records.openFacilityRequest(store, b);
            if (open != null) {
                open.addProperty("Status", Records.FR_DROPPED);
            }
            Records.notify(store, store.userById(i(b, "BuddyId")), t, "9", "Booking closed",
                    Records.name(t) + " has closed booking " + i(b, "RequestId") + ": " + reason, i(b, "RequestId"));
            return Req.ok("Your booking has been closed.");
        });
        s.route(TRAVELLER + "facilityrequesthistory", r -> Records.facilityHistory(store, Records.traveller(r), r));
        s.route(TRAVELLER + "getbuddyfacility", r -> {
            Records.traveller(r);
            Store.User b = null;
            for (Store.User u : store.users) {
                if (u.isBuddy() && s(u.profile, "UniqueId").equals(r.need("UniqueId"))) {
                    b = u;
                }
            }
            if (b == null) {
                throw Req.fail(412, "Buddy not found.");
            }
            JsonArray offered = Records.buddyRecord(store, b).getAsJsonArray("Facilities");
            JsonArray list = new JsonArray();
            for (JsonElement e : Store.data("facilities").getAsJsonArray()) {
                JsonObject f = e.getAsJsonObject().deepCopy();
                if (Records.has(offered, s(f, "FaciltityId"))) {
                    f.addProperty("IsSelected", "0");
                    list.add(f);
                }
            }
            return Records.ok(list.size() > 0 ? "Facilities" : Records.name(b) + " offers no facilities.", "FacilityArr", Records.nested("Facility", list));
        });
        s.route(TRAVELLER + "sendfacilityrequest", r -> {
            Store.User t = Records.traveller(r);
            JsonObject b = Records.ownBooking(store, t, r.num("RequestId", 0));
            if (!Records.current(b)) {
                throw Req.fail(412, "Facilities can be asked for only in a current booking.");
            }
            if (Records.openFacilityRequest(store, b) != null) {
                throw Req.fail(412, "Your last facility request for this booking is still open.");
            }
            Store.User buddy = store.userById(i(b, "BuddyId"));
            JsonArray offered = Records.buddyRecord(store, buddy).getAsJsonArray("Facilities");
            JsonArray wanted = new JsonArray();
            for (JsonElement e : r.array("FacilityRequest")) {
                String id = s(e.getAsJsonObject(), "FaciltityId");
                if (!Records.has(offered, id)) {
                    throw Req.fail(412, Records.name(buddy) + " does not offer " + s(e.getAsJsonObject(), "Facility") + ".");
                }
                wanted.add(id);
            }
            if (wanted.size() == 0) {
                throw Req.fail(412, "Please select at least one facility.");
            }
            int id = store.nextId("request");
            JsonObject f = new JsonObject();
            f.addProperty("RequestId", id);
            f.addProperty("BookingId", i(b, "RequestId"));
            f.addProperty("TravellerId", t.id);
            f.addProperty("BuddyId", buddy.id);
            f.addProperty("Status", Records.FR_SENT);
            f.add("Facilities", Records.facilityRows(wanted, offered));
            f.addProperty("Note", "");
            f.addProperty("TotalAmount", "");
            f.addProperty("RequestDate", Records.today());
            f.addProperty("CompleteDate", "");
            f.addProperty("CreateOn", Records.stamp());
            store.table(Records.FACILITY_REQUESTS).add(f);
            Records.notify(store, buddy, t, "5", "Facility request",
                    Records.name(t) + " asks you for facilities in booking " + i(b, "RequestId") + ".", id);
            return Req.ok("Your request has been sent to " + Records.name(buddy) + ".");
        });
        s.route(TRAVELLER + "RespondedFacility", r -> {
            JsonObject f = priced(store, Records.traveller(r), r);
            JsonObject data = new JsonObject();
            data.add("RequestFacility", f.getAsJsonArray("Facilities").deepCopy());
            data.addProperty("Note", s(f, "Note"));
            return Records.ok("Facility request", "data", data);
        });
        s.route(TRAVELLER + "acceptrespondedrequest", r -> {
            Store.User t = Records.traveller(r);
            JsonObject f = priced(store, t, r);
            JsonObject payment = null;
            for (JsonObject p : store.table(Records.PAYMENTS)) {
                if (i(p, "TravellerId") == t.id && i(p, "BookingId") == 0
                        && i(p, "amount") == Math.round(Float.parseFloat(s(f, "TotalAmount")) * 100)) {
                    payment = p;
                }
            }
            if (payment == null) {
                throw Req.fail(412, "No payment was found for these charges.");
            }
            payment.addProperty("BookingId", i(f, "RequestId"));
            payment.addProperty("status", "succeeded");
            f.addProperty("Status", Records.FR_ACCEPTED);
            f.addProperty("CompleteDate", Records.today());
            read(store, t, r);
            Records.notify(store, store.userById(i(f, "BuddyId")), t, "9", "Facility request accepted",
                    Records.name(t) + " has accepted and paid \u00a3 " + s(f, "TotalAmount") + " for the facilities.", i(f, "BookingId"));
            return Req.ok("Payment done. Your buddy will arrange the facilities.");
        });
        s.route(TRAVELLER + "rejectfacilityrequest", r -> {
            Store.User t = Records.traveller(r);
            JsonObject f = priced(store, t, r);
            f.addProperty("Status", Records.FR_REJECTED_BY_TRAVELLER);
            read(store, t, r);
            Records.notify(store, store.userById(i(f, "BuddyId")), t, "10", "Facility request declined",
                    Records.name(t) + " has declined your charges for the facilities.", i(f, "RequestId"));
            return Req.ok("You have declined the charges.");
        });
        s.route(TRAVELLER + "add_rating_review", r -> {
            Store.User t = Records.traveller(r);
            JsonObject b = Records.ownBooking(store, t, r.num("RequestId", 0));
            if (!Records.past(b)) {
                throw Req.fail(412, "A booking can be reviewed once it is over.");
            }
            if (!s(b, "Rating").equals("0")) {
                throw Req.fail(412, "You have already reviewed this booking.");
            }
            double rating = r.decimal("Rating");
            if (rating < 1 || rating > 5) {
                throw Req.fail(412, "Please give a rating from 1 to 5.");
            }
            b.addProperty("Rating", String.valueOf(rating));
            b.addProperty("Review", r.str("Review"));
            b.addProperty("ReviewDate", Records.today());
            b.addProperty("ReviewOn", Records.stamp());
            Store.User buddy = store.userById(i(b, "BuddyId"));
            double sum = 0;
            int count = 0;
            for (JsonObject o : store.table(Records.BOOKINGS)) {
                if (i(o, "BuddyId") == buddy.id && !s(o, "Rating").equals("0")) {
                    sum += Double.parseDouble(s(o, "Rating"));
                    count++;
                }
            }
            buddy.profile.addProperty("AvgRating", String.valueOf(Math.round(sum / count * 10) / 10.0));
            buddy.profile.addProperty("ReviewCount", String.valueOf(count));
            Records.notify(store, buddy, t, "13", "New review",
                    Records.name(t) + " rated you " + rating + ".", i(b, "RequestId"));
            return Records.ok("Thank you for your review.", "data", Records.bookingRow(store, b, false));
        });
        s.route(TRAVELLER + "notificationlist", r -> Records.notifications(store, Records.traveller(r), r));
    }

    /** The traveller's facility request with this RequestId that the buddy has priced; the app
     * drops the request on the message "Request facility not found.". */
    private static JsonObject priced(Store store, Store.User t, Req r) {
        JsonObject f = Records.find(store, Records.FACILITY_REQUESTS, "RequestId", r.num("RequestId", 0));
        if (f == null || i(f, "TravellerId") != t.id || !s(f, "Status").equals(Records.FR_PRICED)) {
            throw Req.fail(412, "Request facility not found.");
        }
        return f;
    }

    /** Marks the notification the traveller answered as read. */
    private static void read(Store store, Store.User t, Req r) {
        JsonObject n = Records.find(store, Records.NOTIFICATIONS, "NotificationId", r.num("NotificationId", 0));
        if (n != null && i(n, "RecieverId") == t.id) {
            n.addProperty("ReadStatus", "1");
        }
    }
}
