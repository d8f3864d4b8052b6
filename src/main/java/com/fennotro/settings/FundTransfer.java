/*
 * Lets the user pick a downline member, enter an amount and remark, and move money into or out of
 * that member's wallet. onCreate reads which directions are allowed and then requests the member
 * list. onResponse routes each answer by SERVER_REQUEST, so that field must be set before every
 * request. A transfer passes three gates in order: checkInput, a confirmation bottom sheet, and
 * the PIN check in EnterPIN, whose result in onActivityResult sends the request. A successful
 * transfer reloads the members, and parseMembers selects the same member again so the shown
 * balance is current.
 */
package com.fennotro.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.EnterPIN;
import com.fennotro.R;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.Global;
import com.fennotro.data.ResponseCodes;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ToastType;
import com.fennotro.data.URLPaths;

import dev.shreyaspatil.MaterialDialog.AbstractDialog;
import dev.shreyaspatil.MaterialDialog.BottomSheetMaterialDialog;
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Credits fund to, or debits fund from, a downline member's wallet. The "is_credit" and
 * "is_debit" extras say which of the two the user is allowed; "is_dmt_wallet" switches from the
 * recharge wallet to the DMT wallet.
 *
 * Members: MEMBER_LIST_URL, or DMT_MEMBER_LIST for the DMT wallet, {} → [{id,
 * customer_display_id, first_name, last_name, mobile, balance}], balance being that wallet's.
 * Transfer, after confirmation and the user's PIN: FUND_TRANSFER_URL, or DMT_FUND_TRANSFER,
 * {member_id, amount, remark, type (1 credit, 2 debit)} → "3" done, "1" balance too low, "2"
 * failed.
 */
public class FundTransfer extends AppCompatActivity implements ServerResponseListener {

    private AutoCompleteTextView txtMember;
    private LinearLayout memberLayout;
    private TextView tvMemberName, tvMemberID, tvMobileNumber, tvBalance;
    private RadioButton rbCredit, rbDebit;
    private TextInputEditText txtAmount, txtRemark;
    private Button btnTransfer;

    /**
     * These flags come from the intent extras and default to false when absent, so an intent
     * without extras allows neither direction.
     */
    private Boolean is_credit = false, is_debit = false, is_dmt_wallet = false;
    /**
     * This is the member currently picked. It stays null until a pick, and parseMembers replaces
     * it after each reload.
     */
    private Member member;

    /**
     * This holds only one value, so it names the request whose answer is expected next. onResponse
     * compares it with GET_MEMBERS and TRANSFER to decide how to read the body.
     */
    private Integer SERVER_REQUEST = 0;
    private final Integer GET_MEMBERS = 1, TRANSFER = 2;

