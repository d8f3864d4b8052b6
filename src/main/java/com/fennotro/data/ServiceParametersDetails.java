/*
 * Describes one input field of a service form, together with the value the user enters into it.
 * Every flag and limit is kept as the string it was built with, and nothing in this class parses
 * them. Because the class is Serializable, any field added to it must be of a serializable type
 * too.
 */
package com.fennotro.data;

import java.io.Serializable;

public class ServiceParametersDetails implements Serializable {
    private String paramName;
    private String backendName;
    private String field;
    private String required;
    private String maxlength;
    private String is_number;
    private String extra_parameter;
    /**
     * This is the only field the constructor does not take. It stays null until setValue is
     * called.
     */
    private String value;
    private String operator_check;
    private String bill_fetch;
    private String bill_pay;
    private String capital;
    private String data;

    /**
     * The argument order skips value, so operator_check comes straight after extra_parameter.
     * Callers must keep that order, because every argument is a String and a mix-up will not fail
     * to compile.
     */
    public ServiceParametersDetails(String paramName, String backendName, String field, String required, String maxlength, String is_number, String extra_parameter, String operator_check, String bill_fetch, String bill_pay, String capital, String data) {
        this.paramName = paramName;
        this.backendName = backendName;
        this.field = field;
        this.required = required;
        this.maxlength = maxlength;
        // This is a string flag, not a boolean. Callers decide which text counts as a number
        // field.
        this.is_number = is_number;
        this.extra_parameter = extra_parameter;
        this.value = null;
        this.operator_check = operator_check;
        this.bill_fetch = bill_fetch;
        this.bill_pay = bill_pay;
        this.capital = capital;
        this.data = data;
    }

    public String getParamName() {
        return paramName;
    }

    public void setParamName(String paramName) {
        this.paramName = paramName;
    }

    public String getBackendName() {
        return backendName;
    }

    public void setBackendName(String backendName) {
        this.backendName = backendName;
    }

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public String getRequired() {
        return required;
    }

    public void setRequired(String required) {
        this.required = required;
    }

    public String getMaxlength() {
        return maxlength;
    }

    public void setMaxlength(String maxlength) {
        this.maxlength = maxlength;
    }

    public String getIs_number() {
        return is_number;
    }

    public void setIs_number(String is_number) {
        this.is_number = is_number;
    }

    public String getExtra_parameter() {
        return extra_parameter;
    }

    public void setExtra_parameter(String extra_parameter) {
        this.extra_parameter = extra_parameter;
    }

    public String getValue() {
        // This returns null for a field the user has not filled in yet, so callers must check for
        // null before using it.
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getOperator_check() {
        return operator_check;
    }

    public void setOperator_check(String operator_check) {
        this.operator_check = operator_check;
    }

    public String getBill_fetch() {
        return bill_fetch;
    }

    public void setBill_fetch(String bill_fetch) {
        this.bill_fetch = bill_fetch;
    }

    public String getBill_pay() {
        return bill_pay;
    }

    public void setBill_pay(String bill_pay) {
        this.bill_pay = bill_pay;
    }

    public String getCapital() {
        return capital;
    }

    public void setCapital(String capital) {
        this.capital = capital;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
