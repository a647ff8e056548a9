package com.taltador;

import android.content.Context;

import com.taltador.Utility.Utility;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;

/**
 * Test support for the traveller's bookings: approved buddies, bookings made and answered through
 * the server as the traveller's and the buddy's apps would, and a user's session saved in the prefs
 * the way LoginActivity saves it.
 */
public final class TravellerBookings {

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd-MM-yyyy");

    private TravellerBookings() {
    }

    /** Saves the user's login data into the prefs the screens read. */
    public static void logIn(Context context, JSONObject user) throws Exception {
        for (String key : new String[]{"Id", "Name", "Email", "Token", "UniqueId", "UserImage", "Country", "CountryAlphaCode"}) {
            Utility.setSharedPreference(context, key, user.optString(key));
        }
        Utility.setSharedPreference(context, "UserType", user.getString("UniqueId").startsWith("B_") ? "1" : "2");
    }

    /** A buddy the server approves: experience, languages, the facilities given, Delhi (city 1), picture and proofs. */
    public static JSONObject buddy(String email, String name, String facilityIds) throws Exception {
        JSONObject b = TestServer.user("1", email, name);
        String token = b.getString("Token");
        TestServer.call("/buddyapp/buddy/updatefacilitylanguage", new JSONObject().put("LanguageId", "1"), token);
        TestServer.call("/buddyapp/buddy/updatefacilitylanguage", new JSONObject().put("FacilityId", facilityIds), token);
        TestServer.call("/buddyapp/buddy/updatecity", new JSONObject().put("CityId", "1"), token);
        String[][] fields = {{"Name", name}, {"DOB", "01-01-1990"}, {"Availability", "Weekends"}, {"Experience", "3"},
                {"Country", "India"}, {"City", "Delhi"}, {"Biography", "Local guide"}, {"AvailabilityStatus", "2"}};
        JSONObject answer = upload("/buddyapp/buddy/updateprofile", fields,
                new String[]{"UserImage", "IDProofDocument", "AddressProofDocument"}, token);
        if (answer.getInt("ResponseCode") != 200) {
            throw new IllegalStateException(answer.toString());
        }
        return b;
    }

    /** Forgets the double-tap guards' last taps (statics that outlive a test), as a freshly started app has none. */
    public static void freshTaps() throws Exception {
        for (String name : new String[]{"sLastClick", "sLastClick1"}) {
            java.lang.reflect.Field field = Utility.class.getDeclaredField(name);
            field.setAccessible(true);
            field.setLong(null, 0);
        }
    }

    /** Today as the server shows dates ("03 Jun 2024"). */
    public static String today() {
        return LocalDate.now().format(DateTimeFormatter.ofPattern("dd MMM yyyy", java.util.Locale.ENGLISH));
    }

    /** A date this many days from today, as the app sends it. */
    public static String day(int fromToday) {
        return LocalDate.now().plusDays(fromToday).format(DAY);
    }

    /** The traveller books and pays the buddy for these days from today; the buddy accepts. Gives the RequestId. */
    public static String book(JSONObject traveller, JSONObject buddy, int from, int to) throws Exception {
        String token = traveller.getString("Token");
        long days = Math.max(1, ChronoUnit.DAYS.between(LocalDate.now().plusDays(from), LocalDate.now().plusDays(to)));
        long amount = 25 * ((days + 59) / 60);
        JSONObject intent = TestServer.call("/buddyapp/traveller/intentPay",
                new JSONObject().put("Amount", amount).put("Currency", "gbp"), token).getJSONObject("data");
        JSONObject booked = TestServer.call("/buddyapp/traveller/booknow", new JSONObject().put("Id", buddy.getString("Id"))
                .put("baseprice", 25).put("TravelFrom", day(from)).put("TravelTo", day(to)).put("Amount", amount)
                .put("PaymentId", intent.getString("id")).put("CityId", 1), token);
        String requestId = booked.getJSONObject("data").getString("RequestId");
        TestServer.call("/buddyapp/buddy/requestacceptreject",
                new JSONObject().put("RequestId", requestId).put("RequestStatus", "1"), buddy.getString("Token"));
        return requestId;
    }

    /** The traveller asks the buddy of a booking for these facilities (ids); gives the facility request's RequestId. */
    public static String askFacilities(JSONObject traveller, JSONObject buddy, String bookingId, String... ids) throws Exception {
        JSONArray wanted = new JSONArray();
        for (String id : ids) {
            wanted.put(new JSONObject().put("FaciltityId", id).put("IsSelected", "1"));
        }
        TestServer.call("/buddyapp/traveller/sendfacilityrequest",
                new JSONObject().put("RequestId", bookingId).put("FacilityRequest", wanted), traveller.getString("Token"));
        JSONArray requests = TestServer.call("/buddyapp/buddy/requestchatlist", new JSONObject().put("CreateOn", "0"),
                buddy.getString("Token")).getJSONObject("data").getJSONArray("RequestList");
        return requests.getJSONObject(0).getString("RequestId");
    }

    /** The buddy prices a facility request: each facility id with its charge. */
    public static void price(JSONObject buddy, String requestId, String note, String... idCharge) throws Exception {
        JSONArray priced = new JSONArray();
        for (int i = 0; i < idCharge.length; i += 2) {
            priced.put(new JSONObject().put("FaciltityId", idCharge[i]).put("Charge", idCharge[i + 1]));
        }
        TestServer.call("/buddyapp/buddy/submitcharge", new JSONObject().put("RequestId", requestId)
                .put("FacilityRequest", priced).put("Note", note), buddy.getString("Token"));
    }

    /** Posts a multipart form with text fields and small files, as the app's uploads do. */
    public static JSONObject upload(String path, String[][] fields, String[] files, String token) throws Exception {
        String boundary = "----taltador" + System.nanoTime();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (String[] field : fields) {
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field[0] + "\"\r\n\r\n"
                    + field[1] + "\r\n").getBytes(StandardCharsets.UTF_8));
        }
        for (String file : files) {
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file + "\"; filename=\"" + file
                    + ".png\"\r\nContent-Type: image/png\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            body.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
            body.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        body.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        HttpURLConnection c = (HttpURLConnection) new URL(TestServer.start() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        c.setRequestProperty("Secret-Key", token);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toByteArray());
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
