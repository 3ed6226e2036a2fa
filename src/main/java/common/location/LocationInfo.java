/*
 * Mutable holder for one location result: region names and codes, coordinates, an error flag with
 * its message, and the raw AMapLocation. Most setters return this so LocationHelper can chain
 * them. Fields start as empty strings, coordinates of -1 and an AMapLocation with an empty
 * provider, so an error result built with the no-argument constructor still returns non-null
 * values.
 */
package common.location;

import com.amap.api.location.AMapLocation;

/**
 * <p>
 * Description: 定位信息对象
 * </p>
 */
public class LocationInfo {

    /**
     * -1 until set; the error path in LocationHelper never sets them, so error results report -1.
     */
    private double latitude = -1, longitude = -1;

    private String province = "", city = "";
    private String district = "";
    private String cityCode = "";
    private String adCode = "";
    private boolean error = false;
    private String errorInfo = "";
    /**
     * Default instance, so getAMapLocation is non-null for error results; LocationHelper stores
     * whatever is here as its last location.
     */
    private AMapLocation aMapLocation = new AMapLocation("");

    public LocationInfo() {

    }

    /**
     * The empty defaults are overwritten here, so a null name passed in stays null.
     */
    public LocationInfo(String province, String city, String district) {
        this();
        this.province = province;
        this.city = city;
        this.district = district;
    }

    public LocationInfo setErrorInfo(String info) {
        errorInfo = info;
        return this;
    }

    public LocationInfo setError(boolean isError) {
        error = isError;
        return this;
    }

    public boolean isError() {
        return error;
    }

    public LocationInfo setLatitude(double lat) {
        latitude = lat;
        return this;
    }

    public double getLatitude() {
        return latitude;
    }

    public LocationInfo setLongitude(double lon) {
        longitude = lon;
        return this;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * @return 省/市： 北京市、天津市、上海市、重庆市
     */
    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public LocationInfo setCityCode(String cityCode) {
        this.cityCode = cityCode;
        return this;
    }

    public String getCityCode() {
        return cityCode;
    }

    public LocationInfo setAdCode(String adCode) {
        this.adCode = adCode;
        return this;
    }

    public String getAdCode() {
        return adCode;
    }

    public AMapLocation getAMapLocation() {
        return aMapLocation;
    }

    /**
     * Unlike the other setters this returns void, so it has to end a chain.
     */
    public void setAMapLocation(AMapLocation aMapLocation) {
        this.aMapLocation = aMapLocation;
    }
}
