/*
 * Fetches the device's Firebase Cloud Messaging token, records it in Global.FIREBASE_TOKEN, sends
 * it encrypted to URLPaths.TOKEN_URL, and then picks the next screen. getToken must be called
 * first, because it stores the context and activity that onResponse uses later. The server reply
 * arrives through the ServerResponseListener callback. Where the user goes depends on the two
 * constructor flags and, for a returning user, on the saved login PIN preference.
 */
package com.fennotro.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.fennotro.EnterPIN;
import com.fennotro.HomeActivity;

import java.util.HashMap;

public class Token implements ServerResponseListener {

    Context ctx;
    Activity activity;

    Boolean isNewLogin, isNotification;

    /**
     * Both flags are unboxed in onResponse, so neither may be null.
     */
    public Token(Boolean isNewLogin, Boolean isNotification) {
        this.isNewLogin = isNewLogin;
        this.isNotification = isNotification;
    }

    /**
     * Returns at once, because the token arrives later on the task's listeners. The try block only
     * covers errors raised while the listeners are being registered, not failures that happen
     * inside them.
     */
    public void getToken(Context ctx, Activity activity) {

        this.ctx = ctx;
        this.activity = activity;

        try {
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(@NonNull Task<String> task) {
                            // If the token cannot be fetched, the server call is skipped and the
                            // user is routed as after a successful reply, including any PIN check. The
                            // failure listener below also fires in this case but only logs, so
                            // navigation happens once.
                            if (!task.isSuccessful())
                            {
                                Token.this.onResponse(null, false);
                                return;
                            }

                            // Get new FCM registration token
                            String token = task.getResult();

                            // The token is stored before the server call, so other code can read
                            // it even if the request later fails.
                            Global.FIREBASE_TOKEN = token;

                            HashMap<String, String> data = new HashMap<>();
                            // Only the encrypted form of the token is sent, under the key
                            // firebase_token.
                            data.put("firebase_token", Global.encrypt(token));

                            ServerRequest request = new ServerRequest(ctx, activity, URLPaths.TOKEN_URL, data, Token.this, false);
                            request.execute();
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            e.printStackTrace();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An error reply does nothing, which leaves the user on the current screen. A launch from a
     * notification goes to HomeActivity whatever isNewLogin says, and a new login skips the PIN
     * check.
     */
    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            if (isNotification) {
                Intent intent = new Intent(ctx, HomeActivity.class);
                intent.putExtra("IsNotification", isNotification);
                ctx.startActivity(intent);
                activity.finish();
            } else {
                if (isNewLogin) {
                    Intent intent = new Intent(ctx, HomeActivity.class);
                    ctx.startActivity(intent);
                    activity.finish();
                } else {
                    // A missing login_pin entry is handled like an enabled PIN, so a user who
                    // never chose a setting is still sent to EnterPIN.
                    SharedPreferences sharedPreferences = ctx.getSharedPreferences("login_pin_pref", Context.MODE_PRIVATE);
                    if (sharedPreferences.contains("login_pin")) {
                        Boolean isLoginPinEnabled = sharedPreferences.getBoolean("login_pin", false);
                        if (isLoginPinEnabled) {
                            Intent intent = new Intent(ctx, EnterPIN.class);
                            intent.putExtra("isLogin", true);
                            ctx.startActivity(intent);
                        } else {
                            Intent intent = new Intent(ctx, HomeActivity.class);
                            ctx.startActivity(intent);
                            activity.finish();
                        }
                    } else {
                        Intent intent = new Intent(ctx, EnterPIN.class);
                        intent.putExtra("isLogin", true);
                        ctx.startActivity(intent);
                    }
                }
            }
        }

    }
}
