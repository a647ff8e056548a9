package com.taltador.activity;

import android.content.Context;

import com.taltador.TestServer;
import com.taltador.Utility.Utility;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Test support for the buddy's screens: a buddy made through the server (complete and approved, or
 * not), logged in the way LoginActivity stores a session, traveller bookings and facility requests
 * made as the traveller's app makes them, and picture files to pick.
 */
public final class BuddyFixture {

    public static final String B = "/buddyapp/buddy/";
    public static final String T = "/buddyapp/traveller/";
    private static int count;

    private BuddyFixture() {
    }

    public static synchronized String email(String who) {
        return who + "-" + (++count) + "-" + System.nanoTime() + "@example.com";
    }

    public static JSONObject obj(Object... pairs) {
        try {
            JSONObject o = new JSONObject();
            for (int i = 0; i < pairs.length; i += 2) {
                o.put((String) pairs[i], pairs[i + 1]);
            }
            return o;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A buddy; when approved, with languages, facilities (1 and 3), cities (1, 2), a complete
     * profile (country India) and both proofs, so the server serves requests. Gives the login data. */
    public static JSONObject buddy(String name, boolean approved) throws Exception {
        JSONObject login = TestServer.user("1", email(name.toLowerCase()), name);
        if (approved) {
            String token = login.getString("Token");
            TestServer.call(B + "updatefacilitylanguage", obj("LanguageId", "1,9", "FacilityId", ""), token);
            TestServer.call(B + "updatefacilitylanguage", obj("LanguageId", "", "FacilityId", "1,3"), token);
            TestServer.call(B + "updatecity", obj("CityId", "1,2"), token);
            JSONObject answer = profile(token, true);
            JSONObject data = answer.getJSONObject("data");
            data.put("Token", token);
            return data;
        }
        return login;
    }

    /** UPDATEPROFILE as a multipart form, with the photo and, when asked, both proofs. */
    public static JSONObject profile(String token, boolean proofs) throws Exception {
        Map<String, String> fields = Map.of("Name", "Ravi Kumar", "DOB", "1990-05-04", "Availability", "Always Available",
                "AvailabilityStatus", "2", "Experience", "2-5 Years", "Country", "India", "CountryAlphaCode", "IN",
                "CountryId", "101", "City", "Delhi", "Biography", "I show travellers around Delhi.");
        Map<String, File> files = proofs
                ? Map.of("UserImage", png("me", 0x3366cc), "IDProofDocument", png("id", 0x22aa22), "AddressProofDocument", png("addr", 0xcc8800))
                : Map.of("UserImage", png("me", 0x3366cc));
        return multipart(B + "updateprofile", fields, files, token);
    }

    /** Stores a login's data the way LoginActivity.saveData does, as user type "1". Also forgets
     * the double-tap guards' last taps, which outlive the test that made them while the clock
     * starts again with each test. */
    public static void logIn(JSONObject data) throws Exception {
        for (String guard : new String[]{"sLastClick", "sLastClick1"}) {
            java.lang.reflect.Field last = Utility.class.getDeclaredField(guard);
            last.setAccessible(true);
            last.setLong(null, 0);
        }
        Context ctx = RuntimeEnvironment.getApplication();
        Utility.resetPreferences(ctx);
        for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = data.get(key);
            if (key.equals("CityId") || key.equals("CountryId")) {
                Utility.setIntegerSharedPreference(ctx, key, data.getInt(key));
            } else if (!(value instanceof JSONObject) && !(value instanceof JSONArray)) {
                Utility.setSharedPreference(ctx, key, String.valueOf(value));
            }
        }
        Utility.setSharedPreference(ctx, "UserType", "1");
    }

    /** A traveller books the buddy for two days from tomorrow (paying through the intent first);
     * gives the RequestId. */
    public static String book(JSONObject traveller, JSONObject buddy) throws Exception {
        String token = traveller.getString("Token");
        String from = java.time.LocalDate.now().plusDays(1).toString();
        String to = java.time.LocalDate.now().plusDays(3).toString();
        JSONObject intent = TestServer.call(T + "intentPay", obj("Amount", "25"), token).getJSONObject("data");
        JSONObject answer = TestServer.call(T + "booknow", obj("Id", buddy.getString("Id"), "baseprice", 25, "TravelFrom", from,
                "TravelTo", to, "Amount", "25", "PaymentId", intent.getString("id"), "CityId", 1), token);
        return answer.getJSONObject("data").getString("RequestId");
    }

    /** A current booking: booked by a new traveller and accepted by the buddy; gives
     * {traveller, RequestId}. */
    public static Object[] currentBooking(JSONObject buddy, String travellerName) throws Exception {
        JSONObject t = TestServer.user("2", email(travellerName.toLowerCase()), travellerName);
        String id = book(t, buddy);
        TestServer.call(B + "requestacceptreject", obj("RequestId", id, "RequestStatus", 1), buddy.getString("Token"));
        return new Object[]{t, id};
    }

    /** The traveller asks for facilities (their ids) within a current booking. */
    public static JSONObject askFacilities(JSONObject traveller, String bookingId, String... ids) throws Exception {
        JSONArray wanted = new JSONArray();
        for (String id : ids) {
            wanted.put(obj("FaciltityId", id));
        }
        return TestServer.call(T + "sendfacilityrequest", obj("RequestId", bookingId, "FacilityRequest", wanted),
                traveller.getString("Token"));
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

    /** POSTs a multipart form as the app's AQuery does for a map with files. */
    public static JSONObject multipart(String path, Map<String, String> fields, Map<String, File> files, String token) throws Exception {
        String boundary = "----fixture" + System.nanoTime();
        HttpURLConnection c = (HttpURLConnection) new URL(TestServer.start() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        c.setRequestProperty("Secret-Key", token);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (Map.Entry<String, String> f : fields.entrySet()) {
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f.getKey() + "\"\r\n\r\n"
                    + f.getValue() + "\r\n").getBytes(StandardCharsets.UTF_8));
        }
        for (Map.Entry<String, File> f : files.entrySet()) {
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f.getKey() + "\"; filename=\""
                    + f.getValue().getName() + "\"\r\nContent-Type: image/png\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            body.write(Files.readAllBytes(f.getValue().toPath()));
            body.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        body.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toByteArray());
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** What a pull on the list does: the layout's refresh listener runs (the layout keeps it private). */
    public static void pullToRefresh(androidx.swiperefreshlayout.widget.SwipeRefreshLayout layout) throws Exception {
        java.lang.reflect.Field listener = layout.getClass().getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** Taps a button (DialogInterface.BUTTON_...) of the alert shown last. */
    public static void answer(int button) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog instanceof androidx.appcompat.app.AlertDialog) {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(button).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(button).performClick();
        }
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The traveller closes the booking and rates (and reviews, when review is not empty) the buddy. */
    public static void closeAndReview(JSONObject traveller, String bookingId, int rating, String review) throws Exception {
        String token = traveller.getString("Token");
        TestServer.call(T + "cancelchat", obj("RequestId", bookingId, "CancelReason", "Trip is over"), token);
        TestServer.call(T + "add_rating_review", obj("RequestId", bookingId, "Rating", rating, "Review", review), token);
    }

    /** Gallery images added through the server as the gallery screen sends them. */
    public static JSONObject addGallery(JSONObject buddy, int... colours) throws Exception {
        Map<String, File> files = new java.util.LinkedHashMap<>();
        for (int i = 0; i < colours.length; i++) {
            files.put("Gallery[" + i + "]", png("gallery", colours[i]));
        }
        return multipart(B + "addgallery", Map.of("Description", ""), files, buddy.getString("Token"));
    }

    /** Lets the double-tap guards (Utility.buttonClickTime*) pass again. */
    public static void tick() {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
    }

    /** Clicks the first view in the tree showing this text. */
    public static boolean clickText(android.view.View view, String text) {
        if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().toString().equals(text)) {
            view.performClick();
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (clickText(((android.view.ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Picks the date in the date picker shown last and confirms it. */
    public static void pickDate(int year, int month, int day) {
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        answer(android.content.DialogInterface.BUTTON_POSITIVE);
    }

    /** Types into the first text field in the tree. */
    public static boolean typeFirstField(android.view.View view, String text) {
        if (view instanceof android.widget.EditText) {
            ((android.widget.EditText) view).setText(text);
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (typeFirstField(((android.view.ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The row of a list at this position, scrolled into view. */
    public static android.view.View row(androidx.recyclerview.widget.RecyclerView list, int position) {
        list.scrollToPosition(position);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Facilities asked for in a current booking, priced by the buddy (charges in the order of the
     * facility ids) and accepted and paid by the traveller. Gives the facility request's id. */
    public static String buyFacilities(JSONObject buddy, JSONObject traveller, String bookingId, String[] ids, String[] charges)
            throws Exception {
        String id = priceFacilities(buddy, traveller, bookingId, ids, charges);
        double total = 0;
        for (String charge : charges) {
            total += Double.parseDouble(charge);
        }
        TestServer.call(T + "intentPay", obj("Amount", String.valueOf(total)), traveller.getString("Token"));
        TestServer.call(T + "acceptrespondedrequest", obj("RequestId", id), traveller.getString("Token"));
        return id;
    }

    /** Facilities asked for in a current booking and priced by the buddy; gives the request's id. */
    public static String priceFacilities(JSONObject buddy, JSONObject traveller, String bookingId, String[] ids, String[] charges)
            throws Exception {
        askFacilities(traveller, bookingId, ids);
        JSONArray rows = TestServer.call(B + "requestchatlist", obj("CreateOn", "0"), buddy.getString("Token"))
                .getJSONObject("data").getJSONArray("RequestList");
        String id = "";
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getString("RequestType").equals("2")) {
                id = rows.getJSONObject(i).getString("RequestId");
            }
        }
        JSONArray priced = new JSONArray();
        for (int i = 0; i < ids.length; i++) {
            priced.put(obj("FaciltityId", ids[i], "Charge", charges[i]));
        }
        TestServer.call(B + "submitcharge", obj("RequestId", id, "FacilityRequest", priced, "Note", ""), buddy.getString("Token"));
        return id;
    }
}
