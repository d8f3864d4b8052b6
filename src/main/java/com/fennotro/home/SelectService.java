/*
 * Shows a grid of enabled bill-payment services, limited to the POSTPAID_ID and GAS_ID entries of
 * HomeActivity.service_status_list, and opens SelectOperator for the one tapped. Passing the
 * ServiceStatus extra is what makes SelectOperator fetch its operators from the server rather than
 * expect a ready list.
 */
package com.fennotro.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.HomeActivity;
import com.fennotro.R;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.Global;
import com.fennotro.data.ServiceStatus;
import com.fennotro.data.ServiceType;
import com.fennotro.data.URLPaths;

import java.util.ArrayList;

public class SelectService extends AppCompatActivity {

    private GridView lvService;
    private RelativeLayout empty_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_service);
        getSupportActionBar().setTitle(R.string.select_service);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        lvService = (GridView) findViewById(R.id.lvService);
        empty_view = (RelativeLayout) findViewById(R.id.empty_view);

        ArrayList<ServiceStatus> list = new ArrayList<ServiceStatus>();
        // A service is kept only when its status is on, its type is BILL_PAYMENT and its id is one
        // of the two allowed ids; an enabled bill-payment service with any other id is left out.
        for (ServiceStatus serviceStatus : HomeActivity.service_status_list) {
            if (serviceStatus.getStatus() && serviceStatus.getType().equals(ServiceType.BILL_PAYMENT) && (serviceStatus.getService_id().equals(ServiceType.POSTPAID_ID.toString()) || serviceStatus.getService_id().equals(ServiceType.GAS_ID.toString())))
                list.add(serviceStatus);
        }

        // Reuses operator_view, so the adapter looks up the same operator_image and tvOperator ids
        // as the operator grid.
        ServiceAdapter adapter = new ServiceAdapter(SelectService.this, R.layout.operator_view, list);
        lvService.setAdapter(adapter);
        // The empty view shows when no service passes the filter.
        lvService.setEmptyView(empty_view);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    private class ServiceAdapter extends ArrayAdapter<ServiceStatus> {

        private Context context;
        private int resource;
        private ArrayList<ServiceStatus> list;

        public ServiceAdapter(Context context, int resource, ArrayList<ServiceStatus> list) {
            super(context, resource, list);
            this.context = context;
            this.resource = resource;
            this.list = list;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // A new view is inflated on every call and convertView is ignored, so each cell gets
            // its own click listener bound to its service.
            View view = LayoutInflater.from(context).inflate(resource, null);
            ImageView imgService = (ImageView) view.findViewById(R.id.operator_image);
            TextView tvService = (TextView) view.findViewById(R.id.tvOperator);

            final ServiceStatus serviceStatus = list.get(position);
            tvService.setText(serviceStatus.getService_name());
            Global.loadImage(context, imgService, URLPaths.SERVICE_IMAGE_PATH + serviceStatus.getImage());

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // SelectOperator is started, not awaited for a result, so with a non-null
                    // ServiceStatus and changeOperator false it starts the next screen itself.
                    Intent intent = new Intent(ServiceAdapter.this.context, SelectOperator.class);
                    intent.putExtra("ServiceStatus", serviceStatus);
                    startActivity(intent);
                }
            });

            ClickGuard.guard(view);
            return view;
        }
    }
}
