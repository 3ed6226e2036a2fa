/*
 * Builds a fresh list of thirty-one config table objects on every call; the list itself holds no
 * loaded data, only empty tables for a manager to fill.
 */
package common.config;

import cn.velmeria.common.torvedor.config.configtable.ConfigTable;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's config tables, one instance each, which the config table manager loads and serves.
 */
public class ConfigTableProvider {

    /**
     * Each call constructs new instances, so two calls give unrelated tables, and data loaded into
     * one list's tables is not seen through the other's; keep the returned list rather than
     * calling again to reach loaded data.
     */
    public static List<ConfigTable> getConfigTables() {
        List<ConfigTable> tables = new ArrayList<>();
        // Tables are added mostly in name order, but RoomVisitorPermissionTable sits after
        // VisitorPermissionTable instead; the returned list keeps exactly this order.
        tables.add(new CharmLevelTable());
        tables.add(new CoinsDiscountTable());
        tables.add(new DiscoverModuleTipsTable());
        tables.add(new GradeLevelTable());
        tables.add(new GroupCategoryTable());
        tables.add(new HotWordTable());
        tables.add(new InviteRewardTable());
        tables.add(new MedalTypeTable());
        tables.add(new MockPropertyTable());
        tables.add(new OfficialChatTable());
        tables.add(new PetProfileTipsTable());
        tables.add(new RandomMatchImpressionTable());
        tables.add(new RandomMatchTipTable());
        tables.add(new RandomMatchTipTable2());
        tables.add(new RoleMatchTable());
        tables.add(new RoomActionListTable());
        tables.add(new RoomMagicTable());
        tables.add(new RouteTable());
        tables.add(new SearchGroupWordTable());
        tables.add(new SearchUserLabelTable());
        tables.add(new SecurityQuotaTable());
        tables.add(new TextPoolTable());
        tables.add(new TopicLabelGroupTable());
        tables.add(new TopicLabelTable());
        tables.add(new TradeReasonTable());
        tables.add(new TuwenLimitTable());
        tables.add(new UiTaskTable());
        tables.add(new UserLabelTable());
        tables.add(new VisitorPermissionTable());
        tables.add(new RoomVisitorPermissionTable());
        tables.add(new WealthLevelTable());
        return tables;
    }
}
