/*
 * Lists the user's water park bookings. onCreate sends one request with empty params to the
 * booking history endpoint, and onResponse turns the returned JSON array into JSONObject items for
 * BookingAdapter. Each row formats the status, amount, date and message. A confirmed booking gets
 * a link that opens Ticket, passing the row's JSON as a string extra.
 */
package com.fennotro.home.water_park;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.R;
import com.fennotro.data.Global;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ToastType;
import com.fennotro.data.TransactionStatus;
import com.fennotro.data.URLPaths;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookingHistory extends AppCompatActivity implements ServerResponseListener {

    /**
     * Becomes the ListView's empty view once an adapter is set, and is hidden when the response
     * fails to parse.
     */
    private RelativeLayout empty_layout;
    private ListView lvTransactionList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_history);
        getSupportActionBar().setTitle(R.string.booking_history);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        empty_layout = (RelativeLayout) findViewById(R.id.empty_view);
        lvTransactionList = (ListView) findViewById(R.id.lvTransactionList);

        // The trailing true goes in the position where UtiStatus passes its showDialog flag. The
        // reply arrives in onResponse.
        new ServerRequest(BookingHistory.this, BookingHistory.this, URLPaths.WATER_PARK_BOOKING_HISTORY, new HashMap<String, String>(), this, true).execute();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up behaves like Back, and the super call's result is returned as the handled flag.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // On an error response nothing changes, so the list stays without an adapter.
        if(!isError) {
            ArrayList<JSONObject> list = new ArrayList<>();
            // A parse failure shows an error instead of a partial or empty list. Otherwise the
            // adapter is set, so an empty list shows empty_layout.
            try {
                JSONArray array = new JSONArray(response);
                // getJSONObject throws on any element that is not an object, which sends the whole
                // response to the catch below.
                for(int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    list.add(object);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                empty_layout.setVisibility(View.GONE);
                Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.something_went_wrong));
                return;
            }
            BookingHistory.BookingAdapter adapter = new BookingHistory.BookingAdapter(BookingHistory.this, R.layout.booking_history_view, list);
            lvTransactionList.setAdapter(adapter);
            lvTransactionList.setEmptyView(empty_layout);
        }
    }

    /**
     * Items are the raw JSONObjects. The adapter keeps its own reference to the same list it
     * passes to super, and getView reads rows through that reference.
     */
    private class BookingAdapter extends ArrayAdapter<JSONObject> {
        private Context context;
        private int resource;
        private ArrayList<JSONObject> list;

        public BookingAdapter(Context context, int resource, ArrayList<JSONObject> list) {
            super(context, resource, list);
            this.context = context;
            this.resource = resource;
            this.list = list;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            convertView = LayoutInflater.from(context).inflate(resource, null);

            TextView tvStatus = (TextView) convertView.findViewById(R.id.tvStatus);
            TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
            TextView tvAmount = (TextView) convertView.findViewById(R.id.tvAmount);
            TextView tvMobileNumber = (TextView) convertView.findViewById(R.id.tvMobileNumber);
            TextView tvNoOfPersons = (TextView) convertView.findViewById(R.id.tvNoOfPersons);
            TextView tvTransactionID = (TextView) convertView.findViewById(R.id.tvTransactionID);
            TextView tvDate = (TextView) convertView.findViewById(R.id.tvDate);
            TextView tvMessage = (TextView) convertView.findViewById(R.id.tvMessage);
            TextView tvViewTicket = (TextView) convertView.findViewById(R.id.tvViewTicket);

            tvViewTicket.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

            // A missing key makes getString throw, and the catch only logs it. Any views not yet
            // filled keep the texts from the inflated layout.
            try {
                JSONObject object = this.list.get(position);

                String number = object.getString("number");
                String status = object.getString("status");
                String recharge_amount = object.getString("recharge_amount");
                String txn_id = object.getString("txn_id");
                String optional1 = object.getString("optional1");
                String optional2 = object.getString("optional2");
                String recharge_date = object.getString("recharge_date");
                String api_message = object.getString("api_message");

                // Status is compared with each TransactionStatus constant's toString. A value that
                // matches none leaves tvStatus as inflated.
                if (status.equals(TransactionStatus.CONST_SUCCESS.toString())) {
                    tvStatus.setTextColor(context.getResources().getColor(R.color.green));
                    tvStatus.setText(R.string.success);
                    tvStatus.setBackground(context.getDrawable(R.drawable.green_background));
                } else if (status.equals(TransactionStatus.CONST_FAILED.toString())) {
                    tvStatus.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                    tvStatus.setText(R.string.failed);
                    tvStatus.setBackground(context.getDrawable(R.drawable.red_background));
                } else if (status.equals(TransactionStatus.CONST_PENDING.toString())) {
                    tvStatus.setTextColor(context.getResources().getColor(R.color.yellow));
                    tvStatus.setText(R.string.pending);
                    tvStatus.setBackground(context.getDrawable(R.drawable.yellow_background));
                } else if (status.equals(TransactionStatus.CONST_REFUND.toString())) {
                    tvStatus.setTextColor(context.getResources().getColor(R.color.blue));
                    tvStatus.setText(R.string.refund);
                    tvStatus.setBackground(context.getDrawable(R.drawable.blue_background));
                } else if (status.equals(TransactionStatus.CONST_REQUEST.toString())) {
                    tvStatus.setTextColor(context.getResources().getColor(R.color.gray));
                    tvStatus.setText(R.string.request);
                    tvStatus.setBackground(context.getDrawable(R.drawable.gray_background));
                }

                tvName.setText(optional1);

                // An amount BigDecimal cannot parse shows as 0. stripTrailingZeros with
                // toPlainString turns "150.00" into "150" and "12.50" into "12.5", never into
                // exponent form.
                BigDecimal amount;
                try {
                    amount = new BigDecimal(recharge_amount);
                } catch (Exception ex) {
                    amount = BigDecimal.ZERO;
                }
                tvAmount.setText(amount.stripTrailingZeros().toPlainString());

                tvMobileNumber.setText(number);
                tvNoOfPersons.setText(optional2);
                tvTransactionID.setText(txn_id);

                // If recharge_date does not match yyyy-MM-dd HH:mm:ss, date keeps its new Date()
                // value, so the row shows the current time.
                Date date = new Date();
                SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    date = sdf1.parse(recharge_date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Output puts the day first and uses a 12-hour clock, with the AM/PM marker from
                // aa.
                SimpleDateFormat sdf2 = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa");
                tvDate.setText(sdf2.format(date));

                tvMessage.setText(api_message);
                // The match ignores case. Any other message keeps the layout's text color.
                if(api_message.equalsIgnoreCase("Booking Confirmed")) {
                    tvMessage.setTextColor(context.getResources().getColor(R.color.green));
                } else if(api_message.equalsIgnoreCase("Booking Cancelled")) {
                    tvMessage.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                }

                // Only rows whose message is "Booking Confirmed" show the link, so Ticket is
                // opened only for those rows.
                if(api_message.equalsIgnoreCase("Booking Confirmed")) {
                    tvViewTicket.setVisibility(View.VISIBLE);
                } else {
                    tvViewTicket.setVisibility(View.GONE);
                }

                // The listener captures this row's object and passes its full JSON text under the
                // key "object", which Ticket reads back. Ticket also needs icon and operator_name,
                // which this row never reads.
                tvViewTicket.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(BookingAdapter.this.context, Ticket.class);
                        intent.putExtra("object", object.toString());
                        // This is the outer BookingHistory's startActivity, called from inside the
                        // adapter.
                        startActivity(intent);
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return convertView;
        }
    }
}
