/*
 * Static location facade over the AMap location client. initClient builds one client (10-second
 * interval, high accuracy, addresses on) and fetches the public login IP, and startLocating starts
 * that client when system location is on. Each AMap result is wrapped in a LocationInfo and sent
 * to the registered LocationCallbacks and then to a message bus. A successful fix with a city
 * stops the client and caches the city for getCurrentArea, getLocatedCity and getDefaultCity.
 * checkLocationChange compares the system location switch with the last value seen and dispatches
 * state 1 or 2, restarting location when the switch has turned on.
 */
package common.location;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import api.net.ApiResult;
import api.net.CommonWebApi;

import api.cpp.request.UserSettingRequest;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.device.PhoneHelper;
import cn.velmeria.lmkit.utils.IpUtil;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.torvedor.music.R;

import common.cache.UserCardLoader;
import common.config.CityNameResolver;
import common.settings.UserSettings;
import common.widget.dialog.YWAlertDialog;
import setting.config.SettingFlags;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * <p>
 * Description: 地理位置管理器
 * </p>
 */
public class LocationHelper {
    /**
     * 地理坐标系统管理客户端实现对象
     */
    private static AMapLocationClient client;
    /**
     * 地址信息监听集合
     */
    private static CopyOnWriteArrayList<LocationCallback> listeners = new CopyOnWriteArrayList<>();
    /**
     * 最后定位的城市信息
     */
    private static String lastCity = "";
    /**
     * 保存上次手机GPS开关标识
     */
    private static boolean gpsEnabled = false;
    /**
     * 强制刷新
     */
    private static boolean forceRefresh = false;
    /**
     * 默认城市
     */
    private static String defaultCity = "";
    /**
     * 最后获取的地理坐标
     */
    private static Location lastLocation = null;
    /**
     * 当前真实登陆IP
     */
    private static String masterIp = null;
    /**
     * 定位对话框是否正在显示
     */
    private static boolean dialogShowing = false;


    /**
     * 初始化定位对象
     */
    public static synchronized void initClient() {
        // The IP lookup runs on every call while no IP is held, even when the client already
        // exists, because a failed lookup resets masterIp to null.
        if (TextUtils.isEmpty(masterIp)) {
            CommonWebApi.fetchIpLocation(LocationHelper::handleMasterLogin);
        }

        // Only the first call builds the client; later calls just re-check the IP.
        if (client != null) {
            return;
        }

        AMapLocationClientOption locationOption = new AMapLocationClientOption();
        //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置是否返回地址信息（默认返回地址信息）
        locationOption.setNeedAddress(true);
        //设置是否只定位一次,默认为false
        locationOption.setOnceLocation(false);
        //优先使用GPS定位
        locationOption.setGpsFirst(true);
        //设置是否强制刷新WIFI，默认为强制刷新
        locationOption.setWifiScan(true);
        //不允许模拟位置
        locationOption.setMockEnable(false);
        //设置定位间隔,单位毫秒,默认为2000ms
        locationOption.setInterval(10000);

        // Created only here; the listener set below routes every result to handleAmapLocation.
        client = new AMapLocationClient(AppUtils.getContext());
        //给定位客户端对象设置定位参数
        client.setLocationOption(locationOption);
        //设置定位监听
        client.setLocationListener(LocationHelper::handleAmapLocation);
    }

    /**
     * Callback of the IP lookup: a successful result carries a Bundle extra with the key "ip", and
     * a non-empty value is also sent as a long through UserSettingRequest.setLoginIP.
     */
    private static void handleMasterLogin(ApiResult result) {
        if (result.isSuccess()) {
            masterIp = ((Bundle) result.getExtra()).getString("ip");
            if (!TextUtils.isEmpty(masterIp)) {
                UserSettingRequest.setLoginIP(IpUtil.ipToLong(LocationHelper.getMasterIp()));
            }
        } else {
            masterIp = null;
            AppLogger.e("mMasterLoginIP reset to null");
        }
    }

