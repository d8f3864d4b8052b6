/*
 * Builds the full address strings for the API and for image locations, each by joining a base from
 * generated build settings with a suffix from the same settings. The image group joins
 * BuildConfig.IMAGE_PATH with a suffix for each kind of image, while every other constant joins
 * ROOT_URL with the BuildConfig field of identical name. Values are set once during class
 * initialization and never change at run time, so pointing at a different server means changing
 * build settings and rebuilding. No constant depends on another except through ROOT_URL, so
 * keeping it above the rest is the only ordering the file needs.
 */
package com.fennotro.data;

import com.fennotro.BuildConfig;

/**
 * Holds only public static final strings and performs no requests, checks or formatting. The joins
 * below add no separator, so each BuildConfig piece must already carry whatever slash or query
 * text the finished address needs.
 */
public class URLPaths {

    /**
     * Every endpoint below reads this value by simple name in its initializer. Java rejects such a
     * use when the initializer sits above the field's declaration, so moving this line lower would
     * stop the class from compiling. Changing the root moves all endpoints at once but leaves the
     * image paths alone, since they use their own base.
     */
    public static final String ROOT_URL = BuildConfig.API;
    /**
     * Joined with plain string concatenation, so the slash must come from exactly one side. With
     * an illustrative base of img/ and a suffix of service/, the result is img/service/. A base of
     * img would give imgservice/, and a suffix of /service/ would give img//service/.
     */
    public static final String SERVICE_IMAGE_PATH = BuildConfig.IMAGE_PATH + BuildConfig.SERVICE_IMAGE_PATH;
    public static final String OPERATOR_IMAGE_PATH = BuildConfig.IMAGE_PATH + BuildConfig.OPERATOR_IMAGE_PATH;
    public static final String REFER_IMAGE_PATH = BuildConfig.IMAGE_PATH + BuildConfig.REFER_IMAGE_PATH;
    /**
     * Like the other image locations, the product path is fixed at build time. Nothing here
     * appends a file name for a single item, so that part has to be added wherever the path is
     * used.
     */
    public static final String PRODUCT_IMAGE_PATH = BuildConfig.IMAGE_PATH + BuildConfig.PRODUCT_IMAGE_PATH;
    public static final String MEDIA_IMAGE_PATH = BuildConfig.IMAGE_PATH + BuildConfig.MEDIA_IMAGE_PATH;
    public static final String BANK_IMAGE_PATH = BuildConfig.IMAGE_PATH + BuildConfig.BANK_IMAGE_PATH;
    public static final String OFFER_IMAGE_PATH = BuildConfig.IMAGE_PATH + BuildConfig.OFFER_IMAGE_PATH;
    /**
     * Java string concatenation turns a null operand into the four characters null instead of
     * throwing. A piece left null in the build settings would therefore not fail here; it would
     * only show up later as a wrong address.
     */
    public static final String WATER_PARK_IMAGE_PATH = BuildConfig.IMAGE_PATH + BuildConfig.WATER_PARK_IMAGE_PATH;

    /**
     * From here to the end, each constant is ROOT_URL followed by the BuildConfig field of the
     * same name, checked line by line. A new endpoint needs that field defined in the build
     * settings first, because naming a BuildConfig field that does not exist is a compile error.
     * Worked example: a root of r/ and a suffix of login yield r/login.
     */
    public static final String LOGIN_URL = ROOT_URL + BuildConfig.LOGIN_URL;
    public static final String VALIDATE_PIN = ROOT_URL + BuildConfig.VALIDATE_PIN;
    public static final String TOKEN_URL = ROOT_URL + BuildConfig.TOKEN_URL;
    public static final String CHECK_MOBILE_NO_URL = ROOT_URL + BuildConfig.CHECK_MOBILE_NO_URL;
    /**
     * The _URL ending on some names and its absence on others carries no meaning in the values.
     * Every constant in this list, with or without it, holds a full address rooted at ROOT_URL.
     */
    public static final String SET_PASSWORD = ROOT_URL + BuildConfig.SET_PASSWORD;
    public static final String SUPPORT_URL = ROOT_URL + BuildConfig.SUPPORT_URL;
    public static final String CHECK_EMAIL_ID_URL = ROOT_URL + BuildConfig.CHECK_EMAIL_ID_URL;

    /**
     * Kept separate from GENERATE_OTP near the end. The two read different BuildConfig fields, so
     * they may point at different endpoints or, if the settings hold the same text, at one and the
     * same.
     */
    public static final String GENERATE_EMAIL_OTP = ROOT_URL + BuildConfig.GENERATE_EMAIL_OTP;

    public static final String PINCODE_URL = ROOT_URL + BuildConfig.PINCODE_URL;
    public static final String REGISTER_URL = ROOT_URL + BuildConfig.REGISTER_URL;
    public static final String UPDATE_STATUS = ROOT_URL + BuildConfig.UPDATE_STATUS;
    public static final String FORGOT_PIN = ROOT_URL + BuildConfig.FORGOT_PIN;
    public static final String PAYMENT_GATEWAY_STATUS = ROOT_URL + BuildConfig.PAYMENT_GATEWAY_STATUS;

