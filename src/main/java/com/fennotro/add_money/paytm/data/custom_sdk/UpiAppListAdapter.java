/*
 * Binds each UpiOptionsModel from the native SDK to an item_upi_app row: the app name, its icon
 * loaded from the package's ResolveInfo, and a click that passes the model back with isIntent
 * true. It keeps no state beyond the list and listener given to the constructor. It takes the
 * inflater and PackageManager from the views' context rather than a stored one.
 */
package com.fennotro.add_money.paytm.data.custom_sdk;

import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fennotro.R;

import java.util.ArrayList;

import net.one97.paytm.nativesdk.instruments.upicollect.models.UpiOptionsModel;

/**
 * Lists the UPI apps installed on the device, with the icon and name their package declares. A
 * tap reports the app to the listener as an intent payment.
 */
public class UpiAppListAdapter extends RecyclerView.Adapter<UpiAppListAdapter.ViewHolder> {

    public interface OnClickUpiApp {
        void onClick(UpiOptionsModel upiOptionsModel, boolean isIntent);
    }

    private ArrayList<UpiOptionsModel> upiApps;
    private OnClickUpiApp listener;

    public UpiAppListAdapter(ArrayList<UpiOptionsModel> upiApps, OnClickUpiApp listener) {
        this.upiApps = upiApps;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_upi_app, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final UpiOptionsModel upiApp = upiApps.get(position);

        holder.tv_appName.setText(upiApp.getAppName());
        // The icon is loaded only when the model carries a ResolveInfo; otherwise the icon view is
        // not touched in this bind.
        if (upiApp.getResolveInfo() != null) {
            PackageManager packageManager = holder.itemView.getContext().getPackageManager();
            holder.iv_appIcon.setImageDrawable(upiApp.getResolveInfo().loadIcon(packageManager));
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every tap is reported as an intent payment; this adapter has no disabled state
                // and does not filter rows.
                listener.onClick(upiApp, true);
            }
        });
    }

    @Override
    public int getItemCount() {
        return upiApps.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_appIcon;
        TextView tv_appName;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            iv_appIcon = itemView.findViewById(R.id.iv_appIcon);
            tv_appName = itemView.findViewById(R.id.tv_appName);
        }
    }
}
