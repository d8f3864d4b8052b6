package com.fennotro.banking.aeps.pay2new.data;

import java.io.Serializable;

/**
 * One bank account the AePS wallet can be settled to. Serializable so the selected account can
 * be passed to the settlement screen as an intent extra.
 */
public class AEPSBeneficiary implements Serializable {
    private String id, beneficiary_name, account_number, ifsc_code, bank_name;

    public AEPSBeneficiary(String id, String beneficiary_name, String account_number, String ifsc_code, String bank_name) {
        this.id = id;
        this.beneficiary_name = beneficiary_name;
        this.account_number = account_number;
        this.ifsc_code = ifsc_code;
        this.bank_name = bank_name;
    }

    public String getId() {
        return id;
    }

    public String getBeneficiary_name() {
        return beneficiary_name;
    }

    public String getAccount_number() {
        return account_number;
    }

    public String getIfsc_code() {
        return ifsc_code;
    }

    public String getBank_name() {
        return bank_name;
    }
}
