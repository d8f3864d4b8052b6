package com.fennotro.data;

/**
 * A tile of a service menu: its icon and its name.
 */
public class MenuDataItem {
    private int serviceImageID;
    private String serviceName;

    public MenuDataItem(int serviceImageID, String serviceName) {
        this.serviceImageID = serviceImageID;
        this.serviceName = serviceName;
    }

    public int getServiceImageID() {
        return serviceImageID;
    }

    public String getServiceName() {
        return serviceName;
    }
}
