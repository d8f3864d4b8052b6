package com.fennotro.data;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.fennotro.add_money.AddMoney;

/**
 * Receives the chooser's callback when the user picks an app to pay with in AddMoney. The chosen
 * app's name and icon are kept on AddMoney, which reports the name with the payment and shows
 * both in its status dialog.
 */
public class MyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName component = intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT);
        if (component == null) {
            return;
        }

        PackageManager packageManager = context.getPackageManager();
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(component.getPackageName(), 0);
            AddMoney.upi_app_name = packageManager.getApplicationLabel(applicationInfo).toString();
            AddMoney.application_icon = packageManager.getApplicationIcon(applicationInfo);
        } catch (PackageManager.NameNotFoundException e) {
            AddMoney.upi_app_name = component.getPackageName();
            AddMoney.application_icon = null;
        }
    }
}
