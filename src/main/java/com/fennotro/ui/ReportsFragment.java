/*
 * Builds a grid of report shortcuts and opens the matching report screen when one is tapped. Two
 * lists, labels and icons, are filled in the same order and given to MenuAdapter, so label i pairs
 * with icon i. Users whose ID starts with "DT" or "MD" get five more member entries appended to
 * both lists. The click handler reads the tapped label back from the label list and compares it
 * with string resources, so routing follows the text, not the position. Several labels open the
 * same activity with a boolean extra that selects a variant.
 */
package com.fennotro.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.fennotro.R;
import com.fennotro.data.Global;
import com.fennotro.data.MenuAdapter;
import com.fennotro.home.DTHWrongRechargeList;
import com.fennotro.reports.CommissionReport;
import com.fennotro.reports.FundRequestSummary;
import com.fennotro.reports.InternalPaymentTransferReport;
import com.fennotro.reports.MemberCreditDebit;
import com.fennotro.reports.MemberReport;
import com.fennotro.reports.MemberTransactionHistory;
import com.fennotro.reports.MyEarning;
import com.fennotro.reports.QRCollectionReport;
import com.fennotro.reports.RechargeReport;
import com.fennotro.reports.TodaysSalesReport;
import com.fennotro.reports.TransactionHistory;
import com.fennotro.reports.TransactionReport;
import com.fennotro.reports.WalletSummary;

import java.util.ArrayList;

public class ReportsFragment extends Fragment {

    private GridView gvMenu;

