/*
 * Stand-in for the app maker's backend (which cannot be had here): one decoded API call.
 */
package com.fennotro.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Map;

/**
 * What a handler gets: the decrypted request fields (every value is text, as the app sends them),
 * the customer the access check found, and the store.
 */
public final class Call {

    /** A file part of a multipart/form-data call (FundRequest's slip photo ...). */
    public static final class Upload {
        public final String fileName;
        public final String contentType;
        public final byte[] bytes;

        Upload(String fileName, String contentType, byte[] bytes) {
            this.fileName = fileName;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    public final String endpoint;
    /** The request JSON: the screen's fields plus securityToken, comman_token, customer_id,
     *  password (not on login) and firebase_token. */
    public final JSONObject data;
    private final Store store;
    private final Customer customer;
    private final Store.Session session;
    private final Map<String, Upload> files;

    Call(String endpoint, JSONObject data, Store store, Customer customer, Store.Session session) {
        this(endpoint, data, store, customer, session, Collections.<String, Upload>emptyMap());
    }

    Call(String endpoint, JSONObject data, Store store, Customer customer, Store.Session session,
         Map<String, Upload> files) {
        this.endpoint = endpoint;
        this.data = data;
        this.store = store;
        this.customer = customer;
        this.session = session;
        this.files = files;
    }

    public Store store() {
        return store;
    }

    /** The calling customer: always set on SESSION and PIN routes; on OPEN routes null unless the
     *  call carries a live session. */
    public Customer customer() {
        return customer;
    }

    /** The session of the call (null on PIN routes and on OPEN routes without one). */
    public Store.Session session() {
        return session;
    }

    /** The file sent under this multipart field name, or null (plain form calls carry none). */
    public Upload file(String name) {
        return files.get(name);
    }

    /** A request field as text (trimmed); "" when absent. */
    public String str(String key) {
        return Json.str(data, key).trim();
    }

    /** True when the field is present and not blank. */
    public boolean has(String key) {
        return !str(key).isEmpty();
    }

    /** A request field as an amount; null when absent or not a number. */
    public BigDecimal money(String key) {
        return Json.decimal(str(key));
    }

    /** A request field that carries JSON array text, e.g. service_id "[3,7]"; null when not one. */
    public JSONArray array(String key) {
        return Json.parseArray(str(key));
    }

    /** The calling customer's ledger for wallet (Ledger.MAIN ...). */
    public Ledger ledger(String wallet) {
        if (customer == null) {
            throw new IllegalStateException(endpoint + ": no customer on this call");
        }
        return store.ledger(customer.id(), wallet);
    }
}
