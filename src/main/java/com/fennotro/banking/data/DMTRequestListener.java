/*
 * Receives DMTRequest's success flag with the raw reply or an empty string.
 */
package com.fennotro.banking.data;

public interface DMTRequestListener {
    void onResponse(boolean response, String message);
}
