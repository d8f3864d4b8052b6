package com.fennotro.data;

import android.app.Activity;
import android.content.Context;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Finds the device's IP address, the first IPv4 address of a network interface that is up and not
 * the loopback one, and hands it to the listener on the main thread ("" when there is none).
 */
public class GetIP {
    private Context context;
    private Activity activity;
    private GetIPListener listener;

    public GetIP(Context context, Activity activity, GetIPListener listener) {
        this.context = context;
        this.activity = activity;
        this.listener = listener;
    }

    public void sendRequest() {
        String ip = "";
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address instanceof Inet4Address) {
                        ip = address.getHostAddress();
                        break;
                    }
                }
                if (!ip.isEmpty()) {
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        final String deviceIP = ip;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onIPResponse(deviceIP);
            }
        });
    }
}
