/*
 * Holds a product and its variant list; the constructor stores the given list reference without
 * copying it, so the caller and this object share one list. Only the wishlist flag and the variant
 * list can be replaced after construction.
 */
package com.fennotro.ecommerce.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A product with its variants. rating is the average rating, already rounded to one
 * decimal; in_wishlist and the variants' cart quantities change in place after requests.
 */
public class Product implements Serializable {

    private String product_id, product_name, description, brand_id, brand_name, image, rating;
    /**
     * Boxed Boolean, so it can be null; unboxing it in an if would then throw
     * NullPointerException.
     */
    private Boolean in_wishlist;
    private ArrayList<ProductDetails> details_list;

    public Product(String product_id, String product_name, String description, String brand_id, String brand_name, String image, String rating, Boolean in_wishlist, ArrayList<ProductDetails> details_list) {
        this.product_id = product_id;
        this.product_name = product_name;
        this.description = description;
        this.brand_id = brand_id;
        this.brand_name = brand_name;
        this.image = image;
        this.rating = rating;
        this.in_wishlist = in_wishlist;
        this.details_list = details_list;
    }

    public String getProduct_id() {
        return product_id;
    }

    public String getProduct_name() {
        return product_name;
    }

    public String getDescription() {
        return description;
    }

    public String getBrand_name() {
        return brand_name;
    }

    public String getImage() {
        return image;
    }

    /**
     * Returns the rating field; the getter's name differs from the field's.
     */
    public String getAverage_rating() {
        return rating;
    }

    public Boolean getInWishlist() {
        return in_wishlist;
    }

    public ArrayList<ProductDetails> getDetails_list() {
        return details_list;
    }

    public void setInWishlist(Boolean in_wishlist) {
        this.in_wishlist = in_wishlist;
    }

    /**
     * Replaces the reference; changes made through the old list no longer reach this product.
     */
    public void setDetails_list(ArrayList<ProductDetails> details_list) {
        this.details_list = details_list;
    }

}
