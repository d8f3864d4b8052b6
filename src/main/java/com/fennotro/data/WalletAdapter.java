/*
 * Draws each Wallet entry as a list row. The row shows a signed, colored amount, the date, the
 * balance with a rupee sign, an optional recharge number, and a label and icon chosen from the
 * entry's type code. getView inflates a fresh row, fills it from list.get(position) and returns
 * it; the list is the same one handed to ArrayAdapter, so counts and positions agree. A random
 * opaque color is drawn on every call and applied to both the side stripe and the icon tint. The
 * type is matched against the TransactionType constants as decimal strings in one long if-else
 * chain, and a code that matches none keeps the layout's default label and icon.
 */
package com.fennotro.data;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.fennotro.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Random;

public class WalletAdapter extends ArrayAdapter<Wallet> {

    /**
     * getView uses this context for inflating and for resolving colors.
     */
    Context context;
    int resource;
    /**
     * This list is shared with the superclass, so adding or removing through the adapter changes
     * what getView reads.
     */
    ArrayList<Wallet> list;

    public WalletAdapter(Context context, int resource, ArrayList<Wallet> list) {
        super(context, resource, list);
        this.context = context;
        this.resource = resource;
        this.list = list;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // No view is reused: each call builds a new row, so nothing set for an earlier entry
        // carries over into this one.
        View row = inflater.inflate(resource, null);

        View viewColor = row.findViewById(R.id.view);
        ImageView imageView = row.findViewById(R.id.imageView);
        TextView tvTransactionType = row.findViewById(R.id.tvTransactionType);
        TextView tvAmount = row.findViewById(R.id.tvAmount);
        TextView tvDate = row.findViewById(R.id.tvDate);
        TextView tvBalance = row.findViewById(R.id.tvBalance);
        TextView tvRechargeNumber = row.findViewById(R.id.tvRechargeNumber);
        TextView tvRemark = row.findViewById(R.id.tvRemark);

        // Both optional lines start hidden. The recharge number is shown below only when present,
        // and the remark line stays hidden in this method.
        tvRechargeNumber.setVisibility(View.GONE);
        tvRemark.setVisibility(View.GONE);

        Wallet wallet = list.get(position);
        tvDate.setText(wallet.getTransactionDate());

        // compareTo returns -1, 0 or 1, so == 1 means strictly positive. Credit is checked first:
        // credit 100 with debit 0 shows green "+ ₹ 100", and credit 0 with debit 50.00 shows red
        // "- ₹ 50.00". Credit must not be null; debit is read only when credit is not positive.
        if(wallet.getCreditAmount().compareTo(BigDecimal.ZERO) == 1) {
            tvAmount.setTextColor(context.getResources().getColor(R.color.green));
            tvAmount.setText("+ \u20B9 " + wallet.getCreditAmount().toPlainString());
        } else if(wallet.getDebitAmount().compareTo(BigDecimal.ZERO) == 1) {
            tvAmount.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
            tvAmount.setText("- \u20B9 " + wallet.getDebitAmount().toPlainString());
        } else {
            // When neither side is positive, for example both zero, the row falls back to green
            // and prints the credit, giving "+ ₹ 0".
            tvAmount.setTextColor(context.getResources().getColor(R.color.green));
            tvAmount.setText("+ \u20B9 " + wallet.getCreditAmount().toPlainString());
        }

        // Balance must not be null. toPlainString avoids exponent form, so a value stored as 1E+3
        // prints as "1000".
        tvBalance.setText("\u20B9 " + wallet.getBalance().toPlainString());

        // Only entries built with a recharge number show this line; the six-argument constructor
        // leaves it null.
        if (wallet.getRechargeNumber() != null) {
            tvRechargeNumber.setText(wallet.getRechargeNumber());
            tvRechargeNumber.setVisibility(View.VISIBLE);
        }

        // This string must not be null, because it is the receiver of every equals call below.
        String transactionType = wallet.getTransactionType();
        // A new Random is created for each row, so the color differs each time the row is drawn,
        // even for the same entry; it does not depend on the wallet data.
        Random rnd = new Random();
        // Alpha is fixed at 255, so the color is fully opaque. Each channel falls in 0 to 255,
        // because nextInt(256) never returns 256.
        int color = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));

        viewColor.setBackgroundColor(color);
        // The same color tints the icon, so the stripe and the icon match within one row.
        imageView.setColorFilter(color);

        // Each branch sets one label and one icon. The match is by exact string, so "1" matches
        // RECHARGE but "01" or " 1" match nothing. Every TransactionType constant has a branch,
        // and since the codes are distinct, the order of the branches does not change the result.
        if(transactionType.equals(TransactionType.RECHARGE.toString())) {
            tvTransactionType.setText(R.string.recharge);
            imageView.setImageResource(R.drawable.ic_rupee);
        } else if(transactionType.equals(TransactionType.COMMISSION.toString())) {
            tvTransactionType.setText(R.string.commission);
            imageView.setImageResource(R.drawable.ic_discount);
        } else if(transactionType.equals(TransactionType.FUND_REQUEST.toString())) {
            tvTransactionType.setText(R.string.fund_request);
            imageView.setImageResource(R.drawable.ic_baseline_add_circle_24);
        } else if(transactionType.equals(TransactionType.FUND_TRANSFER.toString())) {
            tvTransactionType.setText(R.string.fund_transfer);
            imageView.setImageResource(R.drawable.ic_baseline_swap_horizontal_circle_24);
        } else if(transactionType.equals(TransactionType.MANUAL.toString())) {
            tvTransactionType.setText(R.string.manual);
            imageView.setImageResource(R.drawable.ic_baseline_supervised_user_circle_24);
        } else if(transactionType.equals(TransactionType.SURCHARGE.toString())) {
            tvTransactionType.setText(R.string.surcharge);
            imageView.setImageResource(R.drawable.ic_surcharge);
        } else if(transactionType.equals(TransactionType.REFUND.toString())) {
            tvTransactionType.setText(R.string.refund);
            imageView.setImageResource(R.drawable.ic_refund);
        } else if(transactionType.equals(TransactionType.CASHBACK.toString())) {
            tvTransactionType.setText(R.string.cashback);
            imageView.setImageResource(R.drawable.ic_gift);
        } else if(transactionType.equals(TransactionType.REFUND_COMMISSION.toString())) {
            tvTransactionType.setText(R.string.refund_commission);
            imageView.setImageResource(R.drawable.ic_baseline_assignment_return_24);
        } else if(transactionType.equals(TransactionType.REFUND_SURCHARGE.toString())) {
            tvTransactionType.setText(R.string.refund_surcharge);
            imageView.setImageResource(R.drawable.ic_baseline_assignment_returned_24);
        } else if(transactionType.equals(TransactionType.DMT.toString())) {
            tvTransactionType.setText(R.string.dmt);
            imageView.setImageResource(R.drawable.ic_baseline_swap_horizontal_circle_24);
        } else if(transactionType.equals(TransactionType.DMT_COMMISSION.toString())) {
            tvTransactionType.setText(R.string.dmt_commission);
            imageView.setImageResource(R.drawable.ic_discount);
        } else if(transactionType.equals(TransactionType.DMT_ACTIVATION.toString())) {
            tvTransactionType.setText(R.string.dmt_activation);
            imageView.setImageResource(R.drawable.ic_baseline_supervised_user_circle_24);
        } else if(transactionType.equals(TransactionType.DMT_REFUND.toString())) {
            tvTransactionType.setText(R.string.dmt_refund);
            imageView.setImageResource(R.drawable.ic_refund);
        } else if(transactionType.equals(TransactionType.DMT_REFUND_COMMISSION.toString())) {
            tvTransactionType.setText(R.string.dmt_refund_commission);
            imageView.setImageResource(R.drawable.ic_baseline_assignment_return_24);
        } else if(transactionType.equals(TransactionType.ACCOUNT_ACTIVATION.toString())) {
            tvTransactionType.setText(R.string.account_activation);
            imageView.setImageResource(R.drawable.ic_baseline_how_to_reg_24);
        } else if(transactionType.equals(TransactionType.AEPS_BALANCE_CHECK.toString()) || transactionType.equals(TransactionType.CASH_WITHDRAWAL.toString()) || transactionType.equals(TransactionType.MINI_STATEMENT.toString())) {
            tvTransactionType.setText(R.string.aeps);
            imageView.setImageResource(R.drawable.ic_rupee_1);
        } else if(transactionType.equals(TransactionType.AEPS_COMMISSION.toString())) {
            tvTransactionType.setText(R.string.commission);
            imageView.setImageResource(R.drawable.ic_discount);
        } else if(transactionType.equals(TransactionType.AEPS_SURCHARGE.toString())) {
            tvTransactionType.setText(R.string.surcharge);
            imageView.setImageResource(R.drawable.ic_surcharge);
        } else if(transactionType.equals(TransactionType.SETTLEMENT.toString())) {
            tvTransactionType.setText(R.string.settlement);
            imageView.setImageResource(R.drawable.ic_outline_swap_vertical_circle_24);
        } else if(transactionType.equals(TransactionType.AEPS_CREDIT.toString())) {
            tvTransactionType.setText(R.string.aeps_credit);
            imageView.setImageResource(R.drawable.ic_baseline_add_box_24);
        } else if(transactionType.equals(TransactionType.ONLINE_PAYMENT.toString())) {
            tvTransactionType.setText(R.string.online_payment);
            imageView.setImageResource(R.drawable.ic_baseline_credit_card_24);
        } else if(transactionType.equals(TransactionType.SHOPPING_PAYMENT.toString())) {
            tvTransactionType.setText(R.string.shopping_payment);
            imageView.setImageResource(R.drawable.ic_outline_shopping_cart_24);
        } else if(transactionType.equals(TransactionType.IFT_TRANSFER.toString())) {
            tvTransactionType.setText(R.string.internal_payment_transfer);
            imageView.setImageResource(R.drawable.ic_internal_payment_transfer);
        } else if(transactionType.equals(TransactionType.IFT_CHARGES.toString())) {
            tvTransactionType.setText(R.string.internal_payment_transfer_charges);
            imageView.setImageResource(R.drawable.ic_charges);
        } else if(transactionType.equals(TransactionType.DMT_SURCHARGE.toString())) {
            tvTransactionType.setText(R.string.dmt_surcharge);
            imageView.setImageResource(R.drawable.ic_surcharge);
        } else if(transactionType.equals(TransactionType.PAN_APPLICATION.toString())) {
            tvTransactionType.setText(R.string.pan_application);
            imageView.setImageResource(R.drawable.ic_card);
        } else if(transactionType.equals(TransactionType.REFUND_RECHARGE_PAYMENT.toString())) {
            tvTransactionType.setText(R.string.refund_recharge_payment);
            imageView.setImageResource(R.drawable.ic_baseline_directions_24);
        }else if(transactionType.equals(TransactionType.UTI_CHARGE.toString())) {
            tvTransactionType.setText(R.string.uti_charges);
            imageView.setImageResource(R.drawable.ic_rupee);
        } else if(transactionType.equals(TransactionType.UTI_CHARGE_REFUND.toString())) {
            tvTransactionType.setText(R.string.uti_charges_refund);
            imageView.setImageResource(R.drawable.ic_rupees_charge_back);
        } else if (transactionType.equals(TransactionType.PG_CHARGES.toString())) {
            tvTransactionType.setText(R.string.payment_gateway_charges);
            imageView.setImageResource(R.drawable.ic_charges);
        } else if (transactionType.equals(TransactionType.MATM_TRANSACTION.toString())) {
            // Codes 35 to 37 are the mATM entries; only the transaction itself gets the
            // cash-withdrawal icon, while commission and surcharge reuse the shared icons.
            tvTransactionType.setText(R.string.matm_transaction);
            imageView.setImageResource(R.drawable.ic_cash_withdrawal);
        } else if (transactionType.equals(TransactionType.MATM_COMMISSION.toString())) {
            tvTransactionType.setText(R.string.matm_commission);
            imageView.setImageResource(R.drawable.ic_discount);
        } else if (transactionType.equals(TransactionType.MATM_SURCHARGE.toString())) {
            tvTransactionType.setText(R.string.matm_surcharge);
            imageView.setImageResource(R.drawable.ic_surcharge);
        } else if (transactionType.equals(TransactionType.CANCELLATION_CHARGES.toString())) {
            tvTransactionType.setText(R.string.cancellation_charges);
            imageView.setImageResource(R.drawable.ic_charges);
        } else if(transactionType.equals(TransactionType.REFER_INCOME.toString())) {
            tvTransactionType.setText(R.string.refer_income);
            imageView.setImageResource(R.drawable.ic_refer);
        } else if(transactionType.equals(TransactionType.DMT_SURCHARGE_REFUND.toString())) {
            tvTransactionType.setText(R.string.dmt_surcharge_refund);
            imageView.setImageResource(R.drawable.ic_baseline_assignment_returned_24);
        } else if(transactionType.equals(TransactionType.SHOPPING_PAYMENT_REFUND.toString())) {
            tvTransactionType.setText(R.string.shopping_payment_refund);
            imageView.setImageResource(R.drawable.ic_refund);
        } else if(transactionType.equals(TransactionType.AEPS_REFUND.toString())) {
            tvTransactionType.setText(R.string.aeps_refund);
            imageView.setImageResource(R.drawable.ic_refund);
        } else if(transactionType.equals(TransactionType.AEPS_COMMISSION_REFUND.toString())) {
            tvTransactionType.setText(R.string.aeps_commission_refund);
            imageView.setImageResource(R.drawable.ic_baseline_assignment_return_24);
        } else if(transactionType.equals(TransactionType.AEPS_SURCHARGE_REFUND.toString())) {
            tvTransactionType.setText(R.string.aeps_surcharge_refund);
            imageView.setImageResource(R.drawable.ic_baseline_assignment_returned_24);
        } else if(transactionType.equals(TransactionType.ROFFER.toString())) {
            // This is the last branch. Any code not listed falls through with no label or icon
            // set, leaving what the row layout defines.
            tvTransactionType.setText(R.string.offer);
            imageView.setImageResource(R.drawable.ic_offers);
        }

        return row;
    }
}
