package com.fennotro.ecommerce.data;

public interface WishlistResponse {
    /**
     * success is true only when the server replied with the success code.
     */
    public void onWishlistResponse(Boolean success, String product_id, Integer requestCode);
}
