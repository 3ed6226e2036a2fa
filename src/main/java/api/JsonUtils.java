package api;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lenient readers for JSON values that servers send as numbers or as strings.
 */
public class JsonUtils {

    /**
     * Kinds of downloadable resource files.
     */
    public static class ResourceKind {
        public static final int MAGIC_PACKAGE = 2;
    }

    private static long toLong(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1 : 0;
        }
        return new BigDecimal(String.valueOf(value).trim()).longValue();
    }

    /**
     * The value as a long, whether a number or a numeric string ("12", "1.2e3").
     *
     * @throws JSONException when the key is missing or the value is not numeric
     */
    public static long getLong(JSONObject json, String key) throws JSONException {
        Object value = json.get(key);
        try {
            return toLong(value);
        } catch (NumberFormatException e) {
            throw new JSONException("JSONObject[" + key + "] is not a number: " + value);
        }
    }

    public static long parseLong(JSONObject json, String key) throws JSONException {
        return getLong(json, key);
    }

    /**
     * As getLong, but 0 when the key is missing or the value is not numeric.
     */
    public static long optLong(JSONObject json, String key) {
        Object value = json.opt(key);
        if (value == null || value == JSONObject.NULL) {
            return 0;
        }
        try {
            return toLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static long getLongValue(JSONObject json, String key) {
        return optLong(json, key);
    }

    /**
     * True for true, "true" and any non-zero number.
     *
     * @throws JSONException when the key is missing
     */
    public static boolean getBoolean(JSONObject json, String key) throws JSONException {
        Object value = json.get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if ("true".equalsIgnoreCase(String.valueOf(value))) {
            return true;
        }
        try {
            return toLong(value) != 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * The value as an int (true is 1); 0 when missing or not numeric.
     */
    public static int parseValue(JSONObject json, String key) {
        Object value = json.opt(key);
        if (value instanceof Boolean) {
            return (Boolean) value ? 1 : 0;
        }
        return (int) optLong(json, key);
    }

    /**
     * The string, or null when the key is missing or holds null.
     */
    public static String getStringOrNull(JSONObject json, String key) {
        Object value = json.opt(key);
        return value == null || value == JSONObject.NULL ? null : String.valueOf(value);
    }

    /**
     * A "yyyy-MM-dd HH:mm:ss" date as milliseconds; 0 when missing or malformed.
     */
    public static long parseDate(JSONObject json, String key) {
        String value = getStringOrNull(json, key);
        if (value == null) {
            return 0;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(value).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
