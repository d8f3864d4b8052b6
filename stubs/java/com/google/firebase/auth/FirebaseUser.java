// Stand-in for firebase-auth (not served here): the signed-in account's profile.
package com.google.firebase.auth;

import android.net.Uri;

public class FirebaseUser {

    private final String email, displayName, phoneNumber;
    private final boolean emailVerified;
    private final Uri photoUrl;

    FirebaseUser(String email, String displayName, boolean emailVerified, String phoneNumber, Uri photoUrl) {
        this.email = email;
        this.displayName = displayName;
        this.emailVerified = emailVerified;
        this.phoneNumber = phoneNumber;
        this.photoUrl = photoUrl;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isEmailVerified() {
        return emailVerified;
    }

    /** null when the account has no phone number. */
    public String getPhoneNumber() {
        return phoneNumber;
    }

    /** null when the account has no picture. */
    public Uri getPhotoUrl() {
        return photoUrl;
    }
}
