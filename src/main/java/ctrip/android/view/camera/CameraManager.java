package ctrip.android.view.camera;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import ctrip.foundation.util.LogUtil;

import java.io.IOException;
import java.util.List;

/**
 * The one camera the photo screen uses: open, preview on a texture, take a picture, release.
 */
public class CameraManager {
    private static CameraManager instance;
    private Camera camera;
    private boolean previewing;

    public static synchronized CameraManager getInstance() {
        if (instance == null) {
            instance = new CameraManager();
        }
        return instance;
    }

    /** Opens the camera with the given id (0 .. Camera.getNumberOfCameras() - 1). */
    public void doOpenCamera(int cameraId) {
        doStopCamera();
        try {
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            LogUtil.e("CameraManager open failed", e);
            camera = null;
        }
    }

    /**
     * Starts the preview on the texture with the preview size closest to the screen's aspect
     * (previewRate = height / width) and the display turned by the given degrees.
     */
    public void doStartPreview(SurfaceTexture surface, float previewRate, int orientation) {
        if (camera == null || previewing) {
            return;
        }
        try {
            Camera.Parameters params = camera.getParameters();
            Camera.Size best = closest(params.getSupportedPreviewSizes(), previewRate);
            if (best != null) {
                params.setPreviewSize(best.width, best.height);
            }
            Camera.Size picture = closest(params.getSupportedPictureSizes(), previewRate);
            if (picture != null) {
                params.setPictureSize(picture.width, picture.height);
            }
            camera.setParameters(params);
            camera.setDisplayOrientation(orientation);
            camera.setPreviewTexture(surface);
            camera.startPreview();
            previewing = true;
        } catch (IOException | RuntimeException e) {
            LogUtil.e("CameraManager preview failed", e);
        }
    }

    private static Camera.Size closest(List<Camera.Size> sizes, float rate) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        Camera.Size best = sizes.get(0);
        float bestDiff = Float.MAX_VALUE;
        for (Camera.Size s : sizes) {
            float diff = Math.abs((float) s.width / s.height - rate);
            if (diff < bestDiff) {
                bestDiff = diff;
                best = s;
            }
        }
        return best;
    }

    public void doStopPreview() {
        if (camera != null && previewing) {
            camera.stopPreview();
            previewing = false;
        }
    }

    public void doStopCamera() {
        if (camera != null) {
            doStopPreview();
            camera.release();
            camera = null;
        }
    }

    public void doTakePicture(Camera.PictureCallback callback) {
        if (camera != null && previewing) {
            camera.takePicture(null, null, callback);
        }
    }
}
