/*
 * Builds the shop home screen: onCreateView wires the navigation drawer, shows a shimmer
 * placeholder for each section and sends requests for banners, the customer profile, categories
 * and four dashboard product lists. Each reply comes back through one of this fragment's listener
 * callbacks. That callback fills its section (carousel, category grid, flash-sale row with
 * countdown, product grids, best-seller list) and hides the shimmer, or hides the whole section
 * when the list is empty. Callbacks check mContext, which onAttach sets and onDetach clears, so
 * replies that arrive after detachment are dropped. The cart badge is requested on every resume
 * and redrawn by rebuilding the options menu.
 */
package com.fennotro.ecommerce;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import cn.iwgang.countdownview.CountdownView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.jama.carouselview.CarouselView;
import com.jama.carouselview.CarouselViewListener;
import com.fennotro.BuildConfig;
import com.fennotro.NotificationsActivity;
import com.fennotro.R;
import com.fennotro.data.Convertor;
import com.fennotro.data.Global;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.URLPaths;
import com.fennotro.ecommerce.data.AddViewToLayout;
import com.fennotro.ecommerce.data.Category;
import com.fennotro.ecommerce.data.DashboardType;
import com.fennotro.ecommerce.data.GetBestSellingProducts;
import com.fennotro.ecommerce.data.GetBestSellingProductsListener;
import com.fennotro.ecommerce.data.GetCartCount;
import com.fennotro.ecommerce.data.GetCartCountListener;
import com.fennotro.ecommerce.data.GetCategories;
import com.fennotro.ecommerce.data.GetCategoriesListener;
import com.fennotro.ecommerce.data.GetCustProfile;
import com.fennotro.ecommerce.data.GetCustProfileListener;
import com.fennotro.ecommerce.data.GetFeaturedProducts;
import com.fennotro.ecommerce.data.GetFeaturedProductsListener;
import com.fennotro.ecommerce.data.GetFlashSaleProducts;
import com.fennotro.ecommerce.data.GetFlashSaleProductsListener;
import com.fennotro.ecommerce.data.GetTopProducts;
import com.fennotro.ecommerce.data.GetTopProductsListener;
import com.fennotro.ecommerce.data.MeasurementUnits;
import com.fennotro.ecommerce.data.Product;
import com.fennotro.ecommerce.data.ProductDetails;

import io.github.florent37.shapeofview.shapes.RoundRectView;

import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes itself as the listener to every request it sends, so each response type has its own
 * callback method below. Because of that, each section fills in on its own when its reply arrives.
 */
