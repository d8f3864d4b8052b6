/*
 * Value holder for one InstantPay beneficiary. It is filled once through the constructor and read
 * through getters; no setter is defined, so its values do not change after construction.
 */
package com.fennotro.banking.dmt.instant_pay.data;

import java.io.Serializable;

/**
 * One beneficiary of an InstantPay remitter. Serializable because lists of it are passed between
 * screens as intent extras.
 */
public class INSTPayBeneficiary implements Serializable {
    private String beneficiary_id, bene_name, bene_mobile, account, bank, status, ifsc;

    /**
     * All seven parameters are Strings, so a call site that swaps two of them still compiles. The
     * argument order must match the order shown here.
     */
    public INSTPayBeneficiary(String beneficiary_id, String bene_name, String bene_mobile, String account, String bank, String status, String ifsc) {
        this.beneficiary_id = beneficiary_id;
        this.bene_name = bene_name;
        this.bene_mobile = bene_mobile;
        this.account = account;
        this.bank = bank;
        this.status = status;
        this.ifsc = ifsc;
    }

    public String getBeneficiary_id() {
        return beneficiary_id;
    }

    public String getBene_name() {
        return bene_name;
    }

    public String getBene_mobile() {
        return bene_mobile;
    }

    public String getAccount() {
        return account;
    }

    public String getBank() {
        return bank;
    }

    public String getIfsc() {
        return ifsc;
    }
}
