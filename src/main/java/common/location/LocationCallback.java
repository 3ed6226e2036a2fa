/*
 * Abstract callback that receives location results and location-switch state codes from
 * LocationHelper.
 */
package common.location;

/**
 * <p>
 * Description: 定位结果回调接口
 * </p>
 */
public abstract class LocationCallback {
    public abstract void onLocationChanged(LocationInfo info);

    public abstract void onStateChanged(int state);

}
