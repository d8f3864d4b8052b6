/*
 * Callback that receives the customer's display name and photo file.
 */
package com.fennotro.ecommerce.data;

public interface GetCustProfileListener {

    void onCustProfileResponse(String cust_name, String photo_file);

}
