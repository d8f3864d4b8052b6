package com.fennotro.data;

/**
 * Receives the decrypted reply of a ServerRequest. isError is true, with an empty response, when the
 * request failed or the reply was one of the codes ServerRequest handles itself.
 */
public interface ServerResponseListener {
    void onResponse(String response, boolean isError);
}
