/*
 * Integer codes that tell the recharge wallet (1) from the DMT wallet (2).
 */
package com.fennotro.banking.dmt.data;

public class WalletType {
    public static final Integer RECHARGE = 1;
    public static final Integer DMT = 2;
}
