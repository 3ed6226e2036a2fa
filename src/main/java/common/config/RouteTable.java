/*
 * Turns XML route elements into Route objects. Each route carries a tag, a master, two secondary
 * values read from slave1 and slave2, a check-provider value and two short-pack indexes. load
 * clears the list and runs the pull loop, which ends at the first event named route-table. getSize
 * returns the number of routes built.
 */
package common.config;

import android.text.TextUtils;

import cn.velmeria.common.torvedor.config.configtable.ConfigTable;

import common.config.model.Route;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RouteTable extends ConfigTable {
    private List<Route> routes = new ArrayList<Route>();

    @Override
    public String getName() {
        return "route-table";
    }

    @Override
    public int getType() {
        return TYPE_XML;
    }

    @Override
    public int getSize() {
        return routes.size();
    }

    @Override
    protected void load(Object source) {
        routes.clear();
        parseRoutes((XmlPullParser) source);
    }

    private void parseRoutes(XmlPullParser xpp) {
        try {
            int eventType = xpp.next();
            while (!"route-table".equalsIgnoreCase(xpp.getName())) {
                if (eventType == XmlPullParser.START_TAG) {
                    String name = xpp.getName();
                    if (name.equalsIgnoreCase("route")) {
                        String routeTag = xpp.getAttributeValue(null, "tag");
                        String routeMaster = xpp.getAttributeValue(null, "master");
                        // The slave1 attribute feeds the slave argument and slave2 feeds the
                        // backup argument, so the XML names and the Java names differ.
                        String routeSlave = xpp.getAttributeValue(null, "slave1");
                        String routeBackup = xpp.getAttributeValue(null, "slave2");
                        String routeCheckProvider = xpp.getAttributeValue(null, "checkProvider");
                        String shortpack1Str = xpp.getAttributeValue(null, "spidx1");
                        String shortpack2Str = xpp.getAttributeValue(null, "spidx2");
                        // Both indexes default to 0 when spidx1 or spidx2 is absent or empty. For
                        // example, spidx1="4" with no spidx2 gives indexes 4 and 0.
                        int shortpack1 = 0, shortpack2 = 0;
                        if (!TextUtils.isEmpty(shortpack1Str)) {
                            shortpack1 = Integer.parseInt(shortpack1Str);
                        }
                        if (!TextUtils.isEmpty(shortpack2Str)) {
                            shortpack2 = Integer.parseInt(shortpack2Str);
                        }

                        // The string attributes are passed as read, so any missing one arrives as
                        // null.
                        Route route = new Route(routeTag, routeMaster,
                                routeSlave, routeBackup, routeCheckProvider);
                        route.setShortPackIndexes(shortpack1, shortpack2);

                        routes.add(route);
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
}
