/*
 * Stand-in for the app maker's backend (which cannot be had here): the banking endpoints - money
 * transfer and AePS activation, the banking hub, Pay2New money transfer (remitters, beneficiaries,
 * transfers), AePS (daily login, balance enquiry, cash withdrawal, mini statement, settlements),
 * the DMT and AePS wallets, and the Aadhaar-OTP eKYC.
 */
package com.fennotro.server;

import com.fennotro.BuildConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The banking world the screens talk to, kept in the store:
 * <ul>
 * <li>the customer's DMT and AePS wallets (Ledger.DMT, Ledger.AEPS; row types are the app's
 * data/TransactionType codes);</li>
 * <li>activation requests for DMT / AePS ("money_transfer_requests"; the charges come from the
 * "services" table and are taken from the main wallet when the request is made);</li>
 * <li>the banks on the other side: "dmt_banks" (bank id, IFSC prefix, IIN), "bank_accounts" (account
 * number, IFSC, holder, linked Aadhaar, balance and statement rows: a transfer credits it, a cash
 * withdrawal debits it) and "aadhaar_holders" (who an Aadhaar number belongs to);</li>
 * <li>Pay2New remitters ("dmt_remitters": status 0 registered, 1 mobile verified, 2 KYC done and
 * active), their beneficiaries ("dmt_beneficiaries": status 0 waiting for the OTP, 1 active) and
 * transfers ("dmt_transactions"), with the charge slabs "dmt_charge_slabs";</li>
 * <li>AePS daily logins ("aeps_logins"), transactions ("aeps_transactions", settlements included),
 * settlement accounts ("aeps_beneficiaries") and the commission slabs "aeps_commission_slabs";</li>
 * <li>the customer's own bank accounts ("customer_banks") that the eKYC screen picks from.</li>
 * </ul>
 * One-time passwords are "sent" by SMS to the store's outbox (Store.lastMessageTo) and checked
 * here; each OTP step hands out a referenceKey that the next step must bring back. The seed object
 * "banking" holds the settings (limits, verification and settlement charges, the PID wadh, the
 * AePS login instructions).
 */
public final class BankingEndpoints implements Endpoints {

    // data/TransactionType codes of the rows written here
    static final int FUND_TRANSFER = 4;
    static final int REFUND = 7;
    static final int DMT = 11;
    static final int DMT_COMMISSION = 12;
    static final int DMT_ACTIVATION = 13;
    static final int DMT_REFUND = 14;
    static final int AEPS_COMMISSION = 21;
    static final int AEPS_SURCHARGE = 22;
    static final int CASH_WITHDRAWAL = 23;
    static final int SETTLEMENT = 25;
    static final int AEPS_CREDIT = 28;
    static final int DMT_SURCHARGE = 32;
    static final int DMT_SURCHARGE_REFUND = 41;
    static final int AEPS_REFUND = 42;

    // data/TransactionStatus
    static final String TXN_SUCCESS = "1";
    static final String TXN_FAILED = "2";
    static final String TXN_PENDING = "3";

    // dmt_remitters.status
    static final String REMITTER_REGISTERED = "0";
    static final String REMITTER_VERIFIED = "1";
    static final String REMITTER_ACTIVE = "2";

    // money_transfer_requests.status
    static final String REQUEST_PENDING = "0";
    static final String REQUEST_APPROVED = "1";
    static final String REQUEST_REJECTED = "2";

    /** banking/data/MoneyTransferRequestType: request_type to {service_id, customer flag, name}. */
    private static final String[][] REQUEST_TYPES = {
            {"1", "9", "money_transfer_status", "Domestic Money Transfer"},
            {"2", "16", "aeps_status", "AePS"},
            {"3", "27", "money_transfer2_status", "Domestic Money Transfer 2"},
            {"4", "29", "aeps2_status", "AePS 2"}};

    /** data/AccessCode: MT_FUND_DEBIT and MT_FUND_CREDIT. */
    private static final String MT_FUND_DEBIT = "216";
    private static final String MT_FUND_CREDIT = "217";

    /** Pay2NewAEPSActivity's operator codes and Pay2NewAEPSSettlement's modes. */
    private static final String BALANCE_ENQUIRY = "AEPSBE";
    private static final String MINI_STATEMENT = "AEPSMS";
    private static final String CASH_WITHDRAWAL_CODE = "AEPSCW";
    private static final String AADHAAR_PAY = "AEPSAP";
    private static final String SETTLEMENT_IMPS = "AEPSSETI";
    private static final String SETTLEMENT_NEFT = "AEPSSETN";

    static final Pattern MOBILE = Pattern.compile("[6-9][0-9]{9}");
    static final Pattern AADHAAR = Pattern.compile("[2-9][0-9]{11}");
    static final Pattern IFSC = Pattern.compile("[A-Z]{4}0[A-Z0-9]{6}");
    static final Pattern ACCOUNT = Pattern.compile("[0-9]{9,18}");
    static final Pattern OTP = Pattern.compile("[0-9]{6}");

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter STATEMENT_DAY = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    private static final long REFERENCE_MINUTES = 30;
    private static final int OTP_ATTEMPTS = 3;
    private static final SecureRandom RANDOM = new SecureRandom();

    @Override
    public void register(Routes routes) {
        // activation and the hub
        routes.session(BuildConfig.GET_ACTIVATION_CHARGES, this::activationCharges);
        routes.session(BuildConfig.VALIDATE_ACTIVATION_REQUEST, this::activationRequest);
        routes.session(BuildConfig.GET_ACTIVATION_REQUEST, this::activationRequests);
        routes.session(BuildConfig.GET_MONEY_TRANSFER_BANNERS, this::banners);
        routes.session(BuildConfig.GET_FUND_TRANSFER_STATUS, this::fundTransferStatus);
        routes.session(BuildConfig.DMT_MEMBER_LIST, this::dmtMembers);
        routes.session(BuildConfig.DMT_FUND_TRANSFER, this::dmtFundTransfer);
        // eKYC
        routes.session(BuildConfig.GET_CUSTOMER_BANKS_DETAILS, this::customerBanks);
        routes.session(BuildConfig.GENERATE_AADHAAR_OTP, this::generateAadhaarOtp);
        routes.session(BuildConfig.VERIFY_AADHAAR_OTP, this::verifyAadhaarOtp);
        // Pay2New money transfer
        routes.session(BuildConfig.PAY2NEW_DMT_REMITTER_PROFILE, this::remitterProfile);
        routes.session(BuildConfig.PAY2NEW_DMT_REMITTER_REGISTRATION, this::remitterRegistration);
        routes.session(BuildConfig.PAY2NEW_DMT_OTP_VERIFICATION, this::remitterOtp);
        routes.session(BuildConfig.PAY2NEW_DMT_REMITTER_KYC, this::remitterKyc);
        routes.session(BuildConfig.PAY2NEW_DMT_BANK_LIST, this::bankList);
        routes.session(BuildConfig.PAY2NEW_DMT_BENEFICIARY_REGISTRATION, this::beneficiaryRegistration);
        routes.session(BuildConfig.PAY2NEW_DMT_BENEFICIARY_REGISTRATION_OTP, this::beneficiaryRegistrationOtp);
        routes.session(BuildConfig.PAY2NEW_DMT_DELETE_BENEFICIARY, this::deleteBeneficiary);
        routes.session(BuildConfig.PAY2NEW_DMT_DELETE_BENEFICIARY_OTP, this::deleteBeneficiaryOtp);
        routes.session(BuildConfig.PAY2NEW_AC_VERIFICATION_CHARGES, this::accountVerificationCharges);
        routes.session(BuildConfig.PAY2NEW_DMT_ACCOUNT_VALIDATION, this::accountValidation);
        routes.session(BuildConfig.PAY2NEW_CALCULATE_DMT_CHARGES, this::transferCharges);
        routes.session(BuildConfig.PAY2NEW_TXN_OTP, this::transferOtp);
        routes.session(BuildConfig.PAY2NEW_DMT_TRANSFER, this::transfer);
        routes.session(BuildConfig.DMT_TRANSACTION_HISTORY, this::dmtHistory);
        routes.session(BuildConfig.DMT_WALLET_SUMMARY, call -> walletSummary(call, Ledger.DMT));
        // AePS
        routes.session(BuildConfig.PAY2NEW_AEPS_LOGIN_INSTRUCTIONS, this::aepsLoginInstructions);
        routes.session(BuildConfig.PAY2NEW_AEPS_LOGIN, this::aepsLogin);
        routes.session(BuildConfig.PAY2NEW_INSTANTPAY_BANKS, this::aepsBanks);
        routes.session(BuildConfig.PAY2NEW_INSTANTPAY_AEPS, this::aeps);
        routes.session(BuildConfig.AEPS_TRANSACTION_HISTORY, this::aepsHistory);
        routes.session(BuildConfig.AEPS_WALLET_SUMMARY, call -> walletSummary(call, Ledger.AEPS));
        routes.session(BuildConfig.PAY2NEW_AEPS_BENEFICIARIES, this::aepsBeneficiaries);
        routes.session(BuildConfig.PAY2NEW_AEPS_ADD_BENEFICIARY, this::addAepsBeneficiary);
        routes.session(BuildConfig.PAY2NEW_AEPS_DELETE_BENEFICIARY, this::deleteAepsBeneficiary);
        routes.session(BuildConfig.PAY2NEW_AEPS_SETTLEMENT, this::aepsSettlement);
        routes.session(BuildConfig.AEPS_RECHARGE_SETTLEMENT, call -> walletSettlement(call, Ledger.MAIN, "recharge wallet"));
        routes.session(BuildConfig.SETTLEMENT_TRANSFER, call -> walletSettlement(call, Ledger.DMT, "DMT wallet"));
    }

