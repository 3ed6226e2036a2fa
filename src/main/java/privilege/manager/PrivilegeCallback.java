package privilege.manager;

import privilege.data.item.PrivilegeItem;

import java.util.List;

/**
 * Results of the privilege requests: the owned list loaded, a privilege revoked, sent or changed.
 */
public interface PrivilegeCallback {

    void onPrivilegesLoaded(int result, int currentBubbleId, List<PrivilegeItem> items);

    void onPrivilegeRevoked(int result, int bubbleId);

    void onPrivilegeSent(int result, int bubbleId, int receiverId);

    void onPrivilegeChanged(int result, int bubbleId);
}
