/*
 * Collects a complaint about a DTH recharge sent to the wrong number and submits it to the server.
 * onCreate requests the DTH operator list, and the reply is parsed into an operator grid whose
 * adapter holds the user's selection. The selection, together with a locked wrong number, can be
 * preset from the launching intent. onSubmitClick validates the form with checkInput and posts the
 * chosen operator and the encrypted fields. Both requests report to the same onResponse, so
 * SERVER_REQUEST must be set to GET_OPERATORS or SUBMIT_DATA before each call to tell the replies
 * apart.
 */
package com.fennotro.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.R;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.Global;
import com.fennotro.data.Operator;
import com.fennotro.data.ResponseCodes;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ServiceType;
import com.fennotro.data.ToastType;
import com.fennotro.data.URLPaths;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DTHWrongRecharge extends AppCompatActivity implements ServerResponseListener {

    private GridView gvOperators;
    private Button btnSubmit;
    private EditText txtWrongNumber, txtRightNumber, txtDescription;
    /**
     * Holds which of the two requests was sent last. onResponse branches on it, so it is assigned
     * just before each execute.
     */
    private Integer SERVER_REQUEST = 0;
    private final Integer GET_OPERATORS = 1, SUBMIT_DATA = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dthwrong_recharge);

        getSupportActionBar().setTitle(R.string.dth_wrong_recharge);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        gvOperators = findViewById(R.id.gvOperators);
        txtWrongNumber = findViewById(R.id.txtWrongNumber);
        txtRightNumber = findViewById(R.id.txtRightNumber);
        txtDescription = findViewById(R.id.txtDescription);
        btnSubmit = findViewById(R.id.btnSubmit);

        SERVER_REQUEST = GET_OPERATORS;
        HashMap<String, String> data = new HashMap<>();
        // Only the encrypted service id is sent, so the returned list holds DTH operators.
        data.put("service_id", Global.encrypt(String.valueOf(ServiceType.DTH_ID)));
        String url = URLPaths.GET_OPERATORS;
        ServerRequest request = new ServerRequest(DTHWrongRecharge.this, DTHWrongRecharge.this, url, data, DTHWrongRecharge.this, true);
        request.execute();

        ClickGuard.guard(btnSubmit);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public void onSubmitClick(View view) {
        if (checkInput()) {
            // checkInput has already confirmed that the adapter exists and a non-negative index is
            // selected, so getItem returns a real operator here.
            OperatorAdapter adapter = (OperatorAdapter) gvOperators.getAdapter();
            Operator operator = adapter.getItem(adapter.getSelected_index());
            HashMap<String, String> data = new HashMap<>();
            data.put("operator_id", Global.encrypt(operator.getOperator_id()));
            // Values are trimmed before encryption, the same way checkInput compared them.
            data.put("incorrect_number", Global.encrypt(txtWrongNumber.getText().toString().trim()));
            data.put("correct_number", Global.encrypt(txtRightNumber.getText().toString().trim()));
            data.put("description", Global.encrypt(txtDescription.getText().toString().trim()));

            SERVER_REQUEST = SUBMIT_DATA;
            ServerRequest request = new ServerRequest(DTHWrongRecharge.this, DTHWrongRecharge.this, URLPaths.DTH_WRONG_RECHARGE, data, DTHWrongRecharge.this, true);
            request.execute();
        }
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            if (SERVER_REQUEST.compareTo(GET_OPERATORS) == 0) {
                // The literal reply "1" shows the package-not-assigned warning and builds no grid.
                // With no grid, no operator can be chosen and checkInput keeps failing.
                if (response.equals("1"))
                    Global.showToast(DTHWrongRecharge.this, ToastType.WARNING, getResources().getString(R.string.package_not_assigned_please_contact_admin));
                else
                    parseOperatorJSON(response);
            } else if (SERVER_REQUEST.compareTo(SUBMIT_DATA) == 0) {
                // Only the success code closes the screen. The literal "3" shows its own notice
                // and any other reply shows a generic failure, leaving the form open for another
                // try.
                if (response.equals(ResponseCodes.SUCCESS.toString())) {
                    Global.showToast(DTHWrongRecharge.this, ToastType.SUCCESS, getResources().getString(R.string.submitted));
                    finish();
                } else if (response.equals("3")) {
                    Global.showToast(DTHWrongRecharge.this, ToastType.INFORMATION, getResources().getString(R.string.recharge_of_incorrect_number_not_found));
                } else {
                    Global.showToast(DTHWrongRecharge.this, ToastType.ERROR, getResources().getString(R.string.failed_to_submit));
                }
            }
        }
    }

    /**
     * Grid adapter that draws each operator tile and remembers the single selected position, where
     * -1 means nothing is selected.
     */
    private class OperatorAdapter extends ArrayAdapter<Operator> {
        private Context context;
        private int resource;
        private ArrayList<Operator> operatorList;
        private int selected_index = -1;
        /**
         * Operator id to preselect, taken from the intent or left empty.
         */
        private String operator_id;

        public OperatorAdapter(Context context, int resource, ArrayList<Operator> operatorList, String operator_id) {
            super(context, resource, operatorList);
            this.context = context;
            this.resource = resource;
            this.operatorList = operatorList;
            this.operator_id = operator_id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Each call inflates a fresh view and ignores convertView, so each tile's click
            // listener is built for the current position.
            View view = inflater.inflate(resource, null);

            ImageView operatorImage = view.findViewById(R.id.operator_image);
            TextView operatorName = view.findViewById(R.id.tvOperator);
            RelativeLayout backgroundLayout = view.findViewById(R.id.background_layout);
            LinearLayout triangleLayout = view.findViewById(R.id.triangle_layout);

            Operator operator = operatorList.get(position);
            operatorName.setText(operator.getOperator_name());

            Global.loadImage(context, operatorImage, URLPaths.OPERATOR_IMAGE_PATH + operator.getImage_name());

            // The selected tile gets the highlighted border and a visible triangle. All other
            // tiles get the gray border with the triangle hidden.
            if (selected_index == position) {
                backgroundLayout.setBackground(context.getResources().getDrawable(R.drawable.background_white_color1_border, null));
                triangleLayout.setVisibility(View.VISIBLE);
            } else {
                backgroundLayout.setBackground(context.getResources().getDrawable(R.drawable.background_white_gray_border, null));
                triangleLayout.setVisibility(View.GONE);
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Selecting stores the position and redraws the grid, which moves the
                    // highlight. Tapping the selected tile again keeps it selected.
                    selected_index = position;
                    notifyDataSetChanged();
                }
            });
            ClickGuard.guard(view);

            // Preselects the operator passed in by the caller while nothing is chosen yet. An empty
            // operator_id matches no operator.
            if (selected_index < 0 && operator_id.equals(operator.getOperator_id()))
                view.performClick();

            return view;
        }

        public int getSelected_index() {
            return selected_index;
        }
    }

    /**
     * Builds Operator objects from a JSON array of operator_id, operator_name and icon fields,
     * passing null as the fourth value.
     */
    private void parseOperatorJSON(String response) {
        ArrayList<Operator> operatorList = new ArrayList<>();
        try {
            // A malformed reply throws JSONException, which is only printed. Operators parsed
            // before the error stay in the list, and the grid is still built, possibly empty.
            JSONArray jsonArray = new JSONArray(response);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                String operator_id = object.getString("operator_id");
                String operator_name = object.getString("operator_name");
                String image_name = object.getString("icon");
                Operator operator = new Operator(operator_id, operator_name, image_name, null);
                operatorList.add(operator);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Intent intent = getIntent();
        String operator_id = "";
        // Both extras must be present to prefill. In that case the wrong number is filled in and
        // locked, and the operator id drives the preselection in getView.
        if (intent.hasExtra("operator_id") && intent.hasExtra("number")) {
            operator_id = intent.getStringExtra("operator_id");
            String number = intent.getStringExtra("number");
            txtWrongNumber.setText(number);
            txtWrongNumber.setEnabled(false);
        }
        // Setting a new adapter drops any earlier selection, since the selected index lives in the
        // adapter.
        OperatorAdapter adapter = new OperatorAdapter(DTHWrongRecharge.this, R.layout.operator_view_1, operatorList, operator_id);
        gvOperators.setAdapter(adapter);
    }

    private Boolean checkInput() {
        Boolean isSuccess;

        // A missing adapter, before the operator list has loaded, counts as no selection.
        int selectedIndex = -1;
        OperatorAdapter adapter = (OperatorAdapter) gvOperators.getAdapter();
        if (adapter != null)
            selectedIndex = adapter.getSelected_index();

        // Checks run in order and stop at the first failure, which gets either a toast or a field
        // error with focus.
        if (selectedIndex < 0) {
            isSuccess = false;
            Global.showToast(DTHWrongRecharge.this, ToastType.ERROR, getResources().getString(R.string.please_select_operator));
        } else if (txtWrongNumber.getText().toString().trim().equals("")) {
            isSuccess = false;
            txtWrongNumber.setError(getResources().getString(R.string.please_enter_wrong_number));
            txtWrongNumber.requestFocus();
        } else if (txtRightNumber.getText().toString().trim().equals("")) {
            isSuccess = false;
            txtRightNumber.setError(getResources().getString(R.string.please_enter_right_number));
            txtRightNumber.requestFocus();
        } else if (txtWrongNumber.getText().toString().trim().equals(txtRightNumber.getText().toString().trim())) {
            isSuccess = false;
            txtRightNumber.setError(getResources().getString(R.string.incorrect_and_correct_number_cannot_be_same));
            txtRightNumber.requestFocus();
        } else if (txtDescription.getText().toString().trim().equals("")) {
            isSuccess = false;
            txtDescription.setError(getResources().getString(R.string.please_enter_description));
            txtDescription.requestFocus();
        } else {
            isSuccess = true;
        }

        return isSuccess;
    }

}
