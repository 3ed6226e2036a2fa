/*
 * Opens the camera while the preview surface exists and releases it when the surface goes away.
 * cameraId decides which camera opens, and switching closes and reopens with the new id. The flash
 * mode is read from user settings whenever it is applied and is only set on the back camera.
 * Capture and focus results reach the listener through camera callbacks. The capturing flag keeps
 * captures from overlapping until a result, a failure or a close clears it.
 */
package common.widget;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import common.settings.UserSettings;

import java.util.List;

/**
 * The camera preview: opens the back camera (or the front one after a switch) while the surface
 * exists, and takes pictures, focuses and sets the flash mode (kept in the user settings) for the
 * screen that listens.
 */
@SuppressWarnings("deprecation")
public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    /** What the screen is told about the camera. */
    public interface OnCameraStatusListener {
        void onCaptureStart();

        void onCaptureEnd();

        void onPictureTaken(byte[] data);

        void onFocusStart();

        void onFocusEnd(boolean success);

        void onCameraError();
    }

    /**
     * The cycle order for switchFlashMode. The values are the standard Camera.Parameters flash
     * mode strings.
     */
    private static final String[] FLASH_MODES = {"auto", "on", "off"};

    private Camera camera;
    private int cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
    private OnCameraStatusListener listener;
    /**
     * Set by takePicture and cleared by the picture callback, by a thrown exception or by
     * closeCamera. While it is set, further captures are ignored.
     */
    private boolean capturing;

    public CameraSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setOnCameraStatusListener(OnCameraStatusListener listener) {
        this.listener = listener;
    }

    public boolean canSwitchCamera() {
        return Camera.getNumberOfCameras() > 1;
    }

    public boolean isFrontCamera() {
        return cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    public void switchCamera() {
        if (!canSwitchCamera())
            return;
        cameraId = isFrontCamera() ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        closeCamera();
        openCamera(getHolder());
    }

    /** Flash auto, on, off, in turn. */
    public void switchFlashMode() {
        String mode = UserSettings.getCameraFlashMode();
        // A missing or unknown stored mode leaves next at 0, which gives "auto". "off" at index 2
        // wraps to index 0.
        int next = 0;
        for (int i = 0; i < FLASH_MODES.length; i++) {
            if (FLASH_MODES[i].equals(mode))
                next = (i + 1) % FLASH_MODES.length;
        }
        UserSettings.setCameraFlashMode(FLASH_MODES[next]);
        applyFlashMode();
    }

    public void takePicture() {
        // No open camera, or a capture still running, makes the call do nothing.
        if (camera == null || capturing)
            return;
        capturing = true;
        if (listener != null)
            listener.onCaptureStart();
        try {
            // Only the JPEG callback is supplied. Preview stops after a picture is taken, so the
            // callback restarts it.
            camera.takePicture(null, null, (data, c) -> {
                capturing = false;
                // The surface may have been destroyed and the camera released before the picture
                // arrives.
                if (camera != null)
                    camera.startPreview();
                if (listener != null) {
                    listener.onPictureTaken(data);
                    listener.onCaptureEnd();
                }
            });
        } catch (RuntimeException e) {
            // Cleared here so a failed capture does not block every later takePicture.
            capturing = false;
            if (listener != null) {
                listener.onCaptureEnd();
                listener.onCameraError();
            }
        }
    }

    public void autoFocus() {
        if (camera == null)
            return;
        if (listener != null)
            listener.onFocusStart();
        try {
            camera.autoFocus((success, c) -> {
                if (listener != null)
                    listener.onFocusEnd(success);
            });
        } catch (RuntimeException e) {
            // A thrown exception is reported as a failed focus, so onFocusStart always gets a
            // matching onFocusEnd.
            if (listener != null)
                listener.onFocusEnd(false);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        openCamera(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        closeCamera();
    }

    /**
     * The preview is rotated 90 degrees, and the flash is applied before the preview starts.
     */
    private void openCamera(SurfaceHolder holder) {
        try {
            camera = Camera.open(cameraId);
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            applyFlashMode();
            camera.startPreview();
        } catch (Exception e) {
            // Releases a camera that opened before a later step threw. If Camera.open itself
            // failed, camera is still null here.
            closeCamera();
            if (listener != null)
                listener.onCameraError();
        }
    }

    private void applyFlashMode() {
        // The front camera keeps its own flash settings. A stored mode the device does not support
        // leaves the parameters unchanged.
        if (camera == null || isFrontCamera())
            return;
        Camera.Parameters parameters = camera.getParameters();
        List<String> supported = parameters.getSupportedFlashModes();
        String mode = UserSettings.getCameraFlashMode();
        if (supported != null && supported.contains(mode)) {
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        }
    }

    private void closeCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        // Cleared even when no camera was open, so reopening starts with captures allowed.
        capturing = false;
    }
}
