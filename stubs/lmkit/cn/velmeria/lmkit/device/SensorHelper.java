// Stand-in for the maker's utility kit (cn.velmeria.lmkit): the device's rotation in degrees from accelerometer values.
package cn.velmeria.lmkit.device;

public final class SensorHelper {
    private SensorHelper() {
    }

    /**
     * The device's orientation (0, 90, 180 or 270) from the accelerometer's x and y: upright portrait is 90, as
     * the camera screen takes it for its baseline.
     */
    public static int getOrientation(float x, float y) {
        if (Math.abs(x) > Math.abs(y)) {
            return x > 0 ? 0 : 180;
        }
        return y > 0 ? 90 : 270;
    }
}
