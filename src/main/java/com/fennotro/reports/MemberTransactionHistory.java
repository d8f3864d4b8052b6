/*
 * Shows one of four downline reports on a single screen, driven by two requests in sequence.
 * onCreate picks the mode from the extras, then asks for the member list. onResponse parses that
 * list and either shows the members directly (downline mode) or loads them into the member picker
 * and asks for the report. Later searches send the picked member_id with the dates to the URL the
 * mode selects. SERVER_REQUEST is set just before each execute and tells onResponse which reply it
 * holds; the matching parser and adapter then fill lvReport.
 */
package com.fennotro.reports;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.R;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.FundRequestStatus;
import com.fennotro.data.Global;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.TransactionAdapter;
import com.fennotro.data.URLPaths;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reports on the user's downline members, one screen for four reports chosen by extra:
 * - none: the members' transactions (TRANSACTION_REPORT {from_date, to_date, number, member_id},
 *   same rows as TransactionReport, opened in report view);
 * - "isProfitReport": the commission earned on the members' transactions (EARNINGS_URL
 *   {from_date, to_date, transaction_id, member_id}, rows as in MyEarning);
 * - "isWalletTopupReport": money the members loaded into their wallets (NEW_PAYMENT_HISTORY
 *   {from_date, to_date, member_id} → [{txn_id, customer_display_id, first_name, last_name, amount,
 *   status (FundRequestStatus name), created_at}]);
 * - "isMyDownlineReport": the members themselves with their wallet balances.
 *
 * The member list comes from MEMBER_LIST_URL {} → [{id, customer_display_id, first_name,
 * last_name, mobile, balance}]. An empty member_id means all members. Date ranges start at today.
 */
public class MemberTransactionHistory extends AppCompatActivity implements ServerResponseListener {

    /**
     * Holds the member and date filters; it is hidden in downline mode, which has nothing to
     * filter.
     */
    private LinearLayout filterLayout;
    private AutoCompleteTextView txtMember;
    private EditText txtFromDate, txtToDate;
    private Button btnSearch;
    private ListView lvReport;
    private ShimmerFrameLayout shimmer_layout;
    private RelativeLayout empty_view;

    /**
     * These are read once in onCreate; with none set, the screen shows the members' transactions.
     */
    private Boolean isProfitReport = false, isWalletTopupReport = false, isMyDownlineReport = false;
    /**
     * member_id stays empty until a member is picked, and empty asks for all members; picking the
     * first entry in the picker sets it back to empty.
     */
    private String member_id = "";

