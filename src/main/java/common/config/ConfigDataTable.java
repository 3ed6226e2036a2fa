/*
 * Abstract config table whose subclasses expose their records by position, as one whole list, and
 * by integer id.
 */
package common.config;

import cn.velmeria.common.torvedor.config.configtable.ConfigTable;

import common.config.model.ConfigRecord;

import java.util.List;

public abstract class ConfigDataTable extends ConfigTable {
    public abstract ConfigRecord getItem(int i);

    public abstract List<ConfigRecord> getAllItems();

    public abstract ConfigRecord getItemById(int key);
}
