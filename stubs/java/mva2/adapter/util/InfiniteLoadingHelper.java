// Stand-in for mva2 MultiViewAdapter (not served here): endless paging. The adapter shows a loading
// row after the last item; when the list is scrolled to it, onLoadNextPage is called once for the
// next page. The caller reports markCurrentPageLoaded() when the page has arrived (the next page can
// then be asked for) or markAllPagesLoaded() when there is nothing more (the loading row goes away).
package mva2.adapter.util;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import mva2.adapter.MultiViewAdapter;

public abstract class InfiniteLoadingHelper {

    private final RecyclerView recyclerView;
    private final int loadingLayoutId;
    private MultiViewAdapter adapter;
    /** The first page is the one the list starts with; the next page asked for is 1. */
    private int currentPage = 0;
    private boolean loading = false;
    private boolean allPagesLoaded = false;

    public InfiniteLoadingHelper(RecyclerView recyclerView, int loadingLayoutId) {
        this.recyclerView = recyclerView;
        this.loadingLayoutId = loadingLayoutId;
    }

    public abstract void onLoadNextPage(int page);

    public void markCurrentPageLoaded() {
        currentPage++;
        loading = false;
    }

    public void markAllPagesLoaded() {
        allPagesLoaded = true;
        loading = false;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /** Called by the adapter this helper is set on. */
    public void attach(MultiViewAdapter adapter) {
        this.adapter = adapter;
    }

    public boolean isAllPagesLoaded() {
        return allPagesLoaded;
    }

    /** Called by the adapter to make the loading row. */
    public RecyclerView.ViewHolder createLoadingViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(loadingLayoutId, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    /**
     * Called by the adapter when the loading row is bound, i.e. the list has reached its end. The
     * request is posted so that it does not run inside the RecyclerView's layout pass.
     */
    public void onLoadingRowShown() {
        if (loading || allPagesLoaded) {
            return;
        }
        loading = true;
        final int nextPage = currentPage + 1;
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                onLoadNextPage(nextPage);
            }
        });
    }
}
