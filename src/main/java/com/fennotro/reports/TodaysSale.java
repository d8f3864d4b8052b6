package com.fennotro.reports;

import com.fennotro.R;

/**
 * Today's sales from the home screen: the same report as TodaysSalesReport, fixed to today.
 */
public class TodaysSale extends TodaysSalesReport {

    @Override
    protected boolean isDateRange() {
        return false;
    }

    @Override
    protected int getTitleID() {
        return R.string.rpt_todays_sale;
    }
}
