/*
 * Loads room actions from the "room-action-list" XML config, each with an id, a name and an order
 * value. load() empties the list, parses each "action" start tag into a RoomAction, and then sorts
 * the list. The sort uses the natural ordering RoomAction defines.
 */
package common.config;

import android.text.TextUtils;

import cn.velmeria.common.torvedor.config.configtable.ConfigTable;

import common.config.model.RoomAction;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 房间操作列表配置
 */
public class RoomActionListTable extends ConfigTable {
    private List<RoomAction> actions = new ArrayList<>();

    public RoomActionListTable() {
    }

    @Override
    public String getName() {
        return "room-action-list";
    }

    @Override
    public int getSize() {
        return actions.size();
    }

    @Override
    protected void load(Object source) {
        // Clearing first makes a reload replace the old actions instead of appending.
        actions.clear();
        parseActions((XmlPullParser) source);
        // Runs even after a parse error, so a partial list is still sorted.
        sortActions();
    }

    @Override
    public int getType() {
        return TYPE_XML;
    }

    private void parseActions(XmlPullParser pullParser) {
        try {
            int eventType = pullParser.next();

            while (!"room-action-list".equalsIgnoreCase(pullParser.getName())) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (pullParser.getName().equalsIgnoreCase("action")) {
                            String idStr = pullParser.getAttributeValue(null, "id");
                            String text = pullParser.getAttributeValue(null, "name");
                            // The "order" attribute is read here and passed as the third
                            // RoomAction argument.
                            String priority = pullParser.getAttributeValue(null, "order");
                            int id = 0;
                            // Missing id or order attributes default to 0, so unordered actions
                            // share order 0.
                            int order = 0;
                            if (!TextUtils.isEmpty(idStr)) {
                                id = Integer.parseInt(idStr);
                            }
                            if (!TextUtils.isEmpty(priority)) {
                                order = Integer.parseInt(priority);
                            }
                            actions.add(new RoomAction(id, text, order));
                        }
                        break;
                    default:
                        break;
                }
                eventType = pullParser.next();
            }
        } catch (XmlPullParserException e) {
            // Errors are printed and swallowed; actions parsed before the failure remain.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sortActions() {
        // Collections.sort is stable, so actions that compare equal keep their document order.
        Collections.sort(actions);
    }
}
