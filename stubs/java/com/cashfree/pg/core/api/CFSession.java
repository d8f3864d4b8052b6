// Stand-in for the Cashfree payment SDK (not served here): the order a checkout is for.
package com.cashfree.pg.core.api;

public class CFSession {

    public enum Environment {
        SANDBOX, PRODUCTION
    }

    private final Environment environment;
    private final String orderToken;
    private final String orderId;

    private CFSession(Environment environment, String orderToken, String orderId) {
        this.environment = environment;
        this.orderToken = orderToken;
        this.orderId = orderId;
    }

    public String getOrderId() {
        return orderId;
    }

    public static class CFSessionBuilder {

        private Environment environment = Environment.SANDBOX;
        private String orderToken;
        private String orderId;

        public CFSessionBuilder setEnvironment(Environment environment) {
            this.environment = environment;
            return this;
        }

        public CFSessionBuilder setOrderToken(String orderToken) {
            this.orderToken = orderToken;
            return this;
        }

        public CFSessionBuilder setOrderId(String orderId) {
            this.orderId = orderId;
            return this;
        }

        /**
         * Nothing is checked here, and a missing order id or token just stays null; the Cashfree
         * SDK's build() validates these fields and throws a CFException instead.
         */
        public CFSession build() {
            return new CFSession(environment, orderToken, orderId);
        }
    }
}
