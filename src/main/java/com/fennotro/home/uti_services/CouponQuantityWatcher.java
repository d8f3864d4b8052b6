/*
 * TextWatcher that recomputes ApplyCoupon's price from the typed quantity after each edit. It
 * reads and writes the activity's package-visible fields directly, and only afterTextChanged does
 * any work.
 */
package com.fennotro.home.uti_services;

import android.text.Editable;
import android.text.TextWatcher;

import java.math.BigDecimal;

// Recomputes the total price whenever the coupon quantity text changes.
class CouponQuantityWatcher implements TextWatcher {
    final ApplyCoupon applyCoupon;

    CouponQuantityWatcher(ApplyCoupon applyCoupon) {
        this.applyCoupon = applyCoupon;
    }

    @Override
    public void afterTextChanged(Editable arg0) {
        // Same rule as the drop-down listener: quantity times unit_charge, with unparsable text
        // counting as 0. Clearing the field therefore shows "0".
        String coupon_quantity = applyCoupon.txtCouponQuantity.getText().toString().trim();
        BigDecimal couponQuantity = BigDecimal.ZERO;
        try{
            couponQuantity = new BigDecimal(coupon_quantity);
        }catch (Exception ignored){}

        BigDecimal charges = couponQuantity.multiply(applyCoupon.unit_charge);
        applyCoupon.txtPrice.setText(charges.stripTrailingZeros().toPlainString());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
