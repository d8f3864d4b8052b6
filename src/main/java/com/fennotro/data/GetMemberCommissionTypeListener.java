package com.fennotro.data;

/**
 * Receives the commission type a new member is registered under, with the maximum commission the
 * user may give and whether it is a percentage (ValueType codes).
 */
public interface GetMemberCommissionTypeListener {
    void onCommissionTypeResponse(String commission_type, String commission, String is_percent);
}
