package com.fennotro.banking.aeps.pay2new.data;

import java.io.Serializable;

/**
 * One mini statement row: transaction type (credit or debit), amount and narration.
 */
public class MiniStatementDetails implements Serializable {
    private String txnType, amount, narration;

    public MiniStatementDetails(String txnType, String amount, String narration) {
        this.txnType = txnType;
        this.amount = amount;
        this.narration = narration;
    }

    public String getTxnType() {
        return txnType;
    }

    public String getAmount() {
        return amount;
    }

    public String getNarration() {
        return narration;
    }
}
