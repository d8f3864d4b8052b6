/*
 * Stand-in for the app maker's backend (which cannot be had here): an early reply.
 */
package com.fennotro.server;

/**
 * Thrown anywhere inside a handler to answer the call at once with this body (a code such as
 * Codes.LEDGER_BALANCE_LOW, a JSONObject or a JSONArray). Ledger.debit throws it on a low balance.
 */
public final class Reply extends RuntimeException {

    private static final long serialVersionUID = 1L;

    final Object body;

    public Reply(Object body) {
        super(String.valueOf(body), null, false, false);
        this.body = body;
    }
}
