/*
 * Carries one transaction history row as the Strings the server sent, filled once by the
 * constructor and read through getters; with no setters, a row never changes after it is built.
 * Being Serializable, it can be stored whole as an Intent extra and rebuilt on the receiving
 * screen.
 */
package com.fennotro.data;

import java.io.Serializable;

/**
 * One row of the transaction history, passed to the details screen as the "Transaction" extra.
 */
public class Transaction implements Serializable {
    private String operatorID;
    private String operator;
    private String number;
    /**
     * The server's state code; TransactionStatus constants are compared with it through
     * toString(), so a value of "1" matches CONST_SUCCESS and "3" matches CONST_PENDING.
     */
    private String status;
    private String amount;
    private String transactionID;
    private String transactionDateTime;
    private String operatorReference;
    private String circleID;
    private String circle;
    private String serviceType;
    private String error;
    private String operatorImage;
    private String consumerName;
    /**
     * The four optional values are stored and returned exactly as given; nothing in this class
     * assigns them a meaning, so their content is set by whoever builds the row.
     */
    private String optional1;
    private String optional2;
    private String optional3;
    private String optional4;

    /**
     * All eighteen parameters are Strings, so the compiler cannot catch a wrong order: passing
     * amount where number belongs still builds and silently swaps the two fields, so keep every
     * call in this exact order.
     */
    public Transaction(String operatorID, String operator, String number, String status, String amount, String transactionID, String transactionDateTime, String operatorReference, String circleID, String circle, String serviceType, String error, String operatorImage, String consumerName, String optional1, String optional2, String optional3, String optional4) {
        this.operatorID = operatorID;
        this.operator = operator;
        this.number = number;
        this.status = status;
        this.amount = amount;
        this.transactionID = transactionID;
        this.transactionDateTime = transactionDateTime;
        this.operatorReference = operatorReference;
        this.circleID = circleID;
        this.circle = circle;
        this.serviceType = serviceType;
        this.error = error;
        this.operatorImage = operatorImage;
        this.consumerName = consumerName;
        this.optional1 = optional1;
        this.optional2 = optional2;
        this.optional3 = optional3;
        this.optional4 = optional4;
    }

    public String getOperator() {
        return operator;
    }

    public String getNumber() {
        return number;
    }

    public String getStatus() {
        return status;
    }

    public String getAmount() {
        return amount;
    }

    public String getTransactionID() {
        return transactionID;
    }

    public String getTransactionDateTime() {
        return transactionDateTime;
    }

    public String getOperatorReference() {
        return operatorReference;
    }

    public String getServiceType() {
        return serviceType;
    }

    public String getError() {
        return error;
    }

    public String getOperatorImage() {
        return operatorImage;
    }

    public String getConsumerName() {
        return consumerName;
    }

    public String getOptional1() {
        return optional1;
    }

    public String getOptional2() {
        return optional2;
    }

    public String getOptional3() {
        return optional3;
    }

    public String getOptional4() {
        return optional4;
    }
}
