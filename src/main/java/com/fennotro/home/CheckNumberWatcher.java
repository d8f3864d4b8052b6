/*
 * Mirrors the trimmed text of one parameter field into the Service screen's check-number row,
 * showing the row only while the text is non-empty.
 */
package com.fennotro.home;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

class CheckNumberWatcher implements TextWatcher {
    final Service service;
    final EditText txtParameter;

    CheckNumberWatcher(final Service service, final EditText txtParameter) {
        this.service = service;
        this.txtParameter = txtParameter;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String parameterValue = txtParameter.getText().toString().trim();
        // Whitespace-only input counts as empty after trimming, so the row is hidden instead of
        // showing blanks.
        if (parameterValue.length() > 0) {
            service.checkNumberLayout.setVisibility(View.VISIBLE);
            service.tvCheckNumber.setText(parameterValue);
        } else {
            service.checkNumberLayout.setVisibility(View.GONE);
        }
    }
}
