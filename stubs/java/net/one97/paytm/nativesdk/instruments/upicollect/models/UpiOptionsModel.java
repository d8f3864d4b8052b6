// Stand-in for the Paytm native payment SDK (not served here): a UPI app installed on the device.
package net.one97.paytm.nativesdk.instruments.upicollect.models;

import android.content.pm.ResolveInfo;

public class UpiOptionsModel {

    private final String appName;
    private final ResolveInfo resolveInfo;

    public UpiOptionsModel(String appName, ResolveInfo resolveInfo) {
        this.appName = appName;
        this.resolveInfo = resolveInfo;
    }

    public String getAppName() {
        return appName;
    }

    public ResolveInfo getResolveInfo() {
        return resolveInfo;
    }
}
