package com.fennotro.data;

/**
 * Receives the fund transfer permissions loaded by GetFundTransferStatus.
 */
public interface GetFundTransferStatusListener {
    void getStatus(Boolean is_fund_credit, Boolean is_fund_debit, Boolean is_create_package, Boolean is_edit_package, Boolean is_mt_fund_credit, Boolean is_mt_fund_debit, Boolean is_add_money, Boolean is_upi, Boolean is_payment_gateway);
}
