/*
 * Base class for the paged user lists. onLoad builds LoadParams from fixed defaults and from the
 * last loaded item, lets the subclass adjust them in fillParams, then calls
 * UserApi.fetchMatchedUsers. The callback passes the data to the subclass's updateList and then
 * calls finishLoad. When loading finishes, message 40160008 is sent through MessageProxy with the
 * loader id and the reset flag.
 */
package renlalia.list;

import android.text.TextUtils;

import api.net.UserApi;

import cn.velmeria.common.torvedor.utils.MessageProxy;

import common.cache.DataLoader;
import common.settings.UserSettings;

import java.util.ArrayList;
import java.util.List;

import renlalia.manager.RenlaliaFilter;
import renlalia.model.RenlaliaUserItem;

public abstract class RenlaliaListLoader extends DataLoader {
    @Override
    protected void onLoad(boolean reset) {
        LoadParams params = createParams(reset);
        fillParams(reset, params);
        // 附近列表没有定位城市时直接返回空列表
        if (getLoaderId() == 6 && TextUtils.isEmpty(params.cursor)) {
            // Reports success with an empty list, so on a reset the nearby list is cleared.
            updateList(reset, true, new ArrayList<>());
            finishLoad(true, false);
            return;
        }
        UserApi.fetchMatchedUsers(params.type, params.cacheType, params.offset, params.lastId, params.cursor
                , params.gender, params.sortOrder, params.lastAge, params.lastCharm
                , params.lastOrder, params.lastOrderType, params.rookieWindow
                , params.version, result -> handleResult(reset, result));
    }

    private void handleResult(boolean reset, UserApi.UserListResult result) {
        // The result data goes through unchecked; its elements are expected to be RenlaliaUserItem.
        updateList(reset, result.isSuccess(), (List) result.getData());
        // This runs after updateList, so the list already holds the new page when the load is
        // marked finished.
        finishLoad(result.isSuccess(), result.isFinished());
    }

    protected abstract void fillParams(boolean reset, LoadParams params);

    /**
     * Maps filter type 5 to 1, 6 to 2, and everything else to 0. The result is used as the request
     * type, the cache type and the type for subclass database queries.
     */
    protected int getListType() {
        int type = RenlaliaFilter.validateFilterType();
        if (type == 5) {
            return 1;
        }
        if (type == 6) {
            return 2;
        }
        return 0;
    }

    private LoadParams createParams(boolean reset) {
        LoadParams params = new LoadParams();
        int listType = getListType();
        // On reset the last item is ignored, so the paging fields take first-page values: 0 for
        // lastId, lastAge and lastCharm, and -1 for lastOrder and lastOrderType.
        RenlaliaUserItem last = !reset ? getLast() : null;
        params.type = listType;
        params.cacheType = listType;
        params.offset = 0;
        params.cursor = "";
        params.sortOrder = 0;
        // Gender 255 is sent unless a subclass changes it, and none of the three shown subclasses
        // does.
        params.gender = 255;
        params.rookieWindow = 0;
        // The paging fields are filled from item fields with other names. lastId comes from the
        // insert date, lastAge from wealth, lastCharm from answer rate, lastOrder from answer
        // count, and lastOrderType from call count.
        params.lastId = last != null ? last.getInsertDate() : 0;
        params.lastAge = last != null ? last.getWealth() : 0;
        params.lastCharm = last != null ? last.getAnswerRate() : 0;
        params.lastOrder = last != null ? last.getAnswerCount() : -1;
        params.lastOrderType = last != null ? last.getCallCount() : -1;
        params.version = UserSettings.getRenlaliaDisplayType();
        return params;
    }

    /**
     * Filled first by createParams and then by the subclass's fillParams, so a subclass value
     * overrides the default.
     */
    protected static class LoadParams {
        int type;
        int cacheType;
        int offset;
        String cursor = "";
        int sortOrder;
        int gender;
        long rookieWindow;
        long lastId;
        int lastAge;
        double lastCharm;
        int lastOrder;
        int lastOrderType;
        int version;
    }

    public abstract List<RenlaliaUserItem> getList();

    public abstract RenlaliaUserItem getLast();

    public abstract void updateList(boolean reload, boolean success, List<RenlaliaUserItem> userItems);

    @Override
    protected void onLoadFinished(boolean reset, boolean success) {
        // The loader id tells receivers which list finished: 4, 5 or 6 for the subclasses shown.
        MessageProxy.sendMessage(40160008, getLoaderId(), reset);
    }

    @Override
    public int getRequestType() {
        // Every subclass uses request type 0.
        return 0;
    }
}
