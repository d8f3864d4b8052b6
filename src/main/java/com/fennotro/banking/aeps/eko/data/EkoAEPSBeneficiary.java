package com.fennotro.banking.aeps.eko.data;

import java.io.Serializable;

/**
 * One Eko AePS settlement beneficiary. beneObject keeps the whole JSON row as text, because the
 * settlement request sends it back unchanged. Serializable so it can travel as an intent extra.
 */
public class EkoAEPSBeneficiary implements Serializable {
    private String recipient_id, beneficiary_name, account_number, ifsc_code, beneObject, bank_code, status;

    public EkoAEPSBeneficiary(String recipient_id, String beneficiary_name, String account_number, String ifsc_code, String beneObject, String bank_code, String status) {
        this.recipient_id = recipient_id;
        this.beneficiary_name = beneficiary_name;
        this.account_number = account_number;
        this.ifsc_code = ifsc_code;
        this.beneObject = beneObject;
        this.bank_code = bank_code;
        this.status = status;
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

    public String getBeneObject() {
        return beneObject;
    }

    /**
     * Raw status text from the server; "3" marks a beneficiary still pending approval.
     */
    public String getStatus() {
        return status;
    }
}