    /**
     * onResponse serves both requests, so the one in flight is recorded before each execute.
     */
    private Integer SERVER_REQUEST = 0;
    /**
     * 0 means no request is pending; it is the starting value and the value after a failed reply.
     * Values are compared with compareTo, so they match by value rather than by object.
     */
    private final Integer GET_MEMBERS = 1, GET_REPORT = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_transaction_history);

        Intent intent = getIntent();
        isProfitReport = intent.getBooleanExtra("isProfitReport", false);
        isWalletTopupReport = intent.getBooleanExtra("isWalletTopupReport", false);
        isMyDownlineReport = intent.getBooleanExtra("isMyDownlineReport", false);

        // The first flag that is set picks the title; with none set, the transactions title stays.
        int title = R.string.member_transaction_history;
        if (isProfitReport) {
            title = R.string.member_profit_report;
        } else if (isWalletTopupReport) {
            title = R.string.member_wallet_topup;
        } else if (isMyDownlineReport) {
            title = R.string.my_downline;
        }
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        filterLayout = findViewById(R.id.filterLayout);
        txtMember = findViewById(R.id.txtMember);
        txtFromDate = findViewById(R.id.txtFromDate);
        txtToDate = findViewById(R.id.txtToDate);
        btnSearch = findViewById(R.id.btnSearch);
        lvReport = findViewById(R.id.lvReport);
        shimmer_layout = findViewById(R.id.shimmer_layout);
        empty_view = findViewById(R.id.empty_view);

        // Both dates start at today, which is the range the first report asks for.
        txtFromDate.setText(ReportDates.today());
        txtToDate.setText(ReportDates.today());
        // The field shows the all-members label, matching the empty member_id.
        txtMember.setText(R.string.rpt_all_members);
        // A tap opens the full member list without any typing.
        txtMember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtMember.showDropDown();
            }
        });

        // Downline mode only lists members, so the filters are hidden.
        if (isMyDownlineReport) {
            filterLayout.setVisibility(View.GONE);
        }

        // The member list comes first; the report follows once it has arrived.
        lvReport.setVisibility(View.GONE);
        shimmer_layout.setVisibility(View.VISIBLE);
        // The request type is recorded before execute, so the reply is read as the member list.
        SERVER_REQUEST = GET_MEMBERS;
        // This request sends no parameters and shows no loader; the shimmer marks the wait.
        new ServerRequest(this, this, URLPaths.MEMBER_LIST_URL, new HashMap<String, String>(), this, false).execute();

        ClickGuard.guard(btnSearch, txtFromDate, txtToDate);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public void onFromDateClick(View view) {
        ReportDates.pick(this, txtFromDate);
    }

    public void onToDateClick(View view) {
        ReportDates.pick(this, txtToDate);
    }

    public void onSearchClick(View view) {
        // The tap is ignored while the member list is pending. In downline mode SERVER_REQUEST
        // stays at GET_MEMBERS after a successful reply, so a search never runs there. After a
        // failed reply it is 0, so a search does run, with member_id empty if no list arrived.
        if (SERVER_REQUEST.compareTo(GET_MEMBERS) == 0) {
            // The report is requested as soon as the member list has arrived.
            return;
        }
        search(true);
    }

    private void search(Boolean showLoader) {
        HashMap<String, String> params = new HashMap<>();
        // The dates and member_id are encrypted one by one; an empty member_id is sent too and
        // stands for all members.
        params.put("from_date", Global.encrypt(ReportDates.toServer(txtFromDate)));
        params.put("to_date", Global.encrypt(ReportDates.toServer(txtToDate)));
        params.put("member_id", Global.encrypt(member_id));
        String url;
        if (isProfitReport) {
            // Each URL gets its own extra field, always empty: transaction_id for earnings and
            // number for transactions. The top-up history needs no extra field.
            params.put("transaction_id", Global.encrypt(""));
            url = URLPaths.EARNINGS_URL;
        } else if (isWalletTopupReport) {
            url = URLPaths.NEW_PAYMENT_HISTORY;
        } else {
            params.put("number", Global.encrypt(""));
            url = URLPaths.TRANSACTION_REPORT;
        }
        // The request type is marked before execute, so onResponse parses the reply as a report,
        // not as a member list.
        SERVER_REQUEST = GET_REPORT;
        new ServerRequest(this, this, url, params, this, showLoader).execute();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            if (SERVER_REQUEST.compareTo(GET_MEMBERS) == 0) {
                // A reply that is not an array gives no members. In downline mode the list then
                // shows empty; otherwise the picker holds only the all-members entry.
                ArrayList<Member> members = parseMembers(response);
                if (isMyDownlineReport) {
                    showList(new MemberAdapter(this, members));
                } else {
                    setMembers(members);
                    // The first report is requested right after the members arrive. It uses no
                    // loader, since the shimmer is still showing.
                    search(false);
                }
            } else if (SERVER_REQUEST.compareTo(GET_REPORT) == 0) {
                // The mode picks the parser and adapter; with no report flag set, the transactions
                // parser from TransactionReport is used.
                if (isProfitReport) {
                    showList(new EarningAdapter(this, EarningAdapter.parse(response)));
                } else if (isWalletTopupReport) {
                    showList(new TopupAdapter(this, parseTopups(response)));
                } else {
                    showList(new TransactionAdapter(this, R.layout.list_item_transaction, TransactionReport.parseTransactions(response), true));
                }
            }
        } else {
            // SERVER_REQUEST is reset so the search button works again. The adapter is left alone,
            // so rows from an earlier report stay on screen.
            SERVER_REQUEST = 0;
            lvReport.setVisibility(View.VISIBLE);
            shimmer_layout.setVisibility(View.GONE);
            lvReport.setEmptyView(empty_view);
        }
    }

    /**
     * Swaps the shimmer for the list and installs any row adapter; the empty view shows when the
     * adapter has no rows.
     */
    private void showList(ArrayAdapter<?> adapter) {
        lvReport.setVisibility(View.VISIBLE);
        shimmer_layout.setVisibility(View.GONE);
        lvReport.setAdapter(adapter);
        lvReport.setEmptyView(empty_view);
    }

    /**
     * The first entry stands for all members. Filtering is off so the whole list always shows.
     */
    private void setMembers(ArrayList<Member> members) {
        // The entry is inserted at position 0 of the parsed list itself, with id "", so picking it
        // clears member_id. Its empty display id makes toString show just the label.
        members.add(0, new Member("", "", getResources().getString(R.string.rpt_all_members), "", ""));
        // Rows use the txt view of list_item, filled from each Member's toString.
        ArrayAdapter<Member> adapter = new ArrayAdapter<Member>(this, R.layout.list_item, R.id.txt, members) {
            @NonNull
            @Override
            public Filter getFilter() {
                // The dropdown calls this filter as the text changes; null results and an empty
                // publish leave the shown list untouched.
                return new Filter() {
                    @Override
                    protected FilterResults performFiltering(CharSequence constraint) {
                        return null;
                    }

                    @Override
                    protected void publishResults(CharSequence constraint, FilterResults results) {
                    }
                };
            }
        };
        txtMember.setAdapter(adapter);
        txtMember.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Since no filter runs, the dropdown position is the index into members; position
                // 0 is the all-members entry and gives a member_id of "".
                member_id = ((Member) txtMember.getAdapter().getItem(position)).id;
            }
        });
    }

    /**
     * Entries read before a malformed one are kept.
     */
    private ArrayList<Member> parseMembers(String response) {
        ArrayList<Member> members = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(response);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // The name is stored joined; the balance stays as text until MemberAdapter formats
                // it.
                members.add(new Member(jsonObject.getString("id"), jsonObject.getString("customer_display_id"),
                        jsonObject.getString("first_name") + " " + jsonObject.getString("last_name"),
                        jsonObject.getString("mobile"), jsonObject.getString("balance")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return members;
    }

    /**
     * A reply that is not an array, or an entry missing a key, ends parsing with the entries read
     * so far.
     */
    private ArrayList<HashMap<String, String>> parseTopups(String response) {
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(response);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                HashMap<String, String> map = new HashMap<>();
                map.put("txn_id", jsonObject.getString("txn_id"));
                map.put("customer_display_id", jsonObject.getString("customer_display_id"));
                map.put("name", jsonObject.getString("first_name") + " " + jsonObject.getString("last_name"));
                map.put("amount", jsonObject.getString("amount"));
                map.put("status", jsonObject.getString("status"));
                map.put("created_at", jsonObject.getString("created_at"));
                list.add(map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * This screen is not a DateRangeReport, so it has its own toAmount, which also formats.
     * "99.995" gives "100.00", and null or unparsable text gives "0.00".
     */
    private static String toAmount(String value) {
        BigDecimal amount;
        try {
            amount = new BigDecimal(value);
        } catch (Exception e) {
            amount = BigDecimal.ZERO;
        }
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static class Member {
        /**
         * Members are immutable entries shared by the picker and MemberAdapter; id is what the
         * server receives as member_id.
         */
        private final String id, display_id, name, mobile, balance;

        Member(String id, String display_id, String name, String mobile, String balance) {
            this.id = id;
            this.display_id = display_id;
            this.name = name;
            this.mobile = mobile;
            this.balance = balance;
        }

        @Override
        public String toString() {
            // The picker shows "Name (ID7)"; with an empty display id, as in the all-members
            // entry, it shows only the name.
            return display_id.equals("") ? name : name + " (" + display_id + ")";
        }
    }

    /**
     * These are the rows for downline mode: name, member id, mobile, and balance after the rupee
     * string.
     */
    private class MemberAdapter extends ArrayAdapter<Member> {
        private ArrayList<Member> list;

        MemberAdapter(Context context, ArrayList<Member> list) {
            super(context, R.layout.member_list_view, list);
            this.list = list;
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            // A fresh row is inflated for each position; getContext is the activity passed in.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.member_list_view, null);
            TextView tvName = view.findViewById(R.id.tvName);
            TextView tvMemberID = view.findViewById(R.id.tvMemberID);
            TextView tvMobileNumber = view.findViewById(R.id.tvMobileNumber);
            TextView tvBalance = view.findViewById(R.id.tvBalance);

            Member member = list.get(position);
            tvName.setText(member.name);
            tvMemberID.setText(member.display_id);
            tvMobileNumber.setText(member.mobile);
            // The balance shows at two places via toAmount, so "250" appears as 250.00.
            tvBalance.setText(getResources().getString(R.string.rpt_rupee_symbol) + " " + toAmount(member.balance));
            return view;
        }
    }

    /**
     * Reuses the credit and debit row layout; its remark line carries the top-up's status.
     */
    private class TopupAdapter extends ArrayAdapter<HashMap<String, String>> {
        private ArrayList<HashMap<String, String>> list;

        TopupAdapter(Context context, ArrayList<HashMap<String, String>> list) {
            super(context, R.layout.member_cr_dr_view, list);
            this.list = list;
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.member_cr_dr_view, null);
            TextView tvName = view.findViewById(R.id.tvName);
            TextView tvMemberID = view.findViewById(R.id.tvMemberID);
            TextView tvTransactionID = view.findViewById(R.id.tvTransactionID);
            TextView tvAmount = view.findViewById(R.id.tvAmount);
            TextView tvRemark = view.findViewById(R.id.tvRemark);
            TextView tvDate = view.findViewById(R.id.tvDate);

            HashMap<String, String> map = list.get(position);
            tvName.setText(map.get("name"));
            tvMemberID.setText(map.get("customer_display_id"));
            tvTransactionID.setText("Tx. ID " + map.get("txn_id"));
            // Top-ups are always shown as green additions, whatever their status.
            tvAmount.setTextColor(getResources().getColor(R.color.green));
            tvAmount.setText("+ " + getResources().getString(R.string.rpt_rupee_symbol) + " " + toAmount(map.get("amount")));
            // Wallet top-ups carry a fund request state (FundRequestStatus name).
            String status = map.get("status");
            // These are the same status labels as on the fund request details screen. The remark
            // line keeps its colour, and an unknown status shows as received.
            if (status.equals(FundRequestStatus.APPROVED.toString())) {
                tvRemark.setText(R.string.approved);
            } else if (status.equals(FundRequestStatus.REJECTED.toString())) {
                tvRemark.setText(R.string.rejected);
            } else if (status.equals(FundRequestStatus.PROCESSING.toString())) {
                tvRemark.setText(R.string.processing);
            } else if (status.equals(FundRequestStatus.FAILED.toString())) {
                tvRemark.setText(R.string.failed);
            } else {
                tvRemark.setText(status);
            }
            // created_at goes through ReportDates.display, as in the other report rows.
            tvDate.setText(ReportDates.display(map.get("created_at")));
            return view;
        }
    }
}
