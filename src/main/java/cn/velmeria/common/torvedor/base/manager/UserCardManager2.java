package cn.velmeria.common.torvedor.base.manager;

import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.UserCard;

/**
 * Holds the app's receiver of user card results, set once the worker has booted.
 */
public class UserCardManager2 {
    private static Callback<UserCard> sDelegate;

    public static void setDelegate(Callback<UserCard> delegate) {
        sDelegate = delegate;
    }
}
