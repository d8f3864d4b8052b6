/*
 * Binds Product entries into list rows of a MultiViewAdapter and turns taps on a row into cart,
 * wishlist and navigation actions. Each bind fills the row and builds a popup of the product's
 * variants. It then selects the first variant, and that selection writes the price, discount and
 * cart count. The holder keeps the current product and variant ids in two text views, and its
 * click listeners read them to build requests. Successful responses come back to the holder, which
 * edits the shared listSection in place and redraws the whole adapter, so the next bind shows the
 * new state.
 */
package com.fennotro.ecommerce.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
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
import com.fennotro.ecommerce.WishlistActivity;

import io.github.florent37.shapeofview.shapes.RoundRectView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

import mva2.adapter.ItemBinder;
import mva2.adapter.ItemViewHolder;
import mva2.adapter.ListSection;
import mva2.adapter.MultiViewAdapter;

/**
 * One binder instance serves every row, so its fields are shared by all holders and by both update
 * methods.
 */
public class ProductBinder extends ItemBinder<Product, ProductBinder.ProductViewHolder> {

    /**
     * Used to inflate rows and popups, load images, start the details screen and build requests.
     */
    private Context context;
    /**
     * Passed to every request; its type also decides whether a wishlist removal drops the row or
     * only flips its icon.
     */
    private Activity activity;
    /**
     * Redrawn in full after each model change or failed cart request.
     */
    private MultiViewAdapter adapter;
    private int resource;
    /**
     * Backing list that updateQuantity and updateWishlist search by product id and change in
     * place; edits only show after the redraw if the adapter displays this same section.
     */
    private ListSection<Product> listSection;

    public ProductBinder(Context context, Activity activity, int resource, MultiViewAdapter adapter, ListSection<Product> listSection) {
        this.context = context;
        this.activity = activity;
        this.resource = resource;
        this.adapter = adapter;
        this.listSection = listSection;
    }

    @Override
    public ProductViewHolder createViewHolder(ViewGroup parent) {
        // Listeners are attached once in the holder constructor, not on every bind, and read the
        // row's ids from its views when clicked.
        return new ProductViewHolder(inflate(parent, resource));
    }

