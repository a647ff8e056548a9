package com.taltador;

import android.content.Context;
import android.os.Looper;

import com.taltador.Utility.Utility;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: starts the stand-in server once per JVM on a free loopback port and points every
 * host setting of ConstantUrl at it, before ConstantUrl is first read. Also calls the server as
 * another user's app would, and waits for AQuery's answers on the main looper.
 */
public final class TestServer {

    private static final String[] HOSTS = {"base", "hotellook", "kiwi", "travelpayouts", "fixer", "places", "airline_logo", "hotel_photo"};

    public static String url;

    /** The stand-in server these tests started (its store holds what the app sent). */
    public static StubServer server;

    private TestServer() {
    }

    /** Starts the server (once) and forgets what outlives a test in the JVM: the screens' shown-flags, the
     * double-tap guards' last taps (the clock starts anew with each test) and the billing stand-in's state. */
    public static synchronized String start() {
        // screens flag themselves while shown; a screen a test left open must not route the next test's pushes
        com.taltador.activity.HomeActivity.sHome = false;
        com.taltador.activity.DashBoardActivity.sDashboard = false;
        com.taltador.activity.TravelDashBoardActivity.sTravellerDashboard = false;
        com.taltador.activity.BuddyProfileCustomerActivity.sBuddyProfile = false;
        com.taltador.activity.BuddyListActivity.sCustomerList = false;
        try {
            for (String guard : new String[]{"sLastClick", "sLastClick1"}) {
                java.lang.reflect.Field last = Utility.class.getDeclaredField(guard);
                last.setAccessible(true);
                last.setLong(null, 0);
            }
            java.lang.reflect.Field session = com.stripe.android.CustomerSession.class.getDeclaredField("instance");
            session.setAccessible(true);
            session.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return serve();
    }

    private static synchronized String serve() {
        if (url == null) {
            url = System.getProperty("taltador.base_url");
        }
        if (url == null || !url.startsWith("http://127.0.0.1")) {
            try (ServerSocket socket = new ServerSocket(0)) {
                int port = socket.getLocalPort();
                socket.close();
                server = StubServer.start(port);
                url = server.url();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            for (String host : HOSTS) {
                System.setProperty("taltador." + host + "_url", url);
            }
        }
        return url;
    }

    /** POSTs a JSON body to a path of the server, with a Secret-Key when token is not null. */
    public static JSONObject call(String path, JSONObject body, String token) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(serve() + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            if (token != null) {
                c.setRequestProperty("Secret-Key", token);
            }
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            return new JSONObject(read(c));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** GETs a path of the server as text. */
    public static String get(String pathOrUrl) {
        try {
            String full = pathOrUrl.startsWith("http") ? pathOrUrl : serve() + pathOrUrl;
            return read((HttpURLConnection) new URL(full).openConnection());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(HttpURLConnection c) throws Exception {
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }

    /** POSTs a multipart form as the app's uploads do: name/value pairs, a byte[] or File value goes as a file. */
    public static JSONObject upload(String path, String token, Object... pairs) {
        try {
            String boundary = "----taltador" + System.nanoTime();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (int i = 0; i < pairs.length; i += 2) {
                String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + pairs[i] + "\"";
                Object value = pairs[i + 1];
                if (value instanceof byte[] || value instanceof File) {
                    String name = value instanceof File ? ((File) value).getName() : pairs[i] + ".png";
                    String type = name.endsWith(".png") ? "image/png" : "application/octet-stream";
                    body.write((head + "; filename=\"" + name + "\"\r\nContent-Type: " + type + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                    body.write(value instanceof File ? Files.readAllBytes(((File) value).toPath()) : (byte[]) value);
                } else {
                    body.write((head + "\r\n\r\n" + value).getBytes(StandardCharsets.UTF_8));
                }
                body.write("\r\n".getBytes(StandardCharsets.UTF_8));
            }
            body.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
            HttpURLConnection c = (HttpURLConnection) new URL(serve() + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            c.setRequestProperty("Secret-Key", token);
            try (OutputStream out = c.getOutputStream()) {
                body.writeTo(out);
            }
            return new JSONObject(read(c));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The server's answer, when it is a success (ResponseCode 200). */
    public static JSONObject check(JSONObject answer) throws Exception {
        assertEquals(answer.toString(), 200, answer.getInt("ResponseCode"));
        return answer;
    }

    /** A JSON object of these key/value pairs. */
    public static JSONObject json(Object... pairs) {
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

    /** Signs up, verifies and logs in a user through the server; gives the login's "data" (with Token). */
    public static JSONObject user(String type, String email, String name) {
        try {
            JSONObject signup = new JSONObject().put("Name", name).put("Email", email).put("Password", "secret1").put("UserType", type);
            call("/buddyapp/buddy/signup", signup, null);
            JSONArray mails = new JSONArray(get("/mails"));
            for (int i = mails.length() - 1; i >= 0; i--) {
                if (mails.getJSONObject(i).getString("to").equals(email)) {
                    get(mails.getJSONObject(i).getString("link"));
                    break;
                }
            }
            JSONObject login = new JSONObject().put("Email", email).put("Password", "secret1").put("UserType", type);
            return call("/buddyapp/buddy/login", login, null).getJSONObject("data");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Stores a user's login data in the prefs the way LoginActivity.saveData does (CityId, CountryId as
     * numbers), with the UserType its UniqueId tells ("B_": buddy "1", else traveller "2"). */
    public static void logIn(JSONObject data) throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        Utility.resetPreferences(ctx);
        for (java.util.Iterator<String> keys = data.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = data.get(key);
            if (key.equals("CityId") || key.equals("CountryId")) {
                Utility.setIntegerSharedPreference(ctx, key, data.getInt(key));
            } else if (!(value instanceof JSONObject) && !(value instanceof JSONArray)) {
                Utility.setSharedPreference(ctx, key, String.valueOf(value));
            }
        }
        Utility.setSharedPreference(ctx, "UserType", data.getString("UniqueId").startsWith("B_") ? "1" : "2");
    }

    /** The link of the last mail the server sent to this address. */
    public static String lastLink(String email) {
        try {
            JSONArray mails = new JSONArray(get("/mails"));
            for (int i = mails.length() - 1; i >= 0; i--) {
                if (mails.getJSONObject(i).getString("to").equals(email)) {
                    return mails.getJSONObject(i).getString("link");
                }
            }
            return null;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts shown in a view tree, joined by new lines. */
    public static String texts(android.view.View view) {
        StringBuilder all = new StringBuilder();
        if (view instanceof android.widget.TextView) {
            all.append(((android.widget.TextView) view).getText()).append('\n');
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }

    /** The texts of the dialog shown last ("" when none). */
    public static String dialogText() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return dialog == null ? "" : texts(dialog.getWindow().getDecorView());
    }

    /** Runs the main looper until the condition holds (AQuery answers there), at most 10 seconds. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting on the app");
    }
}
