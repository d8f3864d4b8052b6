/*
 * Lists the reviews of one product, loading them page by page as the user scrolls. onCreate reads
 * "ProductID", shows the shimmer and requests the total review count. onReviewCountResponse stores
 * that count and calls loadReviews, which asks for one page starting at the current offset.
 * onReviewResponse builds the adapter on the first page or appends later pages, then sets offset
 * to the number of reviews held. The infinite-loading helper calls addMoreItems near the end of
 * the list, which fetches another page only while fewer reviews than the total are held.
 */
package com.fennotro.ecommerce;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.R;
import com.fennotro.data.Global;
import com.fennotro.data.URLPaths;
import com.fennotro.ecommerce.data.GetReview;
import com.fennotro.ecommerce.data.GetReviewCount;
import com.fennotro.ecommerce.data.GetReviewCountListener;
import com.fennotro.ecommerce.data.GetReviewListener;
import com.fennotro.ecommerce.data.Review;
import com.fennotro.ecommerce.data.ReviewBinder;

import java.util.ArrayList;
import java.util.HashMap;

import mva2.adapter.ListSection;
import mva2.adapter.MultiViewAdapter;
import mva2.adapter.util.InfiniteLoadingHelper;

public class ReviewActivity extends AppCompatActivity implements GetReviewCountListener, GetReviewListener {

    private ShimmerFrameLayout shimmer_review_view;
    private RecyclerView rvReview;

    /**
     * Stays empty, and no request is made, when the Intent has no "ProductID" extra.
     */
    private String product_id = "";
    /**
     * offset is sent as the start of the next page and, after each response, equals the number of
     * reviews shown; total_size is the count reported by the server.
     */
    private int offset = 0, total_size = 0;

    private MultiViewAdapter adapter;
    private ListSection<Review> listSection = new ListSection<>();
    /**
     * Created together with the adapter on the first page, so it is null until then.
     */
    private InfiniteLoadingHelper infiniteLoadingHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review);

        getSupportActionBar().setTitle(R.string.ratings_and_reviews);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        rvReview = findViewById(R.id.rvReview);
        shimmer_review_view = findViewById(R.id.shimmer_review_view);

        Intent intent = getIntent();

        if (intent.hasExtra("ProductID")) {
            product_id = intent.getStringExtra("ProductID");

            shimmer_review_view.setVisibility(View.VISIBLE);
            rvReview.setVisibility(View.GONE);

            // The count is fetched before any page, so total_size is already set when the first
            // page is compared against it.
            GetReviewCount getReviewCount = new GetReviewCount(this, ReviewActivity.this, product_id, ReviewActivity.this, false);
            getReviewCount.sendRequest();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onReviewCountResponse(Integer total_count) {
        // Storing the total before loading guarantees the paging checks in onReviewResponse and
        // addMoreItems see the real count.
        total_size = total_count;
        loadReviews();
    }

    private void loadReviews() {
        HashMap<String, String> params = new HashMap<>();
        // Both values go through Global.encrypt; the offset is sent as a decimal string, for
        // example "10" once ten reviews are shown.
        params.put("product_id", Global.encrypt(product_id));
        params.put("offset", Global.encrypt(String.valueOf(offset)));

        GetReview getReview = new GetReview(this, ReviewActivity.this, URLPaths.REVIEW_LIST, params, ReviewActivity.this, false);
        getReview.sendRequest();

    }

    @Override
    public void onReviewResponse(ArrayList<Review> reviews) {
        // An offset of 0 identifies the first page, and only that page builds the adapter, layout
        // manager, section and loading helper; every later page only appends.
        if (offset == 0) {
            adapter = new MultiViewAdapter();
            rvReview.setAdapter(adapter);

            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            rvReview.setHasFixedSize(true);
            rvReview.setLayoutManager(layoutManager);

            listSection = new ListSection<>();

            listSection.addAll(reviews);

            // Only one binder is registered, so every review row uses the review_1 layout.
            adapter.registerItemBinders(new ReviewBinder(this, ReviewActivity.this, R.layout.review_1));
            adapter.addSection(listSection);

            // Scrolling near the end makes the helper call onLoadNextPage, which goes through
            // addMoreItems so the total is checked before any request.
            infiniteLoadingHelper = new InfiniteLoadingHelper(rvReview, R.layout.item_loading) {
                @Override
                public void onLoadNextPage(int currentPage) {
                    addMoreItems();
                }
            };

            adapter.setInfiniteLoadingHelper(infiniteLoadingHelper);

            // Each change to the list invalidates item decorations so that spacing tracks the new
            // positions.
            adapter.registerAdapterDataObserver(
                    new RecyclerView.AdapterDataObserver() {
                        @Override
                        public void onChanged() {
                            super.onChanged();
                            rvReview.invalidateItemDecorations();
                        }

                        @Override
                        public void onItemRangeChanged(int positionStart, int itemCount) {
                            super.onItemRangeChanged(positionStart, itemCount);
                            rvReview.invalidateItemDecorations();
                        }

                        @Override
                        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                            super.onItemRangeChanged(positionStart, itemCount, payload);
                            rvReview.invalidateItemDecorations();
                        }

                        @Override
                        public void onItemRangeInserted(int positionStart, int itemCount) {
                            super.onItemRangeInserted(positionStart, itemCount);
                            rvReview.invalidateItemDecorations();
                        }

                        @Override
                        public void onItemRangeRemoved(int positionStart, int itemCount) {
                            super.onItemRangeRemoved(positionStart, itemCount);
                            rvReview.invalidateItemDecorations();
                        }

                        @Override
                        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                            super.onItemRangeMoved(fromPosition, toPosition, itemCount);
                            rvReview.invalidateItemDecorations();
                        }
                    });
        } else {
            // markCurrentPageLoaded tells the helper this page's request has finished, so it may
            // ask for the next one when the user scrolls again.
            listSection.addAll(reviews);
            infiniteLoadingHelper.markCurrentPageLoaded();
            adapter.notifyDataSetChanged();
        }
        // The offset comes from the section size instead of a page counter. For example, with a
        // total of 12 and pages of 10 and 2, the offset goes 10 then 12, and 12 >= 12 stops
        // paging.
        offset = listSection.size();

        rvReview.setVisibility(View.VISIBLE);
        shimmer_review_view.setVisibility(View.GONE);

        // The helper is told paging is finished when the shown count reaches the reported
        // total or a page comes back empty.
        if (offset >= total_size || reviews.isEmpty()) {
            infiniteLoadingHelper.markAllPagesLoaded();
        }
    }

    private void addMoreItems() {
        // Once every counted review is held (for example 12 of 12), scrolling sends no further
        // request.
        if (listSection.size() < total_size) {
            loadReviews();
        }
    }
}
