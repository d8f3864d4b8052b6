/*
 * Lists the add-money payment options for the service passed in the launching intent, and opens
 * the matching payment screen when one is tapped. onCreate sends one operator request; onResponse
 * hands a successful reply to parseOperatorJSON, which keeps only the allowed options and pushes
 * them into the adapter. It then sends one remark request per kept row, and
 * onOperatorRemarkResponse fills each row's remark as replies arrive. The activity's operator_list
 * and the adapter's own list share the same row maps, so writing a remark into one map changes
 * what both lists hold.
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

import com.fennotro.HomeActivity;
import com.fennotro.R;
import com.fennotro.add_money.hdfc_bank.AddMoneyHDFCBank;
import com.fennotro.add_money.icici_bank.AddMoneyICICI;
import com.fennotro.add_money.icici_bank.CollectPayRequest;
import com.fennotro.add_money.icici_bank.ICICIQR;
import com.fennotro.add_money.razorpay.AddMoneyRazorpay;
import com.fennotro.add_money.razorpay.CreatePaymentLink;
import com.fennotro.add_money.razorpay.RazorpayAddMoneyUPI;
import com.fennotro.add_money.razorpay.RazorpayQR;
import com.fennotro.data.AccessCode;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.GetOperatorRemark;
import com.fennotro.data.GetOperatorRemarkListener;
import com.fennotro.data.Global;
import com.fennotro.data.KYCStatus;
import com.fennotro.data.Operator;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ServiceStatus;
import com.fennotro.data.URLPaths;
import com.fennotro.profile.Profile;

import dev.shreyaspatil.MaterialDialog.AbstractDialog;
import dev.shreyaspatil.MaterialDialog.BottomSheetMaterialDialog;
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddMoneyPaymentOption extends AppCompatActivity implements ServerResponseListener, GetOperatorRemarkListener {

    private RelativeLayout empty_view;
    private ListView lvPaymentOptions;

    /**
     * Rows the activity builds, one map per operator with keys operator_id, operator_name,
     * operator_image and operator_remark. It starts as the adapter's backing list, but
     * parseOperatorJSON replaces it with a new list, and from then on only the row maps are
     * shared.
     */
    private ArrayList<HashMap<String, String>> operator_list;
    private ListAdapter adapter;
    /**
     * Set only when the intent carries a ServiceStatus extra; parseOperatorJSON reads it to decide
     * whether to filter rows.
     */
    private ServiceStatus serviceStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_money_payment_option);

        getSupportActionBar().setTitle(R.string.add_money);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        lvPaymentOptions = findViewById(R.id.lvPaymentOptions);
        empty_view = findViewById(R.id.empty_view);

        operator_list = new ArrayList<HashMap<String, String>>();
        // The adapter keeps this exact ArrayList as its backing list, so later changes must go
        // through updateList rather than through a reassigned operator_list.
        adapter = new ListAdapter(AddMoneyPaymentOption.this, R.layout.payment_option_view_1, operator_list);
        lvPaymentOptions.setAdapter(adapter);
        // While the adapter has no rows, the ListView shows empty_view. That covers the time
        // before the reply arrives, a failed request and a reply where every option was filtered
        // out.
        lvPaymentOptions.setEmptyView(empty_view);

        Intent it = getIntent();
        // Without this extra no request is sent and the screen stays on the empty view. Because
        // the request is sent only after serviceStatus is assigned, parseOperatorJSON can read it
        // without a null check.
        if(it.hasExtra("ServiceStatus")) {
            serviceStatus = (ServiceStatus) it.getSerializableExtra("ServiceStatus");

            HashMap<String, String> data = new HashMap<String, String>();
            // The service id is encrypted before it is sent, the same way each operator id is
            // encrypted for the remark requests.
            data.put("service_id", Global.encrypt(serviceStatus.getService_id()));

            ServerRequest request = new ServerRequest(AddMoneyPaymentOption.this, AddMoneyPaymentOption.this, URLPaths.GET_OPERATORS, data, AddMoneyPaymentOption.this, true);
            request.execute();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // onBackPressed closes this activity before the superclass handles the up action.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onResponse(String response, boolean error) {
        // Failed replies are dropped without a message, so the list keeps whatever rows it already
        // had.
        if(!error) {
            parseOperatorJSON(response);
        }
    }

    /**
     * Adapter whose rows are the operator maps. Each row shows the operator's name, remark and
     * icon, and a tap on it leads to openPaymentActivity.
     */
    private class ListAdapter extends ArrayAdapter<HashMap<String, String>> {
        private Context context;
        private int resource;
        private ArrayList<HashMap<String, String>> list;

        public ListAdapter(@NonNull Context context, int resource, @NonNull ArrayList<HashMap<String, String>> objects) {
            super(context, resource, objects);

            this.context = context;
            this.resource = resource;
            this.list = objects;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // A new row view is inflated on every call, so each row gets its own click listener
            // bound to its own map.
            View v = LayoutInflater.from(context).inflate(resource, null);

            ImageView imageView = v.findViewById(R.id.imageView);
            TextView textView = v.findViewById(R.id.textView);
            TextView tvRemark = v.findViewById(R.id.tvRemark);

            HashMap<String, String> data = list.get(position);
            textView.setText(data.get("operator_name"));
            // The remark is empty until that operator's remark reply arrives and updateList
            // triggers a redraw.
            tvRemark.setText(data.get("operator_remark"));

            // The icon URL is the base image path with the row's icon value from the JSON appended
            // to it.
            Global.loadImage(context, imageView, URLPaths.OPERATOR_IMAGE_PATH + data.get("operator_image"));

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row's current remark is passed along, so a row tapped before its remark
                    // reply arrives sends an empty message.
                    openPaymentActivity(data.get("operator_id"), data.get("operator_remark"));
                }
            });
            ClickGuard.guard(v);

            return v;
        }

        /**
         * The adapter's list is cleared before the new rows are copied in, so the argument must be
         * a different list object. If it were the same object, clear() would empty it first and
         * the list would end up blank. parseOperatorJSON ensures this by building a new list
         * before calling here.
         */
        private void updateList(ArrayList<HashMap<String, String>> DataList) {
            list.clear();
            list.addAll(DataList);
            notifyDataSetChanged();
        }

        /**
         * Operator ids are matched in order against each Operator constant's string form. An id
         * that matches none of them does nothing on tap. Only the ICICI QR and Razorpay QR options
         * check KYC status first.
         */
        private void openPaymentActivity(String operator_id, String msg) {
            if(operator_id.equals(Operator.OPEN_UPI_ID.toString())) {
                Intent it = new Intent(context, AddMoney.class);
                startActivity(it);
            } else if(operator_id.equals(Operator.UPI_APPS_ID.toString())) {
                Intent it = new Intent(context, SelectUPIApp.class);
                startActivity(it);
            } else if(operator_id.equals(Operator.ICICI_INTENT_ID.toString())) {
                Intent it = new Intent(context, AddMoneyICICI.class);
                startActivity(it);
            } else if(operator_id.equals(Operator.ICICI_QR_ID.toString())) {
                // The QR screen opens only when the global user's KYC status equals VERIFIED. Any
                // other status shows the KYC dialog instead.
                if(Global.user.getKyc_status().equals(KYCStatus.VERIFIED.toString())) {
                    Intent it = new Intent(context, ICICIQR.class);
                    startActivity(it);
                } else {
                    showKYCVerificationDialog();
                }
            } else if(operator_id.equals(Operator.ICICI_COLLECT_PAY_ID.toString())) {
                Intent it = new Intent(context, CollectPayRequest.class);
                startActivity(it);
            } else if(operator_id.equals(Operator.RZP_CREDIT_CARD_ID.toString())) {
                // Each Razorpay method branch sets exactly one method flag to true and puts the
                // row remark only in that method's message. For example, a debit card row with
                // remark "Charges apply" sends debit_card=true and dc_msg="Charges apply", with
                // every other flag false and every other message empty.
                Intent it = new Intent(context, AddMoneyRazorpay.class);
                it.putExtra("netbanking", false);
                it.putExtra("debit_card", false);
                it.putExtra("upi", false);
                it.putExtra("wallet", false);
                it.putExtra("credit_card", true);
                it.putExtra("upi_msg", "");
                it.putExtra("nb_msg", "");
                it.putExtra("cc_msg", msg);
                it.putExtra("dc_msg", "");
                it.putExtra("wallet_msg", "");
                startActivity(it);
            } else if(operator_id.equals(Operator.RZP_DEBIT_CARD_ID.toString())) {
                Intent it = new Intent(context, AddMoneyRazorpay.class);
                it.putExtra("netbanking", false);
                it.putExtra("debit_card", true);
                it.putExtra("upi", false);
                it.putExtra("wallet", false);
                it.putExtra("credit_card", false);
                it.putExtra("upi_msg", "");
                it.putExtra("nb_msg", "");
                it.putExtra("cc_msg", "");
                it.putExtra("dc_msg", msg);
                it.putExtra("wallet_msg", "");
                startActivity(it);
            } else if(operator_id.equals(Operator.RZP_NETBANKING_ID.toString())) {
                Intent it = new Intent(context, AddMoneyRazorpay.class);
                it.putExtra("netbanking", true);
                it.putExtra("debit_card", false);
                it.putExtra("upi", false);
                it.putExtra("wallet", false);
                it.putExtra("credit_card", false);
                it.putExtra("upi_msg", "");
                it.putExtra("nb_msg", msg);
                it.putExtra("cc_msg", "");
                it.putExtra("dc_msg", "");
                it.putExtra("wallet_msg", "");
                startActivity(it);
            } else if(operator_id.equals(Operator.RZP_UPI_ID.toString())) {
                Intent it = new Intent(context, AddMoneyRazorpay.class);
                it.putExtra("netbanking", false);
                it.putExtra("debit_card", false);
                it.putExtra("upi", true);
                it.putExtra("wallet", false);
                it.putExtra("credit_card", false);
                it.putExtra("upi_msg", msg);
                it.putExtra("nb_msg", "");
                it.putExtra("cc_msg", "");
                it.putExtra("dc_msg", "");
                it.putExtra("wallet_msg", "");
                startActivity(it);
            } else if(operator_id.equals(Operator.RZP_WALLET_ID.toString())) {
                Intent it = new Intent(context, AddMoneyRazorpay.class);
                it.putExtra("netbanking", false);
                it.putExtra("debit_card", false);
                it.putExtra("upi", false);
                it.putExtra("wallet", true);
                it.putExtra("credit_card", false);
                it.putExtra("upi_msg", "");
                it.putExtra("nb_msg", "");
                it.putExtra("cc_msg", "");
                it.putExtra("dc_msg", "");
                it.putExtra("wallet_msg", msg);
                startActivity(it);
            } else if(operator_id.equals(Operator.RZP_VPA_ID.toString())) {
                Intent it = new Intent(context, RazorpayAddMoneyUPI.class);
                startActivity(it);
            } else if(operator_id.equals(Operator.RZP_QR_CODE_ID.toString())) {
                if(Global.user.getKyc_status().equals(KYCStatus.VERIFIED.toString())) {
                    Intent it = new Intent(context, RazorpayQR.class);
                    startActivity(it);
                } else {
                    showKYCVerificationDialog();
                }
            } else if(operator_id.equals(Operator.CREATE_PAYMENT_LINK_ID.toString())) {
                Intent it = new Intent(context, CreatePaymentLink.class);
                // This is the only branch that forwards the operator id to the next screen.
                it.putExtra("operator_id", operator_id);
                startActivity(it);
            } else if(operator_id.equals(Operator.HDFC_INTENT_ID.toString())) {
                Intent it = new Intent(context, AddMoneyHDFCBank.class);
                startActivity(it);
            }
        }
    }

    /**
     * Expects a JSON array of objects, each with operator_id, operator_name and icon. If any
     * element lacks one of these keys, getString throws. The catch then ends the parse before
     * updateList runs, so the adapter keeps its old rows and no remark requests go out.
     */
    private void parseOperatorJSON(String response) {
        try {
            // The new list is required here because updateList clears the adapter's backing list.
            // Adding rows to the old shared list would wipe them out.
            operator_list = new ArrayList<HashMap<String, String>>();

            JSONArray jsonArray = new JSONArray(response);
            for(int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                String operator_id = object.getString("operator_id");
                String operator_name = object.getString("operator_name");
                String icon = object.getString("icon");

                HashMap<String, String> hm = new HashMap<String, String>();
                hm.put("operator_id", operator_id);
                hm.put("operator_name", operator_name);
                hm.put("operator_image", icon);
                // The remark starts empty so the text view has a value until the remark reply
                // arrives.
                hm.put("operator_remark", "");

                // Default services show every option; otherwise only the options the customer has access to
                if(serviceStatus.getIs_default()) {
                    operator_list.add(hm);
                } else if(operator_id.equals(Operator.OPEN_UPI_ID.toString()) && HomeActivity.customer_access_code_list.contains(AccessCode.OPEN_UPI.toString())) {
                    operator_list.add(hm);
                } else if(operator_id.equals(Operator.UPI_APPS_ID.toString()) && HomeActivity.customer_access_code_list.contains(AccessCode.OPEN_UPI_APPS.toString())) {
                    operator_list.add(hm);
                } else if(operator_id.equals(Operator.ICICI_INTENT_ID.toString()) && HomeActivity.customer_access_code_list.contains(AccessCode.ICICI_INTENT.toString())) {
                    operator_list.add(hm);
                } else if(operator_id.equals(Operator.ICICI_QR_ID.toString()) && HomeActivity.customer_access_code_list.contains(AccessCode.ICICI_QR.toString())) {
                    operator_list.add(hm);
                } else if(operator_id.equals(Operator.ICICI_COLLECT_PAY_ID.toString()) && HomeActivity.customer_access_code_list.contains(AccessCode.ICICI_COLLECT_PAY.toString())) {
                    operator_list.add(hm);
                } else if(operator_id.equals(Operator.RZP_CREDIT_CARD_ID.toString()) && HomeActivity.customer_access_code_list.contains(AccessCode.RAZORPAY_CREDIT_CARD.toString())) {
                    operator_list.add(hm);
                } else if(operator_id.equals(Operator.RZP_DEBIT_CARD_ID.toString()) && HomeActivity.customer_access_code_list.contains(AccessCode.RAZORPAY_DEBIT_CARD.toString())) {
                    operator_list.add(hm);
                } else if(operator_id.equals(Operator.RZP_NETBANKING_ID.toString()) && HomeActivity.customer_access_code_list.contains(AccessCode.RAZORPAY_NETBANKING.toString())) {
                    operator_list.add(hm);
                } else if(operator_id.equals(Operator.RZP_UPI_ID.toString()) && HomeActivity.customer_access_code_list.contains(AccessCode.RAZORPAY_UPI.toString())) {
                    operator_list.add(hm);
                } else if(operator_id.equals(Operator.RZP_VPA_ID.toString()) && HomeActivity.customer_access_code_list.contains(AccessCode.RAZORPAY_VPA.toString())) {
                    operator_list.add(hm);
                } else if(operator_id.equals(Operator.RZP_QR_CODE_ID.toString()) && HomeActivity.customer_access_code_list.contains(AccessCode.RAZORPAY_QR.toString())) {
                    operator_list.add(hm);
                } else if(operator_id.equals(Operator.RZP_WALLET_ID.toString()) && HomeActivity.customer_access_code_list.contains(AccessCode.RAZORPAY_WALLET.toString())) {
                    operator_list.add(hm);
                } else if(operator_id.equals(Operator.CREATE_PAYMENT_LINK_ID.toString())) {
                    operator_list.add(hm);
                } else if(operator_id.equals(Operator.HDFC_INTENT_ID.toString())) {
                    operator_list.add(hm);
                }
            }
            // Rows are shown right away with empty remarks, and the remark requests below fill
            // them in afterwards.
            adapter.updateList(operator_list);

            // One remark request goes out per kept row, not per element in the reply, so
            // filtered-out operators are never queried. Replies can arrive in any order, which is
            // why the callback finds its row by id rather than by position.
            for(int i = 0; i < operator_list.size(); i++) {
                HashMap<String, String> data = operator_list.get(i);

                HashMap<String, String> map = new HashMap<String, String>();
                map.put("operator_id", Global.encrypt(data.get("operator_id")));

                GetOperatorRemark obj = new GetOperatorRemark(AddMoneyPaymentOption.this, AddMoneyPaymentOption.this, URLPaths.GET_OPERATORS_DETAILS, map, AddMoneyPaymentOption.this, false);
                obj.sendRequest();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The reply's operator_id is compared with each row's stored id, and only the first matching
     * row gets the remark. The reply's min and max amounts are not stored.
     */
    @Override
    public void onOperatorRemarkResponse(String operator_id, String operator_remark, String min_amount, String max_amount) {
        try {
            for(int i = 0; i < operator_list.size(); i++) {
                HashMap<String, String> data = operator_list.get(i);
                // The map's remark changes in place. Since the adapter holds the same map objects,
                // updateList then copies the rows back in and tells the ListView to redraw.
                if(data.get("operator_id").equals(operator_id)) {
                    data.put("operator_remark", operator_remark);
                    operator_list.set(i, data);
                    adapter.updateList(operator_list);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shown for the KYC-gated QR options when the user is not verified.
     */
    private void showKYCVerificationDialog() {
        BottomSheetMaterialDialog mDialog = new BottomSheetMaterialDialog.Builder(AddMoneyPaymentOption.this)
                .setTitle(getResources().getString(R.string.kyc_not_verified))
                .setMessage(getResources().getString(R.string.qr_kyc_not_verified_msg))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.upload_kyc), R.drawable.ic_baseline_check_30, new AbstractDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();

                        Intent it = new Intent(AddMoneyPaymentOption.this, Profile.class);
                        // is_qr_view tells the profile screen it was opened from the QR KYC
                        // prompt.
                        it.putExtra("is_qr_view", true);
                        startActivity(it);
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), R.drawable.ic_baseline_close_24, new AbstractDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                    }
                })
                .build();

        // Show Dialog
        mDialog.show();
    }
}
