package com.fennotro.data;

/**
 * The look of a toast shown by Global.showToast: its colour and icon.
 */
public enum ToastType {
    ERROR,
    WARNING,
    SUCCESS,
    INFORMATION
}
