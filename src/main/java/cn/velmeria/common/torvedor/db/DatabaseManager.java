package cn.velmeria.common.torvedor.db;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the open databases by class. Opening a database of a class already held replaces (and
 * closes) the old one, as when another account logs in.
 */
public class DatabaseManager {
    private static final Map<Class<? extends Database>, Database> sDatabases = new ConcurrentHashMap<>();

    public static void init(Database database) {
        if (database == null) return;
        Database old = sDatabases.put(database.getClass(), database);
        if (old != null && old != database) {
            old.close();
        }
        database.onInitComplete();
    }

    public static void init(List<? extends Database> databases) {
        if (databases == null) return;
        for (Database database : databases) {
            init(database);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T extends Database> T getDatabase(Class<T> databaseClass) {
        return (T) sDatabases.get(databaseClass);
    }

    /**
     * Null when the database is not open or holds no such table.
     */
    public static <T extends DataTable> T getDataTable(Class<? extends Database> databaseClass, Class<T> tableClass) {
        Database database = sDatabases.get(databaseClass);
        return database == null ? null : database.getDataTable(tableClass);
    }
}
