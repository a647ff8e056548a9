package com.taltador.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.stripe.android.CustomerSession;
import com.stripe.android.Stripe;
import com.taltador.TestServer;
import com.taltador.Utility.Utility;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Test support for the traveller's jobs: approved buddies set up through the buddy endpoints
 * (multipart where the app sends files), a traveller logged in the way LoginActivity saves it,
 * a booking made as another traveller's app would, and finding views by their text.
 */
final class Travel {

    /** A 4x4 PNG, for pictures and proofs. */
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAIAAAAmkwkpAAAAEElEQVR4nGOQqzgBRwzEcQAuchXhm9p23gAAAABJRU5ErkJggg==");

    private Travel() {
    }

    /** Clears what outlives a test in the JVM: tap guards, the billing session, the paid switch. */
    static void reset() throws Exception {
        for (String name : new String[]{"sLastClick", "sLastClick1"}) {
            Field f = Utility.class.getDeclaredField(name);
            f.setAccessible(true);
            f.setLong(null, 0);
        }
        Field session = CustomerSession.class.getDeclaredField("instance");
        session.setAccessible(true);
        session.set(null, null);
        Stripe.setPaidForTests(false);
    }

    /** POSTs a multipart form; byte[] values go as files. */
    static JSONObject multipart(String path, String token, Object... pairs) throws Exception {
        String boundary = "----travel" + System.nanoTime();
        HttpURLConnection c = (HttpURLConnection) new URL(TestServer.start() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        c.setRequestProperty("Secret-Key", token);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (int i = 0; i < pairs.length; i += 2) {
            String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + pairs[i] + "\"";
            if (pairs[i + 1] instanceof byte[]) {
                body.write((head + "; filename=\"" + pairs[i] + ".png\"\r\nContent-Type: image/png\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                body.write((byte[]) pairs[i + 1]);
            } else {
                body.write((head + "\r\n\r\n" + pairs[i + 1]).getBytes(StandardCharsets.UTF_8));
            }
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

    /** A buddy with a complete profile and both proofs (so approved), serving one city, always
     * available; gender "1"/"2", languages and facilities as comma-joined ids. Gives the login data. */
    static JSONObject buddy(String email, String name, int cityId, String gender, String experience,
                            String languages, String facilities) throws Exception {
        JSONObject b = TestServer.user("1", email, name);
        String token = b.getString("Token");
        JSONObject p = multipart("/buddyapp/buddy/updateprofile", token, "Name", name, "DOB", "1990-01-01",
                "Availability", "Weekends", "Experience", experience, "Country", "India", "City", "Delhi",
                "Biography", "I show travellers my city.", "Gender", gender, "AvailabilityStatus", "2",
                "UserImage", PNG, "IDProofDocument", PNG, "AddressProofDocument", PNG);
        check(p);
        check(TestServer.call("/buddyapp/buddy/updatefacilitylanguage", new JSONObject().put("LanguageId", languages), token));
        check(TestServer.call("/buddyapp/buddy/updatefacilitylanguage", new JSONObject().put("FacilityId", facilities), token));
        check(TestServer.call("/buddyapp/buddy/updatecity", new JSONObject().put("CityId", String.valueOf(cityId)), token));
        return b;
    }

    /** A traveller logged in to the app: the prefs LoginActivity saves. */
    static JSONObject traveller(Context context, String email, String name, String countryCode) throws Exception {
        JSONObject t = TestServer.user("2", email, name);
        for (String key : new String[]{"Id", "Name", "Email", "Token", "UniqueId", "UserImage"}) {
            Utility.setSharedPreference(context, key, t.getString(key));
        }
        Utility.setSharedPreference(context, "UserType", "2");
        Utility.setSharedPreference(context, "CountryAlphaCode", countryCode);
        return t;
    }

    /** A paid booking request from this traveller to this buddy, as the app sends it; its RequestId. */
    static String book(JSONObject traveller, JSONObject buddy, String from, String to) throws Exception {
        String token = traveller.getString("Token");
        long days = Math.max(1, java.time.temporal.ChronoUnit.DAYS.between(java.time.LocalDate.parse(from), java.time.LocalDate.parse(to)));
        long amount = 25 * ((days + 59) / 60);
        JSONObject intent = check(TestServer.call("/buddyapp/traveller/intentPay", new JSONObject().put("Amount", amount), token));
        JSONObject booking = new JSONObject().put("Id", buddy.getString("Id")).put("TravelFrom", from).put("TravelTo", to)
                .put("Amount", amount).put("baseprice", "25").put("PaymentId", intent.getJSONObject("data").getString("id"));
        return check(TestServer.call("/buddyapp/traveller/booknow", booking, token)).getJSONObject("data").getString("RequestId");
    }

    static JSONObject check(JSONObject answer) throws Exception {
        if (answer.getInt("ResponseCode") != 200) {
            throw new AssertionError(answer.toString());
        }
        return answer;
    }

    /** The first view of this class in the tree whose text (or hint) is this. */
    static <T extends View> T find(View root, Class<T> type, String text) {
        if (type.isInstance(root) && root instanceof TextView
                && (text.contentEquals(((TextView) root).getText()) || text.contentEquals(String.valueOf(((TextView) root).getHint())))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
