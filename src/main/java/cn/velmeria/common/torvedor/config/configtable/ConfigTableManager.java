/*
 * Keeps the registered config tables and loads them in two ways: XML tables by streaming
 * config_tables.xml once and handing the parser to the table whose name matches each start tag,
 * and the others by calling their own load with a Boolean flag. init does this synchronously with
 * the flag false, and loadTables repeats it on the HTTP thread with the flag true, once per new
 * token. Tables are looked up by exact class, or for XML sections by case-insensitive name.
 */
package cn.velmeria.common.torvedor.config.configtable;

import android.util.Xml;

import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.xmlpull.v1.XmlPullParser;

/**
 * Holds the config tables. XML tables are read from the config tables file in the app's files
 * directory (config_tables.xml) when one is there; the others load themselves.
 */
public class ConfigTableManager {
    public static final String CONFIG_TABLES_FILE = "config_tables.xml";

    /**
     * Copy-on-write, so loops on the HTTP thread iterate a snapshot and do not fail if init clears
     * and refills the list meanwhile.
     */
    private static final List<ConfigTable> sTables = new CopyOnWriteArrayList<>();
    /**
     * Starts at -1, so the first token triggers a load unless it is -1 itself; init leaves it
     * unchanged.
     */
    private static int sLoadedToken = -1;

    public interface OnLoadConfigTableListener<T> {
        void onCompleted(List<T> list);
    }

    public static void init(List<? extends ConfigTable> tables) {
        sTables.clear();
        if (tables != null) {
            sTables.addAll(tables);
        }
        loadXmlTables();
        for (ConfigTable table : sTables) {
            if (table.getType() != ConfigTable.TYPE_XML) {
                table.doLoad(false);
            }
        }
    }

    /**
     * Reloads every table on the HTTP thread once per new server token; self-loading tables may
     * then fetch newer data.
     */
    public static void loadTables(final int token) {
        // The check and the store share one lock, so two calls with the same new token schedule
        // one reload. Only the last token is remembered, so tokens 5, 5, 3, 5 reload three times.
        synchronized (ConfigTableManager.class) {
            if (token == sLoadedToken) {
                return;
            }
            sLoadedToken = token;
        }
        Dispatcher.runOnHttpThread(new Runnable() {
            @Override
            public void run() {
                loadXmlTables();
                for (ConfigTable table : sTables) {
                    if (table.getType() != ConfigTable.TYPE_XML) {
                        table.doLoad(true);
                    }
                }
            }
        });
    }

    private static void loadXmlTables() {
        File file = new File(AppUtils.getContext().getFilesDir(), CONFIG_TABLES_FILE);
        if (!file.isFile()) {
            return;
        }
        try (InputStream input = new FileInputStream(file)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(input, "UTF-8");
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                // A matched table's load gets the parser on its opening tag and may advance it;
                // the loop continues from wherever the table stopped, so tags it consumed are not
                // offered to other tables.
                if (event == XmlPullParser.START_TAG) {
                    ConfigTable table = findXmlTable(parser.getName());
                    if (table != null) {
                        table.doLoad(parser);
                    }
                }
                event = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static ConfigTable findXmlTable(String name) {
        for (ConfigTable table : sTables) {
            if (table.getType() == ConfigTable.TYPE_XML && table.getName().equalsIgnoreCase(name)) {
                return table;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public static <T extends ConfigTable> T getConfigTable(Class<T> tableClass) {
        for (ConfigTable table : sTables) {
            // Exact class match, so an instance of a subclass of tableClass is not returned.
            if (table.getClass() == tableClass) {
                return (T) table;
            }
        }
        return null;
    }

    public static List<ConfigTable> getConfigTables() {
        // A copy, so adding or removing entries in it leaves the registered tables unchanged.
        return new ArrayList<>(sTables);
    }
}
