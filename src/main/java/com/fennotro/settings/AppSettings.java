package com.fennotro.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.fennotro.BuildConfig;
import com.fennotro.EnterPIN;
import com.fennotro.R;
import com.fennotro.data.Global;
import com.fennotro.data.ToastType;

/**
 * Device settings for the security PIN: whether it is asked when the app opens ("login_pin" in
 * login_pin_pref, read by Token) and before each recharge or bill payment ("validate_pin" in
 * pin_pref, read by the confirm screens). Both are on until switched off. A change takes effect
 * only after the current PIN is entered in EnterPIN.
 */
public class AppSettings extends AppCompatActivity {

    private SwitchCompat swLoginPIN, swTransactionPIN;
    private TextView tvVersion;

    private static final int LOGIN_PIN_REQUEST = 9874, TRANSACTION_PIN_REQUEST = 9875;

    /**
     * Set while a switch is moved back in code, so that its listener does not ask for the PIN.
     */
    private Boolean isRestoring = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_settings);
        getSupportActionBar().setTitle(R.string.app_settings);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        swLoginPIN = findViewById(R.id.swLoginPIN);
        swTransactionPIN = findViewById(R.id.swTransactionPIN);
        tvVersion = findViewById(R.id.tvVersion);

        swLoginPIN.setChecked(getSharedPreferences("login_pin_pref", MODE_PRIVATE).getBoolean("login_pin", true));
        swTransactionPIN.setChecked(getSharedPreferences("pin_pref", MODE_PRIVATE).getBoolean("validate_pin", true));
        tvVersion.setText(String.format(getResources().getString(R.string.rpt_version), BuildConfig.VERSION_NAME));

        swLoginPIN.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isRestoring) {
                    startActivityForResult(new Intent(AppSettings.this, EnterPIN.class), LOGIN_PIN_REQUEST);
                }
            }
        });
        swTransactionPIN.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isRestoring) {
                    startActivityForResult(new Intent(AppSettings.this, EnterPIN.class), TRANSACTION_PIN_REQUEST);
                }
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * EnterPIN answers RESULT_OK with a true "Status" for a right PIN. Anything else puts the
     * switch back to the stored value.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == LOGIN_PIN_REQUEST || requestCode == TRANSACTION_PIN_REQUEST) {
            Boolean status = resultCode == RESULT_OK && data != null && data.getBooleanExtra("Status", false);
            SwitchCompat switchView = requestCode == LOGIN_PIN_REQUEST ? swLoginPIN : swTransactionPIN;
            SharedPreferences preferences = requestCode == LOGIN_PIN_REQUEST ?
                    getSharedPreferences("login_pin_pref", MODE_PRIVATE) : getSharedPreferences("pin_pref", MODE_PRIVATE);
            String key = requestCode == LOGIN_PIN_REQUEST ? "login_pin" : "validate_pin";

            if (status) {
                preferences.edit().putBoolean(key, switchView.isChecked()).apply();
                Global.showToast(this, ToastType.SUCCESS, getResources().getString(R.string.rpt_settings_saved));
            } else {
                isRestoring = true;
                switchView.setChecked(preferences.getBoolean(key, true));
                isRestoring = false;
            }
        }
    }
}
