/*
 * Shows DMT charges for an amount the user types, with a net charge worked out on the device.
 * loadCharges sends the trimmed, encrypted amount to URLPaths.GET_DMT_CHARGES, and onResponse
 * hands successful bodies to parseJSON. parseJSON clears chargesLayout and adds one charges_view_1
 * row per element of the returned JSON array. onCreate fetches once before anything is typed, and
 * onSearchClick fetches again with the current text.
 */
package com.fennotro.banking.dmt;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.R;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.Global;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.URLPaths;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DMTCharges1 extends AppCompatActivity implements ServerResponseListener {

    private LinearLayout chargesLayout;
    private Button btnSearch;
    private TextInputEditText txtAmount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dmtcharges1);

        getSupportActionBar().setTitle(R.string.dmt_charges);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        chargesLayout = (LinearLayout) findViewById(R.id.chargesLayout);
        txtAmount = (TextInputEditText) findViewById(R.id.txtAmount);
        btnSearch = (Button) findViewById(R.id.btnSearch);

        loadCharges();
        ClickGuard.guard(btnSearch);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Any exception, such as a non-array body or an element missing ccf, commission_without_gst,
     * amount or mode, stops the loop. Rows already added stay.
     */
    private void parseJSON(String response) {
        chargesLayout.removeAllViews();
        try {
            JSONArray array = new JSONArray(response);
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);

                View view = LayoutInflater.from(this).inflate(R.layout.charges_view_1, null);

                TextView tvAmount = (TextView) view.findViewById(R.id.tvAmount);
                TextView tvMode = (TextView) view.findViewById(R.id.tvMode);
                TextView tvCCF = (TextView) view.findViewById(R.id.tvCCF);
                TextView tvCommissionWithoutGST = (TextView) view.findViewById(R.id.tvCommissionWithoutGST);
                TextView tvNetCharges = (TextView) view.findViewById(R.id.tvNetCharges);
                LinearLayout background_layout = (LinearLayout) view.findViewById(R.id.background_layout);

                String ccf = jsonObject.getString("ccf");
                String commission_without_gst = jsonObject.getString("commission_without_gst");
                String amount = jsonObject.getString("amount");
                String mode = jsonObject.getString("mode");

                // Amount and mode are shown as raw strings. Only the two money figures below are
                // parsed.
                tvAmount.setText(amount);
                tvMode.setText(mode);

                // A ccf or commission value that BigDecimal cannot parse, such as an empty string,
                // counts as zero instead of dropping the row.
                BigDecimal CCF;
                try {
                    CCF = new BigDecimal(ccf);
                } catch (Exception e) {
                    CCF = BigDecimal.ZERO;
                }

                BigDecimal Commission_Without_GST;
                try {
                    Commission_Without_GST = new BigDecimal(commission_without_gst);
                } catch (Exception e) {
                    Commission_Without_GST = BigDecimal.ZERO;
                }

                // Net charge is ccf minus commission, computed at full precision and rounded only
                // for display. For example, ccf "10" and commission "3.456" give 6.544, shown as
                // "6.54", while the commission shows "3.46". With an unreadable ccf, the same
                // commission gives "-3.46".
                BigDecimal Net_Charges = CCF.subtract(Commission_Without_GST);

                // HALF_UP rounds a trailing 5 away from zero. toPlainString avoids exponent form,
                // so "1E+2" is shown as "100.00".
                tvCCF.setText(CCF.setScale(2, RoundingMode.HALF_UP).toPlainString());
                tvCommissionWithoutGST.setText(Commission_Without_GST.setScale(2, RoundingMode.HALF_UP).toPlainString());
                tvNetCharges.setText(Net_Charges.setScale(2, RoundingMode.HALF_UP).toPlainString());

                if (i % 2 == 0)
                    background_layout.setBackgroundColor(Color.WHITE);
                else
                    background_layout.setBackgroundColor(ContextCompat.getColor(this, R.color.color_1_100));

                chargesLayout.addView(view);
            }
            // The closing divider appears only when at least one row was added.
            if(array.length() > 0) {
                View view = LayoutInflater.from(this).inflate(R.layout.horizontal_divider, null);
                chargesLayout.addView(view);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onSearchClick(View view) {
        loadCharges();
    }

    private void loadCharges() {
        HashMap<String, String> params = new HashMap<String, String>();
        // The amount key is sent on every fetch, even when empty, as in the first call from
        // onCreate before any input.
        params.put("amount", Global.encrypt(txtAmount.getText().toString().trim()));

        ServerRequest request = new ServerRequest(this, this, URLPaths.GET_DMT_CHARGES, params, this, true);
        request.execute();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // Error responses are ignored, so the previous rows stay visible.
        if(!isError) {
            parseJSON(response);
        }
    }
}
