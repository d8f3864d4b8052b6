package com.fennotro.ecommerce.data;

public interface WishlistResponse {
    /**
     * response is true only when the server replied with the success code.
     */
    public void onWishlistResponse(Boolean response, String product_id, Integer requestCode);
}
