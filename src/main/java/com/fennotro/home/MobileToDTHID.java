/*
 * Lets the user pick an operator from a grid and enter a ten-digit mobile number, then asks the
 * server which customer ids belong to that number and returns the chosen one to the calling
 * activity. onCreate sends the operator request, and parseOperatorJSON fills the grid through
 * OperatorAdapter, which remembers the tapped cell. onProceedClick validates the input with
 * checkInput and sends the lookup request. Both responses arrive in onResponse, which tells them
 * apart only by the SERVER_REQUEST field, so that field must be set before each request is
 * executed. The lookup answer opens a dialog that either finishes with no result or sets RESULT_OK
 * with OperatorID, OperatorName and CustomerNumber extras.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.fennotro.R;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.Global;
import com.fennotro.data.Operator;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ToastType;
import com.fennotro.data.URLPaths;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ServerResponseListener so that both requests sent from this activity report back to
 * the same onResponse method.
 */
public class MobileToDTHID extends AppCompatActivity implements ServerResponseListener {

    private GridView gvOperators;
    private EditText txtMobileNumber;
    private Button btnProceed;

    /**
     * Code of the request whose answer onResponse should expect next. It starts at 0, which
     * matches neither code below, and is overwritten just before each request is executed.
     */
    private Integer SERVER_REQUEST = 0;
    /**
     * The codes are boxed Integers and are compared with compareTo, which compares their values
     * rather than object identity.
     */
    private final Integer GET_OPERATORS = 1;
    private final Integer GET_DATA = 2;

