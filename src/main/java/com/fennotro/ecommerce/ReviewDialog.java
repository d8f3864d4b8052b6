/*
 * Builds a bottom-sheet form for rating and reviewing a product, then sends the result to the
 * server. The constructor only stores the values. showDialog must be called first, because it
 * inflates the views, pre-fills them when editing, shows the sheet and wires the save button. A
 * click runs checkInput and, if the input passes, sends an ADD_REVIEW request with this object as
 * listener. onResponse then either confirms and closes the sheet, or reports failure and leaves it
 * open for another try.
 */
package com.fennotro.ecommerce;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.fennotro.R;
import com.fennotro.data.Global;
import com.fennotro.data.ResponseCodes;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ToastType;
import com.fennotro.data.URLPaths;

import io.github.florent37.shapeofview.shapes.RoundRectView;

import java.math.BigDecimal;
import java.util.HashMap;

public class ReviewDialog implements ServerResponseListener {

    private Context context;
    private Activity activity;
    private Boolean isEdit;
    private RatingBar ratingBar;
    private EditText txtReview;
    private RoundRectView saveView;
    /**
     * rating is kept as text and parsed only when pre-filling an edit.
     */
    private String rating, review, product_id, rating_id;

    private BottomSheetDialog bottomSheetDialog;

    public ReviewDialog(Context context, Activity activity, Boolean isEdit, String rating, String review, String product_id, String rating_id) {
        this.context = context;
        this.activity = activity;
        this.isEdit = isEdit;
        this.rating = rating;
        this.review = review;
        this.product_id = product_id;
        this.rating_id = rating_id;
    }

    public void showDialog() {
        View view = LayoutInflater.from(context).inflate(R.layout.review_layout, null);

        ratingBar = view.findViewById(R.id.ratingBar);
        txtReview = view.findViewById(R.id.txtReview);
        saveView = view.findViewById(R.id.saveView);

        if (isEdit) {
            BigDecimal bigDecimal;
            // A rating such as "4" sets four stars; null or non-numeric text falls back to zero
            // stars instead of throwing.
            try {
                bigDecimal = new BigDecimal(rating);
            } catch (Exception e) {
                bigDecimal = BigDecimal.ZERO;
            }
            ratingBar.setRating(bigDecimal.floatValue());

            txtReview.setText(review);
        }

        // The sheet is kept in a field so onResponse can dismiss it after a successful submit.
        bottomSheetDialog = new BottomSheetDialog(context);
        bottomSheetDialog.setContentView(view);
        bottomSheetDialog.show();

        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkInput()) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("product_id", Global.encrypt(product_id));
                    // rating_id is sent in both new and edit mode, to the same ADD_REVIEW path.
                    params.put("rating_id", Global.encrypt(rating_id));
                    // getRating returns a float, so a four-star rating is sent as "4.0".
                    params.put("rating", Global.encrypt(String.valueOf(ratingBar.getRating())));
                    params.put("review", Global.encrypt(txtReview.getText().toString().trim()));

                    ServerRequest request = new ServerRequest(context, activity, URLPaths.ADD_REVIEW, params, ReviewDialog.this, true);
                    request.execute();
                }
            }
        });
    }

    private Boolean checkInput() {
        Boolean isValid = false;
        // Zero stars counts as no rating. The rating is checked before the text, so only the first
        // failing check shows a toast.
        if (ratingBar.getRating() == 0) {
            Global.showToast(context, ToastType.ERROR, context.getResources().getString(R.string.please_give_rating));
            ratingBar.requestFocus();
        } else if (txtReview.getText().toString().trim().equals("")) {
            Global.showToast(context, ToastType.ERROR, context.getResources().getString(R.string.please_write_a_review));
            txtReview.requestFocus();
        } else {
            isValid = true;
        }
        return isValid;
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // When isError is set, no toast is shown here and the sheet stays open.
        if (!isError) {
            // Any reply other than the SUCCESS code is treated as a failure, and the form stays
            // open with its input kept.
            if (response.equals(ResponseCodes.SUCCESS.toString())) {
                Global.showToast(context, ToastType.SUCCESS, context.getResources().getString(R.string.submitted));
                bottomSheetDialog.dismiss();
            } else {
                Global.showToast(context, ToastType.ERROR, context.getResources().getString(R.string.failed_to_submit));
            }
        }
    }
}