    private static void handleAmapLocation(AMapLocation amapLocation) {
        // AMap reports success with error code 0; any other code yields an error LocationInfo that
        // carries only "errcode:<code>", still dispatched so listeners learn of the failure.
        if (amapLocation.getErrorCode() == 0) {
            //定位成功回调信息，设置相关消息
            String province = amapLocation.getProvince();
            String city = amapLocation.getCity();
            String district = amapLocation.getDistrict();
            String cityCode = amapLocation.getCityCode();
            String adCode = amapLocation.getAdCode();

            // Listeners see CityNameResolver's name for the city code rather than the raw AMap
            // city name.
            city = CityNameResolver.resolve(cityCode, city);
            LocationInfo info = new LocationInfo(province, city, district);
            info.setCityCode(cityCode);
            info.setAdCode(adCode);
            info.setLatitude(amapLocation.getLatitude());
            info.setLongitude(amapLocation.getLongitude());
            info.setAMapLocation(amapLocation);
            dispatchLocation(info);
        } else {
            //错误信息
            LocationInfo info = new LocationInfo();
            info.setError(true);
            info.setErrorInfo("errcode:" + amapLocation.getErrorCode());
            dispatchLocation(info);
        }
    }

    /**
     * 开始定位（需要保证已初始化）
     */
    public static void startLocating() {
        // Lazy initialisation, so callers do not need to call initClient first.
        if (client == null) {
            initClient();
        }

        // Returns quietly when system location is off; checkLocationChange starts locating again
        // once it turns on.
        if (!isLocationOpen()) {
            return;
        }

        client.startLocation();
    }

    /**
     * 启动监听
     */
    public static void startListening(LocationCallback callback) {
        addListener(callback);
        // The callback is added first so it is already in the list when results from this start
        // arrive.
        startLocating();
    }

