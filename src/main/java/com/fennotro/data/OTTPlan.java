package com.fennotro.data;

import java.io.Serializable;

/**
 * A subscription plan of an OTT operator (OTT_PLANS). Serializable, so SelectOTTPlan can return
 * the chosen plan to Service as the "Plan" extra.
 */
public class OTTPlan implements Serializable {
    private String plan_id;
    private String planName;
    private String planCode;
    private String duration;
    private String duration_in_days;
    private String amount;

    public OTTPlan(String plan_id, String planName, String planCode, String duration, String duration_in_days, String amount) {
        this.plan_id = plan_id;
        this.planName = planName;
        this.planCode = planCode;
        this.duration = duration;
        this.duration_in_days = duration_in_days;
        this.amount = amount;
    }

    public String getPlan_id() {
        return plan_id;
    }

    public String getPlanName() {
        return planName;
    }

    public String getPlanCode() {
        return planCode;
    }

    public String getDuration() {
        return duration;
    }

    public String getDuration_in_days() {
        return duration_in_days;
    }

    public String getAmount() {
        return amount;
    }
}
