/*
 * Callback that receives the Address built from a default-address reply.
 */
package com.fennotro.ecommerce.data;

public interface GetAddressListener {

    void onAddressResponse(Address address);
}
