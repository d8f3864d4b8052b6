/*
 * Builds and shows a bottom sheet with a five-step order timeline. The constructor only stores the
 * order and delivery dates and the status history. showDialog inflates a fresh layout on each call
 * and fills step 1 with the order date and step 5 with the delivery date. It then walks the
 * history to mark steps 2 to 4 as reached. Nothing is shown until showDialog is called, and the
 * view fields refer to the most recently inflated sheet.
 */
package com.fennotro.ecommerce;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.github.vipulasri.timelineview.TimelineView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fennotro.R;
import com.fennotro.ecommerce.data.OrderStatus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackOrderLayout {

    private Context context;
    private JSONArray statusList;
    private String orderDate, deliveryDate, orderStatus;
    private TimelineView timeline1, timeline2, timeline3, timeline4, timeline5;
    private TextView textView1, textView2, textView3, textView4, textView5;
    private TextView textView11, textView22, textView33, textView44, textView55;
    private FloatingActionButton fab1, fab2, fab3, fab4, fab5;

    /**
     * statusList is read as objects with order_status and status_date strings. All dates are
     * parsed in the yyyy-MM-dd HH:mm:ss form.
     */
    public TrackOrderLayout(Context context, String orderDate,String deliveryDate, String orderStatus, JSONArray statusList) {
        this.context = context;
        this.orderDate = orderDate;
        this.deliveryDate = deliveryDate;
        this.orderStatus = orderStatus;
        this.statusList = statusList;
    }

    public void showDialog() {
        View view = LayoutInflater.from(context).inflate(R.layout.track_order_layout, null);

        fab1 = view.findViewById(R.id.fab1);
        fab2 = view.findViewById(R.id.fab2);
        fab3 = view.findViewById(R.id.fab3);
        fab4 = view.findViewById(R.id.fab4);
        fab5 = view.findViewById(R.id.fab5);

        textView1 = view.findViewById(R.id.textView1);
        textView2 = view.findViewById(R.id.textView2);
        textView3 = view.findViewById(R.id.textView3);
        textView4 = view.findViewById(R.id.textView4);
        textView5 = view.findViewById(R.id.textView5);

        textView11 = view.findViewById(R.id.textView11);
        textView22 = view.findViewById(R.id.textView22);
        textView33 = view.findViewById(R.id.textView33);
        textView44 = view.findViewById(R.id.textView44);
        textView55 = view.findViewById(R.id.textView55);

        timeline1 = view.findViewById(R.id.timeline1);
        timeline2 = view.findViewById(R.id.timeline2);
        timeline3 = view.findViewById(R.id.timeline3);
        timeline4 = view.findViewById(R.id.timeline4);
        timeline5 = view.findViewById(R.id.timeline5);

        timeline1.initLine(0);
        timeline2.initLine(0);
        timeline3.initLine(0);
        timeline4.initLine(0);
        timeline5.initLine(0);

        // Reformats the order date for display as day, short month name, year and 12-hour time;
        // for example, a stored time of 14:05:00 becomes 02:05 PM. Month names and the AM/PM
        // marker follow the device's default locale. If parsing fails, the step shows an empty
        // string.
        String date = "";
        try {
            SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date d = input.parse(orderDate);
            date = new SimpleDateFormat("dd MMM yyyy hh:mm aa").format(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        textView11.setText(date);

        // The delivery date arrives as the text "null" until the order is delivered
        if(!deliveryDate.equals("null")) {
            String deliveryDateFormate = "";
            try {
                SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date d = input.parse(deliveryDate);
                deliveryDateFormate = new SimpleDateFormat("dd MMM yyyy hh:mm aa").format(d);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Step 5's date text is set only here, so an undelivered order leaves it as inflated.
            textView55.setText(deliveryDateFormate);
        }


        try {
            // Only three statuses change the sheet: PROCESSING marks step 2, PACKAGED marks step 3
            // and PICKED_UP marks step 4, and any other status is ignored. A repeated status
            // overwrites the earlier date. A malformed entry throws out of the loop, so earlier
            // entries stay applied and later ones are skipped.
            for (int i = 0; i < statusList.length(); i++) {
                JSONObject orderHistory = statusList.getJSONObject(i);
                String order_status = orderHistory.getString("order_status");
                String status_date = orderHistory.getString("status_date");

                // Falls back to an empty string when status_date does not match the input pattern.
                String date1 = "";
                try {
                    SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date d = input.parse(status_date);
                    date1 = new SimpleDateFormat("dd MMM yyyy hh:mm aa").format(d);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                if (order_status.equals(OrderStatus.PROCESSING.toString())) {
                    textView22.setText(date1);
                    textView2.setTextColor(Color.BLACK);
                    // Marking a step turns its label black, swaps its marker for the green check
                    // and darkens its icon.
                    timeline2.setMarker(context.getResources().getDrawable(R.drawable.ic_baseline_check_circle_green_24, null));
                    // newDrawable followed by mutate gives a private copy, so the color filter
                    // does not recolor the same icon wherever else it is loaded. MULTIPLY with
                    // black turns every visible pixel black while keeping the icon's transparency.
                    Drawable drawable = context.getResources().getDrawable(R.drawable.ic_outline_update_24, null).getConstantState().newDrawable();
                    drawable.mutate().setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
                    fab2.setImageDrawable(drawable);
                } else if (order_status.equals(OrderStatus.PACKAGED.toString())) {
                    textView33.setText(date1);
                    textView3.setTextColor(Color.BLACK);
                    timeline3.setMarker(context.getResources().getDrawable(R.drawable.ic_baseline_check_circle_green_24, null));
                    Drawable drawable = context.getResources().getDrawable(R.drawable.ic_outline_archive_24, null).getConstantState().newDrawable();
                    drawable.mutate().setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
                    fab3.setImageDrawable(drawable);
                } else if (order_status.equals(OrderStatus.PICKED_UP.toString())) {
                    textView44.setText(date1);
                    textView4.setTextColor(Color.BLACK);
                    timeline4.setMarker(context.getResources().getDrawable(R.drawable.ic_baseline_check_circle_green_24, null));
                    Drawable drawable = context.getResources().getDrawable(R.drawable.ic_outline_local_shipping_24, null).getConstantState().newDrawable();
                    drawable.mutate().setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
                    fab4.setImageDrawable(drawable);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The sheet is created and shown in one step, so each call opens a new dialog.
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context);
        bottomSheetDialog.setContentView(view);
        bottomSheetDialog.show();
    }
}
