package com.fennotro.data;

/**
 * Receives the recharge summary loaded by GetRechargeReport: commission, then amount and count for
 * today, yesterday, this month and last month, all as text.
 */
public interface GetRechargeReportListener {
    void onRechargeReportResponse(String commission, String todaysAmount, String todaysCount, String yesterdaysAmount,
                                  String yesterdaysCount, String currentMonthAmount, String currentMonthCount,
                                  String lastMonthAmount, String lastMonthCount);
}
