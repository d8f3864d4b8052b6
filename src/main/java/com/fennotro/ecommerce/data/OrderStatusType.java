/*
 * Integer codes for the PENDING, DELIVERED and CANCELLED order status groups.
 */
package com.fennotro.ecommerce.data;

public class OrderStatusType {
    public static final Integer PENDING = 1;
    public static final Integer DELIVERED = 2;
    public static final Integer CANCELLED = 3;
}
