/*
 * Stand-in for the app maker's backend (which cannot be had here): login, session, OTP,
 * registration and credential endpoints.
 */
package com.fennotro.server;

import com.fennotro.BuildConfig;

import org.json.JSONObject;

import java.util.regex.Pattern;

/**
 * The start flow: LoginActivity/MainActivity (LOGIN_URL, VALIDATE_GOOGLE_EMAIL,
 * REGISTER_GOOGLE_USER), data/Token (TOKEN_URL), the PIN screen (VALIDATE_PIN, FORGOT_PIN), the OTP
 * screens (GENERATE_EMAIL_OTP, GENERATE_OTP: the app compares the OTP on the device, so the reply
 * carries it; the backend also "sends" it to the outbox), registration and password/PIN changes.
 */
public final class AccountEndpoints implements Endpoints {

    static final Pattern MOBILE = Pattern.compile("[6-9][0-9]{9}");
    static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}");
    static final Pattern PIN = Pattern.compile("[0-9]{4,6}");
    static final int MIN_PASSWORD = 8;

    @Override
    public void register(Routes routes) {
        routes.open(BuildConfig.LOGIN_URL, this::login);
        routes.open(BuildConfig.VALIDATE_GOOGLE_EMAIL, this::validateGoogleEmail);
        routes.open(BuildConfig.REGISTER_GOOGLE_USER, this::registerGoogleUser);
        routes.open(BuildConfig.GENERATE_EMAIL_OTP, this::generateEmailOtp);
        routes.open(BuildConfig.GENERATE_OTP, this::generateOtp);
        routes.open(BuildConfig.CHECK_MOBILE_NO_URL, this::checkMobile);
        routes.open(BuildConfig.CHECK_EMAIL_ID_URL, this::checkEmail);
        routes.open(BuildConfig.PINCODE_URL, this::pincode);
        routes.open(BuildConfig.REGISTER_URL, this::registerUser);
        routes.open(BuildConfig.SET_PASSWORD, this::setPassword);
        routes.session(BuildConfig.TOKEN_URL, this::token);
        routes.session(BuildConfig.DELETE_TOKEN_URL, this::deleteToken);
        routes.session(BuildConfig.CHANGE_PASSWORD_URL, this::changePassword);
        routes.session(BuildConfig.CHANGE_PIN_URL, this::changePin);
        routes.pin(BuildConfig.VALIDATE_PIN, this::validatePin);
        routes.pin(BuildConfig.FORGOT_PIN, this::forgotPin);
    }

    /**
     * {mobile_number, password, ip, latitude, longitude, device_name}: "5" unknown number, "4" wrong
     * password, "3" deactivated, "2" fields missing; else a new session:
     * {status "1", customer_id, token, auth ("1" = OTP step), otp_type ("2" = e-mail), email}.
     */
    private Object login(Call call) {
        String mobile = call.str("mobile_number");
        String password = call.str("password");
        if (mobile.isEmpty() || password.isEmpty()) {
            return Codes.LOGIN_SOMETHING_WENT_WRONG;
        }
        Store store = call.store();
        Customer c = store.customerByMobile(mobile);
        if (c == null) {
            return Codes.INVALID_MOBILE_NUMBER;
        }
        if (!c.password().equals(password)) {
            return Codes.LOGIN_INVALID_PASSWORD;
        }
        if (!c.active()) {
            return Codes.ACCOUNT_DEACTIVE;
        }
        Store.Session s = store.startSession(c, call.str("ip"), call.str("latitude"), call.str("longitude"),
                call.str("device_name"));
        store.table("login_history").add(Json.obj("customer_id", c.id(), "ip", s.ip, "latitude", s.latitude,
                "longitude", s.longitude, "device_name", s.device, "date", store.timestamp()));
        String otpType = c.str("otp_type").isEmpty() ? "1" : c.str("otp_type");
        return Json.obj("status", "1", "customer_id", c.id(), "token", s.token,
                "auth", "1".equals(c.str("auth")) ? "1" : "0", "otp_type", otpType, "email", c.email());
    }

    /** {email}: "2" when no customer has it; else a new session {status "1", customer_id, token, password}. */
    private Object validateGoogleEmail(Call call) {
        Customer c = call.store().customerByEmail(call.str("email"));
        if (c == null) {
            return Codes.FAILED;
        }
        if (!c.active()) {
            return Codes.CUSTOMER_DEACTIVE;
        }
        return googleLogin(call.store(), c);
    }

    private static JSONObject googleLogin(Store store, Customer c) {
        Store.Session s = store.startSession(c, "", "", "", "google");
        return Json.obj("status", "1", "customer_id", c.id(), "token", s.token, "password", c.password());
    }

    /**
     * {first_name, email, mobile, customer_type, address?, village?, pincode?, taluka?, district?,
     * state?, business_name?, date_of_birth?}: a new customer with a generated password and PIN
     * (sent by SMS), logged in at once; {status "2", message} when a field is wrong or taken.
     */
    private Object registerGoogleUser(Call call) {
        Store store = call.store();
        String problem = registrationProblem(call, call.str("first_name"), call.str("mobile"), call.str("email"));
        if (problem != null) {
            return Json.obj("status", "2", "message", problem);
        }
        JSONObject fields = registrationFields(call, "first_name", "email", "mobile", "customer_type", "address",
                "village", "pincode", "taluka", "district", "state", "business_name", "date_of_birth");
        Json.put(fields, "password", store.password(10));
        Json.put(fields, "pin", store.digits(4));
        Json.put(fields, "google_login", "1");
        Customer c = store.addCustomer(fields);
        store.send("sms", c.mobile(), "Welcome " + c.str("first_name") + ". Your ID is " + c.displayId()
                + ", password " + c.password() + " and PIN " + c.pin() + ".");
        return googleLogin(store, c);
    }

    /** {email}: "2" empty, "1" not an e-mail, "3" no sender address set, "0" mail off; else the 6-digit OTP. */
    private Object generateEmailOtp(Call call) {
        String email = call.str("email");
        if (email.isEmpty()) {
            return Codes.EMAIL_OTP_EMPTY_EMAIL;
        }
        if (!EMAIL.matcher(email).matches()) {
            return Codes.EMAIL_OTP_INVALID_EMAIL;
        }
        Store store = call.store();
        if (store.setting("company_email").isEmpty()) {
            return Codes.EMAIL_OTP_NO_COMPANY_EMAIL;
        }
        if (!store.settings().optBoolean("mail_enabled", true)) {
            return Codes.EMAIL_OTP_REGENERATE;
        }
        String otp = store.digits(6);
        store.send("email", email, "Your verification code is " + otp + ".");
        return otp;
    }

    /** {mobile}: {status "1", otp, message} with a 6-digit OTP sent by SMS, or {status "2", message}. */
    private Object generateOtp(Call call) {
        String mobile = call.str("mobile");
        if (!MOBILE.matcher(mobile).matches()) {
            return Json.obj("status", "2", "message", "Please enter a valid mobile number");
        }
        Store store = call.store();
        String otp = store.digits(6);
        store.send("sms", mobile, "Your verification code is " + otp + ".");
        return Json.obj("status", "1", "otp", otp, "message", "OTP sent to " + mobile);
    }

    /** {mobile}: "1" registered, "2" not. */
    private Object checkMobile(Call call) {
        return call.store().customerByMobile(call.str("mobile")) != null ? Codes.EXISTS : Codes.DOES_NOT_EXIST;
    }

    /** {email}: "1" registered, "2" not. */
    private Object checkEmail(Call call) {
        return call.store().customerByEmail(call.str("email")) != null ? Codes.EXISTS : Codes.DOES_NOT_EXIST;
    }

    /** {pincode}: {taluka, district, state} from the pincodes table, or "0". */
    private Object pincode(Call call) {
        JSONObject row = call.store().find("pincodes", "pincode", call.str("pincode"));
        if (row == null) {
            return Codes.INVALID_PINCODE;
        }
        return Json.pick(row, "taluka", "district", "state");
    }

    /**
     * Registration's fields: "1" registered (password and PIN sent by SMS: custom_password/pin when
     * given), "2" failed (missing fields, mobile taken), "3" e-mail taken. A member registration
     * (upline_id) is first checked by ReportsEndpoints.memberRefusal and joins its distributor.
     */
    private Object registerUser(Call call) {
        Store store = call.store();
        String memberRefusal = ReportsEndpoints.memberRefusal(call);
        if (memberRefusal != null) {
            return memberRefusal;
        }
        String email = call.str("email");
        if (!email.isEmpty() && store.customerByEmail(email) != null) {
            return Codes.EMAIL_ALREADY_EXISTS;
        }
        if (registrationProblem(call, call.str("first_name"), call.str("mobile"), email) != null) {
            return Codes.FAILED;
        }
        JSONObject fields = registrationFields(call, "customer_type", "business_name", "first_name", "last_name",
                "gst_number", "date_of_birth", "email", "address", "village", "pincode", "taluka", "district",
                "state", "mobile");
        String password = call.str("custom_password");
        Json.put(fields, "password", password.length() >= MIN_PASSWORD ? password : store.password(10));
        String pin = call.str("pin");
        Json.put(fields, "pin", PIN.matcher(pin).matches() ? pin : store.digits(4));
        Customer referrer = store.customerByReferCode(call.str("refer_code"));
        if (referrer != null) {
            Json.put(fields, "referred_by", referrer.id());
        }
        Customer c = store.addCustomer(fields);
        ReportsEndpoints.placeMember(call, c);
        store.send("sms", c.mobile(), "Welcome " + c.str("first_name") + ". Your ID is " + c.displayId()
                + ", password " + c.password() + " and PIN " + c.pin() + ".");
        return Codes.SUCCESS;
    }

    /** null when the new customer's fields are usable, else why not. */
    private static String registrationProblem(Call call, String firstName, String mobile, String email) {
        Store store = call.store();
        String type = call.str("customer_type");
        if (firstName.isEmpty()) {
            return "Please enter the first name";
        }
        if (!MOBILE.matcher(mobile).matches()) {
            return "Please enter a valid mobile number";
        }
        if (!EMAIL.matcher(email).matches()) {
            return "Please enter a valid email ID";
        }
        if (!type.equals(Customer.TYPE_CUSTOMER) && !type.equals(Customer.TYPE_RETAILER)
                && !type.equals(Customer.TYPE_DISTRIBUTOR) && !type.equals(Customer.TYPE_MASTER_DISTRIBUTOR)) {
            return "Please select the account type";
        }
        if (store.customerByMobile(mobile) != null) {
            return "Mobile number already registered";
        }
        if (store.customerByEmail(email) != null) {
            return "Email ID already registered";
        }
        return null;
    }

    private static JSONObject registrationFields(Call call, String... keys) {
        JSONObject fields = new JSONObject();
        for (String key : keys) {
            Json.put(fields, key, call.str(key));
        }
        return fields;
    }

    /** {mobile_number, new_password}: "1" set (the old session ends), "2" unknown number or too short. */
    private Object setPassword(Call call) {
        Store store = call.store();
        Customer c = store.customerByMobile(call.str("mobile_number"));
        String password = call.str("new_password");
        if (c == null || password.length() < MIN_PASSWORD) {
            return Codes.FAILED;
        }
        c.put("password", password);
        store.endSession(c.id());
        return Codes.SUCCESS;
    }

    /** {firebase_token}: kept for the customer's notifications; "1". */
    private Object token(Call call) {
        call.customer().put("firebase_token", call.str("firebase_token"));
        return Codes.SUCCESS;
    }

    /** Logout: forgets the notification token and ends the session; "1". */
    private Object deleteToken(Call call) {
        call.customer().put("firebase_token", "");
        call.store().endSession(call.customer().id());
        return Codes.SUCCESS;
    }

    /** {old_password, new_password}: "2" wrong old one, "4" new one unusable, "3" changed. */
    private Object changePassword(Call call) {
        Customer c = call.customer();
        String newPassword = call.str("new_password");
        if (!c.password().equals(call.str("old_password"))) {
            return Codes.INVALID_OLD_PASSWORD;
        }
        if (newPassword.length() < MIN_PASSWORD) {
            return Codes.UNABLE_TO_UPDATE_PASSWORD;
        }
        c.put("password", newPassword);
        return Codes.PASSWORD_UPDATED;
    }

    /** {old_pin, new_pin}: "1" wrong old PIN, "3" new PIN not 4-6 digits, "2" changed. */
    private Object changePin(Call call) {
        Customer c = call.customer();
        String newPin = call.str("new_pin");
        if (!c.pin().equals(call.str("old_pin"))) {
            return Codes.INVALID_OLD_PIN;
        }
        if (!PIN.matcher(newPin).matches()) {
            return Codes.UNABLE_TO_UPDATE_PIN;
        }
        c.put("pin", newPin);
        return Codes.PIN_UPDATED;
    }

    /**
     * {pin} (comman_token "2020", customer_id and password): {status "1", token} for the right PIN - the
     * session is live again; "2" wrong PIN; "-5" when the customer has no session to resume.
     */
    private Object validatePin(Call call) {
        Store store = call.store();
        Store.Session s = store.session(call.customer().id());
        if (s == null) {
            return Codes.LOGOUT;
        }
        if (!call.customer().pin().equals(call.str("pin"))) {
            return Codes.FAILED;
        }
        store.touch(s);
        return Json.obj("status", "1", "token", s.token);
    }

    /** A new 4-digit PIN sent by SMS to the registered mobile; "1". */
    private Object forgotPin(Call call) {
        Customer c = call.customer();
        c.put("pin", call.store().digits(4));
        call.store().send("sms", c.mobile(), "Your new PIN is " + c.pin() + ".");
        return Codes.SUCCESS;
    }
}
