/*
 * Turns the radio choice into a two-letter language code, stores it in private preferences,
 * switches the app's locale to it and hands RESULT_OK back to whatever started this screen. The
 * selection is read only when the continue button is pressed; with nothing chosen, a warning is
 * shown and the screen stays open.
 */
package com.fennotro;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.data.ClickGuard;
import com.fennotro.data.Global;
import com.fennotro.data.ToastType;

/**
 * First-start language choice. The chosen code is kept in language_pref "language_code" (read
 * by MainActivity on later starts), applied at once, and RESULT_OK lets the start go on.
 */
public class ChooseLanguage extends AppCompatActivity {

    private RadioGroup rgLanguage;
    private Button btnContinue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_language);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.select_language);
        }

        rgLanguage = findViewById(R.id.rgLanguage);
        btnContinue = findViewById(R.id.btnContinue);

        ClickGuard.guard(btnContinue);
    }

    public void onContinueClick(View view) {
        String languageCode;
        // getCheckedRadioButtonId returns -1 when no button is checked, which falls to the warning
        // branch and returns before anything is saved. Only rbEnglish ("en") and rbHindi ("hi")
        // lead on.
        int checked = rgLanguage.getCheckedRadioButtonId();
        if (checked == R.id.rbEnglish) {
            languageCode = "en";
        } else if (checked == R.id.rbHindi) {
            languageCode = "hi";
        } else {
            Global.showToast(this, ToastType.WARNING, getResources().getString(R.string.please_select_your_language));
            return;
        }

        // The code is written before the locale switch and finish, so a later start reads the same
        // code that was applied now.
        SharedPreferences.Editor editor = getSharedPreferences("language_pref", MODE_PRIVATE).edit();
        editor.putString("language_code", languageCode);
        editor.apply();

        Global.setLocale(this, languageCode);
        setResult(RESULT_OK);
        finish();
    }
}
