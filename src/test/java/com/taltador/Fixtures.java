package com.taltador;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Locale;

import javax.imageio.ImageIO;

import static com.taltador.TestServer.check;
import static com.taltador.TestServer.json;

/**
 * Test support for the buddies' and travellers' jobs: users made through the server, approved buddies,
 * bookings and facility requests made and answered as the traveller's and the buddy's apps would.
 */
public final class Fixtures {

    public static final String BUDDY = "/buddyapp/buddy/";
    public static final String TRAVELLER = "/buddyapp/traveller/";

    private static int count;

    private Fixtures() {
    }

    /** A new e-mail address for this person. */
    public static synchronized String email(String who) {
        return who.toLowerCase() + "-" + (++count) + "-" + System.nanoTime() + "@example.com";
    }

    /** A day this many days from today, in this pattern. */
    public static String day(int fromToday, String pattern) {
        return LocalDate.now().plusDays(fromToday).format(DateTimeFormatter.ofPattern(pattern, Locale.ENGLISH));
    }

    /** A traveller signed up and logged in to the app (prefs as LoginActivity saves them); gives the login data. */
    public static JSONObject traveller(String email, String name, String countryCode) {
        try {
            JSONObject traveller = TestServer.user("2", email, name).put("CountryAlphaCode", countryCode);
            TestServer.logIn(traveller);
            return traveller;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A buddy the server approves: a complete profile (India, Delhi, always available; gender "1"/"2"), picture
     * and both proofs, languages, facilities and served cities as comma-joined ids. Gives the profile with its Token.
     */
    public static JSONObject buddy(String email, String name, String cities, String languages, String facilities,
                                   String gender, String experience) throws Exception {
        String token = TestServer.user("1", email, name).getString("Token");
        check(TestServer.call(BUDDY + "updatefacilitylanguage", json("LanguageId", languages), token));
        check(TestServer.call(BUDDY + "updatefacilitylanguage", json("FacilityId", facilities), token));
        check(TestServer.call(BUDDY + "updatecity", json("CityId", cities), token));
        return check(profile(token, name, gender, experience, true)).getJSONObject("data").put("Token", token);
    }

    /** UPDATEPROFILE as a multipart form: India, Delhi, always available, with the picture and, when asked, both proofs. */
    public static JSONObject profile(String token, String name, String gender, String experience, boolean proofs) throws Exception {
        Object[] fields = {"Name", name, "DOB", "1990-05-04", "Availability", "Always Available", "AvailabilityStatus", "2",
                "Experience", experience, "Gender", gender, "Country", "India", "CountryAlphaCode", "IN", "CountryId", "101",
                "City", "Delhi", "Biography", "I show travellers around Delhi.", "UserImage", png("me", 0x3366cc)};
        if (proofs) {
            fields = java.util.Arrays.copyOf(fields, fields.length + 4);
            fields[fields.length - 4] = "IDProofDocument";
            fields[fields.length - 3] = png("id", 0x22aa22);
            fields[fields.length - 2] = "AddressProofDocument";
            fields[fields.length - 1] = png("addr", 0xcc8800);
        }
        return TestServer.upload(BUDDY + "updateprofile", token, fields);
    }

    /** The traveller pays for and books the buddy in a city (0: none) for these days from today; gives the RequestId. */
    public static String book(JSONObject traveller, JSONObject buddy, int cityId, int from, int to) throws Exception {
        String token = traveller.getString("Token");
        long days = Math.max(1, ChronoUnit.DAYS.between(LocalDate.now().plusDays(from), LocalDate.now().plusDays(to)));
        long amount = 25 * ((days + 59) / 60);
        JSONObject intent = check(TestServer.call(TRAVELLER + "intentPay", json("Amount", amount, "Currency", "gbp"), token));
        JSONObject booking = json("Id", buddy.getString("Id"), "baseprice", 25, "TravelFrom", day(from, "yyyy-MM-dd"),
                "TravelTo", day(to, "yyyy-MM-dd"), "Amount", amount, "PaymentId", intent.getJSONObject("data").getString("id"));
        if (cityId != 0) {
            booking.put("CityId", cityId);
        }
        return check(TestServer.call(TRAVELLER + "booknow", booking, token)).getJSONObject("data").getString("RequestId");
    }

    /** A current booking: booked and paid by the traveller and accepted by the buddy; gives the RequestId. */
    public static String acceptedBooking(JSONObject traveller, JSONObject buddy, int cityId, int from, int to) throws Exception {
        String requestId = book(traveller, buddy, cityId, from, to);
        check(TestServer.call(BUDDY + "requestacceptreject", json("RequestId", requestId, "RequestStatus", "1"),
                buddy.getString("Token")));
        return requestId;
    }

    /** The traveller asks the buddy of a current booking for these facilities (ids); gives the facility request's id. */
    public static String askFacilities(JSONObject traveller, JSONObject buddy, String bookingId, String... ids) throws Exception {
        JSONArray wanted = new JSONArray();
        for (String id : ids) {
            wanted.put(json("FaciltityId", id, "IsSelected", "1"));
        }
        check(TestServer.call(TRAVELLER + "sendfacilityrequest", json("RequestId", bookingId, "FacilityRequest", wanted),
                traveller.getString("Token")));
        JSONArray rows = TestServer.call(BUDDY + "requestchatlist", json("CreateOn", "0"), buddy.getString("Token"))
                .getJSONObject("data").getJSONArray("RequestList");
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getString("RequestType").equals("2")) {
                return rows.getJSONObject(i).getString("RequestId");
            }
        }
        throw new AssertionError("no facility request: " + rows);
    }

