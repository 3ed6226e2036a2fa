/*
 * Parses the "visitor-permissions" XML config into ConfigRecord entries, each pairing a wealth
 * level with a record count. After parsing, it sorts them by ascending wealth level. The lookups
 * all rely on that order. getItem returns the highest tier at or below a level, and getItemById
 * returns the first tier above a level. getRecordNum needs an exact level match. For example, with
 * levels 0, 5 and 10, getItem(7) gives the level 5 tier and getItemById(7) gives the level 10
 * tier.
 */
package common.config;

import android.text.TextUtils;

import common.config.model.ConfigRecord;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VisitorPermissionTable extends ConfigDataTable {
    private List<ConfigRecord> permissions = new ArrayList<>();

    public VisitorPermissionTable() {
    }

    @Override
    public String getName() {
        return "visitor-permissions";
    }

    @Override
    public int getType() {
        return TYPE_XML;
    }

    @Override
    public int getSize() {
        return permissions.size();
    }

    @Override
    protected void load(Object obj) {
        // Clearing first makes a reload replace the previous permissions instead of appending.
        permissions.clear();
        parsePermissions((XmlPullParser) obj);

        // The sort is stable, so records with equal wealth levels keep document order, and the
        // lookups below depend on this ascending order.
        Collections.sort(permissions, new Comparator<ConfigRecord>() {

            @Override
            public int compare(ConfigRecord lhs, ConfigRecord rhs) {
                return compareLevel(lhs, rhs);
            }

            public int compareLevel(ConfigRecord v1, ConfigRecord v2) {
                return v1.getWealthLevel() - v2.getWealthLevel();
            }

        });
    }

    private void parsePermissions(XmlPullParser pullParser) {
        try {
            int eventType = pullParser.next();

            while (!"visitor-permissions".equalsIgnoreCase(pullParser.getName())) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (pullParser.getName().equalsIgnoreCase("permission")) {
                            String wealthLevelStr = pullParser.getAttributeValue(null, "wealthLevel");
                            String recordNumStr = pullParser.getAttributeValue(null, "recordNum");
                            int wealthLevel = 0;
                            int recordNum = 0;
                            // Missing wealthLevel or recordNum attributes default to 0.
                            if (!TextUtils.isEmpty(wealthLevelStr)) {
                                wealthLevel = Integer.parseInt(wealthLevelStr);
                            }
                            if (!TextUtils.isEmpty(recordNumStr)) {
                                recordNum = Integer.parseInt(recordNumStr);
                            }
                            permissions.add(new ConfigRecord(wealthLevel, recordNum));
                        }
                        break;
                    default:
                        break;
                }
                eventType = pullParser.next();
            }
        } catch (XmlPullParserException e) {
            // Errors are printed and swallowed; load() still sorts whatever was parsed.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public ConfigRecord getItem(int key) {
        // Reverses a copy so that the stored ascending order is left intact. With levels 0, 5 and
        // 10, a key of 7 scans 10, then 5, and returns the level 5 record. A key below the lowest
        // level returns null.
        List<ConfigRecord> copy = new ArrayList<ConfigRecord>(permissions);
        Collections.reverse(copy);
        for (ConfigRecord item : copy) {
            if (item.getWealthLevel() <= key) {
                return item;
            }
        }
        return null;
    }

    @Override
    public ConfigRecord getItemById(int id) {
        // Returns the first record with a strictly higher level. With levels 0, 5 and 10, id 5
        // returns the level 10 record, and id 10 returns null.
        for (ConfigRecord item : permissions) {
            if (item.getWealthLevel() > id) {
                return item;
            }
        }
        return null;
    }

    @Override
    public List<ConfigRecord> getAllItems() {
        // Returns the table's own sorted list, not a copy.
        return permissions;
    }

    /**
     * Needs an exact level match and returns -1 otherwise. With levels 0, 5 and 10, level 7 gives
     * -1 even though getItem(7) finds the level 5 tier.
     */
    public int getRecordNum(int wealthLevel) {
        for (ConfigRecord item : permissions) {
            if (item.getWealthLevel() == wealthLevel) {
                return item.getRecordNum();
            }
        }
        return -1;
    }
}
