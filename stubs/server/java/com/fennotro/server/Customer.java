/*
 * Stand-in for the app maker's backend (which cannot be had here): one customer account.
 */
package com.fennotro.server;

import org.json.JSONObject;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A customer as the seed file gives it: every field lives in one JSON object under the names the
 * app's replies use (first_name, mobile, kyc_status ...), so another area can keep its own
 * per-customer fields there too (put/str). Access codes are kept apart as a set.
 */
public final class Customer {

    /** customer_type values the app uses (Registration: 6/5/4/3) and the display id prefix of each. */
    public static final String TYPE_CUSTOMER = "6";
    public static final String TYPE_RETAILER = "5";
    public static final String TYPE_DISTRIBUTOR = "4";
    public static final String TYPE_MASTER_DISTRIBUTOR = "3";

    /** kyc_status / ekyc_status of a verified customer (the app's data/KYCStatus.VERIFIED). */
    public static final String KYC_VERIFIED = "1";

    final JSONObject data;
    private final Set<String> accessCodes = new LinkedHashSet<>();

    Customer(JSONObject data, Iterable<String> accessCodes) {
        this.data = data;
        for (String code : accessCodes) {
            this.accessCodes.add(code);
        }
    }

    /** The internal id the app sends back as customer_id. */
    public String id() {
        return str("customer_id");
    }

    /** The id shown to the user (customer_display_id), e.g. RT1001; DT/MD prefixes mean a distributor. */
    public String displayId() {
        return str("customer_display_id");
    }

    public String type() {
        return str("customer_type");
    }

    public String mobile() {
        return str("mobile");
    }

    public String email() {
        return str("email");
    }

    public String password() {
        return str("password");
    }

    public String pin() {
        return str("pin");
    }

    /** status "1" = active; anything else = deactivated. */
    public boolean active() {
        return "1".equals(str("status"));
    }

    public boolean kycVerified() {
        return KYC_VERIFIED.equals(str("kyc_status"));
    }

    public String fullName() {
        return (str("first_name") + " " + str("last_name")).trim();
    }

    /** A field as text; "" when absent. */
    public String str(String key) {
        return Json.str(data, key);
    }

    public Customer put(String key, Object value) {
        Json.put(data, key, value);
        return this;
    }

    /** The live field object; change it only while holding the Store lock (handlers always do). */
    public JSONObject fields() {
        return data;
    }

    public Set<String> accessCodes() {
        return Collections.unmodifiableSet(accessCodes);
    }

    public boolean hasAccess(Object code) {
        return accessCodes.contains(String.valueOf(code));
    }

    public void grantAccess(Object code) {
        accessCodes.add(String.valueOf(code));
    }

    public void revokeAccess(Object code) {
        accessCodes.remove(String.valueOf(code));
    }

    static String displayPrefix(String type) {
        switch (type) {
            case TYPE_CUSTOMER:
                return "CT";
            case TYPE_DISTRIBUTOR:
                return "DT";
            case TYPE_MASTER_DISTRIBUTOR:
                return "MD";
            default:
                return "RT";
        }
    }
}
