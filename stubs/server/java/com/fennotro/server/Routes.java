/*
 * Stand-in for the app maker's backend (which cannot be had here): the route table.
 */
package com.fennotro.server;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

/**
 * Endpoint name (the BuildConfig field value, e.g. BuildConfig.LOGIN_URL = "login_url", served at
 * /api/login_url) to handler, with the access check the Backend makes before calling it.
 */
public final class Routes {

    /** What a call must carry before its handler runs. */
    public enum Access {
        /** No login needed (login, registration, OTP). Call.customer() is the session's customer if
         *  the call carries a live session, else null. */
        OPEN,
        /** customer_id and the customer's password (no session token): VALIDATE_PIN sends "2020". */
        PIN,
        /** customer_id, password and the current comman_token of a session that has not timed out. */
        SESSION
    }

    /** Answers one call: return a String/Number code, a JSONObject or a JSONArray (sent as text). */
    public interface Handler {
        Object handle(Call call) throws Exception;
    }

    /**
     * Renders a page of the stand-in's web side, served at /web/&lt;name&gt;/&lt;rest&gt; (pages the
     * app opens in a WebView, such as a payment gateway's order page). Returns the HTML, or null
     * when rest names nothing. Runs while holding the Store lock.
     */
    public interface Page {
        String render(String rest, Store store) throws Exception;
    }

    static final class Route {
        final String endpoint;
        final Access access;
        final Handler handler;
        final String owner;

        Route(String endpoint, Access access, Handler handler, String owner) {
            this.endpoint = endpoint;
            this.access = access;
            this.handler = handler;
            this.owner = owner;
        }
    }

    private final Map<String, Route> table = new TreeMap<>();
    private final Map<String, Page> pages = new TreeMap<>();
    private String owner = "?";

    void owner(String owner) {
        this.owner = owner;
    }

    public void open(String endpoint, Handler handler) {
        add(endpoint, Access.OPEN, handler);
    }

    public void pin(String endpoint, Handler handler) {
        add(endpoint, Access.PIN, handler);
    }

    public void session(String endpoint, Handler handler) {
        add(endpoint, Access.SESSION, handler);
    }

    public void add(String endpoint, Access access, Handler handler) {
        Route old = table.get(endpoint);
        if (old != null) {
            throw new IllegalStateException("endpoint " + endpoint + " registered by both " + old.owner
                    + " and " + owner);
        }
        table.put(endpoint, new Route(endpoint, access, handler, owner));
    }

    /** Serves page at /web/name/...; a name taken by another class stops the start. */
    public void page(String name, Page page) {
        if (pages.containsKey(name)) {
            throw new IllegalStateException("web page " + name + " registered twice (" + owner + ")");
        }
        pages.put(name, page);
    }

    Page page(String name) {
        return pages.get(name);
    }

    public boolean has(String endpoint) {
        return table.containsKey(endpoint);
    }

    Route get(String endpoint) {
        return table.get(endpoint);
    }

    /** Every registered endpoint and the class that registered it. */
    public Map<String, String> owners() {
        Map<String, String> out = new TreeMap<>();
        for (Route r : table.values()) {
            out.put(r.endpoint, r.owner);
        }
        return Collections.unmodifiableMap(out);
    }
}
