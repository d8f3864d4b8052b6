/*
 * Stand-in for the app maker's backend (which cannot be had here): what the home screen, the
 * profile tab and the service activation screen ask for.
 */
package com.fennotro.server;

import com.fennotro.BuildConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.time.LocalDate;

/**
 * Dashboard data computed from the store: the balance from the ledgers, the customer's details,
 * services (seed table "services") with the customer's access codes, news ("news"), slides
 * ("sliders"), the payment options the customer may use, support contacts and the refer scheme
 * (seed settings), and requests to activate a service ("service_requests").
 */
public final class HomeEndpoints implements Endpoints {

    /** Access codes (the app's data/AccessCode) behind each PAYMENT_GATEWAY_STATUS flag. */
    private static final String[][] GATEWAY_FLAGS = {
            {"upi", "264"}, {"upi_apps", "310"}, {"pgw_status", "265"}, {"razor_qr", "298"}, {"vpa", "299"},
            {"pgw_netbanking", "295"}, {"pgw_card", "294"}, {"pgw_credit_card", "293"}, {"pgw_upi", "296"},
            {"pgw_wallet", "297"}};
    private static final String[] GATEWAY_MESSAGES = {"upi_msg", "upi_app_msg", "vpa_msg", "pgw_msg", "pgw_nb_msg",
            "pgw_cc_msg", "pgw_dc_msg", "pgw_upi_msg", "pgw_wallet_msg"};

    /** The GET_PROFILE keys, all sent as text ("" when unknown). */
    private static final String[] PROFILE_KEYS = {"customer_display_id", "customer_type", "first_name", "middle_name",
            "last_name", "address", "date_of_birth", "pincode", "village", "taluka", "district", "state", "email",
            "mobile", "aadhaar_number", "pan_number", "business_name", "gst_number", "aadhaar_file",
            "aadhaar_back_file", "pan_file", "photo_file", "kyc_status", "ekyc_status", "aadhaar_name", "icici_qr",
            "kyc_alert", "fk_ekyc"};

    @Override
    public void register(Routes routes) {
        routes.session(BuildConfig.BALANCE_URL, this::balance);
        routes.session(BuildConfig.USER_DATA_URL, this::userData);
        routes.session(BuildConfig.GET_PROFILE, this::profile);
        routes.session(BuildConfig.PAYMENT_GATEWAY_STATUS, this::paymentGatewayStatus);
        routes.session(BuildConfig.CUSTOMER_ACCESS_CODES, this::accessCodes);
        routes.session(BuildConfig.GET_REFER_CODE, this::referCode);
        routes.session(BuildConfig.GET_ACTIVE_REQUESTS, this::activeRequests);
        routes.session(BuildConfig.SERVICE_ACTIVATION_REQUEST, this::serviceActivationRequest);
        routes.open(BuildConfig.SUPPORT_URL, this::support);
        routes.session(BuildConfig.SOCIAL_MEDIA_LINKS, this::socialMediaLinks);
    }

    /** [{name, image, link, status, type}]: the home screen's social (type "1") and exclusive links ("social_media_links"). */
    private Object socialMediaLinks(Call call) {
        JSONArray out = new JSONArray();
        for (JSONObject link : call.store().table("social_media_links")) {
            out.put(Json.pick(link, "name", "image", "link", "status", "type"));
        }
        return out;
    }

    /**
     * {balance, sale, commission, utility}: the main and utility wallet balances, today's recharge
     * sale (recharge debits less refunds) and today's commission (less reversals).
     */
    private Object balance(Call call) {
        Ledger main = call.ledger(Ledger.MAIN);
        LocalDate today = call.store().now().toLocalDate();
        BigDecimal sale = main.total(Ledger.RECHARGE, today).add(main.total(Ledger.REFUND, today)).negate();
        BigDecimal commission = main.total(Ledger.COMMISSION, today).add(main.total(Ledger.REFUND_COMMISSION, today));
        return Json.obj("balance", main.balance(), "sale", sale.max(BigDecimal.ZERO), "commission", commission,
                "utility", call.ledger(Ledger.UTILITY).balance());
    }

