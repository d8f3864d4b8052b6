/*
 * Holds one purchasable variant of a product: its id, size, unit, price, discount and quantity in
 * the cart, all as strings. It is a plain mutable holder with a getter and setter for each field.
 * Callers parse the numbers and fall back to zero when parsing fails. Implementing Serializable
 * works because every field is a String.
 */
package com.fennotro.ecommerce.data;

import java.io.Serializable;

public class ProductDetails implements Serializable {

    /**
     * The values are kept as unvalidated text; ProductBinder turns product_details_id, unit_price,
     * discount and cart_quantity into numbers and uses unit_name for the short unit label.
     */
    private String product_details_id, size, measurement_unit, unit_name, unit_price, discount, cart_quantity;

    public ProductDetails(String product_details_id, String size, String measurement_unit, String unit_name, String unit_price, String discount, String cart_quantity) {
        this.product_details_id = product_details_id;
        this.size = size;
        this.measurement_unit = measurement_unit;
        this.unit_name = unit_name;
        this.unit_price = unit_price;
        this.discount = discount;
        this.cart_quantity = cart_quantity;
    }

    public String getProduct_details_id() {
        return product_details_id;
    }

    public void setProduct_details_id(String product_details_id) {
        this.product_details_id = product_details_id;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getMeasurement_unit() {
        return measurement_unit;
    }

    public void setMeasurement_unit(String measurement_unit) {
        this.measurement_unit = measurement_unit;
    }

    public String getUnit_name() {
        return unit_name;
    }

    public void setUnit_name(String unit_name) {
        this.unit_name = unit_name;
    }

    public String getUnit_price() {
        return unit_price;
    }

    public void setUnit_price(String unit_price) {
        this.unit_price = unit_price;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getCart_quantity() {
        return cart_quantity;
    }

    /**
     * ProductBinder calls this after a successful cart response, with the quantity passed to
     * onCartResponse.
     */
    public void setCart_quantity(String cart_quantity) {
        this.cart_quantity = cart_quantity;
    }

}