    /**
     * These fields are assigned during class initialization. The JVM's initialization locking
     * makes their values visible to every thread that reads them afterwards, with no further
     * synchronization needed.
     */
    public static final String BALANCE_URL = ROOT_URL + BuildConfig.BALANCE_URL;
    public static final String USER_DATA_URL = ROOT_URL + BuildConfig.USER_DATA_URL;
    /**
     * Nothing here checks for repeated suffixes. GET_PROFILE and GET_CUSTOMER_PROFILE, for
     * instance, read distinct BuildConfig fields. If both fields hold equal text, both constants
     * resolve to the same address and callers cannot tell them apart.
     */
    public static final String GET_PROFILE = ROOT_URL + BuildConfig.GET_PROFILE;
    public static final String TRANSACTION_HISTORY_URL = ROOT_URL + BuildConfig.TRANSACTION_HISTORY_URL;
    public static final String TRANSACTION_REPORT = ROOT_URL + BuildConfig.TRANSACTION_REPORT;
    public static final String WALLET_SUMMARY_URL = ROOT_URL + BuildConfig.WALLET_SUMMARY_URL;

    public static final String GET_UPI_DETAILS = ROOT_URL + BuildConfig.GET_UPI_DETAILS;
    public static final String GET_UPI_REMARK = ROOT_URL + BuildConfig.GET_UPI_REMARK;
    /**
     * Despite the name, the value is an address string, not a numeric minimum. Nothing in this
     * class holds an amount, and the same goes for GET_AMOUNT_SETTING further down.
     */
    public static final String GET_MIN_AMOUNT = ROOT_URL + BuildConfig.GET_MIN_AMOUNT;
    public static final String ADD_MONEY = ROOT_URL + BuildConfig.ADD_MONEY;
    public static final String BANK_DETAILS_LIST = ROOT_URL + BuildConfig.BANK_DETAILS_LIST;
    public static final String FUND_REQUEST_URL = ROOT_URL + BuildConfig.FUND_REQUEST_URL;

    public static final String GET_CUSTOMER_BANKS = ROOT_URL + BuildConfig.GET_CUSTOMER_BANKS;
    public static final String GET_UPI_APPS = ROOT_URL + BuildConfig.GET_UPI_APPS;

    /**
     * Apart from the ROOT_URL rule, declaration order has no effect on any value, because no
     * endpoint reads another endpoint. The blank-line groups are layout only, and blocks can be
     * moved or regrouped without changing what any constant holds.
     */
    public static final String GET_OPERATORS = ROOT_URL + BuildConfig.GET_OPERATORS;
    public static final String GET_ALL_BANKS = ROOT_URL + BuildConfig.GET_ALL_BANKS;
    public static final String ADD_BANK = ROOT_URL + BuildConfig.ADD_BANK;

    public static final String GET_OPERATORS_DETAILS = ROOT_URL + BuildConfig.GET_OPERATORS_DETAILS;
    public static final String GET_CIRCLE = ROOT_URL + BuildConfig.GET_CIRCLE;
    public static final String MOBILE_OPERATOR_CIRCLE_URL = ROOT_URL + BuildConfig.MOBILE_OPERATOR_CIRCLE_URL;
    public static final String BILL_FETCH_URL = ROOT_URL + BuildConfig.BILL_FETCH_URL;
    public static final String GET_RECENT_RECHARGES = ROOT_URL + BuildConfig.GET_RECENT_RECHARGES;
    public static final String CHECK_TXN_ID = ROOT_URL + BuildConfig.CHECK_TXN_ID;
    public static final String DISPUTE_URL = ROOT_URL + BuildConfig.DISPUTE_URL;
    public static final String GET_CUSTOMER_BANKS_DETAILS = ROOT_URL + BuildConfig.GET_CUSTOMER_BANKS_DETAILS;
    /**
     * When a value is built from non-constant pieces, each concatenation makes its own String
     * object. Callers comparing an address against these fields should therefore use equals rather
     * than ==, which compares identity.
     */
    public static final String RECHARGE_REQUEST_URL = ROOT_URL + BuildConfig.RECHARGE_REQUEST_URL;

    public static final String GET_BILLING_UNIT = ROOT_URL + BuildConfig.GET_BILLING_UNIT;
    public static final String GET_PREPAID_PLANS = ROOT_URL + BuildConfig.GET_PREPAID_PLANS;
    public static final String PLAN_URL = ROOT_URL + BuildConfig.PLAN_URL;
    public static final String HEAVY_REFRESH = ROOT_URL + BuildConfig.HEAVY_REFRESH;
    public static final String MOBILE_TO_DTH_ID = ROOT_URL + BuildConfig.MOBILE_TO_DTH_ID;

    public static final String DISPUTE_SUMMARY_URL = ROOT_URL + BuildConfig.DISPUTE_SUMMARY_URL;
    public static final String GET_PROMOCODES = ROOT_URL + BuildConfig.GET_PROMOCODES;
    public static final String VALIDATE_PROMOCODE = ROOT_URL + BuildConfig.VALIDATE_PROMOCODE;

    public static final String GET_FUND_TRANSFER_STATUS = ROOT_URL + BuildConfig.GET_FUND_TRANSFER_STATUS;
    public static final String DMT_MEMBER_LIST = ROOT_URL + BuildConfig.DMT_MEMBER_LIST;
    /**
     * MEMBER_LIST_URL and DMT_MEMBER_LIST, one line above, are unrelated in code. Each reads its
     * own BuildConfig field, and neither is derived from the other.
     */
    public static final String MEMBER_LIST_URL = ROOT_URL + BuildConfig.MEMBER_LIST_URL;
    public static final String MY_COMMISSION_URL = ROOT_URL + BuildConfig.MY_COMMISSION_URL;
    public static final String ADMIN_BANK_DETAILS_LIST = ROOT_URL + BuildConfig.ADMIN_BANK_DETAILS_LIST;
    public static final String DTH_CUSTOMER_CARE = ROOT_URL + BuildConfig.DTH_CUSTOMER_CARE;
    public static final String GET_DT_PACKAGES = ROOT_URL + BuildConfig.GET_DT_PACKAGES;
    public static final String GET_REWARDS = ROOT_URL + BuildConfig.GET_REWARDS;