    /**
     * 添加回调监听器
     *
     * @param listener 回调监听器
     */
    public static void addListener(LocationCallback listener) {
        // Null is ignored but duplicates are not, so adding the same callback twice delivers each
        // result twice.
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /**
     * 移除回调监听器
     *
     * @param listener 回调监听器
     */
    public static void removeListener(LocationCallback listener) {
        if (listener != null) {
            // List.remove drops only one occurrence of a callback added more than once.
            listeners.remove(listener);
        }
    }

    /**
     * 通知地址更新
     *
     * @param location 位置
     */
    private static void dispatchLocation(LocationInfo location) {
        // Overwritten even for errors, in which case it is the default AMapLocation that
        // LocationInfo creates.
        lastLocation = location.getAMapLocation();
        // Updates stop after the first fix that has a city, so one startLocating yields one good
        // result; errors or an empty city leave the client running at the 10-second interval.
        if (!location.isError() && !TextUtils.isEmpty(location.getCity())) {
            // 当前位置不为空
            // 一次定位之后，停止监听
            client.stopLocation();
            lastCity = location.getCity();
        }

        AppLogger.d("LocationManager", "onLocationChanged: " + location.getCity());
        CopyOnWriteArrayList<LocationCallback> copyOnWriteArrayList = listeners;
        // Iterating the copy-on-write list works on a snapshot, so listeners may add or remove
        // themselves during dispatch.
        if (copyOnWriteArrayList != null && copyOnWriteArrayList.size() > 0) {
            // 通知地址变更消息
            for (LocationCallback listener : copyOnWriteArrayList) {
                listener.onLocationChanged(location);
            }
        }

        // After the callbacks, the same LocationInfo is also posted on the message bus.
        MessageProxy.sendMessage(40000018, location);
    }

    /**
     * 派发地址状态变更
     *
     * @param state 地址状态
     */
    private static void dispatchStateChange(int state) {
        // Any state change clears the cached city, so getLocatedCity returns empty and
        // getDefaultCity falls back to defaultCity until the next fix.
        lastCity = "";
        AppLogger.d("LocationManager", "onLocationStateChanged: state = " + state);
        CopyOnWriteArrayList<LocationCallback> copyOnWriteArrayList = listeners;
        if (copyOnWriteArrayList != null && copyOnWriteArrayList.size() > 0) {
            for (LocationCallback listener : copyOnWriteArrayList) {
                listener.onStateChanged(state);
            }
        }

        MessageProxy.sendMessage(40000038, state);
    }

    /**
     * Order of lookup: the master's profile location, then the user card area (both only when
     * canUseLocation), then the last located city; an empty or "null" result becomes empty. E.g.
     * with LBS disabled and lastCity "Hangzhou", the result is "Hangzhou".
     */
    public static String getCurrentArea() {
        String city = "";

        if (canUseLocation()) {
            city = MasterManager.getMaster().getLocation();
            if (TextUtils.isEmpty(city)) {
                city = UserCardLoader.getInstance().getArea();
            }
        }
        if (TextUtils.isEmpty(city)) {
            city = lastCity;
        }
        if (!isValidCity(city)) {
            city = "";
        }
        return city;
    }

    /**
     * The cached city is returned only while the system location switch is on.
     */
    public static String getLocatedCity() {
        if (isLocationOpen()) {
            return lastCity;
        } else {
            return "";
        }
    }

    /**
     * 获取默认城市
     * 优先定位城市，未能定位到的情况使用默认城市
     */
    public static String getDefaultCity() {
        return TextUtils.isEmpty(lastCity) ? defaultCity : lastCity;
    }

    public static boolean isValidCity(String city) {
        // The literal string "null" is rejected along with null and empty.
        return !TextUtils.isEmpty(city) && !city.equals("null");
    }

    public static boolean isLocationOpen() {
        return PhoneHelper.isLocationOpen(AppUtils.getContext());
    }

    /**
     * 是否可以获取用户的真实位置
     * 注：只有用户开启了location，且手机定位也打开，才能获取城市
     */
    public static boolean canUseLocation() {
        // Both the in-app LBS setting and the device location switch must be on.
        return UserSettings.isEnableLbs() && isLocationOpen();
    }

    /**
     * 显示定位对话框
     */
    public static void showLocationDialog(Activity activity) {
        if (activity == null) {
            return;
        }

        // Cleared only by the two button handlers below, so only one dialog is shown at a time.
        if (dialogShowing) {
            return;
        }

        // No dialog is shown for an activity whose decor view is not VISIBLE.
        if (activity.getWindow().getDecorView().getVisibility() != View.VISIBLE) {
            return;
        }

        dialogShowing = true;
        YWAlertDialog.AlertDialogBuilder builder = new YWAlertDialog.AlertDialogBuilder();
        builder.setLogo(R.drawable.location_logo_2);
        builder.setTitle(R.string.location_dialog_title_2);
        builder.setPositiveButton(R.string.common_go_setting, (view, checked) -> onSettingClicked(activity, view, checked));
        builder.setNegativeButton(R.string.common_dont_want, LocationHelper::onCancelClicked);
        builder.create(false).showFromActivity(activity, activity.getClass().getSimpleName());
    }

    /**
     * When in-app LBS is off, sets flag 2 to false and shows a toast; when the system switch is
     * also off, it opens location settings as well, so one tap may do both.
     */
    private static void onSettingClicked(Activity activity, View view, boolean checked) {
        if (!UserSettings.isEnableLbs()) {
            SettingFlags.setFlag(2, false);
            AppUtils.showToast(R.string.moment_action_success);
        }
        if (!isLocationOpen()) {
            GpsSettingsOpener.open(activity.getApplicationContext());
        }

        dialogShowing = false;
    }

    private static void onCancelClicked(View view, boolean checked) {
        dialogShowing = false;
    }

    public static void setForceRefresh(boolean forceRefresh) {
        LocationHelper.forceRefresh = forceRefresh;
    }

    /**
     * 定位监听检测
     */
    public static void checkLocationChange() {
        // Fires when forced or when the switch differs from the last check; the first check
        // compares against false, so a device with location on dispatches state 1 and starts
        // locating.
        boolean gpsOpen = isLocationOpen();
        if (forceRefresh || (gpsOpen != gpsEnabled)) {
            if (gpsOpen) {
                dispatchStateChange(1);
                startLocating();
            } else {
                dispatchStateChange(2);
            }
        }
        // The force flag is one-shot and the last seen state is always updated, so repeated calls
        // with no change do nothing.
        forceRefresh = false;
        gpsEnabled = gpsOpen;
    }

    public static Location getLastLocation() {
        // Returns null unless both switches are on, even when a location was cached earlier.
        if (!canUseLocation()) {
            return null;
        }
        return LocationHelper.lastLocation;
    }

    public static String getMasterIp() {
        return masterIp;
    }

    public static String getAmapHost() {
        return "lbs.amap.com";
    }
}
