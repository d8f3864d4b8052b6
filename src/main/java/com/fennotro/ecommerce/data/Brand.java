package com.fennotro.ecommerce.data;

import java.io.Serializable;

/**
 * A brand of a sub category; the image is a file name under the image path.
 */
public class Brand implements Serializable {

    private String brandID, brandName, brandImage;

    public Brand(String brandID, String brandName, String brandImage) {
        this.brandID = brandID;
        this.brandName = brandName;
        this.brandImage = brandImage;
    }

    public String getBrandID() {
        return brandID;
    }

    public String getBrandName() {
        return brandName;
    }

    public String getBrandImage() {
        return brandImage;
    }

}