    public static final String FUND_TRANSFER_URL = ROOT_URL + BuildConfig.FUND_TRANSFER_URL;
    public static final String CREATE_PACKAGE = ROOT_URL + BuildConfig.CREATE_PACKAGE;
    public static final String GET_PACKAGE_DETAILS = ROOT_URL + BuildConfig.GET_PACKAGE_DETAILS;
    public static final String UPDATE_PACKAGE = ROOT_URL + BuildConfig.UPDATE_PACKAGE;

    public static final String GET_MEMBER_COMMISSION_TYPE = ROOT_URL + BuildConfig.GET_MEMBER_COMMISSION_TYPE;
    public static final String GET_PACKAGES = ROOT_URL + BuildConfig.GET_PACKAGES;
    public static final String DELETE_TOKEN_URL = ROOT_URL + BuildConfig.DELETE_TOKEN_URL;
    public static final String EARNINGS_URL = ROOT_URL + BuildConfig.EARNINGS_URL;
    public static final String COMMISSION_REPORT_URL = ROOT_URL + BuildConfig.COMMISSION_REPORT_URL;
    public static final String FUND_REQUEST_SUMMARY_URL = ROOT_URL + BuildConfig.FUND_REQUEST_SUMMARY_URL;
    public static final String SALES_REPORT = ROOT_URL + BuildConfig.SALES_REPORT;
    public static final String RECHARGE_REPORT = ROOT_URL + BuildConfig.RECHARGE_REPORT;
    public static final String SELF_CREDIT_DEBIT_REPORT = ROOT_URL + BuildConfig.SELF_CREDIT_DEBIT_REPORT;
    public static final String MEMBER_CREDIT_DEBIT_REPORT = ROOT_URL + BuildConfig.MEMBER_CREDIT_DEBIT_REPORT;
    public static final String MEMBER_REPORT = ROOT_URL + BuildConfig.MEMBER_REPORT;
    public static final String NEW_PAYMENT_HISTORY = ROOT_URL + BuildConfig.NEW_PAYMENT_HISTORY;

    /**
     * If every BuildConfig piece is a compile-time constant, each sum in this class is one too.
     * The compiler then copies the finished text into the classes that read it, so those readers
     * pick up a changed value only when they are recompiled as well.
     */
    public static final String UPDATE_PROFILE_URL = ROOT_URL + BuildConfig.UPDATE_PROFILE_URL;
    public static final String CHANGE_PASSWORD_URL = ROOT_URL + BuildConfig.CHANGE_PASSWORD_URL;
    public static final String CHANGE_PIN_URL = ROOT_URL + BuildConfig.CHANGE_PIN_URL;

    public static final String GET_REFER_CODE = ROOT_URL + BuildConfig.GET_REFER_CODE;

    /**
     * Holds an address, not a time. No clock value is stored or computed anywhere in this class.
     */
    public static final String UPDATE_TIME = ROOT_URL + BuildConfig.UPDATE_TIME;

    public static final String GET_RAZORPAY_VPA = ROOT_URL + BuildConfig.GET_RAZORPAY_VPA;
    public static final String GENERATE_RAZORPAY_ORDER_ID = ROOT_URL + BuildConfig.GENERATE_RAZORPAY_ORDER_ID;
    public static final String VERIFY_SIGNATURE = ROOT_URL + BuildConfig.VERIFY_SIGNATURE;
    /**
     * Not key material: it is ROOT_URL plus a suffix, built the same way as its neighbours.
     */
    public static final String GET_RAZOR_PAY_KEY = ROOT_URL + BuildConfig.GET_RAZOR_PAY_KEY;

    public static final String RAZORPAY_QR = ROOT_URL + BuildConfig.RAZORPAY_QR;

    public static final String PAYTM_GENERATE_ORDER_ID = ROOT_URL + BuildConfig.PAYTM_GENERATE_ORDER_ID;
    public static final String PAYTM_FETCH_PAYMENT_OPTIONS = ROOT_URL + BuildConfig.PAYTM_FETCH_PAYMENT_OPTIONS;

    /**
     * The lines from here to WISHLIST_PRODUCTS use the same ROOT_URL as everything else. These
     * entries cannot be pointed at a different host without changing the root for every other
     * endpoint too.
     */
    public static final String GET_CUSTOMER_PROFILE = ROOT_URL + BuildConfig.GET_CUSTOMER_PROFILE;
    public static final String GET_CART_COUNT = ROOT_URL + BuildConfig.GET_CART_COUNT;
    public static final String ECOM_BANNER = ROOT_URL + BuildConfig.ECOM_BANNER;
    public static final String GET_CATEGORIES = ROOT_URL + BuildConfig.GET_CATEGORIES;
    public static final String GET_DASHBOARD_DATA = ROOT_URL + BuildConfig.GET_DASHBOARD_DATA;

