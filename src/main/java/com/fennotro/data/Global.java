/*
 * Keeps the signed-in session in static fields that logout resets, and gathers helpers that
 * screens share. The login is encrypted with AES before savePreferences stores it in login_pref,
 * and logout clears that store along with the session fields before opening the login screen.
 * Other helpers cover toasts, input checks, locale switching, clickable phrases, operator lookups
 * by id, and conversions between bitmaps, bytes and content URIs. The scratch card dialog updates
 * the notification list kept as JSON in notif_pref.
 */
package com.fennotro.data;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Base64;
import android.util.Pair;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.fennotro.BuildConfig;
import com.fennotro.LoginActivity;
import com.fennotro.R;
import com.google.firebase.messaging.FirebaseMessaging;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import dev.shreyaspatil.MaterialDialog.BottomSheetMaterialDialog;
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface;

/**
 * App-wide state of the signed-in session and the helpers every screen shares.
 */
public class Global {
    /**
     * Filled once the profile is loaded (GetUserData); logout sets it back to null.
     */
    public static User user;
    /**
     * logout resets this to "", as it does TOKEN.
     */
    public static String CUSTOMER_ID = "";
    public static String TOKEN = "";
    /**
     * logout leaves this value as it is.
     */
    public static String FIREBASE_TOKEN = "";
    public static ArrayList<NewsPanel> newsPanelList = new ArrayList<>();

    /**
     * With PKCS5 padding the ciphertext is a whole number of 16-byte blocks. For example, a
     * 10-character ASCII text becomes 16 bytes, which is 24 Base64 characters.
     */
    private static final String CIPHER = "AES/CBC/PKCS5Padding";

