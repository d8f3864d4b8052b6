package com.fennotro.banking.aeps.pay2new.data;

/**
 * Request codes and the intent contract of a UIDAI RD service app. The INFO action answers with
 * RD_SERVICE_INFO and DEVICE_INFO; the CAPTURE action takes PID_OPTIONS and answers with
 * PID_DATA. All three payloads are XML text.
 */
public class Constants {
    public static final int INFO_REQUEST = 1;
    public static final int CAPTURE_REQUEST = 2;
    public static final int SCAN_QR = 3;

    public static final String CUSTOM_ACTION_INFO_FINGERPRINT = "in.gov.uidai.rdservice.fp.INFO";
    public static final String CUSTOM_ACTION_CAPTURE_FINGERPRINT = "in.gov.uidai.rdservice.fp.CAPTURE";

    public static final String PID_OPTIONS = "PID_OPTIONS";
    public static final String PID_DATA = "PID_DATA";
    public static final String DEVICE_INFO = "DEVICE_INFO";
    public static final String RD_SERVICE_INFO = "RD_SERVICE_INFO";
}
