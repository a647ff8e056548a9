package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Part of the stand-in server (see StubServer).
 *
 * Accounts: sign up with an e-mailed verification link, log in (also through Facebook or Google),
 * create, change and reset the password, log out, feedback and the version check.
 */
class Accounts {

    static final String BUDDY = "/buddyapp/buddy/";
    static final String TRAVELLER = "/buddyapp/traveller/";

    static void register(StubServer s) {
        Store store = s.store;
        s.route(BUDDY + "signup", r -> {
            String email = r.need("Email");
            if (store.userByEmail(email) != null) {
                throw Req.fail(412, "This e-mail is already registered.");
            }
            String type = r.need("UserType");
            String password = r.need("Password");
            Store.User u = newUser(store, type, email, r.need("Name"), "", r.str("Country"));
            u.password = password;
            u.profile.addProperty("CountryAlphaCode", r.str("CountryAlphaCode"));
            u.profile.addProperty("CountryId", r.num("CountryId", 0));
            sendVerification(store, r, u);
            return Req.ok("You are registered. Please verify your e-mail through the link we sent to " + email + ".");
        });
        s.route(BUDDY + "verify", r -> {
            Store.User u = store.userByCode(r.need("code"));
            String page = "This link is no longer valid.";
            if (u != null) {
                u.verified = true;
                u.code = "";
                page = "Your e-mail " + u.email + " is verified. You can log in now.";
            }
            return r.raw(("<html><body><p>" + page + "</p></body></html>").getBytes(StandardCharsets.UTF_8), "text/html");
        });
        s.route(BUDDY + "resendemaillink", r -> {
            Store.User u = account(store, r);
            if (u.verified) {
                throw Req.fail(412, "This e-mail is already verified.");
            }
            sendVerification(store, r, u);
            return Req.ok("A verification link has been sent to " + u.email + ".");
        });
        s.route(BUDDY + "login", r -> {
            Store.User u = account(store, r);
            if (!u.password.equals(r.str("Password"))) {
                throw Req.fail(412, "The e-mail or the password is wrong.");
            }
            if (!u.verified) {
                throw Req.fail(419, "Your e-mail is not verified yet. Resend the verification link?");
            }
            return login(u, r);
        });
        s.route(BUDDY + "sociallogin", r -> {
            String email = r.need("Email");
            Store.User u = store.userByEmail(email);
            if (u == null) {
                u = newUser(store, r.need("UserType"), email, r.str("Name"), r.str("UserImage"), r.str("Country"));
            } else if (!u.type.equals(r.str("UserType"))) {
                throw Req.fail(412, "This e-mail is registered as a " + (u.isBuddy() ? "buddy" : "traveller") + ".");
            }
            u.verified = true;
            if (u.password.isEmpty()) {
                JsonObject answer = Req.answer(419, "Please create a password for your account.");
                answer.add("data", u.profile.deepCopy());
                return answer;
            }
            return login(u, r);
        });
        s.route(BUDDY + "createpassword", r -> {
            Store.User u = account(store, r);
            if (!u.password.isEmpty()) {
                throw Req.fail(412, "This account already has a password.");
            }
            u.password = password(r, "Password");
            return login(u, r);
        });
        s.route(BUDDY + "forgotpassword", r -> {
            Store.User u = account(store, r);
            u.code = UUID.randomUUID().toString();
            store.mail(u.email, "Reset your password", r.baseUrl() + BUDDY + "resetpassword?code=" + u.code);
            return Req.ok("A link to reset your password has been sent to " + u.email + ".");
        });
        s.route(BUDDY + "resetpassword", r -> {
            Store.User u = store.userByCode(r.need("code"));
            String page;
            if (u == null) {
                page = "<p>This link is no longer valid.</p>";
            } else if (r.str("Password").length() >= 6) {
                u.password = r.str("Password");
                u.code = "";
                u.verified = true;
                page = "<p>Your password has been changed. You can log in now.</p>";
            } else {
                page = "<form method=\"get\"><input type=\"hidden\" name=\"code\" value=\"" + u.code + "\"/>"
                        + "<p>New password (at least 6 characters): <input type=\"password\" name=\"Password\"/></p>"
                        + "<input type=\"submit\" value=\"Reset\"/></form>";
            }
            return r.raw(("<html><body>" + page + "</body></html>").getBytes(StandardCharsets.UTF_8), "text/html");
        });
        StubServer.Handler change = r -> {
            Store.User u = r.user();
            if (!u.password.equals(r.str("CurrentPassword"))) {
                throw Req.fail(412, "The current password is wrong.");
            }
            u.password = password(r, "NewPassword");
            return Req.ok("Your password has been changed.");
        };
        s.route(BUDDY + "changepassword", change);
        s.route(TRAVELLER + "changepassword", change);
        StubServer.Handler logout = r -> {
            r.user().token = "";
            return Req.ok("You are logged out.");
        };
        s.route(BUDDY + "logout", logout);
        s.route(TRAVELLER + "logout", logout);
        StubServer.Handler feedback = r -> {
            Store.User u = r.user();
            JsonObject f = new JsonObject();
            f.addProperty("UserId", u.id);
            f.addProperty("Category", r.need("Category"));
            f.addProperty("Description", r.need("Description"));
            store.table("feedback").add(f);
            return Req.ok("Thank you for your feedback.");
        };
        s.route(BUDDY + "submitfeedback", feedback);
        s.route(TRAVELLER + "submitfeedback", feedback);
        // The version the store holds (setting stubserver.app_version); an installed app below it is out of date.
        s.route(BUDDY + "checkversion", r -> {
            JsonObject data = new JsonObject();
            data.addProperty("version_code", System.getProperty("stubserver.app_version", "1"));
            JsonObject answer = Req.ok("");
            answer.add("data", data);
            return answer;
        });
        s.route("/mails", r -> {
            JsonArray list = new JsonArray();
            store.mails.forEach(list::add);
            return r.raw(list.toString().getBytes(StandardCharsets.UTF_8), "application/json");
        });
    }

