// Stand-in for firebase-perf (not served here): URL access that a performance monitor would time;
// here it only opens the connection's stream, with nothing recorded.
package com.google.firebase.perf.network;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class FirebasePerfUrlConnection {

    private FirebasePerfUrlConnection() {
    }

    /** Opens the URL's stream exactly as URL.openStream() does. */
    public static InputStream openStream(URL url) throws IOException {
        return url.openStream();
    }
}