    // =====================================================================================
    // Activation
    // =====================================================================================

    /** {dmt_activation, aeps_activation, dmt2_activation, aeps2_activation, pan_verification}. */
    private Object activationCharges(Call call) {
        Store store = call.store();
        JSONObject out = new JSONObject();
        String[] keys = {"dmt_activation", "aeps_activation", "dmt2_activation", "aeps2_activation"};
        for (int i = 0; i < REQUEST_TYPES.length; i++) {
            Json.put(out, keys[i], serviceCharges(store, REQUEST_TYPES[i][1]));
        }
        Json.put(out, "pan_verification", money(setting(store, "pan_verification"), BigDecimal.ZERO));
        return out;
    }

    private static BigDecimal serviceCharges(Store store, String serviceId) {
        JSONObject service = store.find("services", "service_id", serviceId);
        BigDecimal charges = service == null ? null : Json.decimal(Json.str(service, "charges"));
        return charges == null ? BigDecimal.ZERO : charges;
    }

    /**
     * {request_type}: "1" request recorded (the charges leave the main wallet), "3" one is already
     * waiting, "4" no charges set, "5" the main wallet cannot pay them, "2" unknown type; JSON
     * {status "2", message} when the service is off or already active or KYC/eKYC is missing.
     */
    private Object activationRequest(Call call) {
        Store store = call.store();
        Customer c = call.customer();
        String[] type = requestType(call.str("request_type"));
        if (type == null) {
            return Codes.FAILED;
        }
        JSONObject service = store.find("services", "service_id", type[1]);
        if (service == null || !"1".equals(Json.str(service, "status"))) {
            return fail(type[3] + " is not available at present");
        }
        if ("1".equals(c.str(type[2]))) {
            return fail(type[3] + " is already active on your account");
        }
        if (!c.kycVerified()) {
            return fail("Please complete your KYC first");
        }
        if (!Customer.KYC_VERIFIED.equals(c.str("ekyc_status"))) {
            return fail("Please complete your Aadhaar eKYC first");
        }
        if (pendingRequest(store, c.id(), type[0]) != null) {
            return ALREADY_SUBMITTED;
        }
        BigDecimal charges = Json.decimal(Json.str(service, "charges"));
        if (charges == null) {
            return CHARGES_NOT_FOUND;
        }
        Ledger main = call.ledger(Ledger.MAIN);
        if (!main.canDebit(charges)) {
            return LOW_WALLET_BALANCE;
        }
        String id = String.valueOf(store.next("money_transfer_request"));
        if (charges.signum() > 0) {
            main.debit(charges, DMT_ACTIVATION, type[3] + " activation charges", "", id);
        }
        store.table("money_transfer_requests").add(Json.obj("request_id", id, "customer_id", c.id(),
                "request_type", type[0], "service_id", type[1], "charges", charges, "status", REQUEST_PENDING,
                "date", store.timestamp()));
        return Codes.SUCCESS;
    }

    /** The activation codes DMTRequest reads besides the shared ones. */
    private static final String ALREADY_SUBMITTED = "3";
    private static final String CHARGES_NOT_FOUND = "4";
    private static final String LOW_WALLET_BALANCE = "5";

    /** {status "1", message: [{request_type, status, date}]}: the requests still waiting. */
    private Object activationRequests(Call call) {
        JSONArray rows = new JSONArray();
        for (JSONObject row : call.store().filter("money_transfer_requests", "customer_id", call.customer().id())) {
            if (REQUEST_PENDING.equals(Json.str(row, "status"))) {
                rows.put(Json.pick(row, "request_type", "status", "date"));
            }
        }
        return Json.obj("status", "1", "message", rows);
    }

    private static String[] requestType(String code) {
        for (String[] t : REQUEST_TYPES) {
            if (t[0].equals(code)) {
                return t;
            }
        }
        return null;
    }

    private static JSONObject pendingRequest(Store store, String customerId, String requestType) {
        for (JSONObject row : store.filter("money_transfer_requests", "customer_id", customerId)) {
            if (Json.str(row, "request_type").equals(requestType) && REQUEST_PENDING.equals(Json.str(row, "status"))) {
                return row;
            }
        }
        return null;
    }

    /**
     * The admin's approval of a waiting activation request (request_type "1" DMT, "2" AePS ...):
     * the service goes live on the customer (money_transfer_status / aeps_status ... = "1") and the
     * service's access code is granted. False when no such request waits. Call holding the store lock.
     */
    public static boolean approveMoneyTransferRequest(Store store, String customerId, String requestType) {
        JSONObject request = pendingRequest(store, customerId, requestType);
        Customer c = store.customer(customerId);
        String[] type = requestType(requestType);
        if (request == null || c == null || type == null) {
            return false;
        }
        c.put(type[2], "1");
        JSONObject service = store.find("services", "service_id", type[1]);
        if (service != null && !Json.str(service, "access_code").isEmpty()) {
            c.grantAccess(Json.str(service, "access_code"));
        }
        Json.put(request, "status", REQUEST_APPROVED);
        return true;
    }

    /** The admin's refusal: the charges go back to the main wallet. Call holding the store lock. */
    public static boolean rejectMoneyTransferRequest(Store store, String customerId, String requestType) {
        JSONObject request = pendingRequest(store, customerId, requestType);
        if (request == null) {
            return false;
        }
        BigDecimal charges = Json.decimal(Json.str(request, "charges"));
        if (charges != null && charges.signum() > 0) {
            String[] type = requestType(requestType);
            store.ledger(customerId, Ledger.MAIN).credit(charges, REFUND, type[3] + " activation refund", "",
                    Json.str(request, "request_id"));
        }
        Json.put(request, "status", REQUEST_REJECTED);
        return true;
    }

    /**
     * {slider: [{slider_image}], dmt_balance, aeps_balance, access_code: [{access_code}],
     * aeps_login_status ("1" after today's AePS login)}.
     */
    private Object banners(Call call) {
        Store store = call.store();
        Customer c = call.customer();
        JSONArray slides = new JSONArray();
        for (JSONObject slide : store.table("money_transfer_sliders")) {
            if (!"0".equals(Json.str(slide, "status"))) {
                slides.put(Json.pick(slide, "slider_image"));
            }
        }
        JSONArray codes = new JSONArray();
        for (String code : c.accessCodes()) {
            codes.put(Json.obj("access_code", code));
        }
        return Json.obj("slider", slides, "dmt_balance", call.ledger(Ledger.DMT).balance(),
                "aeps_balance", call.ledger(Ledger.AEPS).balance(), "access_code", codes,
                "aeps_login_status", aepsLoggedIn(store, c) ? "1" : "0");
    }

    /** [{access_code}] - the customer's access codes (the app picks the fund credit/debit rights). */
    private Object fundTransferStatus(Call call) {
        JSONArray codes = new JSONArray();
        for (String code : call.customer().accessCodes()) {
            codes.put(Json.obj("access_code", code));
        }
        return codes;
    }

    /** [{id, customer_display_id, first_name, last_name, mobile, balance}]: the members under the
     *  caller (parent_id) with their DMT wallet balances. */
    private Object dmtMembers(Call call) {
        Store store = call.store();
        JSONArray out = new JSONArray();
        for (Customer m : members(store, call.customer())) {
            JSONObject row = Json.pick(m.fields(), "customer_display_id", "first_name", "last_name", "mobile");
            Json.put(row, "id", m.id());
            Json.put(row, "balance", store.ledger(m.id(), Ledger.DMT).balance());
            out.put(row);
        }
        return out;
    }

    private static List<Customer> members(Store store, Customer parent) {
        List<Customer> out = new ArrayList<>();
        for (Customer m : store.customers()) {
            if (parent.id().equals(m.str("parent_id"))) {
                out.add(m);
            }
        }
        return out;
    }

    /**
     * {member_id, amount, remark, type "1" credit / "2" debit} between the caller's and a member's
     * DMT wallets: "3" done, "1" the paying wallet is short, "2" refused (no right, not a member, bad
     * amount).
     */
    private Object dmtFundTransfer(Call call) {
        Store store = call.store();
        Customer c = call.customer();
        String type = call.str("type");
        BigDecimal amount = amount(call, "amount");
        Customer member = store.customer(call.str("member_id"));
        boolean credit = "1".equals(type);
        if (amount == null || member == null || !c.id().equals(member.str("parent_id"))
                || !(credit || "2".equals(type)) || !c.hasAccess(credit ? MT_FUND_CREDIT : MT_FUND_DEBIT)) {
            return Codes.FAILED;
        }
        Ledger from = store.ledger(credit ? c.id() : member.id(), Ledger.DMT);
        Ledger to = store.ledger(credit ? member.id() : c.id(), Ledger.DMT);
        if (!from.canDebit(amount)) {
            return "1";
        }
        String remark = call.str("remark");
        String reference = "FT" + store.next("dmt_fund_transfer");
        from.debit(amount, FUND_TRANSFER, (credit ? "DMT fund credit to " + member.displayId()
                : "DMT fund debit by " + c.displayId()) + (remark.isEmpty() ? "" : ": " + remark), "", reference);
        to.credit(amount, FUND_TRANSFER, (credit ? "DMT fund credit from " + c.displayId()
                : "DMT fund debit to " + c.displayId()) + (remark.isEmpty() ? "" : ": " + remark), "", reference);
        return "3";
    }

    // =====================================================================================
    // Aadhaar-OTP eKYC
    // =====================================================================================

