package com.fennotro.data;

import java.util.ArrayList;

/**
 * A bank from the server's bank list. Its name is what a bank drop-down shows.
 */
public class Bank {
    private String bank_id;
    private String bank_name;

    public Bank(String bank_id, String bank_name) {
        this.bank_id = bank_id;
        this.bank_name = bank_name;
    }

    public String getBank_id() {
        return bank_id;
    }

    public String getBank_name() {
        return bank_name;
    }

    /**
     * True when the list holds a bank with this id and this name, that is when the text in a bank
     * field is a bank that was picked from the list.
     */
    public static boolean isBankExists(String bank_id, String bank_name, ArrayList<Bank> bankList) {
        for (Bank bank : bankList) {
            if (bank.getBank_id().equals(bank_id) && bank.getBank_name().equals(bank_name)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return bank_name;
    }
}
