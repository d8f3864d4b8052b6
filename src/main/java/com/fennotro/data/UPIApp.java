package com.fennotro.data;

import java.io.Serializable;

/**
 * A UPI app the admin accepts payments through, with the admin's account it pays into. Passed
 * from SelectUPIApp to AddMoney as an Intent extra, hence Serializable.
 */
public class UPIApp implements Serializable {

    private String id;
    private String appName;
    private String appLogo;
    private String appPackageName;
    private String upiId;
    private String bankId;
    private String bankName;
    private String acHolderName;

    public UPIApp(String id, String appName, String appLogo, String appPackageName, String upiId, String bankId, String bankName, String acHolderName) {
        this.id = id;
        this.appName = appName;
        this.appLogo = appLogo;
        this.appPackageName = appPackageName;
        this.upiId = upiId;
        this.bankId = bankId;
        this.bankName = bankName;
        this.acHolderName = acHolderName;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppLogo() {
        return appLogo;
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    public String getUpiId() {
        return upiId;
    }

    public String getBankId() {
        return bankId;
    }

    public String getBankName() {
        return bankName;
    }

    public String getAcHolderName() {
        return acHolderName;
    }
}
