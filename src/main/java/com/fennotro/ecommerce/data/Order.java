/*
 * Holds one order-history row as five Strings set by the constructor and read through getters. It
 * is not Serializable, so it cannot be passed whole as a Serializable Intent extra.
 */
package com.fennotro.ecommerce.data;

/**
 * One order in the order history.
 */
public class Order {

    /**
     * total_amount and order_date stay as received text; nothing here parses or formats them.
     */
    private String order_id, order_number, order_date, order_status, total_amount;

    public Order(String order_id, String order_number, String order_date, String order_status, String total_amount) {
        this.order_id = order_id;
        this.order_number = order_number;
        this.order_date = order_date;
        this.order_status = order_status;
        this.total_amount = total_amount;
    }

    public String getOrder_id() {
        return order_id;
    }

    public String getOrder_number() {
        return order_number;
    }

    public String getOrder_date() {
        return order_date;
    }

    public String getOrder_status() {
        return order_status;
    }

    public String getTotal_amount() {
        return total_amount;
    }

}
