// Stand-in for firebase-auth (not served here): makes a credential from a Google sign-in token.
package com.google.firebase.auth;

public class GoogleAuthProvider {

    private GoogleAuthProvider() {
    }

    /** The id token carries the account; the access token is not needed to read it. */
    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(idToken);
    }
}
