package com.fennotro.data;

/**
 * Told by GetUserData when Global.user has been filled from the profile reply.
 */
public interface GetUserDataListener {
    void onUserResponse(Boolean isLoaded);
}