    /** The account an e-mail and user type name; 412 when there is none of that type. */
    /** A new account of this type with the profile every account starts from, kept in the store. */
    static Store.User newUser(Store store, String type, String email, String name, String image, String country) {
        Store.User u = new Store.User();
        u.id = store.nextId("user");
        u.type = type;
        u.email = email;
        JsonObject p = u.profile;
        p.addProperty("Id", String.valueOf(u.id));
        p.addProperty("UniqueId", (u.isBuddy() ? "B_" : "T_") + u.id);
        p.addProperty("Name", name);
        p.addProperty("Email", email);
        p.addProperty("UserImage", image);
        p.addProperty("Country", country);
        p.addProperty("CountryId", 0);
        p.addProperty("CityId", 0);
        p.addProperty("City", "");
        p.addProperty("ReviewCount", "0");
        p.addProperty("AvgRating", "0");
        store.users.add(u);
        return u;
    }

    static Store.User account(Store store, Req r) {
        Store.User u = store.userByEmail(r.need("Email"));
        if (u == null || !u.type.equals(r.str("UserType"))) {
            throw Req.fail(412, "No " + ("1".equals(r.str("UserType")) ? "buddy" : "traveller") + " account has this e-mail.");
        }
        return u;
    }

    static String password(Req r, String key) {
        String password = r.need(key);
        if (password.length() < 6) {
            throw Req.fail(412, "The password must have at least 6 characters.");
        }
        return password;
    }

    static void sendVerification(Store store, Req r, Store.User u) {
        u.code = UUID.randomUUID().toString();
        store.mail(u.email, "Verify your e-mail", r.baseUrl() + BUDDY + "verify?code=" + u.code);
    }

    /** A fresh token, and the profile under "data" as saveData reads it. */
    static JsonObject login(Store.User u, Req r) {
        u.token = UUID.randomUUID().toString();
        u.profile.addProperty("Token", u.token);
        JsonObject answer = Req.ok("Welcome, " + u.profile.get("Name").getAsString() + ".");
        answer.add("data", u.profile.deepCopy());
        return answer;
    }
}
