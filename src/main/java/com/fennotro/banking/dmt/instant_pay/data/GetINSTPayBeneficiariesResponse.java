/*
 * Receives one parsed remitter lookup; fields the status does not provide arrive as empty strings
 * with an empty list.
 */
package com.fennotro.banking.dmt.instant_pay.data;

import java.util.ArrayList;

public interface GetINSTPayBeneficiariesResponse {
    void onBeneficiariesResponse(String status, String remitter_id, String remitter_is_verified, String remitter_name, String remitter_mobile, String total_limit, String consumed_limit, String remaining_limit, ArrayList<INSTPayBeneficiary> list, String imps, String neft);
}
