// Stand-in for the Cashfree payment SDK (not served here): an error in how the SDK was called.
package com.cashfree.pg.core.api.exception;

public class CFException extends Exception {

    public CFException(String message) {
        super(message);
    }
}