    public static final String ADD_TO_CART = ROOT_URL + BuildConfig.ADD_TO_CART;
    public static final String ADD_WISHLIST = ROOT_URL + BuildConfig.ADD_WISHLIST;
    public static final String CUSTOMER_CART = ROOT_URL + BuildConfig.CUSTOMER_CART;
    public static final String DELETE_FROM_CART = ROOT_URL + BuildConfig.DELETE_FROM_CART;

    public static final String GET_DELIVERY_CHARGES = ROOT_URL + BuildConfig.GET_DELIVERY_CHARGES;
    public static final String GET_ADDRESS = ROOT_URL + BuildConfig.GET_ADDRESS;
    public static final String GET_SUB_CATEGORIES = ROOT_URL + BuildConfig.GET_SUB_CATEGORIES;
    public static final String GET_PRODUCTS_COUNT = ROOT_URL + BuildConfig.GET_PRODUCTS_COUNT;
    public static final String GET_PRODUCTS = ROOT_URL + BuildConfig.GET_PRODUCTS;

    public static final String DELETE_ADDRESS = ROOT_URL + BuildConfig.DELETE_ADDRESS;
    public static final String EDIT_ADDRESS = ROOT_URL + BuildConfig.EDIT_ADDRESS;
    public static final String ADD_ADDRESS = ROOT_URL + BuildConfig.ADD_ADDRESS;

    public static final String ORDER_HISTORY = ROOT_URL + BuildConfig.ORDER_HISTORY;
    public static final String CANCEL_ORDER_CHARGES = ROOT_URL + BuildConfig.CANCEL_ORDER_CHARGES;
    public static final String GET_ORDER_DETAILS = ROOT_URL + BuildConfig.GET_ORDER_DETAILS;
    public static final String GET_ORDER_STATUS = ROOT_URL + BuildConfig.GET_ORDER_STATUS;
    public static final String GET_CUSTOMER_RATING_REVIEW = ROOT_URL + BuildConfig.GET_CUSTOMER_RATING_REVIEW;
    public static final String RETURN_PRODUCT = ROOT_URL + BuildConfig.RETURN_PRODUCT;
    public static final String ADD_REVIEW = ROOT_URL + BuildConfig.ADD_REVIEW;

    /**
     * CANCEL_ORDER is declared apart from CANCEL_ORDER_CHARGES above. They read separate fields,
     * so updating one suffix in the build settings leaves the other unchanged.
     */
    public static final String CANCEL_ORDER = ROOT_URL + BuildConfig.CANCEL_ORDER;

    public static final String PLACE_ORDER = ROOT_URL + BuildConfig.PLACE_ORDER;

    public static final String REVIEW_LIST = ROOT_URL + BuildConfig.REVIEW_LIST;
    public static final String SEARCH_FILTER = ROOT_URL + BuildConfig.SEARCH_FILTER;
    public static final String GET_BRANDS = ROOT_URL + BuildConfig.GET_BRANDS;
    public static final String WISHLIST_PRODUCTS = ROOT_URL + BuildConfig.WISHLIST_PRODUCTS;

    public static final String GET_ACTIVATION_REQUEST = ROOT_URL + BuildConfig.GET_ACTIVATION_REQUEST;
    public static final String GET_ACTIVATION_CHARGES = ROOT_URL + BuildConfig.GET_ACTIVATION_CHARGES;
    public static final String VALIDATE_ACTIVATION_REQUEST = ROOT_URL + BuildConfig.VALIDATE_ACTIVATION_REQUEST;

    public static final String GET_MONEY_TRANSFER_BANNERS = ROOT_URL + BuildConfig.GET_MONEY_TRANSFER_BANNERS;

    /**
     * The block mixes two spellings of a name prefix. The spelling has no effect, since each value
     * still comes only from ROOT_URL and its own same-named field.
     */
    public static final String INST_PAY_REMITTER_DETAILS = ROOT_URL + BuildConfig.INST_PAY_REMITTER_DETAILS;
    public static final String DMT_DELETE_BENEFICIARY = ROOT_URL + BuildConfig.DMT_DELETE_BENEFICIARY;
    public static final String INST_PAY_REMITTER_REGISTRATION = ROOT_URL + BuildConfig.INST_PAY_REMITTER_REGISTRATION;
    public static final String INST_PAY_DELETE_BENEFICIARY_VALIDATE_OTP = ROOT_URL + BuildConfig.INST_PAY_DELETE_BENEFICIARY_VALIDATE_OTP;
    public static final String INST_PAY_REMITTER_VALIDATE_OTP = ROOT_URL + BuildConfig.INST_PAY_REMITTER_VALIDATE_OTP;
    public static final String INSTANTPAY_BANKS = ROOT_URL + BuildConfig.INSTANTPAY_BANKS;
    public static final String INST_PAY_ADD_BENEFICIARY = ROOT_URL + BuildConfig.INST_PAY_ADD_BENEFICIARY;
    public static final String INST_PAY_ACCOUNT_VERIFICATION = ROOT_URL + BuildConfig.INST_PAY_ACCOUNT_VERIFICATION;
    public static final String INST_PAY_DMT_CHARGES = ROOT_URL + BuildConfig.INST_PAY_DMT_CHARGES;

    public static final String INST_PAY_FUND_TRANSFER = ROOT_URL + BuildConfig.INST_PAY_FUND_TRANSFER;

