/*
 * Holds a sub category together with its parent category's id and name, so a screen can show both
 * from one object. Fields are fixed by the constructor, with no setters.
 */
package com.fennotro.ecommerce.data;

import java.io.Serializable;

/**
 * A sub category together with the category it belongs to. The id "-1" stands for
 * "All" of that category.
 */
public class SubCategory implements Serializable {

    private String subCategoryID, subCategoryName, subCategoryImage, categoryID, categoryName;

    /**
     * Five String parameters: a swapped pair, such as categoryID and subCategoryID, compiles and
     * silently mislabels the item.
     */
    public SubCategory(String subCategoryID, String subCategoryName, String subCategoryImage, String categoryID, String categoryName) {
        this.subCategoryID = subCategoryID;
        this.subCategoryName = subCategoryName;
        this.subCategoryImage = subCategoryImage;
        this.categoryID = categoryID;
        this.categoryName = categoryName;
    }

    public String getSubCategoryID() {
        return subCategoryID;
    }

    public String getSubCategoryName() {
        return subCategoryName;
    }

    public String getSubCategoryImage() {
        return subCategoryImage;
    }

    public String getCategoryID() {
        return categoryID;
    }

    public String getCategoryName() {
        return categoryName;
    }

}
