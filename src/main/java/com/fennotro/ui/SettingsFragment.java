/*
 * Builds the settings screen in two parts: a vertical list of fixed rows (help, support, FAQ,
 * policies, rating, app settings), each with an icon, a title and a subheading, and a grid of
 * service tiles whose contents depend on the user id's prefix. For ids starting with "DT" or "MD",
 * the grid is built only when getStatus runs, the listener callback this fragment implements for
 * the GetFundTransferStatus request it starts; other users get the grid at once. Every row and
 * tile chooses its target screen by comparing its title with string resources. The attached
 * Context is tracked so that callbacks arriving after detach are dropped.
 */
package com.fennotro.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.fennotro.BuildConfig;
import com.fennotro.R;
import com.fennotro.WebViewActivity;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.GetFundTransferStatus;
import com.fennotro.data.GetFundTransferStatusListener;
import com.fennotro.data.Global;
import com.fennotro.data.MenuDataItem;
import com.fennotro.home.RTToRTTransfer;
import com.fennotro.settings.AppSettings;
import com.fennotro.settings.BankDetails;
import com.fennotro.settings.CustomerBanks;
import com.fennotro.settings.DTHCustomerCare;
import com.fennotro.settings.DisputeSummary;
import com.fennotro.settings.FAQ;
import com.fennotro.settings.FundTransfer;
import com.fennotro.settings.Help;
import com.fennotro.settings.MobileVerification;
import com.fennotro.settings.MyCommission;
import com.fennotro.settings.Packages;
import com.fennotro.settings.Rewards;
import com.fennotro.settings.Support;

import java.math.BigDecimal;
import java.util.ArrayList;

public class SettingsFragment extends Fragment implements GetFundTransferStatusListener {

    /**
     * Grid of service tiles that loadServices rebuilds from scratch each time it runs, so a later
     * getStatus call replaces the tiles instead of appending to them.
     */
    private GridLayout glOtherServices;
    /**
     * Container for the fixed settings rows; onCreateView clears it before adding rows, so a
     * recreated view never shows duplicates.
     */
    private LinearLayout llSettings;

    /**
     * Set in onAttach and cleared in onDetach; getStatus uses it only as a null test for whether
     * the fragment is still attached.
     */
    private Context mContext;
    /**
     * Permission flags stored by getStatus. They start false, so the tiles gated on them
     * (add/debit fund, create package) stay hidden until that callback runs. FundTransfer and
     * Packages also receive them as extras.
     */
    private Boolean is_credit = false, is_debit = false, is_create_package = false, is_edit_package = false;

    public SettingsFragment() { }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container, because the fragment manager adds the
        // returned view itself.
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        glOtherServices = view.findViewById(R.id.glOtherServices);
        llSettings = view.findViewById(R.id.llSettings);

        // Runs before the settings list is built. For ids without the "DT"/"MD" prefix it fills
        // the grid synchronously here; otherwise it only starts the status request.
        loadData();

        // Position matters: the subheading below is chosen by index, so changing the order of
        // these adds means changing the index chain to match.
        ArrayList<MenuDataItem> Menu = new ArrayList<>();
        Menu.add(new MenuDataItem(R.drawable.ic_outline_live_help_24, getResources().getString(R.string.help)));
        Menu.add(new MenuDataItem(R.drawable.ic_outline_call_24, getResources().getString(R.string.support)));
        Menu.add(new MenuDataItem(R.drawable.ic_baseline_help_outline_24, getResources().getString(R.string.faq)));
        Menu.add(new MenuDataItem(R.drawable.ic_baseline_security_24, getResources().getString(R.string.privacy_policy)));
        Menu.add(new MenuDataItem(R.drawable.ic_outline_book_24, getResources().getString(R.string.terms_and_conditions)));
        Menu.add(new MenuDataItem(R.drawable.ic_outline_rate_review_24, getResources().getString(R.string.rate_app)));
        Menu.add(new MenuDataItem(R.drawable.ic_outline_settings_24, getResources().getString(R.string.app_settings)));
        llSettings.removeAllViews();

