/*
 * Debug screen that reports image cache statistics and config table sizes. onCreate sets the
 * layout, and onInitView sets the header and binds one TextView per statistic. onInitData reads a
 * CacheStat from each of four image loaders and writes its sizes, key count, evictions, two hit
 * counters and request total into a row of views, then lists the config tables. The avatar views
 * show OrnamentAvatarLoader, the room avatar views AvatarImageLoader, the group avatar views
 * GroupAvatarLoader and the group views MessageImageLoader. A loader that returns null leaves its
 * row as laid out, and no messages are handled.
 */
package common.debug;

import android.os.Bundle;
import android.os.Message;
import android.widget.TextView;

import cn.velmeria.common.torvedor.config.configtable.ConfigTable;
import cn.velmeria.common.torvedor.config.configtable.ConfigTableManager;
import cn.velmeria.lmkit.graphics.CacheStat;
import cn.velmeria.lmkit.utils.StorageUtil;

import com.torvedor.music.R;

import common.avatar.OrnamentAvatarLoader;
import common.config.AppConfig;
import common.config.CityNameResolver;
import common.ui.BaseActivity;
import common.ui.HeaderMode;
import chatroom.core.image.AvatarImageLoader;
import group.avatar.GroupAvatarLoader;
import group.image.MessageImageLoader;

import java.util.List;

/**
 * 应用缓存使用情况。
 *
 */
public class AppCacheUsageUI extends BaseActivity {

    /**
     * Each cache gets seven views, always in the same order: maximum size, used size, key count,
     * evictions, the two hit counters and total requests. These seven show OrnamentAvatarLoader's
     * figures.
     */
    private TextView avatarCache1MaxSize;
    private TextView avatarCache1UsedSize;
    private TextView avatarCache1TotalKeys;
    private TextView avatarEvictionCount;
    private TextView avatarCache1Hits;
    private TextView avatarCache2Hits;
    private TextView avatarCacheAllRequests;
    /**
     * These seven show AvatarImageLoader's figures.
     */
    private TextView roomAvatarCache1MaxSize;
    private TextView roomAvatarCache1UsedSize;
    private TextView roomAvatarCache1TotalKeys;
    private TextView roomAvatarEvictionCount;
    private TextView roomAvatarCache1Hits;
    private TextView roomAvatarCache2Hits;
    private TextView roomAvatarCacheAllRequests;
    private TextView albumCache1MaxSize;
    private TextView albumCache1UsedSize;
    private TextView albumCache1TotalKeys;
    private TextView albumEvictionCount;
    private TextView albumCache1Hits;
    private TextView albumCache2Hits;
    private TextView albumCacheAllRequests;
    /**
     * These seven show GroupAvatarLoader's figures.
     */
    private TextView groupAvatarCache1MaxSize;
    private TextView groupAvatarCache1UsedSize;
    private TextView groupAvatarCache1TotalKeys;
    private TextView groupAvatarEvictionCount;
    private TextView groupAvatarCache1Hits;
    private TextView groupAvatarCache2Hits;
    private TextView groupAvatarCacheAllRequests;
    /**
     * These seven show MessageImageLoader's figures.
     */
    private TextView groupCache1MaxSize;
    private TextView groupCache1UsedSize;
    private TextView groupCache1TotalKeys;
    private TextView groupEvictionCount;
    private TextView groupCache1Hits;
    private TextView groupCache2Hits;
    private TextView groupCacheAllRequests;

