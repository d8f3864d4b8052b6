/*
 * Holds one delivery address as eight Strings fixed by the constructor and read through getters,
 * with no setters. Serializable, so a whole address can be stored in an Intent extra or Bundle.
 */
package com.fennotro.ecommerce.data;

import java.io.Serializable;

/**
 * A delivery address. The default (profile) address has an empty id, or "-1" in the
 * address list; city holds the taluka or city.
 */
public class Address implements Serializable {

    private String addressId, name, mobileNumber, address, city, district, state, pincode;

    /**
     * All eight parameters are Strings, so order is unchecked: passing pincode in the state slot
     * still compiles and swaps the two.
     */
    public Address(String addressId, String name, String mobileNumber, String address, String city, String district, String state, String pincode) {
        this.addressId = addressId;
        this.name = name;
        this.mobileNumber = mobileNumber;
        this.address = address;
        this.city = city;
        this.district = district;
        this.state = state;
        this.pincode = pincode;
    }

    public String getAddressId() {
        return addressId;
    }

    public String getName() {
        return name;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getState() {
        return state;
    }

    public String getPincode() {
        return pincode;
    }

}
