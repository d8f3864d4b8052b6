/*
 * Stand-in for the app maker's backend (which cannot be had here): a wallet ledger.
 */
package com.fennotro.server;

import org.json.JSONObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One customer's wallet as its rows; the balance is always the sum of the rows. Row types are the
 * app's data/TransactionType codes (1 recharge, 2 commission, 3 fund request, 5 manual, 7 refund,
 * 11 DMT ...).
 */
public final class Ledger {

    /** The wallets a customer has. */
    public static final String MAIN = "main";
    public static final String UTILITY = "utility";
    public static final String DMT = "dmt";
    public static final String AEPS = "aeps";

    // data/TransactionType codes used here
    public static final int RECHARGE = 1;
    public static final int COMMISSION = 2;
    public static final int MANUAL = 5;
    public static final int REFUND = 7;
    public static final int REFUND_COMMISSION = 9;
    public static final int ACCOUNT_ACTIVATION = 16;

    /** One row: a signed amount (credit > 0, debit < 0) and the balance after it. */
    public static final class Entry {
        public final long id;
        public final LocalDateTime time;
        public final BigDecimal amount;
        public final int type;
        public final String remark;
        public final String number;
        public final String reference;
        public final BigDecimal balance;

        Entry(long id, LocalDateTime time, BigDecimal amount, int type, String remark, String number,
              String reference, BigDecimal balance) {
            this.id = id;
            this.time = time;
            this.amount = amount;
            this.type = type;
            this.remark = remark == null ? "" : remark;
            this.number = number == null ? "" : number;
            this.reference = reference == null ? "" : reference;
            this.balance = balance;
        }

        public BigDecimal credit() {
            return amount.signum() > 0 ? amount : BigDecimal.ZERO;
        }

        public BigDecimal debit() {
            return amount.signum() < 0 ? amount.negate() : BigDecimal.ZERO;
        }

        /** id, date (yyyy-MM-dd HH:mm:ss), credit, debit, balance, type, remark, number, reference. */
        public JSONObject toJson() {
            return Json.obj("id", String.valueOf(id), "date", Store.format(time), "credit", credit(),
                    "debit", debit(), "balance", balance, "type", String.valueOf(type), "remark", remark,
                    "number", number, "reference", reference);
        }
    }

    private final Store store;
    public final String customerId;
    public final String wallet;
    private final List<Entry> entries = new ArrayList<>();

    Ledger(Store store, String customerId, String wallet) {
        this.store = store;
        this.customerId = customerId;
        this.wallet = wallet;
    }

    public BigDecimal balance() {
        BigDecimal sum = BigDecimal.ZERO;
        for (Entry e : entries) {
            sum = sum.add(e.amount);
        }
        return sum;
    }

    public boolean canDebit(BigDecimal amount) {
        return balance().compareTo(amount) >= 0;
    }

    public Entry credit(BigDecimal amount, int type, String remark, String number, String reference) {
        if (amount.signum() <= 0) {
            throw new IllegalArgumentException("credit must be positive: " + amount);
        }
        return add(amount, type, remark, number, reference);
    }

    /** Throws Reply(LEDGER_BALANCE_LOW) when the balance does not cover amount. */
    public Entry debit(BigDecimal amount, int type, String remark, String number, String reference) {
        if (amount.signum() <= 0) {
            throw new IllegalArgumentException("debit must be positive: " + amount);
        }
        if (!canDebit(amount)) {
            throw new Reply(Codes.LEDGER_BALANCE_LOW);
        }
        return add(amount.negate(), type, remark, number, reference);
    }

    private Entry add(BigDecimal signed, int type, String remark, String number, String reference) {
        return addAt(store.now(), signed, type, remark, number, reference);
    }

    Entry addAt(LocalDateTime time, BigDecimal signed, int type, String remark, String number, String reference) {
        Entry e = new Entry(store.next("ledger"), time, signed, type, remark, number, reference,
                balance().add(signed));
        entries.add(e);
        return e;
    }

    /** The rows, oldest first. */
    public List<Entry> entries() {
        return Collections.unmodifiableList(entries);
    }

    /** The signed sum of the rows of this type on this day. */
    public BigDecimal total(int type, LocalDate day) {
        BigDecimal sum = BigDecimal.ZERO;
        for (Entry e : entries) {
            if (e.type == type && e.time.toLocalDate().equals(day)) {
                sum = sum.add(e.amount);
            }
        }
        return sum;
    }
}
