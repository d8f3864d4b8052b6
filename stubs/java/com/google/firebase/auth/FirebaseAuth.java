// Stand-in for firebase-auth (not served here): signs a user in from a Google id token. There is
// no auth server: the token's claims (email, name, email_verified, phone_number, picture) are read
// from its payload, and the account they describe becomes the current user until signOut().
package com.google.firebase.auth;

import android.net.Uri;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    /**
     * Succeeds with the token's account, which becomes the current user. Fails when the credential
     * carries no readable id token or the token names no email.
     */
    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
        FirebaseUser user;
        try {
            user = readUser(credential == null ? null : credential.getIdToken());
        } catch (Exception e) {
            return Tasks.forException(e);
        }
        currentUser = user;
        return Tasks.forResult(new AuthResult(user));
    }

    /** null when no one is signed in. */
    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    /** The id token is a JWT: header.payload.signature, each part base64url; the payload is JSON. */
    private static FirebaseUser readUser(String idToken) throws Exception {
        if (idToken == null) {
            throw new IllegalArgumentException("The credential has no id token.");
        }
        String[] parts = idToken.split("\\.");
        if (parts.length < 2) {
            throw new IllegalArgumentException("The id token is not a JWT.");
        }
        byte[] payload = Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        JSONObject claims = new JSONObject(new String(payload, StandardCharsets.UTF_8));
        String email = claims.optString("email", "");
        if (email.isEmpty()) {
            throw new IllegalArgumentException("The id token carries no email.");
        }
        String name = claims.has("name") ? claims.getString("name") : null;
        boolean verified = claims.optBoolean("email_verified", false);
        String phone = claims.has("phone_number") ? claims.getString("phone_number") : null;
        Uri photo = claims.has("picture") ? Uri.parse(claims.getString("picture")) : null;
        return new FirebaseUser(email, name, verified, phone, photo);
    }
}
