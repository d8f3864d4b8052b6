/*
 * Recomputes a total price each time the watched quantity field changes. The typed value is
 * multiplied by the service charge, and the result goes into the Service parameter row mapped to
 * "amount", which is then shown.
 */
package com.fennotro.home;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.fennotro.R;

import java.math.BigDecimal;

class AmountWatcher implements TextWatcher {
    final Service service;
    final EditText txtParameter;

    AmountWatcher(final Service service, final EditText txtParameter) {
        this.service = service;
        this.txtParameter = txtParameter;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        BigDecimal txtAmount;
        try {
            // Empty or non-numeric text falls back to zero, so the total becomes 0 instead of the
            // callback throwing.
            txtAmount = new BigDecimal(txtParameter.getText().toString().trim());
        } catch (Exception e) {
            txtAmount = BigDecimal.ZERO;
        }

        BigDecimal servicePrice;
        try {
            servicePrice = new BigDecimal(service.serviceParameters.getCharges());
        } catch (Exception e) {
            servicePrice = BigDecimal.ZERO;
        }

        // For example, a quantity of 2.5 at a charge of 40 gives 100.0.
        BigDecimal totalPrice = txtAmount.multiply(servicePrice);

        int amountPosition = service.getBackendIndex("amount");

        // An index of -1 means no parameter maps to "amount", so nothing is written.
        if (amountPosition > -1) {
            View amountLayout = service.parametersLayout.getChildAt(amountPosition);
            EditText txtAmount1 = amountLayout.findViewById(R.id.txtParameter);
            // Stripping trailing zeros turns 100.0 into 1E+2, and toPlainString renders that as
            // "100".
            txtAmount1.setText(totalPrice.stripTrailingZeros().toPlainString());
            amountLayout.setVisibility(View.VISIBLE);
        }
    }
}