    /**
     * AES in CBC mode with the app's key and IV, as Base64 text. The server decrypts it with the
     * same key. Null stays null.
     */
    public static String encrypt(String text) {
        if (text == null) {
            return null;
        }
        try {
            // A fresh Cipher is made on each call because a Cipher holds state between init and
            // doFinal.
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.ENCRYPT_MODE, key(), iv());
            // NO_WRAP keeps the Base64 on one line, with no line breaks inserted.
            return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the result is null, so callers such as savePreferences may receive
            // null.
            return null;
        }
    }

    /**
     * The reverse of encrypt. Null when the text is not something encrypt made.
     */
    public static String decrypt(String text) {
        if (text == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.DECRYPT_MODE, key(), iv());
            // trim drops whitespace around the stored text before decoding.
            return new String(cipher.doFinal(Base64.decode(text.trim(), Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any exception, including a padding failure from a wrong key or altered text, ends
            // here as null.
            return null;
        }
    }

    private static SecretKeySpec key() {
        // AES accepts only 16-, 24- or 32-byte keys; with another UTF-8 length init throws, and
        // both encrypt and decrypt return null.
        return new SecretKeySpec(BuildConfig.ENCRYPTION_KEY.getBytes(StandardCharsets.UTF_8), "AES");
    }

    private static IvParameterSpec iv() {
        // CBC with AES needs exactly 16 IV bytes. The same IV is used on every call, so a given
        // text always encrypts to the same output.
        return new IvParameterSpec(BuildConfig.ENCRYPTION_IV.getBytes(StandardCharsets.UTF_8));
    }

    public static void showToast(Context context, ToastType toastType, String message) {
        // ERROR and WARNING toasts stay long; every other type is short.
        Toast.makeText(context, message, toastType == ToastType.ERROR || toastType == ToastType.WARNING ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static void loadImage(Context context, ImageView imageView, String url) {
        // The same gray drawable is shown while loading and when loading fails.
        Picasso.get().load(url).placeholder(R.drawable.gray_background).error(R.drawable.gray_background).into(imageView);
    }

    /**
     * An Indian mobile number: ten digits, the first of them 6 to 9.
     */
    public static boolean validateMobileNumber(String mobileNumber) {
        // matches tests the whole string: "9876543210" passes, while "5876543210" and
        // "+919876543210" fail.
        return mobileNumber.matches("[6-9][0-9]{9}");
    }

    public static boolean validatePanNumber(String panNumber) {
        // Nothing is uppercased first, so "abcde1234f" fails where "ABCDE1234F" passes.
        return panNumber.matches("[A-Z]{5}[0-9]{4}[A-Z]");
    }

    /**
     * A GSTIN: state code, PAN, entity number, the letter Z and a check character.
     */
    public static boolean validateGSTNumber(String gstNumber) {
        // Exactly 15 characters, and the entity character may not be 0.
        return gstNumber.matches("[0-9]{2}[A-Z]{5}[0-9]{4}[A-Z][1-9A-Z]Z[0-9A-Z]");
    }

    /**
     * Keeps the login for the next start: MainActivity logs in again with these.
     */
    public static void savePreferences(Context context, String mobileNumber, String password) {
        SharedPreferences.Editor editor = context.getSharedPreferences("login_pref", Context.MODE_PRIVATE).edit();
        // If encrypt returns null, putString with null acts as a removal of the key.
        editor.putString("username", encrypt(mobileNumber));
        editor.putString("password", encrypt(password));
        // apply writes in the background, so the call returns before the file is saved.
        editor.apply();
    }

    /**
     * Ends the session: forgets the saved logins and the session values and opens the login screen
     * on a new task.
     */
    public static void logout(Context context) {
        context.getSharedPreferences("login_pref", Context.MODE_PRIVATE).edit().clear().apply();
        // The Google login store is cleared too, so neither store can sign the user back in on the
        // next start.
        context.getSharedPreferences("google_login_pref", Context.MODE_PRIVATE).edit().clear().apply();
        user = null;
        CUSTOMER_ID = "";
        TOKEN = "";
        Intent intent = new Intent(context, LoginActivity.class);
        // NEW_TASK lets a non-activity context start the screen; CLEAR_TASK drops the back stack
        // so Back cannot return to signed-in screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    public static void subscribeToTopic(String topic) {
        // Any exception from Firebase is caught and printed so that subscribing never stops the
        // caller.
        try {
            FirebaseMessaging.getInstance().subscribeToTopic(topic);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The notification topic of the user's account type, for example "RT" for a retailer.
     */
    public static String getTopicName(User user) {
        // The user type is used unchanged as the topic; a null user throws here.
        return user.getType();
    }

    /**
     * Tells the user that the app is switched off for now and closes it.
     */
    public static void showSystemDialog(Activity activity) {
        // The dialog cannot be cancelled, so OK is the only way out, and OK finishes the activity.
        new BottomSheetMaterialDialog.Builder(activity)
                .setTitle(activity.getResources().getString(R.string.app_name))
                .setMessage(activity.getResources().getString(R.string.app_turned_off_msg))
                .setCancelable(false)
                .setPositiveButton(activity.getResources().getString(R.string.ok), R.drawable.ic_baseline_check_30, new BottomSheetMaterialDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                        activity.finish();
                    }
                })
                .build().show();
    }

    public static void setLocale(Context context, String languageCode) {
        Locale locale = new Locale(languageCode);
        Locale.setDefault(locale);
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        // Only resources read after this call use the new locale; views already on screen keep
        // their text until they are recreated.
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
    }

    public static String getCurrentLocale(Context context) {
        // The language of the first configured locale, for example "en".
        return context.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }

    /**
     * Turns each given phrase of the view's text into a link that runs its listener.
     */
    public static void makeLinks(TextView textView, Pair<String, View.OnClickListener>[] links) {
        SpannableString spannableString = new SpannableString(textView.getText());
        for (Pair<String, View.OnClickListener> link : links) {
            // indexOf finds only the first occurrence of each phrase; a phrase not in the text
            // gets no link.
            int start = textView.getText().toString().indexOf(link.first);
            if (start < 0) {
                continue;
            }
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    link.second.onClick(widget);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    // Underlining is forced on whatever the theme's link style says.
                    ds.setUnderlineText(true);
                }
            };
            spannableString.setSpan(clickableSpan, start, start + link.first.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Without LinkMovementMethod, taps on the text would not reach the ClickableSpans.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spannableString, TextView.BufferType.SPANNABLE);
    }

    /**
     * Opens the app's page in the store, or on the web where no store app is there.
     */
    public static void rateApp(Context context, Activity activity) {
        try {
            // The market: scheme needs a store app; without one ActivityNotFoundException is
            // thrown and the web page opens instead.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
        }
    }

    /**
     * Shows a cashback notification as a scratch card. Once it has been seen, the notification
     * stored under notif_pref is marked so that it is not shown again.
     */
    public static void showScratchCard(Activity activity, Context context, String title, String body, int id) {
        new BottomSheetMaterialDialog.Builder(activity)
                .setTitle(title)
                .setMessage(body)
                .setCancelable(false)
                .setPositiveButton(context.getResources().getString(R.string.ok), R.drawable.ic_baseline_check_30, new BottomSheetMaterialDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // The notification is marked before the dialog closes, so it is not
                        // offered again.
                        markCashbackShown(context, id);
                        dialogInterface.dismiss();
                    }
                })
                .build().show();
    }

    private static void markCashbackShown(Context context, int id) {
        SharedPreferences prefs = context.getSharedPreferences("notif_pref", Context.MODE_PRIVATE);
        try {
            // The list is a JSON array kept as text; when the key is missing, "[]" makes the loop
            // do nothing.
            org.json.JSONArray notifications = new org.json.JSONArray(prefs.getString("notif", "[]"));
            for (int i = 0; i < notifications.length(); i++) {
                // Every entry with this id is marked. An entry without an integer id throws
                // JSONException, and then nothing is saved.
                if (notifications.getJSONObject(i).getInt("id") == id) {
                    notifications.getJSONObject(i).put("is_cashback_shown", true);
                }
            }
            // The whole array is written back in place of the old text.
            prefs.edit().putString("notif", notifications.toString()).apply();
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException when the package is not found, and that
            // becomes false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Appends a red asterisk to a field's label.
     */
    public static void markFieldRequired(TextView textView) {
        // The label is turned into plain text plus HTML, so calling this twice adds a second
        // asterisk.
        textView.setText(Html.fromHtml(textView.getText() + " <font color='" + Color.RED + "'>*</font>"));
    }

    public static Bitmap getOperatorBitmap(ArrayList<Operator> operatorList, String operatorId) {
        int position = getOperatorPosition(operatorList, operatorId);
        // null when no operator in the list has this id.
        return position < 0 ? null : operatorList.get(position).getBitmap();
    }

    /**
     * The image name of the operator with this id, "" when the list does not hold it.
     */
    public static String getOperatorImage(ArrayList<Operator> operatorList, String operatorId) {
        int position = getOperatorPosition(operatorList, operatorId);
        return position < 0 ? "" : operatorList.get(position).getImage_name();
    }

    public static int getOperatorPosition(ArrayList<Operator> operatorList, String operatorId) {
        for (int i = 0; i < operatorList.size(); i++) {
            // The first operator whose id matches wins.
            if (operatorList.get(i).getOperator_id().equals(operatorId)) {
                return i;
            }
        }
        // -1 is the "not found" value that getOperatorBitmap and getOperatorImage test for.
        return -1;
    }

    public static byte[] convertBitmapToByteArray(Bitmap bitmap) {
        if (bitmap == null) {
            // A null bitmap gives an empty array, not null.
            return new byte[0];
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect on it.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

    public static Bitmap convertByteArrayToBitmap(byte[] bytes) {
        // decodeByteArray returns null when the bytes are not an image, an empty array included.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * The sound of a recharge result dialog: the notification sound.
     */
    public static Uri getSound(Context context, String title) {
        return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    }

    public static byte[] getByteArrayFromUri(Context context, Uri uri) {
        // try-with-resources closes the stream; an unopenable URI throws into the catch below.
        try (InputStream input = context.getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            // The data is read in 8192-byte chunks: a 20,000-byte file is read as 8192 + 8192 +
            // 3616 bytes.
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
            return output.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            // null means the read failed; an empty file gives an empty array instead.
            return null;
        }
    }

    public static String getMimeTypeFromUri(Context context, Uri uri) {
        // The resolver's type is tried first; when it has none, the type is guessed from the file
        // extension.
        String mimeType = context.getContentResolver().getType(uri);
        if (mimeType == null) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExtensionFromUri(context, uri));
        }
        return mimeType;
    }

    public static String getExtensionFromUri(Context context, Uri uri) {
        String mimeType = context.getContentResolver().getType(uri);
        if (mimeType != null) {
            // When the resolver knows the type, the extension comes from it, for example
            // "image/jpeg" gives "jpg".
            return MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        }
        String name = uri.getLastPathSegment();
        // The provider's display name, when it has one, replaces the last path segment as the file
        // name.
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME) >= 0) {
                name = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only the text after the last dot is kept, in lower case: "Scan.PDF" gives "pdf",
        // "a.tar.gz" gives "gz", and "report" gives null.
        return name == null || !name.contains(".") ? null : name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
    }

    public static CharSequence getHtmlText(String html) {
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
    }

    /**
     * Clears the field's error as soon as the user types in it.
     */
    public static void addListeners(EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any change clears the error, including text set from code.
                editText.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
}
