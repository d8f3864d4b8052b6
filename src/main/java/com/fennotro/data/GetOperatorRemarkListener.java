package com.fennotro.data;

public interface GetOperatorRemarkListener {
    /**
     * Called by GetOperatorRemark with the operator's details. operator_remark, min_amount and
     * max_amount are "" when the reply leaves them out.
     */
    void onOperatorRemarkResponse(String operator_id, String operator_remark, String min_amount, String max_amount);
}
