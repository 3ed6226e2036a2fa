/*
 * Parses a JSON config string into radar settings. Missing numeric keys read as 0, and the two
 * flags are true only when their key equals 1. The comma-separated "order" string becomes the list
 * of order values. An empty string, or JSON that fails to parse, leaves every number at 0 and the
 * order list empty. createDefault builds the fallback values in code instead.
 */
package home.radar;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RadarConfig {

    private int radarM;
    private int findM;
    private int defaultM;
    private int hideM;
    private boolean humpEnabled;
    private boolean threadEnabled;
    private List<Integer> order = new ArrayList<>();

    public RadarConfig(String radarConfig) {
        if (TextUtils.isEmpty(radarConfig)) {
            return;
        }
        order.clear();
        try {
            JSONObject jsonObject = new JSONObject(radarConfig);

            setRadarM(jsonObject.optInt("radar_m"));
            setFindM(jsonObject.optInt("find_m"));
            setDefaultM(jsonObject.optInt("default_m"));
            setHideM(jsonObject.optInt("hide_m"));
            // Any value other than 1, such as 2, turns the flag off.
            setHumpEnabled(jsonObject.optInt("hump_m") == 1);
            setThreadEnabled(jsonObject.optInt("thread_m") == 1);

            String orders = jsonObject.optString("order");
            // Empty pieces are skipped, so "4,1,,3" gives [4, 1, 3]. A non-numeric piece is
            // skipped too.
            if(!TextUtils.isEmpty(orders)){
                String[] pieces = orders.split(",");
                for (String s : pieces) {
                    if (!TextUtils.isEmpty(s)) {
                        try {
                            // parseInt does not trim, so "4, 1" yields only [4] because " 1" fails
                            // to parse.
                            addOrder(Integer.parseInt(s));
                        } catch (NumberFormatException e) {
                        }
                    }
                }
            }

            // radar mode is always overridden with 3
            setRadarM(3);

        } catch (JSONException e) {
        }
    }

    public static RadarConfig createDefault() {
        // A null string takes the early return, so findM, hideM and both flags stay 0 or false.
        RadarConfig radarConfig = new RadarConfig(null);
        radarConfig.setDefaultM(1);
        radarConfig.setRadarM(3);
        // Default order is 4, 1, 3, 2, 5, in the order added.
        radarConfig.addOrder(4);
        radarConfig.addOrder(1);
        radarConfig.addOrder(3);
        radarConfig.addOrder(2);
        radarConfig.addOrder(5);
        return radarConfig;
    }

    public int getRadarM() {
        return radarM;
    }

    public void setRadarM(int radarM) {
        this.radarM = radarM;
    }

    public int getFindM() {
        return findM;
    }

    public void setFindM(int findM) {
        this.findM = findM;
    }

    public int getDefaultM() {
        return defaultM;
    }

    public void setDefaultM(int defaultM) {
        this.defaultM = defaultM;
    }

    public void addOrder(Integer order) {
        this.order.add(order);
    }

    public int getHideM() {
        return hideM;
    }

    public void setHideM(int hideM) {
        this.hideM = hideM;
    }

    public void setHumpEnabled(boolean humpEnabled) {
        this.humpEnabled = humpEnabled;
    }

    public void setThreadEnabled(boolean threadEnabled) {
        this.threadEnabled = threadEnabled;
    }
}
