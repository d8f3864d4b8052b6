/*
 * Lets the user pick an operator from a grid and enter a customer number, then sends a refresh
 * request to the server and shows the result in a dialog. onCreate fetches the operator list for
 * the service_id from the launching intent. onResponse routes each reply using the SERVER_REQUEST
 * field, which onCreate and onProceedClick set just before they start a request. The operator
 * reply fills an OperatorAdapter whose selected_index records the tapped cell. checkInput and
 * onProceedClick read that index to build the encrypted request parameters, and the result dialog
 * reads it again to show the chosen operator.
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

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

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

public class HeavyRefresh extends AppCompatActivity implements ServerResponseListener {

    private GridView gvOperators;
    private EditText txtCustomerNumber;
    private Button btnProceed;

    /**
     * Records which request is outstanding so onResponse can tell the two reply formats apart.
     * Only one request is tracked at a time, because each new request overwrites this value.
     */
    private Integer SERVER_REQUEST = 0;
    private final Integer GET_OPERATORS = 1;
    private final Integer GET_DATA = 2;

    /**
     * Stays an empty string when the intent carries no service_id extra, and that empty value is
     * still encrypted and sent.
     */
    private String service_id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_heavy_refresh);

        getSupportActionBar().setTitle(R.string.heavy_refresh);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        gvOperators = findViewById(R.id.gvOperators);
        txtCustomerNumber = findViewById(R.id.txtCustomerNumber);
        btnProceed = findViewById(R.id.btnProceed);

        Intent intent = getIntent();

        if(intent.hasExtra("service_id")) {
            service_id = intent.getStringExtra("service_id");
        }

        // Set before execute so that the reply to this call is parsed as the operator list.
        SERVER_REQUEST = GET_OPERATORS;

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("service_id", Global.encrypt(service_id));
        new ServerRequest(this, HeavyRefresh.this, URLPaths.GET_OPERATORS, params, HeavyRefresh.this, true).execute();

        ClickGuard.guard(btnProceed);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        // onBackPressed closes the screen first; the result of super is then returned unchanged.
        return super.onSupportNavigateUp();
    }

    @Override
    public void onResponse(String resp, boolean isError) {
        // When isError is true, neither branch runs and the user gets no feedback from this
        // method.
        if(!isError) {
            if(SERVER_REQUEST.compareTo(GET_OPERATORS) == 0) {
                // A body of exactly "1" means no operator list was given; every other body is
                // treated as a JSON array of operators.
                if(resp.equals("1")) {
                    Global.showToast(HeavyRefresh.this, ToastType.WARNING, getResources().getString(R.string.package_not_assigned_please_contact_admin));
                } else {
                    parseOperatorJSON(resp);
                }
            } else if(SERVER_REQUEST.compareTo(GET_DATA) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(resp);
                    String status = jsonObject.getString("status");

                    final AlertDialog.Builder builder = new AlertDialog.Builder(HeavyRefresh.this);
                    View dialogView = LayoutInflater.from(HeavyRefresh.this).inflate(R.layout.heavy_refresh_dialog, null);

                    TextView tvDescription = dialogView.findViewById(R.id.tvDescription);
                    ImageView ivOperator = dialogView.findViewById(R.id.ivOperator);
                    TextView tvOperator = dialogView.findViewById(R.id.tvOperator);
                    TextView tvCustomerNumber = dialogView.findViewById(R.id.tvCustomerNumber);
                    TextView tvCustomerName = dialogView.findViewById(R.id.tvCustomerName);
                    ImageView ivStatus = dialogView.findViewById(R.id.ivStatus);
                    Button btnOk = dialogView.findViewById(R.id.btnOk);

                    // Only status "1" counts as success. The success reply may come in three
                    // shapes, checked in order: a nested data object, a top-level message with no
                    // customer name, or top-level desc and customerName. A missing key in any
                    // branch throws, which ends in the error toast below.
                    if(status.equals("1")) {
                        String description = "";
                        String customerName = "";
                        if(jsonObject.has("data")) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            description = data.getString("Message");
                            customerName = data.getString("CustomerName");
                        } else if(jsonObject.has("message")) {
                            description = jsonObject.getString("message");
                            customerName = "";
                        } else {
                            description = jsonObject.getString("desc");
                            customerName = jsonObject.getString("customerName");
                        }

                        tvDescription.setText(description);
                        tvCustomerName.setText(customerName);

                        ivStatus.setImageResource(R.drawable.ic_baseline_check_circle_24);
                        ivStatus.setColorFilter(ContextCompat.getColor(HeavyRefresh.this, R.color.green));
                    } else {
                        tvDescription.setText(jsonObject.getString("message"));

                        ivStatus.setImageResource(R.drawable.ic_baseline_cancel_24);
                        ivStatus.setColorFilter(ContextCompat.getColor(HeavyRefresh.this, android.R.color.holo_red_dark));
                    }

                    // Shows the number as typed at the time of the reply, trimmed. If the field is
                    // edited while the request runs, the edited text is shown.
                    tvCustomerNumber.setText(txtCustomerNumber.getText().toString().trim());

                    // Relies on the selection checked by checkInput still being set. Nothing here
                    // clears selected_index, so it stays valid between the request and this reply.
                    OperatorAdapter adapter = (OperatorAdapter)gvOperators.getAdapter();
                    Operator operator = adapter.getItem(adapter.getSelected_index());
                    tvOperator.setText(operator.getOperator_name());
                    Global.loadImage(HeavyRefresh.this, ivOperator, URLPaths.OPERATOR_IMAGE_PATH + operator.getImage_name());

                    builder.setView(dialogView);
                    builder.setCancelable(false);
                    final AlertDialog dialog = builder.create();
                    dialog.show();

                    btnOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // Closes the screen only after a successful refresh; after a failure
                            // the dialog is dismissed and the user can correct the input and try
                            // again.
                            if(status.equals("1")) {
                                finish();
                            }
                        }
                    });
                    ClickGuard.guard(btnOk);
                } catch (Exception e) {
                    e.printStackTrace();
                    Global.showToast(HeavyRefresh.this, ToastType.ERROR, "Could not read the refresh result. Please try again.");
                }
            }
        }
    }

    /**
     * Builds the grid from the operator array. If a JSON error occurs partway, the operators
     * parsed before it are kept and the adapter is still installed, so a malformed reply can give
     * a partial or empty grid.
     */
    private void parseOperatorJSON(String resp) {
        ArrayList<Operator> opList = new ArrayList<Operator>();
        try {
            JSONArray jsonArray = new JSONArray(resp);
            for(int i=0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String operator_id = jsonObject.getString("operator_id");
                String operator_name = jsonObject.getString("operator_name");
                String icon = jsonObject.getString("icon");
                // The fourth Operator argument is not filled from this reply.
                opList.add(new Operator(operator_id,operator_name,icon,null));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final OperatorAdapter operatorAdapter = new OperatorAdapter(HeavyRefresh.this, R.layout.operator_view_1, opList);
        gvOperators.setAdapter(operatorAdapter);
    }

    /**
     * Keeps one selected position for the whole grid. Tapping a cell replaces it, so at most one
     * operator is marked at a time.
     */
    private class OperatorAdapter extends ArrayAdapter<Operator> {
        private Context context;
        private int resource;
        private ArrayList<Operator> operatorList;
        /**
         * Starts at -1, meaning nothing is selected; checkInput treats any negative value as no
         * selection.
         */
        private int selected_index = -1;

        public OperatorAdapter(Context context, int resource, ArrayList<Operator> objects) {
            super(context, resource, objects);
            this.context = context;
            this.resource = resource;
            this.operatorList = objects;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(this.context);
            // A fresh row view is inflated on every call instead of reusing convertView, so each
            // cell's styling is rebuilt entirely from selected_index.
            convertView = inflater.inflate(resource, null);

            ImageView operator_image = convertView.findViewById(R.id.operator_image);
            TextView operator_name = convertView.findViewById(R.id.tvOperator);
            RelativeLayout background_layout = convertView.findViewById(R.id.background_layout);
            LinearLayout triangle_layout = convertView.findViewById(R.id.triangle_layout);

            Operator o = operatorList.get(position);
            operator_name.setText(o.getOperator_name());

            Global.loadImage(context, operator_image, URLPaths.OPERATOR_IMAGE_PATH + o.getImage_name());

            // For example, after cell 2 is tapped, position 2 gets the color1 border and a visible
            // triangle, while every other position gets the gray border and a hidden triangle.
            if(selected_index == position) {
                background_layout.setBackground(context.getResources().getDrawable(R.drawable.background_white_color1_border, null));
                triangle_layout.setVisibility(View.VISIBLE);
            } else {
                background_layout.setBackground(context.getResources().getDrawable(R.drawable.background_white_gray_border, null));
                triangle_layout.setVisibility(View.GONE);
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selected_index = position;
                    // Redraws every cell so that the previously selected cell loses its highlight.
                    notifyDataSetChanged();
                }
            });
            ClickGuard.guard(convertView);
            return convertView;
        }

        public int getSelected_index() {
            return selected_index;
        }
    }

    private Boolean checkInput() {
        Boolean value = false;
        Boolean operator_selected = false;

        // The adapter is null until the operator reply arrives, so a tap on Proceed before then is
        // reported as no operator selected.
        OperatorAdapter adapter = (OperatorAdapter)gvOperators.getAdapter();
        int selected_item = -1;
        if(adapter != null) {
            selected_item = adapter.getSelected_index();
        }

        // The checks run in order and only the first failure is reported. An operator must be
        // chosen before the customer number is checked, and a number made only of whitespace
        // counts as empty.
        if(selected_item < 0) {
            Global.showToast(HeavyRefresh.this, ToastType.ERROR, getResources().getString(R.string.please_select_operator));
        } else if(txtCustomerNumber.getText().toString().trim().equals("")) {
            txtCustomerNumber.setError(getResources().getString(R.string.please_enter_customer_number));
            txtCustomerNumber.requestFocus();
        } else {
            value = true;
        }
        return value;
    }

    /**
     * Its View parameter is not used; the request starts only when checkInput passes.
     */
    public void onProceedClick(View v) {
        if(checkInput()) {
            OperatorAdapter adapter = (OperatorAdapter)gvOperators.getAdapter();
            Operator operator = adapter.getItem(adapter.getSelected_index());

            HashMap<String, String> params = new HashMap<String, String>();
            // Both values are encrypted with Global.encrypt before they are sent, the same way as
            // service_id in onCreate.
            params.put("operator_id", Global.encrypt(operator.getOperator_id()));
            params.put("number", Global.encrypt(txtCustomerNumber.getText().toString().trim()));

            // Switches the reply handling to the refresh result before the request is started.
            SERVER_REQUEST = GET_DATA;
            String url = URLPaths.HEAVY_REFRESH;
            new ServerRequest(this, HeavyRefresh.this, url, params, HeavyRefresh.this, true).execute();
        }
    }
}
