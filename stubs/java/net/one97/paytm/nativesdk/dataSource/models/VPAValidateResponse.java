// Stand-in for the Paytm native payment SDK (not served here): whether a UPI id (VPA) is valid.
package net.one97.paytm.nativesdk.dataSource.models;

public class VPAValidateResponse {

    private final boolean valid;

    public VPAValidateResponse(boolean valid) {
        this.valid = valid;
    }

    public boolean isValid() {
        return valid;
    }
}