    /**
     * These values are sent as the "type" parameter through toString, so a credit goes out as "1"
     * and a debit as "2".
     */
    private static final Integer CREDIT = 1, DEBIT = 2;
    /**
     * This request code lets onActivityResult recognise the answer from EnterPIN.
     */
    private static final int PIN_REQUEST = 9874;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fund_transfer);

        Intent intent = getIntent();
        is_credit = intent.getBooleanExtra("is_credit", false);
        is_debit = intent.getBooleanExtra("is_debit", false);
        is_dmt_wallet = intent.getBooleanExtra("is_dmt_wallet", false);

        // With the DMT flag set, the wallet name is appended in brackets to the title, which the
        // confirmation sheet also reuses as its own title.
        String title = getResources().getString(R.string.add_debit_fund);
        if (is_dmt_wallet) {
            title += " (" + getResources().getString(R.string.dmt_wallet) + ")";
        }
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        txtMember = findViewById(R.id.txtMember);
        memberLayout = findViewById(R.id.memberLayout);
        tvMemberName = findViewById(R.id.tvMemberName);
        tvMemberID = findViewById(R.id.tvMemberID);
        tvMobileNumber = findViewById(R.id.tvMobileNumber);
        tvBalance = findViewById(R.id.tvBalance);
        rbCredit = findViewById(R.id.rbCredit);
        rbDebit = findViewById(R.id.rbDebit);
        txtAmount = findViewById(R.id.txtAmount);
        txtRemark = findViewById(R.id.txtRemark);
        btnTransfer = findViewById(R.id.btnTransfer);

        // Only the directions the user is allowed are offered; the first allowed one is chosen.
        rbCredit.setVisibility(is_credit ? View.VISIBLE : View.GONE);
        rbDebit.setVisibility(is_debit ? View.VISIBLE : View.GONE);
        if (is_credit) {
            rbCredit.setChecked(true);
        } else if (is_debit) {
            rbDebit.setChecked(true);
        }
        // When neither direction is allowed, the transfer button is hidden, but the member list
        // still loads and can be browsed.
        if (!is_credit && !is_debit) {
            btnTransfer.setVisibility(View.GONE);
        }
        // The details block stays hidden until showMember is given a member.
        memberLayout.setVisibility(View.GONE);

        txtMember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the dropdown on tap shows the full list without typing; otherwise the
                // threshold set in parseMembers needs at least one character.
                txtMember.showDropDown();
            }
        });

        loadMembers(true);
        ClickGuard.guard(btnTransfer);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    private void loadMembers(Boolean showLoader) {
        // This is set before the request goes out, so the answer is parsed as the member list.
        SERVER_REQUEST = GET_MEMBERS;
        String url = is_dmt_wallet ? URLPaths.DMT_MEMBER_LIST : URLPaths.MEMBER_LIST_URL;
        new ServerRequest(this, this, url, new HashMap<String, String>(), this, showLoader).execute();
    }

    public void onTransferClick(View view) {
        if (checkInput()) {
            // Example: a credit of 250 to a member shown as "A B (M1) 98…" fills the credit
            // confirmation string with "250" and that toString text.
            String message = String.format(getResources().getString(rbCredit.isChecked() ? R.string.rpt_confirm_credit : R.string.rpt_confirm_debit),
                    getAmount().toPlainString(), member.toString());
            new BottomSheetMaterialDialog.Builder(this)
                    .setTitle(getSupportActionBar().getTitle().toString())
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.yes), R.drawable.ic_baseline_check_30, new AbstractDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            // Choosing yes only opens the PIN screen. Nothing is sent until
                            // onActivityResult sees a confirmed PIN, and choosing no just closes
                            // the sheet.
                            dialogInterface.dismiss();
                            startActivityForResult(new Intent(FundTransfer.this, EnterPIN.class), PIN_REQUEST);
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.no), R.drawable.ic_baseline_close_24, new AbstractDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();
                        }
                    })
                    .build()
                    .show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The transfer goes out only when EnterPIN reports a right PIN.
        if (requestCode == PIN_REQUEST && resultCode == RESULT_OK && data != null && data.getBooleanExtra("Status", false)) {
            HashMap<String, String> params = new HashMap<>();
            // The amount, remark and direction are read from the form now, when the PIN result
            // arrives. The member id is the hidden server id, not the display id the user sees.
            params.put("member_id", Global.encrypt(member.id));
            params.put("amount", Global.encrypt(getAmount().toPlainString()));
            params.put("remark", Global.encrypt(txtRemark.getText().toString().trim()));
            // The boxed constant is chosen first and then turned into text, giving "1" or "2".
            params.put("type", Global.encrypt((rbCredit.isChecked() ? CREDIT : DEBIT).toString()));
            SERVER_REQUEST = TRANSFER;
            String url = is_dmt_wallet ? URLPaths.DMT_FUND_TRANSFER : URLPaths.FUND_TRANSFER_URL;
            new ServerRequest(this, this, url, params, this, true).execute();
        }
    }

    /**
     * Empty or non-numeric text gives zero, which checkInput then rejects. Example: "" gives 0 and
     * "12.5" gives 12.5.
     */
    private BigDecimal getAmount() {
        try {
            return new BigDecimal(txtAmount.getText().toString().trim());
        } catch (Exception e) {
            return BigDecimal.ZERO;
        }
    }

    /**
     * A member must be picked and the amount must be above zero. A debit may not exceed the
     * member's balance; whether a credit is covered is the server's to say.
     */
    private Boolean checkInput() {
        // The checks run in order and only the first failure is reported, so a missing member
        // hides any amount problem.
        BigDecimal amount = getAmount();
        if (member == null) {
            txtMember.setError(getResources().getString(R.string.rpt_please_select_member));
            txtMember.requestFocus();
        } else if (!rbCredit.isChecked() && !rbDebit.isChecked()) {
            Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.please_select_mode));
        } else if (amount.compareTo(BigDecimal.ZERO) < 1) {
            txtAmount.setError(getResources().getString(R.string.please_enter_amount));
            txtAmount.requestFocus();
        } else if (rbDebit.isChecked() && amount.compareTo(member.getBalance()) == 1) {
            txtAmount.setError(getResources().getString(R.string.amount_should_be_less_than_or_equal_to_balance));
            txtAmount.requestFocus();
        } else {
            return true;
        }
        return false;
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // Errors are not reported here, and a transfer answer matching none of the three codes
        // shows nothing.
        if (!isError) {
            if (SERVER_REQUEST.compareTo(GET_MEMBERS) == 0) {
                parseMembers(response);
            } else if (SERVER_REQUEST.compareTo(TRANSFER) == 0) {
                if (response.equals(ResponseCodes.FUND_TRANSFER_SUCCESSFUL.toString())) {
                    Global.showToast(this, ToastType.SUCCESS, getResources().getString(R.string.rpt_fund_transferred_successfully));
                    // Amount and remark are cleared, but the member stays picked so the reload can
                    // select them again.
                    txtAmount.setText("");
                    txtRemark.setText("");
                    // Reloads the members so the balance shown is the new one.
                    loadMembers(true);
                } else if (response.equals(ResponseCodes.INSUFFICIENT_BALANCE.toString())) {
                    Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.insufficient_balance_in_wallet));
                } else if (response.equals(ResponseCodes.FAILED_TO_TRANSFER_FUND.toString())) {
                    Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.rpt_failed_to_transfer_fund));
                }
            }
        }
    }

    /**
     * Entries read before a malformed one are kept. A member picked before the reload is picked
     * again, with the new balance.
     */
    private void parseMembers(String response) {
        final ArrayList<Member> members = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(response);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // The balance is kept as the server's text and turned into a number only when
                // checkInput compares it.
                members.add(new Member(jsonObject.getString("id"), jsonObject.getString("customer_display_id"),
                        jsonObject.getString("first_name") + " " + jsonObject.getString("last_name"),
                        jsonObject.getString("mobile"), jsonObject.getString("balance")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // ArrayAdapter filters and displays members by their toString text, so typed text is
        // matched against name, ID and mobile together.
        ArrayAdapter<Member> adapter = new ArrayAdapter<>(this, R.layout.list_item, R.id.txt, members);
        txtMember.setAdapter(adapter);
        txtMember.setThreshold(1);
        txtMember.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is taken from the adapter rather than from members, because position
                // counts within the filtered list.
                showMember((Member) txtMember.getAdapter().getItem(position));
            }
        });

        // After a reload the pick is restored by id. Duplicate ids leave the last match selected;
        // if the member is gone, showMember(null) clears the pick and hides the details.
        if (member != null) {
            Member selected = null;
            for (Member m : members) {
                if (m.id.equals(member.id)) {
                    selected = m;
                }
            }
            showMember(selected);
        }
    }

    private void showMember(Member selected) {
        member = selected;
        // A null member hides the details, and checkInput will then ask for a member again.
        if (member == null) {
            memberLayout.setVisibility(View.GONE);
            return;
        }
        txtMember.setError(null);
        memberLayout.setVisibility(View.VISIBLE);
        tvMemberName.setText(member.name);
        tvMemberID.setText(member.display_id);
        tvMobileNumber.setText(member.mobile);
        // The balance shows the server's text as received, without parsing or rounding.
        tvBalance.setText(getResources().getString(R.string.rpt_rupee_symbol) + " " + member.balance);
    }

    /**
     * Holds one member as read from the server. All fields are final, so a reload builds new
     * objects rather than updating old ones.
     */
    private static class Member {
        private final String id, display_id, name, mobile, balance;

        Member(String id, String display_id, String name, String mobile, String balance) {
            this.id = id;
            this.display_id = display_id;
            this.name = name;
            this.mobile = mobile;
            this.balance = balance;
        }

        BigDecimal getBalance() {
            try {
                // A balance that does not parse, such as the text "null", yields zero instead of
                // throwing.
                return new BigDecimal(balance);
            } catch (Exception e) {
                return BigDecimal.ZERO;
            }
        }

        /**
         * What the member list shows and searches: name, ID and mobile number.
         */
        @Override
        public String toString() {
            return name + " (" + display_id + ") " + mobile;
        }
    }
}
