/*
 * Builds a list of room magic entries from XML, one for each magic element, each holding an
 * integer id and a name. load clears the list before parsing, so each load replaces the previous
 * contents, and getSize reports the resulting count.
 */
package common.config;

import android.text.TextUtils;

import common.config.model.RoomMagic;
import cn.velmeria.common.torvedor.config.configtable.ConfigTable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RoomMagicTable extends ConfigTable {
    private List<RoomMagic> roomMagics = new ArrayList<>();

    @Override
    public String getName() {
        return "room-magic";
    }

    @Override
    public int getType() {
        return TYPE_XML;
    }

    @Override
    public int getSize() {
        return roomMagics.size();
    }

    @Override
    protected void load(Object source) {
        roomMagics.clear();
        parseRoomMagics((XmlPullParser) source);
    }

    private void parseRoomMagics(XmlPullParser xpp) {
        try {
            int eventType = xpp.next();
            while (!"room-magic".equalsIgnoreCase(xpp.getName())) {
                if (eventType == XmlPullParser.START_TAG) {
                    String name = xpp.getName();
                    if (name.equalsIgnoreCase("magic")) {
                        String itemIdStr = xpp.getAttributeValue(null, "id");
                        String itemNameStr = xpp.getAttributeValue(null, "name");

                        // An empty or absent id gives 0. The name is passed through as read, so it
                        // is null when the attribute is absent.
                        int id = 0;
                        if (!TextUtils.isEmpty(itemIdStr)) {
                            id = Integer.parseInt(itemIdStr);
                        }
                        RoomMagic roomMagic = new RoomMagic(id, itemNameStr);
                        roomMagics.add(roomMagic);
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
