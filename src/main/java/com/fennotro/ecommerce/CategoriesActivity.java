/*
 * Shows a column of product categories and, for the selected one, its subcategories. Categories
 * come from the "CategoryList" extra when present, otherwise from a GetCategories request answered
 * in onCategoriesResponse; either way addCategories inflates them and auto-clicks the first. A
 * category tap highlights it through selectCategory, resets subCategoryList to a single "All"
 * entry and requests that category's subcategories. onSubCategoriesResponse appends them, and
 * addSubCategories draws the whole list. Tapping "All" opens CategoryActivity for the category,
 * and any other entry opens SubCategoryActivity with that SubCategory.
 */
package com.fennotro.ecommerce;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.R;
import com.fennotro.data.Global;
import com.fennotro.data.URLPaths;
import com.fennotro.ecommerce.data.Category;
import com.fennotro.ecommerce.data.GetCategories;
import com.fennotro.ecommerce.data.GetCategoriesListener;
import com.fennotro.ecommerce.data.GetSubCategories;
import com.fennotro.ecommerce.data.GetSubCategoriesListener;
import com.fennotro.ecommerce.data.SubCategory;

import java.util.ArrayList;
import java.util.HashMap;

public class CategoriesActivity extends AppCompatActivity implements GetCategoriesListener, GetSubCategoriesListener {

