package com.fennotro.data;

import java.util.ArrayList;

/**
 * Receives the bank list loaded by GetAllBanks.
 */
public interface GetAllBanksListener {
    void onAllBanksResponse(ArrayList<Bank> allBanks);
}
