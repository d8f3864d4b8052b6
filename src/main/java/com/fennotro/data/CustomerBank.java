/*
 * Holds one saved bank account of the customer as nine text fields. The fields are set only by the
 * constructor and have getters but no setters, so an object passed between screens cannot be
 * changed on the way. The class implements Serializable so it can go into an Intent extra, which
 * means any field added later must itself be serializable or putting the object in the extra
 * fails.
 */
package com.fennotro.data;

import java.io.Serializable;

/**
 * A bank account the customer saved, passed between screens as the "Bank" extra.
 */
public class CustomerBank implements Serializable {
    private String id;
    private String ac_holder_name;
    private String bank_id;
    private String bank_name;
    private String ac_type;
    private String ac_number;
    private String ifsc;
    private String branch;
    private String mobile_number;

    public CustomerBank(String id, String ac_holder_name, String bank_id, String bank_name, String ac_type, String ac_number, String ifsc, String branch, String mobile_number) {
        this.id = id;
        this.ac_holder_name = ac_holder_name;
        this.bank_id = bank_id;
        this.bank_name = bank_name;
        this.ac_type = ac_type;
        this.ac_number = ac_number;
        this.ifsc = ifsc;
        this.branch = branch;
        this.mobile_number = mobile_number;
    }

    public String getId() {
        return id;
    }

    public String getAc_holder_name() {
        return ac_holder_name;
    }

    public String getBank_id() {
        return bank_id;
    }

    public String getBank_name() {
        return bank_name;
    }

    public String getAc_type() {
        return ac_type;
    }

    public String getAc_number() {
        return ac_number;
    }

    public String getIfsc() {
        return ifsc;
    }

    public String getBranch() {
        return branch;
    }

    public String getMobile_number() {
        return mobile_number;
    }
}