    /**
     * GET_DMT_CHARGES is independent of the prefixed charge constants in the block above and of
     * those later in the file. Each resolves to its own build-time suffix.
     */
    public static final String GET_DMT_CHARGES = ROOT_URL + BuildConfig.GET_DMT_CHARGES;
    public static final String DMT_TRANSACTION_HISTORY = ROOT_URL + BuildConfig.DMT_TRANSACTION_HISTORY;
    public static final String DMT_MY_EARNING = ROOT_URL + BuildConfig.DMT_MY_EARNING;

    public static final String UPI_GATEWAY_ORDER = ROOT_URL + BuildConfig.UPI_GATEWAY_ORDER;

    public static final String GET_RETAILER_DETAILS = ROOT_URL + BuildConfig.GET_RETAILER_DETAILS;

    public static final String RT_TO_RT_TRANSFER = ROOT_URL + BuildConfig.RT_TO_RT_TRANSFER;
    public static final String IPT_REPORT = ROOT_URL + BuildConfig.IPT_REPORT;

    public static final String GENERATE_AADHAAR_OTP = ROOT_URL + BuildConfig.GENERATE_AADHAAR_OTP;
    public static final String VERIFY_AADHAAR_OTP = ROOT_URL + BuildConfig.VERIFY_AADHAAR_OTP;
    public static final String EMAIL_OTP_SETTING = ROOT_URL + BuildConfig.EMAIL_OTP_SETTING;
    public static final String GET_ISSUE_LIST = ROOT_URL + BuildConfig.GET_ISSUE_LIST;
    public static final String VALIDATE_GOOGLE_EMAIL = ROOT_URL + BuildConfig.VALIDATE_GOOGLE_EMAIL;
    public static final String REGISTER_GOOGLE_USER = ROOT_URL + BuildConfig.REGISTER_GOOGLE_USER;
    public static final String GET_STATES = ROOT_URL + BuildConfig.GET_STATES;

    public static final String CASHFREE_GENERATE_ORDER_ID = ROOT_URL + BuildConfig.CASHFREE_GENERATE_ORDER_ID;
    public static final String CASHFREE_TOKEN = ROOT_URL + BuildConfig.CASHFREE_TOKEN;
    public static final String GENERATE_CASHFREE_VPA = ROOT_URL + BuildConfig.GENERATE_CASHFREE_VPA;
    public static final String CASHFREE_QR = ROOT_URL + BuildConfig.CASHFREE_QR;

    public static final String MARK_FUND_PAID = ROOT_URL + BuildConfig.MARK_FUND_PAID;
    public static final String OPERATOR_REPORT = ROOT_URL + BuildConfig.OPERATOR_REPORT;
    public static final String PAY2NEW_INSTANTPAY_BANKS = ROOT_URL + BuildConfig.PAY2NEW_INSTANTPAY_BANKS;
    public static final String PAY2NEW_INSTANTPAY_AEPS = ROOT_URL + BuildConfig.PAY2NEW_INSTANTPAY_AEPS;

    /**
     * The ten constants in this block share a name prefix that exists only in the Java
     * identifiers. Their values differ from one another only through their own BuildConfig
     * suffixes.
     */
    public static final String PAY2NEW_DMT_REMITTER_PROFILE = ROOT_URL + BuildConfig.PAY2NEW_DMT_REMITTER_PROFILE;
    public static final String PAY2NEW_DMT_DELETE_BENEFICIARY = ROOT_URL + BuildConfig.PAY2NEW_DMT_DELETE_BENEFICIARY;
    public static final String PAY2NEW_DMT_REMITTER_REGISTRATION = ROOT_URL + BuildConfig.PAY2NEW_DMT_REMITTER_REGISTRATION;
    public static final String PAY2NEW_DMT_OTP_VERIFICATION = ROOT_URL + BuildConfig.PAY2NEW_DMT_OTP_VERIFICATION;
    public static final String PAY2NEW_DMT_BANK_LIST = ROOT_URL + BuildConfig.PAY2NEW_DMT_BANK_LIST;
    public static final String PAY2NEW_DMT_BENEFICIARY_REGISTRATION = ROOT_URL + BuildConfig.PAY2NEW_DMT_BENEFICIARY_REGISTRATION;
    public static final String PAY2NEW_CALCULATE_DMT_CHARGES = ROOT_URL + BuildConfig.PAY2NEW_CALCULATE_DMT_CHARGES;
    public static final String PAY2NEW_DMT_TRANSFER = ROOT_URL + BuildConfig.PAY2NEW_DMT_TRANSFER;
    public static final String PAY2NEW_AC_VERIFICATION_CHARGES = ROOT_URL + BuildConfig.PAY2NEW_AC_VERIFICATION_CHARGES;
    public static final String PAY2NEW_DMT_ACCOUNT_VALIDATION = ROOT_URL + BuildConfig.PAY2NEW_DMT_ACCOUNT_VALIDATION;

    public static final String AEPS_TRANSACTION_HISTORY = ROOT_URL + BuildConfig.AEPS_TRANSACTION_HISTORY;
    public static final String DMT_WALLET_SUMMARY = ROOT_URL + BuildConfig.DMT_WALLET_SUMMARY;
    public static final String AEPS_WALLET_SUMMARY = ROOT_URL + BuildConfig.AEPS_WALLET_SUMMARY;
    public static final String AEPS_RECHARGE_SETTLEMENT = ROOT_URL + BuildConfig.AEPS_RECHARGE_SETTLEMENT;

