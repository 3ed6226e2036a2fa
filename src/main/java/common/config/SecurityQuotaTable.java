/*
 * Parses quota elements from an XML section into Quota objects, each a name with a count and a
 * duration, and exposes them through getQuotas. load empties the list first. A pull loop then adds
 * one quota per quota start tag until it reaches an event named security-quota.
 */
package common.config;

import android.text.TextUtils;

import cn.velmeria.common.torvedor.config.configtable.ConfigTable;
import cn.velmeria.common.torvedor.config.configtable.Quota;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SecurityQuotaTable extends ConfigTable {
    private List<Quota> quotas = new ArrayList<>();

    @Override
    public String getName() {
        return "security-quota";
    }

    @Override
    public int getType() {
        return TYPE_XML;
    }

    @Override
    public int getSize() {
        return quotas.size();
    }

    @Override
    protected void load(Object source) {
        quotas.clear();
        parseQuotas((XmlPullParser) source);
    }

    private void parseQuotas(XmlPullParser xpp) {
        try {
            int eventType = xpp.next();
            while (!"security-quota".equalsIgnoreCase(xpp.getName())) {
                if (eventType == XmlPullParser.START_TAG) {
                    String name = xpp.getName();
                    if (name.equalsIgnoreCase("quota")) {
                        String quotaName = xpp.getAttributeValue(null, "name");
                        String quotaCount = xpp.getAttributeValue(null, "count");
                        String quotaDuration = xpp.getAttributeValue(null, "duration");
                        // An absent or empty count or duration gives 0. For example, count="5"
                        // with no duration yields count 5 and duration 0.
                        int count = 0, duration = 0;
                        if (!TextUtils.isEmpty(quotaCount)) {
                            count = Integer.parseInt(quotaCount);
                        }
                        if (!TextUtils.isEmpty(quotaDuration)) {
                            duration = Integer.parseInt(quotaDuration);
                        }
                        // The name is passed as read and is null when the attribute is absent.
                        Quota quota = new Quota(quotaName, count, duration);
                        quotas.add(quota);
                    }
                }
                eventType = xpp.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the backing list, not a copy.
     */
    public List<Quota> getQuotas() {
        return quotas;
    }
}
