package com.fennotro.views;

/**
 * Told by InAppKeyboard when its enter key is pressed. The value is true when the field behind the
 * keyboard holds some text, false when the key was pressed on an empty field.
 */
public interface OnSubmitListener {
    void onSubmitClick(Boolean isSubmit);
}
