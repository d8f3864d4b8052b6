/*
 * String codes for user roles, two capital letters each; compare them with equals, since they are
 * String constants, not an enum.
 */
package com.fennotro.data;

public class UserType {
    public static final String CUSTOMER = "CT";
    public static final String RETAILER = "RT";
    public static final String DISTRIBUTOR = "DT";
    public static final String WHITE_LABEL = "WL";
    public static final String MASTER_ADMIN = "MA";
    public static final String MASTER_DISTRIBUTOR = "MD";
    public static final String PARTNER = "PT";
    public static final String API_USER = "AU";
}
