/*
 * Stand-in for the app maker's backend (which cannot be had here): the reports and settings tabs
 * (history, wallet summary, commission and sales reports, member reports, fund transfer to members,
 * disputes, own bank accounts, company banks, customer care, commission packages, rewards, help)
 * and the account extras (profile update with KYC documents, cashback offers, operator search).
 */
package com.fennotro.server;

import com.fennotro.BuildConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Every report is computed from the records the other endpoints write: the wallet ledgers, the
 * {@link Transactions} recharges and payments, the DMT transfers ("dmt_transactions") and the
 * customers (a member's parent_id names its distributor). Kept here:
 * <ul>
 * <li>member fund transfers ("member_fund_transfers"): FUND_TRANSFER_URL moves money between a
 * distributor's and a member's main wallets (type 4 ledger rows on both sides);</li>
 * <li>disputes ("disputes", status PENDING until {@link #processDispute}) on a recharge or, with
 * dispute_type "2", a DMT transfer; the issues come from "dispute_issues";</li>
 * <li>commission packages ("commission_packages", one row per operator in
 * "package_commissions"): a member registered on a package earns that package's commission on
 * each operator; anyone else earns operator_details.commission percent. The distributor above a
 * member earns the difference between its own commission and the member's (see
 * {@link #commission} and {@link #creditUpline}, called when a recharge succeeds);</li>
 * <li>own bank accounts (the shared "customer_banks"), profile fields and KYC uploads
 * ("kyc_uploads"; kyc_status turns "1" with {@link #verifyKyc}).</li>
 * </ul>
 * Read-only seed tables: "dispute_issues", "customer_care_numbers", "help_videos",
 * "cashback_offers", and the "reports" settings (package_limit, member_commission_type).
 * Dates in requests are yyyy-MM-dd ("" = open); dates in replies yyyy-MM-dd HH:mm:ss.
 */
public final class ReportsEndpoints implements Endpoints {

    // data/TransactionType codes read or written here
    static final int FUND_TRANSFER = 4;
    static final int CASHBACK = 8;
    static final int REFER_INCOME = 39;

    // data/CommissionType, data/ValueType, data/CommissionStatus
    static final String COMMISSION = "1";
    static final String SURCHARGE = "2";
    static final String FLAT = "1";
    static final String PERCENT = "2";
    static final String ACTIVE = "1";
    static final String DEACTIVE = "2";

    // data/AccessCode
    static final String FUND_CREDIT = "201";
    static final String FUND_DEBIT = "202";
    static final String EDIT_PACKAGE = "72";
    static final String CREATE_PACKAGE = "73";

    // data/DisputeStatus
    static final String DISPUTE_PENDING = "PENDING";
    static final String DISPUTE_PROCESSED = "PROCESSED";

    /** DTH in the "services" table. */
    static final String DTH_SERVICE = "4";

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final Pattern IFSC = Pattern.compile("[A-Z]{4}0[A-Z0-9]{6}");
    private static final Pattern ACCOUNT = Pattern.compile("[0-9]{9,18}");
    private static final Pattern AADHAAR = Pattern.compile("[2-9][0-9]{11}");
    private static final Pattern PAN = Pattern.compile("[A-Z]{5}[0-9]{4}[A-Z]");
    private static final Pattern GST = Pattern.compile("[0-9]{2}[A-Z]{5}[0-9]{4}[A-Z][1-9A-Z]Z[0-9A-Z]");
    private static final Pattern PINCODE = Pattern.compile("[1-9][0-9]{5}");
    private static final int MAX_PACKAGE_NAME = 25;

    /** The KYC files of UPDATE_PROFILE_URL: multipart field, customer field, file name part. */
    private static final String[][] KYC_FILES = {
            {"aadhar_file", "aadhaar_file", "aadhaar"}, {"aadhaar_back_file", "aadhaar_back_file", "aadhaar_back"},
            {"pan_file", "pan_file", "pan"}, {"photo_file", "photo_file", "photo"}};

    @Override
    public void register(Routes routes) {
        // reports
        routes.session(BuildConfig.TRANSACTION_HISTORY_URL, this::transactionHistory);
        routes.session(BuildConfig.TRANSACTION_REPORT, this::transactionReport);
        routes.session(BuildConfig.WALLET_SUMMARY_URL, this::walletSummary);
        routes.session(BuildConfig.COMMISSION_REPORT_URL, this::commissionReport);
        routes.session(BuildConfig.FUND_REQUEST_SUMMARY_URL, this::fundRequestSummary);
        routes.session(BuildConfig.EARNINGS_URL, this::earnings);
        routes.session(BuildConfig.SALES_REPORT, this::salesReport);
        routes.session(BuildConfig.RECHARGE_REPORT, this::rechargeReport);
        routes.session(BuildConfig.MEMBER_LIST_URL, this::memberList);
        routes.session(BuildConfig.MEMBER_REPORT, this::memberReport);
        routes.session(BuildConfig.NEW_PAYMENT_HISTORY, this::memberTopups);
        routes.session(BuildConfig.MEMBER_CREDIT_DEBIT_REPORT, call -> creditDebit(call, false));
        routes.session(BuildConfig.SELF_CREDIT_DEBIT_REPORT, call -> creditDebit(call, true));
        routes.session(BuildConfig.FUND_TRANSFER_URL, this::fundTransfer);
        // disputes
        routes.session(BuildConfig.GET_ISSUE_LIST, this::issues);
        routes.session(BuildConfig.CHECK_TXN_ID, this::checkTxnId);
        routes.session(BuildConfig.DISPUTE_URL, this::dispute);
        routes.session(BuildConfig.DISPUTE_SUMMARY_URL, this::disputeSummary);
        // settings
        routes.session(BuildConfig.MY_COMMISSION_URL, this::myCommission);
        routes.session(BuildConfig.ADMIN_BANK_DETAILS_LIST, this::adminBanks);
        routes.session(BuildConfig.GET_ALL_BANKS, this::allBanks);
        routes.session(BuildConfig.ADD_BANK, this::addBank);
        routes.session(BuildConfig.DTH_CUSTOMER_CARE, this::customerCare);
        routes.session(BuildConfig.GET_REWARDS, this::rewards);
        routes.session(BuildConfig.YOUTUBE_LINK, this::helpVideos);
        routes.page("help", ReportsEndpoints::helpPage);
        // commission packages and member registration
        routes.session(BuildConfig.GET_DT_PACKAGES, this::packages);
        routes.session(BuildConfig.CREATE_PACKAGE, this::createPackage);
        routes.session(BuildConfig.GET_PACKAGE_DETAILS, this::packageDetails);
        routes.session(BuildConfig.UPDATE_PACKAGE, this::updatePackage);
        routes.session(BuildConfig.GET_PACKAGES, this::packagesOfType);
        routes.session(BuildConfig.GET_MEMBER_COMMISSION_TYPE, this::memberCommissionType);
        // account extras
        routes.session(BuildConfig.UPDATE_PROFILE_URL, this::updateProfile);
        routes.session(BuildConfig.CASHBACK_OFFERS, this::cashbackOffers);
        routes.session(BuildConfig.OPERATOR_SEARCH, this::operatorSearch);
    }

    // =====================================================================================
    // Transaction history and reports
    // =====================================================================================

    /**
     * {id, number? | recharge_id?}: the caller's recharges and bill payments, newest first, as
     * Transactions.Recharge.toJson; number narrows to numbers containing it, recharge_id to that one.
     */
    private Object transactionHistory(Call call) {
        Customer c = call.customer();
        if (call.has("id") && !call.str("id").equals(c.id())) {
            return new JSONArray();
        }
        return rechargeRows(call, Transactions.of(call.store()).recharges(c.id()), false);
    }

    /**
     * {from_date, to_date, number, member_id?} or {recharge_id}: the caller's recharges in the range;
     * with member_id (sent by the member report, "" = every member) the members' recharges instead.
     */
    private Object transactionReport(Call call) {
        Store store = call.store();
        List<Transactions.Recharge> rows = new ArrayList<>();
        if (call.data.has("member_id")) {
            for (Customer m : members(store, call.customer(), call.str("member_id"))) {
                rows.addAll(Transactions.of(store).recharges(m.id()));
            }
            rows.sort((a, b) -> b.date.compareTo(a.date));
        } else {
            rows.addAll(Transactions.of(store).recharges(call.customer().id()));
        }
        return rechargeRows(call, rows, true);
    }

    private static JSONArray rechargeRows(Call call, List<Transactions.Recharge> rows, boolean dated) {
        String rechargeId = call.str("recharge_id");
        String number = call.str("number");
        LocalDate from = dated ? day(call.str("from_date")) : null;
        LocalDate to = dated ? day(call.str("to_date")) : null;
        JSONArray out = new JSONArray();
        for (Transactions.Recharge r : rows) {
            if (!rechargeId.isEmpty()) {
                if (r.rechargeId.equals(rechargeId) || r.txnId.equals(rechargeId)) {
                    out.put(r.toJson());
                }
                continue;
            }
            if (!number.isEmpty() && !r.number.contains(number)) {
                continue;
            }
            if (within(r.date, from, to)) {
                out.put(r.toJson());
            }
        }
        return out;
    }

    /**
     * {wallet_type ("2" utilities, else main), from_date?, to_date?, txn_type?}: the wallet's rows,
     * newest first: {created_at, credit_amount, debit_amount, wallet_balance, remark,
     * transaction_type, number}.
     */
    private Object walletSummary(Call call) {
        Ledger ledger = call.ledger("2".equals(call.str("wallet_type")) ? Ledger.UTILITY : Ledger.MAIN);
        LocalDate from = day(call.str("from_date"));
        LocalDate to = day(call.str("to_date"));
        String type = call.str("txn_type");
        JSONArray out = new JSONArray();
        List<Ledger.Entry> entries = ledger.entries();
        for (int i = entries.size() - 1; i >= 0; i--) {
            Ledger.Entry e = entries.get(i);
            if (!within(e.time, from, to) || (!type.isEmpty() && !type.equals(String.valueOf(e.type)))) {
                continue;
            }
            out.put(Json.obj("created_at", Store.format(e.time), "credit_amount", e.credit(), "debit_amount", e.debit(),
                    "wallet_balance", e.balance, "remark", e.remark, "transaction_type", String.valueOf(e.type),
                    "number", e.number.isEmpty() ? JSONObject.NULL : e.number));
        }
        return out;
    }

    /**
     * {from_date, to_date}: the caller's successful recharges in the range per operator:
     * [{name, recharge_count, total_debit (amounts paid), commission, total_credit (commission and
     * cashback back in the wallet)}].
     */
    private Object commissionReport(Call call) {
        LocalDate from = day(call.str("from_date"));
        LocalDate to = day(call.str("to_date"));
        Map<String, JSONObject> rows = new LinkedHashMap<>();
        Map<String, BigDecimal[]> sums = new LinkedHashMap<>();
        for (Transactions.Recharge r : Transactions.of(call.store()).recharges(call.customer().id())) {
            if (!Transactions.SUCCESS.equals(r.status()) || !within(r.date, from, to)) {
                continue;
            }
            BigDecimal[] s = sums.computeIfAbsent(r.operatorId, k -> new BigDecimal[]{BigDecimal.ZERO,
                    BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO});
            s[0] = s[0].add(BigDecimal.ONE);
            s[1] = s[1].add(r.amount);
            s[2] = s[2].add(r.commission());
            s[3] = s[3].add(r.commission()).add(r.cashback());
            rows.put(r.operatorId, Json.obj("name", r.operatorName));
        }
        JSONArray out = new JSONArray();
        for (Map.Entry<String, JSONObject> e : rows.entrySet()) {
            BigDecimal[] s = sums.get(e.getKey());
            JSONObject row = e.getValue();
            Json.put(row, "recharge_count", s[0].toPlainString());
            Json.put(row, "total_debit", s[1]);
            Json.put(row, "commission", s[2]);
            Json.put(row, "total_credit", s[3]);
            out.put(row);
        }
        return out;
    }

    /**
     * {from_date?, to_date?, txn_id?}: the caller's fund requests and add-money payments, newest
     * first, as Transactions.Payment.toJson; txn_id matches the reference (UTR) or the record id.
     */
    private Object fundRequestSummary(Call call) {
        LocalDate from = day(call.str("from_date"));
        LocalDate to = day(call.str("to_date"));
        String txn = call.str("txn_id").toLowerCase();
        JSONArray out = new JSONArray();
        for (Transactions.Payment p : Transactions.of(call.store()).payments(call.customer().id())) {
            if (!within(p.requestDate, from, to)) {
                continue;
            }
            if (!txn.isEmpty() && !p.utrNumber.toLowerCase().contains(txn) && !p.id.equals(txn)) {
                continue;
            }
            out.put(p.toJson());
        }
        return out;
    }

    /**
     * {from_date, to_date, transaction_id, member_id?}: the commissions credited to the caller
     * (main wallet recharge commissions, DMT wallet transfer commissions), newest first:
     * [{txn_id, amount (of the transaction), credit_amount, customer_display_id, first_name,
     * last_name (whose transaction it was), created_at}]. With member_id ("" = all) only those
     * earned on members' transactions.
     */
    private Object earnings(Call call) {
        Store store = call.store();
        Customer c = call.customer();
        LocalDate from = day(call.str("from_date"));
        LocalDate to = day(call.str("to_date"));
        String txn = call.str("transaction_id");
        boolean members = call.data.has("member_id");
        String memberId = call.str("member_id");
        List<JSONObject> rows = new ArrayList<>();
        for (Earning e : earnings(store, c)) {
            if (!within(e.entry.time, from, to) || (!txn.isEmpty() && !e.txnId.equalsIgnoreCase(txn))) {
                continue;
            }
            if (members && (e.source.id().equals(c.id()) || (!memberId.isEmpty() && !e.source.id().equals(memberId)))) {
                continue;
            }
            JSONObject row = Json.obj("txn_id", e.txnId, "amount", e.amount, "credit_amount", e.entry.credit(),
                    "created_at", Store.format(e.entry.time));
            for (String key : new String[]{"customer_display_id", "first_name", "last_name"}) {
                Json.put(row, key, e.source.str(key));
            }
            rows.add(row);
        }
        return Json.array(rows);
    }

    /** One commission credit of a customer, with the transaction and the customer that earned it. */
    private static final class Earning {
        final Ledger.Entry entry;
        final String txnId;
        final BigDecimal amount;
        final Customer source;

        Earning(Ledger.Entry entry, String txnId, BigDecimal amount, Customer source) {
            this.entry = entry;
            this.txnId = txnId;
            this.amount = amount;
            this.source = source;
        }
    }

    /** The customer's commission credits, newest first. */
    private static List<Earning> earnings(Store store, Customer c) {
        List<Earning> out = new ArrayList<>();
        addEarnings(out, store, c, Ledger.MAIN, Ledger.COMMISSION);
        addEarnings(out, store, c, Ledger.DMT, BankingEndpoints.DMT_COMMISSION);
        out.sort((a, b) -> Long.compare(b.entry.id, a.entry.id));
        return out;
    }

    private static void addEarnings(List<Earning> out, Store store, Customer c, String wallet, int type) {
        for (Ledger.Entry e : store.ledger(c.id(), wallet).entries()) {
            if (e.type != type) {
                continue;
            }
            Transactions.Recharge r = Transactions.of(store).recharge(e.reference);
            if (r != null) {
                Customer source = store.customer(r.customerId);
                out.add(new Earning(e, r.txnId, r.amount, source == null ? c : source));
                continue;
            }
            JSONObject dmt = BankingEndpoints.dmtTransaction(store, c.id(), e.reference);
            BigDecimal amount = dmt == null ? null : Json.decimal(Json.str(dmt, "amount"));
            out.add(new Earning(e, e.reference, amount == null ? e.credit() : amount, c));
        }
    }

    /**
     * {from_date, to_date}: the caller's successful recharges in the range per service:
     * [{service, icon (the service image), r_count, amount, commission}].
     */
    private Object salesReport(Call call) {
        Store store = call.store();
        LocalDate from = day(call.str("from_date"));
        LocalDate to = day(call.str("to_date"));
        Map<String, BigDecimal[]> sums = new LinkedHashMap<>();
        for (Transactions.Recharge r : Transactions.of(store).recharges(call.customer().id())) {
            if (Transactions.SUCCESS.equals(r.status()) && within(r.date, from, to)) {
                BigDecimal[] s = sums.computeIfAbsent(r.serviceId, k -> new BigDecimal[]{BigDecimal.ZERO,
                        BigDecimal.ZERO, BigDecimal.ZERO});
                s[0] = s[0].add(BigDecimal.ONE);
                s[1] = s[1].add(r.amount);
                s[2] = s[2].add(r.commission());
            }
        }
        JSONArray out = new JSONArray();
        for (Map.Entry<String, BigDecimal[]> e : sums.entrySet()) {
            JSONObject service = store.find("services", "service_id", e.getKey());
            BigDecimal[] s = e.getValue();
            out.put(Json.obj("service", Json.str(service, "service"), "icon", Json.str(service, "image"),
                    "r_count", s[0].toPlainString(), "amount", s[1], "commission", s[2]));
        }
        return out;
    }

    /**
     * {}: {todays_recharge, yesterdays_recharge, current_month_recharge, last_month_recharge (each
     * {amount, r_count} of successful recharges), commission (credited this month)}.
     */
    private Object rechargeReport(Call call) {
        Store store = call.store();
        Customer c = call.customer();
        LocalDate today = store.now().toLocalDate();
        LocalDate monthStart = today.withDayOfMonth(1);
        LocalDate lastMonthStart = monthStart.minusMonths(1);
        List<Transactions.Recharge> rows = Transactions.of(store).recharges(c.id());
        BigDecimal commission = BigDecimal.ZERO;
        for (Ledger.Entry e : store.ledger(c.id(), Ledger.MAIN).entries()) {
            if (e.type == Ledger.COMMISSION && within(e.time, monthStart, today)) {
                commission = commission.add(e.amount);
            }
        }
        return Json.obj("todays_recharge", period(rows, today, today),
                "yesterdays_recharge", period(rows, today.minusDays(1), today.minusDays(1)),
                "current_month_recharge", period(rows, monthStart, today),
                "last_month_recharge", period(rows, lastMonthStart, monthStart.minusDays(1)),
                "commission", commission);
    }

    private static JSONObject period(List<Transactions.Recharge> rows, LocalDate from, LocalDate to) {
        int count = 0;
        BigDecimal amount = BigDecimal.ZERO;
        for (Transactions.Recharge r : rows) {
            if (Transactions.SUCCESS.equals(r.status()) && within(r.date, from, to)) {
                count++;
                amount = amount.add(r.amount);
            }
        }
        return Json.obj("amount", amount, "r_count", String.valueOf(count));
    }

    // =====================================================================================
    // Members: lists, reports, fund transfer
    // =====================================================================================

    /** The customers whose parent_id is parent (all, or only the one with id memberId). */
    static List<Customer> members(Store store, Customer parent, String memberId) {
        List<Customer> out = new ArrayList<>();
        for (Customer m : store.customers()) {
            if (parent.id().equals(m.str("parent_id")) && (memberId.isEmpty() || m.id().equals(memberId))) {
                out.add(m);
            }
        }
        return out;
    }

    /** {}: the caller's members with their main wallet balances: [{id, customer_display_id, first_name, last_name, mobile, balance}]. */
    private Object memberList(Call call) {
        Store store = call.store();
        JSONArray out = new JSONArray();
        for (Customer m : members(store, call.customer(), "")) {
            JSONObject row = Json.pick(m.fields(), "customer_display_id", "first_name", "last_name", "mobile");
            Json.put(row, "id", m.id());
            Json.put(row, "balance", store.ledger(m.id(), Ledger.MAIN).balance());
            out.put(row);
        }
        return out;
    }

    /**
     * {from_date, to_date}: per member, the successful recharges in the range and the commission the
     * caller earned on them: [{customer_display_id, first_name, last_name, mobile, r_count, amount,
     * commission}].
     */
    private Object memberReport(Call call) {
        Store store = call.store();
        Customer c = call.customer();
        LocalDate from = day(call.str("from_date"));
        LocalDate to = day(call.str("to_date"));
        List<Earning> earned = earnings(store, c);
        JSONArray out = new JSONArray();
        for (Customer m : members(store, c, "")) {
            int count = 0;
            BigDecimal amount = BigDecimal.ZERO;
            for (Transactions.Recharge r : Transactions.of(store).recharges(m.id())) {
                if (Transactions.SUCCESS.equals(r.status()) && within(r.date, from, to)) {
                    count++;
                    amount = amount.add(r.amount);
                }
            }
            BigDecimal commission = BigDecimal.ZERO;
            for (Earning e : earned) {
                if (e.source.id().equals(m.id()) && within(e.entry.time, from, to)) {
                    commission = commission.add(e.entry.credit());
                }
            }
            JSONObject row = Json.pick(m.fields(), "customer_display_id", "first_name", "last_name", "mobile");
            Json.put(row, "r_count", String.valueOf(count));
            Json.put(row, "amount", amount);
            Json.put(row, "commission", commission);
            out.put(row);
        }
        return out;
    }

    /**
     * {from_date, to_date, member_id ("" = all)}: the members' fund requests and add-money payments,
     * newest first: [{txn_id, customer_display_id, first_name, last_name, amount, status,
     * created_at}].
     */
    private Object memberTopups(Call call) {
        Store store = call.store();
        LocalDate from = day(call.str("from_date"));
        LocalDate to = day(call.str("to_date"));
        List<Transactions.Payment> rows = new ArrayList<>();
        for (Customer m : members(store, call.customer(), call.str("member_id"))) {
            for (Transactions.Payment p : Transactions.of(store).payments(m.id())) {
                if (within(p.requestDate, from, to)) {
                    rows.add(p);
                }
            }
        }
        rows.sort((a, b) -> b.requestDate.compareTo(a.requestDate));
        JSONArray out = new JSONArray();
        for (Transactions.Payment p : rows) {
            Customer m = store.customer(p.customerId);
            JSONObject row = Json.pick(m.fields(), "customer_display_id", "first_name", "last_name");
            Json.put(row, "txn_id", p.utrNumber.isEmpty() ? "PAY" + p.id : p.utrNumber);
            Json.put(row, "amount", p.amount);
            Json.put(row, "status", p.status());
            Json.put(row, "created_at", Store.format(p.requestDate));
            out.put(row);
        }
        return out;
    }

    /**
     * {from_date, to_date}: the member fund transfers in the range, newest first: those the caller
     * made to members, or (self) those its distributor made to it: [{txn_id, customer_display_id,
     * first_name, last_name (the other party), credit_amount, debit_amount (to the member's wallet),
     * remark, created_at}].
     */
    private Object creditDebit(Call call, boolean self) {
        Store store = call.store();
        Customer c = call.customer();
        LocalDate from = day(call.str("from_date"));
        LocalDate to = day(call.str("to_date"));
        List<JSONObject> rows = store.table("member_fund_transfers");
        JSONArray out = new JSONArray();
        for (int i = rows.size() - 1; i >= 0; i--) {
            JSONObject t = rows.get(i);
            String mine = Json.str(t, self ? "member_id" : "parent_id");
            if (!mine.equals(c.id()) || !within(LocalDateTime.parse(Json.str(t, "created_at"), Store.TIMESTAMP), from, to)) {
                continue;
            }
            Customer other = store.customer(Json.str(t, self ? "parent_id" : "member_id"));
            JSONObject row = Json.pick(other.fields(), "customer_display_id", "first_name", "last_name");
            boolean credit = "1".equals(Json.str(t, "type"));
            BigDecimal amount = Json.decimal(Json.str(t, "amount"));
            Json.put(row, "txn_id", Json.str(t, "txn_id"));
            Json.put(row, "credit_amount", credit ? amount : BigDecimal.ZERO);
            Json.put(row, "debit_amount", credit ? BigDecimal.ZERO : amount);
            Json.put(row, "remark", Json.str(t, "remark"));
            Json.put(row, "created_at", Json.str(t, "created_at"));
            out.put(row);
        }
        return out;
    }

    /**
     * {member_id, amount, remark, type "1" credit / "2" debit} between the caller's and a member's
     * main wallets: "3" done, "1" the paying wallet is short, "2" refused (no access code 201/202,
     * not the caller's member, bad amount or type).
     */
    private Object fundTransfer(Call call) {
        Store store = call.store();
        Customer c = call.customer();
        String type = call.str("type");
        boolean credit = "1".equals(type);
        BigDecimal amount = MoneyEndpoints.positive(call.money("amount"));
        Customer member = store.customer(call.str("member_id"));
        if (amount == null || member == null || !c.id().equals(member.str("parent_id"))
                || !(credit || "2".equals(type)) || !c.hasAccess(credit ? FUND_CREDIT : FUND_DEBIT)) {
            return Codes.FAILED;
        }
        Ledger from = store.ledger(credit ? c.id() : member.id(), Ledger.MAIN);
        Ledger to = store.ledger(credit ? member.id() : c.id(), Ledger.MAIN);
        if (!from.canDebit(amount)) {
            return "1";
        }
        String remark = call.str("remark");
        String txnId = "MFT" + (100000 + store.next("member_fund_transfer"));
        String note = remark.isEmpty() ? "" : ": " + remark;
        from.debit(amount, FUND_TRANSFER, (credit ? "Fund credit to " + member.displayId()
                : "Fund debit by " + c.displayId()) + note, "", txnId);
        to.credit(amount, FUND_TRANSFER, (credit ? "Fund credit from " + c.displayId()
                : "Fund debit from " + member.displayId()) + note, "", txnId);
        store.table("member_fund_transfers").add(Json.obj("txn_id", txnId, "parent_id", c.id(),
                "member_id", member.id(), "type", credit ? "1" : "2", "amount", amount, "remark", remark,
                "created_at", store.timestamp()));
        return "3";
    }

    // =====================================================================================
    // Disputes
    // =====================================================================================

    /** {}: [{id, comment}] from "dispute_issues". */
    private Object issues(Call call) {
        JSONArray out = new JSONArray();
        for (JSONObject issue : call.store().table("dispute_issues")) {
            out.put(Json.pick(issue, "id", "comment"));
        }
        return out;
    }

    /** The caller's transaction behind txn_id: a recharge, or with dispute_type "2" a DMT transfer. */
    private static JSONObject disputedTransaction(Call call) {
        Store store = call.store();
        String txnId = call.str("txn_id");
        if (txnId.isEmpty()) {
            return null;
        }
        if ("2".equals(call.str("dispute_type"))) {
            JSONObject t = BankingEndpoints.dmtTransaction(store, call.customer().id(), txnId);
            return t == null ? null : Json.obj("txn_id", Json.str(t, "txn_id"), "number", Json.str(t, "account_number"));
        }
        Transactions.Recharge r = Transactions.of(store).recharge(txnId);
        if (r == null || !r.customerId.equals(call.customer().id())) {
            return null;
        }
        return Json.obj("txn_id", r.txnId, "number", r.number);
    }

    /** {txn_id, dispute_type?}: "1" when the caller has that transaction, else "2". */
    private Object checkTxnId(Call call) {
        return disputedTransaction(call) != null ? Codes.SUCCESS : Codes.FAILED;
    }

    /**
     * {complaint (issue id), txn_id, dispute_type?}: a new PENDING dispute, {status "1", message,
     * complaint_no}; {status "2", message} for an unknown issue or transaction, or one already under
     * an open dispute.
     */
    private Object dispute(Call call) {
        Store store = call.store();
        Customer c = call.customer();
        JSONObject issue = store.find("dispute_issues", "id", call.str("complaint"));
        if (issue == null) {
            return Json.obj("status", "2", "message", "Please select a valid issue");
        }
        JSONObject txn = disputedTransaction(call);
        if (txn == null) {
            return Json.obj("status", "2", "message", "Transaction ID not found");
        }
        String type = "2".equals(call.str("dispute_type")) ? "2" : "1";
        for (JSONObject d : store.filter("disputes", "customer_id", c.id())) {
            if (Json.str(d, "txn_id").equals(Json.str(txn, "txn_id")) && Json.str(d, "dispute_type").equals(type)
                    && !DISPUTE_PROCESSED.equals(Json.str(d, "status"))) {
                return Json.obj("status", "2", "message", "A dispute is already raised for this transaction (complaint "
                        + Json.str(d, "complaint_no") + ")");
            }
        }
        long n = store.next("dispute");
        String complaintNo = "CMP" + (100000 + n);
        store.table("disputes").add(Json.obj("dispute_id", String.valueOf(n), "customer_id", c.id(),
                "dispute_type", type, "txn_id", Json.str(txn, "txn_id"), "number", Json.str(txn, "number"),
                "issue_id", Json.str(issue, "id"), "comment", Json.str(issue, "comment"), "status", DISPUTE_PENDING,
                "admin_remark", "", "dispute_date", store.timestamp(), "complaint_no", complaintNo));
        return Json.obj("status", "1", "message", "Your dispute is registered. We will resolve it within 48 hours.",
                "complaint_no", complaintNo);
    }

    /**
     * {dispute_type? ("2" DMT)}: the caller's disputes of that kind, newest first: [{dispute_id,
     * comment, status, admin_remark, dispute_date, txn_id, complaint_no}].
     */
    private Object disputeSummary(Call call) {
        String type = "2".equals(call.str("dispute_type")) ? "2" : "1";
        List<JSONObject> rows = call.store().filter("disputes", "customer_id", call.customer().id());
        JSONArray out = new JSONArray();
        for (int i = rows.size() - 1; i >= 0; i--) {
            JSONObject d = rows.get(i);
            if (Json.str(d, "dispute_type").equals(type)) {
                out.put(Json.pick(d, "dispute_id", "comment", "status", "admin_remark", "dispute_date", "txn_id",
                        "complaint_no"));
            }
        }
        return out;
    }

    /**
     * The admin's answer to a dispute: its status (PROCESSING or PROCESSED) and remark. False when
     * there is no such dispute. Call while holding the store lock.
     */
    public static boolean processDispute(Store store, String complaintNo, String status, String adminRemark) {
        JSONObject d = store.find("disputes", "complaint_no", complaintNo);
        if (d == null) {
            return false;
        }
        Json.put(d, "status", status);
        Json.put(d, "admin_remark", adminRemark == null ? "" : adminRemark);
        return true;
    }

    // =====================================================================================
    // Commission: rates, packages
    // =====================================================================================

    /** A commission setting: value, type (COMMISSION/SURCHARGE), unit (FLAT/PERCENT), status. */
    private static final class Rate {
        final BigDecimal value;
        final String type;
        final String unit;
        final boolean active;

        Rate(BigDecimal value, String type, String unit, boolean active) {
            this.value = value == null ? BigDecimal.ZERO : value;
            this.type = type;
            this.unit = unit;
            this.active = active;
        }

        static Rate of(JSONObject row) {
            return new Rate(Json.decimal(Json.str(row, "commission_surcharge")), Json.str(row, "type"),
                    Json.str(row, "is_flat_percent"), ACTIVE.equals(Json.str(row, "status")));
        }

        /** What this rate pays on amount: positive for a commission, negative for a surcharge. */
        BigDecimal signed(BigDecimal amount) {
            if (!active) {
                return BigDecimal.ZERO;
            }
            BigDecimal v = FLAT.equals(unit) ? value
                    : amount.multiply(value).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
            v = v.setScale(2, RoundingMode.HALF_UP);
            return SURCHARGE.equals(type) ? v.negate() : v;
        }
    }

    /**
     * The customer's own rate on an operator: its package's row when it is on a package (a row not
     * yet written pays nothing), else operator_details.commission as a percent commission.
     */
    private static Rate ownRate(Store store, Customer c, String operatorId) {
        String packageId = c.str("package_id");
        if (!packageId.isEmpty() && store.find("commission_packages", "package_id", packageId) != null) {
            JSONObject row = packageRow(store, packageId, operatorId);
            return row == null ? new Rate(BigDecimal.ZERO, COMMISSION, PERCENT, true) : Rate.of(row);
        }
        JSONObject details = store.find("operator_details", "operator_id", operatorId);
        return new Rate(Json.decimal(Json.str(details, "commission")), COMMISSION, PERCENT, true);
    }

    private static JSONObject packageRow(Store store, String packageId, String operatorId) {
        for (JSONObject row : store.filter("package_commissions", "package_id", packageId)) {
            if (Json.str(row, "operator_id").equals(operatorId)) {
                return row;
            }
        }
        return null;
    }

    /**
     * The commission a customer earns on a recharge of this amount with this operator (zero when its
     * rate is a surcharge or switched off). MoneyEndpoints credits it when a recharge succeeds.
     */
    public static BigDecimal commission(Store store, String customerId, String operatorId, BigDecimal amount) {
        Customer c = store.customer(customerId);
        if (c == null) {
            return BigDecimal.ZERO;
        }
        return ownRate(store, c, operatorId).signed(amount).max(BigDecimal.ZERO);
    }

    /**
     * Credits the distributors above the recharge's customer (parent_id, then its parent ...) with
     * the difference between each one's own rate and the rate of the customer below it, when
     * positive, as a commission row referencing the recharge. Call when a recharge succeeds, while
     * holding the store lock.
     */
    public static void creditUpline(Store store, Transactions.Recharge r) {
        Customer child = store.customer(r.customerId);
        if (child == null) {
            return;
        }
        BigDecimal below = commission(store, child.id(), r.operatorId, r.amount);
        for (int depth = 0; depth < 5; depth++) {
            Customer parent = store.customer(child.str("parent_id"));
            if (parent == null) {
                return;
            }
            BigDecimal own = ownRate(store, parent, r.operatorId).signed(r.amount);
            BigDecimal earned = own.subtract(below);
            if (earned.signum() > 0) {
                store.ledger(parent.id(), Ledger.MAIN).credit(earned, Ledger.COMMISSION, "Commission on " + r.txnId
                        + " by " + store.customer(r.customerId).displayId(), r.number, r.txnId);
            }
            below = below.max(own);
            child = parent;
        }
    }

    /** Active operators of active services, in the seed's order of services. */
    private static List<JSONObject> activeOperators(Store store) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject service : store.table("services")) {
            if (!"1".equals(Json.str(service, "status"))) {
                continue;
            }
            for (JSONObject op : store.filter("operators", "service_id", Json.str(service, "service_id"))) {
                if ("1".equals(Json.str(op, "status"))) {
                    out.add(op);
                }
            }
        }
        return out;
    }

    /**
     * {user_id}: the caller's rate per active operator: [{operator_id, operator_name, service, icon,
     * commission_surcharge, type, is_flat_percent}]; operators switched off in its package are left out.
     */
    private Object myCommission(Call call) {
        Store store = call.store();
        Customer c = call.customer();
        JSONArray out = new JSONArray();
        for (JSONObject op : activeOperators(store)) {
            Rate rate = ownRate(store, c, Json.str(op, "operator_id"));
            if (!rate.active) {
                continue;
            }
            JSONObject row = Json.pick(op, "operator_id", "operator_name", "icon");
            Json.put(row, "service", Json.str(store.find("services", "service_id", Json.str(op, "service_id")), "service"));
            Json.put(row, "commission_surcharge", plain(rate.value));
            Json.put(row, "type", rate.type);
            Json.put(row, "is_flat_percent", rate.unit);
            out.put(row);
        }
        return out;
    }

    private static boolean distributor(Customer c) {
        return Customer.TYPE_DISTRIBUTOR.equals(c.type()) || Customer.TYPE_MASTER_DISTRIBUTOR.equals(c.type());
    }

    /** The customer types a distributor may put on a package or register: 6 and 5, and 4 for an MD. */
    private static boolean memberType(Customer owner, String type) {
        return Customer.TYPE_CUSTOMER.equals(type) || Customer.TYPE_RETAILER.equals(type)
                || (Customer.TYPE_DISTRIBUTOR.equals(type) && Customer.TYPE_MASTER_DISTRIBUTOR.equals(owner.type()));
    }

    private static int packageLimit(Store store) {
        try {
            return Integer.parseInt(reportsSetting(store, "package_limit"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JSONObject ownPackage(Store store, Customer owner, String packageId) {
        JSONObject p = store.find("commission_packages", "package_id", packageId);
        return p != null && Json.str(p, "owner_id").equals(owner.id()) ? p : null;
    }

    /** {}: {limit {package_limit, package_count}, packages [{package_id, package_name, customer_type}]} of the caller. */
    private Object packages(Call call) {
        Store store = call.store();
        List<JSONObject> own = store.filter("commission_packages", "owner_id", call.customer().id());
        JSONArray list = new JSONArray();
        for (JSONObject p : own) {
            list.put(Json.pick(p, "package_id", "package_name", "customer_type"));
        }
        return Json.obj("limit", Json.obj("package_limit", String.valueOf(packageLimit(store)),
                "package_count", String.valueOf(own.size())), "packages", list);
    }

    /** {type}: [{package_id, package_name}] of the caller's packages for that customer type. */
    private Object packagesOfType(Call call) {
        JSONArray out = new JSONArray();
        for (JSONObject p : call.store().filter("commission_packages", "owner_id", call.customer().id())) {
            if (Json.str(p, "customer_type").equals(call.str("type"))) {
                out.put(Json.pick(p, "package_id", "package_name"));
            }
        }
        return out;
    }

    /**
     * {package_name, customer_type, package_id? (rename)}: "1" created or renamed; "3" the caller
     * already has settings.reports.package_limit packages; "2" refused (not a distributor, no access
     * code 73 to create / 72 to rename, empty or over-long name, a name it already uses, a customer
     * type it may not serve, not its package).
     */
    private Object createPackage(Call call) {
        Store store = call.store();
        Customer c = call.customer();
        String name = call.str("package_name").toUpperCase();
        String type = call.str("customer_type");
        boolean rename = call.has("package_id");
        if (!distributor(c) || !c.hasAccess(rename ? EDIT_PACKAGE : CREATE_PACKAGE) || name.isEmpty()
                || name.length() > MAX_PACKAGE_NAME || !memberType(c, type)) {
            return Codes.FAILED;
        }
        JSONObject pkg = rename ? ownPackage(store, c, call.str("package_id")) : null;
        if (rename && pkg == null) {
            return Codes.FAILED;
        }
        List<JSONObject> own = store.filter("commission_packages", "owner_id", c.id());
        for (JSONObject p : own) {
            if (p != pkg && Json.str(p, "package_name").equalsIgnoreCase(name)) {
                return Codes.FAILED;
            }
        }
        if (rename) {
            Json.put(pkg, "package_name", name);
            Json.put(pkg, "customer_type", type);
            return Codes.SUCCESS;
        }
        if (own.size() >= packageLimit(store)) {
            return "3";
        }
        String id = String.valueOf(nextId(store, "commission_packages", "package_id"));
        store.table("commission_packages").add(Json.obj("package_id", id, "package_name", name, "customer_type", type,
                "owner_id", c.id(), "created", store.timestamp()));
        fillPackage(store, c, id);
        return Codes.SUCCESS;
    }

    /** Writes a row for every active operator the package has none for: nothing given, switched on. */
    private static void fillPackage(Store store, Customer owner, String packageId) {
        for (JSONObject op : activeOperators(store)) {
            String operatorId = Json.str(op, "operator_id");
            if (packageRow(store, packageId, operatorId) == null) {
                store.table("package_commissions").add(Json.obj("details_id",
                        String.valueOf(nextId(store, "package_commissions", "details_id")), "package_id", packageId,
                        "operator_id", operatorId, "status", ACTIVE, "commission_surcharge", "0",
                        "type", COMMISSION, "is_flat_percent", ownRate(store, owner, operatorId).unit));
            }
        }
    }

    /**
     * {package_id}: the caller's package, one row per active operator: [{details_id, operator_id,
     * package_id, operator_name, status, self_commission, self_type, self_flat_percent (the
     * caller's own rate), commission_surcharge, type, is_flat_percent (what the package gives),
     * service_id, service, icon, image (the service's)}]; [] when it is not the caller's.
     */
    private Object packageDetails(Call call) {
        Store store = call.store();
        Customer c = call.customer();
        JSONObject pkg = ownPackage(store, c, call.str("package_id"));
        JSONArray out = new JSONArray();
        if (pkg == null) {
            return out;
        }
        String packageId = Json.str(pkg, "package_id");
        fillPackage(store, c, packageId);
        for (JSONObject op : activeOperators(store)) {
            String operatorId = Json.str(op, "operator_id");
            JSONObject row = packageRow(store, packageId, operatorId);
            JSONObject service = store.find("services", "service_id", Json.str(op, "service_id"));
            Rate self = ownRate(store, c, operatorId);
            JSONObject o = Json.pick(row, "details_id", "package_id", "status", "commission_surcharge", "type",
                    "is_flat_percent");
            Json.put(o, "operator_id", operatorId);
            Json.put(o, "operator_name", Json.str(op, "operator_name"));
            Json.put(o, "icon", Json.str(op, "icon"));
            Json.put(o, "self_commission", plain(self.active ? self.value : BigDecimal.ZERO));
            Json.put(o, "self_type", self.type);
            Json.put(o, "self_flat_percent", self.unit);
            Json.put(o, "service_id", Json.str(service, "service_id"));
            Json.put(o, "service", Json.str(service, "service"));
            Json.put(o, "image", Json.str(service, "image"));
            out.put(o);
        }
        return out;
    }

    /**
     * {package_list: JSON text [{details_id, status, commission_surcharge, type, is_flat_percent}]}:
     * "1" when every row is one of the caller's packages' rows with a status 1/2, type 1/2, unit 1/2
     * and a value of at least zero (a percent at most 100, a commission of the caller's own type and
     * unit at most its own); all rows are then saved. "2" (nothing saved) otherwise, or without
     * access code 72.
     */
    private Object updatePackage(Call call) {
        Store store = call.store();
        Customer c = call.customer();
        JSONArray list = call.array("package_list");
        if (list == null || list.length() == 0 || !distributor(c) || !c.hasAccess(EDIT_PACKAGE)) {
            return Codes.FAILED;
        }
        List<JSONObject[]> changes = new ArrayList<>();
        for (JSONObject item : Json.objects(list)) {
            JSONObject row = store.find("package_commissions", "details_id", Json.str(item, "details_id"));
            if (row == null || ownPackage(store, c, Json.str(row, "package_id")) == null) {
                return Codes.FAILED;
            }
            String status = Json.str(item, "status");
            String type = Json.str(item, "type");
            String unit = Json.str(item, "is_flat_percent");
            BigDecimal value = Json.decimal(Json.str(item, "commission_surcharge"));
            if (!(ACTIVE.equals(status) || DEACTIVE.equals(status)) || !(COMMISSION.equals(type) || SURCHARGE.equals(type))
                    || !(FLAT.equals(unit) || PERCENT.equals(unit)) || value == null || value.signum() < 0
                    || (PERCENT.equals(unit) && value.compareTo(BigDecimal.valueOf(100)) > 0)) {
                return Codes.FAILED;
            }
            Rate self = ownRate(store, c, Json.str(row, "operator_id"));
            if (COMMISSION.equals(type) && self.type.equals(type) && self.unit.equals(unit)
                    && value.compareTo(self.active ? self.value : BigDecimal.ZERO) > 0) {
                return Codes.FAILED;
            }
            changes.add(new JSONObject[]{row, Json.obj("status", status, "type", type, "is_flat_percent", unit,
                    "commission_surcharge", plain(value))});
        }
        for (JSONObject[] change : changes) {
            for (String key : new String[]{"status", "type", "is_flat_percent", "commission_surcharge"}) {
                Json.put(change[0], key, Json.str(change[1], key));
            }
        }
        return Codes.SUCCESS;
    }

    /**
     * {}: {commission_type, commission, is_percent}: "1" (REGULAR: members are put on packages) unless
     * settings.reports.member_commission_type says otherwise.
     */
    private Object memberCommissionType(Call call) {
        String type = reportsSetting(call.store(), "member_commission_type");
        return Json.obj("commission_type", type.isEmpty() ? "1" : type, "commission", "0", "is_percent", PERCENT);
    }

    /**
     * REGISTER_URL from member registration (it carries upline_id): why the member cannot be
     * registered, or null. "2" when the caller is not that distributor (in session), the customer
     * type is not one it may register, or the package is not one of its packages for that type (a
     * commission_type other than REGULAR is not offered); "4" when the mobile number is registered.
     * AccountEndpoints' REGISTER_URL asks this first.
     */
    static String memberRefusal(Call call) {
        if (!call.data.has("upline_id")) {
            return null;
        }
        Store store = call.store();
        Customer upline = call.customer();
        String type = call.str("customer_type");
        if (upline == null || !upline.id().equals(call.str("upline_id")) || !distributor(upline)
                || !memberType(upline, type)) {
            return Codes.FAILED;
        }
        if (store.customerByMobile(call.str("mobile")) != null) {
            return "4";
        }
        if (call.has("commission_type") && !"1".equals(call.str("commission_type"))) {
            return Codes.FAILED;
        }
        JSONObject pkg = ownPackage(store, upline, call.str("package_id"));
        if (pkg == null || !Json.str(pkg, "customer_type").equals(type)) {
            return Codes.FAILED;
        }
        return null;
    }

    /** After a member registration: the new customer's parent_id and package_id. */
    static void placeMember(Call call, Customer member) {
        if (call.data.has("upline_id") && call.customer() != null) {
            member.put("parent_id", call.customer().id());
            member.put("package_id", call.str("package_id"));
        }
    }

    // =====================================================================================
    // Banks, customer care, rewards, help
    // =====================================================================================

    /**
     * {}: the company accounts (seed "admin_banks") to deposit into: [{name, account_number,
     * ac_holder_name, ac_type ("2" current unless the row says), branch, ifsc, icon (of the bank
     * with that IFSC prefix)}].
     */
    private Object adminBanks(Call call) {
        Store store = call.store();
        JSONArray out = new JSONArray();
        for (JSONObject bank : store.table("admin_banks")) {
            JSONObject row = Json.pick(bank, "name", "account_number", "ac_holder_name", "branch", "ifsc");
            String type = Json.str(bank, "ac_type");
            Json.put(row, "ac_type", type.isEmpty() ? "2" : type);
            Json.put(row, "icon", Json.str(bankByIfsc(store, Json.str(bank, "ifsc")), "icon"));
            out.put(row);
        }
        return out;
    }

    private static JSONObject bankByIfsc(Store store, String ifsc) {
        for (JSONObject bank : store.table("banks")) {
            if (ifsc.length() >= 4 && Json.str(bank, "ifsc").startsWith(ifsc.substring(0, 4))) {
                return bank;
            }
        }
        return null;
    }

    /** {}: [{id, name}] of the seed's "banks". */
    private Object allBanks(Call call) {
        JSONArray out = new JSONArray();
        for (JSONObject bank : call.store().table("banks")) {
            out.put(Json.pick(bank, "id", "name"));
        }
        return out;
    }

    /**
     * {bank_id, ac_holder_name, account_number, ac_type (1 saving, 2 current), ifsc, branch,
     * mobile_number, id? (edit)}: adds or updates one of the caller's "customer_banks" rows: "1";
     * "2" for an unknown bank, an IFSC that is not the bank's (first four letters) or not
     * AAAA0XXXXXX, an account number that is not 9-18 digits or already saved, an empty holder or
     * branch, a bad account type or mobile number, or an id that is not the caller's.
     */
    private Object addBank(Call call) {
        Store store = call.store();
        Customer c = call.customer();
        JSONObject bank = store.find("banks", "id", call.str("bank_id"));
        String ifsc = call.str("ifsc").toUpperCase();
        String account = call.str("account_number");
        String type = call.str("ac_type");
        if (bank == null || !IFSC.matcher(ifsc).matches() || !Json.str(bank, "ifsc").startsWith(ifsc.substring(0, 4))
                || !ACCOUNT.matcher(account).matches() || call.str("ac_holder_name").isEmpty()
                || call.str("branch").isEmpty() || !("1".equals(type) || "2".equals(type))
                || !AccountEndpoints.MOBILE.matcher(call.str("mobile_number")).matches()) {
            return Codes.FAILED;
        }
        JSONObject row = null;
        if (call.has("id")) {
            for (JSONObject b : store.filter("customer_banks", "customer_id", c.id())) {
                if (Json.str(b, "id").equals(call.str("id"))) {
                    row = b;
                }
            }
            if (row == null) {
                return Codes.FAILED;
            }
        }
        for (JSONObject b : store.filter("customer_banks", "customer_id", c.id())) {
            if (b != row && Json.str(b, "account_number").equals(account) && Json.str(b, "ifsc").equalsIgnoreCase(ifsc)) {
                return Codes.FAILED;
            }
        }
        if (row == null) {
            row = Json.obj("id", String.valueOf(nextId(store, "customer_banks", "id")), "customer_id", c.id());
            store.table("customer_banks").add(row);
        }
        Json.put(row, "bank_id", Json.str(bank, "id"));
        Json.put(row, "name", Json.str(bank, "name"));
        Json.put(row, "ac_holder_name", call.str("ac_holder_name"));
        Json.put(row, "account_number", account);
        Json.put(row, "ac_type", type);
        Json.put(row, "ifsc", ifsc);
        Json.put(row, "branch", call.str("branch"));
        Json.put(row, "mobile_number", call.str("mobile_number"));
        return Codes.SUCCESS;
    }

    /**
     * {}: the DTH operators' customer care: [{operator_id, operator_name, care_number, icon}], the
     * number from operator_details.customer_care, else from "customer_care_numbers".
     */
    private Object customerCare(Call call) {
        Store store = call.store();
        JSONArray out = new JSONArray();
        for (JSONObject op : store.filter("operators", "service_id", DTH_SERVICE)) {
            if (!"1".equals(Json.str(op, "status"))) {
                continue;
            }
            String operatorId = Json.str(op, "operator_id");
            String number = Json.str(store.find("operator_details", "operator_id", operatorId), "customer_care");
            if (number.isEmpty()) {
                number = Json.str(store.find("customer_care_numbers", "operator_id", operatorId), "care_number");
            }
            if (!number.isEmpty()) {
                JSONObject row = Json.pick(op, "operator_id", "operator_name", "icon");
                Json.put(row, "care_number", number);
                out.put(row);
            }
        }
        return out;
    }

    /** {}: the cashback and referral income credited to the main wallet, newest first: [{title, amount, created_at}]. */
    private Object rewards(Call call) {
        List<Ledger.Entry> entries = call.ledger(Ledger.MAIN).entries();
        JSONArray out = new JSONArray();
        for (int i = entries.size() - 1; i >= 0; i--) {
            Ledger.Entry e = entries.get(i);
            if ((e.type == CASHBACK || e.type == REFER_INCOME) && e.amount.signum() > 0) {
                out.put(Json.obj("title", e.remark, "amount", e.amount, "created_at", Store.format(e.time)));
            }
        }
        return out;
    }

    /** {}: [{title, description, link}] of "help_videos"; each link is the stand-in's /web/help/&lt;id&gt; page. */
    private Object helpVideos(Call call) {
        JSONArray out = new JSONArray();
        for (JSONObject video : call.store().table("help_videos")) {
            JSONObject row = Json.pick(video, "title", "description");
            Json.put(row, "link", MoneyEndpoints.rootUrl() + "web/help/" + Json.str(video, "id"));
            out.put(row);
        }
        return out;
    }

    /** /web/help/&lt;id&gt;: the guide's title, description and steps. */
    static String helpPage(String rest, Store store) {
        JSONObject video = store.find("help_videos", "id", rest);
        if (video == null) {
            return null;
        }
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + Backend.escape(Json.str(video, "title"))
                + "</title></head><body><h1>" + Backend.escape(Json.str(video, "title")) + "</h1><p>"
                + Backend.escape(Json.str(video, "description")) + "</p><ol>");
        for (String step : Json.strings(video.optJSONArray("steps"))) {
            html.append("<li>").append(Backend.escape(step)).append("</li>");
        }
        return html.append("</ol></body></html>").toString();
    }

    // =====================================================================================
    // Account extras: profile, offers, operator search
    // =====================================================================================

    /**
     * Multipart UPDATE_PROFILE_URL {first_name, last_name, date_of_birth, email?, address, pincode,
     * village, taluka, district, state, aadhaar_number?, pan_number?, business_name, gst_number}
     * with the files aadhar_file, aadhaar_back_file, pan_file, photo_file: {status "1", error []}
     * when saved; {status "2", error [messages]} with nothing saved. Once KYC is verified the
     * Aadhaar and PAN numbers and documents stay as they are.
     */
    private Object updateProfile(Call call) {
        Store store = call.store();
        Customer c = call.customer();
        boolean kycLocked = c.kycVerified();
        List<String> errors = new ArrayList<>();
        if (call.str("first_name").isEmpty()) {
            errors.add("Please enter the first name");
        }
        if (call.str("last_name").isEmpty()) {
            errors.add("Please enter the last name");
        }
        String birth = call.str("date_of_birth");
        LocalDate born = day(birth);
        if (!birth.isEmpty() && (born == null || !born.isBefore(store.now().toLocalDate().minusYears(18).plusDays(1)))) {
            errors.add("Please enter a valid birth date (18 years or older)");
        }
        if (call.data.has("email")) {
            Customer other = store.customerByEmail(call.str("email"));
            if (!AccountEndpoints.EMAIL.matcher(call.str("email")).matches()) {
                errors.add("Please enter a valid email ID");
            } else if (other != null && other != c) {
                errors.add("Email ID already registered");
            }
        }
        if (!call.str("pincode").isEmpty() && !PINCODE.matcher(call.str("pincode")).matches()) {
            errors.add("Please enter a valid pincode");
        }
        if (!call.str("gst_number").isEmpty() && !GST.matcher(call.str("gst_number").toUpperCase()).matches()) {
            errors.add("Please enter a valid GST number");
        }
        if (!kycLocked) {
            if (!call.str("aadhaar_number").isEmpty() && !AADHAAR.matcher(call.str("aadhaar_number")).matches()) {
                errors.add("Please enter a valid Aadhaar number");
            }
            if (!call.str("pan_number").isEmpty() && !PAN.matcher(call.str("pan_number").toUpperCase()).matches()) {
                errors.add("Please enter a valid PAN number");
            }
            for (String[] file : KYC_FILES) {
                Call.Upload upload = call.file(file[0]);
                if (upload != null && upload.bytes.length == 0) {
                    errors.add("The " + file[2].replace('_', ' ') + " document is empty");
                }
            }
        }
        if (!errors.isEmpty()) {
            return Json.obj("status", "2", "error", errors);
        }
        for (String key : new String[]{"first_name", "last_name", "date_of_birth", "address", "pincode", "village",
                "taluka", "district", "state", "business_name"}) {
            c.put(key, call.str(key));
        }
        c.put("gst_number", call.str("gst_number").toUpperCase());
        if (call.data.has("email")) {
            c.put("email", call.str("email"));
        }
        if (!kycLocked) {
            if (call.data.has("aadhaar_number")) {
                c.put("aadhaar_number", call.str("aadhaar_number"));
            }
            if (call.data.has("pan_number")) {
                c.put("pan_number", call.str("pan_number").toUpperCase());
            }
            for (String[] file : KYC_FILES) {
                Call.Upload upload = call.file(file[0]);
                if (upload != null) {
                    String stored = "kyc/" + c.id() + "_" + file[2] + "_" + store.next("kyc_upload") + ".jpg";
                    c.put(file[1], stored);
                    store.table("kyc_uploads").add(Json.obj("customer_id", c.id(), "field", file[1], "file", stored,
                            "file_name", upload.fileName, "content_type", upload.contentType,
                            "size", String.valueOf(upload.bytes.length), "date", store.timestamp()));
                }
            }
        }
        return Json.obj("status", "1", "error", new JSONArray());
    }

    /**
     * The admin's check of the uploaded KYC: kyc_status "1" when the Aadhaar and PAN numbers and the
     * Aadhaar, PAN and photo documents are all there. Call while holding the store lock.
     */
    public static boolean verifyKyc(Store store, String customerId) {
        Customer c = store.customer(customerId);
        if (c == null) {
            return false;
        }
        for (String key : new String[]{"aadhaar_number", "pan_number", "aadhaar_file", "pan_file", "photo_file"}) {
            if (c.str(key).isEmpty()) {
                return false;
            }
        }
        c.put("kyc_status", Customer.KYC_VERIFIED);
        return true;
    }

    /**
     * {}: the add-money cashback offers running today ("cashback_offers" with status "1" and today
     * within from_date..to_date): [{min_amount, cashback_amount, cashback_type, from_date, to_date,
     * message}].
     */
    private Object cashbackOffers(Call call) {
        LocalDate today = call.store().now().toLocalDate();
        JSONArray out = new JSONArray();
        for (JSONObject offer : call.store().table("cashback_offers")) {
            LocalDate from = day(Json.str(offer, "from_date"));
            LocalDate to = day(Json.str(offer, "to_date"));
            if ("1".equals(Json.str(offer, "status")) && (from == null || !today.isBefore(from))
                    && (to == null || !today.isAfter(to))) {
                out.put(Json.pick(offer, "min_amount", "cashback_amount", "cashback_type", "from_date", "to_date",
                        "message"));
            }
        }
        return out;
    }

    /**
     * {string}: up to 20 matches, case-insensitive, among the active operators of active services
     * (by operator or service name) and the active services that have no operators (money transfer,
     * AePS: operator_id ""): [{service_id, service, operator_id, operator_name, icon, type}].
     */
    private Object operatorSearch(Call call) {
        Store store = call.store();
        String text = call.str("string").toLowerCase();
        JSONArray out = new JSONArray();
        if (text.isEmpty()) {
            return out;
        }
        for (JSONObject service : store.table("services")) {
            if (!"1".equals(Json.str(service, "status"))) {
                continue;
            }
            String serviceName = Json.str(service, "service");
            List<JSONObject> ops = store.filter("operators", "service_id", Json.str(service, "service_id"));
            if (ops.isEmpty() && serviceName.toLowerCase().contains(text) && out.length() < 20) {
                out.put(Json.obj("service_id", Json.str(service, "service_id"), "service", serviceName,
                        "operator_id", "", "operator_name", serviceName, "icon", Json.str(service, "image"),
                        "type", Json.str(service, "type")));
            }
            for (JSONObject op : ops) {
                if ("1".equals(Json.str(op, "status")) && out.length() < 20
                        && (Json.str(op, "operator_name").toLowerCase().contains(text)
                        || serviceName.toLowerCase().contains(text))) {
                    JSONObject row = Json.pick(op, "operator_id", "operator_name", "icon");
                    Json.put(row, "service_id", Json.str(service, "service_id"));
                    Json.put(row, "service", serviceName);
                    Json.put(row, "type", Json.str(service, "type"));
                    out.put(row);
                }
            }
        }
        return out;
    }

    // =====================================================================================
    // Helpers
    // =====================================================================================

    private static String reportsSetting(Store store, String key) {
        return Json.str(store.seed().optJSONObject("reports"), key);
    }

    /** yyyy-MM-dd, or null when empty or not a date (an open end). */
    private static LocalDate day(String text) {
        try {
            return text.isEmpty() ? null : LocalDate.parse(text, DAY);
        } catch (Exception e) {
            return null;
        }
    }

    private static boolean within(LocalDateTime time, LocalDate from, LocalDate to) {
        LocalDate d = time.toLocalDate();
        return (from == null || !d.isBefore(from)) && (to == null || !d.isAfter(to));
    }

    /** One above the largest numeric value of key in table. */
    private static long nextId(Store store, String table, String key) {
        long max = 0;
        for (JSONObject row : store.table(table)) {
            try {
                max = Math.max(max, Long.parseLong(Json.str(row, key)));
            } catch (NumberFormatException ignored) {
                // a non-numeric id takes no part in numbering
            }
        }
        return max + 1;
    }

    /** A value as the app's forms send it back: "2.5", "10", "0". */
    private static String plain(BigDecimal value) {
        BigDecimal v = value.stripTrailingZeros();
        return v.scale() < 0 ? v.setScale(0).toPlainString() : v.toPlainString();
    }
}
