package com.fennotro.data;

/**
 * Told by GooglePlayStoreAppVersionNameLoader whether the store has a newer version (true).
 */
public interface WSCallerVersionListener {
    void onGetResponse(boolean update);
}
