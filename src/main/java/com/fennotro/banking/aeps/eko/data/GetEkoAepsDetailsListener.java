/*
 * Receives the seven string fields that GetEkoAepsDetails parses from its server response.
 */
package com.fennotro.banking.aeps.eko.data;

public interface GetEkoAepsDetailsListener {
    void onEkoDetailsResponse(String secretKey, String secretKeyTimeStamp, String DeveloperKey, String initiatorId, String Callback, String userCode, String logo);
}