    /** [{id, ac_holder_name, bank_id, name, ac_type, account_number, ifsc, branch, mobile_number}]. */
    private Object customerBanks(Call call) {
        JSONArray out = new JSONArray();
        for (JSONObject row : call.store().filter("customer_banks", "customer_id", call.customer().id())) {
            out.put(Json.pick(row, "id", "ac_holder_name", "bank_id", "name", "ac_type", "account_number", "ifsc",
                    "branch", "mobile_number"));
        }
        return out;
    }

    /**
     * {pan_number, aadhaar_number, email, latitude, longitude, ip, terms_agree "Y", account_number,
     * ifsc}: the Aadhaar and PAN must be the profile's and the account one of the customer's banks;
     * an OTP goes to the registered mobile. {status "1", message, order_id, request_id,
     * data{otpReferenceID, hash}} or {status "2", message}.
     */
    private Object generateAadhaarOtp(Call call) {
        Store store = call.store();
        Customer c = call.customer();
        String aadhaar = call.str("aadhaar_number");
        String pan = call.str("pan_number");
        if (Customer.KYC_VERIFIED.equals(c.str("ekyc_status"))) {
            return fail("Your eKYC is already verified");
        }
        if (!AADHAAR.matcher(aadhaar).matches() || !aadhaar.equals(c.str("aadhaar_number"))) {
            return fail("The Aadhaar number does not match your profile");
        }
        if (pan.isEmpty() || !pan.equalsIgnoreCase(c.str("pan_number"))) {
            return fail("The PAN does not match your profile");
        }
        if (!"Y".equals(call.str("terms_agree"))) {
            return fail("Please accept the terms and conditions");
        }
        String problem = locationProblem(call);
        if (problem != null) {
            return fail(problem);
        }
        boolean ownAccount = false;
        for (JSONObject bank : store.filter("customer_banks", "customer_id", c.id())) {
            if (Json.str(bank, "account_number").equals(call.str("account_number"))
                    && Json.str(bank, "ifsc").equalsIgnoreCase(call.str("ifsc"))) {
                ownAccount = true;
            }
        }
        if (!ownAccount) {
            return fail("Please choose one of your bank accounts");
        }
        String otp = store.digits(6);
        String reference = hex(8);
        String hash = hex(16);
        String orderId = "EKYC" + (100000 + store.next("ekyc_order"));
        String requestId = String.valueOf(store.next("ekyc_request") + 500000);
        Map<String, JSONObject> sessions = store.state("banking.ekyc", HashMap::new);
        sessions.put(reference, Json.obj("customer_id", c.id(), "otp", otp, "hash", hash, "order_id", orderId,
                "request_id", requestId, "created", store.timestamp(), "attempts", "0"));
        store.send("sms", c.mobile(), "Your OTP is " + otp + " for Aadhaar eKYC. Do not share it with anyone.");
        return Json.obj("status", "1", "message", "OTP sent to the mobile number linked with your Aadhaar",
                "order_id", orderId, "request_id", requestId,
                "data", Json.obj("otpReferenceID", reference, "hash", hash));
    }

    /** {otpReferenceID, hash, otp, order_id, ip, request_id}: a right OTP verifies the eKYC
     *  (ekyc_status "1"). {status "1"|"2", message}. */
    private Object verifyAadhaarOtp(Call call) {
        Store store = call.store();
        Customer c = call.customer();
        Map<String, JSONObject> sessions = store.state("banking.ekyc", HashMap::new);
        String reference = call.str("otpReferenceID");
        JSONObject s = sessions.get(reference);
        if (s == null || !c.id().equals(Json.str(s, "customer_id")) || !Json.str(s, "hash").equals(call.str("hash"))
                || !Json.str(s, "order_id").equals(call.str("order_id"))
                || !Json.str(s, "request_id").equals(call.str("request_id")) || expired(store, s)) {
            return fail("The OTP has expired. Please generate a new OTP");
        }
        if (!Json.str(s, "otp").equals(call.str("otp"))) {
            if (failedAttempt(s)) {
                sessions.remove(reference);
            }
            return fail("Invalid OTP");
        }
        sessions.remove(reference);
        c.put("ekyc_status", Customer.KYC_VERIFIED);
        JSONObject holder = store.find("aadhaar_holders", "aadhaar_number", c.str("aadhaar_number"));
        if (holder != null) {
            c.put("aadhaar_name", (Json.str(holder, "first_name") + " " + Json.str(holder, "last_name")).trim());
        }
        return ok("Your eKYC is verified");
    }

    // =====================================================================================
    // Pay2New money transfer: remitters
    // =====================================================================================

    /**
     * {mobile}: status "1" active remitter with data{mobileNumber, firstName, lastName, city,
     * pincode, limitConsumed, limitAvailable, referenceKey, pidOptionWadh, beneficiaries[{id, name,
     * account, ifsc, bank, beneficiaryMobileNumber}]}; "3" to be registered (also after a
     * registration left before KYC) and "4" mobile still to be verified (an OTP is sent), both with
     * data{referenceKey, pidOptionWadh}; "2" a bad number.
     */
    private Object remitterProfile(Call call) {
        Store store = call.store();
        String mobile = firstOf(call, "mobile", "mobile_number");
        if (!MOBILE.matcher(mobile).matches()) {
            return fail("Please enter a valid mobile number");
        }
        JSONObject remitter = remitter(store, mobile);
        String wadh = setting(store, "pid_option_wadh");
        if (remitter == null || REMITTER_VERIFIED.equals(Json.str(remitter, "status"))) {
            String key = newReference(store, mobile, "register");
            return Json.obj("status", "3", "message", remitter == null ? "Remitter not found. Please register the remitter"
                            : "Please complete the remitter registration",
                    "data", Json.obj("referenceKey", key, "pidOptionWadh", wadh));
        }
        if (REMITTER_REGISTERED.equals(Json.str(remitter, "status"))) {
            String key = sendOtp(store, mobile, "mobile", "remitter mobile verification");
            return Json.obj("status", "4", "message", "OTP sent to " + mobile + " to verify the remitter",
                    "data", Json.obj("referenceKey", key, "pidOptionWadh", wadh));
        }
        BigDecimal limit = money(setting(store, "remitter_monthly_limit"), new BigDecimal("25000"));
        BigDecimal consumed = consumed(store, mobile);
        JSONArray beneficiaries = new JSONArray();
        for (JSONObject b : store.filter("dmt_beneficiaries", "remitter_mobile", mobile)) {
            if ("1".equals(Json.str(b, "status"))) {
                beneficiaries.put(Json.obj("id", Json.str(b, "id"), "name", Json.str(b, "name"),
                        "account", Json.str(b, "account"), "ifsc", Json.str(b, "ifsc"), "bank", Json.str(b, "bank"),
                        "beneficiaryMobileNumber", Json.str(b, "mobile")));
            }
        }
        String key = newReference(store, mobile, "session");
        JSONObject data = Json.obj("mobileNumber", mobile, "firstName", Json.str(remitter, "first_name"),
                "lastName", Json.str(remitter, "last_name"), "city", Json.str(remitter, "city"),
                "pincode", Json.str(remitter, "pincode"), "limitConsumed", consumed,
                "limitAvailable", limit.subtract(consumed).max(BigDecimal.ZERO), "referenceKey", key,
                "pidOptionWadh", wadh, "beneficiaries", beneficiaries);
        return Json.obj("status", "1", "message", "Remitter found", "data", data);
    }

    private static JSONObject remitter(Store store, String mobile) {
        return store.find("dmt_remitters", "mobile", mobile);
    }

    /**
     * {mobile, aadhaarNumber, referenceKey (from the profile's "3")}: the Aadhaar must be a known
     * holder's and not another remitter's; an OTP goes to the mobile. {status "4", message,
     * data{referenceKey}} or {status "2", message}.
     */
    private Object remitterRegistration(Call call) {
        Store store = call.store();
        String mobile = firstOf(call, "mobile", "mobile_number");
        String aadhaar = firstOf(call, "aadhaarNumber", "aadhaar_number");
        if (!MOBILE.matcher(mobile).matches()) {
            return fail("Please enter a valid mobile number");
        }
        if (reference(store, call.str("referenceKey"), mobile, "register") == null) {
            return fail("Your session has expired. Please search the remitter again");
        }
        JSONObject remitter = remitter(store, mobile);
        if (remitter != null && REMITTER_ACTIVE.equals(Json.str(remitter, "status"))) {
            return fail("This remitter is already registered");
        }
        JSONObject holder = AADHAAR.matcher(aadhaar).matches() ? store.find("aadhaar_holders", "aadhaar_number", aadhaar) : null;
        if (holder == null) {
            return fail("Please enter a valid Aadhaar number");
        }
        JSONObject other = store.find("dmt_remitters", "aadhaar_number", aadhaar);
        if (other != null && !Json.str(other, "mobile").equals(mobile)) {
            return fail("This Aadhaar number is registered with another remitter");
        }
        if (remitter == null) {
            remitter = Json.obj("mobile", mobile, "status", REMITTER_REGISTERED, "created", store.timestamp(),
                    "registered_by", call.customer().id());
            store.table("dmt_remitters").add(remitter);
        }
        Json.put(remitter, "aadhaar_number", aadhaar);
        Json.put(remitter, "status", REMITTER_REGISTERED);
        references(store).remove(call.str("referenceKey"));
        String key = sendOtp(store, mobile, "mobile", "remitter registration");
        return Json.obj("status", "4", "message", "OTP sent to " + mobile, "data", Json.obj("referenceKey", key));
    }