    public static final String PAY2NEW_AEPS_BENEFICIARIES = ROOT_URL + BuildConfig.PAY2NEW_AEPS_BENEFICIARIES;
    public static final String PAY2NEW_AEPS_DELETE_BENEFICIARY = ROOT_URL + BuildConfig.PAY2NEW_AEPS_DELETE_BENEFICIARY;
    public static final String PAY2NEW_AEPS_ADD_BENEFICIARY = ROOT_URL + BuildConfig.PAY2NEW_AEPS_ADD_BENEFICIARY;
    public static final String PAY2NEW_AEPS_SETTLEMENT = ROOT_URL + BuildConfig.PAY2NEW_AEPS_SETTLEMENT;

    /**
     * The seven lines here, like every constant in the class, are fixed strings. This class fills
     * in no per-request value, so if a request needs an identifier or query value, the code here
     * does not add it.
     */
    public static final String GET_UTI_STATUS = ROOT_URL + BuildConfig.GET_UTI_STATUS;
    public static final String VALIDATE_UTI_REGISTRATION = ROOT_URL + BuildConfig.VALIDATE_UTI_REGISTRATION;
    public static final String UTI_COUPON_COUNT = ROOT_URL + BuildConfig.UTI_COUPON_COUNT;
    public static final String UTI_COUPONS = ROOT_URL + BuildConfig.UTI_COUPONS;
    public static final String UTI_APPLY_COUPON = ROOT_URL + BuildConfig.UTI_APPLY_COUPON;
    public static final String UTI_COUPON_DATA = ROOT_URL + BuildConfig.UTI_COUPON_DATA;
    public static final String UTI_REGISTRATION = ROOT_URL + BuildConfig.UTI_REGISTRATION;

    public static final String GET_AC_ACTIVATION_CHARGES = ROOT_URL + BuildConfig.GET_AC_ACTIVATION_CHARGES;
    public static final String GET_AC_STATUS = ROOT_URL + BuildConfig.GET_AC_STATUS;
    public static final String ACTIVATE_ACCOUNT = ROOT_URL + BuildConfig.ACTIVATE_ACCOUNT;

    /**
     * Named as a QR string, but the value is ROOT_URL plus a suffix like every other entry, so it
     * addresses an endpoint rather than holding QR content. GET_QR_API_STRING at the end is built
     * the same way.
     */
    public static final String ICICI_QR_STRING = ROOT_URL + BuildConfig.ICICI_QR_STRING;
    public static final String ICICI_COLLECT_PAY = ROOT_URL + BuildConfig.ICICI_COLLECT_PAY;

    public static final String GET_PAY_U_MONEY_PARAMS = ROOT_URL + BuildConfig.GET_PAY_U_MONEY_PARAMS;

    public static final String GET_PAN_APPLICATION_URL = ROOT_URL + BuildConfig.GET_PAN_APPLICATION_URL;
    public static final String GET_AMOUNT_SETTING = ROOT_URL + BuildConfig.GET_AMOUNT_SETTING;

    public static final String CASHBACK_OFFERS = ROOT_URL + BuildConfig.CASHBACK_OFFERS;
    public static final String UTI_DETAILS = ROOT_URL + BuildConfig.UTI_DETAILS;
    public static final String EKO_GET_CUSTOMER_INFORMATION = ROOT_URL + BuildConfig.EKO_GET_CUSTOMER_INFORMATION;
    public static final String DTH_BROWSE_PLAN = ROOT_URL + BuildConfig.DTH_BROWSE_PLAN;

    public static final String EKO_CUSTOMER_REGISTRATION = ROOT_URL + BuildConfig.EKO_CUSTOMER_REGISTRATION;
    public static final String EKO_GET_RECIPIENTS = ROOT_URL + BuildConfig.EKO_GET_RECIPIENTS;
    public static final String EKO_BANKS = ROOT_URL + BuildConfig.EKO_BANKS;
    public static final String EKO_ADD_RECIPIENT = ROOT_URL + BuildConfig.EKO_ADD_RECIPIENT;
    public static final String EKO_ACCOUNT_VERIFICATION = ROOT_URL + BuildConfig.EKO_ACCOUNT_VERIFICATION;
    public static final String EKO_CALCULATE_DMT_CHARGES = ROOT_URL + BuildConfig.EKO_CALCULATE_DMT_CHARGES;
    public static final String EKO_MONEY_TRANSFER = ROOT_URL + BuildConfig.EKO_MONEY_TRANSFER;
    public static final String EKO_VERIFY_OTP = ROOT_URL + BuildConfig.EKO_VERIFY_OTP;
    public static final String EKO_RESEND_OTP = ROOT_URL + BuildConfig.EKO_RESEND_OTP;
    public static final String EKO_AEPS_DETAILS = ROOT_URL + BuildConfig.EKO_AEPS_DETAILS;
    public static final String AEPS_TXN_CHECK_STATUS = ROOT_URL + BuildConfig.AEPS_TXN_CHECK_STATUS;
    public static final String EKO_AEPS_BENEFICIARIES = ROOT_URL + BuildConfig.EKO_AEPS_BENEFICIARIES;
    public static final String EKO_AEPS_ADD_BENEFICIARY = ROOT_URL + BuildConfig.EKO_AEPS_ADD_BENEFICIARY;
    public static final String EKO_AEPS_SETTLEMENT = ROOT_URL + BuildConfig.EKO_AEPS_SETTLEMENT;

