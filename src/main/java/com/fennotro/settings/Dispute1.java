/*
 * Raises a dispute for a transaction ID and an issue picked from a list the server supplies, then
 * shows the complaint number the server returns. Three requests run in a fixed chain: the issue
 * list on create, an ID check on submit, and the dispute post only after the check replies
 * TXN_ID_AVAILABLE. The SERVER_RESPONSE field tags the request in flight so onResponse picks the
 * right branch, and tvIssueID carries the chosen issue's id from the dropdown to the post.
 * Dismissing the result dialog returns RESULT_OK and finishes.
 */
package com.fennotro.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.R;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.Global;
import com.fennotro.data.ResponseCodes;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ToastType;
import com.fennotro.data.URLPaths;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Dispute1 extends AppCompatActivity implements ServerResponseListener {

    TextInputEditText txtTransactionID;
    AutoCompleteTextView txtIssue;
    Button btnSubmit;
    /**
     * Holds the id of the chosen issue; blank means none was picked, which checkInput rejects.
     */
    TextView tvIssueID;

    /**
     * Tag of the request last sent; one slot only, so each reply is read as whichever request was
     * sent most recently.
     */
    private Integer SERVER_RESPONSE = 0;
    private final Integer POST_DISPUTE = 1, CHECK_TXN_ID = 2, GET_ISSUE_LIST = 3;

    private Boolean is_dmt = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dispute1);

        getSupportActionBar().setTitle(R.string.dispute_settlement);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        txtTransactionID = findViewById(R.id.txtTransactionID);
        txtIssue = findViewById(R.id.txtIssue);
        btnSubmit = findViewById(R.id.btnSubmit);
        tvIssueID = findViewById(R.id.tvIssueID);

        Intent intent = getIntent();
        if (intent.hasExtra("TransactionID")) {
            txtTransactionID.setText(intent.getStringExtra("TransactionID"));
            txtTransactionID.setEnabled(false);
        }

        if (intent.hasExtra("isDMT")) {
            is_dmt = intent.getBooleanExtra("isDMT", false);
        }

        ClickGuard.guard(btnSubmit);

        // The issue list is fetched once, with no parameters; until it arrives the dropdown has no
        // adapter.
        SERVER_RESPONSE = GET_ISSUE_LIST;
        new ServerRequest(this, this, URLPaths.GET_ISSUE_LIST, new HashMap<String, String>(), this, true).execute();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Submit never posts directly: it sends the ID check, and the post is chained from that reply
     * in onResponse.
     */
    public void onSubmitClick(View view) {
        if(checkInput()) {
            HashMap<String, String> params = new HashMap<>();
            params.put("txn_id", Global.encrypt(txtTransactionID.getText().toString().trim()));
            if (is_dmt) {
                params.put("dispute_type", Global.encrypt("2"));
            }
            SERVER_RESPONSE = CHECK_TXN_ID;
            new ServerRequest(this, this, URLPaths.CHECK_TXN_ID, params, this, true).execute();
        }
    }

    /**
     * The ID is checked before the issue; a missing issue gets a toast rather than a field error.
     * Values are trimmed, so whitespace counts as blank.
     */
    private Boolean checkInput() {
        Boolean flag = false;
        if (txtTransactionID.getText().toString().trim().equals("")) {
            txtTransactionID.setError(getResources().getString(R.string.please_enter_transaction_id));
            txtTransactionID.requestFocus();
        } else if(tvIssueID.getText().toString().trim().equals("")) {
            Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.please_select_issue));
        } else {
            flag = true;
        }
        return flag;
    }

    @Override
    public void onResponse(String response, boolean error) {
        // Error replies are dropped for all three requests, so a failed step simply ends the
        // chain.
        if (!error) {
            if (SERVER_RESPONSE.compareTo(POST_DISPUTE) == 0) {
                try {
                    // Expects an object with status and message; complaint_no is read only when
                    // status is "1". A missing key or a non-JSON body throws into the catch and
                    // the user sees nothing.
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String response_message = jsonObject.getString("message");
                    if(status.equals("1")) {
                        String complaint_no = jsonObject.getString("complaint_no");
                        showDisputeDialog(response_message, complaint_no);
                    } else {
                        Global.showToast(Dispute1.this, ToastType.ERROR, response_message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (SERVER_RESPONSE.compareTo(CHECK_TXN_ID) == 0) {
                // Only an available ID chains into the post, with the issue id sent under the key
                // complaint; any other reply ends the chain here.
                if (response.equals(ResponseCodes.TXN_ID_AVAILABLE.toString())) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("complaint", Global.encrypt(tvIssueID.getText().toString().trim()));
                    params.put("txn_id", Global.encrypt(txtTransactionID.getText().toString().trim()));
                    if (is_dmt) {
                        params.put("dispute_type", Global.encrypt("2"));
                    }
                    // Set before execute so the next reply is parsed as the post result.
                    SERVER_RESPONSE = POST_DISPUTE;
                    new ServerRequest(this, this, URLPaths.DISPUTE_URL, params, this, true).execute();
                } else if (response.equals(ResponseCodes.TXN_ID_NOT_AVAILABLE.toString())) {
                    txtTransactionID.setError(getResources().getString(R.string.transaction_id_not_available));
                    txtTransactionID.requestFocus();
                }
            } else if (SERVER_RESPONSE.compareTo(GET_ISSUE_LIST) == 0) {
                parseIssueJSON(response);
            }
        }
    }

    /**
     * Builds the issue list from a JSON array of objects with id and comment, the comment becoming
     * the shown label. A parse error stops the loop but keeps the issues read so far, so a bad
     * entry shortens the list rather than emptying it.
     */
    private void parseIssueJSON(String json) {
        ArrayList<Issue> issueList = new ArrayList<>();
        try {
            JSONArray issueArray = new JSONArray(json);
            for(int i = 0; i < issueArray.length(); i++) {
                JSONObject jsonObject = issueArray.getJSONObject(i);
                String id = jsonObject.getString("id");
                String comment = jsonObject.getString("comment");
                issueList.add(new Issue(id, comment));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        ArrayAdapter<Issue> arrayAdapter = new ArrayAdapter<Issue>(Dispute1.this, R.layout.list_item, R.id.txt, issueList);
        txtIssue.setAdapter(arrayAdapter);
        // Tapping the field opens the full list without typing a filter first.
        txtIssue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtIssue.showDropDown();
            }
        });
        txtIssue.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the item through the adapter, so the position matches the list as
                // currently shown, filtered or not.
                Issue selectedIssue = (Issue) txtIssue.getAdapter().getItem(position);
                // Only a pick from the list sets the id; typing text alone leaves tvIssueID
                // unchanged.
                tvIssueID.setText(selectedIssue.getId());
            }
        });
    }

    /**
     * Pairs a server issue id with its label; toString returns the label, so the ArrayAdapter rows
     * and the field text after a pick show the label, not the id.
     */
    private class Issue {
        private String id, name;

        public Issue(String id, String name) {
            this.id = id;
            this.name = name;
        }

        public String getId() { return id; }

        public void setId(String id) { this.id = id; }

        public String getName() { return name; }

        public void setName(String name) { this.name = name; }

        @Override
        public String toString() { return name; }
    }

    /**
     * The dialog cannot be cancelled, so OK is the only way out; OK returns RESULT_OK with a
     * DisputeSummary intent and finishes.
     */
    private void showDisputeDialog(String message, String complaint_number) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setCancelable(false);
        View disputeView = LayoutInflater.from(this).inflate(R.layout.dispute_view, null);

        TextView tvMessage = disputeView.findViewById(R.id.tvMessage);
        TextView tvComplaintNumber = disputeView.findViewById(R.id.tvComplaintNumber);
        AppCompatButton btnOK = disputeView.findViewById(R.id.btnOK);

        tvMessage.setText(message);
        tvComplaintNumber.setText(complaint_number);

        dialogBuilder.setView(disputeView);
        AlertDialog disputeDialog = dialogBuilder.create();

        // A failure to show is caught and logged; the OK listener is still attached below.
        try {
            disputeDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disputeDialog.dismiss();
                Intent intent = new Intent(Dispute1.this, DisputeSummary.class);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        ClickGuard.guard(btnOK);
    }
}
