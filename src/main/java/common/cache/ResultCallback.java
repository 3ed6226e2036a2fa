package common.cache;

import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.UserCard;

/**
 * Receives the user cards that the worker side answers and hands them to {@link UserCardLoader}.
 */
public class ResultCallback implements Callback<UserCard> {

    @Override
    public void onCallback(int requestId, int result, UserCard data) {
        UserCardLoader.onUserCard(result, data);
    }

    @Override
    public void onTimeout(int requestId) {
        UserCardLoader.onTimeout(requestId);
    }
}
