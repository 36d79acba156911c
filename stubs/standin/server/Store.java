/*
 * Data of the stand-in for the company's REST server (which can't be had): one company loaded from
 * the seed file, held in memory as JSON trees, and every answer computed from it. Callers hold the
 * Store's lock (StandInServer synchronizes on it), so requests from several threads see one state.
 */
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import standin.server.StandInServer.Reply;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.Month;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.TextStyle;
import java.time.temporal.ChronoField;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAccessor;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.regex.Pattern;

final class Store {

    static final int PAGE_SIZE = 5;
    private static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC);
    private static final DateTimeFormatter LOOSE = new DateTimeFormatterBuilder()
            .appendPattern("yyyy-MM-dd'T'HH:mm[:ss]")
            .optionalStart().appendFraction(ChronoField.NANO_OF_SECOND, 0, 9, true).optionalEnd()
            .optionalStart().appendOffset("+HH:MM", "Z").optionalEnd()
            .optionalStart().appendOffset("+HHMM", "Z").optionalEnd()
            .toFormatter();
    private static final List<String> USER_TEXT = java.util.Arrays.asList("first_name", "last_name", "nickname",
            "job_title", "email", "phone", "office_phone", "bio", "birth_date", "start_date");
    private static final List<String> IGNORED_USER_KEYS = java.util.Arrays.asList("id", "user_id", "include", "links",
            "social_profiles", "avatar_data", "avatar_urls", "avatar_url", "social_avatar_id", "created_at", "updated_at", "reports_to_id",
            "password", "roles", "email", "birth_date_time", "start_date_time", "birth_date_year", "birth_date_month",
            "birth_date_day", "start_date_year", "start_date_month", "start_date_day");
    private static final List<String> DEFAULT_FALSE = java.util.Arrays.asList("privacy_accepted", "sync_to_phone",
            "phone_message_channel", "email_message_channel");

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final String origin;
    private final String seededAt;
    private long nextId = 1000;

    final JsonObject company;
    final List<JsonObject> fieldDefinitions = new ArrayList<>();
    final List<JsonObject> providers = new ArrayList<>();
    final List<JsonObject> statusTypes = new ArrayList<>();
    private final List<JsonObject> linkedAccounts = new ArrayList<>();
    private final List<JsonObject> announcements = new ArrayList<>();
    private final List<JsonObject> feedback = new ArrayList<>();
    private final List<JsonObject> messages = new ArrayList<>();
    private final Map<Long, JsonObject> users = new LinkedHashMap<>();
    private final Map<Long, JsonObject> groups = new LinkedHashMap<>();
    private final Map<Long, Set<Long>> members = new HashMap<>();
    private final Map<Long, JsonObject> nodes = new LinkedHashMap<>();
    private final Map<String, JsonObject> roles = new HashMap<>();
    private final Map<Long, JsonObject> statuses = new LinkedHashMap<>();
    private final Map<Long, JsonObject> states = new LinkedHashMap<>();
    private final Map<Long, JsonObject> recognitions = new LinkedHashMap<>();
    private final Map<String, List<Object[]>> deleted = new HashMap<>();
    private final Map<Long, byte[]> avatars = new HashMap<>();
    /** access token -> user id (-1 for a client-credentials token). */
    final Map<String, Long> tokens = new HashMap<>();

    Store(Path seedFile, String origin) throws IOException {
        this.origin = origin;
        JsonObject seed = parse(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8)).getAsJsonObject();
        seededAt = seed.get("seeded_at").getAsString();
        company = seed.getAsJsonObject("company");
        long order = 0;
        for (JsonObject f : objects(seed, "field_definitions")) {
            for (String k : new String[]{"visible_to_owner", "visible_to_group", "visible_to_other", "editable_by_owner"}) {
                defaultTo(f, k, new JsonPrimitive(true));
            }
            for (String k : new String[]{"required", "multiple", "long"}) {
                defaultTo(f, k, new JsonPrimitive(false));
            }
            defaultTo(f, "sort_order", new JsonPrimitive(++order));
            fieldDefinitions.add(f);
        }
        providers.addAll(objects(seed, "linked_account_providers"));
        linkedAccounts.addAll(objects(seed, "linked_accounts"));
        for (JsonObject u : objects(seed, "users")) {
            stamp(u);
            if (u.has("avatar") && u.remove("avatar").getAsBoolean()) {
                setAvatarUrls(u, 1);
            }
            users.put(id(u), u);
        }
        for (JsonObject g : objects(seed, "groups")) {
            Set<Long> ids = new LinkedHashSet<>();
            for (JsonElement e : g.remove("users").getAsJsonArray()) {
                ids.add(e.getAsLong());
            }
            members.put(id(g), ids);
            for (String k : new String[]{"visible_to_group", "visible_to_other", "visible_to_owner"}) {
                defaultTo(g, k, new JsonPrimitive(true));
            }
            defaultTo(g, "editable_by_owner", new JsonPrimitive(false));
            defaultTo(g, "logo_urls", new JsonObject());
            stamp(g);
            groups.put(id(g), g);
        }
        for (JsonObject r : objects(seed, "roles")) {
            roles.put(r.get("id").getAsString(), r);
        }
        for (JsonObject n : objects(seed, "graph")) {
            stamp(n);
            nodes.put(id(n), n);
        }
        statusTypes.addAll(objects(seed, "status_types"));
        for (JsonObject s : objects(seed, "statuses")) {
            stamp(s);
            applyStatus(s, s.deepCopy());
            statuses.put(id(s), s);
        }
        for (JsonObject st : objects(seed, "states")) {
            defaultTo(st, "updated_at", new JsonPrimitive(seededAt));
            total(st);
            states.put(st.get("user_id").getAsLong(), st);
        }
        for (JsonObject r : objects(seed, "recognitions")) {
            stamp(r);
            defaultTo(r, "liked_by", new JsonArray());
            recognitions.put(id(r), r);
        }
        announcements.addAll(objects(seed, "announcements"));
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("deleted").entrySet()) {
            List<Object[]> log = new ArrayList<>();
            for (JsonElement d : e.getValue().getAsJsonArray()) {
                JsonArray a = d.getAsJsonArray();
                log.add(new Object[]{a.get(0).getAsLong(), parseTime(a.get(1).getAsString(), false)});
            }
            deleted.put(e.getKey(), log);
        }
    }

    // ---- sign-in -------------------------------------------------------------------------------

    Reply token(Map<String, String> form) {
        String grant = form.get("grant_type");
        long userId;
        if ("password".equals(grant)) {
            JsonObject u = userByEmail(form.get("username"));
            if (u == null || !u.get("password").getAsString().equals(form.get("password"))) {
                return Reply.error(401, "invalid_grant", "The email or password is not correct.");
            }
            userId = id(u);
        } else if ("client_credentials".equals(grant)) {
            userId = -1;
        } else {
            return Reply.error(400, "unsupported_grant_type", "grant_type must be password or client_credentials");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, userId);
        JsonObject o = new JsonObject();
        o.addProperty("access_token", token);
        o.addProperty("token_type", "bearer");
        o.addProperty("expires_in", 7200);
        o.addProperty("refresh_token", UUID.randomUUID().toString().replace("-", ""));
        o.addProperty("scope", userId < 0 ? "public" : "user");
        o.addProperty("created_at", Instant.now().getEpochSecond());
        return ok(o);
    }

    Reply authentications(String email) {
        JsonArray list = new JsonArray();
        if (userByEmail(email) != null) {
            JsonObject auth = new JsonObject();
            auth.addProperty("type", "password");
            auth.addProperty("name", "password");
            auth.addProperty("display_name", "Email and password");
            auth.addProperty("grant_type", "password");
            JsonObject c = new JsonObject();
            c.add("id", company.get("id"));
            c.add("name", company.get("name"));
            c.add("subdomain", company.get("subdomain"));
            JsonArray auths = new JsonArray();
            auths.add(auth);
            c.add("auths", auths);
            list.add(c);
        }
        JsonObject o = new JsonObject();
        o.add("authentications", list);
        return ok(o);
    }

    Reply privacyPolicy() {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Privacy policy</title></head><body>"
                + "<h1>" + company.get("name").getAsString() + " privacy policy</h1>"
                + "<p>Your profile is shared with your colleagues at " + company.get("name").getAsString() + ".</p>"
                + "<p><a id=\"accept\" href=\"com.beldara://privacy_accepted\">I accept</a> "
                + "<a id=\"decline\" href=\"com.beldara://privacy_declined\">I decline</a></p></body></html>";
        return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // ---- users ---------------------------------------------------------------------------------

    Reply users(Map<String, String> q) {
        JsonObject doc = paged("users", "users", sorted(updatedSince(users.values(), q), q), q, this::userJson);
        doc.add("linked", linkedAccountsOf(doc.getAsJsonArray("users")));
        return ok(doc);
    }

    Reply usersById(String ids) {
        JsonArray list = new JsonArray();
        for (String s : ids.split(",")) {
            JsonObject u = users.get(Long.parseLong(s.trim()));
            if (u != null) {
                list.add(userJson(u));
            }
        }
        if (list.size() == 0) {
            return Reply.error(404, "not_found", "No user " + ids);
        }
        JsonObject doc = new JsonObject();
        doc.add("users", list);
        doc.add("linked", linkedAccountsOf(list));
        return ok(doc);
    }

    Reply patchUser(long id, JsonObject in) {
        JsonObject u = users.get(id);
        if (u == null) {
            return Reply.error(404, "not_found", "No user " + id);
        }
        for (Map.Entry<String, JsonElement> e : in.entrySet()) {
            String k = e.getKey();
            JsonElement v = e.getValue();
            if (IGNORED_USER_KEYS.contains(k) || v.isJsonNull()) {
                continue;
            }
            if (DEFAULT_FALSE.contains(k)) {
                if (v.getAsBoolean()) {
                    u.addProperty(k, true);
                }
            } else if (k.equals("custom_fields")) {
                JsonObject cf = u.has(k) ? u.getAsJsonObject(k) : new JsonObject();
                for (Map.Entry<String, JsonElement> f : v.getAsJsonObject().entrySet()) {
                    if (f.getValue().isJsonNull() || (f.getValue().isJsonPrimitive() && f.getValue().getAsString().isEmpty())) {
                        cf.remove(f.getKey());
                    } else {
                        cf.add(f.getKey(), f.getValue());
                    }
                }
                u.add(k, cf);
            } else if (v.isJsonPrimitive() && v.getAsString().isEmpty()) {
                u.remove(k);
            } else {
                u.add(k, v);
            }
        }
        JsonObject links = in.has("links") && in.get("links").isJsonObject() ? in.getAsJsonObject("links") : new JsonObject();
        if (links.has("groups") && links.get("groups").isJsonArray()) {
            setMemberships(id, "group", links.getAsJsonArray("groups"));
        }
        if (links.has("locations") && links.get("locations").isJsonArray()) {
            setMemberships(id, "location", links.getAsJsonArray("locations"));
        }
        if (in.has("social_avatar_id")) {
            JsonElement v = in.get("social_avatar_id");
            if (v.isJsonNull() || v.getAsString().equals("null")) {
                u.remove("social_avatar_id");
            } else {
                u.addProperty("social_avatar_id", Long.parseLong(v.getAsString()));
            }
        }
        if (in.has("avatar_data") && !in.get("avatar_data").isJsonNull()) {
            String data = in.get("avatar_data").getAsString();
            avatars.put(id, Base64.getMimeDecoder().decode(data.substring(data.indexOf(',') + 1)));
            int version = u.has("avatar_version") ? u.get("avatar_version").getAsInt() + 1 : 2;
            setAvatarUrls(u, version);
        }
        u.addProperty("updated_at", now());
        JsonObject doc = new JsonObject();
        JsonArray list = new JsonArray();
        list.add(userJson(u));
        doc.add("users", list);
        doc.add("linked", linkedAccountsOf(list));
        return ok(doc);
    }

    Reply avatar(String userId) {
        long id;
        try {
            id = Long.parseLong(userId);
        } catch (NumberFormatException e) {
            return Reply.error(404, "not_found", userId);
        }
        JsonObject u = users.get(id);
        if (u == null || !u.has("avatar_urls")) {
            return Reply.error(404, "not_found", "No avatar for " + userId);
        }
        if (!avatars.containsKey(id)) {
            // Seeded users have no picture file: draw a plain tile in a colour of their own.
            BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB((id * 0.137f) % 1f, 0.45f, 0.85f);
            for (int x = 0; x < 96; x++) {
                for (int y = 0; y < 96; y++) {
                    img.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "jpg", out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            avatars.put(id, out.toByteArray());
        }
        return new Reply(200, "image/jpeg", avatars.get(id));
    }

    private void setAvatarUrls(JsonObject u, int version) {
        String url = origin + "/avatars/" + id(u) + ".jpg?v=" + version;
        JsonObject urls = new JsonObject();
        for (String size : new String[]{"small", "medium", "large", "original"}) {
            urls.addProperty(size, url);
        }
        u.add("avatar_urls", urls);
        u.addProperty("avatar_url", url);
        u.addProperty("avatar_version", version);
    }

    private void setMemberships(long userId, String type, JsonArray ids) {
        Set<Long> wanted = new LinkedHashSet<>();
        for (JsonElement e : ids) {
            if (!e.isJsonNull()) {
                wanted.add(Long.parseLong(e.getAsString()));
            }
        }
        for (JsonObject g : groups.values()) {
            if (type.equals(str(g, "type"))) {
                Set<Long> m = members.get(id(g));
                if (wanted.contains(id(g)) ? m.add(userId) : m.remove(userId)) {
                    g.addProperty("updated_at", now());
                }
            }
        }
    }

    JsonObject userJson(JsonObject u) {
        JsonObject o = u.deepCopy();
        o.remove("password");
        o.remove("avatar_version");
        long id = id(u);
        JsonArray grp = new JsonArray();
        JsonArray loc = new JsonArray();
        JsonArray acc = new JsonArray();
        for (JsonObject g : groups.values()) {
            if (members.get(id(g)).contains(id)) {
                ("location".equals(str(g, "type")) ? loc : grp).add(id(g));
            }
        }
        for (JsonObject a : linkedAccounts) {
            if (a.get("user").getAsLong() == id) {
                acc.add(id(a));
            }
        }
        JsonObject links = new JsonObject();
        links.add("groups", grp);
        if (loc.size() > 0) {
            links.add("locations", loc);
        }
        if (acc.size() > 0) {
            links.add("linked_accounts", acc);
        }
        o.add("links", links);
        Long manager = managerOf(id);
        if (manager != null) {
            o.addProperty("reports_to_id", manager);
        }
        defaultTo(o, "custom_fields", new JsonObject());
        defaultTo(o, "apps", new JsonObject());
        for (String k : new String[]{"roles", "skills", "interests"}) {
            defaultTo(o, k, new JsonArray());
        }
        return o;
    }

    private JsonObject linkedAccountsOf(JsonArray userList) {
        JsonArray list = new JsonArray();
        for (JsonElement e : userList) {
            JsonObject links = e.getAsJsonObject().getAsJsonObject("links");
            if (!links.has("linked_accounts")) {
                continue;
            }
            for (JsonObject a : linkedAccounts) {
                if (links.getAsJsonArray("linked_accounts").contains(a.get("id"))) {
                    JsonObject o = new JsonObject();
                    o.add("id", a.get("id"));
                    o.add("url", a.get("url"));
                    o.add("avatar_urls", new JsonObject());
                    JsonObject l = new JsonObject();
                    l.add("linked_account_provider", a.get("provider"));
                    o.add("links", l);
                    list.add(o);
                }
            }
        }
        JsonObject linked = new JsonObject();
        linked.add("linked_accounts", list);
        return linked;
    }

    private JsonObject userByEmail(String email) {
        for (JsonObject u : users.values()) {
            if (email != null && email.trim().equalsIgnoreCase(str(u, "email"))) {
                return u;
            }
        }
        return null;
    }

    // ---- company, definitions, groups ----------------------------------------------------------

    Reply companies(String id) {
        JsonObject c = company.deepCopy();
        c.addProperty("users_count", users.size());
        JsonArray list = new JsonArray();
        if (id == null) {
            list.add(c);
            return ok(list);
        }
        if (id.equals(company.get("id").getAsString())) {
            list.add(c);
        }
        JsonObject doc = new JsonObject();
        doc.add("companies", list);
        return ok(doc);
    }

    Reply list(String key, Collection<JsonObject> items) {
        JsonObject doc = new JsonObject();
        JsonArray list = new JsonArray();
        for (JsonObject o : items) {
            list.add(o);
        }
        doc.add(key, list);
        return ok(doc);
    }

    Reply groups(Map<String, String> q) {
        JsonObject doc = paged("groups", "groups", sorted(updatedSince(groups.values(), q), q), q, this::groupJson);
        if (q.containsKey("include") && q.get("include").contains("users")) {
            Set<Long> ids = new LinkedHashSet<>();
            for (JsonElement g : doc.getAsJsonArray("groups")) {
                ids.addAll(members.get(g.getAsJsonObject().get("id").getAsLong()));
            }
            doc.add("linked", usersDoc(ids));
        }
        return ok(doc);
    }

    Reply group(long id) {
        JsonObject g = groups.get(id);
        if (g == null) {
            return Reply.error(404, "not_found", "No group " + id);
        }
        JsonObject doc = new JsonObject();
        JsonArray list = new JsonArray();
        list.add(groupJson(g));
        doc.add("groups", list);
        doc.add("linked", usersDoc(members.get(id)));
        return ok(doc);
    }

    private JsonObject usersDoc(Collection<Long> ids) {
        JsonArray list = new JsonArray();
        for (Long id : ids) {
            if (users.containsKey(id)) {
                list.add(userJson(users.get(id)));
            }
        }
        JsonObject doc = new JsonObject();
        doc.add("users", list);
        doc.add("linked_accounts", linkedAccountsOf(list).get("linked_accounts"));
        return doc;
    }

    private JsonObject groupJson(JsonObject g) {
        JsonObject o = g.deepCopy();
        Set<Long> m = members.get(id(g));
        JsonArray ids = new JsonArray();
        for (Long id : m) {
            ids.add(id);
        }
        JsonObject links = new JsonObject();
        links.add("users", ids);
        o.add("links", links);
        o.addProperty("memberships_count", m.size());
        Long leader = null;
        for (JsonObject n : nodes.values()) {
            if ("Department".equals(str(n, "type")) && str(n, "data_id").equals(String.valueOf(id(g))) && n.get("parent_id").isJsonPrimitive()) {
                leader = userIdOfNode(nodes.get(n.get("parent_id").getAsLong()));
            }
        }
        if (leader != null && users.containsKey(leader)) {
            JsonObject u = users.get(leader);
            JsonObject l = new JsonObject();
            for (String k : new String[]{"id", "first_name", "last_name", "job_title", "avatar_urls"}) {
                if (u.has(k)) {
                    l.add(k, u.get(k));
                }
            }
            o.add("leader", l);
        }
        return o;
    }

    // ---- search --------------------------------------------------------------------------------

    Reply searchUsers(String q) {
        List<String> terms = terms(q);
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject u : users.values()) {
            Map<String, List<String>> fields = new LinkedHashMap<>();
            for (String k : USER_TEXT) {
                if (u.has(k) && u.get(k).isJsonPrimitive()) {
                    add(fields, k, u.get(k).getAsString());
                }
            }
            for (String k : new String[]{"skills", "interests"}) {
                if (u.has(k)) {
                    for (JsonElement e : u.getAsJsonArray(k)) {
                        add(fields, k, e.getAsString());
                    }
                }
            }
            for (JsonObject g : groups.values()) {
                if (members.get(id(g)).contains(id(u))) {
                    add(fields, "group_names", str(g, "name"));
                }
            }
            if (u.has("custom_fields")) {
                for (Map.Entry<String, JsonElement> f : u.getAsJsonObject("custom_fields").entrySet()) {
                    JsonElement v = f.getValue();
                    for (JsonElement e : v.isJsonArray() ? v.getAsJsonArray() : single(v)) {
                        if (e.isJsonPrimitive() && !e.getAsJsonPrimitive().isBoolean()) {
                            add(fields, f.getKey() + ":string", e.getAsString());
                        }
                    }
                }
            }
            JsonObject hit = hit(terms, fields, "users", "user", new JsonPrimitive(id(u)), userJson(u));
            if (hit != null) {
                hits.add(hit);
            }
        }
        return hits(hits);
    }

    Reply searchGroups(String q) {
        List<String> terms = terms(q);
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject g : groups.values()) {
            Map<String, List<String>> fields = new LinkedHashMap<>();
            for (String k : new String[]{"name", "description", "address"}) {
                if (g.has(k)) {
                    add(fields, k, str(g, k));
                }
            }
            JsonObject source = groupJson(g);
            source.add("group_type", g.get("type"));
            source.add("user_ids", source.getAsJsonObject("links").get("users"));
            JsonObject hit = hit(terms, fields, "groups", "group", new JsonPrimitive(String.valueOf(id(g))), source);
            if (hit != null) {
                hits.add(hit);
            }
        }
        // Virtual groups: people sharing a skill or interest, a start year or a birth month.
        String phrase = terms.isEmpty() ? "" : String.join(" ", terms);
        Map<String, Set<Long>> virtual = new LinkedHashMap<>();
        Map<String, String> names = new HashMap<>();
        for (JsonObject u : users.values()) {
            for (String k : new String[]{"skills", "interests"}) {
                if (u.has(k) && !phrase.isEmpty()) {
                    for (JsonElement e : u.getAsJsonArray(k)) {
                        if (e.getAsString().toLowerCase(Locale.ROOT).contains(phrase)) {
                            String key = k + ":" + e.getAsString().toLowerCase(Locale.ROOT);
                            names.put(key, e.getAsString());
                            virtual.computeIfAbsent(key, x -> new LinkedHashSet<>()).add(id(u));
                        }
                    }
                }
            }
            String start = str(u, "start_date");
            if (phrase.matches("\\d{4}") && start != null && start.startsWith(phrase)) {
                names.put("start_date:" + phrase, "Class of " + phrase);
                virtual.computeIfAbsent("start_date:" + phrase, x -> new LinkedHashSet<>()).add(id(u));
            }
            String birth = str(u, "birth_date");
            if (phrase.length() >= 3 && birth != null && birth.length() >= 7) {
                Month m = Month.of(Integer.parseInt(birth.substring(5, 7)));
                if (m.getDisplayName(TextStyle.FULL, Locale.ENGLISH).toLowerCase(Locale.ROOT).startsWith(phrase)) {
                    String key = "birth_date:" + m.getValue();
                    names.put(key, m.getDisplayName(TextStyle.FULL, Locale.ENGLISH) + " Birthdays");
                    virtual.computeIfAbsent(key, x -> new LinkedHashSet<>()).add(id(u));
                }
            }
        }
        for (Map.Entry<String, Set<Long>> v : virtual.entrySet()) {
            JsonObject source = new JsonObject();
            source.addProperty("name", names.get(v.getKey()));
            source.addProperty("group_type", "virtual_group");
            JsonArray ids = new JsonArray();
            for (Long id : v.getValue()) {
                ids.add(id);
            }
            source.add("user_ids", ids);
            JsonObject hit = new JsonObject();
            hit.addProperty("_index", "groups");
            hit.addProperty("_type", "virtual_group");
            hit.addProperty("_id", "virtual_group:" + v.getKey());
            hit.addProperty("_score", names.get(v.getKey()).equalsIgnoreCase(phrase) ? 3f : 2f);
            hit.add("_source", source);
            JsonObject hl = new JsonObject();
            hl.add("name", single(new JsonPrimitive(emphasize(names.get(v.getKey()), terms))));
            hit.add("highlight", hl);
            hits.add(hit);
        }
        return hits(hits);
    }

    private static List<String> terms(String q) {
        List<String> terms = new ArrayList<>();
        for (String t : (q == null ? "" : q).toLowerCase(Locale.ROOT).trim().split("\\s+")) {
            if (!t.isEmpty()) {
                terms.add(t);
            }
        }
        return terms;
    }

    private static void add(Map<String, List<String>> fields, String key, String value) {
        fields.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
    }

    /** Scores a document: every term must match some field; names weigh most. Null when no match. */
    private JsonObject hit(List<String> terms, Map<String, List<String>> fields, String index, String type,
                           JsonPrimitive id, JsonObject source) {
        if (terms.isEmpty()) {
            return null;
        }
        float score = 0;
        JsonObject highlight = new JsonObject();
        for (String t : terms) {
            float best = 0;
            for (Map.Entry<String, List<String>> f : fields.entrySet()) {
                for (String v : f.getValue()) {
                    String lower = v.toLowerCase(Locale.ROOT);
                    if (lower.contains(t)) {
                        float w = weight(f.getKey()) + (lower.startsWith(t) || lower.contains(" " + t) ? 1 : 0);
                        best = Math.max(best, w);
                    }
                }
            }
            if (best == 0) {
                return null;
            }
            score += best;
        }
        for (Map.Entry<String, List<String>> f : fields.entrySet()) {
            JsonArray marked = new JsonArray();
            for (String v : f.getValue()) {
                String m = emphasize(v, terms);
                if (!m.equals(v)) {
                    marked.add(m);
                }
            }
            if (marked.size() > 0) {
                highlight.add(f.getKey(), marked);
            }
        }
        JsonObject hit = new JsonObject();
        hit.addProperty("_index", index);
        hit.addProperty("_type", type);
        hit.add("_id", id);
        hit.addProperty("_score", score);
        hit.add("_source", source);
        hit.add("highlight", highlight);
        return hit;
    }

    private static float weight(String field) {
        switch (field) {
            case "first_name": case "last_name": case "nickname": case "name": return 4;
            case "job_title": return 3;
            case "email": case "skills": case "interests": case "group_names": return 2;
            default: return 1;
        }
    }

    private static String emphasize(String value, List<String> terms) {
        StringBuilder alt = new StringBuilder();
        for (String t : terms) {
            alt.append(alt.length() == 0 ? "" : "|").append(Pattern.quote(t));
        }
        return alt.length() == 0 ? value
                : Pattern.compile("(" + alt + ")", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE).matcher(value).replaceAll("<em>$1</em>");
    }

    private Reply hits(List<JsonObject> hits) {
        hits.sort(Comparator.comparing((JsonObject h) -> -h.get("_score").getAsFloat()));
        JsonArray list = new JsonArray();
        for (JsonObject h : hits) {
            list.add(h);
        }
        JsonObject inner = new JsonObject();
        inner.addProperty("total", list.size());
        inner.add("hits", list);
        JsonObject doc = new JsonObject();
        doc.add("hits", inner);
        return ok(doc);
    }

    // ---- statuses ------------------------------------------------------------------------------

    Reply statuses(Map<String, String> q) {
        Instant from = parseTime(q.get("starts_at"), false);
        Instant to = parseTime(q.get("ends_at"), true);
        if (q.containsKey("time_period")) {
            Instant[] r = range(q.get("time_period"), null, null, false);
            from = r[0];
            to = r[1];
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject s : statuses.values()) {
            if ((to == null || !parseTime(str(s, "starts_at"), false).isAfter(to))
                    && (from == null || !parseTime(str(s, "ends_at"), false).isBefore(from))) {
                found.add(s);
            }
        }
        found.sort(Comparator.comparing((JsonObject s) -> str(s, "starts_at")).thenComparing(Store::id));
        JsonObject doc = new JsonObject();
        JsonArray list = new JsonArray();
        Set<Long> typeIds = new LinkedHashSet<>();
        Set<Long> userIds = new LinkedHashSet<>();
        for (JsonObject s : found) {
            list.add(s);
            typeIds.add(s.get("status_type_id").getAsLong());
            userIds.add(s.get("user_id").getAsLong());
        }
        doc.add("statuses", list);
        doc.add("linked", statusLinks(q.get("include"), typeIds, userIds));
        return ok(doc);
    }

    Reply status(long id) {
        JsonObject s = statuses.get(id);
        if (s == null) {
            return Reply.error(404, "not_found", "No status " + id);
        }
        JsonObject doc = new JsonObject();
        doc.add("statuses", s);
        doc.add("linked", statusLinks("status_type", java.util.Collections.singleton(s.get("status_type_id").getAsLong()),
                java.util.Collections.<Long>emptySet()));
        return ok(doc);
    }

    private JsonObject statusLinks(String include, Set<Long> typeIds, Set<Long> userIds) {
        JsonObject linked = new JsonObject();
        String inc = include == null ? "" : include;
        if (inc.contains("status_type")) {
            JsonArray types = new JsonArray();
            for (JsonObject t : statusTypes) {
                if (typeIds.contains(id(t))) {
                    types.add(t);
                }
            }
            linked.add("status_types", types);
        }
        if (inc.contains("user")) {
            JsonObject u = usersDoc(userIds);
            linked.add("users", u.get("users"));
            linked.add("linked_accounts", u.get("linked_accounts"));
        }
        return linked;
    }

    Reply postStatus(long me, JsonObject in) {
        JsonObject s = new JsonObject();
        s.addProperty("id", nextId++);
        s.addProperty("user_id", me);
        s.addProperty("message", "");
        s.addProperty("all_day", false);
        s.addProperty("created_at", now());
        s.addProperty("updated_at", now());
        String problem = applyStatus(s, in);
        if (problem != null) {
            return Reply.error(422, "invalid_status", problem);
        }
        statuses.put(id(s), s);
        JsonObject doc = new JsonObject();
        doc.add("statuses", single(s));
        return json(201, doc);
    }

    Reply patchStatus(long id, JsonObject in, boolean flat) {
        JsonObject s = statuses.get(id);
        if (s == null) {
            return Reply.error(404, "not_found", "No status " + id);
        }
        JsonObject copy = s.deepCopy();
        String problem = applyStatus(copy, in);
        if (problem != null) {
            return Reply.error(422, "invalid_status", problem);
        }
        copy.addProperty("updated_at", now());
        statuses.put(id, copy);
        JsonObject doc = new JsonObject();
        doc.add("statuses", single(copy));
        return ok(flat ? copy : doc);
    }

    Reply deleteStatus(long id) {
        if (statuses.remove(id) == null) {
            return Reply.error(404, "not_found", "No status " + id);
        }
        logDeletion("statuses", id);
        return new Reply(204, null, null);
    }

    /** Copies the editable keys of a status and turns its time period into starts_at/ends_at. */
    private String applyStatus(JsonObject s, JsonObject in) {
        if (str(in, "message") != null) {
            s.addProperty("message", str(in, "message"));
        }
        if (str(in, "status_type_id") != null) {
            s.addProperty("status_type_id", in.get("status_type_id").getAsLong());
        }
        if (str(in, "all_day") != null) {
            s.addProperty("all_day", in.get("all_day").getAsBoolean());
        }
        if (!s.has("status_type_id")) {
            return "status_type_id is required";
        }
        String period = in.has("time_period") && !in.get("time_period").isJsonNull() ? in.get("time_period").getAsString() : str(s, "time_period");
        boolean given = str(in, "starts_at") != null && !str(in, "starts_at").isEmpty();
        Instant[] r = range(period, str(given ? in : s, "starts_at"), str(given ? in : s, "ends_at"), s.get("all_day").getAsBoolean());
        if (r[0] == null || r[1] == null || r[1].isBefore(r[0])) {
            return "A status needs a time period or a starts_at before its ends_at";
        }
        s.addProperty("time_period", period == null ? "another_time" : period);
        s.addProperty("starts_at", TS.format(r[0]));
        s.addProperty("ends_at", TS.format(r[1]));
        return null;
    }

    /** The time range of a preset period (in the server's time zone), or of the given start and end. */
    private static Instant[] range(String period, String start, String end, boolean allDay) {
        ZoneId zone = ZoneId.systemDefault();
        LocalDate today = LocalDate.now(zone);
        LocalTime noon = LocalTime.NOON;
        String p = period == null ? "another_time" : period;
        switch (p) {
            case "today": return day(today, LocalTime.MIDNIGHT, LocalTime.MAX, zone);
            case "tomorrow": return day(today.plusDays(1), LocalTime.MIDNIGHT, LocalTime.MAX, zone);
            case "this_morning": return day(today, LocalTime.MIDNIGHT, noon.minusSeconds(1), zone);
            case "this_afternoon": return day(today, noon, LocalTime.MAX, zone);
            default:
                Instant s = parseTime(start, false);
                Instant e = parseTime(end, true);
                if (allDay && s != null && e != null) {
                    s = s.atZone(zone).toLocalDate().atStartOfDay(zone).toInstant();
                    e = e.atZone(zone).toLocalDate().atTime(LocalTime.MAX).atZone(zone).toInstant();
                }
                return new Instant[]{s, e == null ? null : e.truncatedTo(ChronoUnit.SECONDS)};
        }
    }

    private static Instant[] day(LocalDate d, LocalTime from, LocalTime to, ZoneId zone) {
        return new Instant[]{d.atTime(from).atZone(zone).toInstant(), d.atTime(to).atZone(zone).toInstant().truncatedTo(ChronoUnit.SECONDS)};
    }

    // ---- faces game ----------------------------------------------------------------------------

    Reply states(Map<String, String> q) {
        return ok(paged("states", "faces_game/states", sorted(updatedSince(states.values(), q), q), q, this::stateJson));
    }

    Reply myState(long me) {
        JsonObject doc = new JsonObject();
        JsonArray list = new JsonArray();
        if (states.containsKey(me)) {
            list.add(stateJson(states.get(me)));
        }
        doc.add("states", list);
        return ok(doc);
    }

    /** Moves each listed user to the given score position (out of every other one) and re-totals. */
    Reply patchState(long me, JsonElement scores) {
        JsonObject st = states.get(me);
        if (st == null) {
            st = new JsonObject();
            st.addProperty("user_id", me);
            st.add("scores", new JsonObject());
            states.put(me, st);
        }
        JsonObject current = st.getAsJsonObject("scores");
        if (scores != null && scores.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : scores.getAsJsonObject().entrySet()) {
                Integer.parseInt(e.getKey());
                for (JsonElement userId : e.getValue().getAsJsonArray()) {
                    JsonPrimitive uid = new JsonPrimitive(Long.parseLong(userId.getAsString()));
                    for (Map.Entry<String, JsonElement> pos : current.entrySet()) {
                        pos.getValue().getAsJsonArray().remove(uid);
                    }
                    if (!current.has(e.getKey())) {
                        current.add(e.getKey(), new JsonArray());
                    }
                    current.getAsJsonArray(e.getKey()).add(uid);
                }
            }
        }
        for (String pos : new ArrayList<>(current.keySet())) {
            if (current.getAsJsonArray(pos).size() == 0) {
                current.remove(pos);
            }
        }
        total(st);
        st.addProperty("updated_at", now());
        JsonObject doc = new JsonObject();
        doc.add("states", single(stateJson(st)));
        return ok(doc);
    }

    private void total(JsonObject st) {
        int total = 0;
        for (Map.Entry<String, JsonElement> pos : st.getAsJsonObject("scores").entrySet()) {
            total += Integer.parseInt(pos.getKey()) * pos.getValue().getAsJsonArray().size();
        }
        st.addProperty("total_score", total);
        st.addProperty("pct_score", Math.round(1000f * total / (5f * Math.max(1, users.size() - 1))) / 10f);
    }

    private JsonObject stateJson(JsonObject st) {
        JsonObject o = st.deepCopy();
        JsonObject u = users.get(st.get("user_id").getAsLong());
        o.add("gender", u == null ? null : u.get("gender"));
        return o;
    }

    // ---- org chart -----------------------------------------------------------------------------

    Reply graphRoots() {
        JsonArray list = new JsonArray();
        for (JsonObject n : nodes.values()) {
            if (n.get("parent_id").isJsonNull()) {
                list.add(nodeJson(n));
            }
        }
        return ok(list);
    }

    Reply subgraph(long root, String maxDepth) {
        JsonObject r = nodes.get(root);
        if (r == null) {
            return Reply.error(404, "not_found", "No graph node " + root);
        }
        int depth = maxDepth == null ? Integer.MAX_VALUE : Integer.parseInt(maxDepth);
        JsonArray list = new JsonArray();
        list.add(nodeJson(r));
        List<Long> level = java.util.Collections.singletonList(root);
        for (int d = 0; d < depth && !level.isEmpty(); d++) {
            List<Long> next = new ArrayList<>();
            for (JsonObject n : nodes.values()) {
                if (n.get("parent_id").isJsonPrimitive() && level.contains(n.get("parent_id").getAsLong())) {
                    list.add(nodeJson(n));
                    next.add(id(n));
                }
            }
            level = next;
        }
        return ok(list);
    }

    Reply graph(String predicates) {
        JsonArray list = new JsonArray();
        List<String> wanted = predicates == null ? null : java.util.Arrays.asList(predicates.split(","));
        for (JsonObject n : nodes.values()) {
            if (wanted == null || wanted.contains(str(n, "predicate"))) {
                list.add(nodeJson(n));
            }
        }
        return ok(list);
    }

    Reply moveSubgraph(JsonObject in) {
        JsonObject n = nodes.get(Long.parseLong(in.get("graphable").getAsString()));
        JsonElement parent = in.get("parent");
        if (n == null || (parent != null && !parent.isJsonNull() && !nodes.containsKey(Long.parseLong(parent.getAsString())))) {
            return Reply.error(404, "not_found", "No such graph node");
        }
        n.add("parent_id", parent == null || parent.isJsonNull() ? null : new JsonPrimitive(Long.parseLong(parent.getAsString())));
        n.addProperty("updated_at", now());
        Long user = userIdOfNode(n);
        if (user != null && users.containsKey(user)) {
            users.get(user).addProperty("updated_at", now());
        }
        return ok(nodeJson(n));
    }

    private JsonObject nodeJson(JsonObject n) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "parent_id", "predicate", "sort_order", "created_at", "updated_at", "deleted_at"}) {
            o.add(k, n.has(k) ? n.get(k) : null);
        }
        o.addProperty("root", n.get("parent_id").isJsonNull());
        String type = str(n, "type");
        String dataId = str(n, "data_id");
        JsonObject data = new JsonObject();
        if (type.equals("User")) {
            JsonObject u = users.get(Long.parseLong(dataId));
            for (String k : new String[]{"id", "first_name", "last_name", "job_title", "avatar_urls", "created_at", "updated_at"}) {
                data.add(k, u.get(k));
            }
        } else if (type.equals("Department")) {
            JsonObject g = groups.get(Long.parseLong(dataId));
            data.addProperty("id", dataId);
            for (String k : new String[]{"name", "color", "description", "parent", "created_at", "updated_at"}) {
                data.add(k, g.get(k));
            }
            JsonArray children = new JsonArray();
            for (JsonObject c : groups.values()) {
                if (dataId.equals(str(c, "parent"))) {
                    children.add(String.valueOf(id(c)));
                }
            }
            data.add("children", children);
        } else {
            data = roles.get(dataId).deepCopy();
            if (data.has("graphables")) {
                JsonArray graphables = new JsonArray();
                for (JsonElement e : data.getAsJsonArray("graphables")) {
                    JsonObject u = users.get(e.getAsLong());
                    JsonObject g = new JsonObject();
                    g.add("id", e);
                    g.add("first_name", u.get("first_name"));
                    g.add("last_name", u.get("last_name"));
                    graphables.add(g);
                }
                data.add("graphables", graphables);
            }
        }
        data.addProperty("type", type);
        o.add("data", data);
        return o;
    }

    private Long userIdOfNode(JsonObject n) {
        return n != null && "User".equals(str(n, "type")) ? Long.valueOf(str(n, "data_id")) : null;
    }

    /** The user's manager: the user above the user's reports_to node (or above a shared role holding the user). */
    private Long managerOf(long userId) {
        for (JsonObject n : nodes.values()) {
            if (!"reports_to".equals(str(n, "predicate")) || n.get("parent_id").isJsonNull()) {
                continue;
            }
            boolean holds = "User".equals(str(n, "type")) && str(n, "data_id").equals(String.valueOf(userId));
            if ("Graph::SharedRole".equals(str(n, "type"))) {
                holds = roles.get(str(n, "data_id")).getAsJsonArray("graphables").contains(new JsonPrimitive(userId));
            }
            if (holds) {
                return userIdOfNode(nodes.get(n.get("parent_id").getAsLong()));
            }
        }
        return null;
    }

    // ---- recognitions, announcements, feedback, messages ---------------------------------------

    List<JsonObject> recognitionsNewestFirst() {
        List<JsonObject> list = new ArrayList<>(recognitions.values());
        list.sort(Comparator.comparing((JsonObject r) -> str(r, "created_at")).thenComparing(Store::id).reversed());
        return list;
    }

    Reply postRecognitions(long me, JsonElement in) {
        JsonArray created = new JsonArray();
        for (JsonElement e : in.isJsonArray() ? in.getAsJsonArray() : single(in)) {
            JsonObject src = e.getAsJsonObject();
            if (!src.has("recipient_id") || !users.containsKey(src.get("recipient_id").getAsLong())) {
                return Reply.error(422, "invalid_recognition", "recipient_id must name a colleague");
            }
            JsonObject r = new JsonObject();
            r.addProperty("id", nextId++);
            r.addProperty("message", str(src, "message") == null ? "" : str(src, "message"));
            r.addProperty("sender_id", me);
            r.add("recipient_id", src.get("recipient_id"));
            r.add("liked_by", new JsonArray());
            r.addProperty("created_at", now());
            r.addProperty("updated_at", now());
            recognitions.put(id(r), r);
            created.add(r);
        }
        JsonObject doc = new JsonObject();
        doc.add("recognitions", created);
        return json(201, doc);
    }

    Reply like(long id, long me, boolean like) {
        JsonObject r = recognitions.get(id);
        if (r == null) {
            return Reply.error(404, "not_found", "No recognition " + id);
        }
        JsonArray likedBy = r.getAsJsonArray("liked_by");
        JsonPrimitive user = new JsonPrimitive(me);
        likedBy.remove(user);
        if (like) {
            likedBy.add(user);
        }
        r.addProperty("updated_at", now());
        return ok(r);
    }

    Reply announcements() {
        Instant now = Instant.now();
        List<JsonObject> current = new ArrayList<>();
        for (JsonObject a : announcements) {
            if (!parseTime(str(a, "starts_at"), false).isAfter(now) && !parseTime(str(a, "ends_at"), true).isBefore(now)) {
                current.add(a);
            }
        }
        return list("announcements", current);
    }

    Reply feedback(long me, JsonObject in) {
        JsonObject f = new JsonObject();
        f.addProperty("id", nextId++);
        f.addProperty("message", str(in, "message"));
        f.addProperty("user_id", me);
        f.addProperty("created_at", now());
        feedback.add(f);
        return json(201, f);
    }

    Reply message(long me, JsonObject in) {
        JsonObject m = new JsonObject();
        m.addProperty("id", nextId++);
        m.addProperty("state", "sent");
        m.addProperty("message", str(in, "message"));
        m.add("recipient_id", in.get("recipient_id"));
        m.addProperty("recipient_type", "User");
        m.addProperty("sender_id", me);
        m.addProperty("sender_type", "User");
        messages.add(m);
        return json(201, m);
    }

    // ---- deletion log, paging, helpers ---------------------------------------------------------

    Reply deleted(String resource, Map<String, String> q) {
        Instant since = parseTime(q.get("since"), false);
        JsonArray ids = new JsonArray();
        for (Object[] d : deleted.get(resource)) {
            if (since == null || !((Instant) d[1]).isBefore(since)) {
                ids.add((Long) d[0]);
            }
        }
        return ok(ids);
    }

    private void logDeletion(String resource, long id) {
        deleted.get(resource).add(new Object[]{id, Instant.now()});
    }

    private static List<JsonObject> updatedSince(Collection<JsonObject> items, Map<String, String> q) {
        Instant since = parseTime(q.get("updated_at_gte"), false);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : items) {
            if (since == null || !parseTime(str(o, "updated_at"), false).isBefore(since)) {
                out.add(o);
            }
        }
        return out;
    }

    private static List<JsonObject> sorted(List<JsonObject> items, Map<String, String> q) {
        Comparator<JsonObject> byId = Comparator.comparing(o -> o.has("id") ? id(o) : o.get("user_id").getAsLong());
        if ("updated_at".equals(q.get("sort"))) {
            items.sort(Comparator.comparing((JsonObject o) -> parseTime(str(o, "updated_at"), false)).thenComparing(byId));
        } else {
            items.sort(byId);
        }
        return items;
    }

    private JsonObject paged(String key, String path, List<JsonObject> all, Map<String, String> q, Function<JsonObject, JsonObject> render) {
        int count = all.size();
        int pages = Math.max(1, (count + PAGE_SIZE - 1) / PAGE_SIZE);
        int page = q.containsKey("page") ? Math.max(1, Integer.parseInt(q.get("page"))) : 1;
        JsonArray list = new JsonArray();
        for (JsonObject o : all.subList(Math.min((page - 1) * PAGE_SIZE, count), Math.min(page * PAGE_SIZE, count))) {
            list.add(render.apply(o));
        }
        JsonObject m = new JsonObject();
        m.addProperty("first_href", href(path, q, 1));
        m.addProperty("last_href", href(path, q, pages));
        if (page < pages) {
            m.addProperty("next_href", href(path, q, page + 1));
            m.addProperty("next_page", page + 1);
        }
        if (page > 1) {
            m.addProperty("previous_href", href(path, q, page - 1));
            m.addProperty("previous_page", String.valueOf(page - 1));
        }
        m.addProperty("page", page);
        m.addProperty("page_count", pages);
        m.addProperty("page_size", String.valueOf(PAGE_SIZE));
        m.addProperty("count", count);
        JsonObject meta = new JsonObject();
        meta.add(key, m);
        JsonObject doc = new JsonObject();
        doc.add(key, list);
        doc.add("meta", meta);
        return doc;
    }

    private static String href(String path, Map<String, String> q, int page) {
        StringBuilder sb = new StringBuilder("/api/v2/").append(path).append("?page=").append(page);
        try {
            for (Map.Entry<String, String> e : q.entrySet()) {
                if (!e.getKey().equals("page")) {
                    sb.append('&').append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(e.getValue(), "UTF-8").replace("%2C", ","));
                }
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    /** Reads yyyy-MM-dd (start or end of that day, server zone), ISO timestamps with or without offset, or epoch ms. */
    static Instant parseTime(String s, boolean endOfDay) {
        if (s == null || s.trim().isEmpty()) {
            return null;
        }
        String t = s.trim();
        if (t.matches("\\d{11,}")) {
            return Instant.ofEpochMilli(Long.parseLong(t));
        }
        ZoneId zone = ZoneId.systemDefault();
        if (t.matches("\\d{4}-\\d{2}-\\d{2}")) {
            LocalDate d = LocalDate.parse(t);
            return (endOfDay ? d.atTime(LocalTime.MAX) : d.atStartOfDay()).atZone(zone).toInstant().truncatedTo(ChronoUnit.SECONDS);
        }
        // An unencoded '+' of an offset arrives as a space.
        t = t.replaceFirst("^(\\d{4}-\\d{2}-\\d{2}) ", "$1T").replaceFirst("(:\\d{2}(\\.\\d+)?) (\\d{2}:?\\d{2})$", "$1+$3");
        TemporalAccessor a = LOOSE.parseBest(t, OffsetDateTime::from, LocalDateTime::from);
        return a instanceof OffsetDateTime ? ((OffsetDateTime) a).toInstant() : ((LocalDateTime) a).atZone(zone).toInstant();
    }

    private static String now() {
        return TS.format(Instant.now());
    }

    private void stamp(JsonObject o) {
        defaultTo(o, "created_at", new JsonPrimitive(seededAt));
        defaultTo(o, "updated_at", o.get("created_at"));
    }

    private static void defaultTo(JsonObject o, String key, JsonElement value) {
        if (!o.has(key) || o.get(key).isJsonNull()) {
            o.add(key, value);
        }
    }

    static JsonElement parse(String json) {
        return JsonParser.parseString(json);
    }

    /** The object under key (first element of an array); an empty object when absent. */
    static JsonObject member(JsonObject in, String key) {
        JsonElement e = in.get(key);
        if (e != null && e.isJsonArray() && e.getAsJsonArray().size() > 0) {
            e = e.getAsJsonArray().get(0);
        }
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    static JsonObject fromQuery(Map<String, String> q) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, String> e : q.entrySet()) {
            o.addProperty(e.getKey(), e.getValue());
        }
        return o;
    }

    private static List<JsonObject> objects(JsonObject seed, String key) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray(key)) {
            out.add(e.getAsJsonObject());
        }
        return out;
    }

    private static JsonArray single(JsonElement e) {
        JsonArray a = new JsonArray();
        a.add(e);
        return a;
    }

    static long id(JsonObject o) {
        return o.get("id").getAsLong();
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private Reply ok(JsonElement e) {
        return json(200, e);
    }

    private Reply json(int status, JsonElement e) {
        return Reply.json(status, gson.toJson(e));
    }
}
