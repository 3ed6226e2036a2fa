/*
 * Collects the tag attribute of each word element in an XML section into a list of strings that is
 * cleared on every load. getWords hands out that list itself, so callers see its contents replaced
 * on the next load.
 */
package common.config;

import cn.velmeria.common.torvedor.config.configtable.ConfigTable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 群搜索文配置表
 */
public class SearchGroupWordTable extends ConfigTable {
    private List<String> searchWords = new ArrayList<>();

    @Override
    public String getName() {
        return "search-group-words";
    }

    @Override
    public int getType() {
        return TYPE_XML;
    }

    @Override
    public int getSize() {
        return searchWords.size();
    }

    @Override
    protected void load(Object source) {
        searchWords.clear();
        parseSearchWords((XmlPullParser) source);
    }

    private void parseSearchWords(XmlPullParser xpp) {
        try {
            int eventType = xpp.next();
            while (!"search-group-words".equalsIgnoreCase(xpp.getName())) {
                if (eventType == XmlPullParser.START_TAG) {
                    if (xpp.getName().equalsIgnoreCase("word")) {
                        // A word element without a tag attribute adds null to the list.
                        String searchWord = xpp.getAttributeValue(null, "tag");
                        searchWords.add(searchWord);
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
     * Returns the backing list that load clears and refills.
     */
    public List<String> getWords() {
        return searchWords;
    }
}
