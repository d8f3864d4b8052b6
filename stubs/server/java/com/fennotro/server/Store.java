/*
 * Stand-in for the app maker's backend (which cannot be had here): the in-memory state.
 */
package com.fennotro.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.time.Clock;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Everything the backend knows, seeded from the data file (stubs/server/data/seed.json):
 * customers, their wallet ledgers and sessions, and one table per top-level array of the seed
 * (services, operators, banks, news, sliders, pincodes, and whatever another area adds). The
 * Backend calls every handler while holding this object's lock, so handlers need no locking.
 */
public final class Store {

    static final DateTimeFormatter TIMESTAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** A login session: the token the app sends back as comman_token, and when it was last used. */
    public static final class Session {
        public final String customerId;
        public final String token;
        public final LocalDateTime started;
        LocalDateTime lastSeen;
        public final String ip;
        public final String latitude;
        public final String longitude;
        public final String device;

        Session(String customerId, String token, LocalDateTime started, String ip, String latitude,
                String longitude, String device) {
            this.customerId = customerId;
            this.token = token;
            this.started = started;
            this.lastSeen = started;
            this.ip = ip;
            this.latitude = latitude;
            this.longitude = longitude;
            this.device = device;
        }

        public LocalDateTime lastSeen() {
            return lastSeen;
        }
    }

    private final JSONObject seed;
    private final Map<String, Customer> customers = new LinkedHashMap<>();
    private final Map<String, List<JSONObject>> tables = new LinkedHashMap<>();
    private final Map<String, Ledger> ledgers = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final List<JSONObject> outbox = new ArrayList<>();
    private final Map<String, Long> sequences = new HashMap<>();
    private final Map<String, Object> areaState = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private Clock clock = Clock.systemDefaultZone();

