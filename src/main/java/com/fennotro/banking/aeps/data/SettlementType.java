package com.fennotro.banking.aeps.data;

/**
 * Destination wallet of an AePS settlement, passed to SettlementTransfer under the
 * "SettlementType" extra as a boxed Integer.
 */
public class SettlementType {
    public static final Integer RECHARGE_WALLET = 1;
    public static final Integer DMT_WALLET = 2;
}