    /** {otp, referenceKey, mobile}: a right OTP verifies the remitter's mobile. {status "1",
     *  message, data{referenceKey for the KYC}} or {status "2", message}. */
    private Object remitterOtp(Call call) {
        Store store = call.store();
        String mobile = firstOf(call, "mobile", "mobile_number");
        JSONObject remitter = remitter(store, mobile);
        Object refused = checkOtp(store, call, mobile, "mobile");
        if (refused != null) {
            return refused;
        }
        if (remitter == null) {
            return fail("Remitter not found");
        }
        if (REMITTER_REGISTERED.equals(Json.str(remitter, "status"))) {
            Json.put(remitter, "status", REMITTER_VERIFIED);
        }
        String key = newReference(store, mobile, "kyc");
        return Json.obj("status", "1", "message", "Mobile number verified", "data", Json.obj("referenceKey", key));
    }

    /**
     * {mobile, referenceKey (from the OTP step), latitude, longitude, biometricData}: a good capture
     * makes the remitter active, with the name and address of the Aadhaar holder.
     */
    private Object remitterKyc(Call call) {
        Store store = call.store();
        String mobile = firstOf(call, "mobile", "mobile_number");
        JSONObject remitter = remitter(store, mobile);
        if (remitter == null || reference(store, call.str("referenceKey"), mobile, "kyc") == null) {
            return fail("Your session has expired. Please search the remitter again");
        }
        String problem = locationProblem(call);
        if (problem == null) {
            problem = biometricProblem(call.str("biometricData"));
        }
        if (problem != null) {
            return fail(problem);
        }
        if (REMITTER_REGISTERED.equals(Json.str(remitter, "status"))) {
            return fail("Please verify the remitter's mobile number first");
        }
        JSONObject holder = store.find("aadhaar_holders", "aadhaar_number", Json.str(remitter, "aadhaar_number"));
        if (holder == null) {
            return fail("Aadhaar authentication failed");
        }
        references(store).remove(call.str("referenceKey"));
        for (String key : new String[]{"first_name", "last_name", "city", "pincode"}) {
            Json.put(remitter, key, Json.str(holder, key));
        }
        Json.put(remitter, "status", REMITTER_ACTIVE);
        Json.put(remitter, "kyc_date", store.timestamp());
        return ok("Remitter KYC completed");
    }

    // =====================================================================================
    // Pay2New money transfer: beneficiaries
    // =====================================================================================

    /** {status "1", data: [{bankId, name, ifscGlobal}]}. */
    private Object bankList(Call call) {
        JSONArray out = new JSONArray();
        for (JSONObject bank : call.store().table("dmt_banks")) {
            out.put(Json.pick(bank, "bankId", "name", "ifscGlobal"));
        }
        return Json.obj("status", "1", "message", "Bank list", "data", out);
    }

    /**
     * {remitterMobile, name, accountNumber, ifsc, bankId, beneMobile}: adds the beneficiary waiting
     * for the remitter's OTP. {status "4", message, data{referenceKey, beneficiaryId}} or
     * {status "2", message}.
     */
    private Object beneficiaryRegistration(Call call) {
        Store store = call.store();
        String mobile = call.str("remitterMobile");
        JSONObject remitter = remitter(store, mobile);
        if (remitter == null || !REMITTER_ACTIVE.equals(Json.str(remitter, "status"))) {
            return fail("Remitter not found");
        }
        String name = call.str("name");
        String account = call.str("accountNumber");
        String ifsc = call.str("ifsc").toUpperCase();
        String beneMobile = call.str("beneMobile");
        JSONObject bank = store.find("dmt_banks", "bankId", call.str("bankId"));
        if (bank == null) {
            return fail("Please select a valid bank");
        }
        String problem = accountProblem(account, ifsc);
        if (problem != null) {
            return fail(problem);
        }
        if (name.isEmpty()) {
            return fail("Please enter the beneficiary name");
        }
        if (!beneMobile.isEmpty() && !MOBILE.matcher(beneMobile).matches()) {
            return fail("Please enter a valid mobile number");
        }
        for (JSONObject b : store.filter("dmt_beneficiaries", "remitter_mobile", mobile)) {
            if ("1".equals(Json.str(b, "status")) && Json.str(b, "account").equals(account)
                    && Json.str(b, "ifsc").equals(ifsc)) {
                return fail("This beneficiary is already added");
            }
        }
        String id = String.valueOf(6000 + store.next("dmt_beneficiary"));
        store.table("dmt_beneficiaries").add(Json.obj("id", id, "remitter_mobile", mobile, "name", name,
                "account", account, "ifsc", ifsc, "bank", Json.str(bank, "name"), "bank_id", Json.str(bank, "bankId"),
                "mobile", beneMobile, "status", "0", "created", store.timestamp()));
        String key = sendOtp(store, mobile, "bene_add", "adding beneficiary " + name, "beneficiary_id", id);
        return Json.obj("status", "4", "message", "OTP sent to " + mobile + " to confirm the beneficiary",
                "data", Json.obj("referenceKey", key, "beneficiaryId", id));
    }

    /** {otp, referenceKey, beneficiaryId, remitterMobile}: a right OTP activates the beneficiary. */
    private Object beneficiaryRegistrationOtp(Call call) {
        Store store = call.store();
        String mobile = call.str("remitterMobile");
        JSONObject bene = beneficiary(store, mobile, call.str("beneficiaryId"));
        if (bene == null) {
            return fail("Beneficiary not found");
        }
        Object refused = checkOtp(store, call, mobile, "bene_add");
        if (refused != null) {
            return refused;
        }
        Json.put(bene, "status", "1");
        return ok("Beneficiary added successfully");
    }

    /** {remitterMobile, beneficiaryId, referenceKey}: sends the OTP that confirms the delete.
     *  {status "4", message, data{referenceKey}} or {status "2", message}. */
    private Object deleteBeneficiary(Call call) {
        Store store = call.store();
        String mobile = call.str("remitterMobile");
        JSONObject bene = beneficiary(store, mobile, call.str("beneficiaryId"));
        if (bene == null || !"1".equals(Json.str(bene, "status"))) {
            return fail("Beneficiary not found");
        }
        String key = sendOtp(store, mobile, "bene_delete", "deleting beneficiary " + Json.str(bene, "name"),
                "beneficiary_id", Json.str(bene, "id"));
        return Json.obj("status", "4", "message", "OTP sent to " + mobile + " to confirm the delete",
                "data", Json.obj("referenceKey", key));
    }

    /** {otp, referenceKey, beneficiaryId, remitterMobile}: a right OTP removes the beneficiary. */
    private Object deleteBeneficiaryOtp(Call call) {
        Store store = call.store();
        String mobile = call.str("remitterMobile");
        JSONObject bene = beneficiary(store, mobile, call.str("beneficiaryId"));
        if (bene == null) {
            return fail("Beneficiary not found");
        }
        Object refused = checkOtp(store, call, mobile, "bene_delete");
        if (refused != null) {
            return refused;
        }
        store.table("dmt_beneficiaries").remove(bene);
        return ok("Beneficiary deleted successfully");
    }

    private static JSONObject beneficiary(Store store, String mobile, String id) {
        for (JSONObject b : store.filter("dmt_beneficiaries", "remitter_mobile", mobile)) {
            if (Json.str(b, "id").equals(id)) {
                return b;
            }
        }
        return null;
    }

    /** {status "1", data{commission_surcharge}}: the price of one account verification. */
    private Object accountVerificationCharges(Call call) {
        return Json.obj("status", "1", "message", "Account verification charges",
                "data", Json.obj("commission_surcharge", verificationCharge(call.store())));
    }

    private static BigDecimal verificationCharge(Store store) {
        return money(setting(store, "account_verification_charge"), new BigDecimal("3.00"));
    }

    /**
     * {remitterMobile, account_number, ifsc, latitude, longitude}: the charge leaves the DMT wallet
     * ("-9" when it cannot) and the bank answers with the holder's name: {status "1", message,
     * data{name}}; an account the bank does not know gets {status "2", message} and the charge back.
     */
    private Object accountValidation(Call call) {
        Store store = call.store();
        String mobile = call.str("remitterMobile");
        JSONObject remitter = remitter(store, mobile);
        if (remitter == null || !REMITTER_ACTIVE.equals(Json.str(remitter, "status"))) {
            return fail("Remitter not found");
        }
        String account = call.str("account_number");
        String ifsc = call.str("ifsc").toUpperCase();
        String problem = accountProblem(account, ifsc);
        if (problem == null) {
            problem = locationProblem(call);
        }
        if (problem != null) {
            return fail(problem);
        }
        BigDecimal charge = verificationCharge(store);
        Ledger dmt = call.ledger(Ledger.DMT);
        String reference = "AV" + (100000 + store.next("account_verification"));
        if (charge.signum() > 0) {
            dmt.debit(charge, DMT_SURCHARGE, "Account verification " + account, mobile, reference);
        }
        JSONObject bankAccount = bankAccount(store, account, ifsc);
        if (bankAccount == null) {
            if (charge.signum() > 0) {
                dmt.credit(charge, DMT_SURCHARGE_REFUND, "Account verification refund " + account, mobile, reference);
            }
            return fail("The bank could not find this account. The charges have been refunded");
        }
        return Json.obj("status", "1", "message", "Account verified",
                "data", Json.obj("name", Json.str(bankAccount, "name")));
    }

    // =====================================================================================
    // Pay2New money transfer: transfers
    // =====================================================================================

    /** {amount, mode}: {status "1", message, charges{ccf, commission}} or {status "2", message}. */
    private Object transferCharges(Call call) {
        Store store = call.store();
        BigDecimal amount = amount(call, "amount");
        String problem = transferProblem(store, amount, call.str("mode"));
        if (problem != null) {
            return fail(problem);
        }
        BigDecimal[] charges = charges(store, amount);
        return Json.obj("status", "1", "message", "Charges", "charges",
                Json.obj("ccf", charges[0], "commission", charges[1]));
    }

