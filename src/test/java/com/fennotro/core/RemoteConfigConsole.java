// Test stand-in for the Remote Config console: sets a value as a published config would.
package com.fennotro.core;

import static org.robolectric.util.reflector.Reflector.reflector;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.HashMap;
import java.util.Map;

/**
 * Values published in the Remote Config console that the phone has already fetched and activated
 * (the stand-in has no config server): a published key answers its value, any other key its
 * default, as the real library does.
 */
@Implements(FirebaseRemoteConfig.class)
public class RemoteConfigConsole {

    static final Map<String, String> published = new HashMap<>();

    @RealObject
    private FirebaseRemoteConfig real;

    public static void publish(String key, String value) {
        published.put(key, value);
    }

    public static void clear() {
        published.clear();
    }

    @Implementation
    protected boolean getBoolean(String key) {
        if (published.containsKey(key)) {
            return Boolean.parseBoolean(published.get(key));
        }
        return reflector(Defaults.class, real).getBoolean(key);
    }

    @ForType(FirebaseRemoteConfig.class)
    interface Defaults {
        @Direct
        boolean getBoolean(String key);
    }
}
