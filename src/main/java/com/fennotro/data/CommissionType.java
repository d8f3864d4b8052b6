package com.fennotro.data;

/**
 * Commission kinds. COMMISSION and SURCHARGE are the codes of a commission row's "type" and
 * "self_type" fields, compared through toString() ("1" and "2"); "0" is left free for "not
 * chosen". REGULAR is the member commission type (GET_MEMBER_COMMISSION_TYPE "commission_type")
 * under which new members are registered with a package rather than a given commission.
 */
public class CommissionType {
    public static final Integer COMMISSION = 1;
    public static final Integer SURCHARGE = 2;
    public static final String REGULAR = "1";
}
