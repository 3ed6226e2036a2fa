/*
 * Parses the permission elements of a room-visitor-permissions XML block into pairs of wealth
 * level and record count, and sorts them ascending by level. It then answers which tier a given
 * wealth level has reached and which tier comes next. load must run before the lookups see any
 * data, and each load replaces the previous contents.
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

/**
 * 游客权限
 */
public class RoomVisitorPermissionTable extends ConfigDataTable {
    /**
     * Owned by this table and refilled in place by load; the lookups read it directly, and only
     * getItem works on a copy.
     */
    private List<ConfigRecord> visitorPermissions = new ArrayList<>();

    @Override
    public String getName() {
        // The same element name ends parseVisitorPermissions, so parsing stops at this table's own
        // tag.
        return "room-visitor-permissions";
    }

    @Override
    public int getType() {
        return TYPE_XML;
    }

    @Override
    public int getSize() {
        // Counts the records from the last load, including any read before a parse error.
        return visitorPermissions.size();
    }

    @Override
    protected void load(Object source) {
        // Clearing first means a reload never keeps rows from an earlier source, even when the new
        // parse fails at once.
        visitorPermissions.clear();
        parseVisitorPermissions((XmlPullParser) source);

        // The list is sorted ascending by wealth level, and getItem and getItemById rely on that
        // order. Collections.sort is stable, so records with equal levels keep file order. The
        // sort also runs when parsing stopped early, on whatever was read.
        Collections.sort(visitorPermissions, new Comparator() {
            @Override
            public int compare(Object first, Object second) {
                ConfigRecord lhs = (ConfigRecord) first;
                ConfigRecord rhs = (ConfigRecord) second;
                return compareByWealthLevel(lhs, rhs);
            }

            public int compareByWealthLevel(ConfigRecord lhs, ConfigRecord rhs) {
                // Negative when lhs has the lower level, which gives ascending order.
                return lhs.getWealthLevel() - rhs.getWealthLevel();
            }

        });
    }

    private void parseVisitorPermissions(XmlPullParser xpp) {
        try {
            // The first next() steps past the current event, so the parser must already sit on the
            // opening room-visitor-permissions tag; if it sat before that tag, the loop would stop
            // on it with nothing read.
            int eventType = xpp.next();
            // The loop ends at the first start or end tag with this name, compared
            // case-insensitively; text events have a null name and never stop it.
            while (!"room-visitor-permissions".equalsIgnoreCase(xpp.getName())) {
                if (eventType == XmlPullParser.START_TAG) {
                    String name = xpp.getName();
                    if (name.equalsIgnoreCase("permission")) {
                        String wealthLevelStr = xpp.getAttributeValue(null, "wealthLevel");
                        String recordNumStr = xpp.getAttributeValue(null, "recordNum");

                        int wealthLevel = 0;
                        int recordNum = 0;
                        if (!TextUtils.isEmpty(wealthLevelStr)) {
                            // A missing wealthLevel or recordNum becomes 0. A non-numeric value is
                            // caught below and ends parsing.
                            wealthLevel = Integer.parseInt(wealthLevelStr);
                        }
                        if (!TextUtils.isEmpty(recordNumStr)) {
                            recordNum = Integer.parseInt(recordNumStr);
                        }
                        // Example: wealthLevel "5" and recordNum "20" give the record (5, 20).
                        ConfigRecord visitorPermission = new ConfigRecord(wealthLevel, recordNum);
                        visitorPermissions.add(visitorPermission);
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

    @Override
    public ConfigRecord getItem(int wealthLevel) {
        // Walking a reversed copy of the ascending list returns the highest record at or below the
        // given level: with levels 0, 5 and 10, a level of 7 gives 5 and a level of -1 gives null.
        // Among equal levels, the one last in file order wins.
        List<ConfigRecord> temp = new ArrayList<>(visitorPermissions);
        Collections.reverse(temp);
        for (ConfigRecord element : temp) {
            if (element.getWealthLevel() <= wealthLevel) {
                return element;
            }
        }
        return null;
    }

    @Override
    public ConfigRecord getItemById(int wealthLevel) {
        // Returns the first record strictly above the given level, which is the next tier: with
        // levels 0, 5 and 10, a level of 7 gives 10 and a level of 10 gives null.
        for (ConfigRecord element : visitorPermissions) {
            if (element.getWealthLevel() > wealthLevel) {
                return element;
            }
        }
        return null;
    }

    @Override
    public List<ConfigRecord> getAllItems() {
        // This is the live list, which each load clears and refills in place.
        return visitorPermissions;
    }
}
