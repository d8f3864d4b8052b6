/*
 * Shows a list of DMT charge rows fetched from the server. onCreate reads the optional isSecondDMT
 * extra and calls loadCharges, which requests URLPaths.GET_DMT_CHARGES with this activity as
 * listener. onResponse passes successful bodies to parseJSON, which rebuilds chargesLayout from a
 * JSON array. onSearchClick repeats the same fetch, and each fetch replaces the rows shown before.
 */
package com.fennotro.banking.dmt;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.fennotro.R;
import com.fennotro.data.Global;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ServiceType;
import com.fennotro.data.URLPaths;
import com.fennotro.data.ValueType;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DMTCharges extends AppCompatActivity implements ServerResponseListener {

    /**
     * Set once in onCreate from the launching intent. When true, loadCharges adds an encrypted
     * service_type parameter holding ServiceType.MONEY_TRANSFER_2_ID.
     */
    private Boolean isSecondDMT = false;

    private LinearLayout chargesLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dmtcharges);

        getSupportActionBar().setTitle(R.string.dmt_charges);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        chargesLayout = (LinearLayout) findViewById(R.id.chargesLayout);

        Intent intent = getIntent();
        // Without the extra, the field keeps its false default, so loadCharges sends an empty
        // parameter map.
        if(intent.hasExtra("isSecondDMT"))
            isSecondDMT = intent.getBooleanExtra("isSecondDMT", false);

        loadCharges();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * An exception ends the loop early, such as a body that is not a JSON array or an element
     * missing one of the four keys read. Rows added before it stay, since the layout is cleared
     * before parsing.
     */
    private void parseJSON(String response) {
        chargesLayout.removeAllViews();
        try {
            JSONArray array = new JSONArray(response);
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);

                View view = LayoutInflater.from(this).inflate(R.layout.charges_view, null);

                TextView tvAmountSlab = (TextView) view.findViewById(R.id.tvAmount);
                TextView tvCharges = (TextView) view.findViewById(R.id.tvCharges);
                TextView tvStatus = (TextView) view.findViewById(R.id.tvStatus);
                LinearLayout background_layout = (LinearLayout) view.findViewById(R.id.background_layout);

                String operator_name = jsonObject.getString("operator_name");
                String commission_surcharge = jsonObject.getString("commission_surcharge");
                String type = jsonObject.getString("type");
                String status = jsonObject.getString("status");

                tvAmountSlab.setText(operator_name);

                // The charge is shown as received. If type equals ValueType.PERCENT's string,
                // "1.5" becomes "1.5 %". Any other type puts the rupee string and a space in
                // front.
                if(type.equals(ValueType.PERCENT.toString()))
                    tvCharges.setText(commission_surcharge + " %");
                else
                    tvCharges.setText(getResources().getString(R.string.rupee) + " " + commission_surcharge);

                // Only the exact string "1" counts as active. Anything else, "0" or empty
                // included, shows the deactive text in red.
                if(status.equals("1")) {
                    tvStatus.setText(R.string.active);
                    tvStatus.setTextColor(ContextCompat.getColor(this, R.color.green));
                } else {
                    tvStatus.setText(R.string.deactive);
                    tvStatus.setTextColor(ContextCompat.getColor(this, android.R.color.holo_red_dark));
                }

                // Rows 0, 2, 4 are white and rows 1, 3, 5 use color_1_100.
                if (i % 2 == 0)
                    background_layout.setBackgroundColor(Color.WHITE);
                else
                    background_layout.setBackgroundColor(ContextCompat.getColor(this, R.color.color_1_100));

                chargesLayout.addView(view);
            }
            // The closing divider is added only after at least one row, so an empty array leaves
            // the layout blank.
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
        if(isSecondDMT)
            params.put("service_type", Global.encrypt(ServiceType.MONEY_TRANSFER_2_ID.toString()));

        ServerRequest request = new ServerRequest(this, this, URLPaths.GET_DMT_CHARGES, params, this, true);
        request.execute();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // Error responses are ignored, so the rows shown before stay on screen.
        if(!isError) {
            parseJSON(response);
        }
    }
}
