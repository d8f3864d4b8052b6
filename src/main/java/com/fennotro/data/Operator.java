package com.fennotro.data;

import android.graphics.Bitmap;

/**
 * An operator of a service (a mobile network, a DTH provider, a payment gateway option ...), with
 * its icon once it has been downloaded. The static ids name the add-money options; MainActivity
 * sets them from Remote Config.
 */
public class Operator {
    public static Integer OPEN_UPI_ID = 0;
    public static Integer UPI_APPS_ID = 0;
    public static Integer ICICI_INTENT_ID = 0;
    public static Integer ICICI_QR_ID = 0;
    public static Integer ICICI_COLLECT_PAY_ID = 0;
    public static Integer RZP_CREDIT_CARD_ID = 0;
    public static Integer RZP_DEBIT_CARD_ID = 0;
    public static Integer RZP_NETBANKING_ID = 0;
    public static Integer RZP_UPI_ID = 0;
    public static Integer RZP_VPA_ID = 0;
    public static Integer RZP_QR_CODE_ID = 0;
    public static Integer RZP_WALLET_ID = 0;
    public static Integer CREATE_PAYMENT_LINK_ID = 0;
    public static Integer HDFC_INTENT_ID = 0;
    public static Integer CF_CREDIT_CARD_ID = 0;
    public static Integer CF_DEBIT_CARD_ID = 0;
    public static Integer CF_NETBANKING_ID = 0;
    public static Integer CF_UPI_ID = 0;
    public static Integer CF_WALLET_ID = 0;
    public static Integer UPI_GATEWAY_ID = 0;

    private String operator_id;
    private String operator_name;
    private String image_name;
    private Bitmap bitmap;

    public Operator(String operator_id, String operator_name, String image_name, Bitmap bitmap) {
        this.operator_id = operator_id;
        this.operator_name = operator_name;
        this.image_name = image_name;
        this.bitmap = bitmap;
    }

    public String getOperator_id() {
        return operator_id;
    }

    public String getOperator_name() {
        return operator_name;
    }

    public String getImage_name() {
        return image_name;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
