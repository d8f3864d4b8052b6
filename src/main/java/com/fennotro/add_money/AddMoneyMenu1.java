/*
 * Lists the ways to add money: every enabled service of type OTHERS from
 * HomeActivity.service_status_list, followed by a bank transfer entry. Tapping the bank transfer
 * row opens FundRequest. Tapping any other row opens AddMoneyPaymentOption1 with that service
 * attached, with no check on the customer's access codes. The service list is read once, when the
 * screen is created.
 */
package com.fennotro.add_money;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.fennotro.HomeActivity;
import com.fennotro.R;
import com.fennotro.data.Global;
import com.fennotro.data.ServiceStatus;
import com.fennotro.data.ServiceType;
import com.fennotro.data.URLPaths;

import java.util.ArrayList;

public class AddMoneyMenu1 extends AppCompatActivity {

    private ListView lvPaymentOptions;
    private RelativeLayout empty_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_money_menu1);

        getSupportActionBar().setTitle(R.string.add_money);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        lvPaymentOptions = findViewById(R.id.lvPaymentOptions);
        empty_view = findViewById(R.id.empty_view);
        // Because the bank transfer entry is always appended, the list is never empty and this
        // empty view does not show.
        lvPaymentOptions.setEmptyView(empty_view);

        ArrayList<ServiceStatus> list = new ArrayList<>();
        // Keeps only services whose status is true and whose type is OTHERS, preserving their
        // order in the shared list.
        for (ServiceStatus service_status : HomeActivity.service_status_list) {
            if (service_status.getStatus() && service_status.getType().equals(ServiceType.OTHERS)) {
                list.add(service_status);
            }
        }

        // The bank transfer entry is built from its display name alone. getView and onClick
        // recognise it by comparing names with this same string.
        list.add(new ServiceStatus(getResources().getString(R.string.bank_transfer_request), true));
        ListAdapter listAdapter = new ListAdapter(AddMoneyMenu1.this, R.layout.payment_option_view, list);
        lvPaymentOptions.setAdapter(listAdapter);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow in the action bar behaves like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Holds the same list passed to the superclass and reads each row from it by position.
     */
    private class ListAdapter extends ArrayAdapter<ServiceStatus> {

        private Context context;
        private int resource;
        private ArrayList<ServiceStatus> list;

        public ListAdapter(@NonNull Context context, int resource, @NonNull ArrayList<ServiceStatus> objects) {
            super(context, resource, objects);
            this.context = context;
            this.resource = resource;
            this.list = objects;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // Inflates a new row on every call and never reuses convertView. Passing a null parent
            // means the root layout params of the row layout are not applied.
            convertView = LayoutInflater.from(context).inflate(resource, null);

            final ImageView imageView = convertView.findViewById(R.id.imageView);
            TextView textView = convertView.findViewById(R.id.textView);

            final ServiceStatus serviceStatus = list.get(position);
            textView.setText(serviceStatus.getService_name());

            // The bank transfer row shows a local drawable tinted with color_1. Every other row
            // loads its image from SERVICE_IMAGE_PATH plus the service's image name.
            if (serviceStatus.getService_name().equals(getResources().getString(R.string.bank_transfer_request))) {
                imageView.setImageResource(R.drawable.ic_outline_account_balance_24);
                imageView.setColorFilter(ContextCompat.getColor(context, R.color.color_1));
            } else {
                Global.loadImage(context, imageView, URLPaths.SERVICE_IMAGE_PATH + serviceStatus.getImage());
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The row is identified by name, so a service whose name equals the bank
                    // transfer string would also open FundRequest.
                    if (serviceStatus.getService_name().equals(getResources().getString(R.string.bank_transfer_request))) {
                        Intent intent = new Intent(context, FundRequest.class);
                        startActivity(intent);
                    } else {
                        openPaymentOption(serviceStatus);
                    }
                }
            });
            return convertView;
        }

        private void openPaymentOption(ServiceStatus serviceStatus) {
            Intent intent = new Intent(context, AddMoneyPaymentOption1.class);
            // The service is passed as an intent extra, which putExtra accepts only for
            // Serializable or Parcelable objects.
            intent.putExtra("ServiceStatus", serviceStatus);
            startActivity(intent);
        }
    }
}
