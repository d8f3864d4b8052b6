/*
 * Shows the add-money payment methods for one service and starts the matching payment screen when
 * one is tapped. onCreate sends the service's encrypted id to the operators endpoint. onResponse
 * parses the returned array into operator_list, pushes it to the adapter, then sends one details
 * request per operator. Each details reply arrives through onOperatorRemarkResponse, which fills
 * in that operator's remark and amount limits in place and refreshes the list. A tap routes on the
 * operator id to the UPI, Cashfree or UPI gateway screen and passes on the limits and, for
 * Cashfree, a single enabled method with its remark.
 */
package com.fennotro.add_money;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.R;
import com.fennotro.add_money.cashfree.AddMoneyCashfree;
import com.fennotro.add_money.upigateway.UpiPayment;
import com.fennotro.data.GetOperatorRemark;
import com.fennotro.data.GetOperatorRemarkListener;
import com.fennotro.data.Global;
import com.fennotro.data.Operator;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ServiceStatus;
import com.fennotro.data.URLPaths;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddMoneyPaymentOption1 extends AppCompatActivity implements ServerResponseListener, GetOperatorRemarkListener {

    private ListView lvPaymentOptions;
    private ServiceStatus serviceStatus;
    private RelativeLayout empty_view;
    private ListAdapter adapter;
    /**
     * Holds one map per operator with the keys operator_id, operator_name, operator_image,
     * operator_remark, min_amount and max_amount. It is replaced on each parse, so after parsing
     * it is a different ArrayList from the adapter's backing list, though both hold the same map
     * objects.
     */
    private ArrayList<HashMap<String, String>> operator_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_money_payment_option1);
        getSupportActionBar().setTitle(R.string.add_money);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        lvPaymentOptions = findViewById(R.id.lvPaymentOptions);
        empty_view = findViewById(R.id.empty_view);
        operator_list = new ArrayList<>();
        // The adapter is built on the first, empty operator_list; later lists are copied into it
        // by updateList rather than swapped in.
        adapter = new ListAdapter(this, R.layout.payment_option_view_1, operator_list);
        lvPaymentOptions.setAdapter(adapter);
        // The empty view stays visible whenever the list has no rows, including when no
        // ServiceStatus extra was given or the request reported an error.
        lvPaymentOptions.setEmptyView(empty_view);

        Intent intent = getIntent();
        // Without a ServiceStatus extra no request is sent, so the screen only ever shows
        // empty_view.
        if (intent.hasExtra("ServiceStatus")) {
            serviceStatus = (ServiceStatus) intent.getSerializableExtra("ServiceStatus");
            HashMap<String, String> data = new HashMap<>();
            data.put("service_id", Global.encrypt(serviceStatus.getService_id()));
            // The reply comes back through onResponse, which is where parsing starts.
            ServerRequest request=new ServerRequest(this,this,URLPaths.GET_OPERATORS,data,this,true);
            request.execute();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // On an error reply the list is left as it was.
        if (isError == false) {
            parseOperatorJSON(response);


        }
    }

    private void parseOperatorJSON(String response) {

        try {
            // A fresh list is needed because updateList clears the adapter's backing list before
            // copying; passing that same list would leave it empty.
            operator_list = new ArrayList<>();
            JSONArray jsonArray = new JSONArray(response);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String operator_id = jsonObject.getString("operator_id");
                String operator_name = jsonObject.getString("operator_name");
                String icon = jsonObject.getString("icon");

                HashMap<String, String> hm = new HashMap<>();
                hm.put("operator_id", operator_id);
                hm.put("operator_name", operator_name);
                hm.put("operator_image", icon);
                // Remark and limits are placeholders until this operator's details reply arrives;
                // a tap before then passes an empty remark and limits of 0.00.
                hm.put("operator_remark", "");
                hm.put("min_amount", "0.00");
                hm.put("max_amount", "0.00");
                operator_list.add(hm);
            }
            // Rows are shown straight away, before any remark or limit is known.
            adapter.updateList(operator_list);

            // One details request per operator, sent after the rows are visible; each reply is
            // matched back by operator_id, so the order of replies does not matter.
            for (int i = 0; i < operator_list.size(); i++) {
                HashMap<String, String> hm = operator_list.get(i);
                HashMap<String, String> data = new HashMap<>();
                data.put("operator_id", Global.encrypt(hm.get("operator_id")));
                GetOperatorRemark operatorRemark = new GetOperatorRemark(this, this, URLPaths.GET_OPERATORS_DETAILS, data, this, false);
                operatorRemark.sendRequest();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onOperatorRemarkResponse(String operator_id, String remark, String min_amount, String max_amount) {

        try {
            for (int i = 0; i < operator_list.size(); i++) {
                HashMap<String, String> hm = operator_list.get(i);
                if (hm.get("operator_id").equals(operator_id)) {
                    hm.put("operator_remark", remark);
                    hm.put("min_amount", min_amount);
                    hm.put("max_amount", max_amount);
                    operator_list.set(i, hm);
                    adapter.updateList(operator_list);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Renders operator rows and dispatches taps. list is the same ArrayList handed to the
     * ArrayAdapter superclass, so clearing and refilling it changes what the adapter counts and
     * shows.
     */
    private class ListAdapter extends ArrayAdapter<HashMap<String, String>> {

        private Context context;
        private int resource;
        private ArrayList<HashMap<String, String>> list;

        public ListAdapter(@NonNull Context context, int resource, @NonNull ArrayList<HashMap<String, String>> list) {
            super(context, resource, list);
            this.context = context;
            this.resource = resource;
            this.list = list;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // A new row is inflated for every position and convertView is ignored, so each row is
            // built from the map's current values.
            View view = inflater.inflate(resource, null);
            ImageView imageView = view.findViewById(R.id.imageView);
            TextView textView = view.findViewById(R.id.textView);
            TextView tvRemark = view.findViewById(R.id.tvRemark);
            HashMap<String, String> o = list.get(position);
            textView.setText(o.get("operator_name"));
            tvRemark.setText(o.get("operator_remark"));

            // The image URL is OPERATOR_IMAGE_PATH followed by the operator's icon value from the
            // server.
            Global.loadImage(context, imageView, URLPaths.OPERATOR_IMAGE_PATH + o.get("operator_image"));

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The map is read when the row is tapped, not when it is drawn, so a remark or
                    // limit that arrived after the row was built is still passed on.
                    openPaymentActivity(o.get("operator_id"), o.get("operator_remark"),o.get("min_amount"),o.get("max_amount"));
                }
            });
            return view;
        }

        /**
         * Copies new_list into the backing list and redraws. new_list must not be the backing list
         * itself, or clear would empty both before addAll runs.
         */
        private void updateList(ArrayList<HashMap<String, String>> new_list) {
            list.clear();
            list.addAll(new_list);
            notifyDataSetChanged();
        }

        /**
         * Compares operator_id with each Operator id in string form; an id that matches none
         * starts nothing. Open UPI, UPI apps and the UPI gateway receive only the two limits. Each
         * Cashfree id opens AddMoneyCashfree with exactly one of the five method flags set to true
         * and the remark placed in that method's message extra.
         */
        private void openPaymentActivity(String operator_id, String remark, String min_amount, String max_amount) {
            if (operator_id.equals(Operator.OPEN_UPI_ID.toString())) {
                Intent intent = new Intent(context, AddMoney.class);
                intent.putExtra("min_amount",min_amount);
                intent.putExtra("max_amount",max_amount);

                startActivity(intent);
            } else if (operator_id.equals(Operator.UPI_APPS_ID.toString())) {
                Intent intent = new Intent(context, SelectUPIApp.class);
                intent.putExtra("min_amount",min_amount);
                intent.putExtra("max_amount",max_amount);

                startActivity(intent);
            } else if (operator_id.equals(Operator.CF_CREDIT_CARD_ID.toString())) {
                // Example: for the credit card id, credit_card is true and cc_msg carries the
                // remark, while the other four flags are false and their messages are empty.
                Intent intent = new Intent(context, AddMoneyCashfree.class);
                intent.putExtra("netbanking", false);
                intent.putExtra("debit_card", false);
                intent.putExtra("upi", false);
                intent.putExtra("wallet", false);
                intent.putExtra("credit_card", true);
                intent.putExtra("upi_msg", "");
                intent.putExtra("nb_msg", "");
                intent.putExtra("cc_msg", remark);
                intent.putExtra("dc_msg", "");
                intent.putExtra("wallet_msg", "");
                intent.putExtra("min_amount",min_amount);
                intent.putExtra("max_amount",max_amount);
                startActivity(intent);
            } else if (operator_id.equals(Operator.CF_DEBIT_CARD_ID.toString())) {
                Intent intent = new Intent(context, AddMoneyCashfree.class);
                intent.putExtra("netbanking", false);
                intent.putExtra("debit_card", true);
                intent.putExtra("upi", false);
                intent.putExtra("wallet", false);
                intent.putExtra("credit_card", false);
                intent.putExtra("upi_msg", "");
                intent.putExtra("nb_msg", "");
                intent.putExtra("cc_msg", "");
                intent.putExtra("dc_msg", remark);
                intent.putExtra("wallet_msg", "");
                intent.putExtra("min_amount",min_amount);
                intent.putExtra("max_amount",max_amount);
                startActivity(intent);
            } else if (operator_id.equals(Operator.CF_NETBANKING_ID.toString())) {
                Intent intent = new Intent(context, AddMoneyCashfree.class);
                intent.putExtra("netbanking", true);
                intent.putExtra("debit_card", false);
                intent.putExtra("upi", false);
                intent.putExtra("wallet", false);
                intent.putExtra("credit_card", false);
                intent.putExtra("upi_msg", "");
                intent.putExtra("nb_msg", remark);
                intent.putExtra("cc_msg", "");
                intent.putExtra("dc_msg", "");
                intent.putExtra("wallet_msg", "");

                intent.putExtra("min_amount",min_amount);
                intent.putExtra("max_amount",max_amount);
                startActivity(intent);
            } else if (operator_id.equals(Operator.CF_UPI_ID.toString())) {
                Intent intent = new Intent(context, AddMoneyCashfree.class);
                intent.putExtra("netbanking", false);
                intent.putExtra("debit_card", false);
                intent.putExtra("upi", true);
                intent.putExtra("wallet", false);
                intent.putExtra("credit_card", false);
                intent.putExtra("upi_msg", remark);
                intent.putExtra("nb_msg", "");
                intent.putExtra("cc_msg", "");
                intent.putExtra("dc_msg", "");
                intent.putExtra("wallet_msg", "");

                intent.putExtra("min_amount",min_amount);
                intent.putExtra("max_amount",max_amount);
                startActivity(intent);
            } else if (operator_id.equals(Operator.CF_WALLET_ID.toString())) {
                Intent intent = new Intent(context, AddMoneyCashfree.class);
                intent.putExtra("netbanking", false);
                intent.putExtra("debit_card", false);
                intent.putExtra("upi", false);
                intent.putExtra("wallet", true);
                intent.putExtra("credit_card", false);
                intent.putExtra("upi_msg", "");
                intent.putExtra("nb_msg", "");
                intent.putExtra("cc_msg", "");
                intent.putExtra("dc_msg", "");
                intent.putExtra("wallet_msg", remark);

                intent.putExtra("min_amount",min_amount);
                intent.putExtra("max_amount",max_amount);
                startActivity(intent);
            } else if (operator_id.equals(Operator.UPI_GATEWAY_ID.toString())) {
                Intent intent = new Intent(context, UpiPayment.class);
                intent.putExtra("min_amount",min_amount);
                intent.putExtra("max_amount",max_amount);
                startActivity(intent);
            }
        }
    }

}
