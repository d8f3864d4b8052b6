package com.fennotro.banking.dmt.netlink.data;

/**
 * One bank of the Netlink bank list: name, bank id and the IFSC filled in when the bank is picked.
 */
public class NetlinkBank {
    private String bank_name, bank_id, default_ifsc;

    public NetlinkBank(String bank_name, String bank_id, String default_ifsc) {
        this.bank_name = bank_name;
        this.bank_id = bank_id;
        this.default_ifsc = default_ifsc;
    }

    public String getBank_id() {
        return bank_id;
    }

    public String getDefault_ifsc() {
        return default_ifsc;
    }

    /**
     * Returns only the bank name, so the suggestion list shows it and a pick writes it into the
     * field.
     */
    @Override
    public String toString() {
        return bank_name;
    }
}
