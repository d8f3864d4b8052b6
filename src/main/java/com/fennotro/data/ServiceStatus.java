/*
 * Holds one service's on/off status and display details. Static helpers scan a list for a service,
 * by name or by id, and return its status or access code. In each scan the first match wins, and
 * an empty list or no match gives false or "".
 */
package com.fennotro.data;

import java.io.Serializable;
import java.util.ArrayList;

public class ServiceStatus implements Serializable {
    String service_name;
    Boolean status;
    String service_id;
    String image;
    String type;
    Boolean is_default;
    String access_code;
    String charges;

    public ServiceStatus(String service_name, Boolean status, String service_id, String image, String type) {
        this.service_name = service_name;
        this.status = status;
        this.service_id = service_id;
        this.image = image;
        this.type = type;
        // The shorter constructors default is_default to true, access_code to "" and charges to
        // "0.00".
        this.is_default = true;
        this.access_code = "";
        this.charges = "0.00";
    }

    public ServiceStatus(String service_name, Boolean status) {
        this.service_name = service_name;
        this.status = status;
        // A service built from a name alone has an empty id, so the id lookups never match it.
        this.service_id = "";
        this.image = "";
        this.type = "";
        this.is_default = true;
        this.access_code = "";
        this.charges = "0.00";
    }

    public ServiceStatus(String service_name, Boolean status, String service_id, String image, String type, Boolean is_default, String access_code, String charges) {
        this.service_name = service_name;
        this.status = status;
        this.service_id = service_id;
        this.image = image;
        this.type = type;
        this.is_default = is_default;
        this.access_code = access_code;
        this.charges = charges;
    }

    public static Boolean getServiceStatus(String service, ArrayList<ServiceStatus> serviceStatusArrayList){
        Boolean result = false;

        for (ServiceStatus item : serviceStatusArrayList) {
            // An item whose service_name is null makes this throw. The returned status can itself
            // be null if a null was stored.
            if (item.service_name.equals(service)) {
                result = item.status;
                break;
            }
        }

        return result;
    }

    public static Boolean getServiceStatus(Integer service_id, ArrayList<ServiceStatus> serviceStatusArrayList){
        Boolean result = false;

        for (ServiceStatus item : serviceStatusArrayList) {
            // The id is matched through toString, so 9 matches "9" but not "09".
            if (item.service_id.equals(service_id.toString())) {
                result = item.status;
                break;
            }
        }

        return result;
    }

    public static String getAccessCode(String service_id, ArrayList<ServiceStatus> serviceStatusArrayList) {
        String result = "";

        for (ServiceStatus item : serviceStatusArrayList) {
            // The string id must match exactly. A matched item with a null access_code returns
            // null, not "".
            if (item.service_id.equals(service_id)) {
                result = item.access_code;
                break;
            }
        }

        return result;
    }

    public String getService_name() {
        return service_name;
    }

    public void setService_name(String service_name) {
        this.service_name = service_name;
    }

    public Boolean getStatus() {
        return status;
    }

    public void setStatus(Boolean status) {
        this.status = status;
    }

    public String getService_id() {
        return service_id;
    }

    public void setService_id(String service_id) {
        this.service_id = service_id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Boolean getIs_default() {
        return is_default;
    }

    public void setIs_default(Boolean is_default) {
        this.is_default = is_default;
    }

    public String getAccess_code() {
        return access_code;
    }

    public void setAccess_code(String access_code) {
        this.access_code = access_code;
    }

    public String getCharges() {
        return charges;
    }

    public void setCharges(String charges) {
        this.charges = charges;
    }
}
