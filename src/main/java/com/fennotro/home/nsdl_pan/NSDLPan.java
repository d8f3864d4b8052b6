/*
 * Gathers applicant details for a new PAN or a correction, sends them to the server, and passes
 * the reply to NSDLPanForm as a self-submitting HTML form. onCreate fills three drop-downs with
 * AdapterObject items that display their labels. Clicking an item copies its code into a companion
 * TextView, and those TextViews, not the drop-downs, supply the codes that are sent. onStartClick
 * validates with checkInput, confirms with a bottom sheet, and posts the encrypted fields.
 * onResponse builds a hidden POST form from data.url and data.encdata, starts NSDLPanForm with it,
 * and closes this screen.
 */
package com.fennotro.home.nsdl_pan;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.R;
import com.fennotro.data.Global;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ServiceStatus;
import com.fennotro.data.ToastType;
import com.fennotro.data.URLPaths;

import dev.shreyaspatil.MaterialDialog.AbstractDialog;
import dev.shreyaspatil.MaterialDialog.BottomSheetMaterialDialog;
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class NSDLPan extends AppCompatActivity implements ServerResponseListener {

    /**
     * These drop-downs show labels only. checkInput reads the PAN type and gender text to confirm
     * a choice was made, but the sent codes come from the matching TextViews.
     */
    private AutoCompleteTextView txtPANType, txtSalutations, txtGender;

    private TextInputEditText txtFirstName, txtMiddleName, txtLastName, txtEmail;
    private RadioButton rbPhysicalPAN, rbElectronicPAN;

    /**
     * Hold the codes of the chosen items, for example "NSDLCOR", "2" or "F". Only the item
     * listeners in onCreate write them, and they stay empty until the user picks an item.
     */
    private TextView tvPANType, tvSalutations, tvGender;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nsdlpan);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        if (intent.hasExtra("ServiceStatus")) {
            ServiceStatus serviceStatus = (ServiceStatus) intent.getSerializableExtra("ServiceStatus");
            getSupportActionBar().setTitle(serviceStatus.getService_name());
        }

        txtPANType = findViewById(R.id.txtPANType);
        txtSalutations = findViewById(R.id.txtSalutations);
        txtFirstName = findViewById(R.id.txtFirstName);
        txtMiddleName = findViewById(R.id.txtMiddleName);
        txtLastName = findViewById(R.id.txtLastName);
        txtGender = findViewById(R.id.txtGender);
        rbPhysicalPAN = findViewById(R.id.rbPhysicalPAN);
        rbElectronicPAN = findViewById(R.id.rbElectronicPAN);
        txtEmail = findViewById(R.id.txtEmail);
        tvPANType = findViewById(R.id.tvPANType);
        tvSalutations = findViewById(R.id.tvSalutations);
        tvGender = findViewById(R.id.tvGender);

        // Each AdapterObject pairs a server code with a localized label, and the ArrayAdapter
        // displays each item's toString, which is the label. Choosing Correction therefore shows
        // the correction label in txtPANType and writes "NSDLCOR" to tvPANType.
        ArrayList<AdapterObject> panTypeList = new ArrayList<>();
        panTypeList.add(new AdapterObject("NSDLPAN", getResources().getString(R.string.new_pan)));
        panTypeList.add(new AdapterObject("NSDLCOR", getResources().getString(R.string.correction)));
        ArrayAdapter<AdapterObject> panTypeAdapter = new ArrayAdapter<>(this, R.layout.list_item, R.id.txt, panTypeList);
        txtPANType.setAdapter(panTypeAdapter);
        // The clicked position is looked up in panTypeList to find the code to store.
        txtPANType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                AdapterObject obj = panTypeList.get(i);
                tvPANType.setText(obj.id);
            }
        });

        // Salutation codes "1", "2" and "3" stand for the three titles in list order and are sent
        // as title.
        ArrayList<AdapterObject> salutationsList = new ArrayList<>();
        salutationsList.add(new AdapterObject("1", getResources().getString(R.string.mr)));
        salutationsList.add(new AdapterObject("2", getResources().getString(R.string.mrs)));
        salutationsList.add(new AdapterObject("3", getResources().getString(R.string.miss)));
        ArrayAdapter<AdapterObject> salutationsAdapter = new ArrayAdapter<>(this, R.layout.list_item, R.id.txt, salutationsList);
        txtSalutations.setAdapter(salutationsAdapter);
        txtSalutations.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                AdapterObject obj = salutationsList.get(i);
                tvSalutations.setText(obj.id);
            }
        });

        // Gender codes are "M", "F" and "T"; the third is labeled as other.
        ArrayList<AdapterObject> genderList = new ArrayList<>();
        genderList.add(new AdapterObject("M", getResources().getString(R.string.male)));
        genderList.add(new AdapterObject("F", getResources().getString(R.string.female)));
        genderList.add(new AdapterObject("T", getResources().getString(R.string.other)));
        ArrayAdapter<AdapterObject> genderAdapter = new ArrayAdapter<>(this, R.layout.list_item, R.id.txt, genderList);
        txtGender.setAdapter(genderAdapter);
        txtGender.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                AdapterObject obj = genderList.get(i);
                tvGender.setText(obj.id);
            }
        });
    }

    /**
     * The Up arrow is routed to onBackPressed, so it leaves like the Back key.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Nothing is posted until checkInput passes and the user taps Yes in the non-cancelable
     * confirmation sheet.
     */
    public void onStartClick(View view) {
        if (checkInput()) {
            BottomSheetMaterialDialog dialog = new BottomSheetMaterialDialog.Builder(this)
                    .setTitle(getSupportActionBar().getTitle().toString())
                    .setMessage(getResources().getString(R.string.are_you_sure_you_want_to_proceed))
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.yes), R.drawable.ic_baseline_check_30,
                            new AbstractDialog.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    dialogInterface.dismiss();

                                    // Codes come from the hidden TextViews, and names and email
                                    // come from the text fields. Every value goes through
                                    // Global.encrypt. middlename is sent even when it is empty,
                                    // because checkInput does not require it.
                                    HashMap<String, String> param = new HashMap<>();
                                    param.put("pan_type", Global.encrypt(tvPANType.getText().toString().trim()));
                                    param.put("title", Global.encrypt(tvSalutations.getText().toString().trim()));
                                    param.put("firstname", Global.encrypt(txtFirstName.getText().toString().trim()));
                                    param.put("middlename", Global.encrypt(txtMiddleName.getText().toString().trim()));
                                    param.put("lastname", Global.encrypt(txtLastName.getText().toString().trim()));
                                    param.put("gender", Global.encrypt(tvGender.getText().toString().trim()));
                                    // mode is "P" only when the physical option is checked;
                                    // otherwise, including when neither option is checked, it is
                                    // "E".
                                    param.put("mode", Global.encrypt(rbPhysicalPAN.isChecked() ? "P" : "E"));
                                    param.put("email", Global.encrypt(txtEmail.getText().toString().trim()));

                                    // Posts to NSDL_PAN_URL with this activity as the listener, so
                                    // the reply arrives in onResponse.
                                    ServerRequest request = new ServerRequest(NSDLPan.this, NSDLPan.this,
                                            URLPaths.NSDL_PAN_URL, param, NSDLPan.this, true);
                                    request.execute();
                                }
                            })
                    .setNegativeButton(getResources().getString(R.string.no), R.drawable.ic_baseline_close_24,
                            new AbstractDialog.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    dialogInterface.dismiss();
                                }
                            }).build();
            dialog.show();
        }
    }

    /**
     * Checks run in order and stop at the first failure. The salutation must be picked from the
     * list, and the middle name is optional.
     */
    private Boolean checkInput() {
        // PAN type, salutation and gender failures appear as toasts, because those inputs are
        // picked from lists. Text fields get an inline error and focus. PAN type and gender are
        // judged by the drop-down text, while salutation is judged by its code field.
        Boolean status = false;

        if (txtPANType.getText().toString().trim().equals("")) {
            Global.showToast(this, ToastType.WARNING, getResources().getString(R.string.please_select_pan_type));
        } else if (tvSalutations.getText().toString().trim().equals("")) {
            Global.showToast(this, ToastType.WARNING, "Please select salutation");
        } else if (txtFirstName.getText().toString().trim().equals("")) {
            txtFirstName.setError(getResources().getString(R.string.please_enter_first_name));
            txtFirstName.requestFocus();
        } else if (txtLastName.getText().toString().trim().equals("")) {
            txtLastName.setError(getResources().getString(R.string.please_enter_last_name));
            txtLastName.requestFocus();
        } else if (txtGender.getText().toString().trim().equals("")) {
            Global.showToast(this, ToastType.WARNING, getResources().getString(R.string.please_select_gender));
        } else if (txtEmail.getText().toString().trim().equals("")) {
            txtEmail.setError(getResources().getString(R.string.please_enter_email));
            txtEmail.requestFocus();
        } else if (!Patterns.EMAIL_ADDRESS.matcher(txtEmail.getText().toString().trim()).matches()) {
            txtEmail.setError(getResources().getString(R.string.please_enter_valid_email_id));
            txtEmail.requestFocus();
        } else {
            status = true;
        }

        return status;
    }

    /**
     * For status "1", data.url and data.encdata are placed into a hidden POST form, and
     * TextUtils.htmlEncode escapes quotes and angle brackets so the values cannot break the
     * markup. The hidden button's id, submit_button, must match the id that NSDLPanForm clicks by
     * script after the page loads. Any other status shows message as a warning toast.
     */
    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            try {
                JSONObject json = new JSONObject(response);
                String status = json.getString("status");

                if (status.equals("1")) {
                    JSONObject jsonObject = json.getJSONObject("data");
                    String encdata = jsonObject.getString("encdata");
                    String url = jsonObject.getString("url");

                    String html_data = "<form method=\"post\" action=\"" + TextUtils.htmlEncode(url) + "\">\n" +
                                                "  <textarea name=\"encdata\" style=\"display:none\">" + TextUtils.htmlEncode(encdata) + "</textarea>\n" +
                                                "  <input type=\"submit\" id=\"submit_button\" value=\"Submit\" style=\"display:none\">\n" +
                                                "</form>";

                    Intent intent = new Intent(this, NSDLPanForm.class);
                    intent.putExtra("htmldata", html_data);
                    startActivity(intent);
                    // Finishing here means Back does not return to the filled form after the
                    // hand-off.
                    finish();
                } else {
                    String message = json.getString("message");
                    Global.showToast(this, ToastType.WARNING, message);
                }
            } catch (Exception e) {
                // JSON errors, such as a missing data or encdata field, are only printed; the user
                // sees no message.
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the stream to the end as UTF-8, then closes the reader, which also closes the wrapped
     * stream.
     */
    private String getStringFromInputStream(InputStream stream) throws IOException {
        StringBuilder builder = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
        String line;
        // Lines are joined without separators
        while ((line = reader.readLine()) != null) {
            builder.append(line);
        }
        reader.close();
        return builder.toString();
    }

    /**
     * Pairs a code sent to the server with the label shown to the user. toString returns the label
     * because ArrayAdapter displays each item's toString.
     */
    private class AdapterObject {
        private String id, name;

        public AdapterObject(String id, String name) {
            this.id = id;
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