    @Override
    public void bindViewHolder(ProductViewHolder holder, Product item) {
        // OR-ing keeps the other paint flags and is harmless when a recycled row already carries
        // the strike-through.
        holder.tvPreviousRupee.setPaintFlags(holder.tvPreviousRupee.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        holder.tvPreviousAmount.setPaintFlags(holder.tvPreviousAmount.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // The id is kept in a view so the holder's listeners, set once at construction, act on
        // whichever product the row was last bound to.
        holder.tvProductID.setText(item.getProduct_id());
        holder.tvProductName.setText(item.getProduct_name());
        Global.loadImage(context, holder.ivProductImage, URLPaths.PRODUCT_IMAGE_PATH + item.getImage());

        BigDecimal rating;
        // A null or non-numeric rating makes the constructor throw, and it then counts as zero.
        try {
            rating = new BigDecimal(item.getAverage_rating());
        } catch (Exception e) {
            rating = BigDecimal.ZERO;
        }
        // A zero rating hides the bar with INVISIBLE, so its space stays and the row layout does
        // not shift.
        if(rating.compareTo(BigDecimal.ZERO) == 0) {
            holder.ratingBar.setVisibility(View.INVISIBLE);
        } else {
            holder.ratingBar.setVisibility(View.VISIBLE);
            holder.ratingBar.setRating(rating.floatValue());
        }

        // Only one wishlist icon is visible at a time; the add icon hides with INVISIBLE while the
        // remove icon hides with GONE.
        if(item.getInWishlist()) {
            holder.ivAddWishlist.setVisibility(View.INVISIBLE);
            holder.ivRemoveWishlist.setVisibility(View.VISIBLE);
        } else {
            holder.ivAddWishlist.setVisibility(View.VISIBLE);
            holder.ivRemoveWishlist.setVisibility(View.GONE);
        }

        final ArrayList<ProductDetails> productDetailsList = item.getDetails_list();
        // A fresh popup is built on every bind, anchored on the variant label, so a recycled row
        // never keeps menu items from a former product.
        final PopupMenu popupMenu = new PopupMenu(context, holder.tvProductVariant);
        for (int i = 0; i < productDetailsList.size(); i++) {
            ProductDetails productDetails = productDetailsList.get(i);
            String variant = productDetails.getSize() + " " + MeasurementUnits.getShortName(productDetails.getUnit_name());
            Integer product_details_id;
            // An id that does not parse becomes 0, and 0 is then the menu item id for that
            // variant.
            try {
                product_details_id = Integer.parseInt(productDetails.getProduct_details_id());
            } catch (Exception e) {
                product_details_id = 0;
            }
            // The order argument is the list index i, which the click handler reads back with
            // getOrder to find the variant; the item id only serves to pick the default variant
            // below.
            popupMenu.getMenu().add(0, product_details_id, i, variant);
        }

        // Each pick fills the variant fields from the model, so the same handler serves the
        // default selection and later user choices.
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                ProductDetails productDetails = productDetailsList.get(item.getOrder());
                // Storing the variant id here is what points the cart listeners at the chosen
                // variant.
                holder.tvProductDetailsID.setText(productDetails.getProduct_details_id());
                String variant = productDetails.getSize() + " " + MeasurementUnits.getShortName(productDetails.getUnit_name());
                holder.tvProductVariant.setText(variant);

                BigDecimal unitPrice;
                // Missing or non-numeric prices and discounts count as zero.
                try {
                    unitPrice = new BigDecimal(productDetails.getUnit_price());
                } catch (Exception e) {
                    unitPrice = BigDecimal.ZERO;
                }

                BigDecimal discount;
                try {
                    discount = new BigDecimal(productDetails.getDiscount());
                } catch (Exception e) {
                    discount = BigDecimal.ZERO;
                }

                String amount;
                // compareTo returns 1 only for a strictly positive discount; a zero or negative
                // discount shows the plain price.
                if(discount.compareTo(BigDecimal.ZERO) == 1) {
                    holder.discountView.setVisibility(View.VISIBLE);
                    holder.llPreviousAmount.setVisibility(View.VISIBLE);
                    // stripTrailingZeros then toPlainString prints 250.00 as 250 and keeps 100
                    // from showing as 1E+2.
                    holder.tvPreviousAmount.setText(unitPrice.stripTrailingZeros().toPlainString());
                    holder.tvDiscount.setText("-" + discount.stripTrailingZeros().toPlainString() + "%");
                    // Price less the discount percent, rounded half up to whole units: price 199
                    // at 15 gives 199 - 29.85 = 169.15, shown as 169. Dividing by 100 always gives
                    // a terminating decimal, so divide without a scale cannot throw.
                    amount = unitPrice.subtract(discount.multiply(unitPrice).divide(new BigDecimal(100))).setScale(0, RoundingMode.HALF_UP).toPlainString();
                } else {
                    holder.discountView.setVisibility(View.INVISIBLE);
                    holder.llPreviousAmount.setVisibility(View.INVISIBLE);
                    // Placeholders are written even though these views are hidden, so no value
                    // from a former product stays in them.
                    holder.tvPreviousAmount.setText("0");
                    holder.tvDiscount.setText("-0%");
                    amount = unitPrice.stripTrailingZeros().toPlainString();
                }

                holder.tvAmount.setText(amount);

                Integer quantity;
                // A missing or non-numeric cart quantity counts as zero, meaning not in the cart.
                try {
                    quantity = Integer.parseInt(productDetails.getCart_quantity());
                } catch (Exception e) {
                    quantity = 0;
                }
                // With items in the cart the stepper replaces the add button. Otherwise the hidden
                // count is preset to 1, the quantity the add button sends, so the stepper it
                // reveals already reads 1 before the response arrives.
                if(quantity > 0) {
                    holder.ivAddToCart.setVisibility(View.INVISIBLE);
                    holder.countLayout.setVisibility(View.VISIBLE);
                    holder.tvCount.setText(quantity.toString());
                } else {
                    holder.ivAddToCart.setVisibility(View.VISIBLE);
                    holder.countLayout.setVisibility(View.INVISIBLE);
                    holder.tvCount.setText("1");
                }
                return true;
            }

        });