    /**
     * OFFLINE_BANK_TRANSFER and its _REPORT sibling are two separate fields, not a base with a
     * word appended. Editing the first suffix does not move the report address.
     */
    public static final String OFFLINE_BANK_TRANSFER = ROOT_URL + BuildConfig.OFFLINE_BANK_TRANSFER;
    public static final String OFFLINE_BANK_TRANSFER_REPORT = ROOT_URL + BuildConfig.OFFLINE_BANK_TRANSFER_REPORT;
    public static final String RECHARGE_DATA = ROOT_URL + BuildConfig.RECHARGE_DATA;
    public static final String QR_COLLECTION_COUNT = ROOT_URL + BuildConfig.QR_COLLECTION_COUNT;
    public static final String GET_CHART_DATA = ROOT_URL + BuildConfig.GET_CHART_DATA;
    public static final String QR_COLLECTION_REPORT = ROOT_URL + BuildConfig.QR_COLLECTION_REPORT;

    public static final String IFT_CHARGES = ROOT_URL + BuildConfig.IFT_CHARGES;
    public static final String INTERNAL_FUND_TRANSFER = ROOT_URL + BuildConfig.INTERNAL_FUND_TRANSFER;

    public static final String EKO_DMT_OPERATORS = ROOT_URL + BuildConfig.EKO_DMT_OPERATORS;

    public static final String OTT_PLANS = ROOT_URL + BuildConfig.OTT_PLANS;
    public static final String GET_VIP_NUMBERS = ROOT_URL + BuildConfig.GET_VIP_NUMBERS;
    public static final String DTH_BOX_PACKAGES = ROOT_URL + BuildConfig.DTH_BOX_PACKAGES;
    public static final String DTH_SETTOP_BOX = ROOT_URL + BuildConfig.DTH_SETTOP_BOX;

    /**
     * Nine entries share this prefix. Nothing else in the class refers to any of them, so removing
     * one affects only code that names that constant.
     */
    public static final String NETLINK_GET_SENDER_INFO = ROOT_URL + BuildConfig.NETLINK_GET_SENDER_INFO;
    public static final String NETLINK_GET_BENEFICIARIES = ROOT_URL + BuildConfig.NETLINK_GET_BENEFICIARIES;
    public static final String NETLINK_DELETE_BENE = ROOT_URL + BuildConfig.NETLINK_DELETE_BENE;
    public static final String NETLINK_GET_BANKS = ROOT_URL + BuildConfig.NETLINK_GET_BANKS;
    public static final String NETLINK_ADD_BENEFICIARY = ROOT_URL + BuildConfig.NETLINK_ADD_BENEFICIARY;
    public static final String NETLINK_ACCOUNT_VERIFICATION = ROOT_URL + BuildConfig.NETLINK_ACCOUNT_VERIFICATION;
    public static final String NETLINK_CALCULATE_DMT_CHARGES = ROOT_URL + BuildConfig.NETLINK_CALCULATE_DMT_CHARGES;
    public static final String NETLINK_MONEY_TRANSFER = ROOT_URL + BuildConfig.NETLINK_MONEY_TRANSFER;
    public static final String NETLINK_SENDER_REGISTRATION = ROOT_URL + BuildConfig.NETLINK_SENDER_REGISTRATION;

    public static final String SETTLEMENT_TRANSFER = ROOT_URL + BuildConfig.SETTLEMENT_TRANSFER;
    public static final String CUSTOMER_ACCESS_CODES = ROOT_URL + BuildConfig.CUSTOMER_ACCESS_CODES;
    public static final String GET_ACTIVE_REQUESTS = ROOT_URL + BuildConfig.GET_ACTIVE_REQUESTS;
    public static final String SERVICE_ACTIVATION_REQUEST = ROOT_URL + BuildConfig.SERVICE_ACTIVATION_REQUEST;
    /**
     * Built like every endpoint, so this is an address on the API root, not the social-media links
     * themselves. The single-link entry further down follows the same pattern.
     */
    public static final String SOCIAL_MEDIA_LINKS = ROOT_URL + BuildConfig.SOCIAL_MEDIA_LINKS;
    public static final String PAYMENT_LINK = ROOT_URL + BuildConfig.PAYMENT_LINK;

    public static final String YES_BANK_INTENT = ROOT_URL + BuildConfig.YES_BANK_INTENT;

    public static final String FINGPAY_SEND_OTP = ROOT_URL + BuildConfig.FINGPAY_SEND_OTP;
    public static final String FINGPAY_VALIDATE_OTP = ROOT_URL + BuildConfig.FINGPAY_VALIDATE_OTP;
    public static final String FINGPAY_BIOMETRIC_EKYC = ROOT_URL + BuildConfig.FINGPAY_BIOMETRIC_EKYC;
    public static final String CUSTOMER_AUTH = ROOT_URL + BuildConfig.CUSTOMER_AUTH;
    public static final String FINGPAY_AEPS_BANKS = ROOT_URL + BuildConfig.FINGPAY_AEPS_BANKS;
    public static final String FINGPAY_AADHAAR_PAY_BANKS = ROOT_URL + BuildConfig.FINGPAY_AADHAAR_PAY_BANKS;
    public static final String FINGPAY_AEPS = ROOT_URL + BuildConfig.FINGPAY_AEPS;

