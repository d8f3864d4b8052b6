/*
 * Binds Review entries into list rows, filling the reviewer name, review text, star rating and a
 * reformatted date. Rows hold no listeners and no state beyond their view references, so each bind
 * simply overwrites every field from the item. Bad ratings and unparseable dates fall back to zero
 * stars and an empty date instead of failing the bind.
 */
package com.fennotro.ecommerce.data;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fennotro.R;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import mva2.adapter.ItemBinder;
import mva2.adapter.ItemViewHolder;

public class ReviewBinder extends ItemBinder<Review, ReviewBinder.ReviewHolder> {

    private Context context;
    private Activity activity;
    private int resource;

    public ReviewBinder(Context context, Activity activity, int resource) {
        this.context = context;
        this.activity = activity;
        this.resource = resource;
    }

    @Override
    public ReviewHolder createViewHolder(ViewGroup parent) {
        return new ReviewHolder(inflate(parent, resource));
    }

    @Override
    public void bindViewHolder(ReviewHolder holder, Review item) {
        holder.tvCustomerName.setText(item.getCustomer_name());
        holder.tvReview.setText(item.getReview());

        BigDecimal rating;
        // A null or non-numeric rating shows as zero stars; unlike product rows, the bar stays
        // visible.
        try {
            rating = new BigDecimal(item.getRating());
        } catch (Exception e) {
            rating = BigDecimal.ZERO;
        }

        holder.ratingBar.setRating(rating.floatValue());

        String strCOrderDate = "";
        try {
            // Parses a full date and time and shows only the day, short month name and year, with
            // the month name in the default locale. A value that does not match the input pattern
            // leaves the date text empty.
            Date orderDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(item.getDate());
            strCOrderDate = new SimpleDateFormat("dd MMM yyyy").format(orderDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        holder.tvReviewDate.setText(strCOrderDate);

    }

    @Override
    public boolean canBindData(Object item) {
        return item instanceof Review;
    }


    class ReviewHolder extends ItemViewHolder<Review> {

        TextView tvCustomerName, tvReview, tvReviewDate;
        RatingBar ratingBar;

        public ReviewHolder(View itemView) {
            super(itemView);
            ratingBar = (RatingBar) itemView.findViewById(R.id.ratingBar);
            tvCustomerName = (TextView) itemView.findViewById(R.id.tvCustomerName);
            tvReview = (TextView) itemView.findViewById(R.id.tvReview);
            tvReviewDate = (TextView) itemView.findViewById(R.id.tvReviewDate);
        }

    }

}