    private Context mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reports, container, false);

        gvMenu = view.findViewById(R.id.gvMenu);

        // Declared final so the anonymous click listener can read it. The order of adds must match
        // iconList, because MenuAdapter receives the two as separate lists; the base set has 9
        // entries.
        final ArrayList<String> list = new ArrayList<>();
        list.add(getResources().getString(R.string.transaction_history));
        list.add(getResources().getString(R.string.wallet_summary));
        list.add(getResources().getString(R.string.my_earning));
        list.add(getResources().getString(R.string.commission_report));
        list.add(getResources().getString(R.string.payment_history));
        list.add(getResources().getString(R.string.todays_sales_report));
        list.add(getResources().getString(R.string.recharge_report));
        list.add(getResources().getString(R.string.transaction_report));
        list.add(getResources().getString(R.string.credit_debit_report));

        // Must stay the same test as the icon block below, so both lists keep equal length: 9 + 5
        // = 14 entries for these users and 9 for everyone else.
        if (Global.user.getId().startsWith("DT") || Global.user.getId().startsWith("MD")) {
            list.add(getResources().getString(R.string.member_credit_debit_report));
            list.add(getResources().getString(R.string.member_report));
            list.add(getResources().getString(R.string.member_transaction_history));
            list.add(getResources().getString(R.string.member_profit_report));
            list.add(getResources().getString(R.string.member_wallet_topup));
        }

        // Same order as the labels: index 0 is the transaction-history icon and index 8,
        // ic_debit_fund, sits beside the credit/debit report label.
        ArrayList<Integer> iconList = new ArrayList<>();
        iconList.add(R.drawable.ic_transaction_history);
        iconList.add(R.drawable.ic_wallet_summary);
        iconList.add(R.drawable.ic_earning);
        iconList.add(R.drawable.ic_commission);
        iconList.add(R.drawable.ic_payment_history);
        iconList.add(R.drawable.ic_sale);
        iconList.add(R.drawable.ic_postpaid);
        iconList.add(R.drawable.ic_transaction_report);
        iconList.add(R.drawable.ic_debit_fund);

        if (Global.user.getId().startsWith("DT") || Global.user.getId().startsWith("MD")) {
            iconList.add(R.drawable.ic_credit_debit);
            iconList.add(R.drawable.ic_contact);
            iconList.add(R.drawable.ic_records_search);
            iconList.add(R.drawable.ic_member_profit);
            iconList.add(R.drawable.ic_wallet_summary);
        }

        // The adapter renders list and iconList together by index; the click handler below uses
        // the same list to map a position back to its label.
        MenuAdapter adapter = new MenuAdapter(requireContext(), list, iconList);
        gvMenu.setAdapter(adapter);

        gvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is the index of the tapped cell in list, so this yields the label that
                // was shown. Branches are tested in order and the first equal label wins. For
                // example, position 8 gives the credit_debit_report label, which falls through to
                // the isSelfReport branch.
                String selected = list.get(position);
                if (selected.equals(getResources().getString(R.string.transaction_history))) {
                    Intent intent = new Intent(requireContext(), TransactionHistory.class);
                    startActivity(intent);
                } else if (selected.equals(getResources().getString(R.string.wallet_summary))) {
                    Intent intent = new Intent(requireContext(), WalletSummary.class);
                    startActivity(intent);
                } else if (selected.equals(getResources().getString(R.string.my_earning))) {
                    Intent intent = new Intent(requireContext(), MyEarning.class);
                    startActivity(intent);
                } else if (selected.equals(getResources().getString(R.string.commission_report))) {
                    Intent intent = new Intent(requireContext(), CommissionReport.class);
                    startActivity(intent);
                } else if (selected.equals(getResources().getString(R.string.payment_history))) {
                    Intent intent = new Intent(requireContext(), FundRequestSummary.class);
                    startActivity(intent);
                } else if (selected.equals(getResources().getString(R.string.todays_sales_report))) {
                    Intent intent = new Intent(requireContext(), TodaysSalesReport.class);
                    startActivity(intent);
                } else if (selected.equals(getResources().getString(R.string.member_credit_debit_report))) {
                    Intent intent = new Intent(requireContext(), MemberCreditDebit.class);
                    startActivity(intent);
                } else if (selected.equals(getResources().getString(R.string.member_report))) {
                    Intent intent = new Intent(requireContext(), MemberReport.class);
                    startActivity(intent);
                } else if (selected.equals(getResources().getString(R.string.member_transaction_history))) {
                    Intent intent = new Intent(requireContext(), MemberTransactionHistory.class);
                    startActivity(intent);
                } else if (selected.equals(getResources().getString(R.string.member_profit_report))) {
                    // The profit report reuses MemberTransactionHistory with isProfitReport=true;
                    // the plain member transaction history entry above sends no extra.
                    Intent intent = new Intent(requireContext(), MemberTransactionHistory.class);
                    intent.putExtra("isProfitReport", true);
                    startActivity(intent);
                } else if (selected.equals(getResources().getString(R.string.recharge_report))) {
                    Intent intent = new Intent(requireContext(), RechargeReport.class);
                    startActivity(intent);
                } else if (selected.equals(getResources().getString(R.string.transaction_report))) {
                    Intent intent = new Intent(requireContext(), TransactionReport.class);
                    startActivity(intent);
                } else if (selected.equals(getResources().getString(R.string.member_wallet_topup))) {
                    // The wallet top-up report also reuses MemberTransactionHistory, this time
                    // with isWalletTopupReport=true.
                    Intent intent = new Intent(requireContext(), MemberTransactionHistory.class);
                    intent.putExtra("isWalletTopupReport", true);
                    startActivity(intent);
                } else if (selected.equals(getResources().getString(R.string.my_downline))) {
                    // A my_downline label opens MemberTransactionHistory with
                    // isMyDownlineReport=true.
                    Intent intent = new Intent(requireContext(), MemberTransactionHistory.class);
                    intent.putExtra("isMyDownlineReport", true);
                    startActivity(intent);
                } else if (selected.equals(getResources().getString(R.string.internal_payment_transfer_report)) || selected.equals(getResources().getString(R.string.internal_transfer_report))) {
                    Intent intent = new Intent(requireContext(), InternalPaymentTransferReport.class);
                    startActivity(intent);
                } else if (selected.equals(getResources().getString(R.string.qr_collection_report))) {
                    Intent intent = new Intent(requireContext(), QRCollectionReport.class);
                    startActivity(intent);
                } else if (selected.equals(getResources().getString(R.string.credit_debit_report)) || selected.equals(getResources().getString(R.string.fund_received))) {
                    Intent intent = new Intent(requireContext(), MemberCreditDebit.class);
                    intent.putExtra("isSelfReport", true);
                    startActivity(intent);
                } else if (selected.equals(getResources().getString(R.string.dth_wrong_recharge))) {
                    Intent intent = new Intent(requireContext(), DTHWrongRechargeList.class);
                    startActivity(intent);
                } else if (selected.equals(getResources().getString(R.string.cms_report))) {
                    // The CMS report reuses TransactionHistory with isCMS=true, while the plain
                    // transaction history entry sends no extra.
                    Intent intent = new Intent(requireContext(), TransactionHistory.class);
                    intent.putExtra("isCMS", true);
                    startActivity(intent);
                }
            }
        });
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Held from attach until onDetach clears it.
        mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
    }
}