    Store(JSONObject seed) {
        this.seed = seed;
        Iterator<String> keys = seed.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            JSONArray array = seed.optJSONArray(key);
            if (array != null && !key.equals("customers")) {
                List<JSONObject> rows = new ArrayList<>();
                for (JSONObject row : Json.objects(array)) {
                    rows.add(Json.copy(row));
                }
                tables.put(key, rows);
            }
        }
        long maxId = 0;
        for (JSONObject row : Json.objects(seed.optJSONArray("customers"))) {
            JSONObject fields = Json.copy(row);
            List<String> codes = Json.strings(fields.optJSONArray("access_codes"));
            JSONObject opening = fields.optJSONObject("opening_balances");
            fields.remove("access_codes");
            fields.remove("opening_balances");
            Customer c = new Customer(fields, codes);
            customers.put(c.id(), c);
            try {
                maxId = Math.max(maxId, Long.parseLong(c.id()));
            } catch (NumberFormatException ignored) {
                // a non-numeric id takes no part in numbering new customers
            }
            if (opening != null) {
                Iterator<String> wallets = opening.keys();
                while (wallets.hasNext()) {
                    String wallet = wallets.next();
                    BigDecimal amount = Json.decimal(opening.optString(wallet));
                    if (amount != null && amount.signum() != 0) {
                        ledger(c.id(), wallet).addAt(now(), amount, Ledger.MANUAL, "Opening balance", "", "");
                    }
                }
            }
        }
        sequences.put("customer", maxId);
    }

    // ----- seed, settings and tables -----

    /** The data file as loaded (read-only use: tables and customers are copied out of it). */
    public JSONObject seed() {
        return seed;
    }

    /** The "settings" object of the seed. */
    public JSONObject settings() {
        JSONObject s = seed.optJSONObject("settings");
        return s == null ? new JSONObject() : s;
    }

    /** A settings value as text, e.g. setting("support", "whatsapp_support"); "" when absent. */
    public String setting(String... path) {
        JSONObject o = settings();
        for (int i = 0; i < path.length - 1 && o != null; i++) {
            o = o.optJSONObject(path[i]);
        }
        return Json.str(o, path[path.length - 1]);
    }

    /** The live rows of a seed table (empty, and kept, when the seed has none). */
    public List<JSONObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** The first row of table whose key equals value, or null. */
    public JSONObject find(String table, String key, String value) {
        for (JSONObject row : table(table)) {
            if (Json.str(row, key).equals(value)) {
                return row;
            }
        }
        return null;
    }

    /** Every row of table whose key equals value. */
    public List<JSONObject> filter(String table, String key, String value) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject row : table(table)) {
            if (Json.str(row, key).equals(value)) {
                out.add(row);
            }
        }
        return out;
    }

    /** State an area keeps for itself (orders, beneficiaries ...), made on first use. */
    @SuppressWarnings("unchecked")
    public <T> T state(String name, Supplier<T> init) {
        return (T) areaState.computeIfAbsent(name, k -> init.get());
    }

    // ----- customers -----

    public Customer customer(String id) {
        return id == null ? null : customers.get(id);
    }

    public Customer customerByMobile(String mobile) {
        for (Customer c : customers.values()) {
            if (c.mobile().equals(mobile)) {
                return c;
            }
        }
        return null;
    }

    public Customer customerByEmail(String email) {
        for (Customer c : customers.values()) {
            if (!email.isEmpty() && c.email().equalsIgnoreCase(email)) {
                return c;
            }
        }
        return null;
    }

    public Customer customerByReferCode(String code) {
        for (Customer c : customers.values()) {
            if (!code.isEmpty() && c.str("refer_code").equalsIgnoreCase(code)) {
                return c;
            }
        }
        return null;
    }

    public Collection<Customer> customers() {
        return Collections.unmodifiableCollection(customers.values());
    }

    /**
     * Adds a customer with these fields, giving it the next customer_id, a display id from its
     * customer_type (RT1004 ...), a refer code, status "1" and empty KYC.
     */
    public Customer addCustomer(JSONObject fields) {
        long n = next("customer");
        String id = String.valueOf(n);
        String type = Json.str(fields, "customer_type");
        if (type.isEmpty()) {
            type = Customer.TYPE_RETAILER;
        }
        JSONObject data = Json.obj("customer_id", id, "customer_display_id",
                Customer.displayPrefix(type) + (1000 + n), "customer_type", type, "status", "1",
                "auth", "0", "otp_type", "1", "kyc_status", "0", "ekyc_status", "0", "fk_ekyc", "0",
                "refer_code", "FN" + (1000 + n), "created", timestamp());
        Iterator<String> keys = fields.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (!data.has(key)) {
                Json.put(data, key, fields.opt(key));
            }
        }
        Customer c = new Customer(data, Collections.<String>emptyList());
        customers.put(id, c);
        return c;
    }

    // ----- wallets -----

    /** The customer's ledger for wallet (Ledger.MAIN, UTILITY, DMT, AEPS or an area's own). */
    public Ledger ledger(String customerId, String wallet) {
        return ledgers.computeIfAbsent(customerId + "/" + wallet, k -> new Ledger(this, customerId, wallet));
    }

    // ----- sessions -----

    /** Starts a new session for c, replacing any earlier one (whose token then answers LOGOUT). */
    public Session startSession(Customer c, String ip, String latitude, String longitude, String device) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        Session s = new Session(c.id(), token.toString(), now(), ip, latitude, longitude, device);
        sessions.put(c.id(), s);
        return s;
    }

    public Session session(String customerId) {
        return sessions.get(customerId);
    }

    public void endSession(String customerId) {
        sessions.remove(customerId);
    }

    /** Idle time after which a session answers SESSION_TIMED_OUT (settings.session_timeout_minutes). */
    public Duration sessionTimeout() {
        long minutes = settings().optLong("session_timeout_minutes", 30);
        return Duration.ofMinutes(minutes);
    }

    public boolean expired(Session s) {
        return Duration.between(s.lastSeen, now()).compareTo(sessionTimeout()) > 0;
    }

    /** Marks the session used now (every accepted call, and a valid PIN after a time-out). */
    public void touch(Session s) {
        s.lastSeen = now();
    }

    /** Makes the customer's session time out at once (as if left idle). */
    public void expireSession(String customerId) {
        Session s = sessions.get(customerId);
        if (s != null) {
            s.lastSeen = now().minus(sessionTimeout()).minusSeconds(1);
        }
    }

    // ----- messages (SMS/e-mail the real backend would send) -----

    public void send(String channel, String to, String text) {
        outbox.add(Json.obj("channel", channel, "to", to, "text", text, "date", timestamp()));
    }

    public List<JSONObject> outbox() {
        return Collections.unmodifiableList(outbox);
    }

    /** The text of the last message sent to this mobile number or e-mail address, or null. */
    public String lastMessageTo(String to) {
        for (int i = outbox.size() - 1; i >= 0; i--) {
            if (Json.str(outbox.get(i), "to").equalsIgnoreCase(to)) {
                return Json.str(outbox.get(i), "text");
            }
        }
        return null;
    }

    // ----- numbers, codes and time -----

    /** The next number of a named sequence (1, 2, 3 ...). */
    public long next(String sequence) {
        long n = sequences.getOrDefault(sequence, 0L) + 1;
        sequences.put(sequence, n);
        return n;
    }

    /** A random code of this many digits (OTPs, PINs). */
    public String digits(int count) {
        StringBuilder s = new StringBuilder();
        s.append(1 + random.nextInt(9));
        while (s.length() < count) {
            s.append(random.nextInt(10));
        }
        return s.toString();
    }

    /** A random password of letters and digits with at least one of each kind. */
    public String password(int length) {
        String upper = "ABCDEFGHJKLMNPQRSTUVWXYZ", lower = "abcdefghijkmnpqrstuvwxyz", digits = "23456789";
        String all = upper + lower + digits;
        StringBuilder s = new StringBuilder();
        s.append(upper.charAt(random.nextInt(upper.length())));
        s.append(lower.charAt(random.nextInt(lower.length())));
        s.append(digits.charAt(random.nextInt(digits.length())));
        while (s.length() < length) {
            s.append(all.charAt(random.nextInt(all.length())));
        }
        return s.toString();
    }

    public LocalDateTime now() {
        return LocalDateTime.now(clock);
    }

    public String timestamp() {
        return format(now());
    }

    static String format(LocalDateTime time) {
        return TIMESTAMP.format(time);
    }

    /** For tests: run the store on another clock (session time-outs, "today" totals). */
    public void setClock(Clock clock) {
        this.clock = clock;
    }
}
