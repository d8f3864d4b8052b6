/*
 * Shows one product's details screen and keeps its cart and wishlist controls in step with server
 * replies. onCreate reads the "ProductID" extra and sends three requests: the product, the first
 * page of reviews and the customer's own rating. The activity is the listener for each of them and
 * fills its views in the matching callback. onProductsResponse stores the first product in item,
 * and later cart and wishlist callbacks update that object and redraw from it. The selected
 * variant's id and the product id are kept as the text of tvProductDetailsID and tvProductID,
 * which the click handlers read back when they build requests.
 */
package com.fennotro.ecommerce;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.fennotro.R;
import com.fennotro.data.Global;
import com.fennotro.data.PicassoImageGetter;
import com.fennotro.data.URLPaths;
import com.fennotro.ecommerce.data.CartRequest;
import com.fennotro.ecommerce.data.CartResponse;
import com.fennotro.ecommerce.data.GetCustomerRating;
import com.fennotro.ecommerce.data.GetCustomerRatingListener;
import com.fennotro.ecommerce.data.GetProducts;
import com.fennotro.ecommerce.data.GetProductsListener;
import com.fennotro.ecommerce.data.GetReview;
import com.fennotro.ecommerce.data.GetReviewListener;
import com.fennotro.ecommerce.data.MeasurementUnits;
import com.fennotro.ecommerce.data.Product;
import com.fennotro.ecommerce.data.ProductDetails;
import com.fennotro.ecommerce.data.ProductType;
import com.fennotro.ecommerce.data.Review;
import com.fennotro.ecommerce.data.WishlistRequest;
import com.fennotro.ecommerce.data.WishlistResponse;

