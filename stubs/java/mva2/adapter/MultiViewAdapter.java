// Stand-in for mva2 MultiViewAdapter (not served here): a RecyclerView adapter that lists the items
// of its sections in order, each drawn by the first registered binder that can bind it, followed by
// a loading row while an InfiniteLoadingHelper still has pages to load.
package mva2.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mva2.adapter.util.InfiniteLoadingHelper;

/**
 * Positions run through the sections end to end, so with sections of 3 and 2 items, position 4 is
 * the second section's item 1, and position 5 is the loading row while pages remain. An item's
 * view type is the index of the first binder whose canBindData accepts it. An item that no binder
 * accepts throws IllegalStateException.
 */
public class MultiViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** View type of the loading row; binders take the types 0, 1, 2 ... in registration order. */
    private static final int LOADING_VIEW_TYPE = -1;

    private final List<ItemBinder<?, ?>> binders = new ArrayList<>();
    private final List<ListSection<?>> sections = new ArrayList<>();
    private InfiniteLoadingHelper infiniteLoadingHelper;
    private int spanCount = 1;

    private final GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
            // The loading row takes the whole width of the grid, every item one cell.
            return isLoadingRow(position) ? spanCount : 1;
        }
    };

    public void registerItemBinders(ItemBinder<?, ?>... itemBinders) {
        Collections.addAll(binders, itemBinders);
        notifyDataSetChanged();
    }

    public void addSection(ListSection<?> section) {
        sections.add(section);
        section.attach(this);
        notifyDataSetChanged();
    }

    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
    }

    public GridLayoutManager.SpanSizeLookup getSpanSizeLookup() {
        return spanSizeLookup;
    }

    public void setInfiniteLoadingHelper(InfiniteLoadingHelper helper) {
        this.infiniteLoadingHelper = helper;
        helper.attach(this);
        notifyDataSetChanged();
    }

    private int itemTotal() {
        int total = 0;
        for (ListSection<?> section : sections) {
            total += section.size();
        }
        return total;
    }

    private boolean isLoadingRow(int position) {
        return infiniteLoadingHelper != null && !infiniteLoadingHelper.isAllPagesLoaded() && position == itemTotal();
    }

    private Object itemAt(int position) {
        int offset = position;
        for (ListSection<?> section : sections) {
            if (offset < section.size()) {
                return section.get(offset);
            }
            offset -= section.size();
        }
        throw new IndexOutOfBoundsException("No item at position " + position);
    }

    @Override
    public int getItemCount() {
        int count = itemTotal();
        if (infiniteLoadingHelper != null && !infiniteLoadingHelper.isAllPagesLoaded()) {
            count++;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        if (isLoadingRow(position)) {
            return LOADING_VIEW_TYPE;
        }
        Object item = itemAt(position);
        for (int i = 0; i < binders.size(); i++) {
            if (binders.get(i).canBindData(item)) {
                return i;
            }
        }
        throw new IllegalStateException("No ItemBinder registered for " + item.getClass().getName());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == LOADING_VIEW_TYPE) {
            return infiniteLoadingHelper.createLoadingViewHolder(parent);
        }
        return binders.get(viewType).createViewHolder(parent);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isLoadingRow(position)) {
            infiniteLoadingHelper.onLoadingRowShown();
            return;
        }
        ItemBinder<Object, ItemViewHolder<Object>> binder =
                (ItemBinder<Object, ItemViewHolder<Object>>) binders.get(holder.getItemViewType());
        binder.bindViewHolder((ItemViewHolder<Object>) holder, itemAt(position));
    }
}