    public static final String NETLINK_UPI_TRANSFER = ROOT_URL + BuildConfig.NETLINK_UPI_TRANSFER;
    public static final String HDFC_BANK_INTENT = ROOT_URL + BuildConfig.HDFC_BANK_INTENT;
    public static final String DMT_FUND_TRANSFER = ROOT_URL + BuildConfig.DMT_FUND_TRANSFER;
    public static final String FINGPAY_CMS_CONFIG = ROOT_URL + BuildConfig.FINGPAY_CMS_CONFIG;

    public static final String YOUTUBE_LINK = ROOT_URL + BuildConfig.YOUTUBE_LINK;

    public static final String INTENT_RECHARGE_PAYMENT = ROOT_URL + BuildConfig.INTENT_RECHARGE_PAYMENT;

    /**
     * The three entries here differ only in their suffix fields. The count and the list addresses
     * are separate strings, not one base with a parameter.
     */
    public static final String DTH_WRONG_RECHARGE = ROOT_URL + BuildConfig.DTH_WRONG_RECHARGE;
    public static final String DTH_WRONG_RECHARGE_COUNT = ROOT_URL + BuildConfig.DTH_WRONG_RECHARGE_COUNT;
    public static final String DTH_WRONG_RECHARGE_LIST = ROOT_URL + BuildConfig.DTH_WRONG_RECHARGE_LIST;

    public static final String OFFER_DETAILS = ROOT_URL + BuildConfig.OFFER_DETAILS;

    public static final String OPERATOR_SEARCH = ROOT_URL + BuildConfig.OPERATOR_SEARCH;
    public static final String CMS_TRANSACTION_HISTORY = ROOT_URL + BuildConfig.CMS_TRANSACTION_HISTORY;
    public static final String UPI_ALL_ORDER = ROOT_URL + BuildConfig.UPI_ALL_ORDER;
    public static final String UPI_ALL_QR = ROOT_URL + BuildConfig.UPI_ALL_QR;
    public static final String UPI_ALL_STATUS_CHECK = ROOT_URL + BuildConfig.UPI_ALL_STATUS_CHECK;

    public static final String NSDL_PAN_URL = ROOT_URL + BuildConfig.NSDL_PAN_URL;
    public static final String NSDL_PAN_STATUS_CHECK = ROOT_URL + BuildConfig.NSDL_PAN_STATUS_CHECK;

    /**
     * WATER_PARK_BANNERS uses ROOT_URL, unlike WATER_PARK_IMAGE_PATH near the top, which uses
     * IMAGE_PATH. The two can therefore sit on different hosts, and changing one base leaves the
     * other untouched.
     */
    public static final String WATER_PARK_BANNERS = ROOT_URL + BuildConfig.WATER_PARK_BANNERS;
    public static final String WATER_PARK_BOOKING_HISTORY = ROOT_URL + BuildConfig.WATER_PARK_BOOKING_HISTORY;
    public static final String PAY2NEW_AEPS_LOGIN_INSTRUCTIONS = ROOT_URL + BuildConfig.PAY2NEW_AEPS_LOGIN_INSTRUCTIONS;
    public static final String PAY2NEW_AEPS_LOGIN = ROOT_URL + BuildConfig.PAY2NEW_AEPS_LOGIN;
    public static final String QR_ACTIVATION_CHARGES = ROOT_URL + BuildConfig.QR_ACTIVATION_CHARGES;
    public static final String PHONEPE_REQUEST = ROOT_URL + BuildConfig.PHONEPE_REQUEST;
    public static final String AMOUNT_WISE_COMMISSION = ROOT_URL + BuildConfig.AMOUNT_WISE_COMMISSION;
    public static final String GENERATE_OTP = ROOT_URL + BuildConfig.GENERATE_OTP;
    public static final String TEZ_GATEWAY_ORDER = ROOT_URL + BuildConfig.TEZ_GATEWAY_ORDER;

    public static final String PAY2NEW_DMT_REMITTER_KYC = ROOT_URL + BuildConfig.PAY2NEW_DMT_REMITTER_KYC;
    public static final String PAY2NEW_DMT_BENEFICIARY_REGISTRATION_OTP = ROOT_URL + BuildConfig.PAY2NEW_DMT_BENEFICIARY_REGISTRATION_OTP;
    public static final String PAY2NEW_DMT_DELETE_BENEFICIARY_OTP = ROOT_URL + BuildConfig.PAY2NEW_DMT_DELETE_BENEFICIARY_OTP;
    public static final String PAY2NEW_TXN_OTP = ROOT_URL + BuildConfig.PAY2NEW_TXN_OTP;

    public static final String INSPAY_INCOMPLETE_URL = ROOT_URL + BuildConfig.INSPAY_INCOMPLETE_URL;
    public static final String INSPAY_GENERATE_URL = ROOT_URL + BuildConfig.INSPAY_GENERATE_URL;

    public static final String PAPERLESS_PAN_URL = ROOT_URL + BuildConfig.PAPERLESS_PAN_URL;

    /**
     * The class ends here. A new endpoint can go anywhere below ROOT_URL, written as ROOT_URL plus
     * a BuildConfig field of the same name, following the pattern every preceding endpoint line
     * keeps.
     */
    public static final String GET_QR_API_STRING = ROOT_URL + BuildConfig.GET_QR_API_STRING;
    public static final String VERIFY_UTR_NUMBER = ROOT_URL + BuildConfig.VERIFY_UTR_NUMBER;
}
