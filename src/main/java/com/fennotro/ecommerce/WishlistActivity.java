/*
 * Shows the user's wishlist as a two-column product grid from a single request with no paging.
 * onCreate shows the shimmer placeholder and sends the request. onProductsResponse hands the list
 * to loadProducts, which builds a new adapter and section and then swaps the placeholder for the
 * grid. Each response replaces the whole grid rather than adding to it.
 */
package com.fennotro.ecommerce;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.R;
import com.fennotro.data.URLPaths;
import com.fennotro.ecommerce.data.GetProducts;
import com.fennotro.ecommerce.data.GetProductsListener;
import com.fennotro.ecommerce.data.Product;
import com.fennotro.ecommerce.data.ProductBinder;
import com.fennotro.views.EmptyRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import mva2.adapter.ListSection;
import mva2.adapter.MultiViewAdapter;

public class WishlistActivity extends AppCompatActivity implements GetProductsListener {

    private EmptyRecyclerView rvProducts;
    private MultiViewAdapter adapter;
    private ListSection<Product> listSection;
    private RelativeLayout empty_view;
    private ShimmerFrameLayout shimmer_products_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wishlist);
        getSupportActionBar().setTitle(R.string.my_wishlist);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        rvProducts = findViewById(R.id.rvProducts);
        shimmer_products_view = findViewById(R.id.shimmer_products_view);
        empty_view = findViewById(R.id.empty_view);
        rvProducts.setEmptyView(empty_view);

        refreshLayout();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    private void refreshLayout() {
        shimmer_products_view.setVisibility(View.VISIBLE);
        // The grid stays hidden behind the shimmer until loadProducts has built it.
        rvProducts.setVisibility(View.GONE);

        HashMap<String, String> data = new HashMap<>();
        // The request carries no parameters; the map is sent empty.
        new GetProducts(this, this, URLPaths.WISHLIST_PRODUCTS, data, this, false).sendRequest();
    }

    @Override
    public void onProductsResponse(ArrayList<Product> products) {
        loadProducts(products);
    }

    /**
     * A new adapter and section are built on every call, so calling it again discards the previous
     * items instead of appending.
     */
    private void loadProducts(ArrayList<Product> products) {
        adapter = new MultiViewAdapter();
        rvProducts.setAdapter(adapter);

        final GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        // The grid width is 2. The adapter's span lookup and setSpanCount together let each item
        // type choose how many of those columns it spans.
        gridLayoutManager.setSpanSizeLookup(adapter.getSpanSizeLookup());
        rvProducts.setHasFixedSize(true);
        rvProducts.setLayoutManager(gridLayoutManager);
        listSection = new ListSection<>();
        listSection.addAll(products);

        adapter.registerItemBinders(new ProductBinder(this, this, R.layout.product_view_2, adapter, listSection));

        adapter.setSpanCount(gridLayoutManager.getSpanCount());
        adapter.addSection(listSection);

        // Recomputes item decorations after any data change, so spacing follows items whose
        // positions shift.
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

        // The swap happens only after the adapter is in place, so the grid is never shown before
        // its data is set.
        rvProducts.setVisibility(View.VISIBLE);
        shimmer_products_view.setVisibility(View.GONE);
    }
}
