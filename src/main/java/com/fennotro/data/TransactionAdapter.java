/*
 * Builds one list row per Transaction: getView inflates the row layout, fills in the number,
 * amount, date, operator and ID, loads the operator image, and colors the status badge to match
 * the status. It also sets up two taps. Tapping the row opens TransactionHistoryDetails with the
 * whole transaction and the isReportView flag. Tapping the dispute label opens Dispute1 with only
 * the transaction ID. The same list object backs both this class and ArrayAdapter, so positions
 * given by the superclass index straight into it.
 */
package com.fennotro.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.fennotro.R;
import com.fennotro.reports.TransactionHistoryDetails;
import com.fennotro.settings.Dispute1;

import java.util.ArrayList;

public class TransactionAdapter extends ArrayAdapter<Transaction> {

    /**
     * getView uses this context to inflate layouts, read colors and drawables, and start the
     * detail and dispute activities.
     */
    Context context;
    int resource;
    /**
     * The same ArrayList is handed to the ArrayAdapter superclass, so getCount and
     * list.get(position) below read one shared collection.
     */
    ArrayList<Transaction> list;
    /**
     * Boxed Boolean, unboxed by the if below, so a null value throws there. It is also forwarded
     * unchanged to the details screen.
     */
    Boolean isReportView;

    public TransactionAdapter(Context context, int resource, ArrayList<Transaction> list, Boolean isReportView) {
        super(context, resource, list);
        this.context = context;
        this.resource = resource;
        this.list = list;
        this.isReportView = isReportView;
    }

    /**
     * These suppress two lint warnings: ViewHolder, raised because convertView is not reused, and
     * SetTextI18n, raised by the concatenated ID text.
     */
    @SuppressLint({"ViewHolder", "SetTextI18n"})
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // A fresh row is inflated on every call, so every view, color and listener set below
        // belongs to this row alone.
        View row = inflater.inflate(resource, null);

        ImageView ivOperator = row.findViewById(R.id.ivOperator);
        TextView tvStatus = row.findViewById(R.id.tvStatus);
        TextView tvNumber = row.findViewById(R.id.tvNumber);
        TextView tvAmount = row.findViewById(R.id.tvAmount);
        TextView tvOperator = row.findViewById(R.id.tvOperator);
        TextView tvDate = row.findViewById(R.id.tvDate);
        TextView tvTransactionID = row.findViewById(R.id.tvTransactionID);
        TextView tvDispute = row.findViewById(R.id.tvDispute);

        if(isReportView)
            tvDispute.setVisibility(View.GONE);
        else
            tvDispute.setVisibility(View.GONE);

        // position comes from the superclass count over this same list, so the lookup stays in
        // range.
        Transaction trans = list.get(position);
        tvNumber.setText(trans.getNumber());
        tvAmount.setText(trans.getAmount());
        // For example, a transaction ID of 1234 shows as "Tx. ID 1234".
        tvTransactionID.setText("Tx. ID " + trans.getTransactionID());
        tvDate.setText(trans.getTransactionDateTime());
        tvOperator.setText(trans.getOperator());

        // The image address is the constant base path followed directly by the operator image
        // name, with nothing inserted between them.
        Global.loadImage(context, ivOperator, URLPaths.OPERATOR_IMAGE_PATH + trans.getOperatorImage());

        // Status is matched by string equality against each TransactionStatus constant in turn, so
        // getStatus() must not be null. A status that matches none of the five leaves the badge
        // and ID text as the layout defines them. In each branch the ID text takes the same color
        // as the badge.
        if(trans.getStatus().equals(TransactionStatus.CONST_SUCCESS.toString())) {
            tvStatus.setTextColor(context.getResources().getColor(R.color.green));
            tvStatus.setText(R.string.success);
            tvStatus.setBackground(context.getDrawable(R.drawable.green_background));
            tvTransactionID.setTextColor(context.getResources().getColor(R.color.green));
        } else if(trans.getStatus().equals(TransactionStatus.CONST_FAILED.toString())) {
            tvStatus.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
            tvStatus.setText(R.string.failed);
            tvStatus.setBackground(context.getDrawable(R.drawable.red_background));
            tvTransactionID.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
        } else if(trans.getStatus().equals(TransactionStatus.CONST_PENDING.toString())) {
            tvStatus.setTextColor(context.getResources().getColor(R.color.yellow));
            tvStatus.setText(R.string.pending);
            tvStatus.setBackground(context.getDrawable(R.drawable.yellow_background));
            tvTransactionID.setTextColor(context.getResources().getColor(R.color.yellow));
        } else if(trans.getStatus().equals(TransactionStatus.CONST_REFUND.toString())) {
            tvStatus.setTextColor(context.getResources().getColor(R.color.blue));
            tvStatus.setText(R.string.refund);
            tvStatus.setBackground(context.getDrawable(R.drawable.blue_background));
            tvTransactionID.setTextColor(context.getResources().getColor(R.color.blue));
        } else if(trans.getStatus().equals(TransactionStatus.CONST_REQUEST.toString())) {
            tvStatus.setTextColor(context.getResources().getColor(R.color.gray));
            tvStatus.setText(R.string.request);
            tvStatus.setBackground(context.getDrawable(R.drawable.gray_background));
            tvTransactionID.setTextColor(context.getResources().getColor(R.color.gray));
        }

        // The listener captures this call's trans, so each row opens its own transaction rather
        // than whatever the position holds later.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, TransactionHistoryDetails.class);
                intent.putExtra("Transaction", trans);
                // The extra keys are literal strings, and the receiving screen has to read the
                // same keys.
                intent.putExtra("isReportView", isReportView);
                context.startActivity(intent);
            }
        });

        tvDispute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, Dispute1.class);
                // Only the ID is passed to the dispute screen, not the full Transaction object.
                intent.putExtra("TransactionID", trans.getTransactionID());
                context.startActivity(intent);
            }
        });

        ClickGuard.guard(row, new View[]{tvDispute});

        return row;
    }
}
