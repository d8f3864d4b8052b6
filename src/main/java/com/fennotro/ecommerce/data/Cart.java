/*
 * Holds one cart line as thirteen Strings fixed by the constructor, with no setters. The numeric
 * values, quantity, unit_price, discount and the three GST rates, stay text, so any total must
 * parse them first; this class checks none of them for being numeric.
 */
package com.fennotro.ecommerce.data;

import java.io.Serializable;

/**
 * One cart line: a product variant and its quantity, with price, discount and tax rates
 * kept as the strings received.
 */
public class Cart implements Serializable {

    private String product_details_id, quantity, product_id, product_name, image, size, measurement_unit, unit_name, unit_price, discount, igst_rate, cgst_rate, sgst_rate;

    /**
     * Thirteen String parameters in a row: a wrong order, such as unit_price and discount swapped,
     * compiles and silently changes what the line costs.
     */
    public Cart(String product_details_id, String quantity, String product_id, String product_name, String image, String size, String measurement_unit, String unit_name, String unit_price, String discount, String igst_rate, String cgst_rate, String sgst_rate) {
        this.product_details_id = product_details_id;
        this.quantity = quantity;
        this.product_id = product_id;
        this.product_name = product_name;
        this.image = image;
        this.size = size;
        this.measurement_unit = measurement_unit;
        this.unit_name = unit_name;
        this.unit_price = unit_price;
        this.discount = discount;
        this.igst_rate = igst_rate;
        this.cgst_rate = cgst_rate;
        this.sgst_rate = sgst_rate;
    }

    public String getProduct_details_id() {
        return product_details_id;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getProduct_id() {
        return product_id;
    }

    public String getProduct_name() {
        return product_name;
    }

    public String getImage() {
        return image;
    }

    public String getSize() {
        return size;
    }

    public String getUnit_name() {
        return unit_name;
    }

    public String getUnit_price() {
        return unit_price;
    }

    public String getDiscount() {
        return discount;
    }

    /**
     * The three tax rates are stored side by side; this class neither chooses between them nor
     * combines them.
     */
    public String getIgst_rate() {
        return igst_rate;
    }

    public String getCgst_rate() {
        return cgst_rate;
    }

    public String getSgst_rate() {
        return sgst_rate;
    }

}
