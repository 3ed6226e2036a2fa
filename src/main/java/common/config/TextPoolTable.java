/*
 * Parses an XML config section into a list of text pool entries, each an id, a numeric type and a
 * text. load clears the list, then reads parser events until it meets a tag named text-pool; each
 * case element seen on the way becomes one entry, kept in document order.
 */
package common.config;

import android.text.TextUtils;

import cn.velmeria.common.torvedor.config.configtable.ConfigTable;

import common.config.model.TextPoolEntry;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TextPoolTable extends ConfigTable {
    private List<TextPoolEntry> entries;

    public TextPoolTable() {
        entries = new ArrayList<>();
    }

    @Override
    public int getSize() {
        return entries.size();
    }

    @Override
    protected void load(Object data) {
        // data must be an XmlPullParser, matching the TYPE_XML that getType reports.
        XmlPullParser parser = (XmlPullParser) data;
        entries.clear();

        parseEntries(parser);
    }

    private void parseEntries(XmlPullParser parser) {
        int type;
        try {
            type = parser.next();
            // The check ignores case and matches a start or end tag alike; text and other events
            // have a null name and keep the loop going.
            while (!"text-pool".equalsIgnoreCase(parser.getName())) {
                switch (type) {
                    case XmlPullParser.START_TAG:
                        String tagName = parser.getName();
                        if (tagName.equalsIgnoreCase("case")) {
                            String caseId = parser.getAttributeValue(null, "id");
                            String caseType = parser.getAttributeValue(null, "type");
                            String text = parser.getAttributeValue(null, "text");

                            // A missing or empty id or type becomes 0, while a non-numeric one
                            // throws and the catch below stops parsing with only the entries read
                            // so far. text may be null when its attribute is absent.
                            int id = (TextUtils.isEmpty(caseId)) ? 0 : Integer.parseInt(caseId);
                            int intType = (TextUtils.isEmpty(caseType)) ? 0 : Integer.parseInt(caseType);

                            TextPoolEntry entry = new TextPoolEntry(id, intType, text);
                            entries.add(entry);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                    default:
                        break;
                }
                type = parser.next();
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
    public String getName() {
        return "text-pool";
    }

    @Override
    public int getType() {
        return TYPE_XML;
    }
}
