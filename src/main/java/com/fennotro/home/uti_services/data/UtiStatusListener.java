/*
 * Callback that receives the status string and the three ids UtiStatus parses.
 */
package com.fennotro.home.uti_services.data;

public interface UtiStatusListener {
    void onUtiStatusResponse(String main_status,String uti_psa_id, String uti_physical_forms_id, String uti_submitted_physical_forms_id);
}
