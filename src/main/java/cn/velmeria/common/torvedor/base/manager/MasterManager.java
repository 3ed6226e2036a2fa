package cn.velmeria.common.torvedor.base.manager;

import cn.velmeria.common.torvedor.base.db.DbCommon;
import cn.velmeria.common.torvedor.base.db.TableMaster;
import cn.velmeria.common.torvedor.base.db.TableUserCard;
import cn.velmeria.common.torvedor.base.model.Master;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.db.Database;
import cn.velmeria.common.torvedor.db.DatabaseManager;

/**
 * Holds the logged-in user (the master) of this process, loaded from and saved to the account's
 * common database.
 */
public class MasterManager {
    private static volatile Master sMaster = new Master();
    private static volatile boolean sUserOnline = false;

    public static Master getMaster() {
        return sMaster;
    }

    public static int getMasterId() {
        return sMaster.getUserId();
    }

    public static String getSessionId() {
        return sMaster.getSessionId();
    }

    /**
     * The master's name from its stored user card; empty when none is stored.
     */
    public static String getMasterName() {
        TableUserCard table = DatabaseManager.getDataTable(DbCommon.class, TableUserCard.class);
        UserCard card = table == null ? null : table.loadUserCard(getMasterId());
        return card == null || card.getUserName() == null ? "" : card.getUserName();
    }

    public static boolean isMaster(int userId) {
        return userId == getMasterId();
    }

    public static boolean isNormal() {
        return sMaster.isNormal();
    }

    public static boolean isUserOnline() {
        return sUserOnline;
    }

    public static void setUserOnline(boolean online) {
        sUserOnline = online;
    }

    /**
     * Loads the master stored in the open common database, and waits until it is read.
     */
    public static void loadMaster() {
        TableMaster table = DatabaseManager.getDataTable(DbCommon.class, TableMaster.class);
        if (table != null) {
            Master master = new Master();
            table.loadMaster(master);
            Database database = table.getDatabase();
            if (database != null) {
                database.waitForPending();
            }
            sMaster = master;
        }
    }

    public static void saveMaster() {
        TableMaster table = DatabaseManager.getDataTable(DbCommon.class, TableMaster.class);
        if (table != null) {
            table.saveMaster(sMaster);
        }
    }

    /**
     * Stores the master's current session id.
     */
    public static void updateSid() {
        TableMaster table = DatabaseManager.getDataTable(DbCommon.class, TableMaster.class);
        if (table != null) {
            table.syncMasterSessionId(sMaster);
        }
    }

    /**
     * Forgets the logged-in user: a blank master takes its place.
     */
    public static void resetMaster() {
        sMaster = new Master();
    }
}
