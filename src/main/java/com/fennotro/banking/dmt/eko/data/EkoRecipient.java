package com.fennotro.banking.dmt.eko.data;

import java.io.Serializable;

/**
 * One recipient of an Eko DMT sender, as listed by the recipients screen. Serializable so the
 * selected recipient can be passed to the transfer screen as an intent extra.
 */
public class EkoRecipient implements Serializable {
    private String recipient_id, bank, recipient_mobile, recipient_name, ifsc, account;

    public EkoRecipient(String recipient_id, String bank, String recipient_mobile, String recipient_name, String ifsc, String account) {
        this.recipient_id = recipient_id;
        this.bank = bank;
        this.recipient_mobile = recipient_mobile;
        this.recipient_name = recipient_name;
        this.ifsc = ifsc;
        this.account = account;
    }

    public String getRecipient_id() {
        return recipient_id;
    }

    public String getBank() {
        return bank;
    }

    public String getRecipient_mobile() {
        return recipient_mobile;
    }

    public String getRecipient_name() {
        return recipient_name;
    }

    public String getIfsc() {
        return ifsc;
    }

    public String getAccount() {
        return account;
    }
}
