/*
 * Stand-in for the app maker's backend (which cannot be had here): JSON helpers for handlers.
 */
package com.fennotro.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The app reads every value as a string (getString, then equals or BigDecimal), so these helpers
 * write strings: amounts with two decimals, flags as "1"/"0".
 */
public final class Json {

    private Json() {
    }

    /** obj("status", "1", "message", "Done") - pairs of key and value; a null value is left out. */
    public static JSONObject obj(Object... keysAndValues) {
        if (keysAndValues.length % 2 != 0) {
            throw new IllegalArgumentException("keys and values must come in pairs");
        }
        JSONObject o = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            put(o, String.valueOf(keysAndValues[i]), keysAndValues[i + 1]);
        }
        return o;
    }

    /** Puts value as the app expects it: BigDecimal as money text, Boolean as "1"/"0". */
    public static JSONObject put(JSONObject o, String key, Object value) {
        try {
            if (value instanceof BigDecimal) {
                o.put(key, money((BigDecimal) value));
            } else if (value instanceof Boolean) {
                o.put(key, flag((Boolean) value));
            } else if (value instanceof Collection) {
                o.put(key, array((Collection<?>) value));
            } else {
                o.put(key, value);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }

    public static JSONArray array(Collection<?> items) {
        JSONArray a = new JSONArray();
        for (Object item : items) {
            a.put(item);
        }
        return a;
    }

    public static String money(BigDecimal amount) {
        return (amount == null ? BigDecimal.ZERO : amount).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    public static String flag(boolean on) {
        return on ? "1" : "0";
    }

    /** A deep copy, so a reply built from stored data cannot change the store. */
    public static JSONObject copy(JSONObject o) {
        try {
            return new JSONObject(o.toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** A copy of o holding only the given keys (absent keys become ""). */
    public static JSONObject pick(JSONObject o, String... keys) {
        JSONObject out = new JSONObject();
        for (String key : keys) {
            put(out, key, str(o, key));
        }
        return out;
    }

    /** The value as text; "" when absent or JSON null. */
    public static String str(JSONObject o, String key) {
        if (o == null || !o.has(key) || o.isNull(key)) {
            return "";
        }
        return o.optString(key, "");
    }

    public static List<JSONObject> objects(JSONArray a) {
        List<JSONObject> out = new ArrayList<>();
        if (a != null) {
            for (int i = 0; i < a.length(); i++) {
                JSONObject o = a.optJSONObject(i);
                if (o != null) {
                    out.add(o);
                }
            }
        }
        return out;
    }

    public static List<String> strings(JSONArray a) {
        List<String> out = new ArrayList<>();
        if (a != null) {
            for (int i = 0; i < a.length(); i++) {
                out.add(a.optString(i));
            }
        }
        return out;
    }

    /** Parses JSON array text such as "[3,7]"; null when it is not one. */
    public static JSONArray parseArray(String text) {
        try {
            return new JSONArray(text);
        } catch (Exception e) {
            return null;
        }
    }

    /** Parses a decimal amount; null when text is not a plain number. */
    public static BigDecimal decimal(String text) {
        try {
            return new BigDecimal(text.trim());
        } catch (Exception e) {
            return null;
        }
    }
}