    /** customer_details, notifications, services, auth, refer_earn and sliders (HomeFragment*.parseJSON). */
    private Object userData(Call call) {
        Store store = call.store();
        Customer c = call.customer();
        JSONObject details = Json.pick(c.fields(), "first_name", "last_name", "customer_display_id", "mobile",
                "customer_type", "email", "business_name");
        for (String key : new String[]{"money_transfer_status", "aeps_status", "money_transfer2_status", "aeps2_status"}) {
            Json.put(details, key, "1".equals(c.str(key)) ? "1" : "0");
        }

        JSONArray notifications = new JSONArray();
        for (JSONObject news : store.table("news")) {
            if (!"0".equals(Json.str(news, "status")) && forType(news, c)) {
                notifications.put(Json.pick(news, "alert_type", "html_code", "redirect_link"));
            }
        }

        JSONArray services = new JSONArray();
        for (JSONObject service : store.table("services")) {
            services.put(serviceJson(service));
        }

        JSONArray sliders = new JSONArray();
        for (JSONObject slide : store.table("sliders")) {
            if (!"0".equals(Json.str(slide, "status"))) {
                sliders.put(Json.pick(slide, "slider_image"));
            }
        }

        return Json.obj("customer_details", details, "notifications", notifications, "services", services,
                "auth", Json.array(c.accessCodes()), "refer_earn", Json.obj("status", referStatus(store)),
                "sliders", sliders);
    }

    static JSONObject serviceJson(JSONObject service) {
        JSONObject s = Json.pick(service, "service", "service_id", "image", "type", "access_code");
        Json.put(s, "status", "1".equals(Json.str(service, "status")) ? "1" : "0");
        Json.put(s, "is_default", "1".equals(Json.str(service, "is_default")) ? "1" : "0");
        BigDecimal charges = Json.decimal(Json.str(service, "charges"));
        Json.put(s, "charges", charges == null ? BigDecimal.ZERO : charges);
        return s;
    }

    /** A news row may name the customer_types it is for ("5,4"); none means everyone. */
    private static boolean forType(JSONObject row, Customer c) {
        String types = Json.str(row, "customer_types");
        if (types.isEmpty()) {
            return true;
        }
        for (String t : types.split(",")) {
            if (t.trim().equals(c.type())) {
                return true;
            }
        }
        return false;
    }

    private static String referStatus(Store store) {
        return "1".equals(store.setting("refer", "status")) ? "1" : "0";
    }

    /** The customer's profile under the GetUserData keys; ekyc_status and fk_ekyc default to "0". */
    private Object profile(Call call) {
        Customer c = call.customer();
        JSONObject p = Json.pick(c.fields(), PROFILE_KEYS);
        for (String key : new String[]{"ekyc_status", "fk_ekyc", "kyc_status"}) {
            if (Json.str(p, key).isEmpty()) {
                Json.put(p, key, "0");
            }
        }
        return p;
    }

    /**
     * upi, upi_apps, razor_qr, vpa and the pgw_* flags: "1" when the option is on in
     * settings.payment_gateways and the customer holds its access code; the messages come from the
     * same settings.
     */
    private Object paymentGatewayStatus(Call call) {
        JSONObject settings = call.store().settings().optJSONObject("payment_gateways");
        Customer c = call.customer();
        JSONObject out = new JSONObject();
        for (String[] flag : GATEWAY_FLAGS) {
            boolean on = "1".equals(Json.str(settings, flag[0])) && c.hasAccess(flag[1]);
            Json.put(out, flag[0], on);
        }
        for (String key : GATEWAY_MESSAGES) {
            Json.put(out, key, Json.str(settings, key));
        }
        return out;
    }

    /** {auth: [the customer's access codes]}. */
    private Object accessCodes(Call call) {
        return Json.obj("auth", Json.array(call.customer().accessCodes()));
    }

