// Stand-in for the Paytm native payment SDK (not served here): a transaction's outcome, whose
// txnInfo is the gateway's JSON (STATUS, RESPMSG, ORDERID, MID, TXNAMOUNT ...).
package net.one97.paytm.nativesdk.transcation.model;

import org.json.JSONObject;

public class TransactionInfo {

    private final JSONObject txnInfo;

    public TransactionInfo(JSONObject txnInfo) {
        this.txnInfo = txnInfo;
    }

    public JSONObject getTxnInfo() {
        return txnInfo;
    }
}
