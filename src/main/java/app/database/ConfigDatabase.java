/*
 * Declares the account-independent configuration SQLite database. The constructor hands the
 * Database base class a fixed file name and a schema version. getTables builds the list of table
 * definitions the base class uses for this file. The file name carries no account prefix, so every
 * account on the device shares one copy.
 */
package app.database;

import android.content.Context;

import app.db.config.AccountTable;
import app.db.config.BubbleInfoTable;
import app.db.config.CoinsDiscountTable;
import app.db.config.GiftBeanTable;
import app.db.config.GiftGeneratorTable;
import app.db.config.GiftProductTable;
import app.db.config.GiftShopTable;
import app.db.config.HotWordTable;
import app.db.config.MedalInfoTable;
import app.db.config.OfficialChatMenuTable;
import app.db.config.SignInRewardTable;
import app.db.config.TokenTable;
import app.db.config.TradeReasonTable;

import cn.velmeria.common.torvedor.base.db.TableMessageSeq;
import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.common.torvedor.db.Database;

import java.util.ArrayList;
import java.util.List;

/**
 * app配置相关数据库，数据库与帐号无关
 */

public class ConfigDatabase extends Database {

    private static final String CONFIG_DB_NAME = "_pengpeng_config.sqlite";
    /**
     * Handed to the base class together with the file name. Both constants are fixed, so each
     * ConfigDatabase instance opens the same file at the same version.
     */
    private static final int CONFIG_DB_VERSION = 1;

    public ConfigDatabase(Context context) {
        super(context, CONFIG_DB_NAME, CONFIG_DB_VERSION);
    }

    @Override
    public List<DataTable> getTables() {
        // Builds a new list on each call. The initial capacity of 0 only sizes the empty list, and
        // it grows as the fourteen tables are added.
        List<DataTable> tables = new ArrayList<>(0);
        tables.add(new TokenTable());
        tables.add(new HotWordTable());
        tables.add(new TradeReasonTable());
        tables.add(new OfficialChatMenuTable());
        tables.add(new CoinsDiscountTable());
        tables.add(new GiftBeanTable());
        tables.add(new GiftGeneratorTable());
        tables.add(new GiftProductTable());
        tables.add(new GiftShopTable());
        tables.add(new SignInRewardTable());
        tables.add(new MedalInfoTable());
        tables.add(new BubbleInfoTable());
        // This sequence table comes from the common library rather than app.db.config, yet it is
        // registered here, so its rows live in the shared config file.
        tables.add(new TableMessageSeq());
        tables.add(new AccountTable());
        return tables;
    }
}
