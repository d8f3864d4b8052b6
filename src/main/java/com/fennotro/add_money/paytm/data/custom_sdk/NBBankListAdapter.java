/*
 * Binds each PaytmNBBank to an item_nb_bank row: the name, a logo loaded through Picasso, a
 * low-success label, and a dimmed look for disabled banks. The list and listener are held as
 * passed, so changes to the list appear only after the caller notifies the adapter. Every accepted
 * tap is reported with isIntent false.
 */
package com.fennotro.add_money.paytm.data.custom_sdk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fennotro.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Lists the net-banking banks. A tap on an enabled bank reports it to the listener; disabled
 * banks are shown dimmed and ignore taps.
 */
public class NBBankListAdapter extends RecyclerView.Adapter<NBBankListAdapter.ViewHolder> {

    public interface OnClickNBBank {
        void onClick(PaytmNBBank bank, boolean isIntent);
    }

    private Context context;
    private ArrayList<PaytmNBBank> banks;
    private OnClickNBBank listener;

    public NBBankListAdapter(Context context, ArrayList<PaytmNBBank> banks, OnClickNBBank listener) {
        this.context = context;
        this.banks = banks;
        this.listener = listener;
    }

    /**
     * Loads the image at url into imageView; an empty url leaves the view as it is.
     */
    public static void loadImage(Context context, ImageView imageView, String url) {
        // A null, empty or whitespace-only url returns before Picasso is used.
        if (url == null || url.trim().isEmpty()) {
            return;
        }
        Picasso.get().load(url).into(imageView);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_nb_bank, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final PaytmNBBank bank = banks.get(position);

        holder.tv_nbName.setText(bank.getChannelName());
        String logo = bank.getBankLogoUrl();
        // bankLogoUrl is preferred; when it is null or empty iconUrl is used, and if both are
        // blank loadImage does nothing.
        loadImage(context, holder.iv_nbIcon, (logo == null || logo.isEmpty()) ? bank.getIconUrl() : logo);

        // Boolean.TRUE.equals treats a null flag as false, so the label shows only for an explicit
        // true.
        holder.tvLowSuccessRate.setVisibility(Boolean.TRUE.equals(bank.getHasLowSuccess()) ? View.VISIBLE : View.GONE);

        // Captured as a final local so the click handler uses this bind's value. A listener is set
        // on every row, and a disabled row simply ignores the tap.
        final boolean disabled = Boolean.TRUE.equals(bank.getIsDisabled());
        holder.itemView.setAlpha(disabled ? 0.5f : 1f);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!disabled) {
                    listener.onClick(bank, false);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return banks.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_nbIcon;
        TextView tv_nbName;
        TextView tvLowSuccessRate;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            iv_nbIcon = itemView.findViewById(R.id.iv_nbIcon);
            tv_nbName = itemView.findViewById(R.id.tv_nbName);
            tvLowSuccessRate = itemView.findViewById(R.id.tvLowSuccessRate);
        }
    }
}
