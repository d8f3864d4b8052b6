/*
 * Takes a ServiceStatus from the intent, fetches that service's operators and keeps only the first
 * one. It then fetches that operator's details to show a plan sheet image and to remember the
 * charges. The two requests are chained through the shared SERVER_REQUEST field:
 * getOperatorDetails changes it before sending the second request, so onResponse routes each
 * answer to the right parser. Proceed opens WaterParkBanner with the operator, the ServiceStatus
 * and the charges, then closes this screen.
 */
package com.fennotro.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.BuildConfig;
import com.fennotro.R;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.Global;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ServiceStatus;
import com.fennotro.data.ToastType;
import com.fennotro.data.URLPaths;
import com.fennotro.home.water_park.WaterParkBanner;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlanSheet1 extends AppCompatActivity implements ServerResponseListener {

    private Button btnProceed;
    private ImageView imageView;

    /**
     * Stays null when the intent has no ServiceStatus extra. In that case no request is sent and
     * the Proceed button stays hidden.
     */
    private ServiceStatus serviceStatus = null;
    private String operator_id = "", operator_name = "", charges = "";

    private Integer SERVER_REQUEST = 0;
    private final Integer GET_OPERATORS = 1;
    private final Integer GET_OPERATORS_DETAILS = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan_sheet1);

        imageView = findViewById(R.id.imageView);
        btnProceed = findViewById(R.id.btnProceed);
        // Hidden until the operator list arrives with at least one entry.
        btnProceed.setVisibility(View.GONE);

        Intent intent = getIntent();
        if(intent.hasExtra("ServiceStatus")) {
            serviceStatus = (ServiceStatus)  intent.getSerializableExtra("ServiceStatus");

            HashMap<String, String> data = new HashMap<>();
            data.put("service_id", Global.encrypt(serviceStatus.getService_id()));

            SERVER_REQUEST = GET_OPERATORS;
            new ServerRequest(PlanSheet1.this, this, URLPaths.GET_OPERATORS, data, this, true).execute();
        }

        ClickGuard.guard(btnProceed);
    }

    /**
     * Forwards whatever the fields hold at tap time. charges is still "" if the details answer has
     * not arrived yet or had no "charges" key.
     */
    public void onProceedClick(View view) {
        Intent intent = new Intent(PlanSheet1.this, WaterParkBanner.class);
        intent.putExtra("OperatorID", operator_id);
        intent.putExtra("OperatorName", operator_name);
        intent.putExtra("ServiceStatus", serviceStatus);
        intent.putExtra("Charges", charges);
        startActivity(intent);
        finish();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if(! isError) {
            if(SERVER_REQUEST.compareTo(GET_OPERATORS) == 0) {
                // A bare "1" as the whole body means no package is assigned; any other body is
                // treated as the operator array.
                if(response.equals("1")) {
                    Global.showToast(PlanSheet1.this, ToastType.WARNING, getResources().getString(R.string.package_not_assigned_please_contact_admin));
                }
                else{
                    parseOperatorJSON(response);
                }
            }
            else if(SERVER_REQUEST.compareTo(GET_OPERATORS_DETAILS) == 0) {
                parseOperatorDetailsJSON(response);
            }
        }
    }

    /**
     * Only element 0 of the array is used. An empty array leaves the button hidden and sends no
     * details request.
     */
    private void parseOperatorJSON(String data) {
        try {
            JSONArray jsonArray = new JSONArray(data);
            if(jsonArray.length() > 0) {
                btnProceed.setVisibility(View.VISIBLE);
                JSONObject obj = jsonArray.getJSONObject(0);
                operator_id = obj.getString("operator_id");
                operator_name = obj.getString("operator_name");
                // The second request is sent only after the first operator has been read, so its
                // id is available.
                getOperatorDetails();
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void getOperatorDetails() {
        // Must change before execute, or the details answer would be parsed as an operator list
        // again.
        SERVER_REQUEST = GET_OPERATORS_DETAILS;
        HashMap<String, String> data1 = new HashMap<>();
        data1.put("operator_id", Global.encrypt(operator_id));
        new ServerRequest(PlanSheet1.this, this, URLPaths.GET_OPERATORS_DETAILS, data1, this, true).execute();
    }

    private void parseOperatorDetailsJSON(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            String plan_sheet = "";
            if(jsonObject.has("plan_sheet"))
                plan_sheet = jsonObject.getString("plan_sheet");
            // Reset on every details answer, so an answer without "charges" does not leave an old
            // value behind.
            charges = "";
            if(jsonObject.has("charges")) {
                charges = jsonObject.getString("charges");
            }

            // The image is loaded only when "plan_sheet" is present and non-empty; otherwise the
            // view keeps whatever it showed before.
            if(!plan_sheet.equals("")) {
                String path = BuildConfig.IMAGE_PATH + plan_sheet;
                Picasso.get().load(path).into(imageView);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
