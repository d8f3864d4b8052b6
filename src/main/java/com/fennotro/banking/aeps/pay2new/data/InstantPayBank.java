package com.fennotro.banking.aeps.pay2new.data;

import java.io.Serializable;

/**
 * One AePS bank: its name and IIN, the number the transaction request identifies the bank by.
 * Serializable because bank lists and the picked bank travel as intent extras.
 */
public class InstantPayBank implements Serializable {
    private String bank_name, bank_iin;

    public InstantPayBank(String bank_name, String bank_iin) {
        this.bank_name = bank_name;
        this.bank_iin = bank_iin;
    }

    public String getBank_name() {
        return bank_name;
    }

    public String getBank_iin() {
        return bank_iin;
    }
}
