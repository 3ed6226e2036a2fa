package privilege.manager;

import privilege.data.item.PrivilegeItem;

import java.util.List;

/**
 * Results of the privilege requests: the owned list loaded, a privilege revoked, sent or changed.
 */
public interface PrivilegeCallback {

    void onPrivilegesLoaded(int result, int masterId, List<PrivilegeItem> items);

    void onPrivilegeRevoked(int result, int masterId);

    void onPrivilegeSent(int result, int masterId, int receiverId);

    void onPrivilegeChanged(int result, int resultId);
}
