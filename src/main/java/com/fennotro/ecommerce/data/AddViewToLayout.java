/*
 * Builds a set number of product cards in a container from a shared product list and keeps them in
 * step with cart and wishlist replies. loadData clears the container and inflates one card per
 * slot. It wires each card's variant menu, cart counter and wishlist icons to CartRequest and
 * WishlistRequest calls that name this object as the callback. When a reply arrives,
 * onCartResponse and onWishlistResponse write the new quantity or wishlist flag into productList
 * and call loadData again. So the list, not the views, holds the state, and all cards are rebuilt
 * after each change.
 */
package com.fennotro.ecommerce.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fennotro.R;
import com.fennotro.data.Global;
import com.fennotro.data.URLPaths;
import com.fennotro.ecommerce.ProductDetailsActivity;

import io.github.florent37.shapeofview.shapes.RoundRectView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

public class AddViewToLayout implements CartResponse, WishlistResponse {

    private Context context;
    private Activity activity;
    private ViewGroup container;
    /**
     * Layout resource id inflated once per card; it must contain every view id looked up in
     * loadData.
     */
    private int layout;
    /**
     * Number of cards built; productList must hold at least this many entries, because loadData
     * reads indexes 0 to maxSize-1 without checking the size.
     */
    private int maxSize;
    /**
     * Shared with the caller and changed in place by updateQuantity and updateWishlist; a null
     * entry stands for an empty slot.
     */
    private ArrayList<Product> productList;

    public AddViewToLayout(Context context, Activity activity, ViewGroup container, int layout, int maxSize, ArrayList<Product> productList) {
        this.context = context;
        this.activity = activity;
        this.container = container;
        this.layout = layout;
        this.maxSize = maxSize;
        this.productList = productList;
    }

