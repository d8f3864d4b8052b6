/*
 * Plain serializable holder for one row of package data keyed by details_id, operator_id,
 * package_id and service_id, with commission fields and two image values. Every field is a String.
 * Values are set through the fifteen-argument constructor and read or replaced through one getter
 * and setter pair each. Nothing is parsed, validated or derived, so flag-like values such as
 * status or is_flat_percent stay text and callers must compare them as strings.
 */
package com.fennotro.data;

import java.io.Serializable;

/**
 * Implements Serializable without declaring serialVersionUID, so Java computes the version from
 * the class shape. Adding, removing or retyping a field makes instances serialized before the
 * change fail to deserialize into the new class.
 */
public class PackageDetails implements Serializable {

    /**
     * All fifteen fields are mutable and may hold null, since neither the constructor nor the
     * setters check their input.
     */
    private String details_id, operator_id, package_id, operator_name, status, self_commission, self_type, self_flat_percent, commission_surcharge, service_id, service, type, is_flat_percent, operator_image, service_image;

    /**
     * Arguments are positional, all Strings, and in the same order as the field declarations.
     * Swapping two, such as self_type and self_flat_percent, still compiles and silently stores
     * each value in the other field.
     */
    public PackageDetails(String details_id, String operator_id, String package_id, String operator_name, String status, String self_commission, String self_type, String self_flat_percent, String commission_surcharge, String service_id, String service, String type, String is_flat_percent, String operator_image, String service_image) {
        this.details_id = details_id;
        this.operator_id = operator_id;
        this.package_id = package_id;
        this.operator_name = operator_name;
        this.status = status;
        this.self_commission = self_commission;
        this.self_type = self_type;
        this.self_flat_percent = self_flat_percent;
        this.commission_surcharge = commission_surcharge;
        this.service_id = service_id;
        this.service = service;
        this.type = type;
        this.is_flat_percent = is_flat_percent;
        this.operator_image = operator_image;
        this.service_image = service_image;
    }

    public String getDetails_id() {
        return details_id;
    }

    public void setDetails_id(String details_id) {
        this.details_id = details_id;
    }

    public String getOperator_id() {
        return operator_id;
    }

    public void setOperator_id(String operator_id) {
        this.operator_id = operator_id;
    }

    public String getPackage_id() {
        return package_id;
    }

    public void setPackage_id(String package_id) {
        this.package_id = package_id;
    }

    public String getOperator_name() {
        return operator_name;
    }

    public void setOperator_name(String operator_name) {
        this.operator_name = operator_name;
    }

    /**
     * Status comes back exactly as given to the constructor or setter, with no trimming or case
     * change.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSelf_commission() {
        return self_commission;
    }

    public void setSelf_commission(String self_commission) {
        this.self_commission = self_commission;
    }

    public String getSelf_type() {
        return self_type;
    }

    public void setSelf_type(String self_type) {
        this.self_type = self_type;
    }

    public String getSelf_flat_percent() {
        return self_flat_percent;
    }

    public void setSelf_flat_percent(String self_flat_percent) {
        this.self_flat_percent = self_flat_percent;
    }

    public String getCommission_surcharge() {
        return commission_surcharge;
    }

    public void setCommission_surcharge(String commission_surcharge) {
        this.commission_surcharge = commission_surcharge;
    }

    public String getService_id() {
        return service_id;
    }

    public void setService_id(String service_id) {
        this.service_id = service_id;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Returns the raw text; no boolean conversion happens here, so "1" and "true" are simply
     * different strings.
     */
    public String getIs_flat_percent() {
        return is_flat_percent;
    }

    public void setIs_flat_percent(String is_flat_percent) {
        this.is_flat_percent = is_flat_percent;
    }

    public String getOperator_image() {
        return operator_image;
    }

    public void setOperator_image(String operator_image) {
        this.operator_image = operator_image;
    }

    public String getService_image() {
        return service_image;
    }

    public void setService_image(String service_image) {
        this.service_image = service_image;
    }
}