    /** The buddy prices a facility request: each facility id followed by its charge. */
    public static void price(JSONObject buddy, String requestId, String note, String... idCharge) throws Exception {
        JSONArray priced = new JSONArray();
        for (int i = 0; i < idCharge.length; i += 2) {
            priced.put(json("FaciltityId", idCharge[i], "Charge", idCharge[i + 1]));
        }
        check(TestServer.call(BUDDY + "submitcharge", json("RequestId", requestId, "FacilityRequest", priced, "Note", note),
                buddy.getString("Token")));
    }

    /** The traveller pays for and accepts the priced facility request. */
    public static void buyFacilities(JSONObject traveller, String requestId, double total) throws Exception {
        TestServer.call(TRAVELLER + "intentPay", json("Amount", String.valueOf(total)), traveller.getString("Token"));
        check(TestServer.call(TRAVELLER + "acceptrespondedrequest", json("RequestId", requestId), traveller.getString("Token")));
    }

    /** The traveller closes the booking and rates (and reviews, when review is not empty) the buddy. */
    public static void closeAndReview(JSONObject traveller, String bookingId, int rating, String review) throws Exception {
        String token = traveller.getString("Token");
        TestServer.call(TRAVELLER + "cancelchat", json("RequestId", bookingId, "CancelReason", "Trip is over"), token);
        TestServer.call(TRAVELLER + "add_rating_review", json("RequestId", bookingId, "Rating", rating, "Review", review), token);
    }

    /** Gallery images added through the server as the gallery screen sends them. */
    public static JSONObject addGallery(JSONObject buddy, int... colours) throws Exception {
        Object[] pairs = new Object[2 + 2 * colours.length];
        pairs[0] = "Description";
        pairs[1] = "";
        for (int i = 0; i < colours.length; i++) {
            pairs[2 + 2 * i] = "Gallery[" + i + "]";
            pairs[3 + 2 * i] = png("gallery", colours[i]);
        }
        return TestServer.upload(BUDDY + "addgallery", buddy.getString("Token"), pairs);
    }

    /** Lets the app use the camera: its permissions, and one storage folder for the whole run, since the app's
     * FileProvider keeps the first folder it is handed. */
    public static void camera() {
        java.nio.file.Path storage = java.nio.file.Paths.get(System.getProperty("java.io.tmpdir"), "taltador-storage");
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(storage);
        org.robolectric.shadows.ShadowEnvironment.setExternalStoragePublicDirectory(storage);
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** A real PNG file, 64 x 48, of one colour. */
    public static File png(String name, int rgb) throws Exception {
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 48; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        File file = File.createTempFile(name + "-pic", ".png");
        file.deleteOnExit();
        ImageIO.write(image, "png", file);
        return file;
    }
}