        for (int i=0; i<Menu.size(); i++) {
            // Inflated with a null parent, so settings_view's root layout attributes are not
            // applied, and the row takes LinearLayout's default params when added.
            View b = LayoutInflater.from(requireContext()).inflate(R.layout.settings_view, null);
            ImageView ivServiceImage = b.findViewById(R.id.imageView);
            TextView tvServiceName = b.findViewById(R.id.textView);
            TextView tvHelp = b.findViewById(R.id.tvHelp);

            // Index 0 is Help and index 6 is App settings, matching the order of the adds above.
            if (i == 0) {
                tvHelp.setText(R.string.help_subheading);
            } else if (i == 1) {
                tvHelp.setText(R.string.support_subheading);
            } else if (i == 2) {
                tvHelp.setText(R.string.faq_subheading);
            } else if (i == 3) {
                tvHelp.setText(R.string.privacy_policy_subheading);
            } else if (i == 4) {
                tvHelp.setText(R.string.terms_and_conditions_subheading);
            } else if (i == 5) {
                tvHelp.setText(R.string.rate_app_subheading);
            } else if (i == 6) {
                tvHelp.setText(R.string.app_settings_subheading);
            } else if (i == 7) {
                tvHelp.setText(R.string.refund_and_cancellation_subheading);
            }

            // Captured as final so each anonymous listener keeps its own row's item.
            final MenuDataItem menu_item = Menu.get(i);
            ivServiceImage.setImageResource(menu_item.getServiceImageID());
            tvServiceName.setText(menu_item.getServiceName());

            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dispatch goes by display text, not position: the stored title is compared
                    // with freshly resolved strings, which match because the same resource
                    // supplied both. The first equal branch wins.
                    if (menu_item.getServiceName().equals(getResources().getString(R.string.help))) {
                        Intent intent = new Intent(requireContext(), Help.class);
                        startActivity(intent);
                    } else if (menu_item.getServiceName().equals(getResources().getString(R.string.support))) {
                        Intent intent = new Intent(requireContext(), Support.class);
                        startActivity(intent);
                    } else if (menu_item.getServiceName().equals(getResources().getString(R.string.faq))) {
                        Intent intent = new Intent(requireContext(), FAQ.class);
                        startActivity(intent);
                    } else if (menu_item.getServiceName().equals(getResources().getString(R.string.privacy_policy))) {
                        // Policy pages open in WebViewActivity with a "Title" extra and a "Url"
                        // extra read from BuildConfig fields.
                        Intent intent = new Intent(requireContext(), WebViewActivity.class);
                        intent.putExtra("Title", getResources().getString(R.string.privacy_policy));
                        intent.putExtra("Url", BuildConfig.PRIVACY_POLICY);
                        startActivity(intent);
                    } else if (menu_item.getServiceName().equals(getResources().getString(R.string.rate_app))) {
                        // Rating needs no intent here; Global.rateApp receives both the context
                        // and the hosting activity.
                        Global.rateApp(requireContext(), requireActivity());
                    } else if (menu_item.getServiceName().equals(getResources().getString(R.string.app_settings))) {
                        Intent intent = new Intent(requireContext(), AppSettings.class);
                        startActivity(intent);
                    } else if (menu_item.getServiceName().equals(getResources().getString(R.string.terms_and_conditions))) {
                        Intent intent = new Intent(requireContext(), WebViewActivity.class);
                        intent.putExtra("Title", getResources().getString(R.string.terms_and_conditions));
                        intent.putExtra("Url", BuildConfig.TERMS_AND_CONDITIONS);
                        startActivity(intent);
                    } else if (menu_item.getServiceName().equals(getResources().getString(R.string.refund_and_cancellation_policy))) {
                        Intent intent = new Intent(requireContext(), WebViewActivity.class);
                        intent.putExtra("Title", getResources().getString(R.string.refund_and_cancellation_policy));
                        intent.putExtra("Url", BuildConfig.REFUND_AND_CANCELLATION_POLICY);
                        startActivity(intent);
                    }
                }
            });

            // The guard is applied after the listener is set and before the row is added to the
            // list.
            ClickGuard.guard(b);
            llSettings.addView(b);
        }

        return view;
    }

    private void loadData() {
        // Prefix test on the user id. For example, "MD1023" sends the status request and defers
        // the grid, while "AB77" builds the grid at once with every flag still false.
        if (Global.user.getId().startsWith("DT") || Global.user.getId().startsWith("MD")) { // DT & MD

            /******* Create Package, Fund Transfer **********/
            GetFundTransferStatus getFundTransferStatus = new GetFundTransferStatus(requireContext(), requireActivity(), this);
            getFundTransferStatus.sendRequest();

        } else {

            // Load Other Services
            loadServices();

        }
    }

    /**
     * Builds the tile list in a fixed order and widens it for "DT"/"MD" ids. An "MD" user with
     * is_debit true and both package flags false gets eight tiles: add/debit fund, commission,
     * bank details, member registration, dispute, customer care, add bank and rewards. A user
     * without either prefix gets six.
     */
    private void loadServices() {

        ArrayList<MenuDataItem> Services = new ArrayList<>();
        if ((Global.user.getId().startsWith("DT") || Global.user.getId().startsWith("MD"))) {
            // Either flag alone shows the fund tile; the click handler passes both values on as
            // extras.
            if (is_credit || is_debit) {
                Services.add(new MenuDataItem(R.drawable.ic_debit_fund, getResources().getString(R.string.add_debit_fund)));
            }
        }
        Services.add(new MenuDataItem(R.drawable.ic_my_commission, getResources().getString(R.string.my_commission)));
        Services.add(new MenuDataItem(R.drawable.ic_bank_details, getResources().getString(R.string.bank_details)));

        if (Global.user.getId().startsWith("DT") || Global.user.getId().startsWith("MD")) {
            Services.add(new MenuDataItem(R.drawable.ic_register, getResources().getString(R.string.member_registration)));
        }

        Services.add(new MenuDataItem(R.drawable.ic_complaint, getResources().getString(R.string.dispute_settlement)));
        Services.add(new MenuDataItem(R.drawable.ic_customer_care, getResources().getString(R.string.customer_care)));
        Services.add(new MenuDataItem(R.drawable.ic_add_bank, getResources().getString(R.string.add_bank)));

        // The create-package tile needs both the prefix and at least one package flag, so it
        // appears only after getStatus has stored true for one of them.
        if (Global.user.getId().startsWith("DT") || Global.user.getId().startsWith("MD")) {
            if (is_create_package || is_edit_package) {
                Services.add(new MenuDataItem(R.drawable.ic_create_package, getResources().getString(R.string.create_package)));
            }
        }
        Services.add(new MenuDataItem(R.drawable.ic_gift, getResources().getString(R.string.rewards)));

        // Cleared first so that each call rebuilds the grid instead of adding a second set of
        // tiles.
        glOtherServices.removeAllViews();

        for (int i=0; i<Services.size(); i++) {
            // Inflated with a null parent like the settings rows; explicit grid params are
            // supplied when the tile is added.
            View b = LayoutInflater.from(requireContext()).inflate(R.layout.gridview_item_1, null);
            ImageView ivServiceImage = b.findViewById(R.id.imageView);
            TextView tvServiceName = b.findViewById(R.id.textView);

            final MenuDataItem menu_item = Services.get(i);
            ivServiceImage.setImageResource(menu_item.getServiceImageID());
            tvServiceName.setText(menu_item.getServiceName());

            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same text-based dispatch as the settings list. The fund tile also sends
                    // is_dmt_wallet as false alongside the two flags.
                    if (menu_item.getServiceName().equals(getResources().getString(R.string.add_debit_fund))) {
                        Intent intent = new Intent(requireContext(), FundTransfer.class);
                        intent.putExtra("is_credit", is_credit);
                        intent.putExtra("is_debit", is_debit);
                        intent.putExtra("is_dmt_wallet", false);
                        startActivity(intent);
                    } else if (menu_item.getServiceName().equals(getResources().getString(R.string.my_commission))) {
                        Intent intent = new Intent(requireContext(), MyCommission.class);
                        startActivity(intent);
                    } else if (menu_item.getServiceName().equals(getResources().getString(R.string.bank_details))) {
                        Intent intent = new Intent(requireContext(), BankDetails.class);
                        startActivity(intent);
                    } else if (menu_item.getServiceName().equals(getResources().getString(R.string.member_registration))) {
                        Intent intent = new Intent(requireContext(), MobileVerification.class);
                        startActivity(intent);
                    } else if (menu_item.getServiceName().equals(getResources().getString(R.string.dispute_settlement))) {
                        Intent intent = new Intent(requireContext(), DisputeSummary.class);
                        startActivity(intent);
                    } else if (menu_item.getServiceName().equals(getResources().getString(R.string.customer_care))) {
                        Intent intent = new Intent(requireContext(), DTHCustomerCare.class);
                        startActivity(intent);
                    } else if (menu_item.getServiceName().equals(getResources().getString(R.string.add_bank))) {
                        Intent intent = new Intent(requireContext(), CustomerBanks.class);
                        startActivity(intent);
                    } else if (menu_item.getServiceName().equals(getResources().getString(R.string.create_package))) {
                        // The package screen gets both package flags, so it receives the same
                        // values that decided whether this tile was shown.
                        Intent intent = new Intent(requireContext(), Packages.class);
                        intent.putExtra("is_create_package", is_create_package);
                        intent.putExtra("is_edit_package", is_edit_package);
                        startActivity(intent);
                    } else if (menu_item.getServiceName().equals(getResources().getString(R.string.rewards))) {
                        Intent intent = new Intent(requireContext(), Rewards.class);
                        startActivity(intent);
                    } else if (menu_item.getServiceName().equals(getResources().getString(R.string.internal_payment_transfer))) {
                        Intent intent = new Intent(requireContext(), RTToRTTransfer.class);
                        startActivity(intent);
                    }
                }
            });

            ClickGuard.guard(b);

            // Each tile needs its own params. An UNDEFINED start lets GridLayout put the tile in
            // the next free cell, and weight 1 with width 0 makes the columns share the row width
            // equally.
            GridLayout.LayoutParams param = new GridLayout.LayoutParams();
            param.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
            param.width = 0;
            glOtherServices.addView(b, param);
        }
    }

    /**
     * Listener callback; ignored when mContext is null, because requireContext and getResources in
     * loadServices throw once the fragment is detached. Only the first four flags are stored; the
     * flight, insurance, hotel and utility flags are not read here.
     */
    @Override
    public void getStatus(Boolean is_credit, Boolean is_debit, Boolean is_create_package, Boolean is_edit_package, Boolean is_domestic_flight, Boolean is_international_flight, Boolean is_insurance, Boolean is_hotel, Boolean is_utility) {
        if(mContext != null) {
            this.is_credit = is_credit;
            this.is_debit = is_debit;
            this.is_create_package = is_create_package;
            this.is_edit_package = is_edit_package;

            loadServices();
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Stored only for the attachment check in getStatus.
        this.mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a status callback arriving after detach is dropped rather than
        // rebuilding the grid.
        this.mContext = null;
    }

    /**
     * Returns a random integer with exactly count digits, as text. For count 3, 10^2 is 100,
     * floor(random × 900) gives 0 to 899, and adding 100 gives 100 to 999. For count 1 the range
     * is 1 to 9.
     */
    private String getNumber(int count) {
        double d = Math.floor(Math.random() * (Math.pow(10, count - 1) * 9)) + Math.pow(10, count - 1);
        // The double is always whole here. A draw of 500.0 becomes BigDecimal 500,
        // stripTrailingZeros turns it into 5E+2, and toPlainString writes "500" instead of
        // scientific notation.
        BigDecimal bigDecimal = new BigDecimal(d);
        return bigDecimal.stripTrailingZeros().toPlainString();
    }

}
