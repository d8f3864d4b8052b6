/*
 * Lists the user's disputes fetched from the server and opens Dispute1 to raise a new one. On
 * create the list request is sent and a shimmer placeholder shows until onResponse replaces it
 * with the parsed list or, on error, the empty view. The floating button starts Dispute1 for a
 * result, and a RESULT_OK back triggers another fetch. The isDMT extra is passed on to Dispute1
 * and adds dispute_type "2" to the list request. Parsed rows become private Dispute records drawn
 * by DisputeAdapter, which also colours each status.
 */
package com.fennotro.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fennotro.R;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.DisputeStatus;
import com.fennotro.data.Global;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.URLPaths;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DisputeSummary extends AppCompatActivity implements ServerResponseListener {


    FloatingActionButton fabDispute;
    ListView lvDisputeList;
    private ShimmerFrameLayout shimmer_layout;
    private RelativeLayout empty_view;
    /**
     * Read from the isDMT extra; passed to Dispute1 and used to add dispute_type to each list
     * request.
     */
    private Boolean is_dmt = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dispute_summary);

        getSupportActionBar().setTitle(R.string.raise_dispute_summary);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        if (intent.hasExtra("isDMT")) {
            is_dmt = intent.getBooleanExtra("isDMT", false);
        }

        lvDisputeList = findViewById(R.id.lvDisputeList);
        fabDispute = findViewById(R.id.fabDispute);
        shimmer_layout = findViewById(R.id.shimmer_layout);
        empty_view = findViewById(R.id.empty_view);

        // The shimmer stands in for the list until the first reply.
        lvDisputeList.setVisibility(View.GONE);
        shimmer_layout.setVisibility(View.VISIBLE);

        // The first load passes false for the loading flag with the shimmer already showing; a
        // refresh after a new dispute passes true.
        refreshList(false);

        fabDispute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DisputeSummary.this, Dispute1.class);
                intent.putExtra("isDMT", is_dmt);
                // Request code 1234 is matched in onActivityResult; the same isDMT value keeps the
                // new dispute of the same type as this list.
                startActivityForResult(intent, 1234);
            }
        });

        ClickGuard.guard(fabDispute);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from Dispute1 refetches; backing out of it leaves the list as it was.
        if(requestCode==1234){
            if(resultCode==RESULT_OK){
                refreshList(true);
            }
        }
    }

    /**
     * Sends the summary request with this activity as listener, so the reply arrives in
     * onResponse.
     */
    private void refreshList(Boolean loading_status){
        HashMap<String, String> params = new HashMap<>();
        if (is_dmt) {
            params.put("dispute_type", Global.encrypt("2"));
        }
        new ServerRequest(DisputeSummary.this, DisputeSummary.this, URLPaths.DISPUTE_SUMMARY_URL, params,
                DisputeSummary.this, loading_status).execute();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Parses a JSON array of dispute objects and installs a new adapter each call. Field names
     * differ between kinds of dispute: comment or dispute_message for the text, number or txn_id
     * for the ID, and complaint_no only when present. A JSONException stops the loop but keeps the
     * rows parsed so far.
     */
    private void parseDisputeJSON(String json) {
        ArrayList<Dispute> trends = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);

                String ID = jsonObject.getString("dispute_id");
                String Message = "";
                if(jsonObject.has("comment")){
                    Message = jsonObject.getString("comment");
                } else{
                    Message = jsonObject.getString("dispute_message");
                }
                String Status = jsonObject.getString("status");
                String Remark = jsonObject.getString("admin_remark");
                String Date = jsonObject.getString("dispute_date");

                String formattedDate = "";
                try {
                    // Converts the 24-hour server time to 12-hour with a day-first date, e.g.
                    // 14:07:09 becomes 02:07:09 PM; a value that fails to parse leaves an empty
                    // date on the row.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    java.util.Date date = simpleDateFormat.parse(Date);
                    SimpleDateFormat newFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa");
                    formattedDate = newFormat.format(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                String TransactionID;
                if(jsonObject.has("number")) {
                    TransactionID = jsonObject.getString("number");
                } else{
                    // Rows without number show the transaction ID with a prefix, e.g. txn_id 5521
                    // shows as "Tx. ID 5521".
                    TransactionID = "Tx. ID " + jsonObject.getString("txn_id");
                }

                // Stays empty when absent; the adapter hides the complaint number row for an empty
                // value.
                String ComplaintNumber = "";
                if(jsonObject.has("complaint_no")) {
                    ComplaintNumber = jsonObject.getString("complaint_no");
                }

                trends.add(new Dispute(ID, TransactionID, Message, Status, Remark, formattedDate, ComplaintNumber));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        DisputeAdapter disputeAdapter = new DisputeAdapter(this, R.layout.list_item_dispute, trends);
        lvDisputeList.setAdapter(disputeAdapter);
        // The empty view shows whenever the list has no rows, including when parsing failed on the
        // first entry.
        lvDisputeList.setEmptyView(empty_view);
    }

    @Override
    public void onResponse(String response, boolean error) {
        // Both branches swap the shimmer for the list; on error no adapter is set here, so the
        // list keeps any adapter it already had or shows the empty view if it has none.
        if (!error) {
            lvDisputeList.setVisibility(View.VISIBLE);
            shimmer_layout.setVisibility(View.GONE);
            parseDisputeJSON(response);
        } else {
            shimmer_layout.setVisibility(View.GONE);
            lvDisputeList.setVisibility(View.VISIBLE);
            lvDisputeList.setEmptyView(empty_view);
        }
    }

    /**
     * Row model holding display-ready strings: the date is already formatted and the transaction
     * ID may carry its prefix.
     */
    private class Dispute {
        private String ID;
        private String TransactionID;
        private String Message;
        private String Status;
        private String Remark;
        private String Date;
        private String ComplaintNo;

        public Dispute(String ID, String transactionID, String message, String status, String remark, String date, String complaintNo) {
            this.ID = ID;
            TransactionID = transactionID;
            Message = message;
            Status = status;
            Remark = remark;
            Date = date;
            ComplaintNo = complaintNo;
        }

        public String getID() {
            return ID;
        }

        public void setID(String ID) {
            this.ID = ID;
        }

        public String getTransactionID() {
            return TransactionID;
        }

        public void setTransactionID(String transactionID) {
            this.TransactionID = transactionID;
        }

        public String getMessage() {
            return Message;
        }

        public void setMessage(String message) {
            this.Message = message;
        }

        public String getStatus() {
            return Status;
        }

        public void setStatus(String status) {
            this.Status = status;
        }

        public String getRemark() {
            return Remark;
        }

        public void setRemark(String remark) {
            this.Remark = remark;
        }

        public String getDate() {
            return Date;
        }

        public void setDate(String date) {
            this.Date = date;
        }
        public String getComplaintNo(){
            return ComplaintNo;
        }

        public void setComplaintNo(String complaintNo) {
            this.ComplaintNo = complaintNo;
        }
    }

    /**
     * Inflates a fresh row for every position without reusing convertView, so each row starts from
     * the layout's default visibility and colours.
     */
    private class DisputeAdapter extends ArrayAdapter<Dispute>{
        Context context;
        int resource;
        ArrayList<Dispute> list;

        public DisputeAdapter(Context context, int resource, ArrayList<Dispute> list) {
            super(context, resource, list);
            this.context = context;
            this.resource = resource;
            this.list = list;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = LayoutInflater.from(context).inflate(resource, null);

            TextView tvTransactionID = rowView.findViewById(R.id.tvTransactionID);
            TextView tvStatus = rowView.findViewById(R.id.tvStatus);
            TextView tvDate = rowView.findViewById(R.id.tvDate);
            TextView tvMessage = rowView.findViewById(R.id.tvMessage);
            TextView tvAdminRemark = rowView.findViewById(R.id.tvAdminRemark);
            LinearLayout complaintNumberLayout = rowView.findViewById(R.id.complaintNumberLayout);
            TextView tvComplaintNumber = rowView.findViewById(R.id.tvComplaintNumber);


            Dispute dispute = list.get(position);

            tvTransactionID.setText(dispute.getTransactionID());
            tvDate.setText(dispute.getDate());
            tvMessage.setText(dispute.getMessage());
            // The remark is prefixed with the localised label and a colon.
            tvAdminRemark.setText(getResources().getString(R.string.admin_remark) + ": " + dispute.getRemark());
            tvComplaintNumber.setText(dispute.getComplaintNo());

            // Only ever hidden here; because each row is freshly inflated, a row with a number
            // keeps the layout's default visibility.
            if(dispute.getComplaintNo().equals("")) {
                complaintNumberLayout.setVisibility(View.GONE);
            }

            // Status is matched case-insensitively against DisputeStatus values; any other value
            // keeps the layout's default status text and colour.
            if(dispute.getStatus().equalsIgnoreCase(DisputeStatus.PROCESSED.toString())){
                tvStatus.setTextColor(getResources().getColor(R.color.green));
                tvStatus.setText(R.string.processed);
            } else if(dispute.getStatus().equalsIgnoreCase(DisputeStatus.PROCESSING.toString())){
                tvStatus.setTextColor(getResources().getColor(R.color.yellow));
                tvStatus.setText(R.string.processing);
            } else if(dispute.getStatus().equalsIgnoreCase(DisputeStatus.PENDING.toString())){
                tvStatus.setTextColor(getResources().getColor(R.color.yellow));
                tvStatus.setText(R.string.pending);
            }

            return rowView;
        }
    }
}
