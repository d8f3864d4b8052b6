package com.fennotro.data;

/**
 * Receives the device's IP address found by GetIP.
 */
public interface GetIPListener {
    void onIPResponse(String ip);
}
