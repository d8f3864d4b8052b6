/*
 * Shows one sub-category: a row of brand tiles and a two-column product grid that loads page by
 * page. onCreate reads the sub-category from the launching intent, then sends two independent
 * requests: one for the brands, answered in onResponse, and one for the product count, answered in
 * onCountResponse. The count response sets total_size and triggers the first product page.
 * onProductsResponse builds the grid on that page and appends later ones. offset, total_size and
 * listSection are shared between these callbacks and decide both the next request's start and when
 * paging stops.
 */
package com.fennotro.ecommerce;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.R;
import com.fennotro.data.Global;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.URLPaths;
import com.fennotro.ecommerce.data.Brand;
import com.fennotro.ecommerce.data.GetProducts;
import com.fennotro.ecommerce.data.GetProductsCount;
import com.fennotro.ecommerce.data.GetProductsCountListener;
import com.fennotro.ecommerce.data.GetProductsListener;
import com.fennotro.ecommerce.data.Product;
import com.fennotro.ecommerce.data.ProductBinder;
import com.fennotro.ecommerce.data.ProductType;
import com.fennotro.ecommerce.data.SubCategory;
import com.fennotro.views.EmptyRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import mva2.adapter.ListSection;
import mva2.adapter.MultiViewAdapter;
import mva2.adapter.util.InfiniteLoadingHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubCategoryActivity extends AppCompatActivity implements ServerResponseListener, GetProductsCountListener, GetProductsListener {

    /**
     * offset is the number of products already held and is sent as the next page's start.
     * total_size is the server's product count and caps paging. Both start at 0, so the first
     * products response is treated as the first page.
     */
    private int offset = 0, total_size = 0;
    private InfiniteLoadingHelper infiniteLoadingHelper;

    private LinearLayout llBrands;
    private EmptyRecyclerView rvProducts;
    private MultiViewAdapter adapter;
    /**
     * Starts empty and is replaced by a fresh section when the first page arrives; later pages are
     * appended to that replacement.
     */
    private ListSection<Product> listSection = new ListSection<>();
    private RelativeLayout empty_view;
    private ShimmerFrameLayout shimmer_products_view;

    /**
     * Stays "0" when the activity is opened without a SubCategory extra, and in that case no
     * request is sent at all.
     */
    private String sub_category_id = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_category);
        getSupportActionBar().setTitle(R.string.sub_category);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        llBrands = findViewById(R.id.llBrands);
        rvProducts = findViewById(R.id.rvProducts);
        shimmer_products_view = findViewById(R.id.shimmer_products_view);
        empty_view = findViewById(R.id.empty_view);
        rvProducts.setEmptyView(empty_view);

        Intent intent = getIntent();
        if(intent.hasExtra("SubCategory")) {
            SubCategory subCategory = (SubCategory) intent.getSerializableExtra("SubCategory");
            sub_category_id = subCategory.getSubCategoryID();
            getSupportActionBar().setTitle(subCategory.getSubCategoryName());

            HashMap<String, String> data = new HashMap<>();
            data.put("sub_category_id", Global.encrypt(subCategory.getSubCategoryID()));
            // Brands are fetched alongside the products. This activity is the listener, so the
            // reply lands in onResponse and is parsed as a brand array.
            new ServerRequest(this, this, URLPaths.GET_BRANDS, data, this, false).execute();

            // Starts the product side: the count first, then the first page.
            refreshLayout();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar up arrow behaves like the back button and leaves this screen.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    private void addBrand(ArrayList<Brand> brands) {
        // Clearing first means each brand reply replaces the row instead of adding to it.
        llBrands.removeAllViews();
        for(int i = 0; i < brands.size(); i++) {
            View brand_view = LayoutInflater.from(this).inflate(R.layout.brand_view, null);

            ImageView ivBrandImage = brand_view.findViewById(R.id.ivBrandImage);
            TextView tvBrandName = brand_view.findViewById(R.id.tvBrandName);

            Brand brand = brands.get(i);
            tvBrandName.setText(brand.getBrandName());
            Global.loadImage(this, ivBrandImage, URLPaths.PRODUCT_IMAGE_PATH + brand.getBrandImage());

            // Each tile opens BrandActivity with its own Brand object passed under the "Brand"
            // extra.
            brand_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SubCategoryActivity.this, BrandActivity.class);
                    intent.putExtra("Brand", brand);
                    startActivity(intent);
                }
            });

            llBrands.addView(brand_view);
        }
    }

    /**
     * Shows the shimmer placeholder in place of the grid until the first products page arrives;
     * onProductsResponse reverses this.
     */
    private void refreshLayout() {
        shimmer_products_view.setVisibility(View.VISIBLE);
        rvProducts.setVisibility(View.GONE);

        // The count is requested before any page because onCountResponse must set total_size
        // before onProductsResponse compares against it.
        GetProductsCount getProductsCount = new GetProductsCount(this, this, ProductType.SUB_CATEGORY.toString(), sub_category_id, this, false);
        getProductsCount.sendRequest();
    }

    /**
     * Requests the page starting at the current offset. Each value is passed through
     * Global.encrypt before sending, the same as the brand request.
     */
    private void loadProducts() {
        HashMap<String, String> data = new HashMap<>();
        data.put("id", Global.encrypt(sub_category_id));
        data.put("type", Global.encrypt(ProductType.SUB_CATEGORY.toString()));
        data.put("offset", Global.encrypt(String.valueOf(offset)));
        new GetProducts(this, this, URLPaths.GET_PRODUCTS, data, this, false).sendRequest();
    }

    private void addMoreItems() {
        // Stops asking the server for more once every counted product is held, even if the scroll
        // helper asks again.
        if (listSection.size() < total_size) {
            loadProducts();
        }
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            parseJSON(response);
        }
    }

    /**
     * Expects a JSON array of objects with brand_id, brand_name and brand_img. A parse failure
     * stops the loop, but the brands read up to that point are still shown because addBrand runs
     * after the catch. A reply that is not an array shows an empty row.
     */
    private void parseJSON(String response) {
        ArrayList<Brand> brands = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(response);
            for(int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                String brand_id = object.getString("brand_id");
                String brand_name = object.getString("brand_name");
                String brand_img = object.getString("brand_img");
                Brand brand = new Brand(brand_id, brand_name, brand_img);
                brands.add(brand);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        addBrand(brands);
    }

    @Override
    public void onCountResponse(Integer count) {
        // Must be set before loadProducts runs, because the first page's paging check reads
        // total_size.
        total_size = count;
        loadProducts();
    }

    @Override
    public void onProductsResponse(ArrayList<Product> products) {
        // First page sets up the adapter and paging; later pages are appended
        if (offset == 0) {
            adapter = new MultiViewAdapter();
            rvProducts.setAdapter(adapter);

            // Two columns. The adapter's span lookup lets its item types decide how many columns
            // each one takes, and setSpanCount keeps the adapter's grid width equal to 2.
            final GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
            gridLayoutManager.setSpanSizeLookup(adapter.getSpanSizeLookup());
            rvProducts.setHasFixedSize(true);
            rvProducts.setLayoutManager(gridLayoutManager);
            listSection = new ListSection<>();
            listSection.addAll(products);

            adapter.registerItemBinders(new ProductBinder(this, this, R.layout.product_view_2, adapter, listSection));

            adapter.setSpanCount(gridLayoutManager.getSpanCount());
            adapter.addSection(listSection);

            // Called by the helper when the user scrolls to the end; addMoreItems decides whether
            // a request is actually sent.
            infiniteLoadingHelper = new InfiniteLoadingHelper(rvProducts, R.layout.item_loading) {
                @Override
                public void onLoadNextPage(int page) {
                    addMoreItems();
                }
            };

            adapter.setInfiniteLoadingHelper(infiniteLoadingHelper);

            // Any change to the data makes the list recompute item decorations, so spacing follows
            // items whose positions shifted after inserts, removals or moves.
            adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    rvProducts.invalidateItemDecorations();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    super.onItemRangeChanged(positionStart, itemCount);
                    rvProducts.invalidateItemDecorations();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                    super.onItemRangeChanged(positionStart, itemCount, payload);
                    rvProducts.invalidateItemDecorations();
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    super.onItemRangeInserted(positionStart, itemCount);
                    rvProducts.invalidateItemDecorations();
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    super.onItemRangeRemoved(positionStart, itemCount);
                    rvProducts.invalidateItemDecorations();
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    super.onItemRangeMoved(fromPosition, toPosition, itemCount);
                    rvProducts.invalidateItemDecorations();
                }
            });
        } else {
            // Later pages are appended to the same section. The helper is told the current page
            // finished, which clears its loading state, and the adapter is refreshed.
            listSection.addAll(products);
            infiniteLoadingHelper.markCurrentPageLoaded();
            adapter.notifyDataSetChanged();
        }
        // Example: with a count of 25 and pages of 10, offsets go 0, 10, 20. After the third page,
        // offset is 25, which meets total_size and stops paging.
        offset = listSection.size();

        rvProducts.setVisibility(View.VISIBLE);
        shimmer_products_view.setVisibility(View.GONE);

        // The loading footer is removed once the loaded size reaches the count or a page comes back empty.
        // addMoreItems separately stops requesting once the size reaches total_size.
        if(offset >= total_size || products.isEmpty()) {
            infiniteLoadingHelper.markAllPagesLoaded();
        }
    }
}
