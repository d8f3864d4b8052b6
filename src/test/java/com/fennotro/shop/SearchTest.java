/*
 * Checks search suggestions as RAVI types. Each typed text is followed by settle() so the
 * suggestion requests are answered before the list is read. Two letters give no suggestions, while
 * three letters give a mixed list of matching names. Tapping a suggestion fills the product list
 * with its products. The suggestion rows are read top to bottom as they appear on screen, not in
 * child order.
 */
package com.fennotro.shop;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.fennotro.R;
import com.fennotro.ecommerce.SearchActivity;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SearchTest extends ShopTest {

    @Test
    public void threeLettersSuggestCategoriesSubCategoriesBrandsAndProductsAndASuggestionListsItsProducts() {
        signIn(RAVI);
        SearchActivity search = open(SearchActivity.class);
        EditText input = search.findViewById(R.id.search_bar_text);

        input.setText("ch");
        settle();
        // Fewer than three letters send no search, so the list is empty.
        assertEquals(Collections.emptyList(), suggestions(search));

        input.setText("cha");
        settle();
        assertEquals(Arrays.asList("Chargers and Cables", "Chai Bazaar", "20W Fast Charger"), suggestions(search));

        input.setText("ear");
        settle();
        assertEquals(Arrays.asList("Earphones", "Wireless Earbuds", "Wired Earphones"), suggestions(search));

        // Earphones lists both earphone products below the search bar.
        click(rowWith(suggestionRows(search), R.id.body, "Earphones"));
        assertEquals(Arrays.asList("Wireless Earbuds", "Wired Earphones"),
                texts(rows(search.findViewById(R.id.rvProducts)), R.id.tvProductName));
    }

    private static List<View> suggestionRows(SearchActivity search) {
        ViewGroup list = search.findViewById(R.id.suggestions_list);
        // The list must be laid out before its rows have positions to sort by.
        layOut(list);
        // The list draws from the bottom up: order the rows as they stand on the screen.
        List<View> rows = children(list);
        rows.sort(Comparator.comparingInt(View::getTop));
        return rows;
    }

    private static List<String> suggestions(SearchActivity search) {
        return texts(suggestionRows(search), R.id.body);
    }
}
