/*
 * Callback that receives the parsed category list.
 */
package com.fennotro.ecommerce.data;

import java.util.ArrayList;

public interface GetCategoriesListener {

    void onCategoriesResponse(ArrayList<Category> categoryList);

}
