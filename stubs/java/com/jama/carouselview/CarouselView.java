// Stand-in for carouselview (not served here): a horizontal, page-snapping carousel with a row of
// page dots. Each page is inflated from the page layout and filled by the CarouselViewListener.
// Layout attributes (app namespace): resource = the page layout (required), setAutoPlay = turn the
// pages by themselves (default false), setAutoPlayDelay = milliseconds between turns (default 3000).
package com.jama.carouselview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Shows size pages in a horizontal RecyclerView that snaps one page at a time, with a row of dots
 * below. show() must come after setSize() and setCarouselViewListener(), since it builds the
 * adapter and the dots from them. When a scroll settles, the first fully visible page becomes
 * currentPage and gets the dark dot. Auto-play posts nextPage, which moves to the following page
 * and posts itself again; it runs only when enabled, with more than one page, and while attached.
 */
public class CarouselView extends FrameLayout {

    private static final int SELECTED_DOT = Color.parseColor("#757575");
    private static final int UNSELECTED_DOT = Color.parseColor("#E0E0E0");

    private final RecyclerView pages;
    private final LinearLayoutManager layoutManager;
    private final LinearLayout indicator;
    private int pageLayoutId = 0;
    private boolean autoPlay = false;
    private int autoPlayDelay = 3000;
    private int size = 0;
    private int currentPage = 0;
    private boolean indicatorHidden = false;
    private CarouselViewListener listener;

    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            if (size > 1) {
                // With size 3 and currentPage 2, (2 + 1) % 3 wraps back to page 0.
                pages.smoothScrollToPosition((currentPage + 1) % size);
            }
            scheduleAutoPlay();
        }
    };

    public CarouselView(Context context) {
        this(context, null);
    }

    public CarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                String name = attrs.getAttributeName(i);
                if ("resource".equals(name)) {
                    pageLayoutId = attrs.getAttributeResourceValue(i, 0);
                } else if ("setAutoPlay".equals(name)) {
                    autoPlay = attrs.getAttributeBooleanValue(i, false);
                } else if ("setAutoPlayDelay".equals(name)) {
                    autoPlayDelay = attrs.getAttributeIntValue(i, autoPlayDelay);
                }
            }
        }

        pages = new RecyclerView(context);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        pages.setLayoutManager(layoutManager);
        new PagerSnapHelper().attachToRecyclerView(pages);
        pages.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int position = layoutManager.findFirstCompletelyVisibleItemPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        currentPage = position;
                        updateIndicator();
                    }
                }
            }
        });
        addView(pages, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        indicator = new LinearLayout(context);
        indicator.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams indicatorParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        indicatorParams.bottomMargin = dp(8);
        addView(indicator, indicatorParams);
    }

    /** The number of pages. */
    public void setSize(int size) {
        this.size = size;
    }

    public void setCarouselViewListener(CarouselViewListener listener) {
        this.listener = listener;
    }

    public void hideIndicator(boolean hide) {
        indicatorHidden = hide;
        indicator.setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    /** Builds the pages from the size and the listener set before, and starts auto-play if asked. */
    public void show() {
        if (pageLayoutId == 0) {
            throw new IllegalStateException("CarouselView needs its page layout (app:resource)");
        }
        currentPage = 0;
        pages.setAdapter(new PageAdapter());
        buildIndicator();
        scheduleAutoPlay();
    }

    private void scheduleAutoPlay() {
        removeCallbacks(nextPage);
        if (autoPlay && size > 1 && isAttachedToWindow()) {
            postDelayed(nextPage, autoPlayDelay);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        scheduleAutoPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(nextPage);
        super.onDetachedFromWindow();
    }

    private void buildIndicator() {
        indicator.removeAllViews();
        for (int i = 0; i < size; i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(8), dp(8));
            params.leftMargin = dp(3);
            params.rightMargin = dp(3);
            indicator.addView(dot, params);
        }
        indicator.setVisibility(indicatorHidden || size < 2 ? View.GONE : View.VISIBLE);
        updateIndicator();
    }

    private void updateIndicator() {
        for (int i = 0; i < indicator.getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == currentPage ? SELECTED_DOT : UNSELECTED_DOT);
            indicator.getChildAt(i).setBackground(dot);
        }
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private class PageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View page = LayoutInflater.from(parent.getContext()).inflate(pageLayoutId, parent, false);
            // Every page fills the carousel's width, so one page shows at a time; the page layout
            // keeps its own height.
            ViewGroup.LayoutParams params = page.getLayoutParams();
            int height = params == null ? ViewGroup.LayoutParams.MATCH_PARENT : params.height;
            page.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            return new RecyclerView.ViewHolder(page) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (listener != null) {
                listener.onBindView(holder.itemView, position);
            }
        }

        @Override
        public int getItemCount() {
            return size;
        }
    }
}
