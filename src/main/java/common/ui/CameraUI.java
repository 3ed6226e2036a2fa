/*
 * Full-screen camera activity that takes a photo into the path given to launchForResult,
 * straightens it and hands it to PictureConfirmUI. Camera permission is requested on create and
 * again on every restart, and the layout is set only on the first grant; a denial shows a dialog
 * that closes the screen. An accelerometer listener keeps deviceOrientation current, and a worker
 * thread uses it to rotate the saved JPEG. Tapping moves a focus marker, and a delayed
 * Integer.MAX_VALUE message on the base handler hides it again.
 */
package common.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.device.SensorHelper;
import cn.velmeria.lmkit.graphics.BitmapGenerator;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.ImageUtil;
import cn.velmeria.lmkit.utils.StorageUtil;

import com.torvedor.music.R;

import common.permission.PermissionCallback;
import common.permission.PermissionDialog;
import common.permission.PermissionHelper;
import common.settings.UserSettings;
import common.widget.CameraSurfaceView;

import java.io.FileOutputStream;

import moment.PictureConfirmUI;

public class CameraUI extends BaseActivity implements View.OnClickListener, View.OnTouchListener, CameraSurfaceView.OnCameraStatusListener {

    private CameraSurfaceView cameraSurface;
    private ImageView backButton;
    private ImageView switchButton;
    private ImageView shutterButton;
    private ImageView flashButton;
    private ImageView focusView;
    private ViewGroup focusLayout;
    private String outputPath;
    /**
     * True from focus start until the hide message is handled; while it is true, taps do not start
     * another focus.
     */
    private boolean focusHintShown;
    private SensorManager sensorManager;
    private Sensor orientationSensor;
    private SensorEventListener orientationListener;
    /**
     * Degrees from SensorHelper for the latest accelerometer reading. It starts at 90 once a
     * sensor exists and is read when a picture is saved.
     */
    private int deviceOrientation;
    private PermissionDialog permissionDialog;
    private String[] permissions = new String[]{"android.permission.CAMERA"};
    /**
     * Changed only by onGranted; it keeps setContentView from running again when permission is
     * granted again after a restart.
     */
    private Boolean permissionGranted = false;

    @Override
    protected boolean handleMessage(Message msg) {
        // Sent one second after focus ends; hides the marker and scrolls the focus layout back to
        // its origin.
        if (msg.what == Integer.MAX_VALUE) {
            focusView.setVisibility(View.GONE);
            focusLayout.scrollTo(0, 0);
            focusHintShown = false;
        }

        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestCameraPermission();
    }

    private void requestCameraPermission() {
        PermissionHelper.getInstance().requestEachPermissions(this, permissions, new PermissionCallback() {
            @Override
            public void onGranted(String permission) {
                if (!permissionGranted) {
                    setContentView(R.layout.ui_camera);
                }
                permissionGranted = true;
            }

            @Override
            public void onDenied(String permission) {
                if (permissionDialog == null) {
                    permissionDialog = new PermissionDialog(CameraUI.this);
                }
                // Closing the denied dialog through its button finishes the activity.
                permissionDialog.showDeniedDialog(R.string.permission_denied_dialog_camera, (dialog, which) -> finishActivity(dialog, which));
            }

            private void finishActivity(DialogInterface dialog, int which) {
                finish();
            }

            @Override
            public void onShowRationale(String permission) {
                finish();
            }
        });
    }

