/*
 * Callback for four activation charge strings, each null when the server sent no row for that
 * type.
 */
package com.fennotro.data;

public interface GetAcActivationChargesListener {
    void onAcActivationChargesResponse(String distributorActivationCharges, String masterDistributorActivationCharges, String superStockistActivationCharges, String retailerActivationCharges);
}
