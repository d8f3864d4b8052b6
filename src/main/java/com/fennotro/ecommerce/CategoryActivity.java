/*
 * Shows one category's sub-categories as a tappable row list and its products as a paged
 * two-column grid. When the intent carries both category extras, onCreate requests the
 * sub-categories and, through refreshLayout, the product count. The count response stores the
 * total and requests the first product page. Each products response either builds the grid (first
 * page) or appends to it (later pages), then moves offset to the number of products held. The
 * infinite-loading helper asks for more pages through addMoreItems until offset reaches the count.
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

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.R;
import com.fennotro.data.Global;
import com.fennotro.data.URLPaths;
import com.fennotro.ecommerce.data.GetProducts;
import com.fennotro.ecommerce.data.GetProductsCount;
import com.fennotro.ecommerce.data.GetProductsCountListener;
import com.fennotro.ecommerce.data.GetProductsListener;
import com.fennotro.ecommerce.data.GetSubCategories;
import com.fennotro.ecommerce.data.GetSubCategoriesListener;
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

public class CategoryActivity extends AppCompatActivity implements GetSubCategoriesListener, GetProductsCountListener, GetProductsListener {

    private LinearLayout llSubCategory;
    private EmptyRecyclerView rvProducts;
    private RelativeLayout empty_view;
    private ShimmerFrameLayout shimmer_products_view, shimmer_sub_category_view;

    /**
     * offset is both the next request's starting position and the number of products held;
     * total_size holds the count returned by the server.
     */
    private int offset = 0, total_size = 0;
    private MultiViewAdapter adapter;
    private InfiniteLoadingHelper infiniteLoadingHelper;
    private ListSection<Product> listSection = new ListSection<>();
    /**
     * Stays "0" unless the intent supplies a category id.
     */
    private String category_id = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);

        getSupportActionBar().setTitle(R.string.category);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        llSubCategory = findViewById(R.id.llSubCategory);
        rvProducts = findViewById(R.id.rvProducts);
        shimmer_products_view = findViewById(R.id.shimmer_products_view);
        shimmer_sub_category_view = findViewById(R.id.shimmer_sub_category_view);
        empty_view = findViewById(R.id.empty_view);

        rvProducts.setEmptyView(empty_view);

        Intent intent = getIntent();
        // Both extras are required; without them no request is sent, and the title and both
        // shimmers stay as the layout set them.
        if (intent.hasExtra("CategoryID") && intent.hasExtra("CategoryName")) {
            category_id = intent.getStringExtra("CategoryID");
            String category_name = intent.getStringExtra("CategoryName");

            getSupportActionBar().setTitle(category_name);

            shimmer_sub_category_view.setVisibility(View.VISIBLE);
            llSubCategory.setVisibility(View.GONE);
            HashMap<String, String> data = new HashMap<>();
            // The id is encrypted before it goes into the request map, as every request parameter
            // in this class is.
            data.put("category_id", Global.encrypt(category_id));
            new GetSubCategories(this, this, URLPaths.GET_SUB_CATEGORIES, data, this, false).sendRequest();

            // Sub-categories and the product count are requested one after the other without
            // waiting, so either response may arrive first; each fills only its own part of the
            // screen.
            refreshLayout();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    private void addSubCategories(ArrayList<SubCategory> subCategories) {
        // Clears earlier rows so a repeated response replaces the list instead of adding to it.
        llSubCategory.removeAllViews();

        for (int i = 0; i < subCategories.size(); i++) {
            View rowView = LayoutInflater.from(this).inflate(R.layout.sub_category_view_1, null);

            ImageView ivSubCategoryImage = rowView.findViewById(R.id.ivSubCategoryImage);
            TextView tvSubCategoryName = rowView.findViewById(R.id.tvSubCategoryName);

            SubCategory subCategory = subCategories.get(i);

            tvSubCategoryName.setText(subCategory.getSubCategoryName());
            Global.loadImage(this, ivSubCategoryImage, URLPaths.PRODUCT_IMAGE_PATH + subCategory.getSubCategoryImage());

            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(CategoryActivity.this, SubCategoryActivity.class);
                    // Each click listener captures the SubCategory of its own loop pass and passes
                    // it whole to the next screen.
                    intent.putExtra("SubCategory", subCategory);
                    startActivity(intent);
                }
            });

            llSubCategory.addView(rowView);
        }

        // The shimmer is swapped for the row list only after all rows are added; with an empty
        // list the container is shown empty.
        shimmer_sub_category_view.setVisibility(View.GONE);
        llSubCategory.setVisibility(View.VISIBLE);
    }

    private void refreshLayout() {
        shimmer_products_view.setVisibility(View.VISIBLE);
        rvProducts.setVisibility(View.GONE);
        // Only the count is requested here; the first page is requested once the count arrives, in
        // onCountResponse.
        new GetProductsCount(this, this, ProductType.CATEGORY.toString(), category_id, this, false).sendRequest();
    }

    private void loadProducts() {
        HashMap<String, String> data = new HashMap<>();
        data.put("id", Global.encrypt(category_id));
        data.put("type", Global.encrypt(ProductType.CATEGORY.toString()));
        // The offset sent is the number of products already held, so each page starts right after
        // the last one received.
        data.put("offset", Global.encrypt(String.valueOf(offset)));
        new GetProducts(this, this, URLPaths.GET_PRODUCTS, data, this, false).sendRequest();
    }

    private void addMoreItems() {
        // Stops extra requests once every counted product is held. For example, with a total of 25
        // and 25 products held, the helper may still fire, but nothing is sent.
        if (listSection.size() < total_size) {
            loadProducts();
        }
    }

    @Override
    public void onSubCategoriesResponse(ArrayList<SubCategory> subCategories) {
        addSubCategories(subCategories);
    }

    @Override
    public void onCountResponse(Integer count) {
        total_size = count;
        loadProducts();
    }

    @Override
    public void onProductsResponse(ArrayList<Product> products) {
        // An offset of 0 marks the first page, which builds the adapter, grid and paging helper;
        // every later page only appends.
        if (offset == 0) {
            adapter = new MultiViewAdapter();
            rvProducts.setAdapter(adapter);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
            // The grid has 2 columns, and the adapter decides how many of them each item spans.
            gridLayoutManager.setSpanSizeLookup(adapter.getSpanSizeLookup());

            rvProducts.setHasFixedSize(true);
            rvProducts.setLayoutManager(gridLayoutManager);

            // A fresh section replaces the field's initial one, and the binder below is given this
            // same section.
            listSection = new ListSection<>();
            listSection.addAll(products);

            adapter.registerItemBinders(new ProductBinder(this, this, R.layout.product_view_2, adapter, listSection));

            // The adapter is told the grid's column count so its span lookup agrees with the
            // layout manager.
            adapter.setSpanCount(gridLayoutManager.getSpanCount());
            adapter.addSection(listSection);

            // When the list scrolls near its end, the helper shows the item_loading row and calls
            // onLoadNextPage, which goes through addMoreItems' count check.
            infiniteLoadingHelper = new InfiniteLoadingHelper(rvProducts, R.layout.item_loading) {
                @Override
                public void onLoadNextPage(int page) {
                    addMoreItems();
                }
            };
            adapter.setInfiniteLoadingHelper(infiniteLoadingHelper);

            // Every kind of adapter change invalidates item decorations, so the grid redraws its
            // decorations for moved or new items.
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
            listSection.addAll(products);
            // Marks the pending page as done so the helper can ask for the next one when the user
            // scrolls again.
            infiniteLoadingHelper.markCurrentPageLoaded();
            adapter.notifyDataSetChanged();
        }

        // For example, if the first page holds 10 products, offset becomes 10 and the next request
        // starts at 10; after a second page of 10 it becomes 20.
        offset = listSection.size();
        rvProducts.setVisibility(View.VISIBLE);
        shimmer_products_view.setVisibility(View.GONE);

        // Paging stops once the held count reaches or passes the server count. With a count of 0
        // and an empty first page, it stops at once.
        if (offset >= total_size) {
            infiniteLoadingHelper.markAllPagesLoaded();
        }
    }
}
