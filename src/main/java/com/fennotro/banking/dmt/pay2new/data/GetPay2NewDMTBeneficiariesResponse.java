package com.fennotro.banking.dmt.pay2new.data;

import java.util.ArrayList;

public interface GetPay2NewDMTBeneficiariesResponse {
    /**
     * status is the server's status text ("1" found, "3" not registered, "4" verification
     * needed). Fields a status does not carry arrive as empty strings; list is never null.
     */
    void onBeneficiariesResponse(String status, String mobileNumber, String firstName, String lastName, String city, String pinCode, String limitConsumed, String limitAvailable, ArrayList<Pay2NewDMTBeneficiary> list, String referenceKey, String pidOptionWadh);
}
