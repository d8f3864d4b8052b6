/*
 * Value holder for one Netlink beneficiary. It is set once by the constructor, and every field is
 * read back through a getter.
 */
package com.fennotro.banking.dmt.netlink.data;

import java.io.Serializable;

/**
 * One beneficiary of a Netlink sender. Serializable so the selected row can be passed to the
 * transfer screen as an intent extra.
 */
public class NetlinkBeneficiary implements Serializable {
    private String name, mobile, bank_name, account_no, ifsc, beneficiary_id, sender_id;

    /**
     * All seven parameters share the String type, so swapping, say, account_no and ifsc at a call
     * site compiles silently. Callers must keep this order.
     */
    public NetlinkBeneficiary(String name, String mobile, String bank_name, String account_no, String ifsc, String beneficiary_id, String sender_id) {
        this.name = name;
        this.mobile = mobile;
        this.bank_name = bank_name;
        this.account_no = account_no;
        this.ifsc = ifsc;
        this.beneficiary_id = beneficiary_id;
        this.sender_id = sender_id;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getBank_name() {
        return bank_name;
    }

    public String getAccount_no() {
        return account_no;
    }

    public String getIfsc() {
        return ifsc;
    }

    public String getBeneficiary_id() {
        return beneficiary_id;
    }

    public String getSender_id() {
        return sender_id;
    }
}
