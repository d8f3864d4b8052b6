// Stand-in for the Paytm native payment SDK (not served here): the answer of a gateway lookup.
package net.one97.paytm.nativesdk.paymethods.datasource;

import com.android.volley.VolleyError;

public interface PaymentMethodDataSource {

    interface Callback<T> {

        void onResponse(T response);

        void onErrorResponse(VolleyError error, T response);
    }
}
