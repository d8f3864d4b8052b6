/*
 * Callback contract for PaymentGatewayStatus, delivering payment and feature switches in a single
 * call as Boolean flags alongside String messages. The one method takes seventy-eight parameters
 * passed purely by position, so every implementation and every caller must agree on the order down
 * to the last argument. PaymentGatewayStatus fills only positions 0 to 18 from its response and
 * passes constant false or empty values for the rest.
 */
package com.fennotro.data;

/**
 * An implementation gets every value at once. There is no per-feature callback, so reacting to a
 * single switch still means implementing the full signature and ignoring the other parameters.
 */
public interface PaymentGatewayStatusListener {
    /**
     * The trailing numbers mark zero-based positions 0 to 75; the last two parameters,
     * isMobilePrepaidView and mobilePrepaidViewMSG, carry no number and sit at 76 and 77.
     * Neighbouring parameters often share a type, such as debitCardMSG and creditCardMSG at 12 and
     * 13, so passing two in swapped order still compiles and only shows up as the wrong message
     * for a feature. Flags are boxed Boolean, and unboxing a null one would throw;
     * PaymentGatewayStatus passes only non-null flags.
     */
    void onStatusResponse(Boolean isUPI,              //0
                          String upiMSG,      //1
                          Boolean isUPIApps,          //2
                          String upiAppMSG,   //3
                          Boolean isPGWStatus,            //4
                          String pgwMSG,             //5
                          Boolean isNetBanking,           //6
                          Boolean isCard,            //7
                          Boolean isCreditCard,          //8
                          Boolean isPGWUPI,           //9
                          Boolean isWallet,       //10
                          String netBankingMSG,        //11
                          String debitCardMSG,            //12
                          String creditCardMSG,                //13
                          String pgwUPIMSG,            //14
                          String walletMSG,                   //15
                          Boolean isRazorQR,                   //16
                          Boolean isVPA,             //17
                          String vpaMSG,               //18
                          Boolean isLoadMoney,                //19
                          String loadMoneyMSG,                //20
                          Boolean isLoadMoneyStatus,          //21
                          Boolean isAddWallet,                //22
                          Boolean isSendMoney,                //23
                          Boolean isPayBill,                  //24
                          Boolean isBalanceAlert,             //25
                          String addWalletMSG,                //26
                          String sendMoneyMSG,                //27
                          String payBillMSG,                  //28
                          String balanceAlertMSG,             //29
                          String cyberSourceMSG,              //30
                          Boolean isAssistedPay,              //31
                          String assistedPayMSG,              //32
                          Boolean isRevokeStatus,             //33
                          String revokeMSG,                   //34
                          Boolean isMultipleQRCode,           //35
                          Boolean isHistoryStatus,            //36
                          Boolean isDynamicQRCode,            //37
                          Boolean isViewProfile,              //38
                          Boolean isOfferAndScheme,           //39
                          String multipleQRCodeMSG,           //40
                          String historyMSG,                  //41
                          String dynamicQRCodeMSG,            //42
                          String viewProfileMSG,              //43
                          String offerAndSchemeMSG,           //44
                          Boolean isDownloadQR,               //45
                          String downloadQRMSG,               //46
                          Boolean isPayPointNRecharge,        //47
                          String payPointNRechargeMSG,        //48
                          Boolean isPayPointPrepaid,          //49
                          Boolean isCashDeposit,              //50
                          Boolean isDailyFundReqNoti,         //51
                          String payPointPrepaidMSG,          //52
                          String cashDepositMSG,              //53
                          Boolean isDMT1Refund,               //54
                          String DMT1RefundMSG,               //55
                          Boolean isAEPSScheme,               //56
                          Boolean isRechargeReport,           //57
                          Boolean isKotakDMT,                 //58
                          Boolean isKotak2FADMT,              //59
                          Boolean isP2POrder,                 //60
                          String AEPSSchemeMSG,               //61
                          String rechargeReportMSG,           //62
                          String kotakDMTMSG,                 //63
                          String kotak2FADMTMSG,              //64
                          String p2pOrderMSG,                 //65
                          Boolean isICICIBBPS,                //66
                          String iciciBBPSMSG,                //67
                          Boolean isMATMComplaint,            //68
                          String matmComplainMSG,             //69
                          Boolean isMobileViewList,           //70
                          String mobileViewListMSG,           //71
                          Boolean isSync,                     //72
                          String syncMSG,                     //73
                          Boolean isUPIPayment,               //74
                          String upiPaymentMSG,//75
                          Boolean isMobilePrepaidView,
                          String mobilePrepaidViewMSG);
}