    /**
     * Stays empty when the launching intent has no service_id extra; the empty value is still
     * encrypted and sent.
     */
    private String service_id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_to_dthid);

        // Needs a theme that provides an action bar, because getSupportActionBar() returns null
        // otherwise.
        getSupportActionBar().setTitle(R.string.mobile_number_to_dth_id);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        gvOperators = (GridView) findViewById(R.id.gvOperators);
        txtMobileNumber = (EditText) findViewById(R.id.txtMobileNumber);
        btnProceed = (Button) findViewById(R.id.btnProceed);

        Intent intent = getIntent();
        if (intent.hasExtra("service_id")) {
            service_id = intent.getStringExtra("service_id");
        }

        // Set before execute so that the answer is routed to the operator branch of onResponse.
        SERVER_REQUEST = GET_OPERATORS;
        HashMap<String, String> data = new HashMap<>();
        // Every request parameter in this activity goes through Global.encrypt before it is sent.
        data.put("service_id", Global.encrypt(service_id));
        new ServerRequest(this, MobileToDTHID.this, URLPaths.GET_OPERATORS, data, MobileToDTHID.this, true).execute();

        ClickGuard.guard(btnProceed);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves exactly like the back key.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // Error responses are dropped here; whatever ServerRequest does on errors is the only
        // feedback.
        if(! isError) {
            if(SERVER_REQUEST.compareTo(GET_OPERATORS) == 0) {
                // A bare "1" as the whole body means no package is assigned; any other body is
                // parsed as the operator array.
                if(response.equals("1")) {
                    Global.showToast(this, ToastType.WARNING, getResources().getString(R.string.package_not_assigned_please_contact_admin));
                }
                else {
                    parseOperatorJSON(response);
                }
            }
            else if(SERVER_REQUEST.compareTo(GET_DATA) == 0) {
                // The lookup answer is expected as an object whose "status" is "1" and whose
                // "message" array holds one record. When the outer status is anything else,
                // nothing is shown and the screen stays as it was.
                try {
                    JSONObject object = new JSONObject(response);
                    if(object.getString("status").equals("1")) {
                        JSONObject record = object.getJSONArray("message").getJSONObject(0);
                        // A record status of "0" means the number maps to several ids, sent as a
                        // "Custmerid" array; without that key, the record's "desc" is shown as an
                        // error. Any other record status is the single-id branch further down.
                        if(record.getString("status").equals("0")) {
                            if (record.has("Custmerid")) {
                                final JSONArray dth_number = record.getJSONArray("Custmerid");

                                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                View alertDialogView = LayoutInflater.from(this).inflate(R.layout.multiple_dth_view, null);
                                ImageView ivOperator = (ImageView) alertDialogView.findViewById(R.id.ivOperator);
                                TextView tvOperator = (TextView) alertDialogView.findViewById(R.id.tvOperator);
                                AppCompatButton btnOk = (AppCompatButton) alertDialogView.findViewById(R.id.btnOk);
                                AppCompatButton btnProceed = alertDialogView.findViewById(R.id.btnProceed);
                                final RadioGroup radioGroup = alertDialogView.findViewById(R.id.radioGroup);

                                // The selected index is at least 0 here because checkInput refused
                                // to send the request without a selected operator.
                                OperatorAdapter operatorAdapter = (OperatorAdapter) gvOperators.getAdapter();
                                final Operator operator = operatorAdapter.getItem(operatorAdapter.getSelected_index());
                                tvOperator.setText(operator.getOperator_name());
                                Global.loadImage(this, ivOperator,  URLPaths.OPERATOR_IMAGE_PATH + operator.getImage_name());

                                // Each id becomes one radio button whose view id is its index. For
                                // example, ["A","B"] gives buttons with ids 0 and 1, and button 0
                                // is checked, so the group has a checked button before Proceed is
                                // pressed.
                                for(int i = 0; i < dth_number.length(); i++) {
                                    RadioButton dthNumber = (RadioButton) LayoutInflater.from(this).inflate(R.layout.dth_number_view, null);
                                    dthNumber.setText(dth_number.getString(i));
                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.MATCH_PARENT,
                                            LinearLayout.LayoutParams.WRAP_CONTENT
                                    );
                                    // setMargins takes pixels, so the 10-unit spacing is not
                                    // scaled by screen density.
                                    params.setMargins(0, 10, 0, 10);
                                    dthNumber.setLayoutParams(params);
                                    dthNumber.setId(i);
                                    if(i == 0) {
                                        dthNumber.setChecked(true);
                                    }
                                    radioGroup.addView(dthNumber);
                                }

                                builder.setView(alertDialogView);
                                // The dialog cannot be dismissed by back or an outside tap, so it
                                // closes only through its own buttons.
                                builder.setCancelable(false);

                                final AlertDialog dialog = builder.create();
                                dialog.show();

                                btnOk.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Finishing without setResult gives the caller the default
                                        // RESULT_CANCELED.
                                        dialog.dismiss();
                                        finish();
                                    }
                                });

                                btnProceed.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The dialog is dismissed before validation. If the
                                        // checked text is empty or the literal string "null", no
                                        // result is set and the activity stays open without the
                                        // dialog.
                                        dialog.dismiss();
                                        int radio_button_id = radioGroup.getCheckedRadioButtonId();
                                        RadioButton radioButton = radioGroup.findViewById(radio_button_id);
                                        String customer_number = radioButton.getText().toString().trim();
                                        if (!customer_number.equals("") && !customer_number.equals("null")) {
                                            // The intent only carries result data back through
                                            // setResult; Service is not started from here.
                                            Intent intent = new Intent(MobileToDTHID.this, Service.class);
                                            intent.putExtra("OperatorID", operator.getOperator_id());
                                            intent.putExtra("OperatorName", operator.getOperator_name());
                                            intent.putExtra("CustomerNumber", customer_number);
                                            setResult(RESULT_OK, intent);
                                            finish();
                                        }
                                    }
                                });

                                ClickGuard.guard(btnOk, btnProceed);
                            }
                            else {
                                String desc = record.getString("desc");
                                Global.showToast(this, ToastType.ERROR, desc);
                            }
                        } else {
                            // Single-id branch: "Custmerid" is read here as a plain string,
                            // together with "customerName".
                            String customer_number = record.getString("Custmerid");
                            String customer_name = record.getString("customerName");

                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            View alertDialogView = LayoutInflater.from(this).inflate(R.layout.mobile_to_dth_id_dialog, null);
                            ImageView ivOperator = (ImageView) alertDialogView.findViewById(R.id.ivOperator);
                            TextView tvOperator = (TextView) alertDialogView.findViewById(R.id.tvOperator);
                            final TextView tvCustomerNumber = (TextView) alertDialogView.findViewById(R.id.tvCustomerNumber);
                            TextView tvCustomerName = (TextView) alertDialogView.findViewById(R.id.tvCustomerName);
                            final AppCompatButton btnOk = (AppCompatButton) alertDialogView.findViewById(R.id.btnOk);
                            AppCompatButton btnProceed = alertDialogView.findViewById(R.id.btnProceed);

                            OperatorAdapter operatorAdapter = (OperatorAdapter) gvOperators.getAdapter();
                            final Operator operator = operatorAdapter.getItem(operatorAdapter.getSelected_index());
                            tvOperator.setText(operator.getOperator_name());
                            Global.loadImage(this, ivOperator,  URLPaths.OPERATOR_IMAGE_PATH + operator.getImage_name());
                            tvCustomerNumber.setText(customer_number);
                            tvCustomerName.setText(customer_name);

                            builder.setView(alertDialogView);
                            builder.setCancelable(false);

                            final AlertDialog dialog = builder.create();
                            dialog.show();

                            btnOk.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                    finish();
                                }
                            });

                            // Tapping the displayed customer number has the same effect as
                            // pressing Proceed.
                            tvCustomerNumber.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    String customer_number = tvCustomerNumber.getText().toString().trim();
                                    if (!customer_number.equals("") && !customer_number.equals("null")) {
                                        Intent intent = new Intent(MobileToDTHID.this, Service.class);
                                        intent.putExtra("OperatorID", operator.getOperator_id());
                                        intent.putExtra("OperatorName", operator.getOperator_name());
                                        intent.putExtra("CustomerNumber", customer_number);
                                        setResult(RESULT_OK, intent);
                                        finish();
                                    }
                                }
                            });

                            btnProceed.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    String customer_number = tvCustomerNumber.getText().toString().trim();
                                    if (!customer_number.equals("") && !customer_number.equals("null")) {
                                        Intent intent = new Intent(MobileToDTHID.this, Service.class);
                                        intent.putExtra("OperatorID", operator.getOperator_id());
                                        intent.putExtra("OperatorName", operator.getOperator_name());
                                        intent.putExtra("CustomerNumber", customer_number);
                                        setResult(RESULT_OK, intent);
                                        finish();
                                    }
                                }
                            });

                            ClickGuard.guard(btnOk, tvCustomerNumber, btnProceed);
                        }
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.something_went_wrong));
                }
            }
        }
    }

    /**
     * Grid adapter that tracks at most one selected operator. Selection is drawn in getView, and a
     * tap stores the position and calls notifyDataSetChanged so that every cell is redrawn and the
     * previous highlight is cleared.
     */
    private class OperatorAdapter extends ArrayAdapter<Operator> {

        private int resource;
        private Context context;
        private ArrayList<Operator> operatorList;
        /**
         * -1 means nothing is selected yet; checkInput treats any negative value as a missing
         * operator.
         */
        private int selected_index = -1;

        public OperatorAdapter(@NonNull Context context, int resource, @NonNull ArrayList<Operator> objects) {
            super(context, resource, objects);

            this.context = context;
            this.resource = resource;
            this.operatorList = objects;
        }

        @NonNull
        @Override
        public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // A fresh view is inflated on every call and convertView is ignored, so each rebind
            // also attaches a fresh click listener.
            View operator_view = LayoutInflater.from(context).inflate(resource, null);

            ImageView imgOperatorImage = (ImageView) operator_view.findViewById(R.id.operator_image);
            TextView tvOperator = (TextView) operator_view.findViewById(R.id.tvOperator);
            RelativeLayout background_layout = (RelativeLayout) operator_view.findViewById(R.id.background_layout);
            LinearLayout triangle_layout = (LinearLayout) operator_view.findViewById(R.id.triangle_layout);

            Operator listData = operatorList.get(position);
            String operator_name = listData.getOperator_name();
            tvOperator.setText(operator_name);
            Global.loadImage(context, imgOperatorImage, URLPaths.OPERATOR_IMAGE_PATH + listData.getImage_name());

            // Only the selected cell gets the coloured border and the visible triangle; all others
            // get the grey border with the triangle removed from layout.
            if (selected_index == position) {
                background_layout.setBackground(context.getResources().getDrawable(R.drawable.background_white_color1_border, null));
                triangle_layout.setVisibility(View.VISIBLE);
            }
            else {
                background_layout.setBackground(context.getResources().getDrawable(R.drawable.background_white_gray_border, null));
                triangle_layout.setVisibility(View.GONE);
            }

            operator_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // position is captured per cell, so each listener stores the index of its own
                    // cell.
                    selected_index = position;
                    notifyDataSetChanged();
                }
            });

            ClickGuard.guard(operator_view);

            return operator_view;
        }

        public int getSelected_index() {
            return this.selected_index;
        }
    }

    /**
     * Turns the operator array into Operator objects. Each element must have "operator_id",
     * "operator_name" and "icon", and the fourth constructor argument is passed as null.
     */
    private void parseOperatorJSON(String data) {
        ArrayList<Operator> operatorList = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(data);
            for(int i=0; i<jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                String operator_id = obj.getString("operator_id");
                String operator_name = obj.getString("operator_name");
                String image_name = obj.getString("icon");
                operatorList.add(new Operator(operator_id, operator_name, image_name, null));
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        // A new adapter replaces any earlier one, so the selection resets to -1.
        OperatorAdapter adapter = new OperatorAdapter(MobileToDTHID.this, R.layout.operator_view_1, operatorList);
        gvOperators.setAdapter(adapter);
    }

    /**
     * Returns true only when an operator is selected and the trimmed number is exactly 10
     * characters and passes Global.validateMobileNumber. The stop flag makes sure that only the
     * first problem is reported.
     */
    private Boolean checkInput() {
        Boolean check = false;
        Boolean stop = false;

        OperatorAdapter operatorAdapter = (OperatorAdapter) gvOperators.getAdapter();
        int operator_id = -1;
        // If the operator list never loaded, there is no adapter and the index stays -1, which
        // shows the select-operator toast.
        if (operatorAdapter != null) {
            operator_id = ((OperatorAdapter) gvOperators.getAdapter()).getSelected_index();
        }

        if (operator_id < 0 && !stop) {
            stop = true;
            Global.showToast(MobileToDTHID.this, ToastType.ERROR, getResources().getString(R.string.please_select_operator));
        }

        // An empty number and a wrong number get different messages. For example, with an operator
        // selected, "98765" fails the length test and gets the invalid-number message.
        if(txtMobileNumber.getText().toString().trim().equals("") && !stop) {
            stop = true;
            txtMobileNumber.setError(getResources().getString(R.string.please_enter_registered_mobile_number));
            txtMobileNumber.requestFocus();
        }
        else if(txtMobileNumber.getText().toString().trim().length() != 10 || ! Global.validateMobileNumber(txtMobileNumber.getText().toString().trim())) {
            if (!stop) {
                stop = true;
                txtMobileNumber.setError(getResources().getString(R.string.please_enter_valid_registered_mobile_number));
                txtMobileNumber.requestFocus();
            }
        }

        if (!stop) {
            check = true;
        }
        return check;
    }

    /**
     * Sends the lookup only after checkInput passes, which guarantees that the selected index is
     * valid. The request code is set before execute so that onResponse parses the answer as lookup
     * data.
     */
    public void onProceedClick(View view) {
        if(checkInput()) {
            OperatorAdapter operatorAdapter = (OperatorAdapter) gvOperators.getAdapter();
            Operator operator = operatorAdapter.getItem(operatorAdapter.getSelected_index());
            HashMap<String, String> data = new HashMap<>();
            data.put("operator_id", Global.encrypt(operator.getOperator_id()));
            data.put("number", Global.encrypt(txtMobileNumber.getText().toString().trim()));
            SERVER_REQUEST = GET_DATA;
            new ServerRequest(this, MobileToDTHID.this, URLPaths.MOBILE_TO_DTH_ID, data, MobileToDTHID.this, true).execute();
        }
    }
}
