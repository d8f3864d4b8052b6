/*
 * Runs a two-stage search: typed text fetches suggestion filters, and picking one loads the
 * matching products into a paged two-column grid. Text of at least three characters sends a
 * SEARCH_FILTER request, and parseJSON turns the reply into SearchFilter suggestions. Clicking a
 * suggestion stores it and calls refreshLayout, which resets paging and requests the product
 * count. onCountResponse then loads the first page, and onProductsResponse builds or extends the
 * grid. filter_generation is shared by these callbacks, so count and page replies from an earlier
 * filter are dropped.
 */
package com.fennotro.ecommerce;

import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.R;
import com.fennotro.data.Global;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ToastType;
import com.fennotro.data.URLPaths;
import com.fennotro.ecommerce.data.GetProducts;
import com.fennotro.ecommerce.data.GetProductsCount;
import com.fennotro.ecommerce.data.GetProductsCountListener;
import com.fennotro.ecommerce.data.GetProductsListener;
import com.fennotro.ecommerce.data.Product;
import com.fennotro.ecommerce.data.ProductBinder;
import com.fennotro.ecommerce.data.ProductType;
import com.fennotro.ecommerce.data.SearchFilter;
import com.fennotro.views.EmptyRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import mva2.adapter.ListSection;
import mva2.adapter.MultiViewAdapter;
import mva2.adapter.util.InfiniteLoadingHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchActivity extends AppCompatActivity implements ServerResponseListener, GetProductsCountListener, GetProductsListener {

    private RelativeLayout empty_view;
    private ShimmerFrameLayout shimmer_products_view;
    private EmptyRecyclerView rvProducts;
    private FloatingSearchView floating_search_view;

    /**
     * The chosen suggestion; its type and id drive both the count request and every page request.
     */
    private SearchFilter search_filter;

    /**
     * As in the review list, offset is the number of products shown and also the start of the next
     * page, and total_size is the server's count.
     */
    private int offset = 0, total_size = 0;
    /**
     * Bumped on each new filter; requests capture its value and their replies are applied only if
     * it is still the same.
     */
    private int filter_generation = 0;

    private MultiViewAdapter adapter;
    private ListSection<Product> listSection = new ListSection<>();
    private InfiniteLoadingHelper infiniteLoadingHelper;

    /**
     * Matches the voice recognizer's result back to this request in onActivityResult.
     */
    private int VOICE_SEARCH_CODE = 3012;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        rvProducts = findViewById(R.id.rvProducts);
        shimmer_products_view = findViewById(R.id.shimmer_products_view);
        floating_search_view = findViewById(R.id.floating_search_view);
        empty_view = findViewById(R.id.empty_view);

        rvProducts.setEmptyView(empty_view);
        rvProducts.setVisibility(View.GONE);
        // No products exist until a suggestion is chosen, so the screen opens on the placeholder.
        shimmer_products_view.setVisibility(View.VISIBLE);

        // The search box takes focus as soon as the screen opens, ready for typing.
        floating_search_view.setSearchFocused(true);

        setupFloatingSearch();
    }

    private void setupFloatingSearch() {
        floating_search_view.setOnQueryChangeListener(new FloatingSearchView.OnQueryChangeListener() {
            @Override
            public void onSearchTextChanged(String oldQuery, String newQuery) {
                // Clearing the text removes the suggestions without sending any request.
                if (newQuery.equals("")) {
                    floating_search_view.clearSuggestions();
                } else {
                    search(newQuery);
                }
            }
        });

        floating_search_view.setOnSearchListener(new FloatingSearchView.OnSearchListener() {
            @Override
            public void onSuggestionClicked(SearchSuggestion searchSuggestion) {
                // The suggestions are the SearchFilter objects that parseJSON passed to
                // swapSuggestions, so this cast matches them.
                search_filter = (SearchFilter) searchSuggestion;
                refreshLayout();
                floating_search_view.clearSearchFocus();
            }

            @Override
            public void onSearchAction(String currentQuery) {
                // Submitting the text only refreshes the suggestions; products load only after a
                // suggestion is picked.
                search(currentQuery);
            }
        });

        floating_search_view.setOnHomeActionClickListener(new FloatingSearchView.OnHomeActionClickListener() {
            @Override
            public void onHomeClicked() {
                SearchActivity.this.onBackPressed();
            }
        });

        floating_search_view.setOnMenuItemClickListener(new FloatingSearchView.OnMenuItemClickListener() {
            @Override
            public void onActionMenuItemSelected(MenuItem item) {
                if (item.getItemId() == R.id.voice_search) {
                    startVoiceRecognition();
                }
            }
        });
    }

    private void search(String query) {
        // Queries shorter than three characters send nothing and show no progress; for example
        // "ph" is ignored and "pho" is sent.
        if (query.length() < 3)
            return;

        floating_search_view.showProgress();

        HashMap<String, String> params = new HashMap<>();
        params.put("string", Global.encrypt(query));

        ServerRequest request = new ServerRequest(this, this, URLPaths.SEARCH_FILTER, params, this, false);
        request.execute();
    }

    private void refreshLayout() {
        // Incrementing first makes any count or page reply still pending for the previous filter
        // fail its generation check.
        filter_generation++;
        offset = 0;
        total_size = 0;

        // With an empty section and total_size at 0, addMoreItems requests nothing until the new
        // count arrives.
        listSection = new ListSection<>();

        rvProducts.setVisibility(View.GONE);
        shimmer_products_view.setVisibility(View.VISIBLE);
        // Captured as a final local so the callback compares the generation at request time with
        // the current one. For example, picking A (1) and then B (2) drops A's late count, because
        // 1 != 2.
        final int request_generation = filter_generation;
        // A wrapper listener is used instead of this activity so that only the current generation
        // reaches onCountResponse.
        GetProductsCount getProductsCount = new GetProductsCount(this, SearchActivity.this, search_filter.getType(), search_filter.getId(), new GetProductsCountListener() {
            @Override
            public void onCountResponse(Integer total_count) {
                if (request_generation == filter_generation) {
                    SearchActivity.this.onCountResponse(total_count);
                }
            }
        }, false);
        getProductsCount.sendRequest();
    }

    private void loadProducts() {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", Global.encrypt(search_filter.getId()));
        params.put("type", Global.encrypt(search_filter.getType()));
        params.put("offset", Global.encrypt(String.valueOf(offset)));

        // The same generation check applies to pages, so a page from an older filter is never
        // appended to the new grid.
        final int request_generation = filter_generation;
        GetProducts getProducts = new GetProducts(this, SearchActivity.this, URLPaths.GET_PRODUCTS, params, new GetProductsListener() {
            @Override
            public void onProductsResponse(ArrayList<Product> products) {
                if (request_generation == filter_generation) {
                    SearchActivity.this.onProductsResponse(products);
                }
            }
        }, false);
        getProducts.sendRequest();
    }

    private void addMoreItems() {
        // Stops paging once every counted product is shown, and also while a new filter's count is
        // still 0.
        if (listSection.size() < total_size) {
            loadProducts();
        }
    }

    private void startVoiceRecognition() {
        try {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speak Now");
            startActivityForResult(intent, VOICE_SEARCH_CODE);
        } catch (Exception e) {
            Global.showToast(this, ToastType.INFORMATION, getResources().getString(R.string.voice_search_not_supported));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for this screen's request code that carries data is used.
        if (requestCode == VOICE_SEARCH_CODE && resultCode == RESULT_OK && null != data) {
            ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // The first recognised phrase becomes the search text, and focus returns to the search
            // box.
            floating_search_view.setSearchText(result.get(0));
            floating_search_view.setSearchFocused(true);
        }
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            parseJSON(response);
        } else {
            // On a failed request, the old suggestions are cleared and the spinner stops, so no
            // stale list remains.
            floating_search_view.clearSuggestions();
            floating_search_view.hideProgress();
        }
    }

    /**
     * Expects a JSON array of objects with "id", "name" and "type", and maps the server's type to
     * a ProductType string. An unknown type leaves the type empty. If parsing fails partway, the
     * filters read before the failure are still shown; for example, if the third object lacks
     * "name", the first two appear.
     */
    private void parseJSON(String response) {
        ArrayList<SearchFilter> arrayOfSearchFilter = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(response);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                String id = jsonObject.getString("id");
                String name = jsonObject.getString("name");
                String type_ = jsonObject.getString("type");

                String type = "";
                switch (type_) {
                    case "CATEGORY":
                        type = ProductType.CATEGORY.toString();
                        break;
                    case "SUBCATEGORY":
                        type = ProductType.SUB_CATEGORY.toString();
                        break;
                    case "BRAND":
                        type = ProductType.BRAND.toString();
                        break;
                    case "PRODUCT":
                        type = ProductType.PRODUCT.toString();
                        break;
                }

                SearchFilter searchFilter = new SearchFilter(id, name, type);
                arrayOfSearchFilter.add(searchFilter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even after a parse failure, so the spinner always stops.
        floating_search_view.swapSuggestions(arrayOfSearchFilter);
        floating_search_view.hideProgress();
    }

    @Override
    public void onCountResponse(Integer total_count) {
        // The total is stored before the first page is requested, so the paging checks compare
        // against the new filter's count.
        total_size = total_count;
        loadProducts();
    }

    @Override
    public void onProductsResponse(ArrayList<Product> products) {
        // refreshLayout resets offset to 0, so every newly chosen filter rebuilds the adapter and
        // grid here instead of appending to the old ones.
        if (offset == 0) {
            adapter = new MultiViewAdapter();
            rvProducts.setAdapter(adapter);

            GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
            layoutManager.setSpanSizeLookup(adapter.getSpanSizeLookup());
            rvProducts.setHasFixedSize(true);
            rvProducts.setLayoutManager(layoutManager);

            listSection = new ListSection<>();

            listSection.addAll(products);

            adapter.registerItemBinders(new ProductBinder(SearchActivity.this, SearchActivity.this, R.layout.product_view_2, adapter, listSection));
            // Keeps the adapter's span calculations on the same two columns as the grid.
            adapter.setSpanCount(layoutManager.getSpanCount());
            adapter.addSection(listSection);

            infiniteLoadingHelper = new InfiniteLoadingHelper(rvProducts, R.layout.item_loading) {
                @Override
                public void onLoadNextPage(int currentPage) {
                    addMoreItems();
                }
            };

            adapter.setInfiniteLoadingHelper(infiniteLoadingHelper);

            // Every data change invalidates item decorations so they follow the new item
            // positions.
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
        } else {
            listSection.addAll(products);
            // Lets the helper request the next page on further scrolling; notifyDataSetChanged
            // then redraws the grown list.
            infiniteLoadingHelper.markCurrentPageLoaded();
            adapter.notifyDataSetChanged();
        }
        // For example, after a first page of 20 items the next request sends offset 20.
        offset = listSection.size();

        rvProducts.setVisibility(View.VISIBLE);
        shimmer_products_view.setVisibility(View.GONE);

        // Paging is marked finished once the shown count reaches the reported total or a page
        // comes back empty.
        if (offset >= total_size || products.isEmpty()) {
            infiniteLoadingHelper.markAllPagesLoaded();
        }
    }
}
