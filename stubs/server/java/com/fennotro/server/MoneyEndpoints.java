/*
 * Stand-in for the app maker's backend (which cannot be had here): recharges, bill payments,
 * adding money to the wallet, UTI services and retailer-to-retailer transfers.
 */
package com.fennotro.server;

import com.fennotro.BuildConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * What the home screen's recharge and bill screens (home/*, data/RechargeRequest, GetCircle,
 * GetRecentRecharges) and the add-money screens (add_money/*) ask for, computed from the store:
 * <ul>
 * <li>Operators (seed "operators") with their form and behaviour ("operator_details", whose
 * parameter_set names a row of "parameter_sets"), circles, states, the number series that tell a
 * mobile number's operator ("number_series"), plans ("prepaid_plans"), R-offers ("roffers"),
 * bills ("bills"), DTH subscribers ("dth_subscribers") and promocodes ("promocodes").</li>
 * <li>A recharge or bill payment debits the main wallet, records a {@link Transactions.Recharge}
 * and takes the operator's answer: operator_details.api "success" (commission and any promocode
 * cashback credited, a fetched bill marked paid), "failure" (the amount refunded) or "pending"
 * (left for {@link #settleRecharge}); a number listed in "operator_rejects" always fails.</li>
 * <li>Adding money: UPI to the admin's account (admin_banks, upi_apps; success credits, a failure
 * or cancel does not), fund requests (kept PROCESSING until {@link #approveFundRequest} or
 * {@link #rejectFundRequest}), Razorpay checkout (credited only when VERIFY_SIGNATURE gets the
 * HMAC-SHA256 of order_id|payment_id under money.razorpay.key_secret), the Razorpay virtual
 * account / QR ({@link #receiveVirtualAccountPayment}) and the UPI gateway order page
 * ({@link #completeUpiGatewayOrder}). Each is a {@link Transactions.Payment}.</li>
 * <li>UTI PSA registration and coupons ("uti_registrations", {@link #approveUtiRegistration}) and
 * retailer-to-retailer transfers.</li>
 * </ul>
 * Settings come from the seed's "money" object. fund_request_type "2" (the utilities wallet the
 * money transfer screens pass with isDMT) is the DMT wallet; anything else the main wallet.
 */
public final class MoneyEndpoints implements Endpoints {

    // data/TransactionType codes of the ledger rows written here
    static final int FUND_REQUEST = 3;
    static final int CASHBACK = 8;
    static final int ONLINE_PAYMENT = 18;
    static final int UTI_CHARGE = 27;
    static final int IFT_TRANSFER = 30;

    static final String PREPAID = "1";
    static final String POSTPAID = "2";
    private static final Pattern MOBILE = Pattern.compile("[6-9][0-9]{9}");
    private static final Pattern PAN = Pattern.compile("[A-Z]{5}[0-9]{4}[A-Z]");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final String RUPEE = "\u20b9";

    @Override
    public void register(Routes routes) {
        // recharges and bill payments
        routes.session(BuildConfig.GET_OPERATORS, this::operators);
        routes.session(BuildConfig.GET_OPERATORS_DETAILS, this::operatorDetails);
        routes.session(BuildConfig.GET_CIRCLE, this::circles);
        routes.session(BuildConfig.GET_STATES, this::states);
        routes.session(BuildConfig.MOBILE_OPERATOR_CIRCLE_URL, this::numberLookup);
        routes.session(BuildConfig.GET_PREPAID_PLANS, this::prepaidPlans);
        routes.session(BuildConfig.PLAN_URL, this::rOffers);
        routes.session(BuildConfig.BILL_FETCH_URL, this::billFetch);
        routes.session(BuildConfig.HEAVY_REFRESH, this::heavyRefresh);
        routes.session(BuildConfig.MOBILE_TO_DTH_ID, this::mobileToDthId);
        routes.session(BuildConfig.GET_PROMOCODES, this::promocodes);
        routes.session(BuildConfig.VALIDATE_PROMOCODE, this::validatePromocode);
        routes.session(BuildConfig.RECHARGE_REQUEST_URL, this::recharge);
        routes.session(BuildConfig.GET_RECENT_RECHARGES, this::recentRecharges);
        // UTI services and retailer-to-retailer transfer
        routes.session(BuildConfig.VALIDATE_UTI_REGISTRATION, this::utiStatus);
        routes.session(BuildConfig.UTI_REGISTRATION, this::utiRegistration);
        routes.session(BuildConfig.UTI_COUPON_DATA, this::utiCouponData);
        routes.session(BuildConfig.UTI_APPLY_COUPON, this::utiApplyCoupon);
        routes.session(BuildConfig.GET_RETAILER_DETAILS, this::retailerDetails);
        routes.session(BuildConfig.RT_TO_RT_TRANSFER, this::rtTransfer);
        // adding money
        routes.session(BuildConfig.GET_MIN_AMOUNT, this::minAmount);
        routes.session(BuildConfig.GET_UPI_DETAILS, this::upiDetails);
        routes.session(BuildConfig.GET_UPI_REMARK, this::upiRemark);
        routes.session(BuildConfig.GET_UPI_APPS, this::upiApps);
        routes.session(BuildConfig.ADD_MONEY, this::addMoney);
        routes.session(BuildConfig.BANK_DETAILS_LIST, this::adminBanks);
        routes.session(BuildConfig.GET_CUSTOMER_BANKS, this::customerBanks);
        routes.session(BuildConfig.FUND_REQUEST_URL, this::fundRequest);
        routes.session(BuildConfig.GET_RAZOR_PAY_KEY, this::razorpayKey);
        routes.session(BuildConfig.GENERATE_RAZORPAY_ORDER_ID, this::razorpayOrder);
        routes.session(BuildConfig.VERIFY_SIGNATURE, this::verifySignature);
        routes.session(BuildConfig.GET_RAZORPAY_VPA, this::razorpayVpa);
        routes.session(BuildConfig.RAZORPAY_QR, this::razorpayQr);
        routes.session(BuildConfig.UPI_GATEWAY_ORDER, this::upiGatewayOrder);
        routes.page("upi_gateway", MoneyEndpoints::upiGatewayPage);
    }

    // ===== settings and lookups =====

    /** A value of the seed's "money" settings, e.g. setting(store, "add_money", "min_amount"). */
    static String setting(Store store, String group, String key) {
        JSONObject money = store.seed().optJSONObject("money");
        return Json.str(money == null ? null : money.optJSONObject(group), key);
    }

    static BigDecimal amountSetting(Store store, String group, String key) {
        BigDecimal value = Json.decimal(setting(store, group, key));
        return value == null ? BigDecimal.ZERO : value;
    }

    /** The smallest amount that may be added to a wallet (GET_MIN_AMOUNT's fund_request_lock). */
    static BigDecimal minAddAmount(Store store) {
        return amountSetting(store, "add_money", "min_amount");
    }

    static String wallet(String fundRequestType) {
        return "2".equals(fundRequestType) ? Ledger.DMT : Ledger.MAIN;
    }

    static String rupees(BigDecimal amount) {
        return RUPEE + Json.money(amount);
    }

    /** A positive amount with at most two decimals, or null. */
    static BigDecimal positive(BigDecimal amount) {
        if (amount == null || amount.signum() <= 0 || amount.stripTrailingZeros().scale() > 2) {
            return null;
        }
        return amount.setScale(2, RoundingMode.UNNECESSARY);
    }

    private static JSONObject operator(Store store, String operatorId) {
        JSONObject op = store.find("operators", "operator_id", operatorId);
        return op != null && "1".equals(Json.str(op, "status")) ? op : null;
    }

    private static JSONObject details(Store store, String operatorId) {
        JSONObject d = store.find("operator_details", "operator_id", operatorId);
        return d == null ? new JSONObject() : d;
    }

    private static JSONArray parameters(Store store, JSONObject details) {
        JSONObject set = store.find("parameter_sets", "name", Json.str(details, "parameter_set"));
        JSONArray params = set == null ? null : set.optJSONArray("parameters");
        return params == null ? new JSONArray() : params;
    }

    private static JSONObject services(JSONObject details) {
        JSONObject services = details.optJSONObject("services");
        return services == null ? new JSONObject() : services;
    }

    private static String flag(JSONObject o, String key, String dflt) {
        String v = Json.str(o, key);
        return v.isEmpty() ? dflt : v;
    }

    private static String circleName(Store store, String circleId) {
        return Json.str(store.find("circles", "circle_id", circleId), "circle_name");
    }

    private static JSONObject service(Store store, String serviceId) {
        JSONObject s = store.find("services", "service_id", serviceId);
        return s == null ? new JSONObject() : s;
    }

    // ===== operators, circles, plans =====

    /** {service_id, state_id?}: [{operator_id, operator_name, icon}], or "1" when none is offered. */
    private Object operators(Call call) {
        String serviceId = call.str("service_id");
        String stateId = call.str("state_id");
        JSONArray out = new JSONArray();
        for (JSONObject op : call.store().filter("operators", "service_id", serviceId)) {
            if (!"1".equals(Json.str(op, "status"))) {
                continue;
            }
            if (!stateId.isEmpty() && !stateId.equals(Json.str(op, "state_id"))) {
                continue;
            }
            out.put(Json.pick(op, "operator_id", "operator_name", "icon"));
        }
        return out.length() == 0 ? Codes.SUCCESS : out;
    }

    /**
     * {operator_id}: the operator and its form - parameters and services as JSON text, flags "1"/"0"
     * - as home/Service and MobilePrepaid read them; "2" for an unknown operator.
     */
    private Object operatorDetails(Call call) {
        Store store = call.store();
        JSONObject op = operator(store, call.str("operator_id"));
        if (op == null) {
            return Codes.FAILED;
        }
        JSONObject d = details(store, Json.str(op, "operator_id"));
        JSONObject services = services(d);
        JSONObject out = Json.obj("operator_id", Json.str(op, "operator_id"),
                "operator_name", Json.str(op, "operator_name"), "operator_code", Json.str(d, "operator_code"),
                "service_id", Json.str(op, "service_id"), "icon", Json.str(op, "icon"),
                "has_plan", flag(d, "has_plan", "0"), "has_roffer", flag(d, "has_roffer", "0"),
                "has_promo", flag(d, "has_promo", "0"), "has_bill", flag(d, "has_bill", "0"), "status", "1",
                "parameters", parameters(store, d).toString(),
                "services", services.length() == 0 ? "" : services.toString(),
                "amount_editable", flag(d, "amount_editable", "1"));
        for (String key : new String[]{"plan_sheet", "operator_remark", "amount_remark", "number_remark",
                "customer_care", "min_amount", "max_amount"}) {
            if (!Json.str(d, key).isEmpty()) {
                Json.put(out, key, Json.str(d, key));
            }
        }
        return out;
    }

    /** [{circle_id, circle_name}]. */
    private Object circles(Call call) {
        JSONArray out = new JSONArray();
        for (JSONObject c : call.store().table("circles")) {
            out.put(Json.pick(c, "circle_id", "circle_name"));
        }
        return out;
    }

    /** [{id, name}]. */
    private Object states(Call call) {
        JSONArray out = new JSONArray();
        for (JSONObject s : call.store().table("states")) {
            out.put(Json.pick(s, "id", "name"));
        }
        return out;
    }

    /**
     * {number, service_type}: the prepaid operator and circle of a mobile number from the longest
     * matching prefix of "number_series" {operator_id, operator_name, circle_id, circle_name};
     * "0" when no series matches, "1" when the service has no lookup (not prepaid).
     */
    private Object numberLookup(Call call) {
        Store store = call.store();
        String number = call.str("number");
        if (!PREPAID.equals(call.str("service_type"))) {
            return Codes.SUCCESS;
        }
        if (!MOBILE.matcher(number).matches()) {
            return ResponseCode.RECORD_NOT_FOUND;
        }
        JSONObject best = null;
        for (JSONObject row : store.table("number_series")) {
            String prefix = Json.str(row, "prefix");
            if (!prefix.isEmpty() && number.startsWith(prefix)
                    && (best == null || prefix.length() > Json.str(best, "prefix").length())) {
                best = row;
            }
        }
        JSONObject op = best == null ? null : operator(store, Json.str(best, "operator_id"));
        if (op == null) {
            return ResponseCode.RECORD_NOT_FOUND;
        }
        String circleId = Json.str(best, "circle_id");
        return Json.obj("operator_id", Json.str(op, "operator_id"), "operator_name", Json.str(op, "operator_name"),
                "circle_id", circleId, "circle_name", circleName(store, circleId));
    }

    /** The bare codes of this area that Codes does not name. */
    private static final class ResponseCode {
        static final String RECORD_NOT_FOUND = "0";
        static final String VALID_PROMOCODE = "1";
        static final String INVALID_PROMOCODE = "2";
        static final String FUND_REQUEST_SENT = "1";
        static final String UNABLE_TO_SEND_FUND_REQUEST = "2";
        static final String FUND_REQUEST_ALREADY_EXISTS = "3";
        static final String UNABLE_TO_FETCH_REMARK = "1";
    }

    /**
     * {operator_id, circle_id, number}: [{category, plans: [{rs, validity, desc}]}], the operator's
     * plans for that circle (rows with no circle_id are for every circle), categories in seed order.
     */
    private Object prepaidPlans(Call call) {
        String operatorId = call.str("operator_id");
        String circleId = call.str("circle_id");
        Map<String, JSONArray> byCategory = new LinkedHashMap<>();
        for (JSONObject plan : call.store().filter("prepaid_plans", "operator_id", operatorId)) {
            String planCircle = Json.str(plan, "circle_id");
            if (!planCircle.isEmpty() && !planCircle.equals(circleId)) {
                continue;
            }
            byCategory.computeIfAbsent(Json.str(plan, "category"), k -> new JSONArray())
                    .put(Json.pick(plan, "rs", "validity", "desc"));
        }
        JSONArray out = new JSONArray();
        for (Map.Entry<String, JSONArray> e : byCategory.entrySet()) {
            out.put(Json.obj("category", e.getKey(), "plans", e.getValue()));
        }
        return out;
    }

    /** {number, operator}: {records: [{rs, desc, commission?}]}, the operator's special offers. */
    private Object rOffers(Call call) {
        JSONArray records = new JSONArray();
        if (MOBILE.matcher(call.str("number")).matches()) {
            for (JSONObject offer : call.store().filter("roffers", "operator_id", call.str("operator"))) {
                JSONObject r = Json.pick(offer, "rs", "desc");
                if (!Json.str(offer, "commission").isEmpty()) {
                    Json.put(r, "commission", Json.str(offer, "commission"));
                }
                records.put(r);
            }
        }
        return Json.obj("records", records);
    }

    // ===== bills and DTH =====

    /** The unpaid bill of operatorId for number, with its dates set on first sight; or null. */
    private static JSONObject unpaidBill(Store store, String operatorId, String number) {
        for (JSONObject bill : store.filter("bills", "operator_id", operatorId)) {
            if (Json.str(bill, "number").equals(number) && !"paid".equals(Json.str(bill, "status"))) {
                if (Json.str(bill, "bill_date").isEmpty()) {
                    LocalDate today = store.now().toLocalDate();
                    Json.put(bill, "bill_date", DAY.format(today.minusDays(10)));
                    Json.put(bill, "due_date", DAY.format(today.plusDays(10)));
                }
                return bill;
            }
        }
        return null;
    }

    /**
     * {service_type, operator_id, number, ...}: {status "1", bill {customer_name, bill_number,
     * bill_date, due_date, amount}} for the unpaid bill of that number, else {status "2", message}.
     */
    private Object billFetch(Call call) {
        Store store = call.store();
        JSONObject op = operator(store, call.str("operator_id"));
        if (op == null || !Json.str(op, "service_id").equals(call.str("service_type"))
                || !"1".equals(Json.str(details(store, Json.str(op, "operator_id")), "has_bill"))) {
            return Json.obj("status", "2", "message", "Bill fetch is not available for this operator");
        }
        String number = call.str("number");
        JSONObject bill = unpaidBill(store, Json.str(op, "operator_id"), number);
        if (bill == null) {
            return Json.obj("status", "2", "message", "No bill is due for " + number);
        }
        return Json.obj("status", "1", "bill", Json.obj("customer_name", Json.str(bill, "customer_name"),
                "bill_number", Json.str(bill, "bill_number"), "bill_date", Json.str(bill, "bill_date"),
                "due_date", Json.str(bill, "due_date"), "amount", Json.money(Json.decimal(Json.str(bill, "amount")))));
    }

    private static JSONObject subscriber(Store store, String operatorId, String customerId) {
        for (JSONObject s : store.filter("dth_subscribers", "operator_id", operatorId)) {
            if (Json.str(s, "customer_id").equals(customerId)) {
                return s;
            }
        }
        return null;
    }

    /**
     * {operator_id, number (DTH customer id)}: {status "1", data {Message, CustomerName}} once the
     * refresh is sent to a known subscriber; {status "2", message} otherwise.
     */
    private Object heavyRefresh(Call call) {
        Store store = call.store();
        JSONObject op = operator(store, call.str("operator_id"));
        if (op == null || !"1".equals(Json.str(services(details(store, Json.str(op, "operator_id"))), "heavyRefresh"))) {
            return Json.obj("status", "2", "message", "Heavy refresh is not available for this operator");
        }
        String number = call.str("number");
        JSONObject sub = subscriber(store, Json.str(op, "operator_id"), number);
        if (sub == null) {
            return Json.obj("status", "2", "message", "Customer ID " + number + " is not registered with "
                    + Json.str(op, "operator_name"));
        }
        Json.put(sub, "last_heavy_refresh", store.timestamp());
        return Json.obj("status", "1", "data", Json.obj("Message", "Heavy refresh sent to customer ID " + number
                + ". Keep the set-top box switched on for 30 minutes.", "CustomerName", Json.str(sub, "name")));
    }

    /**
     * {operator_id, number (registered mobile)}: {status "1", message [record]} where the record is
     * {status "1", Custmerid, customerName, desc} for one subscription, {status "0", Custmerid [ids],
     * desc} for several, {status "0", desc} for none; {status "2", message} for an operator without
     * the lookup.
     */
    private Object mobileToDthId(Call call) {
        Store store = call.store();
        JSONObject op = operator(store, call.str("operator_id"));
        if (op == null || !"1".equals(Json.str(services(details(store, Json.str(op, "operator_id"))), "mobileToDTHID"))) {
            return Json.obj("status", "2", "message", "This operator does not offer the lookup");
        }
        String mobile = call.str("number");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject s : store.filter("dth_subscribers", "operator_id", Json.str(op, "operator_id"))) {
            if (Json.str(s, "registered_mobile").equals(mobile)) {
                found.add(s);
            }
        }
        JSONObject record;
        if (found.isEmpty()) {
            record = Json.obj("status", "0", "desc", "No customer ID is registered with mobile number " + mobile);
        } else if (found.size() == 1) {
            record = Json.obj("status", "1", "Custmerid", Json.str(found.get(0), "customer_id"),
                    "customerName", Json.str(found.get(0), "name"), "desc", "Customer ID found");
        } else {
            JSONArray ids = new JSONArray();
            for (JSONObject s : found) {
                ids.put(Json.str(s, "customer_id"));
            }
            record = Json.obj("status", "0", "Custmerid", ids, "desc", found.size() + " customer IDs found");
        }
        return Json.obj("status", "1", "message", new JSONArray().put(record));
    }

    // ===== promocodes =====

    /** [{promocode_id, promocode, description, min_amount, is_for_first_recharge, number_of_times,
     *  cashback, cashback_type, operators [{operator_id, operator_name, icon}]}] of the active codes. */
    private Object promocodes(Call call) {
        Store store = call.store();
        JSONArray out = new JSONArray();
        for (JSONObject p : store.table("promocodes")) {
            if (!"1".equals(Json.str(p, "status"))) {
                continue;
            }
            JSONArray ops = new JSONArray();
            for (String id : Json.strings(p.optJSONArray("operators"))) {
                JSONObject op = operator(store, id);
                if (op != null) {
                    ops.put(Json.pick(op, "operator_id", "operator_name", "icon"));
                }
            }
            JSONObject row = Json.pick(p, "promocode_id", "promocode", "description", "is_for_first_recharge",
                    "number_of_times", "cashback_type");
            Json.put(row, "min_amount", Json.money(Json.decimal(Json.str(p, "min_amount"))));
            Json.put(row, "cashback", Json.money(Json.decimal(Json.str(p, "cashback"))));
            Json.put(row, "operators", ops);
            out.put(row);
        }
        return out;
    }

    /** {promocode_id, amount, operator_id}: "1" when the code applies to this customer, else "2". */
    private Object validatePromocode(Call call) {
        JSONObject promo = call.store().find("promocodes", "promocode_id", call.str("promocode_id"));
        return promoProblem(call.store(), call.customer().id(), promo, call.money("amount"), call.str("operator_id")) == null
                ? ResponseCode.VALID_PROMOCODE : ResponseCode.INVALID_PROMOCODE;
    }

    /** Why promo cannot be used for this recharge, or null when it can. */
    static String promoProblem(Store store, String customerId, JSONObject promo, BigDecimal amount, String operatorId) {
        if (promo == null || !"1".equals(Json.str(promo, "status"))) {
            return "unknown promocode";
        }
        BigDecimal min = Json.decimal(Json.str(promo, "min_amount"));
        if (amount == null || (min != null && amount.compareTo(min) < 0)) {
            return "amount below the minimum";
        }
        if (!Json.strings(promo.optJSONArray("operators")).contains(operatorId)) {
            return "not for this operator";
        }
        String code = Json.str(promo, "promocode_id");
        int successes = 0, uses = 0;
        for (Transactions.Recharge r : Transactions.of(store).recharges(customerId)) {
            if (Transactions.SUCCESS.equals(r.status()) || Transactions.PENDING.equals(r.status())) {
                successes++;
                if (code.equals(r.promocodeId())) {
                    uses++;
                }
            }
        }
        if ("1".equals(Json.str(promo, "is_for_first_recharge")) && successes > 0) {
            return "only for the first recharge";
        }
        int times = 0;
        try {
            times = Integer.parseInt(Json.str(promo, "number_of_times"));
        } catch (NumberFormatException ignored) {
            // no usage limit
        }
        if (times > 0 && uses >= times) {
            return "already used " + times + " times";
        }
        return null;
    }

    static BigDecimal cashback(JSONObject promo, BigDecimal amount) {
        BigDecimal value = Json.decimal(Json.str(promo, "cashback"));
        if (value == null) {
            return BigDecimal.ZERO;
        }
        if ("2".equals(Json.str(promo, "cashback_type"))) {
            return amount.multiply(value).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
        }
        return value.setScale(2, RoundingMode.HALF_UP);
    }

    // ===== recharge and bill payment =====

    private static JSONObject rechargeReply(String status, String txnId, String opRef, String message, BigDecimal amount) {
        return Json.obj("status", status, "txn_id", txnId, "op_ref", opRef, "message", message,
                "amount", amount == null ? BigDecimal.ZERO : amount);
    }

    /**
     * RECHARGE_REQUEST_URL {service_type, operator_id, promocode_id, checkToken, number, circle?,
     * amount, optional1..4?, bill_details?}: checks the operator, the form's required fields, the
     * amount against the operator's limits and a repeat of the same recharge within
     * money.recharge.duplicate_minutes (each {status "2", message} with nothing debited); "-9"
     * when the main wallet does not cover the amount. Otherwise debits it, records the
     * transaction and applies the operator's answer. Reply {status (1 success, 2 failed, 3
     * pending), txn_id, op_ref, message, amount}.
     */
    private Object recharge(Call call) {
        Store store = call.store();
        Customer c = call.customer();
        String serviceId = call.str("service_type");
        JSONObject op = operator(store, call.str("operator_id"));
        BigDecimal amount = positive(call.money("amount"));
        if (op == null || !Json.str(op, "service_id").equals(serviceId)) {
            return rechargeReply("2", "", "", "Please select a valid operator", amount);
        }
        String operatorId = Json.str(op, "operator_id");
        JSONObject d = details(store, operatorId);
        String number = call.str("number");
        for (JSONObject p : Json.objects(parameters(store, d))) {
            String key = Json.str(p, "backendName");
            if ("1".equals(Json.str(p, "required")) && !"amount".equals(key) && !call.has(key)) {
                return rechargeReply("2", "", "", "Please enter " + Json.str(p, "paramName"), amount);
            }
        }
        if (number.isEmpty()) {
            return rechargeReply("2", "", "", "Please enter the number", amount);
        }
        if ((PREPAID.equals(serviceId) || POSTPAID.equals(serviceId)) && !MOBILE.matcher(number).matches()) {
            return rechargeReply("2", "", "", "Please enter a valid mobile number", amount);
        }
        if (amount == null) {
            return rechargeReply("2", "", "", "Please enter a valid amount", BigDecimal.ZERO);
        }
        BigDecimal min = Json.decimal(Json.str(d, "min_amount"));
        BigDecimal max = Json.decimal(Json.str(d, "max_amount"));
        if ((min != null && amount.compareTo(min) < 0) || (max != null && amount.compareTo(max) > 0)) {
            return rechargeReply("2", "", "", "Amount must be between " + rupees(min == null ? BigDecimal.ONE : min)
                    + " and " + rupees(max == null ? amount : max), amount);
        }
        Transactions tx = Transactions.of(store);
        long window = 2;
        try {
            window = Long.parseLong(setting(store, "recharge", "duplicate_minutes"));
        } catch (NumberFormatException ignored) {
            // default window
        }
        for (Transactions.Recharge r : tx.recharges(c.id())) {
            if (Duration.between(r.date, store.now()).toMinutes() >= window) {
                break;
            }
            if (r.operatorId.equals(operatorId) && r.number.equals(number) && r.amount.compareTo(amount) == 0
                    && (Transactions.SUCCESS.equals(r.status()) || Transactions.PENDING.equals(r.status()))) {
                return rechargeReply("2", "", "", "The same recharge was made in the last " + window
                        + " minutes. Please try again later.", amount);
            }
        }
        Ledger main = call.ledger(Ledger.MAIN);
        if (!main.canDebit(amount)) {
            return Codes.LEDGER_BALANCE_LOW;
        }
        // A promocode that does not apply is dropped; the recharge goes ahead without it.
        JSONObject promo = null;
        if (call.has("promocode_id")) {
            promo = store.find("promocodes", "promocode_id", call.str("promocode_id"));
            if (promoProblem(store, c.id(), promo, amount, operatorId) != null) {
                promo = null;
            }
        }

        JSONObject extras = new JSONObject();
        for (String key : new String[]{"optional1", "optional2", "optional3", "optional4"}) {
            Json.put(extras, key, call.str(key));
        }
        JSONObject billDetails = null;
        if (call.has("bill_details")) {
            try {
                billDetails = new JSONObject(call.str("bill_details"));
                Json.put(extras, "bill_details", billDetails);
            } catch (Exception e) {
                billDetails = null;
            }
        }
        String circleId = call.str("circle");
        JSONObject service = service(store, serviceId);
        Transactions.Recharge r = tx.addRecharge(store, c.id(), serviceId, Json.str(service, "service"), operatorId,
                Json.str(op, "operator_name"), Json.str(op, "icon"), number, circleId, circleName(store, circleId),
                amount, extras);
        boolean isBill = !"1".equals(Json.str(service, "type"));
        main.debit(amount, Ledger.RECHARGE, (isBill ? "Bill payment " : "Recharge ") + number + " ("
                + Json.str(op, "operator_name") + ")", number, r.txnId);

        JSONObject sub = subscriber(store, operatorId, number);
        if (sub != null) {
            r.customerName(Json.str(sub, "name"));
        }
        if (promo != null) {
            r.promocode(Json.str(promo, "promocode_id"), BigDecimal.ZERO);
        }

        // The operator's answer
        String failure = null;
        for (JSONObject reject : store.filter("operator_rejects", "operator_id", operatorId)) {
            if (Json.str(reject, "number").equals(number)) {
                failure = Json.str(reject, "message");
            }
        }
        String api = Json.str(d, "api");
        if (failure == null && "failure".equals(api)) {
            failure = flag(d, "api_message", "Operator is not responding, please try later");
        }
        boolean billBased = "1".equals(Json.str(d, "has_bill")) && "0".equals(flag(d, "amount_editable", "1"));
        JSONObject bill = unpaidBill(store, operatorId, number);
        if (failure == null && (billBased || billDetails != null)) {
            if (bill == null) {
                failure = "No bill is due for " + number;
            } else if (billBased && Json.decimal(Json.str(bill, "amount")) != null
                    && Json.decimal(Json.str(bill, "amount")).compareTo(amount) != 0) {
                failure = "Amount does not match the bill amount " + rupees(Json.decimal(Json.str(bill, "amount")));
            }
        }
        if (bill != null) {
            r.customerName(Json.str(bill, "customer_name"));
        }
        if (failure != null) {
            fail(store, r, failure);
        } else if ("pending".equals(api)) {
            r.status(Transactions.PENDING, "", "Request accepted by the operator, awaiting confirmation");
        } else {
            succeed(store, r, store.digits(10));
        }
        return rechargeReply(r.status(), r.txnId, r.operatorReference(), r.apiMessage(), amount);
    }

    private static void succeed(Store store, Transactions.Recharge r, String operatorReference) {
        Ledger main = store.ledger(r.customerId, Ledger.MAIN);
        JSONObject service = service(store, r.serviceId);
        boolean isBill = !"1".equals(Json.str(service, "type"));
        r.status(Transactions.SUCCESS, "OP" + operatorReference, (isBill ? "Bill payment of " : "Recharge of ")
                + rupees(r.amount) + " for " + r.number + " successful");
        // operator_details.commission percent, or the customer's commission package (ReportsEndpoints)
        BigDecimal commission = ReportsEndpoints.commission(store, r.customerId, r.operatorId, r.amount);
        if (commission.signum() > 0) {
            main.credit(commission, Ledger.COMMISSION, "Commission on " + r.txnId, r.number, r.txnId);
            r.commission(commission);
        }
        ReportsEndpoints.creditUpline(store, r);
        if (!r.promocodeId().isEmpty()) {
            JSONObject promo = store.find("promocodes", "promocode_id", r.promocodeId());
            BigDecimal cashback = promo == null ? BigDecimal.ZERO : cashback(promo, r.amount);
            if (cashback.signum() > 0) {
                main.credit(cashback, CASHBACK, "Cashback " + Json.str(promo, "promocode") + " on " + r.txnId,
                        r.number, r.txnId);
            }
            r.promocode(r.promocodeId(), cashback);
        }
        JSONObject bill = unpaidBill(store, r.operatorId, r.number);
        JSONObject sent = r.extras.optJSONObject("bill_details");
        if (bill != null && (sent != null || ("1".equals(Json.str(details(store, r.operatorId), "has_bill"))
                && Json.decimal(Json.str(bill, "amount")) != null
                && Json.decimal(Json.str(bill, "amount")).compareTo(r.amount) <= 0))) {
            Json.put(bill, "status", "paid");
            Json.put(bill, "paid_txn_id", r.txnId);
            Json.put(bill, "paid_on", store.timestamp());
        }
    }

    private static void fail(Store store, Transactions.Recharge r, String message) {
        store.ledger(r.customerId, Ledger.MAIN).credit(r.amount, Ledger.REFUND, "Refund of " + r.txnId + ": " + message,
                r.number, r.txnId);
        r.status(Transactions.FAILED, "", message);
        r.promocode("", BigDecimal.ZERO);
    }

    /**
     * The operator's late answer to a pending recharge: success credits the commission and any
     * cashback, failure refunds the amount. False when there is no such pending recharge. Call
     * while holding the store lock.
     */
    public static boolean settleRecharge(Store store, String rechargeId, boolean success, String operatorReference) {
        Transactions.Recharge r = Transactions.of(store).recharge(rechargeId);
        if (r == null || !Transactions.PENDING.equals(r.status())) {
            return false;
        }
        if (success) {
            succeed(store, r, operatorReference == null ? store.digits(10) : operatorReference);
        } else {
            fail(store, r, "Recharge failed at the operator");
        }
        return true;
    }

    /**
     * {service_type}: the customer's last five recharges of that service, newest first, under
     * the keys data/GetRecentRecharges reads.
     */
    private Object recentRecharges(Call call) {
        String serviceId = call.str("service_type");
        JSONArray out = new JSONArray();
        for (Transactions.Recharge r : Transactions.of(call.store()).recharges(call.customer().id())) {
            if (r.serviceId.equals(serviceId)) {
                out.put(r.toJson());
                if (out.length() == 5) {
                    break;
                }
            }
        }
        return out;
    }

    // ===== UTI services =====

    private static JSONObject utiRow(Store store, String customerId) {
        return store.find("uti_registrations", "customer_id", customerId);
    }

    /**
     * {status}: "0" not registered, "1" request submitted, "3" rejected, "2" registered with
     * data {psa, physical_forms, submitted_phyisical_forms} (the app's spelling).
     */
    private Object utiStatus(Call call) {
        JSONObject row = utiRow(call.store(), call.customer().id());
        String status = row == null ? "0" : Json.str(row, "status");
        if ("2".equals(status)) {
            return Json.obj("status", "2", "data", Json.obj("psa", Json.str(row, "psa_id"),
                    "physical_forms", flag(row, "physical_forms", "0"),
                    "submitted_phyisical_forms", flag(row, "submitted_physical_forms", "0")));
        }
        return Json.obj("status", status, "message", statusMessage(status));
    }

    private static String statusMessage(String status) {
        switch (status) {
            case "1":
                return "Your UTI registration request is being processed";
            case "3":
                return "Your UTI registration request was rejected";
            default:
                return "You are not registered for UTI services";
        }
    }

    /**
     * {} (the profile is what gets registered): {status "1", message} once the request is
     * submitted; {status "2", message} without the registration service, with a request already
     * open or approved, or with the profile missing a field UTI needs.
     */
    private Object utiRegistration(Call call) {
        Store store = call.store();
        Customer c = call.customer();
        if (!c.hasAccess(272)) {
            return Json.obj("status", "2", "message", "UTI registration is not enabled for your account");
        }
        JSONObject row = utiRow(store, c.id());
        if (row != null && ("1".equals(Json.str(row, "status")) || "2".equals(Json.str(row, "status")))) {
            return Json.obj("status", "2", "message", "1".equals(Json.str(row, "status"))
                    ? "Your UTI registration request is already submitted" : "You are already registered for UTI services");
        }
        String missing = null;
        if (c.str("first_name").isEmpty()) {
            missing = "name";
        } else if (c.str("business_name").isEmpty()) {
            missing = "business name";
        } else if (!MOBILE.matcher(c.mobile()).matches()) {
            missing = "mobile number";
        } else if (!AccountEndpoints.EMAIL.matcher(c.email()).matches()) {
            missing = "email ID";
        } else if (c.str("address").isEmpty()) {
            missing = "address";
        } else if (!c.str("pincode").matches("[0-9]{6}")) {
            missing = "pincode";
        } else if (!c.str("aadhaar_number").matches("[0-9]{12}")) {
            missing = "Aadhaar number";
        } else if (!PAN.matcher(c.str("pan_number")).matches()) {
            missing = "PAN number";
        }
        if (missing != null) {
            return Json.obj("status", "2", "message", "Please update the " + missing + " in your profile");
        }
        if (row == null) {
            row = new JSONObject();
            store.table("uti_registrations").add(row);
        }
        Json.put(row, "customer_id", c.id());
        Json.put(row, "status", "1");
        Json.put(row, "psa_id", "");
        Json.put(row, "physical_forms", "0");
        Json.put(row, "submitted_physical_forms", "0");
        Json.put(row, "date", store.timestamp());
        return Json.obj("status", "1", "message", "Your UTI registration request has been submitted");
    }

    /**
     * The admin's side: approves (giving a PSA id) or rejects a submitted UTI registration. False
     * when the customer has no submitted request. Call while holding the store lock.
     */
    public static boolean approveUtiRegistration(Store store, String customerId, boolean approve) {
        JSONObject row = utiRow(store, customerId);
        Customer c = store.customer(customerId);
        if (row == null || c == null || !"1".equals(Json.str(row, "status"))) {
            return false;
        }
        Json.put(row, "status", approve ? "2" : "3");
        if (approve) {
            Json.put(row, "psa_id", "PSA" + c.displayId());
        }
        return true;
    }

    /** {charges (one coupon), quantity [the quantities offered]}. */
    private Object utiCouponData(Call call) {
        Store store = call.store();
        JSONObject money = store.seed().optJSONObject("money");
        JSONObject uti = money == null ? null : money.optJSONObject("uti");
        JSONArray quantities = uti == null ? null : uti.optJSONArray("quantities");
        return Json.obj("charges", Json.money(amountSetting(store, "uti", "coupon_charge")),
                "quantity", quantities == null ? new JSONArray() : quantities);
    }

    /**
     * {quantity, charges}: with the coupon service, an approved registration, a whole quantity from
     * 1 to money.uti.max_quantity and charges equal to quantity x the coupon charge, debits the
     * main wallet and adds the coupons to the PSA's forms: {status "1", message}; else {status
     * "2", message} (a low balance included).
     */
    private Object utiApplyCoupon(Call call) {
        Store store = call.store();
        Customer c = call.customer();
        if (!c.hasAccess(273)) {
            return Json.obj("status", "2", "message", "UTI coupons are not enabled for your account");
        }
        JSONObject row = utiRow(store, c.id());
        if (row == null || !"2".equals(Json.str(row, "status"))) {
            return Json.obj("status", "2", "message", "Your UTI registration is not approved yet");
        }
        int quantity;
        try {
            quantity = Integer.parseInt(call.str("quantity"));
        } catch (NumberFormatException e) {
            quantity = 0;
        }
        int max = 100;
        try {
            max = Integer.parseInt(setting(store, "uti", "max_quantity"));
        } catch (NumberFormatException ignored) {
            // default limit
        }
        if (quantity < 1 || quantity > max) {
            return Json.obj("status", "2", "message", "Please select a coupon quantity from 1 to " + max);
        }
        BigDecimal expected = amountSetting(store, "uti", "coupon_charge").multiply(BigDecimal.valueOf(quantity));
        BigDecimal charges = call.money("charges");
        if (charges == null || charges.compareTo(expected) != 0) {
            return Json.obj("status", "2", "message", "The charges for " + quantity + " coupons are " + rupees(expected));
        }
        Ledger main = call.ledger(Ledger.MAIN);
        if (!main.canDebit(expected)) {
            return Json.obj("status", "2", "message", "Your wallet balance is low");
        }
        String id = String.valueOf(store.next("uti_coupon"));
        main.debit(expected, UTI_CHARGE, quantity + " UTI coupons for " + Json.str(row, "psa_id"), Json.str(row, "psa_id"),
                "UTI" + id);
        int forms = Integer.parseInt(flag(row, "physical_forms", "0"));
        Json.put(row, "physical_forms", String.valueOf(forms + quantity));
        store.table("uti_coupons").add(Json.obj("id", id, "customer_id", c.id(), "psa_id", Json.str(row, "psa_id"),
                "quantity", String.valueOf(quantity), "charges", expected, "date", store.timestamp()));
        return Json.obj("status", "1", "message", quantity + " coupon" + (quantity == 1 ? "" : "s")
                + " purchased for PSA ID " + Json.str(row, "psa_id"));
    }

    // ===== retailer-to-retailer transfer =====

    /** The active retailer (not c) with this mobile number, or null. */
    private static Customer retailer(Store store, Customer c, String mobile) {
        Customer other = store.customerByMobile(mobile);
        if (other == null || other == c || !other.active() || !Customer.TYPE_RETAILER.equals(other.type())) {
            return null;
        }
        return other;
    }

    /** {mobile_number}: {status "1", name, business_name} of another active retailer, else {status "2", message}. */
    private Object retailerDetails(Call call) {
        Customer c = call.customer();
        String mobile = call.str("mobile_number");
        if (mobile.equals(c.mobile())) {
            return Json.obj("status", "2", "message", "You cannot transfer to your own account");
        }
        Customer other = retailer(call.store(), c, mobile);
        if (other == null) {
            return Json.obj("status", "2", "message", "No retailer is registered with this mobile number");
        }
        return Json.obj("status", "1", "name", other.fullName(), "business_name", other.str("business_name"));
    }

    /**
     * {mobile_number, amount, remark}: moves the amount from the caller's main wallet to the other
     * retailer's: {status "1", message}; {status "2", message} for an unknown retailer, an amount
     * under money.rt_transfer.min_amount or a low balance.
     */
    private Object rtTransfer(Call call) {
        Store store = call.store();
        Customer c = call.customer();
        Customer other = retailer(store, c, call.str("mobile_number"));
        if (other == null) {
            return Json.obj("status", "2", "message", "No retailer is registered with this mobile number");
        }
        BigDecimal amount = positive(call.money("amount"));
        BigDecimal min = amountSetting(store, "rt_transfer", "min_amount");
        if (amount == null || amount.compareTo(min) < 0) {
            return Json.obj("status", "2", "message", "Please enter an amount of at least " + rupees(min));
        }
        Ledger from = call.ledger(Ledger.MAIN);
        if (!from.canDebit(amount)) {
            return Json.obj("status", "2", "message", "Your wallet balance is low");
        }
        String id = "IPT" + store.next("rt_transfer");
        String remark = call.str("remark");
        from.debit(amount, IFT_TRANSFER, "Transfer to " + other.displayId() + " " + other.fullName()
                + (remark.isEmpty() ? "" : ": " + remark), other.mobile(), id);
        store.ledger(other.id(), Ledger.MAIN).credit(amount, IFT_TRANSFER, "Transfer from " + c.displayId() + " "
                + c.fullName() + (remark.isEmpty() ? "" : ": " + remark), c.mobile(), id);
        store.table("rt_transfers").add(Json.obj("txn_id", id, "from_customer_id", c.id(), "to_customer_id", other.id(),
                "amount", amount, "remark", remark, "date", store.timestamp()));
        return Json.obj("status", "1", "message", rupees(amount) + " transferred to " + other.fullName());
    }

    // ===== adding money: UPI to the admin, fund requests =====

    /** {customer_type?}: {fund_request_lock}, the smallest amount that may be added. */
    private Object minAmount(Call call) {
        return Json.obj("fund_request_lock", minAddAmount(call.store()));
    }

    private static JSONObject adminBank(Store store, String id) {
        return id.isEmpty() ? null : store.find("admin_banks", "id", id);
    }

    /** {name, ac_holder_name, upi_id, id}: the admin account that takes UPI payments ("" when none). */
    private Object upiDetails(Call call) {
        for (JSONObject bank : call.store().table("admin_banks")) {
            if ("1".equals(Json.str(bank, "upi")) && !Json.str(bank, "upi_id").isEmpty()) {
                return Json.pick(bank, "name", "ac_holder_name", "upi_id", "id");
            }
        }
        return Json.obj("name", "", "ac_holder_name", "", "upi_id", "", "id", "");
    }

    /**
     * A fresh reference the app puts in the UPI note as "&lt;display id&gt;.&lt;reference&gt;" and sends
     * back with ADD_MONEY; "1" when UPI add money is off (money.add_money.upi "0").
     */
    private Object upiRemark(Call call) {
        Store store = call.store();
        if ("0".equals(setting(store, "add_money", "upi"))) {
            return ResponseCode.UNABLE_TO_FETCH_REMARK;
        }
        String code = store.digits(10);
        store.table("upi_remarks").add(Json.obj("code", code, "customer_id", call.customer().id(), "used", "0",
                "date", store.timestamp()));
        return code;
    }

    /** [{id, app_name, app_logo, app_package_name, upi_id, customer_bank_id, ac_holder_name, name}]. */
    private Object upiApps(Call call) {
        Store store = call.store();
        JSONArray out = new JSONArray();
        for (JSONObject app : store.table("upi_apps")) {
            JSONObject bank = adminBank(store, Json.str(app, "bank_id"));
            if (bank == null) {
                continue;
            }
            JSONObject row = Json.pick(app, "id", "app_name", "app_logo", "app_package_name", "upi_id");
            Json.put(row, "customer_bank_id", Json.str(bank, "id"));
            Json.put(row, "ac_holder_name", Json.str(bank, "ac_holder_name"));
            Json.put(row, "name", Json.str(bank, "name"));
            out.put(row);
        }
        return out;
    }

    /**
     * ADD_MONEY {to_bank, utr_number, amount, upi_txn_id, upi_ref_id, remark, txn_status (1 success,
     * 2 submitted, 3 failed or cancelled), upi_app_name, fund_request_type}: "2" when the amount is
     * under the minimum, the account or the remark (issued by GET_UPI_REMARK to this customer, used
     * once) is not known, or the UTR was already used. Otherwise records the payment and answers
     * "1": a success credits the wallet (APPROVED), a submitted one waits (PROCESSING), a failure
     * is kept as FAILED.
     */
    private Object addMoney(Call call) {
        Store store = call.store();
        Customer c = call.customer();
        BigDecimal amount = positive(call.money("amount"));
        JSONObject bank = adminBank(store, call.str("to_bank"));
        String status = call.str("txn_status");
        String utr = call.str("utr_number");
        if (amount == null || amount.compareTo(minAddAmount(store)) < 0 || bank == null || utr.isEmpty()
                || !(status.equals("1") || status.equals("2") || status.equals("3"))) {
            return ResponseCode.UNABLE_TO_SEND_FUND_REQUEST;
        }
        String remark = call.str("remark");
        String prefix = c.displayId() + ".";
        JSONObject issued = remark.startsWith(prefix) ? store.find("upi_remarks", "code", remark.substring(prefix.length())) : null;
        if (issued == null || !c.id().equals(Json.str(issued, "customer_id")) || "1".equals(Json.str(issued, "used"))) {
            return ResponseCode.UNABLE_TO_SEND_FUND_REQUEST;
        }
        Transactions tx = Transactions.of(store);
        for (Transactions.Payment p : tx.payments()) {
            if ("upi".equals(p.source) && p.utrNumber.equals(utr)) {
                return ResponseCode.UNABLE_TO_SEND_FUND_REQUEST;
            }
        }
        Json.put(issued, "used", "1");
        String wallet = wallet(call.str("fund_request_type"));
        Transactions.Payment p = tx.addPayment(store, c.id(), "upi", wallet, amount, "6", utr, "", "",
                Json.str(bank, "id"), Json.str(bank, "name"), DAY.format(store.now().toLocalDate()), remark,
                Json.obj("upi_txn_id", call.str("upi_txn_id"), "upi_ref_id", call.str("upi_ref_id"),
                        "upi_app_name", call.str("upi_app_name")));
        if (status.equals("1")) {
            store.ledger(c.id(), wallet).credit(amount, FUND_REQUEST, "Add money by UPI, ref " + utr, "", "PAY" + p.id);
            p.settle(Transactions.APPROVED, store.now(), "Received by UPI");
        } else if (status.equals("3")) {
            p.settle(Transactions.PAYMENT_FAILED, store.now(), "UPI payment failed or cancelled");
        }
        return ResponseCode.FUND_REQUEST_SENT;
    }

    /** [{id, name, ac_holder_name, account_number, ifsc, branch}]: the admin accounts money may be sent to. */
    private Object adminBanks(Call call) {
        JSONArray out = new JSONArray();
        for (JSONObject bank : call.store().table("admin_banks")) {
            out.put(Json.pick(bank, "id", "name", "ac_holder_name", "account_number", "ifsc", "branch"));
        }
        return out;
    }

    private static List<JSONObject> customerBankRows(Store store, String customerId) {
        return store.filter("customer_banks", "customer_id", customerId);
    }

    /** [{id, bank_id, name, ac_holder_name, account_number, ifsc}]: the customer's own bank accounts. */
    private Object customerBanks(Call call) {
        JSONArray out = new JSONArray();
        for (JSONObject bank : customerBankRows(call.store(), call.customer().id())) {
            out.put(Json.pick(bank, "id", "bank_id", "name", "ac_holder_name", "account_number", "ifsc"));
        }
        return out;
    }

    /**
     * FUND_REQUEST_URL {from_bank, to_bank, amount, payment_mode (1-12), utr_number, payment_date
     * (yyyy-MM-dd, not in the future), remark, fund_request_type}, URL-encoded or multipart with
     * the slip as photo_file: "1" stored (PROCESSING), "3" when a request with this reference to
     * this account is already open or approved, "2" for anything unusable (an empty amount or
     * reference included).
     */
    private Object fundRequest(Call call) {
        Store store = call.store();
        Customer c = call.customer();
        BigDecimal amount = positive(call.money("amount"));
        String utr = call.str("utr_number");
        JSONObject toBank = adminBank(store, call.str("to_bank"));
        int mode;
        try {
            mode = Integer.parseInt(call.str("payment_mode"));
        } catch (NumberFormatException e) {
            mode = 0;
        }
        LocalDate paid;
        try {
            paid = LocalDate.parse(call.str("payment_date"), DAY);
        } catch (DateTimeParseException e) {
            paid = null;
        }
        if (amount == null || amount.compareTo(minAddAmount(store)) < 0 || utr.isEmpty() || toBank == null
                || mode < 1 || mode > 12 || paid == null || paid.isAfter(store.now().toLocalDate())) {
            return ResponseCode.UNABLE_TO_SEND_FUND_REQUEST;
        }
        String fromBankId = call.str("from_bank");
        String fromBank = "";
        if (!fromBankId.isEmpty() && !fromBankId.equals("0")) {
            for (JSONObject b : customerBankRows(store, c.id())) {
                if (Json.str(b, "bank_id").equals(fromBankId)) {
                    fromBank = Json.str(b, "name");
                }
            }
            if (fromBank.isEmpty()) {
                return ResponseCode.UNABLE_TO_SEND_FUND_REQUEST;
            }
        } else if (mode != 1) {
            return ResponseCode.UNABLE_TO_SEND_FUND_REQUEST;
        }
        Transactions tx = Transactions.of(store);
        for (Transactions.Payment p : tx.payments()) {
            if ("fund_request".equals(p.source) && p.utrNumber.equalsIgnoreCase(utr)
                    && p.toBankId.equals(Json.str(toBank, "id"))
                    && !Transactions.REJECTED.equals(p.status()) && !Transactions.PAYMENT_FAILED.equals(p.status())) {
                return ResponseCode.FUND_REQUEST_ALREADY_EXISTS;
            }
        }
        JSONObject extras = new JSONObject();
        Call.Upload slip = call.file("photo_file");
        if (slip != null) {
            Json.put(extras, "photo_file", slip.fileName);
            Json.put(extras, "photo_type", slip.contentType);
            Json.put(extras, "photo_size", String.valueOf(slip.bytes.length));
        }
        tx.addPayment(store, c.id(), "fund_request", wallet(call.str("fund_request_type")), amount, String.valueOf(mode),
                utr, fromBankId, fromBank, Json.str(toBank, "id"), Json.str(toBank, "name"), DAY.format(paid),
                call.str("remark"), extras);
        return ResponseCode.FUND_REQUEST_SENT;
    }

    /**
     * The admin's side of a fund request: credits its wallet and marks it APPROVED. False when it
     * is not a fund request still PROCESSING. Call while holding the store lock.
     */
    public static boolean approveFundRequest(Store store, String paymentId, String adminRemark) {
        Transactions.Payment p = Transactions.of(store).payment(paymentId);
        if (p == null || (!"fund_request".equals(p.source) && !"upi".equals(p.source))
                || !Transactions.PROCESSING.equals(p.status())) {
            return false;
        }
        store.ledger(p.customerId, p.wallet).credit(p.amount, FUND_REQUEST, ("upi".equals(p.source)
                ? "Add money by UPI, ref " : "Fund request approved, ref ") + p.utrNumber, "", "PAY" + p.id);
        p.settle(Transactions.APPROVED, store.now(), adminRemark);
        return true;
    }

    /** The admin's refusal of a fund request still PROCESSING; nothing is credited. */
    public static boolean rejectFundRequest(Store store, String paymentId, String adminRemark) {
        Transactions.Payment p = Transactions.of(store).payment(paymentId);
        if (p == null || !Transactions.PROCESSING.equals(p.status())) {
            return false;
        }
        p.settle(Transactions.REJECTED, store.now(), adminRemark);
        return true;
    }

    // ===== Razorpay =====

    /** {razor_key}: the checkout key id (money.razorpay.key_id). */
    private Object razorpayKey(Call call) {
        return Json.obj("razor_key", setting(call.store(), "razorpay", "key_id"));
    }

    /** {amount}: {status "1", r_order_id} for a new order of that amount, else {status "2", message}. */
    private Object razorpayOrder(Call call) {
        Store store = call.store();
        BigDecimal amount = positive(call.money("amount"));
        BigDecimal min = minAddAmount(store);
        if (amount == null || amount.compareTo(min) < 0) {
            return Json.obj("status", "2", "message", "Please enter an amount of at least " + rupees(min));
        }
        String id = "order_" + token(store, 14);
        store.table("razorpay_orders").add(Json.obj("order_id", id, "customer_id", call.customer().id(),
                "amount", amount, "status", "created", "date", store.timestamp()));
        return Json.obj("status", "1", "r_order_id", id);
    }

    private static String token(Store store, int length) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder s = new StringBuilder();
        String digits = store.digits(length * 2);
        for (int i = 0; i < length; i++) {
            s.append(chars.charAt(Integer.parseInt(digits.substring(2 * i, 2 * i + 2)) % chars.length()));
        }
        return s.toString();
    }

    /** Razorpay's checkout signature: lowercase hex HMAC-SHA256 of "order_id|payment_id" under secret. */
    public static String razorpaySignature(String orderId, String paymentId, String secret) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] out = mac.doFinal((orderId + "|" + paymentId).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : out) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException("HMAC-SHA256 failed", e);
        }
    }

    /**
     * {amount, razorpay_order_id, razorpay_payment_id, razorpay_signature}: for this customer's
     * unpaid order, a signature equal to {@link #razorpaySignature} under money.razorpay.key_secret
     * and the order's amount, credits the main wallet: {status "1", message}; else {status "2",
     * message} and nothing is credited.
     */
    private Object verifySignature(Call call) {
        Store store = call.store();
        Customer c = call.customer();
        JSONObject order = store.find("razorpay_orders", "order_id", call.str("razorpay_order_id"));
        if (order == null || !c.id().equals(Json.str(order, "customer_id"))) {
            return Json.obj("status", "2", "message", "Unknown payment order");
        }
        if ("paid".equals(Json.str(order, "status"))) {
            return Json.obj("status", "2", "message", "This payment is already added to your wallet");
        }
        String paymentId = call.str("razorpay_payment_id");
        String expected = razorpaySignature(Json.str(order, "order_id"), paymentId,
                setting(store, "razorpay", "key_secret"));
        if (paymentId.isEmpty() || !expected.equals(call.str("razorpay_signature"))) {
            return Json.obj("status", "2", "message", "Payment verification failed");
        }
        BigDecimal amount = Json.decimal(Json.str(order, "amount"));
        BigDecimal sent = call.money("amount");
        if (amount == null || sent == null || amount.compareTo(sent) != 0) {
            return Json.obj("status", "2", "message", "The amount does not match the payment order");
        }
        Json.put(order, "status", "paid");
        Json.put(order, "payment_id", paymentId);
        Transactions.Payment p = Transactions.of(store).addPayment(store, c.id(), "razorpay", Ledger.MAIN, amount, "12",
                paymentId, "", "", "", "Razorpay", DAY.format(store.now().toLocalDate()), Json.str(order, "order_id"),
                Json.obj("order_id", Json.str(order, "order_id")));
        store.ledger(c.id(), Ledger.MAIN).credit(amount, ONLINE_PAYMENT, "Add money online, payment " + paymentId, "",
                "PAY" + p.id);
        p.settle(Transactions.APPROVED, store.now(), "Payment verified");
        return Json.obj("status", "1", "message", rupees(amount) + " added to your wallet");
    }

    /** The customer's Razorpay virtual account VPA, made on first use. */
    static String virtualAccount(Store store, Customer c) {
        if (c.str("razorpay_vpa").isEmpty()) {
            c.put("razorpay_vpa", setting(store, "razorpay", "vpa_prefix") + "." + c.displayId().toLowerCase()
                    + "@" + setting(store, "razorpay", "vpa_handle"));
        }
        return c.str("razorpay_vpa");
    }

    /** {status "1", vpa} of the customer's virtual account; {status "2", message} without the VPA service. */
    private Object razorpayVpa(Call call) {
        Customer c = call.customer();
        if (!c.hasAccess(299)) {
            return Json.obj("status", "2", "message", "Virtual account is not enabled for your account");
        }
        return Json.obj("status", "1", "vpa", virtualAccount(call.store(), c));
    }

    /**
     * {status "1", img_url} of the customer's QR (it pays into the virtual account); {status "2",
     * message} without the QR service or a verified KYC.
     */
    private Object razorpayQr(Call call) {
        Customer c = call.customer();
        if (!c.hasAccess(298)) {
            return Json.obj("status", "2", "message", "QR is not enabled for your account");
        }
        if (!c.kycVerified()) {
            return Json.obj("status", "2", "message", "Please complete your KYC to get your QR");
        }
        virtualAccount(call.store(), c);
        return Json.obj("status", "1", "img_url", BuildConfig.IMAGE_PATH + "qr/razorpay/" + c.displayId().toLowerCase() + ".png");
    }

    /**
     * The bank's notice of money paid into a virtual account (by UPI to the VPA, or by scanning the
     * QR): credits its owner's main wallet and records the payment. Returns the payment, or null
     * for an unknown VPA, a used UTR or an unusable amount. Call while holding the store lock.
     */
    public static Transactions.Payment receiveVirtualAccountPayment(Store store, String vpa, BigDecimal amount,
                                                                    String utr, boolean byQr) {
        Customer owner = null;
        for (Customer c : store.customers()) {
            if (!vpa.isEmpty() && vpa.equalsIgnoreCase(c.str("razorpay_vpa"))) {
                owner = c;
            }
        }
        BigDecimal value = positive(amount);
        if (owner == null || value == null || utr == null || utr.isEmpty()) {
            return null;
        }
        Transactions tx = Transactions.of(store);
        for (Transactions.Payment p : tx.payments()) {
            if ("virtual_account".equals(p.source) && p.utrNumber.equals(utr)) {
                return null;
            }
        }
        Transactions.Payment p = tx.addPayment(store, owner.id(), "virtual_account", Ledger.MAIN, value,
                byQr ? "11" : "6", utr, "", "", "", "Virtual account " + vpa, DAY.format(store.now().toLocalDate()),
                "", Json.obj("vpa", vpa));
        store.ledger(owner.id(), Ledger.MAIN).credit(value, ONLINE_PAYMENT, "Received in " + vpa + ", UTR " + utr, "",
                "PAY" + p.id);
        p.settle(Transactions.APPROVED, store.now(), "Received");
        return p;
    }

    // ===== UPI gateway =====

    /** The stand-in's root URL (BuildConfig.API without "api/"). */
    static String rootUrl() {
        String api = BuildConfig.API;
        return api.endsWith("api/") ? api.substring(0, api.length() - "api/".length()) : api;
    }

    /**
     * {amount, fund_request_type}: {status "1", url} of the gateway's order page (no app links, so
     * the app shows the page); {status "2", message} for an amount under the minimum.
     */
    private Object upiGatewayOrder(Call call) {
        Store store = call.store();
        BigDecimal amount = positive(call.money("amount"));
        BigDecimal min = minAddAmount(store);
        if (amount == null || amount.compareTo(min) < 0) {
            return Json.obj("status", "2", "message", "Please enter an amount of at least " + rupees(min));
        }
        String id = "UPG" + (100000 + store.next("upi_gateway_order"));
        store.table("upi_gateway_orders").add(Json.obj("order_id", id, "customer_id", call.customer().id(),
                "amount", amount, "wallet", wallet(call.str("fund_request_type")), "status", "created",
                "date", store.timestamp()));
        return Json.obj("status", "1", "url", rootUrl() + "web/upi_gateway/" + id);
    }

    /** The order page: amount, payee, a upi://pay link for the order and its status. */
    static String upiGatewayPage(String rest, Store store) {
        JSONObject order = store.find("upi_gateway_orders", "order_id", rest);
        if (order == null) {
            return null;
        }
        String vpa = setting(store, "upi_gateway", "vpa");
        String payee = setting(store, "upi_gateway", "payee_name");
        String amount = Json.str(order, "amount");
        String link = "upi://pay?pa=" + vpa + "&pn=" + payee.replace(" ", "%20") + "&tr=" + rest + "&am=" + amount
                + "&cu=INR";
        String status = Json.str(order, "status");
        String state = "paid".equals(status) ? "Paid - the amount is added to your wallet"
                : "failed".equals(status) ? "Payment failed" : "Waiting for payment";
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>Pay " + RUPEE + Backend.escape(amount) + "</title></head><body><h1>Pay " + RUPEE
                + Backend.escape(amount) + "</h1><p>To " + Backend.escape(payee) + " (" + Backend.escape(vpa) + ")</p>"
                + "<p>Order " + Backend.escape(rest) + "</p><p id=\"status\">" + state + "</p>"
                + ("created".equals(status) ? "<p><a id=\"pay\" href=\"" + Backend.escape(link) + "\">Pay with a UPI app</a></p>" : "")
                + "</body></html>";
    }

    /**
     * The gateway's notice for an order: success credits the order's wallet and records the
     * payment (APPROVED), failure records it as FAILED. False when the order is unknown or already
     * settled. Call while holding the store lock.
     */
    public static boolean completeUpiGatewayOrder(Store store, String orderId, String utr, boolean success) {
        JSONObject order = store.find("upi_gateway_orders", "order_id", orderId);
        if (order == null || !"created".equals(Json.str(order, "status"))) {
            return false;
        }
        String customerId = Json.str(order, "customer_id");
        BigDecimal amount = Json.decimal(Json.str(order, "amount"));
        String wallet = Json.str(order, "wallet");
        Json.put(order, "status", success ? "paid" : "failed");
        Json.put(order, "utr", utr == null ? "" : utr);
        Transactions.Payment p = Transactions.of(store).addPayment(store, customerId, "upi_gateway", wallet, amount, "10",
                utr == null ? "" : utr, "", "", "", "UPI gateway", DAY.format(store.now().toLocalDate()), orderId,
                Json.obj("order_id", orderId));
        if (success) {
            store.ledger(customerId, wallet).credit(amount, ONLINE_PAYMENT, "Add money by UPI gateway, order " + orderId,
                    "", "PAY" + p.id);
            p.settle(Transactions.APPROVED, store.now(), "Paid");
        } else {
            p.settle(Transactions.PAYMENT_FAILED, store.now(), "Payment failed");
        }
        return true;
    }
}