    public void loadData() {
        // Removing the old cards first makes a rebuild replace rather than append, so the update
        // methods can call this after every change.
        container.removeAllViews();
        for (int i = 0; i < maxSize; i++) {
            View layoutView = LayoutInflater.from(context).inflate(layout, null);

            RoundRectView discountView = layoutView.findViewById(R.id.discountView);
            ImageView ivAddWishlist = layoutView.findViewById(R.id.ivAddWishlist);
            ImageView ivRemoveWishlist = layoutView.findViewById(R.id.ivRemoveWishlist);
            ImageView ivProductImage = layoutView.findViewById(R.id.ivProductImage);
            TextView tvProductName = layoutView.findViewById(R.id.tvProductName);
            TextView tvAmount = layoutView.findViewById(R.id.tvAmount);
            LinearLayout llPreviousAmount = layoutView.findViewById(R.id.llPreviousAmount);
            TextView tvPreviousRupee = layoutView.findViewById(R.id.tvPreviousRupee);
            TextView tvPreviousAmount = layoutView.findViewById(R.id.tvPreviousAmount);
            ImageView ivAddToCart = layoutView.findViewById(R.id.ivAddToCart);
            LinearLayout countLayout = layoutView.findViewById(R.id.countLayout);
            ImageView ivRemove = layoutView.findViewById(R.id.ivRemove);
            TextView tvCount = layoutView.findViewById(R.id.tvCount);
            ImageView ivAdd = layoutView.findViewById(R.id.ivAdd);
            RatingBar ratingBar = layoutView.findViewById(R.id.ratingBar);
            TextView tvProductVariant = layoutView.findViewById(R.id.tvProductVariant);
            TextView tvProductID = layoutView.findViewById(R.id.tvProductID);
            TextView tvProductDetailsID = layoutView.findViewById(R.id.tvProductDetailsID);
            TextView tvDiscount = layoutView.findViewById(R.id.tvDiscount);

            // Strike-through marks the pre-discount price that is shown beside the discounted one.
            tvPreviousRupee.setPaintFlags(tvPreviousRupee.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            tvPreviousAmount.setPaintFlags(tvPreviousAmount.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            Product product = productList.get(i);
            if (product == null) {
                // INVISIBLE rather than GONE keeps the empty slot's space, so the other cards stay
                // in their positions.
                layoutView.setVisibility(View.INVISIBLE);
            } else {
                tvProductID.setText(product.getProduct_id());
                tvProductName.setText(product.getProduct_name());
                Global.loadImage(context, ivProductImage, URLPaths.PRODUCT_IMAGE_PATH + product.getImage());
                BigDecimal average_rating;
                try {
                    // A rating that is null or cannot be parsed falls back to zero, and zero hides
                    // the bar; INVISIBLE keeps its space so card heights match.
                    average_rating = new BigDecimal(product.getAverage_rating());
                } catch (Exception e) {
                    average_rating = BigDecimal.ZERO;
                }
                if (average_rating.compareTo(BigDecimal.ZERO) == 0) {
                    ratingBar.setVisibility(View.INVISIBLE);
                } else {
                    ratingBar.setVisibility(View.VISIBLE);
                    ratingBar.setRating(average_rating.floatValue());
                }
                // Only one of the two icons is shown at a time, so a tap reaches the request that
                // matches the current state.
                if (product.getInWishlist()) {
                    ivAddWishlist.setVisibility(View.INVISIBLE);
                    ivRemoveWishlist.setVisibility(View.VISIBLE);
                } else {
                    ivAddWishlist.setVisibility(View.VISIBLE);
                    ivRemoveWishlist.setVisibility(View.GONE);
                }

                ArrayList<ProductDetails> productDetailsList = product.getDetails_list();
                // One popup per card lists the product's variants; it is anchored to the variant
                // label, whose click listener opens it.
                PopupMenu popupMenu = new PopupMenu(context, tvProductVariant);
                for (int j = 0; j < productDetailsList.size(); j++) {
                    ProductDetails productDetails = productDetailsList.get(j);

                    String title = productDetails.getSize() + " " + MeasurementUnits.getShortName(productDetails.getUnit_name());
                    Integer id;
                    try {
                        // The variant id becomes the menu item id so the first variant can be
                        // selected by id below; an id that cannot be parsed becomes 0.
                        id = Integer.parseInt(productDetails.getProduct_details_id());
                    } catch (Exception e) {
                        id = 0;
                    }
                    // The item order is the index into productDetailsList
                    popupMenu.getMenu().add(Menu.NONE, id, j, title);
                }

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // getOrder returns the j passed to add, so this finds the variant by
                        // position even when two items share id 0.
                        ProductDetails productDetails = productDetailsList.get(item.getOrder());

                        // These text views carry the selected product and variant ids, and the
                        // cart handlers read them back, so the cart request uses whichever variant
                        // was picked last.
                        tvProductDetailsID.setText(productDetails.getProduct_details_id());
                        tvProductVariant.setText(productDetails.getSize() + " " + MeasurementUnits.getShortName(productDetails.getUnit_name()));
                        BigDecimal unit_price;
                        try {
                            unit_price = new BigDecimal(productDetails.getUnit_price());
                        } catch (Exception e) {
                            unit_price = BigDecimal.ZERO;
                        }
                        BigDecimal discount;
                        try {
                            discount = new BigDecimal(productDetails.getDiscount());
                        } catch (Exception e) {
                            discount = BigDecimal.ZERO;
                        }
                        String finalAmount;
                        // compareTo gives 1 only for a discount above zero; a zero, negative or
                        // unparseable discount takes the plain-price branch.
                        if (discount.compareTo(BigDecimal.ZERO) == 1) {
                            discountView.setVisibility(View.VISIBLE);
                            llPreviousAmount.setVisibility(View.VISIBLE);
                            tvPreviousAmount.setText(unit_price.stripTrailingZeros().toPlainString());
                            tvDiscount.setText("-" + discount.stripTrailingZeros().toPlainString() + "%");
                            // The discount is a percentage and the result is rounded to whole
                            // units: price 199 at 15 gives 199 - 2985/100 = 169.15, shown as 169.
                            // Dividing by 100 always ends in a finite decimal, so this divide
                            // without a scale cannot throw.
                            finalAmount = unit_price.subtract(discount.multiply(unit_price).divide(new BigDecimal(100))).setScale(0, RoundingMode.HALF_UP).toPlainString();
                        } else {
                            discountView.setVisibility(View.INVISIBLE);
                            llPreviousAmount.setVisibility(View.INVISIBLE);
                            tvPreviousAmount.setText("0");
                            tvDiscount.setText("-0%");
                            // stripTrailingZeros with toPlainString shows 250.00 as 250 and keeps
                            // 100 as 100 rather than 1E+2.
                            finalAmount = unit_price.stripTrailingZeros().toPlainString();
                        }
                        tvAmount.setText(finalAmount);
                        Integer count;
                        try {
                            count = Integer.parseInt(productDetails.getCart_quantity());
                        } catch (Exception e) {
                            count = 0;
                        }
                        // A variant already in the cart shows the counter with its quantity;
                        // otherwise the add icon shows and the counter is preset to 1, the
                        // quantity the first add sends.
                        if (count > 0) {
                            ivAddToCart.setVisibility(View.INVISIBLE);
                            countLayout.setVisibility(View.VISIBLE);
                            tvCount.setText(count.toString());
                        } else {
                            ivAddToCart.setVisibility(View.VISIBLE);
                            countLayout.setVisibility(View.INVISIBLE);
                            tvCount.setText("1");
                        }
                        return true;
                    }
                });
                // Select the first variant by default
                Integer popupItemID;
                try {
                    popupItemID = Integer.parseInt(productDetailsList.get(0).getProduct_details_id());
                } catch (Exception e) {
                    popupItemID = 0;
                }
                // performIdentifierAction runs the click listener above for the item with this id,
                // which fills in price, ids and cart state before any tap. An empty variant list
                // makes get(0) throw inside the try, so the id is 0 and the menu is empty. Nothing
                // then runs, and the card keeps its layout defaults.
                popupMenu.getMenu().performIdentifierAction(popupItemID, 0);

                tvProductVariant.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        popupMenu.show();
                    }
                });
            }

            // The product id is read from the card's text view at tap time; for a null slot that
            // view still holds the layout's default text.
            layoutView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent ai = new Intent(context, ProductDetailsActivity.class);
                    ai.putExtra("ProductID", tvProductID.getText().toString().trim());
                    context.startActivity(ai);
                }
            });

            ivAddToCart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The counter is shown before the reply arrives; onCartResponse settles the
                    // final state.
                    ivAddToCart.setVisibility(View.INVISIBLE);
                    countLayout.setVisibility(View.VISIBLE);

                    new CartRequest(context, activity, URLPaths.ADD_TO_CART, tvProductID.getText().toString().trim(), tvProductDetailsID.getText().toString().trim(), "1", AddViewToLayout.this, true, CartRequest.ADD_TO_CART).sendRequest();
                }
            });

            ivAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Integer count;
                    try {
                        // The quantity is sent as the new total, not as a step: a counter showing
                        // 3 sends 4. An unreadable counter counts as 0, so 1 is sent.
                        count = Integer.parseInt(tvCount.getText().toString().trim());
                    } catch (Exception e) {
                        count = 0;
                    }

                    count++;
                    new CartRequest(context, activity, URLPaths.ADD_TO_CART, tvProductID.getText().toString().trim(), tvProductDetailsID.getText().toString().trim(), count.toString(), AddViewToLayout.this, true, CartRequest.ADD_TO_CART).sendRequest();
                }
            });

            ivRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Integer count;
                    try {
                        count = Integer.parseInt(tvCount.getText().toString().trim());
                    } catch (Exception e) {
                        count = 0;
                    }

                    // At a count of 1 this tap sends nothing, so the counter cannot drop below 1
                    // from here. The request goes to the add-to-cart URL with the new total, and
                    // REMOVE_FROM_CART only picks the toast in CartRequest.
                    if (count > 1) {
                        count--;
                        new CartRequest(context, activity, URLPaths.ADD_TO_CART, tvProductID.getText().toString().trim(), tvProductDetailsID.getText().toString().trim(), count.toString(), AddViewToLayout.this, true, CartRequest.REMOVE_FROM_CART).sendRequest();
                    }
                }
            });

            ivAddWishlist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both wishlist icons use the same URL and are told apart by the request code;
                    // onWishlistResponse receives a request code that updateWishlist turns into
                    // the new flag.
                    new WishlistRequest(context, activity, URLPaths.ADD_WISHLIST, tvProductID.getText().toString().trim(), AddViewToLayout.this, true, WishlistRequest.ADD_TO_WISHLIST).sendRequest();
                }
            });
            ivRemoveWishlist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new WishlistRequest(context, activity, URLPaths.ADD_WISHLIST, tvProductID.getText().toString().trim(), AddViewToLayout.this, true, WishlistRequest.REMOVE_FROM_WISHLIST).sendRequest();
                }
            });

            // Each card is added even when its product is null, so the container ends with maxSize
            // children.
            container.addView(layoutView);
        }
    }

    @Override
    public void onCartResponse(Boolean success, String product_id, String product_details_id, String quantity) {
        // A failed reply leaves productList unchanged; the cards are rebuilt from it, so a counter
        // shown before the reply goes back to the cart icon.
        if (success) {
            // The quantity echoed back by CartRequest is written into productList, and the cards
            // are rebuilt from it.
            updateQuantity(product_id, product_details_id, quantity);
        } else {
            loadData();
        }
    }

    @Override
    public void onWishlistResponse(Boolean success, String product_id, Integer requestCode) {
        // A failed wishlist reply changes nothing, because the icons only switch after a success
        // triggers a rebuild.
        if (success) {
            updateWishlist(product_id, requestCode);
        }
    }

    /**
     * Finds the product and then the variant by id, stores the returned quantity string and
     * rebuilds every card. The set calls put back the same objects the lists already hold. The
     * break only leaves the variant loop, so the product search goes on, and each product sharing
     * the id causes its own rebuild. Each rebuild selects every card's first variant again, so a
     * card that showed another variant goes back to the first.
     */
    private void updateQuantity(String product_id, String product_details_id, String quantity) {
        for (int i = 0; i < productList.size(); i++) {
            Product product = productList.get(i);
            if (product != null) {
                if (product.getProduct_id().equals(product_id)) {
                    ArrayList<ProductDetails> productDetailsList = product.getDetails_list();
                    for (int j = 0; j < productDetailsList.size(); j++) {
                        ProductDetails productDetails = productDetailsList.get(j);
                        if (productDetails.getProduct_details_id().equals(product_details_id)) {
                            productDetails.setCart_quantity(quantity);
                            productDetailsList.set(j, productDetails);
                            product.setDetails_list(productDetailsList);
                            productList.set(i, product);
                            loadData();
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * The flag becomes true only for ADD_TO_WISHLIST, and any other code clears it. With no break,
     * each matching product is updated and loadData runs once per match.
     */
    private void updateWishlist(String product_id, Integer requestCode) {
        for (int i = 0; i < productList.size(); i++) {
            Product product = productList.get(i);
            if (product != null) {
                if (product.getProduct_id().equals(product_id)) {
                    product.setInWishlist(requestCode == WishlistRequest.ADD_TO_WISHLIST);
                    productList.set(i, product);
                    loadData();
                }
            }
        }
    }
}
