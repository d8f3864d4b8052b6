/*
 * Collects a package name and a customer type and sends them to the server, either to create a new
 * package or, when launched with an existing Package and an isEdit flag, to rename it. onCreate
 * builds the form and, for edit launches, fills it from the passed Package. onAddClick validates
 * through checkInput and then calls save, asking for confirmation first only when creating. save
 * maps the chosen label to a numeric type, encrypts each parameter and posts them. onResponse
 * receives the reply, shows success, failure or a limit warning, and returns RESULT_OK to the
 * caller on success.
 */
package com.fennotro.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Filter;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.R;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.Global;
import com.fennotro.data.Package;
import com.fennotro.data.ResponseCodes;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ToastType;
import com.fennotro.data.URLPaths;

import dev.shreyaspatil.MaterialDialog.AbstractDialog;
import dev.shreyaspatil.MaterialDialog.BottomSheetMaterialDialog;
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface;

import java.util.ArrayList;
import java.util.HashMap;

public class CreatePackage extends AppCompatActivity implements ServerResponseListener {

    private TextInputEditText txtPackageName;
    private AutoCompleteTextView txtCustomerType;
    private Button btnAdd;

    /**
     * Package being edited. It is set only when the launching intent carries both the Package and
     * isEdit extras, and save reads its id.
     */
    private Package pkg;
    /**
     * Chooses between rename and create in onAddClick, save and onResponse. It stays false unless
     * the intent sets it.
     */
    private Boolean isEdit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_package);
        getSupportActionBar().setTitle(R.string.create_package);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        txtPackageName = findViewById(R.id.txtPackageName);
        txtCustomerType = findViewById(R.id.txtCustomerType);
        btnAdd = findViewById(R.id.btnAdd);

        // Upper-cases typed text and caps the name at 25 characters, so longer input is cut to 25.
        InputFilter[] filters = new InputFilter[2];
        filters[0] = new InputFilter.AllCaps();
        filters[1] = new InputFilter.LengthFilter(25);
        txtPackageName.setFilters(filters);

        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.add(getResources().getString(R.string.customer));
        arrayList.add(getResources().getString(R.string.retailer));
        // Only users whose id starts with MD are offered distributor. Other users see just
        // customer and retailer.
        if (Global.user.getId().startsWith("MD")) {
            arrayList.add(getResources().getString(R.string.distributor));
        }

        // Filtering is disabled so the dropdown always shows every option
        ArrayAdapter adapter = new ArrayAdapter<String>(this, R.layout.list_item, R.id.txt, arrayList) {
            @Override
            public Filter getFilter() {
                return new Filter() {
                    @Override
                    protected FilterResults performFiltering(CharSequence constraint) {
                        return null;
                    }

                    @Override
                    protected void publishResults(CharSequence constraint, FilterResults results) {

                    }
                };
            }
        };
        txtCustomerType.setAdapter(adapter);

        Intent intent = getIntent();
        // Both extras are required. With only one of them, the screen opens as an empty create
        // form.
        if (intent.hasExtra("Package") && intent.hasExtra("isEdit")) {
            pkg = (Package) intent.getSerializableExtra("Package");
            isEdit = intent.getBooleanExtra("isEdit", false);
            txtPackageName.setText(pkg.getPackage_name());
            // Customer type ids: 6 customer, 5 retailer, 4 distributor
            if (pkg.getCustomer_type().equals(String.valueOf(6))) {
                txtCustomerType.setText(R.string.customer);
            } else if (pkg.getCustomer_type().equals(String.valueOf(5))) {
                txtCustomerType.setText(R.string.retailer);
            } else if (pkg.getCustomer_type().equals(String.valueOf(4))) {
                txtCustomerType.setText(R.string.distributor);
            }
            // A Package passed with isEdit false prefills the fields but still creates, and keeps
            // the create title and button text.
            if (isEdit) {
                getSupportActionBar().setTitle(R.string.rename_package);
                btnAdd.setText(R.string.rename);
            }
        }

        ClickGuard.guard(btnAdd);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Renames go straight to save after validation. Creates go through a non-cancelable yes/no
     * bottom sheet: yes dismisses it and then calls save, and no only dismisses it.
     */
    public void onAddClick(View view) {
        if (checkInput()) {
            if (isEdit) {
                save();
            } else {
                new BottomSheetMaterialDialog.Builder(this)
                        .setTitle(getResources().getString(R.string.create_package))
                        .setMessage(getResources().getString(R.string.are_you_sure_you_want_to_create))
                        .setCancelable(false)
                        .setPositiveButton(getResources().getString(R.string.yes),R.drawable.ic_baseline_check_30, new AbstractDialog.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                dialogInterface.dismiss();
                                save();
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.no), R.drawable.ic_baseline_close_24, new AbstractDialog.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                dialogInterface.dismiss();
                            }
                        })
                        .build()
                .show();
            }
        }
    }

    /**
     * Builds the request body. Each value passes through Global.encrypt, and the customer type
     * label is turned back into the id used in onCreate's mapping. For example, choosing retailer
     * sends 5.
     */
    private void save() {
        HashMap<String, String> params = new HashMap<>();
        params.put("package_name", Global.encrypt(txtPackageName.getText().toString().trim()));
        String customerType = txtCustomerType.getText().toString().trim();
        int slab;
        if (customerType.equals(getResources().getString(R.string.customer))) {
            slab = 6;
        } else if (customerType.equals(getResources().getString(R.string.retailer))) {
            slab = 5;
        } else if (customerType.equals(getResources().getString(R.string.distributor))) {
            slab = 4;
        } else {
            // Text that matches none of the three labels is sent as 0.
            slab = 0;
        }
        params.put("customer_type", Global.encrypt(String.valueOf(slab)));

        // package_id is added only for renames, so a create request carries only the name and the
        // type.
        if (isEdit) {
            params.put("package_id", Global.encrypt(pkg.getPackage_id()));
        }
        // This activity is both the context and the ServerResponseListener, so the reply arrives
        // in onResponse. The last argument is the same showLoader value that other screens pass to
        // ServerRequest.
        ServerRequest request = new ServerRequest(this, this, URLPaths.CREATE_PACKAGE, params, this, true);
        request.execute();
    }

    /**
     * Returns true only when the trimmed name and the trimmed customer type are both non-empty. A
     * blank name puts an error on the field and focuses it, and a blank type shows an error toast.
     * The name is checked first, so when both are blank only the name error appears.
     */
    private Boolean checkInput() {
        Boolean isValid = false;
        Boolean proceed = false;
        if (txtPackageName.getText().toString().trim().equals("")) {
            txtPackageName.setError(getResources().getString(R.string.please_enter_package_name));
            txtPackageName.requestFocus();
        } else if (txtCustomerType.getText().toString().trim().equals("")) {
            Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.please_select_customer_type));
        } else {
            proceed = true;
        }
        if (proceed) {
            isValid = true;
        }
        return isValid;
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // The reply is matched against ResponseCodes names as strings, and isError is not read
        // here. A reply that matches none of the three codes shows nothing and leaves the screen
        // open.
        if (response.equals(ResponseCodes.SUCCESS.toString())) {
            if (isEdit) {
                Global.showToast(this, ToastType.SUCCESS, getResources().getString(R.string.package_renamed_successfully));
            } else {
                Global.showToast(this, ToastType.SUCCESS, getResources().getString(R.string.package_created_successfully));
            }
            // Returns RESULT_OK before closing, so a screen that started this one for a result can
            // react to it.
            setResult(RESULT_OK, new Intent(this, Packages.class));
            finish();
        } else if (response.equals(ResponseCodes.FAILED.toString())) {
            if (isEdit) {
                Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.failed_to_rename_package));
            } else {
                Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.failed_to_create_package));
            }
        } else if (response.equals(ResponseCodes.PACKAGE_LIMIT_ERROR.toString())) {
            // After a limit warning the form stays open with its input intact.
            Global.showToast(this, ToastType.WARNING, getResources().getString(R.string.package_limit_error));
        }
    }
}
