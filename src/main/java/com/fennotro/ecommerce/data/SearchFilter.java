/*
 * One suggestion for the floating search view, which calls getBody for the text it shows. As a
 * Parcelable, it is written by writeToParcel and rebuilt by CREATOR through the private Parcel
 * constructor.
 */
package com.fennotro.ecommerce.data;

import android.os.Parcel;

import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;

/**
 * One search suggestion: the name is what the suggestion list shows, id and type (a ProductType
 * value) say which products it stands for.
 */
public class SearchFilter implements SearchSuggestion {

    private String id, name, type;

    public SearchFilter(String id, String name, String type) {
        this.id = id;
        this.name = name;
        this.type = type;
    }

    /**
     * Reads in the order writeToParcel writes, id then name then type; changing one order without
     * the other swaps the fields on restore.
     */
    private SearchFilter(Parcel source) {
        this.id = source.readString();
        this.name = source.readString();
        this.type = source.readString();
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    @Override
    public String getBody() {
        return name;
    }

    @Override
    public int describeContents() {
        // 0 because the object holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(type);
    }

    public static final Creator<SearchFilter> CREATOR = new Creator<SearchFilter>() {
        @Override
        public SearchFilter createFromParcel(Parcel source) {
            return new SearchFilter(source);
        }

        @Override
        public SearchFilter[] newArray(int size) {
            return new SearchFilter[size];
        }
    };
}
