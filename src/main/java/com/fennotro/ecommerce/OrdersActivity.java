/*
 * Shows the signed-in user's orders in a paged list filtered by status chips (pending, delivered,
 * cancelled). Checking a chip resets paging, fetches that status's order count to label the chip
 * and set the page limit, then requests pages of orders by offset. Pages are appended as the list
 * scrolls, until the loaded count reaches the total. A filter generation counter, an in-flight
 * request marker and a deferred flag keep replies for a previously selected filter out of the
 * list. Only one page request is outstanding at a time.
 */
package com.fennotro.ecommerce;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.fennotro.R;
import com.fennotro.data.Global;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.URLPaths;
import com.fennotro.ecommerce.data.GetOrderCount;
import com.fennotro.ecommerce.data.GetOrderCountListener;
import com.fennotro.ecommerce.data.Order;
import com.fennotro.ecommerce.data.OrderBinder;
import com.fennotro.ecommerce.data.OrderStatusType;
import com.fennotro.views.EmptyRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import mva2.adapter.ListSection;
import mva2.adapter.MultiViewAdapter;
import mva2.adapter.util.InfiniteLoadingHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrdersActivity extends AppCompatActivity implements GetOrderCountListener, ServerResponseListener {

    private ShimmerFrameLayout shimmer_orders_view;
    private EmptyRecyclerView rvOrders;
    private RelativeLayout empty_view;
    private InfiniteLoadingHelper infiniteLoadingHelper;
    private MultiViewAdapter adapter;
    /**
     * Currently selected status filter, one of the OrderStatusType values; it is sent with every
     * count and page request.
     */
    private Integer statusType = 0;
    /**
     * offset is how many orders are already loaded and is sent as the next page's start;
     * total_size is the server's count for the current filter and caps paging.
     */
    private int offset = 0, total_size = 0;
    private ChipGroup chipGroup;
    private Chip chipPending, chipDelivered, chipCancelled;
    private ListSection<Order> listSection = new ListSection<>();
    /**
     * filterGeneration rises on every chip change; requestGeneration is the generation of the page
     * request in flight, or -1 when none is pending.
     */
    private int filterGeneration = 0, requestGeneration = -1;
    /**
     * Set when a page load was asked for while another request was still pending, so it can be
     * sent once that reply arrives.
     */
    private boolean loadDeferred = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders);

        getSupportActionBar().setTitle(R.string.orders);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        chipGroup = findViewById(R.id.chipGroup);
        chipPending = findViewById(R.id.chipPending);
        chipDelivered = findViewById(R.id.chipDelivered);
        chipCancelled = findViewById(R.id.chipCancelled);
        rvOrders = findViewById(R.id.rvOrders);
        shimmer_orders_view = findViewById(R.id.shimmer_orders_view);
        empty_view = findViewById(R.id.empty_view);
        rvOrders.setEmptyView(empty_view);

        // Each filter change restarts paging from zero and bumps the generation so late replies
        // for the old filter can be told apart.
        chipGroup.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ChipGroup group, int checkedId) {
                offset = 0;
                total_size = 0;
                filterGeneration++;

                Chip chip = group.findViewById(checkedId);
                if (chip == chipPending) {
                    statusType = OrderStatusType.PENDING;
                } else if (chip == chipDelivered) {
                    statusType = OrderStatusType.DELIVERED;
                } else if (chip == chipCancelled) {
                    statusType = OrderStatusType.CANCELLED;
                }
                shimmer_orders_view.setVisibility(View.VISIBLE);
                rvOrders.setVisibility(View.GONE);
                // Captured copy of the generation; the count reply is applied only if no newer
                // chip change happened in the meantime. For example, switching pending then
                // delivered quickly makes the pending count reply (generation 1) be dropped once
                // the generation is 2.
                final int request_generation = filterGeneration;
                new GetOrderCount(OrdersActivity.this, OrdersActivity.this, new GetOrderCountListener() {
                    @Override
                    public void onOrderCountResponse(Integer orderCount) {
                        if (request_generation == filterGeneration) {
                            OrdersActivity.this.onOrderCountResponse(orderCount);
                        }
                    }
                }, false, statusType).sendRequest();
            }
        });
        // Registered after the listener so this first check fires it and starts the initial load
        // for pending orders.
        chipPending.setChecked(true);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onOrderCountResponse(Integer orderCount) {
        // statusType is an Integer, so compareTo is used to compare values rather than object
        // references.
        if (statusType.compareTo(OrderStatusType.PENDING) == 0) {
            chipPending.setText(getResources().getString(R.string.pending) + "(" + orderCount + ")");
        } else if (statusType.compareTo(OrderStatusType.DELIVERED) == 0) {
            chipDelivered.setText(getResources().getString(R.string.delivered) + "(" + orderCount + ")");
        } else if (statusType.compareTo(OrderStatusType.CANCELLED) == 0) {
            chipCancelled.setText(getResources().getString(R.string.cancelled) + "(" + orderCount + ")");
        }

        // The count becomes the paging limit, and the first page for this filter is requested
        // right after.
        total_size = orderCount;
        loadOrders();
    }

    private void loadOrders() {
        // A page request for an earlier filter is still pending; send this one after it returns.
        if (requestGeneration != -1) {
            loadDeferred = true;
            return;
        }
        // Marks this request as belonging to the current filter so onResponse can detect whether
        // the filter changed while it was out.
        requestGeneration = filterGeneration;
        HashMap<String, String> data = new HashMap<String, String>();
        // Both the offset and the status are passed through Global.encrypt before being sent as
        // request parameters.
        data.put("offset", Global.encrypt(String.valueOf(offset)));
        data.put("status", Global.encrypt(statusType.toString()));
        ServerRequest request = new ServerRequest(this, OrdersActivity.this, URLPaths.ORDER_HISTORY, data, this, false);
        request.execute();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // Cleared before any other handling so the next loadOrders call is not deferred again.
        boolean stale = requestGeneration != filterGeneration;
        requestGeneration = -1;
        if (stale) {
            // The response belongs to a filter that is no longer selected.
            if (loadDeferred) {
                loadDeferred = false;
                // Sends the page request that was held back, now using the current filter's offset
                // and status.
                loadOrders();
            }
            return;
        }
        // The list and views are only touched for a non-error reply.
        if (!isError) {
            ArrayList<Order> orders = new ArrayList<>();
            try {
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    String order_id = jsonObject.getString("order_id");
                    String order_number = jsonObject.getString("order_number");
                    String order_time = jsonObject.getString("order_date");
                    String order_status = jsonObject.getString("order_status");
                    String total_amount = jsonObject.getString("total_amount");
                    orders.add(new Order(order_id, order_number, order_time, order_status, total_amount));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            loadData(orders);
        }
    }

    private void loadData(ArrayList<Order> orders) {
        // An offset of zero means the first page of a newly selected filter, so the adapter,
        // section, binder and infinite-loading helper are all rebuilt, dropping the previous
        // filter's rows.
        if (offset == 0) {
            adapter = new MultiViewAdapter();
            rvOrders.setAdapter(adapter);
            LinearLayoutManager layoutManager = new LinearLayoutManager(OrdersActivity.this);
            rvOrders.setHasFixedSize(true);
            rvOrders.setLayoutManager(layoutManager);

            listSection = new ListSection<>();
            listSection.addAll(orders);

            OrderBinder itemBinder = new OrderBinder(this, this, R.layout.order_view);
            adapter.registerItemBinders(itemBinder);
            adapter.addSection(listSection);
            infiniteLoadingHelper = new InfiniteLoadingHelper(rvOrders, R.layout.item_loading) {
                @Override
                public void onLoadNextPage(int page) {
                    addMoreItems();
                }
            };
            adapter.setInfiniteLoadingHelper(infiniteLoadingHelper);
            // Item decorations are recomputed after every kind of adapter change so spacing stays
            // correct as pages are added or rows change.
            adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    rvOrders.invalidateItemDecorations();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    super.onItemRangeChanged(positionStart, itemCount);
                    rvOrders.invalidateItemDecorations();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount, @Nullable Object payload) {
                    super.onItemRangeChanged(positionStart, itemCount, payload);
                    rvOrders.invalidateItemDecorations();
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    super.onItemRangeInserted(positionStart, itemCount);
                    rvOrders.invalidateItemDecorations();
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    super.onItemRangeRemoved(positionStart, itemCount);
                    rvOrders.invalidateItemDecorations();
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    super.onItemRangeMoved(fromPosition, toPosition, itemCount);
                    rvOrders.invalidateItemDecorations();
                }
            });
        } else {
            // Later pages are appended to the existing section, and the helper is told the page
            // finished so it can request the next one on scroll.
            listSection.addAll(orders);
            infiniteLoadingHelper.markCurrentPageLoaded();
            adapter.notifyDataSetChanged();
        }

        // The next offset is derived from the number of rows held. For example, after pages of 20
        // and 20 rows, offset is 40 and the next request asks for rows from 40.
        offset = listSection.size();
        rvOrders.setVisibility(View.VISIBLE);
        shimmer_orders_view.setVisibility(View.GONE);

        // Loading stops when the loaded count reaches total_size or a page comes back empty. For
        // example, with 45 orders, pages end once offset reaches 45.
        if (offset >= total_size || orders.isEmpty()) {
            infiniteLoadingHelper.markAllPagesLoaded();
        }
    }

    /**
     * Called by the infinite-loading helper on scroll; it requests another page only while fewer
     * rows are loaded than the server count.
     */
    private void addMoreItems() {
        if (listSection.size() < total_size) {
            loadOrders();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful result for request code 9876 switches the filter to cancelled, which
        // through the chip listener reloads the count and the list for that status.
        if (requestCode == 9876 && resultCode == RESULT_OK) {
            chipCancelled.setChecked(true);
        }
    }
}
