package com.fennotro.banking.dmt.pay2new.data;

import java.io.Serializable;

/**
 * One beneficiary of a Pay2New DMT remitter. Serializable so the selected row can be passed to
 * the transfer screen as an intent extra.
 */
public class Pay2NewDMTBeneficiary implements Serializable {
    private String id, name, account, ifsc, bank, beneficiaryMobileNumber;

    public Pay2NewDMTBeneficiary(String id, String name, String account, String ifsc, String bank, String beneficiaryMobileNumber) {
        this.id = id;
        this.name = name;
        this.account = account;
        this.ifsc = ifsc;
        this.bank = bank;
        this.beneficiaryMobileNumber = beneficiaryMobileNumber;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAccount() {
        return account;
    }

    public String getIfsc() {
        return ifsc;
    }

    public String getBank() {
        return bank;
    }

    public String getBeneficiaryMobileNumber() {
        return beneficiaryMobileNumber;
    }
}