    @Override
    protected void onPreInitView() {
        // Without an output path there is nowhere to save, so the screen closes at once.
        outputPath = getIntent().getStringExtra("extra_output_path");
        if (TextUtils.isEmpty(outputPath)) {
            finish();
            return;
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onInitView() {
        cameraSurface = (CameraSurfaceView) findViewById(R.id.camera_surfaceview);
        backButton = (ImageView) findViewById(R.id.camera_back);
        switchButton = (ImageView) findViewById(R.id.camera_switch);
        shutterButton = (ImageView) findViewById(R.id.camera_shutter);
        flashButton = (ImageView) findViewById(R.id.camera_flash);
        focusView = (ImageView) findViewById(R.id.camera_focus);
        focusLayout = (ViewGroup) findViewById(R.id.camera_focus_layout);
        updateFlashIcon();

        switchButton.setVisibility(cameraSurface.canSwitchCamera() ? View.VISIBLE : View.GONE);

        focusView.setVisibility(View.GONE);

        cameraSurface.setOnCameraStatusListener(this);
        focusLayout.setOnTouchListener(this);
        backButton.setOnClickListener(this);
        switchButton.setOnClickListener(this);
        shutterButton.setOnClickListener(this);
        flashButton.setOnClickListener(this);

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (orientationSensor != null) {
            orientationListener = new SensorEventListener() {

                @Override
                public void onSensorChanged(SensorEvent event) {
                    float x = event.values[0];
                    float y = event.values[1];
                    deviceOrientation = SensorHelper.getOrientation(x, y);
                }

                @Override
                public void onAccuracyChanged(Sensor sensor, int accuracy) {
                }
            };

            // Starting value used until the first sensor event arrives.
            deviceOrientation = 90;
        }
        if (sensorManager != null && orientationSensor != null) {
            sensorManager.registerListener(orientationListener, orientationSensor,
                    SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Permission is checked again each time the activity comes back, since it may have been
        // revoked in the meantime.
        requestCameraPermission();
    }

    @Override
    protected void onPause() {
        // The listener is dropped while paused and registered again in onResume.
        if (sensorManager != null && orientationSensor != null) {
            sensorManager.unregisterListener(orientationListener);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (sensorManager != null && orientationSensor != null) {
            sensorManager.registerListener(orientationListener, orientationSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.camera_back:
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
            case R.id.camera_flash:
                cameraSurface.switchFlashMode();
                updateFlashIcon();
                break;
            case R.id.camera_shutter:
                cameraSurface.takePicture();
                break;
            case R.id.camera_switch:
                // A pending hide is cancelled and the marker is hidden at once, so the old
                // camera's focus hint does not stay over the new camera's preview.
                if (getHandler().hasMessages(Integer.MAX_VALUE)) {
                    getHandler().removeMessages(Integer.MAX_VALUE);
                    focusView.setVisibility(View.GONE);
                    focusLayout.scrollTo(0, 0);
                    focusHintShown = false;
                }
                cameraSurface.switchCamera();
                updateFlashIcon();
                break;

            default:
                break;
        }
    }

    @Override
    public void onCaptureStart() {
        switchButton.setEnabled(false);
        shutterButton.setEnabled(false);
    }

    @Override
    public void onCaptureEnd() {
        // Enabling is posted to the UI thread, so the buttons are touched only there whichever
        // thread calls this.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                switchButton.setEnabled(true);
                shutterButton.setEnabled(true);
            }
        });
    }

    @Override
    public void onPictureTaken(final byte[] data) {
        // Writing and rotating the JPEG happen on a new thread; the confirm screen is launched
        // back on the UI thread.
        Dispatcher.runOnNewThread(new Runnable() {

            @Override
            public void run() {
                int orientation = deviceOrientation;
                if (cameraSurface.isFrontCamera()) {
                    // The front camera's image is turned the other way, so 90 becomes 270 and 270
                    // becomes 90.
                    orientation = (orientation + 180) % 360;
                }

                FileOutputStream fileOutputStream = null;
                try {
                    fileOutputStream = new FileOutputStream(outputPath);
                    fileOutputStream.write(data);
                    fileOutputStream.close();

                    // Combines the degree stored in the file with the device orientation, with 90
                    // as the upright case. Back camera at 90 with stored 0 gives 0, so nothing is
                    // rewritten. Front camera at 90 becomes 270 and gives 180, so the bitmap is
                    // rotated and saved over the same path.
                    int degreeDiff = (ImageUtil.readPictureDegree(outputPath) + orientation - 90) % 360;
                    if (degreeDiff != 0) {
                        Bitmap bitmap = BitmapGenerator.decodeFile(outputPath);
                        if (bitmap != null) {
                            StorageUtil.saveImage(ImageUtil.rotate(bitmap, degreeDiff), outputPath, Bitmap.CompressFormat.JPEG, 100, true);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(() -> showToast(R.string.common_camera_error));
                    // On failure the user sees an error toast and the confirm screen is not
                    // launched.
                    return;
                } finally {
                    StorageUtil.close(fileOutputStream);
                }

                // Any rotation now lives in the pixels, so the stored degree is reset to 0.
                ImageUtil.setPictureDegree(outputPath, 0);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        PictureConfirmUI.launch(CameraUI.this, outputPath);
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request 126, result 126 returns without finishing, so the camera stays open.
        // RESULT_OK passes the output path back to the caller. Any other result finishes without
        // setting a result here.
        if (requestCode == 126) {
            if (resultCode == 126) {
                return;
            }

            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK, new Intent().putExtra("extra_output_path", outputPath));
            }
            finish();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onFocusStart() {
        // Focus callbacks are ignored for the front camera, so no marker is shown for it.
        if (cameraSurface.isFrontCamera()) {
            return;
        }

        focusHintShown = true;
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // A pending hide from an earlier focus is cancelled so it cannot hide the new
                // marker.
                if (getHandler().hasMessages(Integer.MAX_VALUE)) {
                    getHandler().removeMessages(Integer.MAX_VALUE);
                }
                focusView.setVisibility(View.VISIBLE);
                focusView.setSelected(false);
            }
        });
    }

    @Override
    public void onFocusEnd(final boolean success) {
        if (cameraSurface.isFrontCamera()) {
            return;
        }

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                focusView.setVisibility(View.VISIBLE);
                // The selected state shows whether focus succeeded; the marker is hidden one
                // second later.
                focusView.setSelected(success);
                getHandler().sendEmptyMessageDelayed(Integer.MAX_VALUE, 1000);
            }
        });
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Only a tap made while no marker is showing, on the back camera, moves the marker and
            // starts autofocus. Returning false leaves the event unconsumed.
            if (!focusHintShown && !cameraSurface.isFrontCamera()) {
                if (getHandler().hasMessages(Integer.MAX_VALUE)) {
                    getHandler().removeMessages(Integer.MAX_VALUE);
                }

                Rect rect = getFocusBounds();
                int x = (int) event.getX();
                int y = (int) event.getY();
                int scrollX = rect.centerX();
                int scrollY = rect.centerY();
                int xResult = ViewHelper.checkOutOfBoundsX(rect, x);
                int yResult = ViewHelper.checkOutOfBoundsY(rect, y);
                // Inside the bounds the layout scrolls by center minus touch. For example, center
                // (540, 960) touched at (300, 500) scrolls by (240, 460), so content drawn at the
                // center appears under the finger. For the other results from ViewHelper, the
                // offset becomes the center minus half the marker size, or its negative.
                scrollX = xResult == 1 ? scrollX - focusView.getWidth() / 2 : xResult == 3 ? -(scrollX - focusView.getWidth() / 2) : scrollX - x;
                scrollY = yResult == 2 ? scrollY - focusView.getHeight() / 2 : yResult == 4 ? -(scrollY - focusView.getHeight() / 2) : scrollY - y;
                v.scrollTo(scrollX, scrollY);

                cameraSurface.autoFocus();
            }
        }

        return false;
    }

    /**
     * The visible area of the focus layout, shrunk by half the marker size on each side. For
     * example, 1080 by 1920 with a 100 px marker gives 50 to 1030 across and 50 to 1870 down.
     */
    private Rect getFocusBounds() {
        Rect rect = new Rect();
        focusLayout.getLocalVisibleRect(rect);

        int resizeWidth = focusView.getWidth() / 2;
        int resizeHeight = focusView.getHeight() / 2;
        rect.left += resizeWidth;
        rect.top += resizeHeight;
        rect.right -= resizeWidth;
        rect.bottom -= resizeHeight;

        return rect;
    }

    private void updateFlashIcon() {
        // Any value other than on, auto or off shows the auto icon; the flash button is hidden for
        // the front camera.
        String flashMode = UserSettings.getCameraFlashMode();
        if ("on".equals(flashMode)) {
            flashButton.setImageResource(R.drawable.icon_camera_flash_on);
        } else if ("auto".equals(flashMode)) {
            flashButton.setImageResource(R.drawable.icon_camera_flash_auto);
        } else if ("off".equals(flashMode)) {
            flashButton.setImageResource(R.drawable.icon_camera_flash_off);
        } else {
            flashButton.setImageResource(R.drawable.icon_camera_flash_auto);
        }

        flashButton.setVisibility(cameraSurface.isFrontCamera() ? View.GONE : View.VISIBLE);
    }

    /**
     * The path is read back in onPreInitView under the same extra key and returned with RESULT_OK.
     */
    public static void launchForResult(Activity activity, String path, int requestCode) {
        Intent intent = new Intent(activity, CameraUI.class);
        intent.putExtra("extra_output_path", path);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCameraError() {
        showToast(R.string.common_camera_error);
        finish();
    }
}
