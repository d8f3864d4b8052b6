/*
 * Holds one product review as four Strings set by the constructor and read through getters; not
 * Serializable.
 */
package com.fennotro.ecommerce.data;

/**
 * One customer's rating and review of a product.
 */
public class Review {

    /**
     * rating and date stay as received text; nothing here parses or checks them.
     */
    private String customer_name, date, rating, review;

    public Review(String customer_name, String date, String rating, String review) {
        this.customer_name = customer_name;
        this.date = date;
        this.rating = rating;
        this.review = review;
    }

    public String getCustomer_name() {
        return customer_name;
    }

    public String getDate() {
        return date;
    }

    public String getRating() {
        return rating;
    }

    public String getReview() {
        return review;
    }

}
