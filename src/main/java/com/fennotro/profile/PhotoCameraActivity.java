package com.fennotro.profile;

import com.fennotro.R;

/**
 * The CameraActivity for the user's own photo: same extras and "file_path" result, but it asks the
 * device for the front camera.
 */
public class PhotoCameraActivity extends CameraActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_photo_camera;
    }

    @Override
    protected boolean useFrontCamera() {
        return true;
    }
}
