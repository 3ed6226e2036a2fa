/*
 * Keeps an in-memory list of privileges to display, rebuilt from the database by reload, and turns
 * it into bubble views. createBubbles snapshots that list into visiblePrivileges so that
 * removeVisible can map a bubble index back to an item and delete it from memory and the database
 * on a background thread. A separate periodic task polls the last visitor time; when a newer visit
 * happened today, it fetches today's visitor count and writes it to settings and to an optional
 * TextView. Both lists are accessed only while holding the activePrivileges monitor.
 */
package privilege.manager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import api.net.ApiResult;
import api.net.BubbleVisitorApi;

import app.database.FunctionDatabase;
import app.db.config.PrivilegeInfoTable;

import cn.velmeria.common.torvedor.config.configtable.ConfigTableManager;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.function.PeriodTask;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.DateUtil;

import com.torvedor.music.R;

import common.cache.BadgeManager;
import common.config.VisitorPermissionTable;
import common.settings.UserSettings;

import privilege.data.image.PrivilegeImageLoader;
import privilege.model.PrivilegeItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class PrivilegeManager {

    private static final List<PrivilegeItem> activePrivileges = new ArrayList<>();
    /**
     * Snapshot taken by the last createBubbles call. Indices passed to removeVisible refer to this
     * list, so they stay stable while activePrivileges changes.
     */
    private static final List<PrivilegeItem> visiblePrivileges = new ArrayList<>();
    /**
     * Created lazily on the first startPeriodicRefresh call and reused afterwards.
     */
    private static PeriodTask refreshTask;

    /**
     * 启动拉取访问量信息
     */
    public static void refresh() {
        startPeriodicRefresh(null);
        reload();
    }

    public static void save(List<PrivilegeItem> privilege) {
        PrivilegeInfoTable dataTable = DatabaseManager.getDataTable(FunctionDatabase.class,
                PrivilegeInfoTable.class);
        dataTable.savePrivileges(privilege);
        // Reloads right after saving so the in-memory list matches the table.
        reload();
    }

    public static void reload() {
        List<PrivilegeItem> privileges = DatabaseManager.getDataTable(FunctionDatabase.class,
                PrivilegeInfoTable.class).getPrivileges();
        List<PrivilegeItem> activePrivilegesCopy = new ArrayList<>();
        // Set when at least one item qualifies. Items of any other type are skipped without
        // affecting it.
        boolean hasChanged = false; // 有没有要显示的权限
        VisitorPermissionTable table = ConfigTableManager
                .getConfigTable(VisitorPermissionTable.class);
        Iterator<PrivilegeItem> iterator = privileges.iterator();
        while(iterator.hasNext()) {
            PrivilegeItem item = iterator.next();
            // 类型为0 直接可以显示
            if (0 == item.getPrivilegeType()) {
                activePrivilegesCopy.add(item);
                hasChanged = true;
            }
            // 类型为1 配置表中有对应记录才显示
            else if (1 == item.getPrivilegeType()) {
                if (-1 != table.getRecordNum(item.getDataId())) {
                    activePrivilegesCopy.add(item);
                    hasChanged = true;
                }
            }
        }
        if (hasChanged) {
            // 有要显示的权限 通知个人中心小红点
            BadgeManager.markNotifyRead();
        }
        // The new list is built outside the lock and swapped in under it, so readers holding the
        // lock never see a half-built list.
        synchronized (activePrivileges) {
            activePrivileges.clear();
            activePrivileges.addAll(activePrivilegesCopy);
        }
    }

    /**
     * Returns the shared list itself, so callers see later reloads and removals.
     */
    public static List<PrivilegeItem> getPrivileges() {
        return activePrivileges;
    }

    /**
     * The index refers to visiblePrivileges, and an index at or past its size is ignored. The work
     * runs on the common thread, so the database delete does not block the caller.
     */
    public static void removeVisible(final int index) {
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                synchronized (activePrivileges) {
                    int last = visiblePrivileges.size();
                    if (index < last) {
                        PrivilegeItem item = visiblePrivileges.get(index);
                        if (null != item) {
                            activePrivileges.remove(item);
                            deleteRecord(item);
                        }
                    }
                }
            }
        });
    }

    private static void deleteRecord(PrivilegeItem item) {
        DatabaseManager.getDataTable(FunctionDatabase.class, PrivilegeInfoTable.class).deletePrivilege
                (item);
    }

    /**
     * Bubbles are inflated without a parent, and each starts with the image, type name and time
     * row hidden. The switch reveals a rounded image loaded by data id for type 0, or the config
     * record number for type 1. Other types show only the title.
     */
    public static List<View> createBubbles(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        List<View> result = new ArrayList<>();
        List<PrivilegeItem> activePrivilegesCopy;
        synchronized (activePrivileges) {
            activePrivilegesCopy = new ArrayList<>(activePrivileges);
            visiblePrivileges.clear();
            visiblePrivileges.addAll(activePrivilegesCopy);
        }
        VisitorPermissionTable table = ConfigTableManager
                .getConfigTable(VisitorPermissionTable.class);
        for (PrivilegeItem item : activePrivilegesCopy) {
            View bubble = inflater.inflate(R.layout.view_new_privilege_item_bubble, null);
            TextView tvTitle = bubble.findViewById(R.id.tv_title);
            TextView tvTypeName = bubble.findViewById(R.id.tv_type_name);
            RecyclingImageView bg = bubble.findViewById(R.id.riv_bubble);
            View llTime = bubble.findViewById(R.id.record_root);
            TextView tvTime = bubble.findViewById(R.id.tv_limit);
            tvTitle.setText(item.getDescription());
            llTime.setVisibility(View.GONE);
            bg.setVisibility(View.GONE);
            tvTypeName.setVisibility(View.GONE);
            switch (item.getPrivilegeType()) {
                case 0:
                    bg.setVisibility(View.VISIBLE);
                    tvTypeName.setVisibility(View.VISIBLE);
                    ImageOptions.Builder builder = new ImageOptions.Builder();
                    builder.isRounded(true);
                    builder.RoundedType(ImageOptions.RoundedType.Corner);
                    builder.RoundedRadius(ViewHelper.dp2px(context, 6.6f));
                    PrivilegeImageLoader.load(item.getDataId(), bg, builder.build());
                    break;
                case 1:
                    llTime.setVisibility(View.VISIBLE);
                    tvTime.setText(String.valueOf(table.getRecordNum(item.getDataId())));
                    break;
            }
            result.add(bubble);
        }
        return result;
    }

    /**
     * Runs on each period. It clears the visitor badge when the stored last-visitor time is not
     * today, then requests the latest visit time.
     */
    private static void requestRefresh(final TextView tvCount) {
        final long lastDt = UserSettings.getLastVisitorDt();
        if (DateUtil.getDateType(lastDt) != DateUtil.DateType.TODAY) {
            // 上次访客时间不是今天 清理访客红点
            BadgeManager.clearVisitorBadge();
        }
        BubbleVisitorApi.getLastVisitorTime((response) -> handleTimeResponse(lastDt, tvCount,
                response));

    }


    /**
     * 处理时间返回的结果
     */
    private static void handleTimeResponse(long lastDt, TextView tvCount, ApiResult response) {
        if (response.isSuccess()) {
            // The server time is in seconds and is scaled to milliseconds, so 5 becomes 5000. A
            // null payload becomes 0.
            long lastTime = response.getData() == null ? 0 : (long) response.getData();
            lastTime = lastTime * 1000;
            // 判断是否是今天的时间
            if (lastTime > lastDt && DateUtil.isToday(lastTime)) {
                // Only a visit newer than the stored one and falling today updates the stored time
                // and triggers the count request, so repeated polls with the same time do nothing
                // further.
                UserSettings.setLastVisitorDt(lastTime);
                BadgeManager.markVisitorNotifyRead();
                BubbleVisitorApi.getMasterVisitorList(true, "", visitorResponse -> handleTodayResponse
                        (tvCount, visitorResponse));
            }
        }
    }

    /**
     * 处理获取今日访客的结果
     */
    private static void handleTodayResponse(TextView tvCount, ApiResult response) {
        if (response.isSuccess()) {
            HashMap<String, String> extra = (HashMap<String, String>)
                    response.getExtra();
            // The extra map must hold a numeric "today" entry. The parsed value is stored even
            // when no TextView was given.
            int count = Integer.parseInt(extra.get("today"));
            UserSettings.setVisitorNum(count);
            if (null != tvCount) {
                // The TextView is only touched through the UI thread dispatcher.
                Dispatcher.runOnUiThread(() -> showCount(tvCount, count));
            }
        }
    }

    /**
     * 设置显示
     */
    private static void showCount(TextView tvCount, int count) {
        tvCount.setText(formatCount(count));
    }

    /**
     * 大于9999就要带万了
     */
    public static String formatCount(int count) {
        // For example, 12345 becomes "1.23万" while 9999 stays "9999". %.2f uses the default
        // locale's decimal separator.
        if (count > 9999) {
            return String.format("%.2f", count / 10000f) + "万";
        } else {
            return String.valueOf(count);
        }
    }

    public static void startPeriodicRefresh(TextView tvCount) {
        if (null == refreshTask) {
            // The lambda captures the TextView from the first call only; later calls reuse the
            // task, and their argument is ignored.
            refreshTask = new PeriodTask(() -> requestRefresh(tvCount), 60 * 1000);
        }
        refreshTask.checkPeriod();
    }
}
