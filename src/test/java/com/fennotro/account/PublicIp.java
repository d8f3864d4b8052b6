// Test stand-in for the outside public-IP address eKYC asks: answered inside the app's own request queue, so nothing leaves the machine.
package com.fennotro.account;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpResponse;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.fennotro.data.VolleySingleton;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

/**
 * The eKYC screen asks an outside echo service (checkip.amazonaws.com) for the phone's public IP;
 * no outside host is reachable here, so the tests answer that one address in the app's request
 * queue, every other request going out as usual.
 */
final class PublicIp {

    private static RequestQueue original;

    private PublicIp() {
    }

    static void answer(String ip) throws Exception {
        VolleySingleton volley = VolleySingleton.getInstance(RuntimeEnvironment.getApplication());
        original = volley.getRequestQueue();
        HurlStack hurl = new HurlStack();
        RequestQueue queue = new RequestQueue(new NoCache(), new BasicNetwork(new BaseHttpStack() {
            @Override
            public HttpResponse executeRequest(Request<?> request, Map<String, String> headers) throws IOException, com.android.volley.AuthFailureError {
                if (request.getUrl().startsWith("https://checkip.amazonaws.com")) {
                    byte[] body = (ip + "\n").getBytes(StandardCharsets.UTF_8);
                    return new HttpResponse(200, Collections.emptyList(), body.length, new ByteArrayInputStream(body));
                }
                return hurl.executeRequest(request, headers);
            }
        }));
        queue.start();
        queue().set(volley, queue);
    }

    static void forget() throws Exception {
        if (original != null) {
            VolleySingleton volley = VolleySingleton.getInstance(RuntimeEnvironment.getApplication());
            ((RequestQueue) queue().get(volley)).stop();
            queue().set(volley, original);
            original = null;
        }
    }

    private static Field queue() throws NoSuchFieldException {
        Field field = VolleySingleton.class.getDeclaredField("requestQueue");
        field.setAccessible(true);
        return field;
    }
}
