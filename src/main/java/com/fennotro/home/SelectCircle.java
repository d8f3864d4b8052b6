/*
 * Shows a caller-supplied list of Circle objects, filters it by name as the user types and returns
 * the tapped circle's id and name with RESULT_OK. circleList is read once in onCreate and not
 * changed afterwards. Each search builds a new list from it, and setupListView binds that list
 * with a fresh adapter. No server call is made, so without a CircleList extra the screen only
 * shows the empty view.
 */
package com.fennotro.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.R;
import com.fennotro.data.Circle;
import com.fennotro.data.ClickGuard;

import java.util.ArrayList;

/**
 * Lists the circles handed in as "CircleList" and returns the tapped one as CircleID and
 * CircleName. A search box filters the list by name.
 */
public class SelectCircle extends AppCompatActivity {

    private ListView lvCircle;
    private RelativeLayout empty_view;
    private SearchView txtSearch;
    private ArrayList<Circle> circleList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_circle);

        getSupportActionBar().setTitle(R.string.select_circle);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        lvCircle = findViewById(R.id.lvCircle);
        empty_view = findViewById(R.id.empty_view);
        txtSearch = findViewById(R.id.txtSearch);

        Intent intent = getIntent();
        if (intent.hasExtra("CircleList")) {
            // The extra is read as a Serializable and cast without a check; its elements must be
            // Circle objects for getCircle_name to work in the filter and the adapter.
            circleList = (ArrayList<Circle>) intent.getSerializableExtra("CircleList");
        }
        setupListView(circleList);

        txtSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the search view calls onActionViewExpanded, opening it for typing.
                txtSearch.onActionViewExpanded();
            }
        });

        txtSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submit to the SearchView's default handling; the list is
                // already filtered by then.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Case-insensitive substring match on the circle name, always over the full list.
                if (s.length() > 0) {
                    ArrayList<Circle> circles = new ArrayList<>();
                    for (int i = 0; i < circleList.size(); i++) {
                        Circle circle = circleList.get(i);
                        if (circle.getCircle_name().toLowerCase().contains(s.toLowerCase())) {
                            circles.add(circle);
                        }
                    }
                    // For example, "ra" keeps "Kerala" and "Maharashtra" but drops "Delhi"; the
                    // filtered list is new, so circleList keeps every circle.
                    setupListView(circles);
                } else {
                    setupListView(circleList);
                }
                return false;
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    private void setupListView(ArrayList<Circle> circles) {
        CircleAdapter adapter = new CircleAdapter(this, R.layout.circle_view, circles);
        lvCircle.setAdapter(adapter);
        // Re-attached with each adapter so the empty view follows the current list, for example
        // when a search matches nothing.
        lvCircle.setEmptyView(empty_view);
    }

    private class CircleAdapter extends ArrayAdapter<Circle> {

        private Context context;
        private int resource;
        private ArrayList<Circle> circles;

        public CircleAdapter(Context context, int resource, ArrayList<Circle> circles) {
            super(context, resource, circles);
            this.context = context;
            this.resource = resource;
            this.circles = circles;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(resource, null);
            TextView tvCircle = view.findViewById(R.id.tvCircle);

            // circles is this adapter's own list, so the position indexes the filtered list being
            // shown.
            final Circle circle = circles.get(position);
            tvCircle.setText(circle.getCircle_name());

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // The id and the displayed name both come from the same Circle object, so the
                    // caller gets a matching pair.
                    intent.putExtra("CircleID", circle.getCircle_id());
                    intent.putExtra("CircleName", circle.getCircle_name());
                    setResult(RESULT_OK, intent);
                    // setResult has to come before finish for the result to reach the caller.
                    finish();
                }
            });
            ClickGuard.guard(view);
            return view;
        }
    }
}
