/*
 * Lists the products of one brand in a two-column grid with infinite scrolling. onCreate reads the
 * brand from the intent and calls refreshLayout, which first asks for the product count;
 * onCountResponse stores it and loads the first page, and each page request sends the current
 * offset. onProductsResponse builds the adapter, section and loading helper for the first page
 * (offset 0) and appends later pages, then sets offset to the number of items held. The helper's
 * next-page callback goes through addMoreItems, which requests more only while fewer items than
 * the count are loaded. A shimmer placeholder shows until the first page arrives.
 */
package com.fennotro.ecommerce;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.R;
import com.fennotro.data.Global;
import com.fennotro.data.URLPaths;
import com.fennotro.ecommerce.data.Brand;
import com.fennotro.ecommerce.data.GetProducts;
import com.fennotro.ecommerce.data.GetProductsCount;
import com.fennotro.ecommerce.data.GetProductsCountListener;
import com.fennotro.ecommerce.data.GetProductsListener;
import com.fennotro.ecommerce.data.Product;
import com.fennotro.ecommerce.data.ProductBinder;
import com.fennotro.ecommerce.data.ProductType;
import com.fennotro.views.EmptyRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import mva2.adapter.ListSection;
import mva2.adapter.MultiViewAdapter;
import mva2.adapter.util.InfiniteLoadingHelper;

public class BrandActivity extends AppCompatActivity implements GetProductsCountListener, GetProductsListener {

    private ShimmerFrameLayout shimmer_products_view;
    private EmptyRecyclerView rvProducts;
    private RelativeLayout empty_view;

    private MultiViewAdapter adapter;
    private InfiniteLoadingHelper infiniteLoadingHelper;
    /**
     * offset is the number of products already in listSection and is sent as the start of the next
     * page; total_size is the server's count for this brand.
     */
    private int offset = 0, total_size = 0;
    private ListSection<Product> listSection = new ListSection<>();
    /**
     * Without a Brand extra no request is made and the shimmer stays visible.
     */
    private String brand_id = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brand);

        getSupportActionBar().setTitle(R.string.brand);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        rvProducts = findViewById(R.id.rvProducts);
        shimmer_products_view = findViewById(R.id.shimmer_products_view);
        shimmer_products_view.setVisibility(View.VISIBLE);
        rvProducts.setVisibility(View.GONE);

        empty_view = findViewById(R.id.empty_view);
        rvProducts.setEmptyView(empty_view);

        Intent intent = getIntent();
        if (intent.hasExtra("Brand")) {
            Brand brand = (Brand) intent.getSerializableExtra("Brand");
            brand_id = brand.getBrandID();
            getSupportActionBar().setTitle(brand.getBrandName());

            refreshLayout();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Fetches the count, which then triggers the first page load; the first-page setup in
     * onProductsResponse runs only while offset is 0.
     */
    private void refreshLayout() {
        shimmer_products_view.setVisibility(View.VISIBLE);
        rvProducts.setVisibility(View.GONE);
        new GetProductsCount(this, this, ProductType.BRAND.toString(), brand_id, this, false).sendRequest();
    }

    private void loadProducts() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("id", Global.encrypt(brand_id));
        hashMap.put("type", Global.encrypt(ProductType.BRAND.toString()));
        hashMap.put("offset", Global.encrypt(String.valueOf(offset)));
        // The offset is sent as encrypted text like the other values; how many products a page
        // holds is set by the server.
        new GetProducts(this, this, URLPaths.GET_PRODUCTS, hashMap, this, false).sendRequest();
    }

    private void addMoreItems() {
        // Stops requests once everything is loaded, e.g. 20 loaded of a count of 20 sends nothing.
        if (listSection.size() < total_size) {
            loadProducts();
        }
    }

    @Override
    public void onCountResponse(Integer response) {
        // The count is stored before the first page loads so the end-of-paging check in
        // onProductsResponse compares against it.
        total_size = response;
        loadProducts();
    }

    @Override
    public void onProductsResponse(ArrayList<Product> productList) {
        // First page: builds the adapter, grid and loading helper, replacing the section created
        // at field initialisation.
        if (offset == 0) {
            adapter = new MultiViewAdapter();
            rvProducts.setAdapter(adapter);
            GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
            // The adapter's span lookup lets it decide how many of the two columns each item
            // takes.
            layoutManager.setSpanSizeLookup(adapter.getSpanSizeLookup());
            rvProducts.setHasFixedSize(true);
            rvProducts.setLayoutManager(layoutManager);

            listSection = new ListSection<>();
            listSection.addAll(productList);
            adapter.registerItemBinders(new ProductBinder(this, this, R.layout.product_view_2, adapter, listSection));

            adapter.setSpanCount(layoutManager.getSpanCount());
            adapter.addSection(listSection);

            infiniteLoadingHelper = new InfiniteLoadingHelper(rvProducts, R.layout.item_loading) {
                @Override
                public void onLoadNextPage(int page) {
                    addMoreItems();
                }
            };

            adapter.setInfiniteLoadingHelper(infiniteLoadingHelper);

            // Every kind of data change invalidates the item decorations so their spacing is
            // recomputed as items are added, removed or moved.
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
                public void onItemRangeChanged(int positionStart, int itemCount, @Nullable Object payload) {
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
            // Later pages are appended; marking the page loaded lets the helper ask for the next
            // one on further scrolling.
            listSection.addAll(productList);
            infiniteLoadingHelper.markCurrentPageLoaded();
            adapter.notifyDataSetChanged();
        }
        // Example: a first page of 10 with a count of 25 sets offset to 10, so the next request
        // starts at 10; once 25 are held, 25 >= 25 ends paging.
        offset = listSection.size();
        rvProducts.setVisibility(View.VISIBLE);
        shimmer_products_view.setVisibility(View.GONE);

        // Paging ends once the loaded size reaches the count or a page comes back empty. A count of
        // 0 with an empty first page ends it at once and shows the empty view.
        if (offset >= total_size || productList.isEmpty()) {
            infiniteLoadingHelper.markAllPagesLoaded();
        }
    }
}
