/*
 * Callback through which GetEkoBanks delivers the parsed bank list, possibly empty.
 */
package com.fennotro.banking.dmt.eko.data;

import java.util.ArrayList;

public interface GetEkoBanksListener {
    void onEkoBankResponse(ArrayList<EkoBank> list);
}