import io.github.florent37.shapeofview.shapes.RoundRectView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ProductDetailsActivity extends AppCompatActivity implements GetProductsListener, CartResponse, WishlistResponse, GetReviewListener, GetCustomerRatingListener {

    private TextView tvAmount, tvPreviousRupee, tvPreviousAmount, tvProductName, tvDescription, tvRating, tvBrandName, tvProductID, tvProductDetailsID, tvDiscount, tvCount, tvReview, tvRatingID;
    private RatingBar ratingBar, ratingBarCust;
    private ImageView ivProductImage, ivAddWishlist, ivRemoveWishlist;
    private ChipGroup chipGroup;
    private RoundRectView removeView, discountView, addView, addToCartView, viewAll, editReview;
    private LinearLayout countLayout, llPreviousAmount, reviewLayout, reviewView, yourReviewView;

    /**
     * Stays empty when the intent has no "ProductID" extra. In that case no request is sent, and
     * the view-all and edit-review buttons pass the empty id on.
     */
    private String product_id = "";
    /**
     * Null until onProductsResponse assigns it. The cart and wishlist callbacks dereference it,
     * and those requests are only sent from listeners attached after the assignment.
     */
    private Product item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_details);

        getSupportActionBar().setTitle(R.string.product_details);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        ivAddWishlist = findViewById(R.id.ivAddWishlist);
        ivRemoveWishlist = findViewById(R.id.ivRemoveWishlist);
        tvProductName = findViewById(R.id.tvProductName);
        tvAmount = findViewById(R.id.tvAmount);
        llPreviousAmount = findViewById(R.id.llPreviousAmount);
        tvPreviousRupee = findViewById(R.id.tvPreviousRupee);
        tvPreviousAmount = findViewById(R.id.tvPreviousAmount);
        ratingBar = findViewById(R.id.ratingBar);
        ivProductImage = findViewById(R.id.ivProductImage);
        chipGroup = findViewById(R.id.chipGroup);
        removeView = findViewById(R.id.removeView);
        addView = findViewById(R.id.addView);
        countLayout = findViewById(R.id.countLayout);
        addToCartView = findViewById(R.id.addToCartView);
        tvDescription = findViewById(R.id.tvDescription);
        tvRating = findViewById(R.id.tvRating);
        tvBrandName = findViewById(R.id.tvBrandName);
        tvProductID = findViewById(R.id.tvProductID);
        tvProductDetailsID = findViewById(R.id.tvProductDetailsID);
        discountView = findViewById(R.id.discountView);
        tvDiscount = findViewById(R.id.tvDiscount);
        tvCount = findViewById(R.id.tvCount);
        reviewLayout = findViewById(R.id.reviewLayout);
        reviewView = findViewById(R.id.reviewView);
        viewAll = findViewById(R.id.viewAll);
        yourReviewView = findViewById(R.id.yourReviewView);
        editReview = findViewById(R.id.editReview);
        ratingBarCust = findViewById(R.id.ratingBarCust);
        tvReview = findViewById(R.id.tvReview);
        tvRatingID = findViewById(R.id.tvRatingID);

        // ORing in the strike-through flag keeps the text views' other paint flags, so the
        // previous price shows crossed out.
        tvPreviousRupee.setPaintFlags(tvPreviousRupee.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        tvPreviousAmount.setPaintFlags(tvPreviousAmount.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        Intent intent = getIntent();
        // Without the extra nothing is loaded, and the screen keeps the values from its layout.
        if(intent.hasExtra("ProductID")) {
            product_id = intent.getStringExtra("ProductID");

            // Every value goes through Global.encrypt before sending. An offset of 0 asks for the
            // first page.
            HashMap<String, String> data = new HashMap<>();
            data.put("id", Global.encrypt(product_id));
            data.put("type", Global.encrypt(ProductType.PRODUCT.toString()));
            data.put("offset", Global.encrypt(String.valueOf(0)));
            new GetProducts(this, this, URLPaths.GET_PRODUCTS, data, this, true).sendRequest();

            HashMap<String, String> param = new HashMap<>();
            param.put("product_id", Global.encrypt(product_id));
            param.put("offset", Global.encrypt("0"));
            new GetReview(this, this, URLPaths.REVIEW_LIST, param, this, false).sendRequest();

            // Unlike the two calls above, this request takes the raw product id rather than a
            // parameter map.
            new GetCustomerRating(this, this, URLPaths.GET_CUSTOMER_RATING_REVIEW, product_id, this, true).sendRequest();
        }

        // Opens the full review list for the same product by passing the same "ProductID" extra.
        viewAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProductDetailsActivity.this, ReviewActivity.class);
                intent.putExtra("ProductID", product_id);
                startActivity(intent);
            }
        });

        // Seeds the dialog with the values onRatingResponse put on screen. getRating() returns a
        // float, so a four-star rating is passed as "4.0".
        editReview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReviewDialog dialog = new ReviewDialog(ProductDetailsActivity.this, ProductDetailsActivity.this, true, String.valueOf(ratingBarCust.getRating()), tvReview.getText().toString().trim(), product_id, tvRatingID.getText().toString().trim());
                dialog.showDialog();
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Closes the screen through the back path first, then lets the superclass report the
        // navigation.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onProductsResponse(ArrayList<Product> productList) {
        // An empty result closes the activity at the else branch. Otherwise only the first product
        // is used.
        if(productList.size() > 0) {
            item = productList.get(0);

            tvProductID.setText(item.getProduct_id());
            tvProductName.setText(item.getProduct_name());
            // Hides the brand when it is empty or holds the literal text "null".
            if(item.getBrand_name().equals("") || item.getBrand_name().equals("null")) {
                tvBrandName.setVisibility(View.GONE);
            } else {
                tvBrandName.setText(item.getBrand_name());
            }

            Global.loadImage(this, ivProductImage, URLPaths.PRODUCT_IMAGE_PATH + item.getImage());

            // A null or unparsable average is caught and becomes zero, and zero hides both rating
            // widgets. A value of "4.50" shows as "4.5" followed by the ratings string.
            BigDecimal rate;
            try {
                rate = new BigDecimal(item.getAverage_rating());
            } catch (Exception e) {
                rate = BigDecimal.ZERO;
            }
            if(rate.compareTo(BigDecimal.ZERO) == 0) {
                ratingBar.setVisibility(View.GONE);
                tvRating.setVisibility(View.GONE);
            } else {
                ratingBar.setVisibility(View.VISIBLE);
                tvRating.setVisibility(View.VISIBLE);
                ratingBar.setRating(rate.floatValue());
                tvRating.setText(rate.stripTrailingZeros().toPlainString() + " " + getResources().getString(R.string.ratings));
            }
            
            loadWishlist();

            // The image getter resolves img tags in the description HTML into tvDescription. API
            // 24 and above use the compact mode flag, and older versions use the overload without
            // flags.
            PicassoImageGetter imageGetter = new PicassoImageGetter(this, tvDescription);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                Spanned htmlStyledString = Html.fromHtml(item.getDescription(), Html.FROM_HTML_MODE_COMPACT, imageGetter, null);
                tvDescription.setText(htmlStyledString);
            } else{
                Spanned htmlStyledString = Html.fromHtml(item.getDescription(), imageGetter, null);
                tvDescription.setText(htmlStyledString);
            }

            // Checks the chip at index 0, which runs its listener and fills the price, the cart
            // controls and tvProductDetailsID. With no variants, no chip is made and those views
            // keep their layout values.
            addVariants(item.getDetails_list(), 0);

            addToCartView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shows the counter before the reply arrives. A failed reply makes
                    // onCartResponse rebuild the chips, which resets these views from the stored
                    // cart quantity.
                    addToCartView.setVisibility(View.INVISIBLE);
                    countLayout.setVisibility(View.VISIBLE);

                    new CartRequest(ProductDetailsActivity.this, ProductDetailsActivity.this, URLPaths.ADD_TO_CART, tvProductID.getText().toString().trim(), tvProductDetailsID.getText().toString().trim(), "1", ProductDetailsActivity.this, true, CartRequest.ADD_TO_CART).sendRequest();
                }
            });

            // Sends the displayed count plus one as an absolute quantity, for example 2 becomes
            // "3", and unparsable text counts as 0. tvCount itself changes only when a successful
            // reply rebuilds the chips.
            addView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Integer qty;
                    try{
                        qty = Integer.parseInt(tvCount.getText().toString().trim());
                    } catch (Exception e) {
                        qty = 0;
                    }
                    qty += 1;
                    new CartRequest(ProductDetailsActivity.this, ProductDetailsActivity.this, URLPaths.ADD_TO_CART, tvProductID.getText().toString().trim(), tvProductDetailsID.getText().toString().trim(), qty.toString(), ProductDetailsActivity.this, true, CartRequest.ADD_TO_CART).sendRequest();
                }
            });

            // Acts only when the count is above 1, so it never sends less than 1. For example, 3
            // sends "2" with the REMOVE_FROM_CART type to the same ADD_TO_CART path, while 1 does
            // nothing.
            removeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Integer qty;
                    try{
                        qty = Integer.parseInt(tvCount.getText().toString().trim());
                    } catch (Exception e) {
                        qty = 0;
                    }
                    if(qty > 1) {
                        qty -= 1;
                        new CartRequest(ProductDetailsActivity.this, ProductDetailsActivity.this, URLPaths.ADD_TO_CART, tvProductID.getText().toString().trim(), tvProductDetailsID.getText().toString().trim(), qty.toString(), ProductDetailsActivity.this, true, CartRequest.REMOVE_FROM_CART).sendRequest();
                    }
                }
            });

            // Adding and removing both use the ADD_WISHLIST path and differ only in the request
            // type constant. The icons change only after a successful reply.
            ivAddWishlist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new WishlistRequest(ProductDetailsActivity.this, ProductDetailsActivity.this, URLPaths.ADD_WISHLIST, tvProductID.getText().toString().trim(), ProductDetailsActivity.this, true, WishlistRequest.ADD_TO_WISHLIST).sendRequest();
                }
            });

            ivRemoveWishlist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new WishlistRequest(ProductDetailsActivity.this, ProductDetailsActivity.this, URLPaths.ADD_WISHLIST, tvProductID.getText().toString().trim(), ProductDetailsActivity.this, true, WishlistRequest.REMOVE_FROM_WISHLIST).sendRequest();
                }
            });
        } else {
            finish();
        }
    }

    /**
     * Rebuilds one chip per variant, labelled with its size and short unit name. Each listener is
     * attached before setChecked, so checking the chip at index runs it at once. An index outside
     * the list checks nothing, and the price and cart views keep their previous values.
     */
    private void addVariants(ArrayList<ProductDetails> variants, int index) {

        chipGroup.removeAllViews();
        for(int i = 0; i < variants.size(); i++) {
            Chip chip = (Chip) LayoutInflater.from(this).inflate(R.layout.variant_view, null);
            ProductDetails productDetails = variants.get(i);

            chip.setText(productDetails.getSize() + " " +  MeasurementUnits.getShortName(productDetails.getUnit_name()));

            chip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only checking a chip updates the screen; unchecking is ignored.
                    if(isChecked) {
                        tvProductDetailsID.setText(productDetails.getProduct_details_id());

                        // A null or unparsable price or discount is caught and becomes zero.
                        BigDecimal price, discount;
                        try{
                            price = new BigDecimal(productDetails.getUnit_price());
                        } catch (Exception e) {
                            price = BigDecimal.ZERO;
                        }
                        try{
                            discount = new BigDecimal(productDetails.getDiscount());
                        } catch (Exception e) {
                            discount = BigDecimal.ZERO;
                        }

                        String total;
                        // compareTo returning 1 means the discount is above zero. Zero or a
                        // negative discount takes the else branch.
                        if(discount.compareTo(BigDecimal.ZERO) == 1) {
                            discountView.setVisibility(View.VISIBLE);
                            llPreviousAmount.setVisibility(View.VISIBLE);

                            tvPreviousAmount.setText(price.stripTrailingZeros().toPlainString());

                            tvDiscount.setText("-" + discount.stripTrailingZeros().toPlainString() + "%");

                            // The percentage is applied and the total rounded to a whole number
                            // with HALF_UP. With price 199 and discount 15: dis = 2985/100 =
                            // 29.85, and 199 - 29.85 = 169.15, shown as "169".
                            BigDecimal dis = discount.multiply(price).divide(new BigDecimal(100));

                            total = price.subtract(dis).setScale(0, RoundingMode.HALF_UP).toPlainString();
                        } else {
                            discountView.setVisibility(View.GONE);
                            llPreviousAmount.setVisibility(View.GONE);

                            // Resets the hidden discount views so no earlier variant's values stay
                            // behind.
                            tvPreviousAmount.setText("0");
                            tvDiscount.setText("-0%");

                            // Without a discount the price is not rounded. "120.50" shows as
                            // "120.5".
                            total = price.stripTrailingZeros().toPlainString();
                        }
                        tvAmount.setText(total);

                        // The variant's stored cart quantity decides which control shows. An
                        // unparsable value counts as 0, which shows the add button and sets the
                        // counter text to "1".
                        Integer qty;
                        try {
                            qty = Integer.parseInt(productDetails.getCart_quantity());
                        } catch (Exception e) {
                            qty = 0;
                        }
                        if(qty > 0) {
                            addToCartView.setVisibility(View.GONE);
                            countLayout.setVisibility(View.VISIBLE);

                            tvCount.setText(qty.toString());
                        } else {
                            addToCartView.setVisibility(View.VISIBLE);
                            countLayout.setVisibility(View.GONE);

                            tvCount.setText("1");
                        }
                    }
                }
            });
            // The initial check happens before the chip joins the group, so its listener fires
            // right away.
            if(i == index) {
                chip.setChecked(true);
            }

            chipGroup.addView(chip);
        }
    }

    private void loadWishlist(){
        // When the product is in the wishlist, the add icon goes INVISIBLE and keeps its space. In
        // the other case the remove icon goes GONE.
        if(item.getInWishlist()){
            ivAddWishlist.setVisibility(View.INVISIBLE);
            ivRemoveWishlist.setVisibility(View.VISIBLE);
        }else {
            ivAddWishlist.setVisibility(View.VISIBLE);
            ivRemoveWishlist.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCartResponse(Boolean success, String product_id, String product_details_id, String quantity) {
        // A failed request changes nothing in the cart, so the views are rebuilt from the last
        // known quantities of the selected variant.
        if(success) {
            // On success the reply's ids and quantity are stored, and the chips are redrawn from
            // them.
            updateQuantity(product_id, product_details_id, quantity);
        } else {
            // Finds the selected variant by the id in tvProductDetailsID and rebuilds the chips
            // with it checked, which restores the cart controls from its unchanged cart_quantity.
            // If no id matches, the views stay as they are.
            ArrayList<ProductDetails> productDetailsList = item.getDetails_list();
            for(int i = 0; i < productDetailsList.size(); i++) {
                if(productDetailsList.get(i).getProduct_details_id().equals(tvProductDetailsID.getText().toString().trim())) {
                    addVariants(productDetailsList, i);
                    break;
                }
            }
        }
    }

    @Override
    public void onWishlistResponse(Boolean success, String product_id, Integer request_type) {
        // A failed reply changes nothing, which leaves the icons as they were before the click.
        if(success) {
            updateWishlist(product_id, request_type);
        }
    }

    private void updateQuantity(String productID, String productDetailsID, String quantity) {
        // Replies for another product id are ignored. A matching variant gets the new quantity,
        // and its chip is checked again so the counter and buttons follow that quantity.
        if(item.getProduct_id().equals(productID)) {
            ArrayList<ProductDetails> productDetailsList = item.getDetails_list();
            for(int i = 0; i < productDetailsList.size(); i++) {
                ProductDetails productDetails = productDetailsList.get(i);
                if(productDetails.getProduct_details_id().equals(productDetailsID)) {
                    productDetails.setCart_quantity(quantity);
                    productDetailsList.set(i, productDetails);
                    item.setDetails_list(productDetailsList);

                    addVariants(item.getDetails_list(), i);
                    break;
                }
            }
        }
    }

    private void updateWishlist(String productID, Integer request_type) {
        if(item.getProduct_id().equals(productID)) {
            // Any request type other than ADD_TO_WISHLIST is treated as a removal.
            Boolean add = (request_type == WishlistRequest.ADD_TO_WISHLIST);

            item.setInWishlist(add);
            loadWishlist();
        }
    }

    @Override
    public void onReviewResponse(ArrayList<Review> reviewList) {
        // Shows at most three reviews: five reviews show 3, and two show 2. An empty list hides
        // the whole section.
        int count = 3;
        if (reviewList.size() <= 0) {
            reviewLayout.setVisibility(View.GONE);
        } else {
            if (reviewList.size() < count) {
                count = reviewList.size();
            }
            // Old review views are cleared first, so a repeated reply does not add duplicates.
            reviewView.removeAllViews();
            for (int i = 0; i < count; i++) {
                View view = LayoutInflater.from(this).inflate(R.layout.review_view, null);

                RatingBar ratingBar = view.findViewById(R.id.ratingBar);
                TextView tvCustomerName = view.findViewById(R.id.tvCustomerName);
                TextView tvReview = view.findViewById(R.id.tvReview);
                TextView tvReviewDate = view.findViewById(R.id.tvReviewDate);
                View divider = view.findViewById(R.id.divider);

                Review review = reviewList.get(i);

                tvCustomerName.setText(review.getCustomer_name());
                tvReview.setText(review.getReview());

                BigDecimal rating;
                try {
                    // A null or unparsable rating is caught and becomes zero, which leaves the
                    // stars empty.
                    rating = new BigDecimal(review.getRating());
                } catch (Exception e) {
                    rating = BigDecimal.ZERO;
                }

                ratingBar.setRating(rating.floatValue());

                String t = "";
                try {
                    // Converts the "yyyy-MM-dd HH:mm:ss" text into "dd MMM yyyy", with month names
                    // in the default locale. A ParseException leaves the date blank.
                    Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(review.getDate());
                    t = new SimpleDateFormat("dd MMM yyyy").format(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                tvReviewDate.setText(t);
                // Hides the divider under the last card shown.
                if(i == count - 1) {
                    divider.setVisibility(View.GONE);
                }
                reviewView.addView(view);
            }
        }
    }
    
    @Override
    public void onRatingResponse(String rating_id, String cust_rate, String cust_review, String date) {
        // An empty rating id hides the customer's own review block. Otherwise the id is stored in
        // tvRatingID for the edit dialog, and an unparsable rating falls back to zero stars.
        if (rating_id.equals("")) {
            yourReviewView.setVisibility(View.GONE);
        } else {
            tvRatingID.setText(rating_id);

            BigDecimal rate;
            try {
                rate = new BigDecimal(cust_rate);
            } catch (Exception e) {
                rate = BigDecimal.ZERO;
            }
            ratingBarCust.setRating(rate.floatValue());
            tvReview.setText(cust_review);
        }
    }
}
