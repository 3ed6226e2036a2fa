package common.config;

import android.util.Xml;

import cn.velmeria.common.torvedor.utils.AppUtils;

import common.config.model.Country;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The country rules: the countries of the code picker and the pattern that a full phone number
 * (country code and number, with or without a leading "+") of each must match. They are read from countryrules.xml in the app's
 * files directory, in the form
 * {@code <countryrules><country name="" code="86" pinyin="" rule="^861\d{10}$"/></countryrules>},
 * again when the server's token changes. Without that file the list holds China alone.
 */
public class AppConfig {
    public static final String COUNTRY_RULES_FILE = "countryrules.xml";

    private static final List<Country> countries = new ArrayList<>();
    private static final List<String> rules = new ArrayList<>();
    private static int loadedToken = -1;

    public static synchronized void loadCountryRules(int token) {
        if (token == loadedToken && !countries.isEmpty())
            return;
        loadedToken = token;
        countries.clear();
        rules.clear();
        File file = new File(AppUtils.getContext().getFilesDir(), COUNTRY_RULES_FILE);
        if (file.isFile()) {
            try (InputStream input = new FileInputStream(file)) {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(input, "UTF-8");
                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                    if (event == XmlPullParser.START_TAG && "country".equals(parser.getName())) {
                        String rule = parser.getAttributeValue(null, "rule");
                        countries.add(new Country(parser.getAttributeValue(null, "name"),
                                parser.getAttributeValue(null, "code"), parser.getAttributeValue(null, "pinyin")));
                        rules.add(rule != null ? rule : "");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                countries.clear();
                rules.clear();
            }
        }
        if (countries.isEmpty()) {
            countries.add(new Country("中国", "86", "zhongguo"));
            rules.add("^861\\d{10}$");
        }
    }

    private static void ensureLoaded() {
        if (countries.isEmpty())
            loadCountryRules(loadedToken);
    }

    public static synchronized List<Country> getCountryList() {
        ensureLoaded();
        return new ArrayList<>(countries);
    }

    public static synchronized List<String> getCountryRules() {
        ensureLoaded();
        return new ArrayList<>(rules);
    }

    /** The rule that the full number (country code and number) matches, or the empty string. */
    public static synchronized String getCountryRules(String fullNumber) {
        int index = indexOf(fullNumber);
        return index >= 0 ? rules.get(index) : "";
    }

    public static String getPhoneRule(String fullNumber) {
        return getCountryRules(fullNumber);
    }

    /** The country code whose rule the full number matches, or the empty string. */
    public static synchronized String getRegionCode(String fullNumber) {
        int index = indexOf(fullNumber);
        return index >= 0 ? countries.get(index).getCode() : "";
    }

    /** "+" and the code of the first country, which phone accounts are stored with. */
    public static synchronized String getPhonePrefix() {
        ensureLoaded();
        return "+" + countries.get(0).getCode();
    }

    private static int indexOf(String fullNumber) {
        ensureLoaded();
        if (fullNumber == null)
            return -1;
        if (fullNumber.startsWith("+"))
            fullNumber = fullNumber.substring(1);
        for (int i = 0; i < rules.size(); i++) {
            try {
                if (!rules.get(i).isEmpty() && Pattern.matches(rules.get(i), fullNumber))
                    return i;
            } catch (RuntimeException e) {
                // An unreadable pattern matches nothing.
            }
        }
        return -1;
    }
}
