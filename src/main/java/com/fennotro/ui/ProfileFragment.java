/*
 * Shows the signed-in user's profile from the shared Global.user record and links each row to its
 * own screen or action. onCreateView fills the name, ID and mobile text at once, then starts a
 * GetUserData refresh with this fragment as listener. When onUserResponse reports success, a
 * background AsyncTask downloads the photo and puts it into ivPhoto. mContext is set in onAttach
 * and cleared in onDetach, and the response handler checks it before starting a download. Logout
 * asks for confirmation in a bottom sheet, sends a token-delete request, then clears the session
 * through Global.logout.
 */
package com.fennotro.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.fennotro.BuildConfig;
import com.fennotro.HomeActivity;
import com.fennotro.R;
import com.fennotro.banking.onboarding.pay2new.EKYC;
import com.fennotro.data.GetUserData;
import com.fennotro.data.GetUserDataListener;
import com.fennotro.data.Global;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ServiceStatus;
import com.fennotro.data.URLPaths;
import com.fennotro.profile.ChangePIN;
import com.fennotro.profile.ChangePassword;
import com.fennotro.profile.Profile;
import com.fennotro.profile.ReferAndEarn;

import dev.shreyaspatil.MaterialDialog.AbstractDialog;
import dev.shreyaspatil.MaterialDialog.BottomSheetMaterialDialog;
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

/**
 * ServerResponseListener is needed because the logout ServerRequest takes this fragment as its
 * listener; the matching onResponse callback does nothing.
 */
public class ProfileFragment extends Fragment implements GetUserDataListener, ServerResponseListener {

    private ImageView ivPhoto;
    private TextView tvCustomerName, tvUserID, tvMobileNumber;
    private LinearLayout change_password_layout, change_pin_layout, refer_and_earn_layout, logout_layout, rate_app_layout, ekyc_layout;
    private FloatingActionButton fabEdit;
    /**
     * Non-null only between onAttach and onDetach, so onUserResponse uses it to tell whether the
     * fragment is still attached.
     */
    private Context mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);

        ivPhoto = view.findViewById(R.id.ivPhoto);
        tvCustomerName = view.findViewById(R.id.tvCustomerName);
        tvUserID = view.findViewById(R.id.tvUserID);
        tvMobileNumber = view.findViewById(R.id.tvMobileNumber);
        change_password_layout = view.findViewById(R.id.change_password_layout);
        change_pin_layout = view.findViewById(R.id.change_pin_layout);
        refer_and_earn_layout = view.findViewById(R.id.refer_and_earn_layout);
        logout_layout = view.findViewById(R.id.logout_layout);
        fabEdit = view.findViewById(R.id.fabEdit);
        rate_app_layout = view.findViewById(R.id.rate_app_layout);
        ekyc_layout = view.findViewById(R.id.ekyc_layout);

        // The eKYC row is always shown, unlike the Refer & Earn row, whose visibility is decided
        // by service status further down.
        ekyc_layout.setVisibility(View.VISIBLE);

        // These texts come from the cached Global.user before the refresh below, so the screen
        // fills at once. For first name "A" and last name "B" the label reads "A B". Only the
        // photo is updated after the refresh; these texts are not set again.
        tvCustomerName.setText(Global.user.getFname() + " " + Global.user.getLname());
        tvUserID.setText(Global.user.getId());
        tvMobileNumber.setText(Global.user.getMobile());

        // Refreshes the user data from the server, passing the false flag through as is; the
        // outcome arrives in onUserResponse, possibly after the user has left this screen.
        new GetUserData(requireContext(), requireActivity(), this, false).sendRequest();

        fabEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(requireContext(), Profile.class);
                startActivity(intent);
            }
        });

        change_password_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(requireContext(), ChangePassword.class);
                startActivity(intent);
            }
        });

        change_pin_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(requireContext(), ChangePIN.class);
                startActivity(intent);
            }
        });

        refer_and_earn_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(requireContext(), ReferAndEarn.class);
                startActivity(intent);
            }
        });

        logout_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
            }
        });

        rate_app_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Global.rateApp(requireContext(), requireActivity());
            }
        });

        ekyc_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(requireContext(), EKYC.class);
                startActivity(intent);
            }
        });

        // Looks up the "Refer & Earn" entry in the service status list held by HomeActivity. True
        // shows the row; false sets it GONE, so it also takes no space in the layout.
        if (ServiceStatus.getServiceStatus("Refer & Earn",HomeActivity.service_status_list)) {
            refer_and_earn_layout.setVisibility(View.VISIBLE);
        } else {
            refer_and_earn_layout.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onUserResponse(Boolean success) {
        if (success) {
            if (mContext != null) {
                if (!Global.user.getPhoto_file().trim().equals("")) {
                    new DownloadPhotoImage().execute(BuildConfig.IMAGE_PATH + Global.user.getPhoto_file());
                }
            }
        }
    }

    private void logout() {
        // setCancelable(false) stops the sheet from closing on an outside tap or back press, so
        // only the Logout or No button dismisses it.
        new BottomSheetMaterialDialog.Builder(requireActivity())
                .setTitle(getResources().getString(R.string.logout))
                .setMessage(getResources().getString(R.string.are_you_sure_you_want_to_logout))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.logout), R.drawable.ic_baseline_power_settings_new_24, new AbstractDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();

                        // Empty map: the token-delete call carries no parameters from this screen.
                        HashMap<String, String> postData = new HashMap<>();

                        // The request reports to this fragment, and its reply goes to onResponse,
                        // which ignores it. Global.logout is called as soon as execute returns.
                        ServerRequest request = new ServerRequest(requireContext(), requireActivity(), URLPaths.DELETE_TOKEN_URL, postData, ProfileFragment.this, true);
                        request.execute();

                        Global.logout(requireContext());
                    }
                })
                .setNegativeButton(getResources().getString(R.string.no), R.drawable.ic_baseline_close_24, new AbstractDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                    }
                }).build().show();
    }

    @Override
    public void onResponse(String response, boolean isError) {

    }

    /**
     * Inner, non-static task, so onPostExecute can reach ivPhoto; the fetch runs on a worker
     * thread and the image is set on the UI thread.
     */
    private class DownloadPhotoImage extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... strings) {
            String url = strings[0];
            Bitmap bitmap = null;
            // The stream is opened through Firebase Performance's URL wrapper so the fetch is
            // recorded as a network trace, and try-with-resources closes it. Any failure, such as
            // a bad URL, an I/O error or a decode error, is printed and leaves bitmap null.
            try (InputStream in = FirebasePerfUrlConnection.openStream(new URL(url))) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch(Exception ex) {
                ex.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // If the download or decoding failed, bitmap is null here, and setImageBitmap(null)
            // clears the image view.
            ivPhoto.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
    }
}