public class EcommerceFragmentNew extends Fragment implements ServerResponseListener, GetCustProfileListener, GetCategoriesListener,
        GetFlashSaleProductsListener, GetTopProductsListener, GetBestSellingProductsListener, GetFeaturedProductsListener, GetCartCountListener {

    /**
     * Set in onAttach and cleared in onDetach, and used only as an "attached" flag. Every callback
     * returns early while it is null, because requireContext and requireActivity would throw once
     * the fragment is detached.
     */
    private Context mContext;
    /**
     * Last cart count from the server, 0 until the first reply. onCreateOptionsMenu reads it to
     * draw the badge, so a new value appears only after the menu is invalidated.
     */
    private int cart_count = 0;

    private CarouselView carouselView;
    /**
     * Outer layouts hold a whole section with its heading and "view all" control and are hidden
     * when that section has no data. The inner containers (the gl and ll views) hold the item
     * views and swap places with the shimmers.
     */
    private LinearLayout categoriesLayout, flashSaleLayout, topProductsLayout, bestSellersLayout, featuredProductsLayout, llFlashSale, llBestSellers;
    private GridLayout glCategories, glTopProducts, glFeaturedProducts;
    private RoundRectView categoryViewAll, topProductsViewAll, bestSellersViewAll, featuredProductsViewAll;
    private CountdownView countdownView;

    /**
     * One shimmer per section. Each is made visible before its request is sent and hidden in that
     * section's response callback.
     */
    private ShimmerFrameLayout shimmer_slider_layout, shimmer_categories_layout, shimmer_flash_view, shimmer_top_products_view,
            shimmer_best_sellers_view, shimmer_featured_products_view;

    /**
     * Kept so onDestroyView can unregister them. A listener stays null when its section's list was
     * empty, since none is registered then.
     */
    private ViewTreeObserver.OnGlobalLayoutListener categoriesLayoutListener, topProductsLayoutListener, featuredProductsLayoutListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false: the fragment returns the view and the framework
        // attaches it.
        View view = inflater.inflate(R.layout.fragment_ecommerce_new, container, false);

        carouselView = view.findViewById(R.id.carouselView);
        categoriesLayout = view.findViewById(R.id.categoriesLayout);
        categoryViewAll = view.findViewById(R.id.categoryViewAll);
        glCategories = view.findViewById(R.id.glCategories);
        flashSaleLayout = view.findViewById(R.id.flashSaleLayout);
        countdownView = view.findViewById(R.id.countdownView);
        llFlashSale = view.findViewById(R.id.llFlashSale);
        topProductsLayout = view.findViewById(R.id.topProductsLayout);
        topProductsViewAll = view.findViewById(R.id.topProductsViewAll);
        glTopProducts = view.findViewById(R.id.glTopProducts);
        bestSellersLayout = view.findViewById(R.id.bestSellersLayout);
        llBestSellers = view.findViewById(R.id.llBestSellers);
        bestSellersViewAll = view.findViewById(R.id.bestSellersViewAll);
        featuredProductsLayout = view.findViewById(R.id.featuredProductsLayout);
        featuredProductsViewAll = view.findViewById(R.id.featuredProductsViewAll);
        glFeaturedProducts = view.findViewById(R.id.glFeaturedProducts);

        shimmer_slider_layout = view.findViewById(R.id.shimmer_slider_layout);
        shimmer_categories_layout = view.findViewById(R.id.shimmer_categories_layout);
        shimmer_flash_view = view.findViewById(R.id.shimmer_flash_view);
        shimmer_top_products_view = view.findViewById(R.id.shimmer_top_products_view);
        shimmer_best_sellers_view = view.findViewById(R.id.shimmer_best_sellers_view);
        shimmer_featured_products_view = view.findViewById(R.id.shimmer_featured_products_view);

        setHasOptionsMenu(true);

        // The drawer and its navigation view are static fields of EcommerceActivity, so each new
        // view of this fragment replaces the listener set by the previous one.
        EcommerceActivity.nav_drawer_view.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Each entry closes the drawer first and then opens its screen. Ids not listed
                // fall through and do nothing.
                switch (item.getItemId()) {
                    case R.id.nav_cart:
                        EcommerceActivity.drawer_layout.closeDrawer(GravityCompat.START);
                        Intent intentCart = new Intent(requireContext(), CartActivity.class);
                        startActivity(intentCart);
                        break;
                    case R.id.nav_categories:
                        EcommerceActivity.drawer_layout.closeDrawer(GravityCompat.START);
                        Intent intentCategories = new Intent(requireContext(), CategoriesActivity.class);
                        startActivity(intentCategories);
                        break;
                    case R.id.nav_delivery_address:
                        EcommerceActivity.drawer_layout.closeDrawer(GravityCompat.START);
                        Intent intentDeliveryAddress = new Intent(requireContext(), DeliveryAddressList.class);
                        startActivity(intentDeliveryAddress);
                        break;
                    case R.id.nav_notification:
                        EcommerceActivity.drawer_layout.closeDrawer(GravityCompat.START);
                        Intent intentNotifications = new Intent(requireContext(), NotificationsActivity.class);
                        startActivity(intentNotifications);
                        break;
                    case R.id.nav_orders:
                        EcommerceActivity.drawer_layout.closeDrawer(GravityCompat.START);
                        Intent intentOrders = new Intent(requireContext(), OrdersActivity.class);
                        startActivity(intentOrders);
                        break;
                    case R.id.nav_wishlist:
                        EcommerceActivity.drawer_layout.closeDrawer(GravityCompat.START);
                        Intent intentWishlist = new Intent(requireContext(), WishlistActivity.class);
                        startActivity(intentWishlist);
                        break;
                }
                // Returning false tells NavigationView not to mark the tapped item as selected, so
                // no entry stays highlighted after coming back.
                return false;
            }
        });

        // The carousel stays hidden behind its shimmer until parseJSON runs. On an error reply
        // onResponse does nothing, so the shimmer keeps showing.
        shimmer_slider_layout.setVisibility(View.VISIBLE);
        carouselView.setVisibility(View.GONE);

        HashMap<String, String> sliderRequestData = new HashMap<>();
        // The banner request sends an empty parameter map and is started with execute, unlike the
        // other requests. Its reply arrives in onResponse through the ServerResponseListener
        // interface.
        new ServerRequest(requireContext(), requireActivity(), URLPaths.ECOM_BANNER, sliderRequestData, this, false).execute();

        // The profile reply fills the name and picture held in EcommerceActivity's static drawer
        // header fields.
        new GetCustProfile(requireContext(), requireActivity(), this, false).sendRequest();

        shimmer_categories_layout.setVisibility(View.VISIBLE);
        glCategories.setVisibility(View.GONE);
        HashMap<String, String> getCategoriesRequestData = new HashMap<>();
        // The categories reply is handed to loadCategories through onCategoriesResponse.
        new GetCategories(requireContext(), requireActivity(), URLPaths.GET_CATEGORIES, getCategoriesRequestData, this, false).sendRequest();

        // The four dashboard sections each show their shimmer and send their own request here, so
        // they load in parallel with the banner and category requests.
        loadFlashSale();
        loadTopProducts();
        loadBestSellers();
        loadFeaturedProducts();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so the badge catches up after returning from
        // the cart or a product screen.
        new GetCartCount(requireContext(), requireActivity(), this, false).sendRequest();
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first removes items already in the menu, so rebuilding it after
        // invalidateOptionsMenu does not add the cart and search items twice.
        menu.clear();
        inflater.inflate(R.menu.ecommerce_menu, menu);
        MenuItem miCart = menu.findItem(R.id.miCart);
        Convertor convertor = new Convertor();
        // The icon is made anew from cart_count on each rebuild. For example, when
        // onCartCountResponse stores 3 and invalidates the menu, this line runs again and draws
        // the cart icon with 3.
        miCart.setIcon(convertor.convertLayoutToImage(requireContext(), cart_count, R.drawable.ic_outline_shopping_cart_24));
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Search and cart open their screens. The menu item toggles the left drawer, closing it
        // when open and opening it otherwise.
        switch (item.getItemId()) {
            case R.id.miSearch:
                Intent intentProduct = new Intent(requireContext(), SearchActivity.class);
                startActivity(intentProduct);
                break;
            case R.id.miCart:
                Intent intentCart = new Intent(requireContext(), CartActivity.class);
                startActivity(intentCart);
                break;
            case R.id.miMenu:
                DrawerLayout drawer = EcommerceActivity.drawer_layout;
                if (drawer.isDrawerOpen(GravityCompat.START)) {
                    drawer.closeDrawer(GravityCompat.START);
                } else {
                    drawer.openDrawer(GravityCompat.START);
                }
                break;
        }
        // Every case still falls through to the superclass result after starting its action.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fills the category grid with at most 6 cells and pads short lists to whole rows of 3. This
     * mutates the list it is given: the placeholders are added to the caller's list.
     */
    private void loadCategories(ArrayList<Category> categoryList) {
        // An empty list hides the whole category section, and the shimmer is left as it is.
        if (categoryList.size() <= 0) {
            categoriesLayout.setVisibility(View.GONE);
        } else {
            // Lists of 6 or more show only the first 6 cells, but "view all" later passes the full
            // list. Worked examples for shorter lists: 4 gives 4 % 3 = 1, so 2 placeholders are
            // added and 6 cells are shown; 5 gets 1 placeholder, making 6; 2 gets 1, making 3; 3
            // needs none.
            int limit = 6;
            if (categoryList.size() < 6) {
                limit = categoryList.size();
                if (limit % 3 != 0) {
                    // pad with hidden placeholders to fill the last grid row
                    int newSize = 3 - (limit % 3);
                    for (int i = 0; i < newSize; i++) {
                        // Placeholders carry ID "0". That ID is how the loop hides them and how
                        // "view all" filters them out again.
                        categoryList.add(new Category("0", "", ""));
                    }
                    limit = categoryList.size();
                }
            }
            // Clears cells from any earlier reply so a repeated response does not stack a second
            // set.
            glCategories.removeAllViews();
            for (int i = 0; i < limit; i++) {
                // Inflated with a null parent, so the grid supplies the layout params when addView
                // runs. The layout listener below then sizes those params.
                View view = LayoutInflater.from(requireContext()).inflate(R.layout.category_view, null);
                ImageView ivCategoryImage = view.findViewById(R.id.ivCategoryImage);
                TextView tvCategoryName = view.findViewById(R.id.tvCategoryName);
                Category category = categoryList.get(i);
                tvCategoryName.setText(category.getCategoryName());
                Global.loadImage(requireContext(), ivCategoryImage, URLPaths.PRODUCT_IMAGE_PATH + category.getCategoryImage());
                // INVISIBLE rather than GONE: the cell keeps its slot in the grid, so the real
                // cells stay in their row positions.
                if (category.getCategoryID().equals("0")) {
                    view.setVisibility(View.INVISIBLE);
                }

                // Each click listener captures its own category variable from this iteration, so
                // every cell opens its own category.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(requireContext(), CategoryActivity.class);
                        intent.putExtra("CategoryID", category.getCategoryID());
                        intent.putExtra("CategoryName", category.getCategoryName());
                        startActivity(intent);
                    }
                });
                glCategories.addView(view);
            }
            // After each layout pass, every cell is sized to an equal share of the grid. For
            // example, a 900 px wide grid with 3 columns gives 300 px cells. Child index i *
            // columns + j assumes every row and column holds a child, which is what the
            // placeholder padding is meant to provide. The listener stays registered until the view
            // is destroyed, so it runs again on every later layout pass.
            categoriesLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int parentLayoutWidth = glCategories.getWidth();
                    int parentLayoutHeight = glCategories.getHeight();
                    // Integer division drops the remainder. For example, 1000 px over 3 columns
                    // gives 333 px cells, leaving 1 px unused.
                    int childWidth = parentLayoutWidth / glCategories.getColumnCount();
                    int childHeight = parentLayoutHeight / glCategories.getRowCount();
                    for (int i = 0; i < glCategories.getRowCount(); i++) {
                        for (int j = 0; j < glCategories.getColumnCount(); j++) {
                            GridLayout.LayoutParams params = (GridLayout.LayoutParams) glCategories.getChildAt(i * glCategories.getColumnCount() + j).getLayoutParams();
                            // Unchanged sizes are left alone: setting them again requests another layout pass.
                            if (params.width == childWidth && params.height == childHeight) continue;
                            params.width = childWidth;
                            params.height = childHeight;
                            params.setMargins(0, 0, 0, 0);
                            glCategories.getChildAt(i * glCategories.getColumnCount() + j).setLayoutParams(params);
                        }
                    }
                }
            };
            glCategories.getViewTreeObserver().addOnGlobalLayoutListener(categoriesLayoutListener);

            // The placeholders are filtered out so the next screen gets only real categories,
            // including any beyond the first 6 that the grid did not show.
            categoryViewAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(requireContext(), CategoriesActivity.class);
                    ArrayList<Category> newCategoryList = new ArrayList<>();
                    for (Category category : categoryList) {
                        if (!category.getCategoryID().equals("0")) {
                            newCategoryList.add(category);
                        }
                    }
                    intent.putExtra("CategoryList", newCategoryList);
                    startActivity(intent);
                }
            });

            // The grid is shown only after its cells and listener are in place, replacing the
            // shimmer.
            shimmer_categories_layout.setVisibility(View.GONE);
            glCategories.setVisibility(View.VISIBLE);
        }
    }

    private void loadFlashSale() {
        shimmer_flash_view.setVisibility(View.VISIBLE);
        llFlashSale.setVisibility(View.GONE);
        HashMap<String, String> getFlashSaleProductsData = new HashMap<>();
        // All four dashboard requests go to the same URL and differ only in the type value,
        // encrypted by Global.encrypt, and in the helper class that parses the reply.
        getFlashSaleProductsData.put("type", Global.encrypt(DashboardType.FLASH_SALE_PRODUCTS.toString()));
        new GetFlashSaleProducts(requireContext(), requireActivity(), URLPaths.GET_DASHBOARD_DATA, getFlashSaleProductsData, this, false).sendRequest();
    }

    private void loadTopProducts() {
        shimmer_top_products_view.setVisibility(View.VISIBLE);
        glTopProducts.setVisibility(View.GONE);

        HashMap<String, String> getTopProductsData = new HashMap<>();
        getTopProductsData.put("type", Global.encrypt(DashboardType.TOP_PRODUCTS.toString()));
        new GetTopProducts(requireContext(), requireActivity(), URLPaths.GET_DASHBOARD_DATA, getTopProductsData, this, false).sendRequest();
    }

    private void loadBestSellers() {
        shimmer_best_sellers_view.setVisibility(View.VISIBLE);
        llBestSellers.setVisibility(View.GONE);

        HashMap<String, String> getBestSellingProductsData = new HashMap<>();
        getBestSellingProductsData.put("type", Global.encrypt(DashboardType.BEST_SELLING_PRODUCTS.toString()));
        new GetBestSellingProducts(requireContext(), requireActivity(), URLPaths.GET_DASHBOARD_DATA, getBestSellingProductsData, this, false).sendRequest();
    }

    private void loadFeaturedProducts() {
        shimmer_featured_products_view.setVisibility(View.VISIBLE);
        glFeaturedProducts.setVisibility(View.GONE);

        HashMap<String, String> getFeaturedProductsData = new HashMap<>();
        getFeaturedProductsData.put("type", Global.encrypt(DashboardType.FEATURED_PRODUCTS.toString()));
        new GetFeaturedProducts(requireContext(), requireActivity(), URLPaths.GET_DASHBOARD_DATA, getFeaturedProductsData, this, false).sendRequest();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // Error replies are ignored, and so are replies after detachment. In both cases the slider
        // shimmer stays visible.
        if (!isError) {
            if (mContext != null) {
                parseJSON(response);
            }
        }
    }

    private void parseJSON(String response) {
        try {
            // Expects a JSON array of objects, each carrying a "slider_image" string. A missing
            // key or bad JSON throws and skips the carousel setup.
            JSONArray jsonArray = new JSONArray(response);
            ArrayList<String> urls = new ArrayList<String>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                String slider_image = obj.getString("slider_image");
                urls.add(slider_image);
            }
            // An empty array leaves the carousel unconfigured. It is still made visible below.
            if (urls.size() > 0) {
                carouselView.setSize(urls.size());
                CarouselViewListener carouselViewListener = new CarouselViewListener() {
                    @Override
                    public void onBindView(View view, int position) {
                        ImageView sliderImage = view.findViewById(R.id.sliderImage);
                        // Each page bind starts a separate background download from
                        // BuildConfig.SLIDE plus the image name. Pages bound again download again.
                        new DownloadImageTask(sliderImage).execute(BuildConfig.SLIDE + urls.get(position));
                    }
                };
                carouselView.setCarouselViewListener(carouselViewListener);
                carouselView.show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Placed outside the try, so the shimmer gives way to the carousel whether parsing
        // succeeded, failed or found no images.
        shimmer_slider_layout.setVisibility(View.GONE);
        carouselView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCustProfileResponse(String name, String profileImage) {
        if (mContext != null) {
            // Fills the header views held statically by EcommerceActivity. The image URL is
            // BuildConfig.IMAGE_PATH plus the returned file name.
            EcommerceActivity.tvCustomerName.setText(name);
            Global.loadImage(requireContext(), EcommerceActivity.civProfile, BuildConfig.IMAGE_PATH + profileImage);
        }
    }

    @Override
    public void onCategoriesResponse(ArrayList<Category> categoryList) {
        if (mContext != null) {
            loadCategories(categoryList);
        }
    }

    @Override
    public void onFlashSaleProductsResponse(ArrayList<Product> products, Boolean onFlashSale, Date startTime, Date endTime) {
        if (mContext != null) {
            Date currentDate = new Date();
            // The sale shows only when the flag is set, there is at least one product, and the
            // current time lies strictly between start and end. Being exactly at either bound
            // counts as outside.
            if (onFlashSale && products.size() > 0 && currentDate.after(startTime) && currentDate.before(endTime)) {
                // The remaining time drives the countdown. For example, with end at 18:00:00 and
                // now at 17:30:00 it starts at 1,800,000 ms.
                long milliSeconds = endTime.getTime() - currentDate.getTime();
                countdownView.setVisibility(View.VISIBLE);
                countdownView.start(milliSeconds);

                // Clears any cards from an earlier reply so repeated responses do not duplicate
                // the row.
                llFlashSale.removeAllViews();
                for (int i = 0; i < products.size(); i++) {
                    View productItem = LayoutInflater.from(requireContext()).inflate(R.layout.product_view_1, null);
                    ImageView ivProductImage = productItem.findViewById(R.id.ivProductImage);
                    TextView tvProductName = productItem.findViewById(R.id.tvProductName);
                    TextView tvAmount = productItem.findViewById(R.id.tvAmount);
                    LinearLayout llPreviousAmount = productItem.findViewById(R.id.llPreviousAmount);
                    TextView tvPreviousRupee = productItem.findViewById(R.id.tvPreviousRupee);
                    TextView tvPreviousAmount = productItem.findViewById(R.id.tvPreviousAmount);
                    TextView tvProductVariant = productItem.findViewById(R.id.tvProductVariant);
                    TextView tvProductID = productItem.findViewById(R.id.tvProductID);

                    // Both the currency sign and the old price are struck through. They are shown
                    // only when the selected variant has a discount.
                    tvPreviousRupee.setPaintFlags(tvPreviousRupee.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    tvPreviousAmount.setPaintFlags(tvPreviousAmount.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                    Product product = products.get(i);
                    // The product ID is stored as the text of a view in the card, and the card's
                    // click listener reads it back from there.
                    tvProductID.setText(product.getProduct_id());
                    tvProductName.setText(product.getProduct_name());
                    Global.loadImage(requireContext(), ivProductImage, URLPaths.PRODUCT_IMAGE_PATH + product.getImage());

                    ArrayList<ProductDetails> productDetailsList = product.getDetails_list();
                    // Anchored to the variant label, so the list of sizes opens next to it when
                    // the label is tapped.
                    PopupMenu popupMenu = new PopupMenu(requireContext(), tvProductVariant);
                    for (int j = 0; j < productDetailsList.size(); j++) {
                        ProductDetails productDetails = productDetailsList.get(j);
                        // Label format is size, a space, then the unit's short name, the same text
                        // the click listener writes into the label.
                        String variantName = productDetails.getSize() + " " + MeasurementUnits.getShortName(productDetails.getUnit_name());
                        Integer id;
                        try {
                            // A non-numeric detail ID becomes 0. Several such variants then share
                            // item ID 0, which is why the click listener finds the variant by
                            // order rather than by ID.
                            id = Integer.parseInt(productDetails.getProduct_details_id());
                        } catch (Exception e) {
                            id = 0;
                        }
                        // The item's order is set to its list index j, so getOrder in the listener
                        // maps a tapped item straight back to productDetailsList.
                        popupMenu.getMenu().add(Menu.NONE, id, j, variantName);
                    }
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Uses the order from the add call above as the list index.
                            ProductDetails productDetails = productDetailsList.get(item.getOrder());
                            tvProductVariant.setText(productDetails.getSize() + " " + MeasurementUnits.getShortName(productDetails.getUnit_name()));
                            BigDecimal unitPrice;
                            try {
                                // A price or discount that is not a valid number counts as 0, so a
                                // bad discount shows the plain price instead of throwing.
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
                            String amountStr;
                            // compareTo returns -1, 0 or 1, so this branch runs only for a
                            // discount above zero.
                            if (discount.compareTo(BigDecimal.ZERO) == 1) {
                                llPreviousAmount.setVisibility(View.VISIBLE);
                                tvPreviousAmount.setText(unitPrice.stripTrailingZeros().toPlainString());
                                // The discount is a percentage of the unit price, rounded half up
                                // to a whole amount. Examples: 250 at 10 gives 250 − 25 = 225; 199
                                // at 15 gives 199 − 29.85 = 169.15, shown as 169. Dividing by 100
                                // always ends in a finite decimal, so divide needs no scale here.
                                amountStr = unitPrice.subtract(discount.multiply(unitPrice).divide(new BigDecimal(100))).setScale(0, RoundingMode.HALF_UP).toPlainString();
                            } else {
                                // INVISIBLE keeps the old-price row's space, so cards with and
                                // without a discount keep the same height.
                                llPreviousAmount.setVisibility(View.INVISIBLE);
                                tvPreviousAmount.setText("0");
                                // stripTrailingZeros with toPlainString shows 250.00 as 250 and
                                // 1E+3 as 1000.
                                amountStr = unitPrice.stripTrailingZeros().toPlainString();
                            }
                            tvAmount.setText(amountStr);
                            return true;
                        }
                    });
                    // preselect the first variant
                    Integer id;
                    try {
                        // Reads the first variant's ID the same way as the loop above, with 0 for
                        // a non-numeric ID.
                        id = Integer.parseInt(productDetailsList.get(0).getProduct_details_id());
                    } catch (Exception e) {
                        id = 0;
                    }
                    // Performing the item runs the click listener once, so the label and prices
                    // hold the first variant before the user opens the menu.
                    popupMenu.getMenu().performIdentifierAction(id, 0);

                    tvProductVariant.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popupMenu.show();
                        }
                    });

                    productItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(requireContext(), ProductDetailsActivity.class);
                            // Trimmed text of the ID view, which was set from
                            // product.getProduct_id() above.
                            intent.putExtra("ProductID", tvProductID.getText().toString().trim());
                            startActivity(intent);
                        }
                    });
                    llFlashSale.addView(productItem);
                }

                // When the countdown reaches zero the whole flash-sale section is hidden, without
                // a new request.
                countdownView.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
                    @Override
                    public void onEnd(CountdownView cv) {
                        flashSaleLayout.setVisibility(View.GONE);
                    }
                });
            } else {
                // Any of the failed conditions (no sale, no products, outside the time window)
                // hides the entire section.
                flashSaleLayout.setVisibility(View.GONE);
            }
            // Runs in both branches, so the shimmer is always replaced once a reply arrives while
            // attached.
            shimmer_flash_view.setVisibility(View.GONE);
            llFlashSale.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onTopProductsResponse(ArrayList<Product> productList) {
        if (mContext != null) {
            // Up to 6 products fill the grid. Shorter odd-length lists are padded with nulls to an
            // even count: 3 becomes 4 and 5 becomes 6, while 2 and 4 are unchanged.
            if (productList.size() > 0) {
                int limit = 6;
                if (productList.size() < 6) {
                    limit = productList.size();
                    if (limit % 2 != 0) {
                        int newSize = 2 - (limit % 2);
                        for (int i = 0; i < newSize; i++) {
                            // The nulls are appended to the caller's list. The "view all" listener
                            // below removes them again before starting the next screen.
                            productList.add(null);
                        }
                        limit = productList.size();
                    }
                }
                // The count passed is the padded size, so the null entries fall within the range
                // the helper is told to fill.
                AddViewToLayout addViewToLayout = new AddViewToLayout(requireContext(), requireActivity(), glTopProducts, R.layout.product_view_2, limit, productList);
                addViewToLayout.loadData();

                topProductsLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int parentLayoutWidth = glTopProducts.getWidth();
                        int parentLayoutHeight = glTopProducts.getHeight();
                        // Same equal-share sizing as the category grid. For example, 720 px over 2
                        // columns gives 360 px cells, and 1200 px over 3 rows gives 400 px.
                        int childWidth = parentLayoutWidth / glTopProducts.getColumnCount();
                        int childHeight = parentLayoutHeight / glTopProducts.getRowCount();
                        for (int i = 0; i < glTopProducts.getRowCount(); i++) {
                            for (int j = 0; j < glTopProducts.getColumnCount(); j++) {
                                GridLayout.LayoutParams params = (GridLayout.LayoutParams) glTopProducts.getChildAt(i * glTopProducts.getColumnCount() + j).getLayoutParams();
                                // Unchanged sizes are left alone: setting them again requests another layout pass.
                                if (params.width == childWidth && params.height == childHeight) continue;
                                params.width = childWidth;
                                params.height = childHeight;
                                params.setMargins(0, 0, 0, 0);
                                glTopProducts.getChildAt(i * glTopProducts.getColumnCount() + j).setLayoutParams(params);
                            }
                        }
                    }
                };
                glTopProducts.getViewTreeObserver().addOnGlobalLayoutListener(topProductsLayoutListener);

                topProductsViewAll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(requireContext(), ProductsActivity.class);
                        // The title comes from string resources, so the next screen shows the
                        // section's name in the current locale.
                        intent.putExtra("Title", getResources().getString(R.string.top_products));
                        ArrayList<Product> newProductsList = new ArrayList<>();
                        // Skips the null padding so only real products are sent, including those
                        // beyond the first 6.
                        for (Product product : productList) {
                            if (product != null) {
                                newProductsList.add(product);
                            }
                        }
                        intent.putExtra("ProductList", newProductsList);
                        startActivity(intent);
                    }
                });
            } else {
                // An empty list hides the whole section. The lines after this still swap the
                // shimmer for the empty grid.
                topProductsLayout.setVisibility(View.GONE);
            }
            shimmer_top_products_view.setVisibility(View.GONE);
            glTopProducts.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBestSellingProductsResponse(ArrayList<Product> productList) {
        if (mContext != null) {
            if (productList.size() > 0) {
                // At most 4 items, with no padding: this section fills a LinearLayout rather than
                // a grid, and no layout listener is registered for it.
                int limit = 4;
                if (productList.size() < 4) {
                    limit = productList.size();
                }
                AddViewToLayout addViewToLayout = new AddViewToLayout(requireContext(), requireActivity(), llBestSellers, R.layout.product_view_3, limit, productList);
                addViewToLayout.loadData();

                bestSellersViewAll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(requireContext(), ProductsActivity.class);
                        intent.putExtra("Title", getResources().getString(R.string.weekly_best_sellers));
                        // The full, unpadded list is sent, including items beyond the 4 shown.
                        intent.putExtra("ProductList", productList);
                        startActivity(intent);
                    }
                });
            } else {
                bestSellersLayout.setVisibility(View.GONE);
            }
            shimmer_best_sellers_view.setVisibility(View.GONE);
            llBestSellers.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onFeaturedProductsResponse(ArrayList<Product> productList) {
        if (mContext != null) {
            if (productList.size() > 0) {
                // At most 4 products. Shorter odd-length lists get one null so the grid has an
                // even count: 1 becomes 2 and 3 becomes 4.
                int limit = 4;
                if (productList.size() < 4) {
                    limit = productList.size();
                    if (limit % 2 != 0) {
                        int newSize = 2 - (limit % 2);
                        for (int i = 0; i < newSize; i++) {
                            productList.add(null);
                        }
                        limit = productList.size();
                    }
                }
                AddViewToLayout addViewToLayout = new AddViewToLayout(requireContext(), requireActivity(), glFeaturedProducts, R.layout.product_view_2, limit, productList);
                addViewToLayout.loadData();

                // Same resizing as the top-products grid, but against the featured grid. It stays
                // registered until onDestroyView.
                featuredProductsLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int parentLayoutWidth = glFeaturedProducts.getWidth();
                        int parentLayoutHeight = glFeaturedProducts.getHeight();
                        int childWidth = parentLayoutWidth / glFeaturedProducts.getColumnCount();
                        int childHeight = parentLayoutHeight / glFeaturedProducts.getRowCount();
                        for (int i = 0; i < glFeaturedProducts.getRowCount(); i++) {
                            for (int j = 0; j < glFeaturedProducts.getColumnCount(); j++) {
                                GridLayout.LayoutParams params = (GridLayout.LayoutParams) glFeaturedProducts.getChildAt(i * glFeaturedProducts.getColumnCount() + j).getLayoutParams();
                                // Unchanged sizes are left alone: setting them again requests another layout pass.
                                if (params.width == childWidth && params.height == childHeight) continue;
                                params.width = childWidth;
                                params.height = childHeight;
                                params.setMargins(0, 0, 0, 0);
                                glFeaturedProducts.getChildAt(i * glFeaturedProducts.getColumnCount() + j).setLayoutParams(params);
                            }
                        }
                    }
                };
                glFeaturedProducts.getViewTreeObserver().addOnGlobalLayoutListener(featuredProductsLayoutListener);

                featuredProductsViewAll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(requireContext(), ProductsActivity.class);
                        intent.putExtra("Title", getResources().getString(R.string.featured_products));
                        ArrayList<Product> newProductsList = new ArrayList<>();
                        // Drops the padding nulls before passing the list on.
                        for (Product product : productList) {
                            if (product != null) {
                                newProductsList.add(product);
                            }
                        }
                        intent.putExtra("ProductList", newProductsList);
                        startActivity(intent);
                    }
                });
            } else {
                // With no featured products the section is hidden. The shimmer swap below still
                // runs.
                featuredProductsLayout.setVisibility(View.GONE);
            }
            shimmer_featured_products_view.setVisibility(View.GONE);
            glFeaturedProducts.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCartCountResponse(Integer count) {
        if (mContext != null) {
            // Stored before invalidating, because the menu rebuild reads cart_count to draw the
            // badge.
            cart_count = count;
            // Invalidating the menu makes the activity call onCreateOptionsMenu again, which
            // redraws the cart icon with the new count.
            requireActivity().invalidateOptionsMenu();
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing this turns every later response callback into a no-op for this instance.
        mContext = null;
    }

    @Override
    public void onDestroyView() {
        // Unregisters the three grid listeners before the views go away, so none of them runs
        // again on views that are being torn down.
        removeLayoutListener(glCategories, categoriesLayoutListener);
        removeLayoutListener(glTopProducts, topProductsLayoutListener);
        removeLayoutListener(glFeaturedProducts, featuredProductsLayoutListener);
        // Nulled so a later view of this fragment starts without listeners from the previous one,
        // and so removal cannot run twice on them.
        categoriesLayoutListener = topProductsLayoutListener = featuredProductsLayoutListener = null;
        super.onDestroyView();
    }

    /**
     * Does nothing for a null listener, which happens when that section's list was empty or its
     * reply never arrived.
     */
    private void removeLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        if (listener != null) {
            // The view's observer: a listener added before the view was attached has been merged into it.
            view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView imageView;

        public DownloadImageTask(ImageView imageView) {
            this.imageView = imageView;
        }

        /**
         * Only the first URL is used. Any failure, including a bad URL, a network error or
         * undecodable data, is printed and leaves the result null.
         */
        protected Bitmap doInBackground(String... urls) {
            String url = urls[0];
            Bitmap bitmap = null;
            try {
                URL urlConnection = new URL(url);
                // FirebasePerfUrlConnection.openStream opens the URL so Firebase Performance
                // records the request. Try-with-resources closes the stream after decoding.
                try (InputStream input = FirebasePerfUrlConnection.openStream(urlConnection)) {
                    bitmap = BitmapFactory.decodeStream(input);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        /**
         * Runs on the main thread. A null bitmap from a failed download is passed through and
         * clears the image.
         */
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // Skipped after detachment, the same mContext check the response callbacks use.
            if (mContext != null) {
                imageView.setImageBitmap(result);
            }
        }
    }
}
