/*
 * Holds one wallet ledger entry: its date, credit and debit amounts, running balance, remark, type
 * code and an optional recharge number, each with a getter and a setter. Being Serializable, it
 * can be passed through Intent extras. WalletAdapter reads it to draw a row. It shows the credit
 * or the debit by sign and the balance, shows the recharge number only when it is non-null, and
 * maps the type string to a label.
 */
package com.fennotro.data;

import java.io.Serializable;
import java.math.BigDecimal;

public class Wallet implements Serializable {
    private String TransactionDate;
    /**
     * The amounts are BigDecimal, so they keep exact decimals. WalletAdapter prints them with
     * toPlainString, so 50.00 stays "50.00".
     */
    private BigDecimal CreditAmount;
    private BigDecimal DebitAmount;
    private BigDecimal Balance;
    private String CustomerRemark;
    /**
     * Kept as text and compared against TransactionType values converted with toString, such as
     * "7" for a refund.
     */
    private String TransactionType;
    private String RechargeNumber;

    /**
     * Short form for entries that have no recharge number. It sets RechargeNumber to null, so
     * WalletAdapter keeps that line hidden.
     */
    public Wallet(String transactionDate, BigDecimal creditAmount, BigDecimal debitAmount, BigDecimal balance, String customerRemark, String transactionType) {
        TransactionDate = transactionDate;
        CreditAmount = creditAmount;
        DebitAmount = debitAmount;
        Balance = balance;
        CustomerRemark = customerRemark;
        TransactionType = transactionType;
        RechargeNumber = null;
    }

    public Wallet(String transactionDate, BigDecimal creditAmount, BigDecimal debitAmount, BigDecimal balance, String customerRemark, String transactionType, String rechargeNumber) {
        TransactionDate = transactionDate;
        CreditAmount = creditAmount;
        DebitAmount = debitAmount;
        Balance = balance;
        CustomerRemark = customerRemark;
        TransactionType = transactionType;
        RechargeNumber = rechargeNumber;
    }

    public String getTransactionDate() {
        return TransactionDate;
    }

    public void setTransactionDate(String transactionDate) {
        TransactionDate = transactionDate;
    }

    public BigDecimal getCreditAmount() {
        return CreditAmount;
    }

    public void setCreditAmount(BigDecimal creditAmount) {
        CreditAmount = creditAmount;
    }

    public BigDecimal getDebitAmount() {
        return DebitAmount;
    }

    public void setDebitAmount(BigDecimal debitAmount) {
        DebitAmount = debitAmount;
    }

    public BigDecimal getBalance() {
        return Balance;
    }

    public void setBalance(BigDecimal balance) {
        Balance = balance;
    }

    public String getCustomerRemark() {
        return CustomerRemark;
    }

    public void setCustomerRemark(String customerRemark) {
        CustomerRemark = customerRemark;
    }

    public String getTransactionType() {
        return TransactionType;
    }

    public void setTransactionType(String transactionType) {
        TransactionType = transactionType;
    }

    public String getRechargeNumber() {
        return RechargeNumber;
    }

    public void setRechargeNumber(String rechargeNumber) {
        RechargeNumber = rechargeNumber;
    }
}
