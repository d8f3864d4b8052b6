/*
 * Takes the news list from the intent extra, falling back to the shared list in Global and then to
 * an empty list, and hands it to a ListView adapter. The adapter renders each item's HTML, loading
 * inline images through PicassoImageGetter and making links tappable. With no items, the list
 * shows its empty view instead of rows.
 */
package com.fennotro;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.data.Global;
import com.fennotro.data.NewsPanel;
import com.fennotro.data.PicassoImageGetter;

import java.util.ArrayList;

/**
 * Lists the news ticker items one under the other, each rendered from its HTML. The home screens
 * hand the list in as the "NewsList" extra; without it the last list kept in Global is shown.
 */
public class NewsList extends AppCompatActivity {

    private ListView lvNews;
    private TextView empty_view;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_list);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.news);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        lvNews = findViewById(R.id.lvNews);
        empty_view = findViewById(R.id.empty_view);

        // A null here also covers an extra that is present but holds null; both cases fall back to
        // Global.
        ArrayList<NewsPanel> newsList = null;
        if (getIntent().hasExtra("NewsList")) {
            newsList = (ArrayList<NewsPanel>) getIntent().getSerializableExtra("NewsList");
        }
        if (newsList == null) {
            newsList = Global.newsPanelList != null ? Global.newsPanelList : new ArrayList<NewsPanel>();
        }

        // When the adapter has no items, the ListView hides itself and shows empty_view in its
        // place.
        lvNews.setEmptyView(empty_view);
        lvNews.setAdapter(new NewsAdapter(this, newsList));
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    private static class NewsAdapter extends ArrayAdapter<NewsPanel> {

        NewsAdapter(Context context, ArrayList<NewsPanel> list) {
            super(context, R.layout.news_view, list);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            // Recycled rows are reused and only new rows are inflated; the text and image getter
            // are replaced on every call, so no content carries over from another item.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.news_view, parent, false);
            }
            TextView tvNews = convertView.findViewById(R.id.tvNews);
            String html = getItem(position).getNews();
            // A fresh image getter is made for each bind and tied to this row's TextView, so
            // images load into the row being shown now.
            PicassoImageGetter imageGetter = new PicassoImageGetter(getContext(), tvNews);
            // The flags overload of fromHtml exists from API 24 (N); older devices take the
            // overload without flags.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                tvNews.setText(Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT, imageGetter, null));
            } else {
                tvNews.setText(Html.fromHtml(html, imageGetter, null));
            }
            // Without LinkMovementMethod, links in the HTML would show but not respond to taps.
            tvNews.setMovementMethod(LinkMovementMethod.getInstance());
            return convertView;
        }
    }
}
