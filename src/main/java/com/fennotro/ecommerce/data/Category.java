package com.fennotro.ecommerce.data;

import java.io.Serializable;

/**
 * A product category; the image is a file name under the image path.
 */
public class Category implements Serializable {

    private String categoryID, categoryName, categoryImage;

    public Category(String categoryID, String categoryName, String categoryImage) {
        this.categoryID = categoryID;
        this.categoryName = categoryName;
        this.categoryImage = categoryImage;
    }

    public String getCategoryID() {
        return categoryID;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getCategoryImage() {
        return categoryImage;
    }

}
