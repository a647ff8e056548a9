package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The stand-in server's state, all in memory: users with their profiles and tokens, uploaded files,
 * the e-mails it would have sent, and one list per kind of record the areas keep ("tables").
 */
public class Store {

    static final String FILES = "/files/";

    public static class User {
        public int id;
        public String type;
        public String email;
        public String password = "";
        public boolean verified;
        public String token = "";
        public String code = "";
        /** The profile as the app reads it under "data": Id, Name, Email, UserImage, Token... */
        public final JsonObject profile = new JsonObject();

        public boolean isBuddy() {
            return "1".equals(type);
        }
    }

    final List<User> users = new ArrayList<>();
    final List<JsonObject> mails = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, List<JsonObject>> tables = new HashMap<>();
    private final Map<String, Integer> ids = new HashMap<>();

    public User userByEmail(String email) {
        for (User u : users) {
            if (u.email.equalsIgnoreCase(email)) {
                return u;
            }
        }
        return null;
    }

    public User userById(int id) {
        for (User u : users) {
            if (u.id == id) {
                return u;
            }
        }
        return null;
    }

    public User userByToken(String token) {
        for (User u : users) {
            if (!u.token.isEmpty() && u.token.equals(token)) {
                return u;
            }
        }
        return null;
    }

    public User userByCode(String code) {
        for (User u : users) {
            if (!u.code.isEmpty() && u.code.equals(code)) {
                return u;
            }
        }
        return null;
    }

    /** The records of one kind, made on first use. */
    public List<JsonObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** The next id of a kind of record, from 1. */
    public int nextId(String kind) {
        return ids.merge(kind, 1, Integer::sum);
    }

    /** Keeps a file and gives the path it is served at. */
    String keepFile(String name, byte[] data) {
        String path = FILES + UUID.randomUUID().toString().substring(0, 8) + "/" + name.replaceAll("[^A-Za-z0-9._-]", "_");
        files.put(path, data);
        return path;
    }

    byte[] file(String path) {
        return files.get(path);
    }

    /** What a real server would e-mail: written to the log and kept, served at /mails. */
    void mail(String to, String subject, String link) {
        JsonObject mail = new JsonObject();
        mail.addProperty("to", to);
        mail.addProperty("subject", subject);
        mail.addProperty("link", link);
        mails.add(mail);
        StubServer.log("mail to " + to + ": " + subject + " " + link);
    }

    /** A data file beside the server (stubs/server/data/NAME.json). */
    public static JsonElement data(String name) {
        Path dir = Path.of(System.getProperty("stubserver.data", "stubs/server/data"));
        try {
            return JsonParser.parseString(Files.readString(dir.resolve(name + ".json"), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("missing data file " + name, e);
        }
    }
}