    private static String transferProblem(Store store, BigDecimal amount, String mode) {
        if (amount == null) {
            return "Please enter a valid amount";
        }
        BigDecimal max = money(setting(store, "max_transfer_amount"), new BigDecimal("25000"));
        if (amount.compareTo(max) > 0) {
            return "The amount may not be more than " + Json.money(max);
        }
        if (!"IMPS".equals(mode) && !"NEFT".equals(mode) && !"RTGS".equals(mode)) {
            return "Please select the transfer mode";
        }
        if (charges(store, amount) == null) {
            return "No charges are set for this amount";
        }
        return null;
    }

    /** {ccf, commission} of the slab the amount falls in, or null. */
    private static BigDecimal[] charges(Store store, BigDecimal amount) {
        for (JSONObject slab : store.table("dmt_charge_slabs")) {
            BigDecimal min = Json.decimal(Json.str(slab, "min_amount"));
            BigDecimal max = Json.decimal(Json.str(slab, "max_amount"));
            if (min != null && max != null && amount.compareTo(min) >= 0 && amount.compareTo(max) <= 0) {
                return new BigDecimal[]{slabValue(slab, "ccf", amount), slabValue(slab, "commission", amount)};
            }
        }
        return null;
    }

    /** A flat part (key) plus a percent of the amount (key_percent), to two places. */
    private static BigDecimal slabValue(JSONObject slab, String key, BigDecimal amount) {
        BigDecimal flat = money(Json.str(slab, key), BigDecimal.ZERO);
        BigDecimal percent = money(Json.str(slab, key + "_percent"), BigDecimal.ZERO);
        return flat.add(amount.multiply(percent).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP))
                .setScale(2, RoundingMode.HALF_UP);
    }

    /** {amount, remitterMobile, referenceKey}: sends the transfer OTP. {status "4", message,
     *  data{referenceKey}} or {status "2", message} (unknown remitter, bad amount, limit used up). */
    private Object transferOtp(Call call) {
        Store store = call.store();
        String mobile = call.str("remitterMobile");
        JSONObject remitter = remitter(store, mobile);
        if (remitter == null || !REMITTER_ACTIVE.equals(Json.str(remitter, "status"))) {
            return fail("Remitter not found");
        }
        BigDecimal amount = amount(call, "amount");
        if (amount == null) {
            return fail("Please enter a valid amount");
        }
        String limitProblem = limitProblem(store, mobile, amount);
        if (limitProblem != null) {
            return fail(limitProblem);
        }
        String key = sendOtp(store, mobile, "txn", "a transfer of Rs " + Json.money(amount), "amount", Json.money(amount));
        return Json.obj("status", "4", "message", "OTP sent to " + mobile, "data", Json.obj("referenceKey", key));
    }

    private static String limitProblem(Store store, String mobile, BigDecimal amount) {
        BigDecimal limit = money(setting(store, "remitter_monthly_limit"), new BigDecimal("25000"));
        BigDecimal available = limit.subtract(consumed(store, mobile));
        if (amount.compareTo(available) > 0) {
            return "The remitter's monthly limit allows only " + Json.money(available.max(BigDecimal.ZERO)) + " more";
        }
        return null;
    }

    /** What the remitter sent this month (successful and pending transfers). */
    private static BigDecimal consumed(Store store, String mobile) {
        LocalDate today = store.now().toLocalDate();
        BigDecimal sum = BigDecimal.ZERO;
        for (JSONObject t : store.filter("dmt_transactions", "remitter_mobile", mobile)) {
            String status = Json.str(t, "status");
            LocalDate day = LocalDate.parse(Json.str(t, "created_at").substring(0, 10), DAY);
            if ((TXN_SUCCESS.equals(status) || TXN_PENDING.equals(status)) && day.getYear() == today.getYear()
                    && day.getMonth() == today.getMonth()) {
                sum = sum.add(money(Json.str(t, "amount"), BigDecimal.ZERO));
            }
        }
        return sum;
    }

    /**
     * {remitterMobile, beneficiaryId, transferMode, amount, latitude, longitude, ip, bene_name,
     * account_number, bank, ifsc, otp, referenceKey (from the OTP step)}: the DMT wallet pays the
     * amount and the ccf ("-9" when it cannot); the bank credits the beneficiary's account and the
     * commission comes back: {status "1", message, txn_id, bank_reference}. An account the bank
     * does not know fails the transfer and refunds both: {status "2", message}. Every transfer is
     * kept for the history.
     */
    private Object transfer(Call call) {
        Store store = call.store();
        Customer c = call.customer();
        String mobile = call.str("remitterMobile");
        JSONObject remitter = remitter(store, mobile);
        if (remitter == null || !REMITTER_ACTIVE.equals(Json.str(remitter, "status"))) {
            return fail("Remitter not found");
        }
        JSONObject bene = beneficiary(store, mobile, call.str("beneficiaryId"));
        if (bene == null || !"1".equals(Json.str(bene, "status"))) {
            return fail("Beneficiary not found");
        }
        BigDecimal amount = amount(call, "amount");
        String mode = call.str("transferMode");
        String problem = transferProblem(store, amount, mode);
        if (problem == null) {
            problem = locationProblem(call);
        }
        if (problem == null) {
            problem = limitProblem(store, mobile, amount);
        }
        if (problem != null) {
            return fail(problem);
        }
        JSONObject reference = reference(store, call.str("referenceKey"), mobile, "txn");
        if (reference == null || money(Json.str(reference, "amount"), BigDecimal.ZERO).compareTo(amount) != 0) {
            return fail("The OTP has expired. Please generate a new OTP");
        }
        if (!Json.str(reference, "otp").equals(call.str("otp"))) {
            if (failedAttempt(reference)) {
                references(store).remove(call.str("referenceKey"));
            }
            return fail("Invalid OTP");
        }
        BigDecimal[] charges = charges(store, amount);
        BigDecimal ccf = charges[0];
        BigDecimal commission = charges[1];
        Ledger dmt = call.ledger(Ledger.DMT);
        if (!dmt.canDebit(amount.add(ccf))) {
            throw new Reply(Codes.LEDGER_BALANCE_LOW);
        }
        references(store).remove(call.str("referenceKey"));

        String txnId = "DMT" + (1000000 + store.next("dmt_txn"));
        String bankReference = store.digits(12);
        String account = Json.str(bene, "account");
        String beneName = Json.str(bene, "name");
        String sender = (Json.str(remitter, "first_name") + " " + Json.str(remitter, "last_name")).trim();
        dmt.debit(amount, DMT, mode + " to " + beneName + " A/c " + account, mobile, txnId);
        dmt.debit(ccf, DMT_SURCHARGE, "Charges for " + txnId, mobile, txnId);

        JSONObject bankAccount = bankAccount(store, account, Json.str(bene, "ifsc"));
        String status;
        String description;
        if (bankAccount == null) {
            dmt.credit(amount, DMT_REFUND, "Refund of failed transfer " + txnId, mobile, txnId);
            dmt.credit(ccf, DMT_SURCHARGE_REFUND, "Refund of charges for " + txnId, mobile, txnId);
            status = TXN_FAILED;
            bankReference = "";
            description = "Transfer failed: the beneficiary bank could not find the account. The amount and charges are refunded";
        } else {
            postToAccount(store, bankAccount, amount, "Cr", mode + "/" + bankReference + "/" + sender);
            if (commission.signum() > 0) {
                dmt.credit(commission, DMT_COMMISSION, "Commission for " + txnId, mobile, txnId);
            }
            status = TXN_SUCCESS;
            description = "Transfer successful";
        }
        store.table("dmt_transactions").add(Json.obj("txn_id", txnId, "customer_id", c.id(),
                "remitter_mobile", mobile, "sender", sender + " (" + mobile + ")", "beneficiary_id", Json.str(bene, "id"),
                "banking_name", beneName, "account_number", account, "ifsc", Json.str(bene, "ifsc"),
                "name", Json.str(bene, "bank"), "operator_name", mode, "amount", amount, "ccf", ccf,
                "commission", TXN_SUCCESS.equals(status) ? commission : BigDecimal.ZERO, "gst", BigDecimal.ZERO,
                "tds", BigDecimal.ZERO, "status", status, "ref_no", bankReference, "description", description,
                "ip", call.str("ip"), "created_at", store.timestamp()));
        if (!TXN_SUCCESS.equals(status)) {
            return Json.obj("status", "2", "message", description, "txn_id", txnId, "bank_reference", "");
        }
        return Json.obj("status", "1", "message", description, "txn_id", txnId, "bank_reference", bankReference);
    }

    /**
     * {from_date, to_date (yyyy-MM-dd, "" = open), transaction_id ("" = all)}: the customer's
     * transfers, newest first, with sender, banking_name, account_number, name (bank), operator_name
     * (mode), amount, ccf, gst, tds, status, ref_no, txn_id, description, created_at.
     */
    private Object dmtHistory(Call call) {
        JSONArray out = new JSONArray();
        for (JSONObject t : newestFirst(call.store().filter("dmt_transactions", "customer_id", call.customer().id()))) {
            if (matches(call, t, "txn_id", "ref_no")) {
                out.put(Json.pick(t, "sender", "banking_name", "account_number", "ifsc", "name", "operator_name",
                        "amount", "ccf", "gst", "tds", "status", "ref_no", "txn_id", "description", "created_at"));
            }
        }
        return out;
    }

    /** A DMT transfer of the customer by txn_id, or null (for disputes). Call holding the store lock. */
    public static JSONObject dmtTransaction(Store store, String customerId, String txnId) {
        for (JSONObject t : store.filter("dmt_transactions", "customer_id", customerId)) {
            if (Json.str(t, "txn_id").equals(txnId)) {
                return Json.copy(t);
            }
        }
        return null;
    }

    /**
     * {from_date, to_date}: the wallet's rows, newest first: {created_at, credit_amount,
     * debit_amount, balance, remark, transaction_type}.
     */
    private Object walletSummary(Call call, String wallet) {
        List<Ledger.Entry> entries = new ArrayList<>(call.ledger(wallet).entries());
        Collections.reverse(entries);
        LocalDate from = day(call.str("from_date"));
        LocalDate to = day(call.str("to_date"));
        JSONArray out = new JSONArray();
        for (Ledger.Entry e : entries) {
            LocalDate d = e.time.toLocalDate();
            if ((from == null || !d.isBefore(from)) && (to == null || !d.isAfter(to))) {
                out.put(Json.obj("id", String.valueOf(e.id), "created_at", Store.format(e.time),
                        "credit_amount", e.credit(), "debit_amount", e.debit(), "balance", e.balance,
                        "remark", e.remark, "transaction_type", String.valueOf(e.type), "reference", e.reference));
            }
        }
        return out;
    }

    // =====================================================================================
    // AePS
    // =====================================================================================

    /** {instruction}: the HTML the daily login screen shows. */
    private Object aepsLoginInstructions(Call call) {
        return Json.obj("instruction", setting(call.store(), "aeps_login_instructions"));
    }

    /**
     * {aadhaar_number, latitude, longitude, biometricData, type "DAILY_LOGIN"}: the customer's own
     * Aadhaar and a good capture log the AePS in for today. {status "1"|"2", message}.
     */
    private Object aepsLogin(Call call) {
        Store store = call.store();
        Customer c = call.customer();
        if (!"1".equals(c.str("aeps_status"))) {
            return fail("AePS is not active on your account");
        }
        if (!"DAILY_LOGIN".equals(call.str("type"))) {
            return fail("Unknown login type");
        }
        if (!call.str("aadhaar_number").equals(c.str("aadhaar_number"))) {
            return fail("The Aadhaar number does not match your registered Aadhaar");
        }
        String problem = locationProblem(call);
        if (problem == null) {
            problem = biometricProblem(call.str("biometricData"));
        }
        if (problem != null) {
            return fail(problem);
        }
        if (!aepsLoggedIn(store, c)) {
            store.table("aeps_logins").add(Json.obj("customer_id", c.id(), "date", DAY.format(store.now()),
                    "time", store.timestamp(), "latitude", call.str("latitude"), "longitude", call.str("longitude")));
        }
        return ok("AePS daily login successful");
    }

    private static boolean aepsLoggedIn(Store store, Customer c) {
        String today = DAY.format(store.now());
        for (JSONObject row : store.filter("aeps_logins", "customer_id", c.id())) {
            if (today.equals(Json.str(row, "date"))) {
                return true;
            }
        }
        return false;
    }

    /** {status "1", data: [{bankName, iinno}]}: the banks AePS works with. */
    private Object aepsBanks(Call call) {
        JSONArray out = new JSONArray();
        for (JSONObject bank : call.store().table("dmt_banks")) {
            if (!Json.str(bank, "iinno").isEmpty()) {
                out.put(Json.obj("bankName", Json.str(bank, "name"), "iinno", Json.str(bank, "iinno")));
            }
        }
        return Json.obj("status", "1", "message", "Bank list", "data", out);
    }

    /**
     * {bank (IIN), bank_name, aadhaar_number, customer_mobile, operator_code AEPSBE | AEPSMS |
     * AEPSCW | AEPSAP, latitude, longitude, ip, biometricData, amount}. Needs today's AePS login and
     * an account of that Aadhaar at that bank. Balance enquiry: {status "1", message,
     * account_balance, bank_reference}; mini statement: the same plus statement[{date, txnType,
     * amount, narration}]; cash withdrawal / Aadhaar pay: {status "1"|"2", message, amount,
     * bank_reference, txn_id, account_balance} - the account pays, the AePS wallet gets the amount
     * and the commission (less the surcharge for Aadhaar pay). Else {status "2", message}.
     */
    private Object aeps(Call call) {
        Store store = call.store();
        Customer c = call.customer();
        String code = call.str("operator_code");
        if (!"1".equals(c.str("aeps_status"))) {
            return fail("AePS is not active on your account");
        }
        if (!aepsLoggedIn(store, c)) {
            return fail("Please complete today's AePS login first");
        }
        if (!code.equals(BALANCE_ENQUIRY) && !code.equals(MINI_STATEMENT) && !code.equals(CASH_WITHDRAWAL_CODE)
                && !code.equals(AADHAAR_PAY)) {
            return fail("Please select the service");
        }
        String aadhaar = call.str("aadhaar_number");
        String customerMobile = call.str("customer_mobile");
        if (!AADHAAR.matcher(aadhaar).matches()) {
            return fail("Please enter a valid Aadhaar number");
        }
        if (!MOBILE.matcher(customerMobile).matches()) {
            return fail("Please enter a valid customer mobile number");
        }
        JSONObject bank = store.find("dmt_banks", "iinno", call.str("bank"));
        if (bank == null) {
            return fail("Please select the bank");
        }
        String problem = locationProblem(call);
        if (problem == null) {
            problem = biometricProblem(call.str("biometricData"));
        }
        if (problem != null) {
            return fail(problem);
        }
        boolean withAmount = code.equals(CASH_WITHDRAWAL_CODE) || code.equals(AADHAAR_PAY);
        BigDecimal amount = withAmount ? amount(call, "amount") : BigDecimal.ZERO;
        if (withAmount) {
            BigDecimal min = money(setting(store, "aeps_min_amount"), new BigDecimal("100"));
            BigDecimal max = money(setting(store, "aeps_max_amount"), new BigDecimal("10000"));
            if (amount == null || amount.compareTo(min) < 0 || amount.compareTo(max) > 0) {
                return fail("The amount must be between " + Json.money(min) + " and " + Json.money(max));
            }
        }
        JSONObject account = null;
        for (JSONObject row : store.filter("bank_accounts", "aadhaar_number", aadhaar)) {
            if (Json.str(row, "bank_id").equals(Json.str(bank, "bankId"))) {
                account = row;
            }
        }
        if (account == null) {
            return fail("No account at " + Json.str(bank, "name") + " is linked with this Aadhaar number");
        }

        String txnId = "AEPS" + (1000000 + store.next("aeps_txn"));
        String rrn = store.digits(12);
        BigDecimal balance = money(Json.str(account, "balance"), BigDecimal.ZERO);
        JSONObject txn = Json.obj("id", String.valueOf(store.next("aeps_row")), "txn_id", txnId,
                "customer_id", c.id(), "rrn", rrn, "operator_id", rrn, "api_txn_id", "OR" + store.digits(10),
                "bank_name", Json.str(bank, "name"), "aadhaar_uid", mask(aadhaar), "customer_mobile", customerMobile,
                "amount", amount, "surcharge", BigDecimal.ZERO, "commission", BigDecimal.ZERO, "ip", call.str("ip"),
                "created_at", store.timestamp());

        if (code.equals(BALANCE_ENQUIRY) || code.equals(MINI_STATEMENT)) {
            boolean statement = code.equals(MINI_STATEMENT);
            Json.put(txn, "operator_name", statement ? "Mini Statement" : "Balance Enquiry");
            Json.put(txn, "status", TXN_SUCCESS);
            Json.put(txn, "account_balance", balance);
            Json.put(txn, "description", statement ? "Mini statement fetched" : "Balance enquiry successful");
            store.table("aeps_transactions").add(txn);
            JSONObject reply = Json.obj("status", "1", "message", Json.str(txn, "description"),
                    "account_balance", balance, "bank_reference", rrn, "txn_id", txnId);
            if (statement) {
                List<JSONObject> rows = Json.objects(account.optJSONArray("statement"));
                JSONArray out = new JSONArray();
                for (int i = rows.size() - 1; i >= 0 && out.length() < 10; i--) {
                    out.put(Json.pick(rows.get(i), "date", "txnType", "amount", "narration"));
                }
                Json.put(reply, "statement", out);
            }
            return reply;
        }

        boolean withdrawal = code.equals(CASH_WITHDRAWAL_CODE);
        Json.put(txn, "operator_name", withdrawal ? "Cash Withdrawal" : "Aadhaar Pay");
        if (balance.compareTo(amount) < 0) {
            Json.put(txn, "status", TXN_FAILED);
            Json.put(txn, "account_balance", balance);
            Json.put(txn, "description", "Insufficient funds in the customer's account");
            store.table("aeps_transactions").add(txn);
            return Json.obj("status", "2", "message", Json.str(txn, "description"), "amount", amount,
                    "bank_reference", rrn, "txn_id", txnId, "account_balance", balance);
        }
        postToAccount(store, account, amount, "Dr", (withdrawal ? "AEPS CW/" : "AADHAAR PAY/") + rrn);
        BigDecimal after = money(Json.str(account, "balance"), BigDecimal.ZERO);
        Ledger wallet = call.ledger(Ledger.AEPS);
        if (withdrawal) {
            wallet.credit(amount, CASH_WITHDRAWAL, "Cash withdrawal " + Json.str(bank, "name") + " " + mask(aadhaar),
                    customerMobile, txnId);
            BigDecimal commission = aepsCommission(store, amount);
            if (commission.signum() > 0) {
                wallet.credit(commission, AEPS_COMMISSION, "Commission for " + txnId, customerMobile, txnId);
            }
            Json.put(txn, "commission", commission);
        } else {
            wallet.credit(amount, AEPS_CREDIT, "Aadhaar pay " + Json.str(bank, "name") + " " + mask(aadhaar),
                    customerMobile, txnId);
            BigDecimal surcharge = amount.multiply(money(setting(store, "aadhaar_pay_surcharge_percent"), BigDecimal.ZERO))
                    .divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
            if (surcharge.signum() > 0) {
                wallet.debit(surcharge, AEPS_SURCHARGE, "Surcharge for " + txnId, customerMobile, txnId);
            }
            Json.put(txn, "surcharge", surcharge);
        }
        Json.put(txn, "status", TXN_SUCCESS);
        Json.put(txn, "account_balance", after);
        Json.put(txn, "description", withdrawal ? "Cash withdrawal successful" : "Aadhaar pay successful");
        store.table("aeps_transactions").add(txn);
        return Json.obj("status", "1", "message", Json.str(txn, "description"), "amount", amount,
                "bank_reference", rrn, "txn_id", txnId, "account_balance", after);
    }

    private static BigDecimal aepsCommission(Store store, BigDecimal amount) {
        for (JSONObject slab : store.table("aeps_commission_slabs")) {
            BigDecimal min = Json.decimal(Json.str(slab, "min_amount"));
            BigDecimal max = Json.decimal(Json.str(slab, "max_amount"));
            if (min != null && max != null && amount.compareTo(min) >= 0 && amount.compareTo(max) <= 0) {
                return slabValue(slab, "commission", amount);
            }
        }
        return BigDecimal.ZERO;
    }

    /**
     * {from_date, to_date, transaction_id}: the customer's AePS transactions and settlements,
     * newest first: {id, txn_id, rrn, operator_id, amount, bank_name, created_at, status, surcharge,
     * commission, description, operator_name, aadhaar_uid, api_txn_id, account_balance} and, for
     * settlements, {account_number, ifsc, bene_name}.
     */
    private Object aepsHistory(Call call) {
        JSONArray out = new JSONArray();
        for (JSONObject t : newestFirst(call.store().filter("aeps_transactions", "customer_id", call.customer().id()))) {
            if (matches(call, t, "txn_id", "rrn")) {
                JSONObject row = Json.copy(t);
                row.remove("customer_id");
                row.remove("ip");
                row.remove("customer_mobile");
                out.put(row);
            }
        }
        return out;
    }

    /** {status "1", data: [{id, account_holder_name, account_number, ifsc, bank}]}. */
    private Object aepsBeneficiaries(Call call) {
        JSONArray out = new JSONArray();
        for (JSONObject b : call.store().filter("aeps_beneficiaries", "customer_id", call.customer().id())) {
            out.put(Json.pick(b, "id", "account_holder_name", "account_number", "ifsc", "bank"));
        }
        return Json.obj("status", "1", "message", out.length() == 0 ? "No settlement account added" : "Settlement accounts",
                "data", out);
    }

    /** {bank (name), account_holder_name, account_number, ifsc, latitude, longitude, ip}: adds a
     *  settlement account. {status "1"|"2", message}. */
    private Object addAepsBeneficiary(Call call) {
        Store store = call.store();
        Customer c = call.customer();
        String name = call.str("account_holder_name");
        String account = call.str("account_number");
        String ifsc = call.str("ifsc").toUpperCase();
        JSONObject bank = store.find("dmt_banks", "name", call.str("bank"));
        if (bank == null) {
            return fail("Please select a valid bank");
        }
        if (name.isEmpty()) {
            return fail("Please enter the account holder name");
        }
        String problem = accountProblem(account, ifsc);
        if (problem == null) {
            problem = locationProblem(call);
        }
        if (problem != null) {
            return fail(problem);
        }
        for (JSONObject b : store.filter("aeps_beneficiaries", "customer_id", c.id())) {
            if (Json.str(b, "account_number").equals(account) && Json.str(b, "ifsc").equals(ifsc)) {
                return fail("This account is already added");
            }
        }
        store.table("aeps_beneficiaries").add(Json.obj("id", String.valueOf(7000 + store.next("aeps_beneficiary")),
                "customer_id", c.id(), "account_holder_name", name, "account_number", account, "ifsc", ifsc,
                "bank", Json.str(bank, "name"), "created", store.timestamp()));
        return ok("Settlement account added successfully");
    }

    /** {id}: removes one of the customer's settlement accounts. {status "1"|"2", message}. */
    private Object deleteAepsBeneficiary(Call call) {
        Store store = call.store();
        for (JSONObject b : store.filter("aeps_beneficiaries", "customer_id", call.customer().id())) {
            if (Json.str(b, "id").equals(call.str("id"))) {
                store.table("aeps_beneficiaries").remove(b);
                return ok("Settlement account deleted");
            }
        }
        return fail("Settlement account not found");
    }

    /**
     * {operator_code AEPSSETI (IMPS) | AEPSSETN (NEFT), ac_holder_name, account_number, ifsc,
     * amount, latitude, longitude, ip}: to one of the customer's settlement accounts. The AePS
     * wallet pays the amount and the settlement charge ("-9" when it cannot) and the bank credits the
     * account: {status "1", message}; an account the bank does not know fails and is refunded:
     * {status "2", message}.
     */
    private Object aepsSettlement(Call call) {
        Store store = call.store();
        Customer c = call.customer();
        String code = call.str("operator_code");
        if (!code.equals(SETTLEMENT_IMPS) && !code.equals(SETTLEMENT_NEFT)) {
            return fail("Please select the transfer mode");
        }
        String account = call.str("account_number");
        String ifsc = call.str("ifsc").toUpperCase();
        JSONObject bene = null;
        for (JSONObject b : store.filter("aeps_beneficiaries", "customer_id", c.id())) {
            if (Json.str(b, "account_number").equals(account) && Json.str(b, "ifsc").equals(ifsc)) {
                bene = b;
            }
        }
        if (bene == null) {
            return fail("Please choose one of your settlement accounts");
        }
        BigDecimal amount = amount(call, "amount");
        if (amount == null) {
            return fail("Please enter a valid amount");
        }
        String problem = locationProblem(call);
        if (problem != null) {
            return fail(problem);
        }
        String mode = code.equals(SETTLEMENT_IMPS) ? "IMPS" : "NEFT";
        JSONObject charges = settings(store).optJSONObject("settlement_charges");
        BigDecimal charge = money(Json.str(charges, mode), BigDecimal.ZERO);
        Ledger wallet = call.ledger(Ledger.AEPS);
        if (!wallet.canDebit(amount.add(charge))) {
            throw new Reply(Codes.LEDGER_BALANCE_LOW);
        }
        String txnId = "SET" + (1000000 + store.next("aeps_settlement"));
        String rrn = store.digits(12);
        String name = Json.str(bene, "account_holder_name");
        wallet.debit(amount, SETTLEMENT, mode + " settlement to " + name + " A/c " + account, "", txnId);
        if (charge.signum() > 0) {
            wallet.debit(charge, AEPS_SURCHARGE, "Settlement charges for " + txnId, "", txnId);
        }
        JSONObject bankAccount = bankAccount(store, account, ifsc);
        String status = TXN_SUCCESS;
        String description = "Settlement of " + Json.money(amount) + " sent to " + name;
        if (bankAccount == null) {
            wallet.credit(amount, AEPS_REFUND, "Refund of failed settlement " + txnId, "", txnId);
            if (charge.signum() > 0) {
                wallet.credit(charge, AEPS_REFUND, "Refund of charges for " + txnId, "", txnId);
            }
            status = TXN_FAILED;
            rrn = "";
            description = "Settlement failed: the bank could not find the account. The amount is refunded";
        } else {
            postToAccount(store, bankAccount, amount, "Cr", mode + "/" + rrn + "/AEPS SETTLEMENT");
        }
        store.table("aeps_transactions").add(Json.obj("id", String.valueOf(store.next("aeps_row")), "txn_id", txnId,
                "customer_id", c.id(), "rrn", rrn, "operator_id", rrn, "api_txn_id", txnId, "amount", amount,
                "bank_name", Json.str(bene, "bank"), "account_number", account, "ifsc", ifsc, "bene_name", name,
                "surcharge", charge, "commission", BigDecimal.ZERO, "status", status, "description", description,
                "operator_name", "Settlement " + mode, "account_balance", wallet.balance(), "ip", call.str("ip"),
                "created_at", store.timestamp()));
        return Json.obj("status", TXN_SUCCESS.equals(status) ? "1" : "2", "message", description);
    }

    /** {amount}: the AePS wallet pays into the customer's other wallet. {status "1"|"2", message};
     *  "-9" when the AePS wallet is short. */
    private Object walletSettlement(Call call, String toWallet, String label) {
        Store store = call.store();
        BigDecimal amount = amount(call, "amount");
        if (amount == null) {
            return fail("Please enter a valid amount");
        }
        String reference = "SET" + (1000000 + store.next("aeps_settlement"));
        call.ledger(Ledger.AEPS).debit(amount, SETTLEMENT, "Settlement to " + label, "", reference);
        call.ledger(toWallet).credit(amount, SETTLEMENT, "AePS settlement", "", reference);
        return ok(Json.money(amount) + " moved to your " + label);
    }

    // =====================================================================================
    // The banks' side
    // =====================================================================================

    private static JSONObject bankAccount(Store store, String account, String ifsc) {
        for (JSONObject row : store.filter("bank_accounts", "account_number", account)) {
            if (Json.str(row, "ifsc").equalsIgnoreCase(ifsc)) {
                return row;
            }
        }
        return null;
    }

    /** Changes the account's balance and adds a statement row ("Cr" adds, "Dr" takes). */
    private static void postToAccount(Store store, JSONObject account, BigDecimal amount, String type, String narration) {
        BigDecimal balance = money(Json.str(account, "balance"), BigDecimal.ZERO);
        balance = "Cr".equals(type) ? balance.add(amount) : balance.subtract(amount);
        Json.put(account, "balance", balance);
        JSONArray statement = account.optJSONArray("statement");
        if (statement == null) {
            statement = new JSONArray();
            Json.put(account, "statement", statement);
        }
        statement.put(Json.obj("date", STATEMENT_DAY.format(store.now()), "txnType", type, "amount", amount,
                "narration", narration));
    }

    /** null when the account number and IFSC look right and the IFSC's bank is known. */
    private static String accountProblem(String account, String ifsc) {
        if (!ACCOUNT.matcher(account).matches()) {
            return "Please enter a valid account number";
        }
        if (!IFSC.matcher(ifsc).matches()) {
            return "Please enter a valid IFSC code";
        }
        return null;
    }

    // =====================================================================================
    // Reference keys and OTPs
    // =====================================================================================

    private static Map<String, JSONObject> references(Store store) {
        return store.state("banking.references", HashMap::new);
    }

    private static String newReference(Store store, String mobile, String purpose, Object... extra) {
        String key = hex(16);
        JSONObject ref = Json.obj("mobile", mobile, "purpose", purpose, "created", store.timestamp(), "attempts", "0");
        for (int i = 0; i + 1 < extra.length; i += 2) {
            Json.put(ref, String.valueOf(extra[i]), extra[i + 1]);
        }
        references(store).put(key, ref);
        return key;
    }

    /** A new reference carrying a 6-digit OTP that is sent by SMS to mobile. */
    private static String sendOtp(Store store, String mobile, String purpose, String what, Object... extra) {
        String otp = store.digits(6);
        Object[] all = new Object[extra.length + 2];
        all[0] = "otp";
        all[1] = otp;
        System.arraycopy(extra, 0, all, 2, extra.length);
        String key = newReference(store, mobile, purpose, all);
        store.send("sms", mobile, "Your OTP is " + otp + " for " + what + ". Do not share it with anyone.");
        return key;
    }

    /** The live reference for this mobile and purpose, or null (unknown, someone else's, expired). */
    private static JSONObject reference(Store store, String key, String mobile, String purpose) {
        JSONObject ref = references(store).get(key);
        if (ref == null || !Json.str(ref, "mobile").equals(mobile) || !Json.str(ref, "purpose").equals(purpose)) {
            return null;
        }
        if (expired(store, ref)) {
            references(store).remove(key);
            return null;
        }
        return ref;
    }

    /** null when the call's otp is the one of its referenceKey (the reference is then used up), else the
     *  refusal; a third wrong OTP ends the reference. For a beneficiary OTP the id must match too. */
    private static Object checkOtp(Store store, Call call, String mobile, String purpose) {
        String key = call.str("referenceKey");
        JSONObject ref = reference(store, key, mobile, purpose);
        if (ref == null || (ref.has("beneficiary_id") && !Json.str(ref, "beneficiary_id").equals(call.str("beneficiaryId")))) {
            return fail("The OTP has expired. Please try again");
        }
        if (!OTP.matcher(call.str("otp")).matches() || !Json.str(ref, "otp").equals(call.str("otp"))) {
            if (failedAttempt(ref)) {
                references(store).remove(key);
            }
            return fail("Invalid OTP");
        }
        references(store).remove(key);
        return null;
    }

    /** Counts a wrong OTP; true when no tries are left. */
    private static boolean failedAttempt(JSONObject session) {
        int attempts = Integer.parseInt(Json.str(session, "attempts").isEmpty() ? "0" : Json.str(session, "attempts")) + 1;
        Json.put(session, "attempts", String.valueOf(attempts));
        return attempts >= OTP_ATTEMPTS;
    }

    private static boolean expired(Store store, JSONObject session) {
        LocalDateTime created = LocalDateTime.parse(Json.str(session, "created"), Store.TIMESTAMP);
        return created.plusMinutes(REFERENCE_MINUTES).isBefore(store.now());
    }

    private static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }

    // =====================================================================================
    // Fingerprint capture and location
    // =====================================================================================

    /**
     * null when the RD service's capture is usable, else why not. It comes as the JSON the screens
     * build (errCode, dc, pidData or Piddata ...) or as the PID XML itself; a pidData that is PID
     * XML is read too. A capture is good when it is well formed, its errCode (when given) is 0, it
     * has encrypted PID data and the device code.
     */
    static String biometricProblem(String text) {
        text = text == null ? "" : text.trim();
        if (text.isEmpty()) {
            return "Please capture the fingerprint";
        }
        if (text.startsWith("<")) {
            return pidXmlProblem(text);
        }
        JSONObject capture;
        try {
            capture = new JSONObject(text);
        } catch (Exception e) {
            return "The fingerprint data could not be read";
        }
        String errCode = Json.str(capture, "errCode");
        if (!errCode.isEmpty() && !"0".equals(errCode)) {
            String info = Json.str(capture, "errInfo");
            return info.isEmpty() ? "Fingerprint capture failed" : info;
        }
        String pid = "";
        for (String key : new String[]{"pidData", "Piddata", "PidData", "piddata"}) {
            if (pid.isEmpty()) {
                pid = Json.str(capture, key).trim();
            }
        }
        if (pid.isEmpty()) {
            return "Please capture the fingerprint";
        }
        if (pid.startsWith("<")) {
            String problem = pidXmlProblem(pid);
            if (problem != null) {
                return problem;
            }
        }
        if (Json.str(capture, "dc").trim().isEmpty()) {
            return "The fingerprint device is not registered";
        }
        return null;
    }

    /** null for a well-formed PidData whose Resp errCode is 0 and whose Data is not empty. */
    static String pidXmlProblem(String xml) {
        Document doc;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            factory.setExpandEntityReferences(false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            builder.setErrorHandler(null);
            doc = builder.parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            return "The fingerprint data could not be read";
        }
        Element root = doc.getDocumentElement();
        if (!"PidData".equals(root.getTagName())) {
            return "The fingerprint data could not be read";
        }
        NodeList resp = root.getElementsByTagName("Resp");
        String errCode = resp.getLength() == 0 ? "" : ((Element) resp.item(0)).getAttribute("errCode");
        if (!"0".equals(errCode)) {
            String info = resp.getLength() == 0 ? "" : ((Element) resp.item(0)).getAttribute("errInfo");
            return info.isEmpty() ? "Fingerprint capture failed" : info;
        }
        NodeList data = root.getElementsByTagName("Data");
        if (data.getLength() == 0 || data.item(0).getTextContent().trim().isEmpty()) {
            return "Please capture the fingerprint";
        }
        return null;
    }

    /** null when latitude and longitude are numbers and not both 0. */
    private static String locationProblem(Call call) {
        BigDecimal lat = Json.decimal(call.str("latitude"));
        BigDecimal lon = Json.decimal(call.str("longitude"));
        if (lat == null || lon == null || (lat.signum() == 0 && lon.signum() == 0)) {
            return "Location is required for this transaction";
        }
        return null;
    }

    // =====================================================================================
    // Small helpers
    // =====================================================================================

    private static JSONObject settings(Store store) {
        JSONObject s = store.seed().optJSONObject("banking");
        return s == null ? new JSONObject() : s;
    }

    private static String setting(Store store, String key) {
        return Json.str(settings(store), key);
    }

    private static BigDecimal money(String text, BigDecimal otherwise) {
        BigDecimal d = Json.decimal(text == null ? "" : text);
        return d == null ? otherwise : d;
    }

    /** A positive amount with at most two decimals, or null. */
    private static BigDecimal amount(Call call, String key) {
        BigDecimal amount = call.money(key);
        if (amount == null || amount.signum() <= 0 || amount.stripTrailingZeros().scale() > 2) {
            return null;
        }
        return amount.setScale(2, RoundingMode.HALF_UP);
    }

    private static String firstOf(Call call, String... keys) {
        for (String key : keys) {
            if (call.has(key)) {
                return call.str(key);
            }
        }
        return "";
    }

    private static LocalDate day(String text) {
        try {
            return text.isEmpty() ? null : LocalDate.parse(text, DAY);
        } catch (Exception e) {
            return null;
        }
    }

    /** The history filters: created_at within from_date..to_date and transaction_id equal to one of idKeys. */
    private static boolean matches(Call call, JSONObject row, String... idKeys) {
        LocalDate from = day(call.str("from_date"));
        LocalDate to = day(call.str("to_date"));
        LocalDate d = LocalDate.parse(Json.str(row, "created_at").substring(0, 10), DAY);
        if ((from != null && d.isBefore(from)) || (to != null && d.isAfter(to))) {
            return false;
        }
        String id = call.str("transaction_id");
        if (id.isEmpty()) {
            return true;
        }
        for (String key : idKeys) {
            if (Json.str(row, key).equalsIgnoreCase(id)) {
                return true;
            }
        }
        return false;
    }

    private static List<JSONObject> newestFirst(List<JSONObject> rows) {
        List<JSONObject> out = new ArrayList<>(rows);
        Collections.reverse(out);
        return out;
    }

    private static String mask(String aadhaar) {
        return aadhaar.length() > 4 ? "XXXXXXXX" + aadhaar.substring(aadhaar.length() - 4) : aadhaar;
    }

    private static JSONObject ok(String message) {
        return Json.obj("status", "1", "message", message);
    }

    private static JSONObject fail(String message) {
        return Json.obj("status", "2", "message", message);
    }
}
