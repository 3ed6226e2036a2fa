/*
 * Parses discover-page module tips from XML into a static SparseArray keyed by module type. A
 * "module" start tag creates the tips object, nested "tips" elements add indexed texts to it, and
 * the module's end tag stores it. A module stored later replaces an earlier one of the same type.
 * The map is static and load does not clear it, so every instance shares it and a reload only
 * overwrites the types it finds again.
 */
package common.config;

import android.text.TextUtils;
import android.util.SparseArray;

import cn.velmeria.common.torvedor.config.configtable.ConfigTable;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import common.config.model.DiscoverModuleTips;

/**
 * 发现页的提示条配置表
 */
public class DiscoverModuleTipsTable extends ConfigTable{
    /**
     * Shared by all instances; entries persist across reloads unless overwritten by type.
     */
    private static SparseArray<DiscoverModuleTips> moduleTipsMap  = new SparseArray<>();

    @Override
    public int getSize() {
        return moduleTipsMap.size();
    }

    @Override
    protected void load(Object data) {
        parseModules((XmlPullParser) data);
    }

    private void parseModules(XmlPullParser parser) {
        try {
            int event = parser.next();
            DiscoverModuleTips moduleTips = null;
            while (!"discover-module-tips".equalsIgnoreCase(parser.getName())) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();
                        if (name.equalsIgnoreCase("module")) {
                            String type = parser.getAttributeValue(null, "type");
                            String moduleName = parser.getAttributeValue(null, "name");

                            // A module without a type leaves moduleTips as it was, which is null
                            // after a closed module, so its tips are skipped and nothing is stored
                            // for it.
                            if (!TextUtils.isEmpty(type)) {
                                moduleTips = new DiscoverModuleTips(Integer.parseInt(type), moduleName);
                            }
                        } else if (moduleTips != null && name.equalsIgnoreCase("tips")) {
                            String index = parser.getAttributeValue(null, "index");
                            String text = parser.getAttributeValue(null, "text");
                            if (!TextUtils.isEmpty(index)) {
                                moduleTips.addTip(Integer.parseInt(index), text);
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // Storing at the end tag ensures every nested tip is attached first.
                        // Resetting to null keeps stray tips elements outside a module from being
                        // added.
                        if (parser.getName().equalsIgnoreCase("module") && moduleTips != null) {
                            moduleTipsMap.put(moduleTips.getType(), moduleTips);
                            moduleTips = null;
                        }
                        break;
                }
                event = parser.next();
            }
        } catch (XmlPullParserException e) {
            // Errors are only logged; modules closed before the failure remain in the map.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getName() {
        return "discover-module-tips";
    }

    @Override
    public int getType() {
        return TYPE_XML;
    }
}
