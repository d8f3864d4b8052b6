/*
 * Shows a bottom sheet that summarises one ordered product and asks for a return reason, then
 * submits the return and reports the outcome. The constructor only stores values. showDialog must
 * run first, since it inflates the views, creates the sheet and attaches the submit listener that
 * checkInput and onResponse rely on. Submit checks the reason, encrypts each field with
 * Global.encrypt and sends them. The response code then picks a toast, and success also closes the
 * sheet and reloads the order details.
 */
package com.fennotro.ecommerce.data;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.fennotro.R;
import com.fennotro.data.Global;
import com.fennotro.data.ResponseCodes;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ToastType;
import com.fennotro.data.URLPaths;
import com.fennotro.ecommerce.OrdersDetailsActivity;

import io.github.florent37.shapeofview.shapes.RoundRectView;

import java.util.HashMap;

public class ReturnDialog implements ServerResponseListener {

    private Context context;
    private Activity activity;
    /**
     * Display values and request fields, kept as strings and shown without formatting; amount is
     * both displayed and sent.
     */
    private String orderID, productDetailsID, productImage, productName, productVariant, quantity, amount;
    private BottomSheetDialog bottomSheetDialog;

    private ImageView ivProductImage;
    private TextView tvProductName, tvProductVariant, tvQuantity, tvAmount;
    private EditText txtReason;
    private RoundRectView submit;

    public ReturnDialog(Context context, Activity activity, String orderID, String productDetailsID, String productImage, String productName, String productVariant, String quantity, String amount) {
        this.context = context;
        this.activity = activity;
        this.orderID = orderID;
        this.productDetailsID = productDetailsID;
        this.productImage = productImage;
        this.productName = productName;
        this.productVariant = productVariant;
        this.quantity = quantity;
        this.amount = amount;
    }

    public void showDialog() {
        // Inflated without a parent because setContentView supplies the container, so layout
        // params on the root are ignored.
        View v = LayoutInflater.from(context).inflate(R.layout.return_layout, null);

        ivProductImage = (ImageView) v.findViewById(R.id.ivProductImage);
        tvProductName = (TextView) v.findViewById(R.id.tvProductName);
        tvProductVariant = (TextView) v.findViewById(R.id.tvProductVariant);
        tvQuantity = (TextView) v.findViewById(R.id.tvQuantity);
        txtReason = (EditText) v.findViewById(R.id.txtReason);
        submit = (RoundRectView) v.findViewById(R.id.submit);
        tvAmount = (TextView) v.findViewById(R.id.tvAmount);

        Global.loadImage(context, ivProductImage, URLPaths.PRODUCT_IMAGE_PATH + productImage);

        tvProductName.setText(productName);
        tvProductVariant.setText(productVariant);
        tvQuantity.setText(quantity);
        tvAmount.setText(amount);

        bottomSheetDialog = new BottomSheetDialog(context);
        bottomSheetDialog.setContentView(v);
        bottomSheetDialog.show();

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(checkInput()) {
                    // The amount sent is the one passed to the constructor, not recomputed from
                    // quantity.
                    HashMap<String, String> data = new HashMap<>();
                    data.put("order_id", Global.encrypt(orderID));
                    data.put("product_details_id", Global.encrypt(productDetailsID));
                    data.put("reason", Global.encrypt(txtReason.getText().toString().trim()));
                    data.put("amount", Global.encrypt(amount));
                    // The dialog itself is the listener, so the reply arrives in onResponse.
                    new ServerRequest(context, activity, URLPaths.RETURN_PRODUCT, data, ReturnDialog.this,
                            true).execute();
                }
            }
        });
    }

    /**
     * Returns false, with an error toast and focus on the reason field, when the reason is empty
     * or only whitespace.
     */
    private Boolean checkInput() {
        Boolean isValid = true;

        String reasonInput = txtReason.getText().toString().trim();

        if(reasonInput.equals("")) {
            isValid = false;
            Global.showToast(context, ToastType.ERROR, context.getResources().getString(R.string.please_enter_reason));
            txtReason.requestFocus();
        }

        return isValid;
    }

    @Override
    public void onResponse(String response, boolean error) {
        // Transport errors and any code not listed below show no message and leave the sheet open.
        if (!error) {
            if (response.equals(ResponseCodes.SUCCESS.toString())) {
                Global.showToast(context, ToastType.SUCCESS, context.getResources().getString(R.string.submitted));
                bottomSheetDialog.dismiss();
                ((OrdersDetailsActivity) activity).getOrderDetails();
            } else if (response.equals(ResponseCodes.FAILED.toString())) {
                Global.showToast(context, ToastType.ERROR, context.getResources().getString(R.string.failed_to_submit));
            } else if (response.equals("3")) {
                Global.showToast(context, ToastType.ERROR, context.getResources().getString(R.string.product_is_already_returned));
            } else if (response.equals("4")) {
                Global.showToast(context, ToastType.ERROR, context.getResources().getString(R.string.product_should_be_returned_within_7_days_after_delivery));
            } else if (response.equals("5")) {
                Global.showToast(context, ToastType.ERROR, context.getResources().getString(R.string.product_is_not_delivered));
            }
        }
    }

}
