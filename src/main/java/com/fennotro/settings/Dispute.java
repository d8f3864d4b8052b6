/*
 * Lets a user raise a dispute against a transaction ID with a free-text comment. Moving focus on
 * the ID field sends a server check of the ID, and any edit to the ID hides the submit button
 * until a reply shows it again. Both the check and the post go through ServerRequest with this
 * activity as listener, and the shared SERVER_RESPONSE field records which request was sent last
 * so onResponse can tell the replies apart. A raised dispute clears the form, returns RESULT_OK to
 * the caller and finishes.
 */
package com.fennotro.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.R;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.Global;
import com.fennotro.data.ResponseCodes;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ToastType;
import com.fennotro.data.URLPaths;

import java.util.HashMap;

public class Dispute extends AppCompatActivity implements ServerResponseListener {

    TextInputEditText txtTransactionID, txtComment;
    Button btnSubmit;

    /**
     * Tag of the request last sent: 0 before any, otherwise POST_DISPUTE or CHECK_TXN_ID. There is
     * one slot only, so every reply is read as the kind of request that was sent most recently.
     */
    private Integer SERVER_RESPONSE = 0;
    private final Integer POST_DISPUTE = 1, CHECK_TXN_ID = 2;

    /**
     * Set from the isDMT extra; when true, both the ID check and the post add an encrypted
     * dispute_type of "2".
     */
    private Boolean is_dmt = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dispute);

        getSupportActionBar().setTitle(R.string.dispute_settlement);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        txtTransactionID = findViewById(R.id.txtTransactionID);
        txtComment = findViewById(R.id.txtComment);
        btnSubmit = findViewById(R.id.btnSubmit);

        Global.addListeners(txtComment);

        Intent intent = getIntent();
        // An ID passed in by the caller is shown and locked, so the user only adds the comment.
        if (intent.hasExtra("TransactionID")) {
            txtTransactionID.setText(intent.getStringExtra("TransactionID"));
            txtTransactionID.setEnabled(false);
        }

        if (intent.hasExtra("isDMT")) {
            is_dmt = intent.getBooleanExtra("isDMT", false);
        }

        // Fires on both gaining and losing focus, so a check is sent on every focus change while
        // the field holds text; a blank or whitespace-only ID sends nothing.
        txtTransactionID.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!txtTransactionID.getText().toString().trim().equals("")) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("txn_id", Global.encrypt(txtTransactionID.getText().toString().trim()));
                    if (is_dmt) {
                        params.put("dispute_type", Global.encrypt("2"));
                    }
                    // Set before execute so the reply is routed to the ID-check branch of
                    // onResponse.
                    SERVER_RESPONSE = CHECK_TXN_ID;

                    Boolean loading_status = true;
                    new ServerRequest(Dispute.this, Dispute.this, URLPaths.CHECK_TXN_ID, params, Dispute.this,
                            loading_status).execute();
                }
            }
        });

        txtTransactionID.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit hides submit, so a changed ID has to pass a fresh check before it can
                // be posted.
                btnSubmit.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        ClickGuard.guard(btnSubmit);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The action-bar Up arrow behaves like Back.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Submit is hidden while the post is in flight; the first line of onResponse shows it again
     * for any reply to a post, error or not.
     */
    public void onSubmitClick(View view) {
        if (checkInput()) {
            btnSubmit.setVisibility(View.GONE);

            HashMap<String, String> params = new HashMap<>();
            params.put("msg", Global.encrypt(txtComment.getText().toString().trim()));
            params.put("txn_id", Global.encrypt(txtTransactionID.getText().toString().trim()));
            if (is_dmt) {
                params.put("dispute_type", Global.encrypt("2"));
            }
            SERVER_RESPONSE = POST_DISPUTE;
            new ServerRequest(this, this, URLPaths.DISPUTE_URL, params, this, true).execute();
        }
    }

    /**
     * The ID is checked before the comment and only the first blank field is flagged; with both
     * blank, only the ID gets the error and focus. Values are trimmed, so whitespace counts as
     * blank.
     */
    private Boolean checkInput() {
        Boolean flag = false;
        if (txtTransactionID.getText().toString().trim().equals("")) {
            txtTransactionID.setError(getResources().getString(R.string.please_enter_transaction_id));
            txtTransactionID.requestFocus();
        } else if (txtComment.getText().toString().trim().equals("")) {
            txtComment.setError(getResources().getString(R.string.please_enter_comment));
            txtComment.requestFocus();
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * Empties both fields just before the activity finishes after a successful post.
     */
    private void clearAll() {
        txtTransactionID.setText("");
        txtComment.setText("");
    }

    @Override
    public void onResponse(String response, boolean error) {
        // Shown again on every reply except an ID-check error. An ID-check reply then hides it
        // unless the ID is available.
        btnSubmit.setVisibility(error && SERVER_RESPONSE.compareTo(CHECK_TXN_ID) == 0 ? View.GONE : View.VISIBLE);
        // Error replies get nothing beyond the visibility line above.
        if (!error) {
            if (SERVER_RESPONSE.compareTo(POST_DISPUTE) == 0) {
                // The reply is compared as plain text with each ResponseCodes string; a reply
                // matching none of the three leaves the screen as it is with no toast.
                if (response.equals(ResponseCodes.DISPUTE_RAISED_SUCCESS.toString())) {
                    Global.showToast(Dispute.this, ToastType.SUCCESS, getResources().getString(R.string.dispute_raised_successfully));
                    clearAll();

                    // The caller receives RESULT_OK with this intent.
                    Intent intent = new Intent(this, DisputeSummary.class);
                    setResult(RESULT_OK, intent);
                    finish();
                } else if (response.equals(ResponseCodes.UNABLE_TO_RAISE_DISPUTE.toString())) {
                    Global.showToast(Dispute.this, ToastType.ERROR, getResources().getString(R.string.unable_to_raise_dispute));
                } else if (response.equals(ResponseCodes.DISPUTE_ALREADY_RAISED.toString())) {
                    Global.showToast(Dispute.this, ToastType.WARNING, getResources().getString(R.string.dispute_already_raised));
                }
            } else if (SERVER_RESPONSE.compareTo(CHECK_TXN_ID) == 0) {
                // Hidden first and shown only for TXN_ID_AVAILABLE, which overrides the VISIBLE
                // set at the top; a not-available or unrecognised reply keeps submit hidden.
                btnSubmit.setVisibility(View.GONE);
                if (response.equals(ResponseCodes.TXN_ID_AVAILABLE.toString())) {
                    btnSubmit.setVisibility(View.VISIBLE);
                } else if (response.equals(ResponseCodes.TXN_ID_NOT_AVAILABLE.toString())) {
                    txtTransactionID.setError(getResources().getString(R.string.transaction_id_not_available));
                    txtTransactionID.requestFocus();
                }
            }
        }
    }
}
