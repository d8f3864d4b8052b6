package com.fennotro.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One operator's form as described by GET_OPERATORS_DETAILS: the operator, its flags ("1" on,
 * anything else off), the remarks and the list of input fields. Every value is kept as the String
 * the server sent. Serializable, so Service can hand it to ServiceConfirm as an Intent extra.
 */
public class ServiceParameters implements Serializable {
    private String operator_id;
    private String operator_name;
    private String operator_code;
    private String service_id;
    private String icon;
    private String has_plan;
    private String has_roffer;
    private String has_promo;
    private String has_bill;
    private String status;
    private ArrayList<ServiceParametersDetails> paramsList;
    private String services;
    private String amount_editable;
    private String plan_sheet;
    private String operator_remark;
    private String amount_remark;
    private String number_remark;
    private String customer_care;
    private String min_amount;
    private String max_amount;
    private String charges;

    /**
     * The 19th and 20th values are the operator's minimum and maximum amount. CreatePaymentLink
     * passes the server's min_amount and max_amount there; Service has no limits to pass and gives
     * two empty Strings.
     */
    public ServiceParameters(String operator_id, String operator_name, String operator_code, String service_id, String icon, String has_plan, String has_roffer, String has_promo, String has_bill, String status, ArrayList<ServiceParametersDetails> paramsList, String services, String amount_editable, String plan_sheet, String operator_remark, String amount_remark, String number_remark, String customer_care, String min_amount, String max_amount, String charges) {
        this.operator_id = operator_id;
        this.operator_name = operator_name;
        this.operator_code = operator_code;
        this.service_id = service_id;
        this.icon = icon;
        this.has_plan = has_plan;
        this.has_roffer = has_roffer;
        this.has_promo = has_promo;
        this.has_bill = has_bill;
        this.status = status;
        this.paramsList = paramsList;
        this.services = services;
        this.amount_editable = amount_editable;
        this.plan_sheet = plan_sheet;
        this.operator_remark = operator_remark;
        this.amount_remark = amount_remark;
        this.number_remark = number_remark;
        this.customer_care = customer_care;
        this.min_amount = min_amount;
        this.max_amount = max_amount;
        this.charges = charges;
    }

    public ArrayList<ServiceParametersDetails> getParamsList() {
        return paramsList;
    }

    public void setParamsList(ArrayList<ServiceParametersDetails> paramsList) {
        this.paramsList = paramsList;
    }

    public String getService_id() {
        return service_id;
    }

    public String getHas_plan() {
        return has_plan;
    }

    public String getHas_roffer() {
        return has_roffer;
    }

    public String getHas_promo() {
        return has_promo;
    }

    public String getHas_bill() {
        return has_bill;
    }

    public String getServices() {
        return services;
    }

    public String getAmount_editable() {
        return amount_editable;
    }

    public String getPlan_sheet() {
        return plan_sheet;
    }

    public String getOperator_remark() {
        return operator_remark;
    }

    public String getAmount_remark() {
        return amount_remark;
    }

    public String getNumber_remark() {
        return number_remark;
    }

    public String getMin_amount() {
        return min_amount;
    }

    public String getMax_amount() {
        return max_amount;
    }

    public String getCharges() {
        return charges;
    }
}
