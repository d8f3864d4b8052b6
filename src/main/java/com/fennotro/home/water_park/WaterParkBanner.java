/*
 * Landing screen for one water park operator. It shows the operator's charges and the user's photo
 * and name, and fills a carousel from the banner endpoint. The operator id, name and service
 * status arrive as intent extras and are forwarded to Service when the user books. The booking
 * history handler opens BookingHistory.
 */
package com.fennotro.home.water_park;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jama.carouselview.CarouselView;
import com.jama.carouselview.CarouselViewListener;
import com.fennotro.BuildConfig;
import com.fennotro.R;
import com.fennotro.data.Global;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ServiceStatus;
import com.fennotro.data.URLPaths;
import com.fennotro.home.Service;

import de.hdodenhof.circleimageview.CircleImageView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class WaterParkBanner extends AppCompatActivity implements ServerResponseListener {

    private TextView tvCharges, tvName;
    private CircleImageView imageView;
    private CarouselView carouselView;
    /**
     * These stay null or empty unless all four extras are present, and onBookNowClick forwards
     * them as they are.
     */
    private ServiceStatus serviceStatus = null;
    private String operator_id = "";
    private String operator_name = "";
    private String charges = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_water_park_banner);

        tvCharges = (TextView) findViewById(R.id.tvCharges);
        imageView = (CircleImageView) findViewById(R.id.imageView);
        tvName = (TextView) findViewById(R.id.tvName);
        carouselView = (CarouselView) findViewById(R.id.carouselView);

        Intent intent = getIntent();
        // All four extras must be present; otherwise none is read and tvCharges keeps its layout
        // text.
        if(intent.hasExtra("OperatorID") && intent.hasExtra("OperatorName") && intent.hasExtra("ServiceStatus") && intent.hasExtra("Charges")) {
            serviceStatus = (ServiceStatus) intent.getSerializableExtra("ServiceStatus");
            operator_id = intent.getStringExtra("OperatorID");
            operator_name = intent.getStringExtra("OperatorName");
            charges = intent.getStringExtra("Charges");
            BigDecimal amount;
            try {
                // Unparsable charges display as 0, and "100.50" displays as "100.5".
                amount = new BigDecimal(charges);
            } catch (Exception ex) {
                amount = BigDecimal.ZERO;
            }
            tvCharges.setText(amount.stripTrailingZeros().toPlainString());
        }

        // A blank photo name skips the image load, leaving the layout's image in place.
        if(!Global.user.getPhoto_file().trim().equals(""))
            Global.loadImage(WaterParkBanner.this, imageView, BuildConfig.IMAGE_PATH + Global.user.getPhoto_file());
        tvName.setText(Global.user.getFname());

        new ServerRequest(WaterParkBanner.this, WaterParkBanner.this, URLPaths.WATER_PARK_BANNERS, new HashMap<String, String>(), this, true).execute();
    }

    /**
     * Takes a View so it can act as a click handler. It finishes this screen, so Back from Service
     * does not return here.
     */
    public void onBookNowClick(View view) {
        Intent intent = new Intent(WaterParkBanner.this, Service.class);
        intent.putExtra("OperatorID", operator_id);
        intent.putExtra("OperatorName", operator_name);
        // Charges is read in onCreate but not forwarded to Service.
        intent.putExtra("ServiceStatus", serviceStatus);
        startActivity(intent);
        finish();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if(!isError) {
            try {
                final ArrayList<HashMap<String, String>> list = new ArrayList<>();
                JSONArray array = new JSONArray(response);
                for(int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    String title = object.getString("title");
                    String imgURL = object.getString("slider_image");

                    HashMap<String, String> map = new HashMap<>();
                    map.put("title", title);
                    map.put("image", imgURL);
                    list.add(map);
                }

                // An empty banner array leaves the carousel unset instead of sizing it to zero.
                if(list.size() > 0) {
                    carouselView.setSize(list.size());
                    // The bind callback indexes the final list captured here, from 0 up to the
                    // size set above minus one.
                    carouselView.setCarouselViewListener(new CarouselViewListener() {
                        @Override
                        public void onBindView(View view, int position) {
                            ImageView imgView = (ImageView) view.findViewById(R.id.slider_image);
                            // Each slider image name is appended to the water park image base
                            // path.
                            Global.loadImage(WaterParkBanner.this, imgView, URLPaths.WATER_PARK_IMAGE_PATH + list.get(position).get("image"));

                            TextView textView = (TextView) view.findViewById(R.id.textView);
                            textView.setText(list.get(position).get("title"));
                        }
                    });
                    carouselView.show();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * This screen stays open, so Back from the history returns here.
     */
    public void onBookingHistoryClick(View view) {
        startActivity(new Intent(WaterParkBanner.this, BookingHistory.class));
    }
}
