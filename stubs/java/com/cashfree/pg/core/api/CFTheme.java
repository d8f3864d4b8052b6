// Stand-in for the Cashfree payment SDK (not served here): the colours of the checkout screen
// ("#RRGGBB" strings).
package com.cashfree.pg.core.api;

/**
 * Holds the checkout screen's colour strings: each is set on the builder and then copied by
 * build() into a theme that cannot change, stored as given.
 */
public class CFTheme {

    private final String navigationBarBackgroundColor, navigationBarTextColor, buttonBackgroundColor,
            buttonTextColor, primaryTextColor, secondaryTextColor;

    private CFTheme(CFThemeBuilder builder) {
        this.navigationBarBackgroundColor = builder.navigationBarBackgroundColor;
        this.navigationBarTextColor = builder.navigationBarTextColor;
        this.buttonBackgroundColor = builder.buttonBackgroundColor;
        this.buttonTextColor = builder.buttonTextColor;
        this.primaryTextColor = builder.primaryTextColor;
        this.secondaryTextColor = builder.secondaryTextColor;
    }

    public static class CFThemeBuilder {

        private String navigationBarBackgroundColor, navigationBarTextColor, buttonBackgroundColor,
                buttonTextColor, primaryTextColor, secondaryTextColor;

        public CFThemeBuilder setNavigationBarBackgroundColor(String color) {
            this.navigationBarBackgroundColor = color;
            return this;
        }

        public CFThemeBuilder setNavigationBarTextColor(String color) {
            this.navigationBarTextColor = color;
            return this;
        }

        public CFThemeBuilder setButtonBackgroundColor(String color) {
            this.buttonBackgroundColor = color;
            return this;
        }

        public CFThemeBuilder setButtonTextColor(String color) {
            this.buttonTextColor = color;
            return this;
        }

        public CFThemeBuilder setPrimaryTextColor(String color) {
            this.primaryTextColor = color;
            return this;
        }

        public CFThemeBuilder setSecondaryTextColor(String color) {
            this.secondaryTextColor = color;
            return this;
        }

        public CFTheme build() {
            return new CFTheme(this);
        }
    }
}
