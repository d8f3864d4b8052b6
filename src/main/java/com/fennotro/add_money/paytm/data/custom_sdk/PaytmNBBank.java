/*
 * Holds one bank's values from the net-banking list. They are set once in the constructor and only
 * read through getters afterwards. The flags are boxed Booleans, so null means the value was
 * absent. NBBankListAdapter reads them through Boolean.TRUE.equals, so null acts as false.
 */
package com.fennotro.add_money.paytm.data.custom_sdk;

/**
 * One net-banking bank from the Paytm SDK's NB list (body.nbPayOption.payChannelOptions[]).
 */
public class PaytmNBBank {

    private Boolean isDisabled;
    private Boolean hasLowSuccess;
    private String iconUrl;
    /**
     * NBBankListAdapter prefers this over iconUrl and falls back to iconUrl only when it is null
     * or empty.
     */
    private String bankLogoUrl;
    private Boolean isHybridDisabled;
    private String channelCode;
    private String channelName;

    public PaytmNBBank(Boolean isDisabled, Boolean hasLowSuccess, String iconUrl, String bankLogoUrl, Boolean isHybridDisabled, String channelCode, String channelName) {
        this.isDisabled = isDisabled;
        this.hasLowSuccess = hasLowSuccess;
        this.iconUrl = iconUrl;
        this.bankLogoUrl = bankLogoUrl;
        this.isHybridDisabled = isHybridDisabled;
        this.channelCode = channelCode;
        this.channelName = channelName;
    }

    public Boolean getIsDisabled() {
        return isDisabled;
    }

    public Boolean getHasLowSuccess() {
        return hasLowSuccess;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getBankLogoUrl() {
        return bankLogoUrl;
    }

    public String getChannelCode() {
        return channelCode;
    }

    public String getChannelName() {
        return channelName;
    }
}
