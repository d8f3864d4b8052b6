/*
 * Shows the commission packages of one service and lets the user edit each one on a separate
 * screen. The packages arrive as a serializable list in the launching intent. Each row's Edit
 * button starts EditCommission with request code 1111, and onActivityResult swaps the returned
 * item into the shared list by details id, then refreshes the adapter, which holds the same list
 * object. Proceed hands the whole list, with any edits, back to the caller as a RESULT_OK result
 * along with the service id, then closes.
 */
package com.fennotro.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.fennotro.R;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.CommissionStatus;
import com.fennotro.data.CommissionType;
import com.fennotro.data.Global;
import com.fennotro.data.PackageDetails;
import com.fennotro.data.URLPaths;
import com.fennotro.data.ValueType;

import java.util.ArrayList;

public class EditPackageDetails extends AppCompatActivity {

    /**
     * Taken from the intent and sent back unchanged with the result; it stays null when the extras
     * are missing.
     */
    private String service_id;
    /**
     * Replaced by the intent's list in onCreate and then shared by reference with the adapter, so
     * replacements made in place show up after notifyDataSetChanged.
     */
    private ArrayList<PackageDetails> package_list = new ArrayList<>();

    private ListView lvCommission;
    private Button btnProceed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_package_details);
        getSupportActionBar().setTitle(R.string.edit_package);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        lvCommission = (ListView) findViewById(R.id.lvCommission);
        btnProceed = (Button) findViewById(R.id.btnProceed);

        Intent intent = getIntent();
        // All three extras must be present; otherwise the list stays empty, no adapter is set, and
        // Proceed does nothing.
        if (intent.hasExtra("ServiceID") && intent.hasExtra("PackageList") && intent.hasExtra("ServiceName")) {
            service_id = intent.getStringExtra("ServiceID");
            String service_name = intent.getStringExtra("ServiceName");
            package_list = (ArrayList<PackageDetails>) intent.getSerializableExtra("PackageList");
            // Replaces the edit_package title set above with the service name.
            getSupportActionBar().setTitle(service_name);

            ListAdapter listAdapter = new ListAdapter(EditPackageDetails.this, R.layout.commission_view, package_list);
            lvCommission.setAdapter(listAdapter);
        }
        ClickGuard.guard(btnProceed);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public void onProceedClick(View v) {
        // With an empty list no result is set and the screen stays open.
        if (package_list.size() > 0) {
            Intent newintent = new Intent(EditPackageDetails.this, EditPackage.class);
            newintent.putExtra("PackageList", package_list);
            newintent.putExtra("ServiceID", service_id);
            // The EditPackage target is only carried in the intent; setResult delivers it to
            // whichever screen started this one for a result and does not launch it.
            setResult(RESULT_OK, newintent);
            EditPackageDetails.this.finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1111 matches the request code used by each row's Edit button.
        if (requestCode == 1111) {
            if (resultCode == RESULT_OK && data != null) {
                PackageDetails package_details = (PackageDetails) data.getSerializableExtra("PackageDetails");
                // The item is matched by details id rather than by row index. For example, with
                // ids [a, b, c], a returned b gives position 1 and replaces element 1. An id not
                // in the list gives -1 and the reply is ignored.
                int position = getPosition(package_details.getDetails_id());
                if (position > -1) {
                    package_list.set(position, package_details);
                    ((ListAdapter) lvCommission.getAdapter()).notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Scans the list in order and returns the first index whose details id equals the given one,
     * or -1 when none does; with duplicate ids only the first is found.
     */
    private int getPosition(String details_id) {
        int pos = -1;
        for (int i = 0; i < package_list.size(); i++) {
            if (package_list.get(i).getDetails_id().equals(details_id)) {
                pos = i;
                break;
            }
        }
        return pos;
    }

    /**
     * Builds one row per package, mapping the status, type and value-type codes to labels and
     * formatted amounts.
     */
    private class ListAdapter extends ArrayAdapter<PackageDetails> {
        Context context;
        int resource;
        ArrayList<PackageDetails> list;

        public ListAdapter(Context context, int resource, ArrayList<PackageDetails> list) {
            super(context, resource, list);
            this.context = context;
            this.resource = resource;
            this.list = list;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            LayoutInflater layoutInflater=LayoutInflater.from(context);
            // A new row is inflated on each call instead of reusing convertView, so every field
            // not set below keeps the layout's default.
            convertView = layoutInflater.inflate(resource,null);

            TextView tvOperator = (TextView) convertView.findViewById(R.id.tvOperator);
            TextView tvCommission = (TextView) convertView.findViewById(R.id.tvCommission);
            TextView tvCommissionLabel = (TextView) convertView.findViewById(R.id.tvCommissionLabel);
            TextView tvGivenCommission = (TextView) convertView.findViewById(R.id.tvGivenCommission);
            TextView tvGivenCommissionLabel = (TextView) convertView.findViewById(R.id.tvGivenCommissionLabel);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView);
            Button btnEdit = (Button) convertView.findViewById(R.id.btnEdit);
            TextView tvStatus = (TextView) convertView.findViewById(R.id.tvStatus);

            PackageDetails packageDetails = list.get(position);
            tvOperator.setText(packageDetails.getOperator_name());
            Global.loadImage(context, imageView, URLPaths.OPERATOR_IMAGE_PATH + packageDetails.getOperator_image());

            // Status strings other than ACTIVE or DEACTIVE leave the status view as the layout
            // defines it.
            if(packageDetails.getStatus().equals(CommissionStatus.ACTIVE.toString())) {
                tvStatus.setText(R.string.active);
                tvStatus.setTextColor(ContextCompat.getColor(context, R.color.green));
            } else if(packageDetails.getStatus().equals(CommissionStatus.DEACTIVE.toString())) {
                tvStatus.setText(R.string.deactive);
                tvStatus.setTextColor(ContextCompat.getColor(context, android.R.color.holo_red_dark));
            }

            if (packageDetails.getSelf_type().equals(CommissionType.COMMISSION.toString())) {
                tvCommissionLabel.setText(R.string.commission);
            } else if (packageDetails.getSelf_type().equals(CommissionType.SURCHARGE.toString())) {
                tvCommissionLabel.setText(R.string.surcharge);
            }

            String self_commission = "";
            // Percent values get a trailing % and flat values get a leading rupee symbol, so 2.5
            // with PERCENT shows "2.5%". Any other value type leaves the text empty.
            if (packageDetails.getSelf_flat_percent().equals(ValueType.PERCENT.toString())) {
                self_commission = packageDetails.getSelf_commission() + "%";
            } else if (packageDetails.getSelf_flat_percent().equals(ValueType.FLAT.toString())) {
                self_commission = getResources().getString(R.string.rupee) + packageDetails.getSelf_commission();
            }
            tvCommission.setText(self_commission);

            // Same mapping for the commission given onward, using the type and is_flat_percent
            // fields instead of the self_ ones.
            if (packageDetails.getType().equals(CommissionType.COMMISSION.toString())) {
                tvGivenCommissionLabel.setText(R.string.given_commission);
            } else if (packageDetails.getType().equals(CommissionType.SURCHARGE.toString())) {
                tvGivenCommissionLabel.setText(R.string.given_surcharge);
            }

            String given_commission = "";
            if (packageDetails.getIs_flat_percent().equals(ValueType.PERCENT.toString())) {
                given_commission = packageDetails.getCommission_surcharge() + "%";
            } else if (packageDetails.getIs_flat_percent().equals(ValueType.FLAT.toString())) {
                given_commission = getResources().getString(R.string.rupee) + packageDetails.getCommission_surcharge();
            }
            tvGivenCommission.setText(given_commission);

            btnEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(EditPackageDetails.this, EditCommission.class);
                    // The row's package goes to the edit screen, and the edited copy comes back
                    // through onActivityResult under the PackageDetails extra.
                    intent.putExtra("PackageDetails", packageDetails);
                    startActivityForResult(intent, 1111);
                }
            });
            ClickGuard.guard(btnEdit);

            return convertView;
        }
    }

}
