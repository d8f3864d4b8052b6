// Stand-in for the Cashfree payment SDK (not served here): the payment modes the checkout offers.
package com.cashfree.pg.ui.api;

import java.util.ArrayList;
import java.util.List;

/**
 * Builder keeps each non-null mode once, in the order first added.
 */
public class CFPaymentComponent {

    public enum CFPaymentModes {
        CARD, UPI, WALLET, NB
    }

    private final List<CFPaymentModes> modes;

    private CFPaymentComponent(List<CFPaymentModes> modes) {
        this.modes = modes;
    }

    public static class CFPaymentComponentBuilder {

        private final List<CFPaymentModes> modes = new ArrayList<>();

        public CFPaymentComponentBuilder add(CFPaymentModes mode) {
            if (mode != null && !modes.contains(mode)) {
                modes.add(mode);
            }
            return this;
        }

        public CFPaymentComponent build() {
            return new CFPaymentComponent(modes);
        }
    }
}
