package com.fennotro.data;

/**
 * Receives the PAN application page address loaded by GetPanUrl.
 */
public interface GetPanUrlListener {
    void onPanUrlResponse(String url);
}
