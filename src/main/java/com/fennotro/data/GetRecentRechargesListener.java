package com.fennotro.data;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Callback for GetRecentRecharges. Each map holds operator_id, operator, number, amount, date,
 * status, recharge_id and operator_image.
 */
public interface GetRecentRechargesListener {
    void onRecentRchResponse(ArrayList<HashMap<String, String>> listMaps);
}
