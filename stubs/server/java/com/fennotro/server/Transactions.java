/*
 * Stand-in for the app maker's backend (which cannot be had here): the customers' transaction
 * records, shared by the areas that write them and the reports that list them.
 */
package com.fennotro.server;

import org.json.JSONObject;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Two kinds of record, each newest last in its list:
 * <ul>
 * <li>{@link Recharge}: a recharge or bill payment, under the keys the app's transaction history,
 * recent recharges and receipts read (reports/TransactionHistory, data/GetRecentRecharges);
 * status is the app's data/TransactionStatus code ("1" success, "2" failed, "3" pending,
 * "4" refund, "5" request).</li>
 * <li>{@link Payment}: money put into a wallet - a fund request to the admin or an add-money
 * payment (UPI, gateway, virtual account) - under the keys of reports/FundRequestSummary; status
 * is the app's data/FundRequestStatus name (PROCESSING, APPROVED, REJECTED, FAILED) and
 * payment_mode its code (1 cash ... 6 UPI, 8 UPI app, 10 UPI payment, 11 QR, 12 gateway).</li>
 * </ul>
 * Get the one instance with {@link #of(Store)}; change records only while holding the Store lock
 * (handlers always do).
 */
public final class Transactions {

    public static final String SUCCESS = "1";
    public static final String FAILED = "2";
    public static final String PENDING = "3";
    public static final String REFUND = "4";

    public static final String PROCESSING = "PROCESSING";
    public static final String APPROVED = "APPROVED";
    public static final String REJECTED = "REJECTED";
    public static final String PAYMENT_FAILED = "FAILED";

    /** One recharge or bill payment. */
    public static final class Recharge {
        public final String rechargeId;
        public final String txnId;
        public final String customerId;
        public final String serviceId;
        public final String service;
        public final String operatorId;
        public final String operatorName;
        public final String icon;
        public final String number;
        public final String circleId;
        public final String circleName;
        public final BigDecimal amount;
        public final LocalDateTime date;
        /** Extra values of the operator's form (optional1 ... optional4) and the bill paid, if any. */
        public final JSONObject extras;
        String status;
        String operatorReference = "";
        String apiMessage = "";
        String customerName = "";
        String promocodeId = "";
        BigDecimal commission = BigDecimal.ZERO;
        BigDecimal cashback = BigDecimal.ZERO;

        Recharge(String rechargeId, String customerId, String serviceId, String service, String operatorId,
                 String operatorName, String icon, String number, String circleId, String circleName,
                 BigDecimal amount, LocalDateTime date, JSONObject extras) {
            this.rechargeId = rechargeId;
            this.txnId = "RCH" + rechargeId;
            this.customerId = customerId;
            this.serviceId = serviceId;
            this.service = service;
            this.operatorId = operatorId;
            this.operatorName = operatorName;
            this.icon = icon;
            this.number = number;
            this.circleId = circleId;
            this.circleName = circleName;
            this.amount = amount;
            this.date = date;
            this.extras = extras == null ? new JSONObject() : extras;
            this.status = PENDING;
        }

        public String status() {
            return status;
        }

        public String operatorReference() {
            return operatorReference;
        }

        public String apiMessage() {
            return apiMessage;
        }

        public String promocodeId() {
            return promocodeId;
        }

        public BigDecimal commission() {
            return commission;
        }

        public BigDecimal cashback() {
            return cashback;
        }

        public Recharge status(String status, String operatorReference, String apiMessage) {
            this.status = status;
            this.operatorReference = operatorReference == null ? "" : operatorReference;
            this.apiMessage = apiMessage == null ? "" : apiMessage;
            return this;
        }

        public Recharge customerName(String name) {
            this.customerName = name == null ? "" : name;
            return this;
        }

        public Recharge promocode(String promocodeId, BigDecimal cashback) {
            this.promocodeId = promocodeId == null ? "" : promocodeId;
            this.cashback = cashback == null ? BigDecimal.ZERO : cashback;
            return this;
        }

        public Recharge commission(BigDecimal commission) {
            this.commission = commission == null ? BigDecimal.ZERO : commission;
            return this;
        }

        /**
         * recharge_id, txn_id, service_id, service, operator_id, operator_name, icon, number,
         * circle_id, circle_name, recharge_amount, recharge_date (yyyy-MM-dd HH:mm:ss), status,
         * operator_reference, api_message, customer_name, optional1..4, commission, cashback,
         * promocode_id.
         */
        public JSONObject toJson() {
            JSONObject o = Json.obj("recharge_id", rechargeId, "txn_id", txnId, "service_id", serviceId,
                    "service", service, "operator_id", operatorId, "operator_name", operatorName, "icon", icon,
                    "number", number, "circle_id", circleId, "circle_name", circleName, "recharge_amount", amount,
                    "recharge_date", Store.format(date), "status", status, "operator_reference", operatorReference,
                    "api_message", apiMessage, "customer_name", customerName, "commission", commission,
                    "cashback", cashback, "promocode_id", promocodeId);
            for (String key : new String[]{"optional1", "optional2", "optional3", "optional4"}) {
                Json.put(o, key, Json.str(extras, key));
            }
            return o;
        }
    }

    /** One fund request or add-money payment. */
    public static final class Payment {
        public final String id;
        public final String customerId;
        /** What made it: "fund_request", "upi", "razorpay", "upi_gateway", "virtual_account". */
        public final String source;
        public final String wallet;
        public final BigDecimal amount;
        public final String paymentMode;
        public final String utrNumber;
        public final String fromBankId;
        public final String fromBank;
        public final String toBankId;
        public final String toBank;
        public final String paymentDate;
        public final String remark;
        public final LocalDateTime requestDate;
        /** Anything else the source keeps (UPI ids, the slip's file name ...). */
        public final JSONObject extras;
        String status = PROCESSING;
        LocalDateTime processDate;
        String adminRemark = "";

        Payment(String id, String customerId, String source, String wallet, BigDecimal amount, String paymentMode,
                String utrNumber, String fromBankId, String fromBank, String toBankId, String toBank,
                String paymentDate, String remark, LocalDateTime requestDate, JSONObject extras) {
            this.id = id;
            this.customerId = customerId;
            this.source = source;
            this.wallet = wallet;
            this.amount = amount;
            this.paymentMode = paymentMode;
            this.utrNumber = utrNumber;
            this.fromBankId = fromBankId;
            this.fromBank = fromBank;
            this.toBankId = toBankId;
            this.toBank = toBank;
            this.paymentDate = paymentDate;
            this.remark = remark;
            this.requestDate = requestDate;
            this.extras = extras == null ? new JSONObject() : extras;
        }

        public String status() {
            return status;
        }

        public LocalDateTime processDate() {
            return processDate;
        }

        public String adminRemark() {
            return adminRemark;
        }

        /** Sets the final status (APPROVED, REJECTED, FAILED) with the time it was decided. */
        public Payment settle(String status, LocalDateTime when, String adminRemark) {
            this.status = status;
            this.processDate = when;
            this.adminRemark = adminRemark == null ? "" : adminRemark;
            return this;
        }

        /**
         * id, utr_number, amount, from_bank, to_bank, status, request_date, payment_mode,
         * process_date (JSON null until decided), remark, payment_date (yyyy-MM-dd), wallet,
         * source, admin_remark.
         */
        public JSONObject toJson() {
            return Json.obj("id", id, "utr_number", utrNumber, "amount", amount, "from_bank", fromBank,
                    "to_bank", toBank, "status", status, "request_date", Store.format(requestDate),
                    "payment_mode", paymentMode,
                    "process_date", processDate == null ? JSONObject.NULL : Store.format(processDate),
                    "remark", remark, "payment_date", paymentDate, "wallet", wallet, "source", source,
                    "admin_remark", adminRemark);
        }
    }

    private final List<Recharge> recharges = new ArrayList<>();
    private final List<Payment> payments = new ArrayList<>();

    private Transactions() {
    }

    /** The store's records. */
    public static Transactions of(Store store) {
        return store.state("transactions", Transactions::new);
    }

    /** A new pending recharge or bill payment, numbered from the store's "recharge" sequence. */
    public Recharge addRecharge(Store store, String customerId, String serviceId, String service, String operatorId,
                                String operatorName, String icon, String number, String circleId, String circleName,
                                BigDecimal amount, JSONObject extras) {
        Recharge r = new Recharge(String.valueOf(1000 + store.next("recharge")), customerId, serviceId, service,
                operatorId, operatorName, icon, number, circleId, circleName, amount, store.now(), extras);
        recharges.add(r);
        return r;
    }

    /** Every recharge, oldest first. */
    public List<Recharge> recharges() {
        return Collections.unmodifiableList(recharges);
    }

    /** The customer's recharges and bill payments, newest first. */
    public List<Recharge> recharges(String customerId) {
        List<Recharge> out = new ArrayList<>();
        for (int i = recharges.size() - 1; i >= 0; i--) {
            if (recharges.get(i).customerId.equals(customerId)) {
                out.add(recharges.get(i));
            }
        }
        return out;
    }

    /** The recharge with this recharge_id or txn_id, or null. */
    public Recharge recharge(String id) {
        for (Recharge r : recharges) {
            if (r.rechargeId.equals(id) || r.txnId.equals(id)) {
                return r;
            }
        }
        return null;
    }

    /** A new payment record in PROCESSING, numbered from the store's "payment" sequence. */
    public Payment addPayment(Store store, String customerId, String source, String wallet, BigDecimal amount,
                              String paymentMode, String utrNumber, String fromBankId, String fromBank,
                              String toBankId, String toBank, String paymentDate, String remark, JSONObject extras) {
        Payment p = new Payment(String.valueOf(store.next("payment")), customerId, source, wallet, amount,
                paymentMode, utrNumber, fromBankId, fromBank, toBankId, toBank, paymentDate, remark, store.now(),
                extras);
        payments.add(p);
        return p;
    }

    /** Every payment record, oldest first. */
    public List<Payment> payments() {
        return Collections.unmodifiableList(payments);
    }

    /** The customer's fund requests and add-money payments, newest first. */
    public List<Payment> payments(String customerId) {
        List<Payment> out = new ArrayList<>();
        for (int i = payments.size() - 1; i >= 0; i--) {
            if (payments.get(i).customerId.equals(customerId)) {
                out.add(payments.get(i));
            }
        }
        return out;
    }

    public Payment payment(String id) {
        for (Payment p : payments) {
            if (p.id.equals(id)) {
                return p;
            }
        }
        return null;
    }
}
