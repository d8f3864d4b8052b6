package com.fennotro.data;

import java.io.Serializable;

/**
 * A package offered for a DTH set-top box (DTH_BOX_PACKAGES). Serializable, so Service can hand
 * the list to SelectDTHBoxPackage as an Intent extra.
 */
public class DTHBoxPackage implements Serializable {
    private String name;
    private String description;
    private String amount;
    private String key;

    public DTHBoxPackage(String name, String description, String amount, String key) {
        this.name = name;
        this.description = description;
        this.amount = amount;
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getAmount() {
        return amount;
    }

    public String getKey() {
        return key;
    }
}
