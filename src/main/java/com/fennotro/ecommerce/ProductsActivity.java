/*
 * Shows a list of products, passed in through the launching Intent, as a two-column grid with no
 * paging. onCreate first shows the shimmer placeholder and hides the list. It calls loadProducts
 * only when both the "Title" and "ProductList" extras are present. loadProducts builds a
 * MultiViewAdapter with one ListSection holding every product, then swaps the shimmer for the
 * list. If either extra is missing, the shimmer stays on screen and no adapter is ever attached.
 */
package com.fennotro.ecommerce;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.R;
import com.fennotro.ecommerce.data.Product;
import com.fennotro.ecommerce.data.ProductBinder;

import java.util.ArrayList;

import mva2.adapter.ListSection;
import mva2.adapter.MultiViewAdapter;

public class ProductsActivity extends AppCompatActivity {

    private ShimmerFrameLayout shimmer_products_view;
    private RecyclerView rvProducts;

    private MultiViewAdapter adapter;
    private ListSection<Product> listSection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_products);

        getSupportActionBar().setTitle(R.string.products);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        rvProducts = findViewById(R.id.rvProducts);

        shimmer_products_view = findViewById(R.id.shimmer_products_view);

        // The placeholder stays visible until loadProducts finishes building the list.
        shimmer_products_view.setVisibility(View.VISIBLE);
        rvProducts.setVisibility(View.GONE);

        Intent intent = getIntent();
        // Both extras are required; with only one of them, nothing is loaded and the title remains
        // the default products string.
        if (intent.hasExtra("Title") && intent.hasExtra("ProductList")) {
            getSupportActionBar().setTitle(intent.getStringExtra("Title"));
            // The cast checks only that the extra is an ArrayList; the element type is unchecked
            // here and only matters once the binder reads the items.
            ArrayList<Product> products = (ArrayList<Product>) intent.getSerializableExtra("ProductList");
            loadProducts(products);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow in the action bar acts exactly like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    private void loadProducts(ArrayList<Product> products) {
        adapter = new MultiViewAdapter();
        rvProducts.setAdapter(adapter);

        // The grid has two columns, and the adapter's span lookup decides how many of them each
        // item spans.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        layoutManager.setSpanSizeLookup(adapter.getSpanSizeLookup());
        rvProducts.setHasFixedSize(true);
        rvProducts.setLayoutManager(layoutManager);

        listSection = new ListSection<>();

        // The whole list is added in one call, since this screen has no later pages to append.
        listSection.addAll(products);

        adapter.registerItemBinders(new ProductBinder(ProductsActivity.this, ProductsActivity.this, R.layout.product_view_2, adapter, listSection));
        // This keeps the adapter's span calculations on the same column count (2) as the layout
        // manager; if the two differed, items would be laid out with the wrong widths.
        adapter.setSpanCount(layoutManager.getSpanCount());
        adapter.addSection(listSection);

        // Every kind of data change invalidates item decorations, so offsets computed for old
        // positions are recalculated after items move, appear or disappear.
        adapter.registerAdapterDataObserver(
                new RecyclerView.AdapterDataObserver() {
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

        // The list replaces the placeholder only after the adapter, section and observer are all
        // in place.
        rvProducts.setVisibility(View.VISIBLE);
        shimmer_products_view.setVisibility(View.GONE);

    }
}
