/*
 * Callback that receives the parsed cart item count.
 */
package com.fennotro.ecommerce.data;

public interface GetCartCountListener {

    void onCartCountResponse(Integer count);

}