    /**
     * {refer_code, refer_count (customers this one referred), conditions{max_refer, minimum_amount,
     * cashback_amount, is_flat_percent, refer_message, refer_image}}; refer_code is "" when the
     * scheme is off.
     */
    private Object referCode(Call call) {
        Store store = call.store();
        Customer c = call.customer();
        int count = 0;
        for (Customer other : store.customers()) {
            if (c.id().equals(other.str("referred_by"))) {
                count++;
            }
        }
        JSONObject refer = store.settings().optJSONObject("refer");
        JSONObject conditions = Json.pick(refer, "max_refer", "minimum_amount", "cashback_amount", "is_flat_percent",
                "refer_message", "refer_image");
        return Json.obj("refer_code", "1".equals(referStatus(store)) ? c.str("refer_code") : "",
                "refer_count", String.valueOf(count), "conditions", conditions);
    }

    /** {customer_support, whatsapp_support, support_email} from settings.support. */
    private Object support(Call call) {
        return Json.pick(call.store().settings().optJSONObject("support"), "customer_support", "whatsapp_support",
                "support_email");
    }

    /** {data: [{service_id}]} - the customer's activation requests still waiting for approval. */
    private Object activeRequests(Call call) {
        JSONArray data = new JSONArray();
        for (JSONObject row : call.store().filter("service_requests", "customer_id", call.customer().id())) {
            if ("0".equals(Json.str(row, "status"))) {
                data.put(Json.pick(row, "service_id"));
            }
        }
        return Json.obj("data", data);
    }

    /**
     * {service_id: "[3,7]"}: records a request per service that is on, not default, not yet active
     * and not already asked for; needs verified KYC. {status "1"|"2", message}.
     */
    private Object serviceActivationRequest(Call call) {
        Store store = call.store();
        Customer c = call.customer();
        JSONArray ids = call.array("service_id");
        if (ids == null || ids.length() == 0) {
            return Json.obj("status", "2", "message", "Please select the services you want to activate");
        }
        if (!c.kycVerified()) {
            return Json.obj("status", "2", "message", "Please complete your KYC first");
        }
        int added = 0;
        for (int i = 0; i < ids.length(); i++) {
            String id = ids.optString(i);
            JSONObject service = store.find("services", "service_id", id);
            if (service == null || !"1".equals(Json.str(service, "status"))
                    || "1".equals(Json.str(service, "is_default")) || c.hasAccess(Json.str(service, "access_code"))
                    || pending(store, c, id) != null) {
                continue;
            }
            store.table("service_requests").add(Json.obj("request_id", String.valueOf(store.next("service_request")),
                    "customer_id", c.id(), "service_id", id, "status", "0", "date", store.timestamp()));
            added++;
        }
        if (added == 0) {
            return Json.obj("status", "2", "message", "These services are already active or requested");
        }
        return Json.obj("status", "1", "message", "Activation request sent for " + added + " service"
                + (added == 1 ? "" : "s") + ". It will be active once approved.");
    }

    private static JSONObject pending(Store store, Customer c, String serviceId) {
        for (JSONObject row : store.filter("service_requests", "customer_id", c.id())) {
            if (Json.str(row, "service_id").equals(serviceId) && "0".equals(Json.str(row, "status"))) {
                return row;
            }
        }
        return null;
    }

    /**
     * The admin's side of an activation request: takes the service charges from the main wallet and
     * grants the service's access code. False (request left waiting) when there is no such request
     * or the balance is short. Call while holding the store lock.
     */
    public static boolean approveServiceRequest(Store store, String customerId, String serviceId) {
        Customer c = store.customer(customerId);
        JSONObject service = store.find("services", "service_id", serviceId);
        JSONObject request = c == null ? null : pending(store, c, serviceId);
        if (request == null || service == null) {
            return false;
        }
        BigDecimal charges = Json.decimal(Json.str(service, "charges"));
        Ledger main = store.ledger(customerId, Ledger.MAIN);
        if (charges != null && charges.signum() > 0) {
            if (!main.canDebit(charges)) {
                return false;
            }
            main.debit(charges, Ledger.ACCOUNT_ACTIVATION, Json.str(service, "service") + " activation", "",
                    Json.str(request, "request_id"));
        }
        c.grantAccess(Json.str(service, "access_code"));
        Json.put(request, "status", "1");
        return true;
    }
}
