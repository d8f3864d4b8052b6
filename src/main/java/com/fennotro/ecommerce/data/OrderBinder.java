/*
 * Binds Order items to a list row for an adapter built on mva2 ItemBinder. createViewHolder
 * inflates the layout passed to the constructor, and bindViewHolder fills the row's text views
 * from the Order. Each row's click handler opens OrdersDetailsActivity for that order through the
 * activity given to the binder.
 */
package com.fennotro.ecommerce.data;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennotro.R;
import com.fennotro.ecommerce.OrdersDetailsActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import mva2.adapter.ItemBinder;
import mva2.adapter.ItemViewHolder;

public class OrderBinder extends ItemBinder<Order, OrderBinder.OrderViewHolder> {
    private Context context;
    private Activity activity;
    /**
     * Layout resource id that is inflated for every row.
     */
    private int Resource;

    public OrderBinder(Context context, Activity activity, int resource) {
        this.context = context;
        this.activity = activity;
        Resource = resource;
    }

    @Override
    public OrderViewHolder createViewHolder(ViewGroup parent) {
        return new OrderViewHolder(inflate(parent, Resource));
    }

    @Override
    public void bindViewHolder(OrderViewHolder holder, Order item) {
        holder.tvID.setText(item.getOrder_id());
        holder.tvOrderID.setText(item.getOrder_number());
        // OrderStatus turns the numeric status code into display text.
        holder.tvStatus.setText(OrderStatus.getOrderStatus(context, item.getOrder_status()));
        holder.tvTotalPrice.setText(item.getTotal_amount());

        // Stays empty if the order date cannot be parsed, so the row shows no date instead of
        // failing.
        String date = "";
        try {
            @SuppressLint("SimpleDateFormat") SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
            // Reads the leading year-month-day part. parse(String) ignores trailing text such as a
            // time, and throws ParseException if the start does not match.
            Date dt1 = format1.parse(item.getOrder_date());
            @SuppressLint("SimpleDateFormat") SimpleDateFormat format2 = new SimpleDateFormat("dd-MM-yy");
            // Rewritten as a two-digit day, month and two-digit year, separated by dashes.
            date = format2.format(dt1);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        holder.tvOrderDate.setText(date);
    }

    @Override
    public boolean canBindData(Object item) {
        // The adapter uses this check to pick this binder for Order items only.
        return item instanceof Order;
    }

    /**
     * An inner, non-static class, so the click handler can reach the binder's context and
     * activity.
     */
    class OrderViewHolder extends ItemViewHolder<Order> {
        TextView tvStatus, tvOrderID, tvOrderDate, tvTotalPrice, tvID;

        public OrderViewHolder(View itemView) {
            super(itemView);

            tvStatus = itemView.findViewById(R.id.tvStatus);
            tvOrderID = itemView.findViewById(R.id.tvOrderID);
            tvOrderDate = itemView.findViewById(R.id.tvOrderDate);
            tvTotalPrice = itemView.findViewById(R.id.tvTotalPrice);
            tvID = itemView.findViewById(R.id.tvID);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, OrdersDetailsActivity.class);
                    // The order id is read back from tvID, which bindViewHolder filled with
                    // getOrder_id(). The click therefore uses whichever order the row currently
                    // shows.
                    intent.putExtra("OrderID", tvID.getText().toString().trim());
                    // The activity receives 9876 as the request code when the details screen
                    // returns.
                    activity.startActivityForResult(intent, 9876);
                }
            });
        }
    }
}
