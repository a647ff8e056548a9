package com.taltador;

import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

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

    public static synchronized String start() {
        // screens flag themselves while shown; a screen a test left open must not route the next test's pushes
        com.taltador.activity.HomeActivity.sHome = false;
        com.taltador.activity.DashBoardActivity.sDashboard = false;
        com.taltador.activity.TravelDashBoardActivity.sTravellerDashboard = false;
        com.taltador.activity.BuddyProfileCustomerActivity.sBuddyProfile = false;
        com.taltador.activity.BuddyListActivity.sCustomerList = false;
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
            HttpURLConnection c = (HttpURLConnection) new URL(start() + path).openConnection();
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
            String full = pathOrUrl.startsWith("http") ? pathOrUrl : start() + pathOrUrl;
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

    /** Signs up, verifies and logs in a user through the server; gives the login's "data" (with Token). */
    public static JSONObject user(String type, String email, String name) {
        try {
            JSONObject signup = new JSONObject().put("Name", name).put("Email", email).put("Password", "secret1").put("UserType", type);
            call("/buddyapp/buddy/signup", signup, null);
            org.json.JSONArray mails = new org.json.JSONArray(get("/mails"));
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

    /** The link of the last mail the server sent to this address. */
    public static String lastLink(String email) {
        try {
            org.json.JSONArray mails = new org.json.JSONArray(get("/mails"));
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
