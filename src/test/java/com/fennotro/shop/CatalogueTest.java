/*
 * Walks the shop catalogue from the categories screen through a category, a subcategory and a
 * brand, checking each screen's title, strips and product list. A second test opens the full
 * best-seller list from the shop home's "View all".
 */
package com.fennotro.shop;

import static org.junit.Assert.assertEquals;

import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.fennotro.R;
import com.fennotro.ecommerce.BrandActivity;
import com.fennotro.ecommerce.CategoriesActivity;
import com.fennotro.ecommerce.CategoryActivity;
import com.fennotro.ecommerce.EcommerceActivity;
import com.fennotro.ecommerce.ProductsActivity;
import com.fennotro.ecommerce.SubCategoryActivity;

import org.junit.Test;

import java.util.Arrays;

public class CatalogueTest extends ShopTest {

    @Test
    public void categoriesLeadToACategorysSubCategoryAndBrandProducts() {
        signIn(RAVI);
        // The drawer's "Categories" starts the screen without extras.
        CategoriesActivity categories = open(CategoriesActivity.class);
        LinearLayout categoryList = categories.findViewById(R.id.llCategories);
        assertEquals(Arrays.asList("Groceries", "Mobile Accessories", "Clothing", "Home and Kitchen"),
                texts(children(categoryList), R.id.tvCategoryName));
        LinearLayout subList = categories.findViewById(R.id.llSubCategories);
        // The first category is selected on open, so its subcategories show, led by "All".
        assertEquals(Arrays.asList("All", "Rice and Grains", "Tea and Coffee"), texts(children(subList), R.id.tvSubCategoryName));

        click(rowWith(children(categoryList), R.id.tvCategoryName, "Mobile Accessories"));
        // Picking another category replaces the subcategory strip with that category's entries.
        assertEquals(Arrays.asList("All", "Chargers and Cables", "Earphones"), texts(children(subList), R.id.tvSubCategoryName));

        click(rowWith(children(subList), R.id.tvSubCategoryName, "All"));
        // "All" opens the category screen titled with the category; its strip leaves out "All" and
        // its products span every subcategory.
        CategoryActivity category = next(categories, CategoryActivity.class);
        assertEquals("Mobile Accessories", category.getSupportActionBar().getTitle().toString());
        LinearLayout strip = category.findViewById(R.id.llSubCategory);
        assertEquals(Arrays.asList("Chargers and Cables", "Earphones"), texts(children(strip), R.id.tvSubCategoryName));
        assertEquals(Arrays.asList("20W Fast Charger", "USB-C Cable 1m", "Wireless Earbuds", "Wired Earphones"),
                texts(rows(category.findViewById(R.id.rvProducts)), R.id.tvProductName));

        click(rowWith(children(strip), R.id.tvSubCategoryName, "Earphones"));
        // A subcategory opens a screen with its brands and only its own products.
        SubCategoryActivity sub = next(category, SubCategoryActivity.class);
        LinearLayout brands = sub.findViewById(R.id.llBrands);
        assertEquals(Arrays.asList("SoundPeak"), texts(children(brands), R.id.tvBrandName));
        assertEquals(Arrays.asList("Wireless Earbuds", "Wired Earphones"),
                texts(rows(sub.findViewById(R.id.rvProducts)), R.id.tvProductName));

        click(brands.getChildAt(0));
        // A brand opens a screen titled with the brand and listing only its products.
        BrandActivity brand = next(sub, BrandActivity.class);
        assertEquals("SoundPeak", brand.getSupportActionBar().getTitle().toString());
        assertEquals(Arrays.asList("Wireless Earbuds", "Wired Earphones"),
                texts(rows(brand.findViewById(R.id.rvProducts)), R.id.tvProductName));
    }

    @Test
    public void viewAllShowsTheWholeProductSection() {
        signIn(RAVI);
        EcommerceActivity shop = open(EcommerceActivity.class);

        // The home shows four of the week's best sellers; "View all" shows all seven.
        click(shop.findViewById(R.id.bestSellersViewAll));
        ProductsActivity products = next(shop, ProductsActivity.class);

        assertEquals("Weekly best sellers", products.getSupportActionBar().getTitle().toString());
        RecyclerView list = products.findViewById(R.id.rvProducts);
        // All seven are listed, in the order shown.
        assertEquals(Arrays.asList("20W Fast Charger", "Assam Tea", "Filter Coffee Powder", "Cotton Round-Neck T-Shirt",
                "Basmati Rice", "Wireless Earbuds", "Non-stick Frying Pan"), texts(rows(list), R.id.tvProductName));
    }
}
