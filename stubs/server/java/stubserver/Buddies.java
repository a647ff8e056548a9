package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static stubserver.Records.i;
import static stubserver.Records.s;

/**
 * Part of the stand-in server (see StubServer).
 *
 * The buddy's side: incoming requests and facility requests, answering and pricing them, the
 * profile with its languages, facilities, serviceable cities, gallery and bank account, bookings,
 * reviews and notifications.
 */
class Buddies {

    static final String BUDDY = "/buddyapp/buddy/";

    static void register(StubServer s) {
        Store store = s.store;
        s.route(BUDDY + "requestchatlist", r -> {
            Store.User u = Records.buddy(r);
            String why = Records.notApproved(store, u);
            if (why != null) {
                throw Req.fail(419, why);
            }
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject b : store.table(Records.BOOKINGS)) {
                if (i(b, "BuddyId") == u.id && s(b, "Status").equals(Records.PENDING)) {
                    Store.User t = store.userById(i(b, "TravellerId"));
                    rows.add(requestRow(b, b, t, "1", Records.name(t) + " would like to book you for "
                            + s(b, "NoofDays") + " day(s)."));
                }
            }
            for (JsonObject f : store.table(Records.FACILITY_REQUESTS)) {
                if (i(f, "BuddyId") == u.id && s(f, "Status").equals(Records.FR_SENT)) {
                    Store.User t = store.userById(i(f, "TravellerId"));
                    JsonObject b = Records.find(store, Records.BOOKINGS, "RequestId", i(f, "BookingId"));
                    rows.add(requestRow(f, b, t, "2", Records.name(t) + " asks for: " + facilityNames(f) + "."));
                }
            }
            JsonArray list = Records.page(rows, r);
            return Records.ok(list.size() > 0 ? "Requests" : "No new requests.", "data", Records.nested("RequestList", list));
        });
        s.route(BUDDY + "requestacceptreject", r -> {
            Store.User u = Records.buddy(r);
            JsonObject b = Records.ownBooking(store, u, r.num("RequestId", 0));
            String status = r.need("RequestStatus");
            if (s(b, "Status").equals(Records.CANCELLED)) {
                throw Req.fail(412, "Request already cancelled.");
            }
            if (!s(b, "Status").equals(Records.PENDING)) {
                throw Req.fail(412, "This request has already been answered.");
            }
            Store.User t = store.userById(i(b, "TravellerId"));
            JsonObject payment = Records.find(store, Records.PAYMENTS, "BookingId", i(b, "RequestId"));
            if (status.equals("1")) {
                b.addProperty("Status", Records.ACCEPTED);
                b.addProperty("BookingDate", Records.today());
                if (payment != null) {
                    payment.addProperty("status", "succeeded");
                }
                Records.notify(store, t, u, "3", "Booking accepted",
                        Records.name(u) + " has accepted your booking request.", i(b, "RequestId"));
                return Req.ok("Request accepted. You can chat with " + Records.name(t) + " now.");
            }
            if (status.equals("2")) {
                b.addProperty("Status", Records.REJECTED);
                if (payment != null) {
                    payment.addProperty("status", "canceled");
                }
                Records.notify(store, t, u, "4", "Booking rejected",
                        Records.name(u) + " has declined your booking request.", i(b, "RequestId"));
                return Req.ok("Request rejected.");
            }
            throw Req.fail(412, "RequestStatus must be 1 (accept) or 2 (reject).");
        });
        s.route(BUDDY + "travellerfacilityrequest", r -> {
            JsonObject f = openFacilityRequest(store, Records.buddy(r), r);
            return Records.ok("Facility request", "data", Records.nested("RequestFacility", f.getAsJsonArray("Facilities").deepCopy()));
        });
        s.route(BUDDY + "submitcharge", r -> {
            Store.User u = Records.buddy(r);
            JsonObject f = openFacilityRequest(store, u, r);
            JsonArray wanted = f.getAsJsonArray("Facilities");
            JsonArray priced = r.array("FacilityRequest");
            float total = 0;
            for (JsonElement w : wanted) {
                JsonObject want = w.getAsJsonObject();
                float charge = 0;
                for (JsonElement p : priced) {
                    if (s(p.getAsJsonObject(), "FaciltityId").equals(s(want, "FaciltityId"))) {
                        try {
                            charge = Float.parseFloat(s(p.getAsJsonObject(), "Charge"));
                        } catch (NumberFormatException e) {
                            charge = 0;
                        }
                    }
                }
                if (charge <= 0) {
                    throw Req.fail(412, "Please enter a charge for " + s(want, "Facility") + ".");
                }
                want.addProperty("Charge", String.valueOf(charge));
                total += charge;
            }
            f.addProperty("Status", Records.FR_PRICED);
            f.addProperty("Note", r.str("Note"));
            f.addProperty("TotalAmount", String.valueOf(total));
            Store.User t = store.userById(i(f, "TravellerId"));
            Records.notify(store, t, u, "6", "Facility request priced",
                    Records.name(u) + " has priced your request (\u00a3 " + total + "). Tap to accept or reject it.", i(f, "RequestId"));
            return Req.ok("Your charges have been sent to " + Records.name(t) + ".");
        });
        s.route(BUDDY + "rejecttravellerrequest", r -> {
            Store.User u = Records.buddy(r);
            JsonObject f = openFacilityRequest(store, u, r);
            f.addProperty("Status", Records.FR_REJECTED_BY_BUDDY);
            Store.User t = store.userById(i(f, "TravellerId"));
            Records.notify(store, t, u, "8", "Facility request declined",
                    Records.name(u) + " cannot provide " + facilityNames(f) + ".", i(f, "RequestId"));
            return Req.ok("The facility request has been rejected.");
        });
        s.route(BUDDY + "profileinfo", r -> Records.ok("Profile", "data", Records.buddyProfile(store, Records.buddy(r))));
        s.route(BUDDY + "adddescription", r -> {
            Store.User u = Records.buddy(r);
            String description = r.need("Description");
            Records.buddyRecord(store, u).addProperty("Description", description);
            JsonObject data = new JsonObject();
            data.addProperty("Description", description);
            return Records.ok("Your description has been saved.", "data", data);
        });
        s.route(BUDDY + "updateprofile", r -> {
            Store.User u = Records.buddy(r);
            for (String key : new String[]{"Name", "DOB", "Availability", "Experience", "Country", "City", "Biography"}) {
                r.need(key);
            }
            if (r.str("AvailabilityStatus").equals("1")) {
                LocalDate from = Records.date(r.str("AvailableFrom"));
                LocalDate to = Records.date(r.str("AvailableTo"));
                if (from == null || to == null || to.isBefore(from)) {
                    throw Req.fail(412, "Please give the dates you are available from and to.");
                }
            }
            JsonObject p = u.profile;
            for (String key : new String[]{"Name", "Gender", "Experience", "Biography", "Country", "City",
                    "CountryAlphaCode", "Availability", "DOB", "MobileNumber", "AvailabilityStatus", "AvailableFrom", "AvailableTo"}) {
                p.addProperty(key, r.str(key));
            }
            p.addProperty("CountryId", r.num("CountryId", 0));
            p.addProperty("CityId", r.num("CityId", 0));
            for (String key : new String[]{"UserImage", "IDProofDocument", "AddressProofDocument"}) {
                String url = r.keep(key);
                if (!url.isEmpty()) {
                    p.addProperty(key, url);
                }
            }
            if (s(p, "UserImage").isEmpty()) {
                throw Req.fail(412, "Please add a profile picture.");
            }
            if (s(p, "IDProofDocument").isEmpty() || s(p, "AddressProofDocument").isEmpty()) {
                throw Req.fail(412, "Please add your ID proof and address proof.");
            }
            return Records.ok("Your profile has been updated.", "data", Records.buddyProfile(store, u));
        });
        s.route(BUDDY + "getfacilitylanguage", r -> {
            JsonObject record = Records.buddyRecord(store, Records.buddy(r));
            JsonObject answer = Req.ok("Languages and facilities");
            answer.add("LanguageArr", Records.nested("language", choices("languages", "LanguageId", record.getAsJsonArray("Languages"))));
            answer.add("FacilityArr", Records.nested("facilty", choices("facilities", "FaciltityId", record.getAsJsonArray("Facilities"))));
            return answer;
        });
        s.route(BUDDY + "updatefacilitylanguage", r -> {
            Store.User u = Records.buddy(r);
            JsonObject record = Records.buddyRecord(store, u);
            String message;
            if (!r.str("LanguageId").isEmpty()) {
                JsonArray ids = ids(r.str("LanguageId"), "languages", "LanguageId");
                record.add("Languages", ids);
                u.profile.addProperty("Language", Records.names("languages", "LanguageId", "Language", ids));
                message = "Your languages have been updated.";
            } else if (!r.str("FacilityId").isEmpty()) {
                JsonArray ids = ids(r.str("FacilityId"), "facilities", "FaciltityId");
                record.add("Facilities", ids);
                u.profile.addProperty("Facility", Records.names("facilities", "FaciltityId", "Facility", ids));
                message = "Your facilities have been updated.";
            } else {
                throw Req.fail(412, "Please select at least one.");
            }
            return Req.ok(message);
        });
        s.route(BUDDY + "getserviceablecity", r -> {
            JsonObject record = Records.buddyRecord(store, Records.buddy(r));
            JsonArray list = new JsonArray();
            for (JsonObject c : Records.cities()) {
                if (i(c, "CountryId") == r.num("CountryId", 0)) {
                    c.addProperty("IsSelected", Records.has(record.getAsJsonArray("Cities"), s(c, "CityId")) ? "1" : "0");
                    list.add(c);
                }
            }
            return Records.ok(list.size() > 0 ? "Cities" : "No cities are served in this country yet.", "CityData", Records.nested("CityDetail", list));
        });
        s.route(BUDDY + "updatecity", r -> {
            Store.User u = Records.buddy(r);
            JsonArray ids = new JsonArray();
            for (String id : r.str("CityId").split(",")) {
                if (!id.trim().isEmpty()) {
                    if (Records.city(Integer.parseInt(id.trim())) == null) {
                        throw Req.fail(412, "Unknown city " + id.trim() + ".");
                    }
                    ids.add(id.trim());
                }
            }
            if (ids.size() == 0) {
                throw Req.fail(412, "Please select at least one city.");
            }
            Records.buddyRecord(store, u).add("Cities", ids);
            return Req.ok("Your serviceable cities have been updated.");
        });
        s.route(BUDDY + "viewgallery", r -> {
            JsonObject g = Records.gallery(Records.buddyRecord(store, Records.buddy(r)));
            return Records.ok(g.getAsJsonArray("Gallery").size() > 0 ? "Gallery" : "Your gallery is empty. Add some photos.", "Gallerydata", g);
        });
        s.route(BUDDY + "addgallery", r -> {
            JsonObject record = Records.buddyRecord(store, Records.buddy(r));
            JsonArray gallery = record.getAsJsonArray("Gallery");
            List<String> fields = new ArrayList<>();
            for (String field : r.files.keySet()) {
                if (field.startsWith("Gallery[")) {
                    fields.add(field);
                }
            }
            if (fields.isEmpty()) {
                throw Req.fail(412, "Please choose at least one image.");
            }
            if (gallery.size() + fields.size() > 10) {
                throw Req.fail(419, "Your gallery holds up to 10 images; you have room for " + (10 - gallery.size()) + " more.");
            }
            JsonArray added = new JsonArray();
            for (String field : fields) {
                JsonObject image = new JsonObject();
                image.addProperty("Id", store.nextId("gallery"));
                image.addProperty("Image", r.keep(field));
                gallery.add(image);
                added.add(image.deepCopy());
            }
            if (!r.str("Description").isEmpty()) {
                record.addProperty("Description", r.str("Description"));
            }
            JsonObject g = new JsonObject();
            g.add("Gallery", added);
            g.addProperty("Description", s(record, "Description"));
            return Records.ok(added.size() + " image(s) added to your gallery.", "Gallerydata", g);
        });
        s.route(BUDDY + "deletegallery", r -> {
            JsonArray gallery = Records.buddyRecord(store, Records.buddy(r)).getAsJsonArray("Gallery");
            for (int n = 0; n < gallery.size(); n++) {
                if (i(gallery.get(n).getAsJsonObject(), "Id") == r.num("Id", 0)) {
                    gallery.remove(n);
                    return Req.ok("The image has been deleted.");
                }
            }
            throw Req.fail(412, "Image not found.");
        });
        s.route(BUDDY + "getaccountdetail", r -> {
            Store.User u = Records.buddy(r);
            String why = Records.notApproved(store, u);
            if (why != null) {
                throw Req.fail(419, why);
            }
            JsonObject record = Records.buddyRecord(store, u);
            if (!record.has("Account")) {
                throw Req.fail(412, "No bank account has been added yet.");
            }
            return Records.ok("Account details", "AccountDetail", record.getAsJsonObject("Account").deepCopy());
        });
        s.route(BUDDY + "addbankaccount", r -> {
            Store.User u = Records.buddy(r);
            String first = r.need("FirstName");
            String last = r.need("LastName");
            String number = r.need("AccountNumber");
            String sortCode = r.need("SortCode");
            if (!number.matches("\\d{8}")) {
                throw Req.fail(412, "The account number must have 8 digits.");
            }
            if (!sortCode.matches("\\d{6}")) {
                throw Req.fail(412, "The sort code must have 6 digits.");
            }
            String stripeId = s(u.profile, "StripeCustomerId");
            if (stripeId.isEmpty()) {
                stripeId = "acct_" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
                u.profile.addProperty("StripeCustomerId", stripeId);
            }
            JsonObject account = new JsonObject();
            account.addProperty("FirstName", first);
            account.addProperty("LastName", last);
            account.addProperty("AccountNumber", number);
            account.addProperty("SortCode", sortCode);
            account.addProperty("StripeCustomerId", stripeId);
            Records.buddyRecord(store, u).add("Account", account);
            return Records.ok("Your bank account has been saved. Payments will be sent to it.", "AccountDetail", account.deepCopy());
        });
        s.route(BUDDY + "mybooking", r -> {
            JsonArray list = Records.bookings(store, Records.buddy(r), false, r);
            return Records.ok(list.size() > 0 ? "Bookings" : "No current bookings.", "data", Records.nested("MyBooking", list));
        });
        s.route(BUDDY + "bookinghistory", r -> {
            JsonArray list = Records.bookings(store, Records.buddy(r), true, r);
            return Records.ok(list.size() > 0 ? "Booking history" : "No past bookings.", "HistoryList", Records.nested("bookinghistory", list));
        });
        s.route(BUDDY + "facilityrequesthistory", r -> Records.facilityHistory(store, Records.buddy(r), r));
        s.route(BUDDY + "ratingreviewlist", r -> Records.ratingReviews(store, Records.buddy(r), r));
        s.route(BUDDY + "notificationlist", r -> Records.notifications(store, Records.buddy(r), r));
        // The admin panel's announcement (not called by the app): a type "15" notification with a
        // title, an HTML message and a picture to every user of UserType.
        s.route("/admin/announce", r -> {
            String type = r.need("UserType");
            int sent = 0;
            for (Store.User u : store.users) {
                if (u.type.equals(type)) {
                    JsonObject n = new JsonObject();
                    n.addProperty("NotificationId", String.valueOf(store.nextId("notification")));
                    n.addProperty("RecieverId", String.valueOf(u.id));
                    n.addProperty("SenderId", "0");
                    n.addProperty("NotificationType", "15");
                    n.addProperty("Title", r.need("Title"));
                    n.addProperty("Message", r.need("Message"));
                    n.addProperty("UserImage", r.str("UserImage"));
                    n.addProperty("RequestId", "0");
                    n.addProperty("ReadStatus", "0");
                    n.addProperty("CreateOn", Records.stamp());
                    store.table(Records.NOTIFICATIONS).add(n);
                    sent++;
                }
            }
            return Req.ok("Announcement sent to " + sent + " user(s).");
        });
    }

    /** A row of the buddy's request list (RequestList): a booking request (type "1") or a facility
     * request within a booking (type "2"). */
    private static JsonObject requestRow(JsonObject record, JsonObject booking, Store.User traveller, String type, String message) {
        JsonObject row = new JsonObject();
        row.addProperty("CreateOn", s(record, "CreateOn"));
        row.addProperty("RequestId", s(record, "RequestId"));
        row.addProperty("Message", message);
        row.addProperty("UserImage", s(traveller.profile, "UserImage"));
        row.addProperty("RequestType", type);
        row.addProperty("TravelFrom", s(booking, "TravelFrom"));
        row.addProperty("TravelTo", s(booking, "TravelTo"));
        row.addProperty("BookingAmount", s(booking, "Amount"));
        row.addProperty("City", s(booking, "City"));
        return row;
    }

    private static String facilityNames(JsonObject f) {
        List<String> names = new ArrayList<>();
        for (JsonElement e : f.getAsJsonArray("Facilities")) {
            names.add(s(e.getAsJsonObject(), "Facility"));
        }
        return String.join(", ", names);
    }

    /** The buddy's facility request with this RequestId, still waiting for its price. 412 when it
     * is not theirs; 412 with data.status "true" when it is already settled. */
    private static JsonObject openFacilityRequest(Store store, Store.User u, Req r) {
        JsonObject f = Records.find(store, Records.FACILITY_REQUESTS, "RequestId", r.num("RequestId", 0));
        if (f == null || i(f, "BuddyId") != u.id) {
            throw Req.fail(412, "Facility request not found.");
        }
        if (!s(f, "Status").equals(Records.FR_SENT)) {
            JsonObject data = new JsonObject();
            data.addProperty("status", "true");
            throw Req.fail(412, "This facility request is no longer open.", data);
        }
        return f;
    }

    /** A data file's entries with IsSelected "1" for the chosen ids. */
    private static JsonArray choices(String file, String idKey, JsonArray chosen) {
        JsonArray list = new JsonArray();
        for (JsonElement e : Store.data(file).getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            o.addProperty("IsSelected", Records.has(chosen, s(o, idKey)) ? "1" : "0");
            list.add(o);
        }
        return list;
    }

    /** Comma-joined ids, each one of the data file's; 412 for an unknown one. */
    private static JsonArray ids(String joined, String file, String idKey) {
        JsonArray ids = new JsonArray();
        for (String id : joined.split(",")) {
            boolean known = false;
            for (JsonElement e : Store.data(file).getAsJsonArray()) {
                known |= s(e.getAsJsonObject(), idKey).equals(id.trim());
            }
            if (!known) {
                throw Req.fail(412, "Unknown choice " + id.trim() + ".");
            }
            ids.add(id.trim());
        }
        return ids;
    }
}
