/*
 * Callback that receives the sub-category list built by GetSubCategories.
 */
package com.fennotro.ecommerce.data;

import java.util.ArrayList;

public interface GetSubCategoriesListener {
    void onSubCategoriesResponse(ArrayList<SubCategory> subCategoryList);
}
