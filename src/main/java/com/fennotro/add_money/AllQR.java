/*
 * Shows one tab per QR code named in the QRList extra, each backed by its own fragment. onCreate
 * maps each integer in the list to a fragment: 1 to FragmentICICIQR, 2 to FragmentRazorpayQR, and
 * 3 to FragmentCashfreeQR with the vpa extra as its argument. It adds a tab alongside each
 * fragment, and any other value adds nothing. QRPagerAdapter then serves those fragments to the
 * ViewPager, and two listeners keep the selected tab and the visible page in step.
 */
package com.fennotro.add_money;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.fennotro.R;
import com.fennotro.add_money.cashfree.FragmentCashfreeQR;
import com.fennotro.add_money.icici_bank.FragmentICICIQR;
import com.fennotro.add_money.razorpay.FragmentRazorpayQR;

import java.util.ArrayList;

public class AllQR extends AppCompatActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_qr);
        setContentView(R.layout.activity_all_qr);
        getSupportActionBar().setTitle(R.string.my_qr);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);

        Intent intent = getIntent();
        // Without QRList no tabs are added and the pager gets no adapter.
        if (intent.hasExtra("QRList")) {
            // The extra must be a serialized list of Integers, because the switch below unboxes
            // each element.
            ArrayList<Integer> qrList = (ArrayList<Integer>) intent.getSerializableExtra("QRList");

            // Defaults to empty when there is no vpa extra; only the type 3 fragment receives it,
            // as its "vpa" argument.
            String cashfreeVPA = "";
            if (intent.hasExtra("vpa")) {
                cashfreeVPA = intent.getStringExtra("vpa");
            }

            ArrayList<Fragment> fragments = new ArrayList<>();
            for (int i = 0; i < qrList.size(); i++) {
                switch (qrList.get(i)) {
                    case 1:
                        // The label number comes from the position in qrList, not from the tab
                        // count: for [1, 7, 3] the tabs read "QR Code 1" and "QR Code 3".
                        tabLayout.addTab(tabLayout.newTab().setText("QR Code " + (i + 1)));
                        FragmentICICIQR iciciQR = new FragmentICICIQR();
                        fragments.add(iciciQR);
                        break;
                    case 2:
                        tabLayout.addTab(tabLayout.newTab().setText("QR Code " + (i + 1)));
                        FragmentRazorpayQR razorpayQRFragment = new FragmentRazorpayQR();
                        fragments.add(razorpayQRFragment);
                        break;
                    case 3:
                        tabLayout.addTab(tabLayout.newTab().setText("QR Code " + (i + 1)));
                        Bundle bundle = new Bundle();
                        bundle.putString("vpa", cashfreeVPA);
                        FragmentCashfreeQR cashfreeQRFragment = new FragmentCashfreeQR();
                        cashfreeQRFragment.setArguments(bundle);
                        fragments.add(cashfreeQRFragment);
                        break;
                }
            }
            // Each case adds one tab and one fragment together, so the tab count used as the page
            // count lines up with the fragments by index.
            QRPagerAdapter adapter = new QRPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount(), fragments);
            viewPager.setAdapter(adapter);
            // Swiping the pager selects the matching tab, and the tab listener below moves the
            // pager when a tab is tapped.
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    viewPager.setCurrentItem(tab.getPosition());
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Serves the prebuilt fragments by index. totalTabs must not exceed fragmentList.size(), or
     * getItem would throw for the extra positions.
     */
    private class QRPagerAdapter extends FragmentPagerAdapter {

        private int totalTabs;
        private ArrayList<Fragment> fragmentList;

        public QRPagerAdapter(FragmentManager fragmentManager, int totalTabs, ArrayList<Fragment> fragmentList) {
            super(fragmentManager);
            this.totalTabs = totalTabs;
            this.fragmentList = fragmentList;
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return totalTabs;
        }
    }
}
