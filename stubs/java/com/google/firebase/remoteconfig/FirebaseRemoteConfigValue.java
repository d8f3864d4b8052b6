// Stand-in for firebase-config (not served here): one config value as text, read as a number on demand.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigValue {

    private final String value;

    FirebaseRemoteConfigValue(String value) {
        this.value = value;
    }

    /**
     * The value as a double. A key with no value reads as 0; text that is not a number throws
     * IllegalArgumentException.
     */
    public double asDouble() {
        if (value == null) {
            return 0D;
        }
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("[Value: " + value + "] cannot be converted to a double.", e);
        }
    }
}