        // Select the first variant by default
        Integer product_details_id;
        // An empty variant list makes get(0) throw, which is caught like a bad id and leaves 0.
        try {
            product_details_id = Integer.parseInt(productDetailsList.get(0).getProduct_details_id());
        } catch (Exception e) {
            product_details_id = 0;
        }
        // Runs the click handler for the menu item with this id, filling price and cart views
        // before the row shows; if no item has the id, nothing is filled.
        popupMenu.getMenu().performIdentifierAction(product_details_id, 0);

        // Replaced on every bind so the label always opens the popup built for the current
        // product.
        holder.tvProductVariant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupMenu.show();
            }
        });
    }

    @Override
    public boolean canBindData(Object item) {
        // Lets the adapter route any Product instance to this binder.
        return item instanceof Product;
    }


    /**
     * Holds the view references for one row and passes itself as the callback of every request it
     * sends, so responses for this row return here.
     */
    class ProductViewHolder extends ItemViewHolder<Product> implements CartResponse, WishlistResponse {

        RoundRectView discountView;
        ImageView ivAddToCart, ivAdd, ivRemove, ivAddWishlist, ivRemoveWishlist;
        ImageView ivProductImage;
        TextView tvProductName, tvAmount, tvPreviousRupee, tvPreviousAmount, tvProductVariant, tvProductID, tvProductDetailsID;
        TextView tvCount, tvDiscount;
        LinearLayout countLayout, llPreviousAmount;
        RatingBar ratingBar;

        public ProductViewHolder(View itemView) {
            super(itemView);

            discountView = (RoundRectView) itemView.findViewById(R.id.discountView);
            tvDiscount = (TextView) itemView.findViewById(R.id.tvDiscount);
            ivAddWishlist = (ImageView) itemView.findViewById(R.id.ivAddWishlist);
            ivRemoveWishlist = (ImageView) itemView.findViewById(R.id.ivRemoveWishlist);
            ivProductImage = (ImageView) itemView.findViewById(R.id.ivProductImage);
            tvProductName = (TextView) itemView.findViewById(R.id.tvProductName);
            tvAmount = (TextView) itemView.findViewById(R.id.tvAmount);
            llPreviousAmount = (LinearLayout) itemView.findViewById(R.id.llPreviousAmount);
            tvPreviousRupee = (TextView) itemView.findViewById(R.id.tvPreviousRupee);
            tvPreviousAmount = (TextView) itemView.findViewById(R.id.tvPreviousAmount);
            ivAddToCart = (ImageView) itemView.findViewById(R.id.ivAddToCart);
            countLayout = (LinearLayout) itemView.findViewById(R.id.countLayout);
            ivRemove = (ImageView) itemView.findViewById(R.id.ivRemove);
            tvCount = (TextView) itemView.findViewById(R.id.tvCount);
            ivAdd = (ImageView) itemView.findViewById(R.id.ivAdd);
            ratingBar = (RatingBar) itemView.findViewById(R.id.ratingBar);
            tvProductVariant = (TextView) itemView.findViewById(R.id.tvProductVariant);
            tvProductID = (TextView) itemView.findViewById(R.id.tvProductID);
            tvProductDetailsID = (TextView) itemView.findViewById(R.id.tvProductDetailsID);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the details screen with the product id currently stored in this row.
                    Intent intent = new Intent(context, ProductDetailsActivity.class);
                    intent.putExtra("ProductID", tvProductID.getText().toString().trim());
                    context.startActivity(intent);
                }
            });

            ivAddToCart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The stepper appears before the request returns; a failed response redraws
                    // the row from the model, which brings the add button back.
                    ivAddToCart.setVisibility(View.INVISIBLE);
                    countLayout.setVisibility(View.VISIBLE);
                    // Asks for a quantity of 1 of the row's current variant.
                    new CartRequest(context, activity, URLPaths.ADD_TO_CART,
                            tvProductID.getText().toString().trim(), tvProductDetailsID.getText().toString().trim(),
                            "1", ProductViewHolder.this,
                            true, CartRequest.ADD_TO_CART).sendRequest();
                }
            });

            ivAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Integer quantity;
                    // A count that does not parse counts as 0, so the request then asks for 1.
                    try {
                        quantity = Integer.parseInt(tvCount.getText().toString().trim());
                    } catch (Exception e) {
                        quantity = 0;
                    }
                    quantity++;
                    // Sends the new total, not an increment; tvCount itself only changes when a
                    // successful response updates the model and the row is rebound.
                    new CartRequest(context, activity, URLPaths.ADD_TO_CART,
                            tvProductID.getText().toString().trim(), tvProductDetailsID.getText().toString().trim(),
                            quantity.toString(), ProductViewHolder.this,
                            true, CartRequest.ADD_TO_CART).sendRequest();
                }
            });

            ivRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Integer quantity;
                    try {
                        quantity = Integer.parseInt(tvCount.getText().toString().trim());
                    } catch (Exception e) {
                        quantity = 0;
                    }
                    // At a count of 1 the minus press does nothing, so this control never takes
                    // the quantity below 1.
                    if (quantity > 1) {
                        quantity--;
                        // Sends the decremented total, tagged with the REMOVE_FROM_CART type.
                        new CartRequest(context, activity, URLPaths.ADD_TO_CART,
                                tvProductID.getText().toString().trim(), tvProductDetailsID.getText().toString().trim(),
                                quantity.toString(), ProductViewHolder.this,
                                true, CartRequest.REMOVE_FROM_CART).sendRequest();
                    }
                }
            });

            ivAddWishlist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Adding and removing differ only in the type argument; the icons switch only
                    // when a successful response updates the model.
                    new WishlistRequest(context, activity, URLPaths.ADD_WISHLIST,
                            tvProductID.getText().toString().trim(), ProductViewHolder.this,
                            true, WishlistRequest.ADD_TO_WISHLIST).sendRequest();
                }
            });

            ivRemoveWishlist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new WishlistRequest(context, activity, URLPaths.ADD_WISHLIST,
                            tvProductID.getText().toString().trim(), ProductViewHolder.this,
                            true, WishlistRequest.REMOVE_FROM_WISHLIST).sendRequest();
                }
            });
        }

        @Override
        public void onCartResponse(Boolean success, String productID, String productDetailsID, String quantity) {
            // Only a successful response changes the model, and the view follows through the
            // adapter redraw. A failed one redraws the rows from the unchanged model.
            if(success) {
                updateQuantity(productID, productDetailsID, quantity);
            } else {
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onWishlistResponse(Boolean success, String productID, Integer type) {
            // A failed wishlist response changes nothing, so the icons stay as they were.
            if(success) {
                updateWishlist(productID, type);
            }
        }

    }

    /**
     * Checks every product with the given id, and within each stops at the first variant whose id
     * matches. The break ends only the inner loop, so duplicate product ids in the section are all
     * updated. The quantity string is stored as-is and parsed again at the next bind.
     */
    private void updateQuantity(String productID, String productDetailsID, String quantity) {
        for(int i = 0; i < listSection.size(); i++) {
            Product product = listSection.get(i);
            if (product.getProduct_id().equals(productID)) {
                ArrayList<ProductDetails> productDetailsList = product.getDetails_list();
                for (int j = 0; j < productDetailsList.size(); j++) {
                    ProductDetails productDetails = productDetailsList.get(j);
                    if (productDetails.getProduct_details_id().equals(productDetailsID)) {
                        productDetails.setCart_quantity(quantity);
                        productDetailsList.set(j, productDetails);
                        product.setDetails_list(productDetailsList);
                        listSection.set(i, product);
                        // A full redraw rebinds every row, which also rebuilds every popup.
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
    }

    private void updateWishlist(String productID, Integer type) {
        for(int i = 0; i < listSection.size(); i++) {
            Product product = listSection.get(i);
            if(product.getProduct_id().equals(productID)) {
                // ADD_TO_WISHLIST means the product is now in the wishlist; any other type counts
                // as a removal.
                Boolean inWishlist = (type == WishlistRequest.ADD_TO_WISHLIST);
                // On the wishlist screen a removed product is dropped from the list
                if(inWishlist || !(activity instanceof WishlistActivity)) {
                    product.setInWishlist(inWishlist);
                    listSection.set(i, product);
                } else {
                    listSection.remove(i);
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

}
