package com.fennotro.data;

import java.util.ArrayList;

/**
 * Callback for GetCircle. Called on every non-error reply, with an empty list when nothing could
 * be read.
 */
public interface GetCircleListener {
    void onResponse(ArrayList<Circle> circles);
}