    /**
     * Holds the multi-line text built by showConfigTablesStat.
     */
    private TextView configTablesStat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_app_cache);
    }

    @Override
    protected boolean handleMessage(Message message) {
        // Returns false for every message, because this screen reacts to none.
        return false;
    }

    @Override
    protected void onInitView() {
        // The header has an icon and a title, with nothing on the right.
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleView().setText(R.string.debug_app_cache);

        // Each result is cast to TextView, so every id here must name a TextView in the layout. A
        // view of another type fails the cast, and a missing id leaves a null that onInitData
        // would dereference.
        avatarCache1MaxSize = (TextView) findViewById(R.id.avatar_cache1_max_size);
        avatarCache1UsedSize = (TextView) findViewById(R.id.avatar_cache1_used_size);
        avatarCache1TotalKeys = (TextView) findViewById(R.id.avatar_cache1_total_keys);
        avatarEvictionCount = (TextView) findViewById(R.id.avatar_eviction_count);
        avatarCache1Hits = (TextView) findViewById(R.id.avatar_cache1_hits);
        avatarCache2Hits = (TextView) findViewById(R.id.avatar_cache2_hits);
        avatarCacheAllRequests = (TextView) findViewById(R.id.avatar_cache_all_requests);

        roomAvatarCache1MaxSize = (TextView) findViewById(R.id.room_avatar_cache1_max_size);
        roomAvatarCache1UsedSize = (TextView) findViewById(R.id.room_avatar_cache1_used_size);
        roomAvatarCache1TotalKeys = (TextView) findViewById(R.id.room_avatar_cache1_total_keys);
        roomAvatarEvictionCount = (TextView) findViewById(R.id.room_avatar_eviction_count);
        roomAvatarCache1Hits = (TextView) findViewById(R.id.room_avatar_cache1_hits);
        roomAvatarCache2Hits = (TextView) findViewById(R.id.room_avatar_cache2_hits);
        roomAvatarCacheAllRequests = (TextView) findViewById(R.id.room_avatar_cache_all_requests);

        albumCache1MaxSize = (TextView) findViewById(R.id.album_cache1_max_size);
        albumCache1UsedSize = (TextView) findViewById(R.id.album_cache1_used_size);
        albumCache1TotalKeys = (TextView) findViewById(R.id.album_cache1_total_keys);
        albumEvictionCount = (TextView) findViewById(R.id.album_eviction_count);
        albumCache1Hits = (TextView) findViewById(R.id.album_cache1_hits);
        albumCache2Hits = (TextView) findViewById(R.id.album_cache2_hits);
        albumCacheAllRequests = (TextView) findViewById(R.id.album_cache_all_requests);

        groupAvatarCache1MaxSize = (TextView) findViewById(R.id.group_avatar_cache1_max_size);
        groupAvatarCache1UsedSize = (TextView) findViewById(R.id.group_avatar_cache1_used_size);
        groupAvatarCache1TotalKeys = (TextView) findViewById(R.id.group_avatar_cache1_total_keys);
        groupAvatarEvictionCount = (TextView) findViewById(R.id.group_avatar_eviction_count);
        groupAvatarCache1Hits = (TextView) findViewById(R.id.group_avatar_cache1_hits);
        groupAvatarCache2Hits = (TextView) findViewById(R.id.group_avatar_cache2_hits);
        groupAvatarCacheAllRequests = (TextView) findViewById(R.id.group_avatar_cache_all_requests);

        groupCache1MaxSize = (TextView) findViewById(R.id.group_cache1_max_size);
        groupCache1UsedSize = (TextView) findViewById(R.id.group_cache1_used_size);
        groupCache1TotalKeys = (TextView) findViewById(R.id.group_cache1_total_keys);
        groupEvictionCount = (TextView) findViewById(R.id.group_eviction_count);
        groupCache1Hits = (TextView) findViewById(R.id.group_cache1_hits);
        groupCache2Hits = (TextView) findViewById(R.id.group_cache2_hits);
        groupCacheAllRequests = (TextView) findViewById(R.id.group_cache_all_requests);

        configTablesStat = (TextView) findViewById(R.id.config_tables_stat);
    }

    @Override
    protected void onInitData() {

        // The four stats are read at this point only, and nothing in this class reads them again.
        CacheStat ornamentAvatarStat = OrnamentAvatarLoader.getCacheStat();
        CacheStat avatarStat = AvatarImageLoader.getCacheStat();
        CacheStat groupAvatarStat = GroupAvatarLoader.getCacheStat();
        CacheStat messageImageStat = MessageImageLoader.getCacheStat();

        // Sizes are multiplied by 1024 in long arithmetic before StorageUtil formats them, so a
        // reported 2048 becomes 2097152. Counts are shown as plain numbers. A null stat skips the
        // whole row.
        if (ornamentAvatarStat != null) {
            avatarCache1MaxSize.setText(StorageUtil.getFriendlySize(ornamentAvatarStat.getMaxSize() * 1024L));
            avatarCache1UsedSize.setText(StorageUtil.getFriendlySize(ornamentAvatarStat.getUsedSize() * 1024L));
            avatarCache1TotalKeys.setText(String.valueOf(ornamentAvatarStat.getTotalKeys()));
            avatarEvictionCount.setText(String.valueOf(ornamentAvatarStat.getEvictionCount()));
            avatarCache1Hits.setText(String.valueOf(ornamentAvatarStat.getCache1Hits()));
            avatarCache2Hits.setText(String.valueOf(ornamentAvatarStat.getCache2Hits()));
            avatarCacheAllRequests.setText(String.valueOf(ornamentAvatarStat.getAllRequests()));
        }

        // The same seven values for AvatarImageLoader go into the room avatar row.
        if (avatarStat != null) {
            roomAvatarCache1MaxSize.setText(StorageUtil.getFriendlySize(avatarStat.getMaxSize() * 1024L));
            roomAvatarCache1UsedSize.setText(StorageUtil.getFriendlySize(avatarStat.getUsedSize() * 1024L));
            roomAvatarCache1TotalKeys.setText(String.valueOf(avatarStat.getTotalKeys()));
            roomAvatarEvictionCount.setText(String.valueOf(avatarStat.getEvictionCount()));
            roomAvatarCache1Hits.setText(String.valueOf(avatarStat.getCache1Hits()));
            roomAvatarCache2Hits.setText(String.valueOf(avatarStat.getCache2Hits()));
            roomAvatarCacheAllRequests.setText(String.valueOf(avatarStat.getAllRequests()));
        }

        // GroupAvatarLoader fills the group avatar row.
        if (groupAvatarStat != null) {
            groupAvatarCache1MaxSize.setText(StorageUtil.getFriendlySize(groupAvatarStat.getMaxSize() * 1024L));
            groupAvatarCache1UsedSize.setText(StorageUtil.getFriendlySize(groupAvatarStat.getUsedSize() * 1024L));
            groupAvatarCache1TotalKeys.setText(String.valueOf(groupAvatarStat.getTotalKeys()));
            groupAvatarEvictionCount.setText(String.valueOf(groupAvatarStat.getEvictionCount()));
            groupAvatarCache1Hits.setText(String.valueOf(groupAvatarStat.getCache1Hits()));
            groupAvatarCache2Hits.setText(String.valueOf(groupAvatarStat.getCache2Hits()));
            groupAvatarCacheAllRequests.setText(String.valueOf(groupAvatarStat.getAllRequests()));
        }

        // MessageImageLoader fills the row whose views are named group.
        if (messageImageStat != null) {
            groupCache1MaxSize.setText(StorageUtil.getFriendlySize(messageImageStat.getMaxSize() * 1024L));
            groupCache1UsedSize.setText(StorageUtil.getFriendlySize(messageImageStat.getUsedSize() * 1024L));
            groupCache1TotalKeys.setText(String.valueOf(messageImageStat.getTotalKeys()));
            groupEvictionCount.setText(String.valueOf(messageImageStat.getEvictionCount()));
            groupCache1Hits.setText(String.valueOf(messageImageStat.getCache1Hits()));
            groupCache2Hits.setText(String.valueOf(messageImageStat.getCache2Hits()));
            groupCacheAllRequests.setText(String.valueOf(messageImageStat.getAllRequests()));
        }

        // Runs even when every stat was null, since it reads other sources.
        showConfigTablesStat();
    }

    /**
     * 显示配置表状态。
     */
    private void showConfigTablesStat() {
        // Builds one line per table as name:type:size. For example, a table named gifts of type 1
        // holding 20 entries gives gifts:1:20. An empty list yields only the two lines added after
        // the loop.
        List<ConfigTable> tables = ConfigTableManager.getConfigTables();
        StringBuilder builder = new StringBuilder("");
        for (ConfigTable table : tables) {
            builder.append(table.getName()).append(':').append(table.getType()).append(':');
            builder.append(table.getSize()).append('\n');
        }
        // Two more lines follow in the same format, each with a fixed type of 3. They carry the
        // sizes of CityNameResolver's regions and AppConfig's country rules.
        builder.append("regions").append(':').append(3).append(':').append(CityNameResolver.getRegions().size()).append('\n');
        builder.append("countryrules").append(':').append(3).append(':').append(AppConfig.getCountryRules().size()).append('\n');
        // The last newline is kept, so the text ends with an empty line.
        configTablesStat.setText(builder.toString());
    }
}
