package com.fennotro.data;

/**
 * One row of a plan list: the recharge amount and its description, both as shown. type tells
 * kinds of rows apart; plain plan rows use 0.
 */
public class ListDataItem {
    private int type;
    private String rechargeAmount;
    private String description;

    public ListDataItem(int type, String rechargeAmount, String description) {
        this.type = type;
        this.rechargeAmount = rechargeAmount;
        this.description = description;
    }

    public String getRechargeAmount() {
        return rechargeAmount;
    }

    public String getDescription() {
        return description;
    }
}
