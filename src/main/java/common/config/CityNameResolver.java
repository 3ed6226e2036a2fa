package common.config;

import android.text.TextUtils;
import android.util.Xml;

import cn.velmeria.common.torvedor.utils.AppUtils;

import common.region.model.City;
import common.region.model.Province;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The regions table: provinces and their cities, read from regions.xml in the app's files
 * directory, in the form
 * {@code <regions><province name="" prefix="true" lookup="false" default=""><city name="" code=""/></province></regions>}.
 * It is read again when the server's regions token changes.
 */
public class CityNameResolver {
    public static final String REGIONS_FILE = "regions.xml";

    private static final List<Province> provinces = new ArrayList<>();
    private static int loadedToken = -1;

    public static synchronized void loadRegions(int token) {
        if (token == loadedToken && !provinces.isEmpty())
            return;
        loadedToken = token;
        provinces.clear();
        File file = new File(AppUtils.getContext().getFilesDir(), REGIONS_FILE);
        if (!file.isFile())
            return;
        try (InputStream input = new FileInputStream(file)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(input, "UTF-8");
            Province province = null;
            String defaultName = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "province".equals(parser.getName())) {
                    province = new Province(parser.getAttributeValue(null, "name"),
                            "true".equals(parser.getAttributeValue(null, "prefix")),
                            "false".equals(parser.getAttributeValue(null, "lookup")));
                    defaultName = parser.getAttributeValue(null, "default");
                    provinces.add(province);
                } else if (event == XmlPullParser.START_TAG && "city".equals(parser.getName()) && province != null) {
                    City city = new City(parser.getAttributeValue(null, "name"), parser.getAttributeValue(null, "code"));
                    province.getCities().add(city);
                    if (city.getName() != null && city.getName().equals(defaultName))
                        province.setDefaultCity(city);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            provinces.clear();
        }
    }

    public static synchronized List<Province> getProvinces() {
        return new ArrayList<>(provinces);
    }

    public static List<Province> getRegions() {
        return getProvinces();
    }

    /** The name of the province that holds a city of this name, or the empty string. */
    public static synchronized String getProvinceName(String cityName) {
        for (Province province : provinces) {
            for (City city : province.getCities()) {
                if (city.getName() != null && city.getName().equals(cityName))
                    return province.getName();
            }
        }
        return "";
    }

    /** The table's name for the city with this code; the given name when the code is unknown. */
    public static synchronized String resolve(String cityCode, String cityName) {
        if (TextUtils.isEmpty(cityCode))
            return cityName;
        for (Province province : provinces) {
            for (City city : province.getCities()) {
                if (cityCode.equals(city.getCode()))
                    return city.getName();
            }
        }
        return cityName;
    }
}
