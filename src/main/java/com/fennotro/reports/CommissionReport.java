/*
 * Shows a commission report for a date range entered as dd/MM/yyyy text in two fields, both
 * defaulting to today. search() turns each field into yyyy-MM-dd, passes it through Global.encrypt
 * and posts it to COMMISSION_REPORT_URL. It runs once on creation and again on each search click.
 * The response is a JSON array; parseJSON clears the container and inflates one row view per
 * element, showing the name, recharge count and three rupee amounts. The two date handlers open a
 * picker seeded from the current field text, capped at today, and write the chosen day back to the
 * field.
 */
package com.fennotro.reports;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.R;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.Global;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ToastType;
import com.fennotro.data.URLPaths;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommissionReport extends AppCompatActivity implements ServerResponseListener {

    /**
     * These views are package-private fields set in onCreate and read by the search, picker and
     * parsing methods.
     */
    EditText txtFromDate, txtToDate;
    Button btnSearch;
    LinearLayout linear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commission_report);
        getSupportActionBar().setTitle(R.string.commission_report);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        txtFromDate = findViewById(R.id.txtFromDate);
        txtToDate = findViewById(R.id.txtToDate);
        btnSearch = findViewById(R.id.btnSearch);
        linear = findViewById(R.id.linear);

        // With both fields set to today, the first search covers today only.
        txtFromDate.setText(new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
        txtToDate.setText(new SimpleDateFormat("dd/MM/yyyy").format(new Date()));

        search();

        ClickGuard.guard(txtFromDate, txtToDate, btnSearch);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    private void search(){
        HashMap<String, String> params = new HashMap<>();

        // A blank or unparsable field leaves its value empty. The empty string is still encrypted
        // and sent.
        String fromDate = "", toDate = "";
        if(!txtFromDate.getText().toString().trim().equals("")) {
            Date FromDate = null;
            try {
                // SimpleDateFormat is lenient by default, so text such as 31/02/YYYY rolls over
                // into early March instead of failing. 09/11/YYYY is sent as YYYY-11-09.
                FromDate = new SimpleDateFormat("dd/MM/yyyy").parse(txtFromDate.getText().toString().trim());
                fromDate = new SimpleDateFormat("yyyy-MM-dd").format(FromDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        if(!txtToDate.getText().toString().trim().equals("")) {
            Date ToDate = null;
            try {
                ToDate = new SimpleDateFormat("dd/MM/yyyy").parse(txtToDate.getText().toString().trim());
                toDate = new SimpleDateFormat("yyyy-MM-dd").format(ToDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        params.put("from_date", Global.encrypt(fromDate));
        params.put("to_date", Global.encrypt(toDate));

        ServerRequest request = new ServerRequest(this, this, URLPaths.COMMISSION_REPORT_URL, params, this, true);
        request.execute();
    }

    public void onFromDateClick(View view) {
        // The calendar starts at now. A blank field leaves it there, and unparsable text also
        // falls back to today.
        final Calendar cal = Calendar.getInstance();
        Date FromDate;
        if(!txtFromDate.getText().toString().trim().equals("")) {
            try {
                FromDate = new SimpleDateFormat("dd/MM/yyyy").parse(txtFromDate.getText().toString().trim());
            } catch (ParseException e) {
                e.printStackTrace();
                FromDate = new Date();
            }
            cal.setTime(FromDate);
        }

        int year = cal.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, which matches what DatePickerDialog expects, so no
        // adjustment is needed here.
        int month = cal.get(Calendar.MONTH);
        int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Date FromDate;
                try {
                    // The picker's month is zero-based, hence +1. Day 7 of month index 0 parses
                    // from "7/1/YYYY" and is reformatted zero-padded as "07/01/YYYY".
                    FromDate = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (month + 1) + "/" + year);
                } catch (ParseException e) {
                    FromDate = new Date();
                    e.printStackTrace();
                }
                String From_Date = new SimpleDateFormat("dd/MM/yyyy").format(FromDate);
                txtFromDate.setText(From_Date);
            }
        }, year, month, dayOfMonth);
        // Days after today cannot be picked. The two fields are never compared, so the range is
        // not checked for order.
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        datePickerDialog.show();
    }

    public void onToDateClick(View view) {
        // Mirrors onFromDateClick for the end date, with the same fallbacks and limits.
        final Calendar cal = Calendar.getInstance();
        Date ToDate;
        if(!txtToDate.getText().toString().trim().equals("")) {
            try {
                ToDate = new SimpleDateFormat("dd/MM/yyyy").parse(txtToDate.getText().toString().trim());
            } catch (ParseException e) {
                e.printStackTrace();
                ToDate = new Date();
            }
            cal.setTime(ToDate);
        }

        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Date ToDate;
                try {
                    // The same +1 month conversion and zero-padded reformatting as for the start
                    // date apply.
                    ToDate = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (month + 1) + "/" + year);
                } catch (ParseException e) {
                    ToDate = new Date();
                    e.printStackTrace();
                }
                String To_Date = new SimpleDateFormat("dd/MM/yyyy").format(ToDate);
                txtToDate.setText(To_Date);
            }
        }, year, month, dayOfMonth);
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        datePickerDialog.show();
    }

    public void onSearchClick(View view) {
        // The current text of both fields is re-read on each click, so edits take effect without
        // other state.
        search();
    }

    @Override
    public void onResponse(String resp, boolean isError) {
        // Error responses are ignored, and the rows from the previous search stay visible.
        if (!isError) {
            parseJSON(resp);
        }
    }

    private void parseJSON(String resp){
        try {
            // Old rows are cleared before parsing so repeated searches don't stack. Malformed JSON
            // therefore leaves the list empty.
            linear.removeAllViews();
            JSONArray response = new JSONArray(resp);
            for(int a=0; a<response.length(); a++){
                JSONObject jsonObject = response.getJSONObject(a);

                // A missing key throws JSONException. That ends the loop, keeping only the rows
                // already added.
                String recharge_count = jsonObject.getString("recharge_count");
                String commission = jsonObject.getString("commission");
                String total_credit = jsonObject.getString("total_credit");
                String total_debit = jsonObject.getString("total_debit");
                String Name = jsonObject.getString("name");

                // Each amount falls back to zero when it is not a valid decimal, so "abc" is shown
                // as 0.00.
                BigDecimal Commission = BigDecimal.ZERO;
                try{
                    Commission = new BigDecimal(commission);
                } catch (Exception ignored){}
                BigDecimal Total_Credit = BigDecimal.ZERO;
                try{
                    Total_Credit = new BigDecimal(total_credit);
                } catch (Exception ignored){}
                BigDecimal Total_Debit = BigDecimal.ZERO;
                try{
                    Total_Debit = new BigDecimal(total_debit);
                } catch (Exception ignored){}

                LayoutInflater inflater = LayoutInflater.from(this);
                // The row is inflated without a parent because addView below attaches it to the
                // container.
                @SuppressLint("InflateParams") View v = inflater.inflate(R.layout.commission_report_view, null);

                TextView tvUserID = v.findViewById(R.id.tvUserID);
                TextView tvTotalRecharges = v.findViewById(R.id.tvTotalRecharges);
                TextView tvCreditAmount = v.findViewById(R.id.tvCreditAmount);
                TextView tvTotalCommission = v.findViewById(R.id.tvTotalCommission);
                TextView tvDebitAmount = v.findViewById(R.id.tvDebitAmount);

                tvUserID.setText(Name);
                tvTotalRecharges.setText(recharge_count);
                // The values are rounded to two places with HALF_UP, so "12.345" shows as 12.35
                // and "7" as 7.00, each after the rupee string and a space.
                tvTotalCommission.setText(getResources().getString(R.string.rupee) + " " + Commission.setScale(2, RoundingMode.HALF_UP));
                tvCreditAmount.setText(getResources().getString(R.string.rupee) + " " + Total_Credit.setScale(2, RoundingMode.HALF_UP));
                tvDebitAmount.setText(getResources().getString(R.string.rupee) + " " + Total_Debit.setScale(2, RoundingMode.HALF_UP));

                linear.addView(v);
            }

            // An empty array adds no children, which triggers the "record not found" notice.
            if(linear.getChildCount() <= 0){
                Global.showToast(this, ToastType.INFORMATION, getResources().getString(R.string.record_not_found));
            }

        } catch (JSONException e) {
            // Parse failures are only logged, and the user gets no toast for them.
            e.printStackTrace();
        }
    }
}