    private LinearLayout llCategories, llSubCategories;
    /**
     * Holds the synthetic "All" entry first, then the fetched subcategories for the selected
     * category. Stale responses are checked against its first entry's category ID.
     */
    private ArrayList<SubCategory> subCategoryList = new ArrayList<>();
    private ShimmerFrameLayout shimmer_sub_category_view, shimmer_categories_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categories);

        getSupportActionBar().setTitle(R.string.categories);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        llCategories = findViewById(R.id.llCategories);
        llSubCategories = findViewById(R.id.llSubCategories);
        shimmer_categories_layout = findViewById(R.id.shimmer_categories_layout);
        shimmer_sub_category_view = findViewById(R.id.shimmer_sub_category_view);

        // The subcategory area shows its placeholder until the first category's subcategories
        // arrive.
        shimmer_sub_category_view.setVisibility(View.VISIBLE);
        llSubCategories.setVisibility(View.GONE);

        Intent intent = getIntent();
        if(intent.hasExtra("CategoryList")){
            shimmer_categories_layout.setVisibility(View.VISIBLE);
            llCategories.setVisibility(View.GONE);

            // The extra is read as a serialized list, so this path makes no request and the
            // categories are drawn within onCreate.
            addCategories((ArrayList<Category>) intent.getSerializableExtra("CategoryList"));
        }else {
            shimmer_categories_layout.setVisibility(View.VISIBLE);
            llCategories.setVisibility(View.GONE);

            HashMap<String, String> request = new HashMap<>();
            new GetCategories(CategoriesActivity.this, CategoriesActivity.this, URLPaths.GET_CATEGORIES, request, this, false).sendRequest();
        }
    }

    private void addCategories(ArrayList<Category> list){
        llCategories.removeAllViews();
        for (int i = 0; i < list.size(); i++){
            LayoutInflater categoryInflater = LayoutInflater.from(CategoriesActivity.this);
            @SuppressLint("InflateParams") View inflatedView = categoryInflater.inflate(R.layout.category_view_1, null);

            ImageView ivCategoryImage = inflatedView.findViewById(R.id.ivCategoryImage);
            TextView tvCategoryName = inflatedView.findViewById(R.id.tvCategoryName);

            Category category = list.get(i);
            tvCategoryName.setText(category.getCategoryName());
            Global.loadImage(CategoriesActivity.this, ivCategoryImage, URLPaths.PRODUCT_IMAGE_PATH + category.getCategoryImage());

            // The loop counter keeps changing, so its value is copied into an effectively final
            // local for the anonymous listener to capture.
            int index = i;
            inflatedView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Highlighting comes first. Then subCategoryList is reset to just the "All"
                    // entry, so items from the previously selected category are not carried over.
                    selectCategory(index);

                    // "-1" marks the entry that opens the whole category
                    subCategoryList = new ArrayList<>();
                    subCategoryList.add(0, new SubCategory("-1", getResources().getString(R.string.all), "", category.getCategoryID(), category.getCategoryName()));

                    shimmer_sub_category_view.setVisibility(View.VISIBLE);
                    llSubCategories.setVisibility(View.GONE);

                    HashMap<String, String> request = new HashMap<>();
                    // The category ID goes through Global.encrypt before sending, and the reply
                    // arrives in onSubCategoriesResponse.
                    request.put("category_id", Global.encrypt(category.getCategoryID()));
                    new GetSubCategories(CategoriesActivity.this, CategoriesActivity.this, URLPaths.GET_SUB_CATEGORIES, request, CategoriesActivity.this, false).sendRequest();
                }
            });

            llCategories.addView(inflatedView);
        }

        // Clicking the first row selects it and loads its subcategories, so the screen opens with
        // content. With an empty list no click happens, and the subcategory placeholder set in
        // onCreate stays shown.
        if(llCategories.getChildCount() > 0) {
            llCategories.getChildAt(0).performClick();
        }

        shimmer_categories_layout.setVisibility(View.GONE);
        llCategories.setVisibility(View.VISIBLE);
    }

    /**
     * Highlights only the row at index: its card takes color_1 with white text, and every other
     * row gets a white card with gray text. An index outside the rows leaves all of them
     * unhighlighted.
     */
    private void selectCategory(int index){
        for(int i = 0; i < llCategories.getChildCount(); i++){
            View view = llCategories.getChildAt(i);
            TextView name = view.findViewById(R.id.tvCategoryName);
            CardView cvCategory = view.findViewById(R.id.cvCategory);

            if(index == i){
                name.setTextColor(Color.WHITE);
                cvCategory.setCardBackgroundColor(ContextCompat.getColor(CategoriesActivity.this, R.color.color_1));
            }else{
                name.setTextColor(Color.GRAY);
                cvCategory.setCardBackgroundColor(Color.WHITE);
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Draws the given list in order, replacing the previous rows and hiding the last row's
     * divider.
     */
    private void addSubCategories(ArrayList<SubCategory> list){
        llSubCategories.removeAllViews();
        for (int i = 0; i < list.size(); i++){
            LayoutInflater categoryInflater = LayoutInflater.from(CategoriesActivity.this);
            @SuppressLint("InflateParams") View inflatedView = categoryInflater.inflate(R.layout.sub_category_view, null);

            ImageView ivSubCategoryImage = inflatedView.findViewById(R.id.ivSubCategoryImage);
            TextView tvSubCategoryName = inflatedView.findViewById(R.id.tvSubCategoryName);
            View divider = inflatedView.findViewById(R.id.divider);

            SubCategory subCategory = list.get(i);
            tvSubCategoryName.setText(subCategory.getSubCategoryName());

            // The "-1" entry has no image of its own, so it shows a tinted built-in icon.
            if(subCategory.getSubCategoryID().equals("-1")){
                ivSubCategoryImage.setImageResource(R.drawable.ic_baseline_done_all_24);
                ivSubCategoryImage.setColorFilter(ContextCompat.getColor(CategoriesActivity.this, R.color.color_2));
            }else{
                Global.loadImage(CategoriesActivity.this, ivSubCategoryImage, URLPaths.PRODUCT_IMAGE_PATH + subCategory.getSubCategoryImage());
            }

            if(i == list.size() - 1){
                divider.setVisibility(View.GONE);
            }

            inflatedView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // "All" passes just the category ID and name, while a real subcategory passes
                    // the whole SubCategory object as an extra.
                    if(subCategory.getSubCategoryID().equals("-1")){
                        Intent intent = new Intent(CategoriesActivity.this, CategoryActivity.class);
                        intent.putExtra("CategoryID", subCategory.getCategoryID());
                        intent.putExtra("CategoryName", subCategory.getCategoryName());
                        startActivity(intent);
                    }else{
                        Intent intent = new Intent(CategoriesActivity.this, SubCategoryActivity.class);
                        intent.putExtra("SubCategory", subCategory);
                        startActivity(intent);
                    }
                }
            });

            llSubCategories.addView(inflatedView);
        }
        shimmer_sub_category_view.setVisibility(View.GONE);
        llSubCategories.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCategoriesResponse(ArrayList<Category> list) {
        addCategories(list);
    }

    @Override
    public void onSubCategoriesResponse(ArrayList<SubCategory> list) {
        // A response for a category other than the selected one arrived late and is dropped.
        if(!list.isEmpty() && list.get(0).getCategoryID() != null && !subCategoryList.isEmpty()
                && !list.get(0).getCategoryID().equals(subCategoryList.get(0).getCategoryID())){
            return;
        }
        // An empty response passes the check, leaving only the "All" entry to draw.
        subCategoryList.addAll(list);
        addSubCategories(subCategoryList);
    }
}
