/*
 * Builds the share tracking data in two forms: a parameter map and a full invite share URL. Both
 * carry the current master id. The map takes every field from its arguments except pos_id. The URL
 * also adds the invite code, the installed version and fixed action and task values.
 */
package invitation.share;

import cn.velmeria.common.torvedor.base.manager.MasterManager;

import common.ServerEnvironment;
import common.cache.VersionManager;

import java.util.HashMap;

public class InvitationShareUtil {
    public static HashMap<String, Object> buildShareParams(int type, int entry, int channel, int action, String id) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("share_type", type);
        params.put("share_entry", entry);
        params.put("share_channel", channel);
        params.put("action_type", action);
        params.put("pic_id", id);
        params.put("ywuid", MasterManager.getMasterId());
        // pos_id is fixed at 0 here, while the URL builder takes it as an argument.
        params.put("pos_id", 0);
        return params;
    }

    public static String buildShareUrl(int type, int entry, String code, String id, String channel, String pos) {
        // Unlike the map, action_type is always 2 and task_id always 1. Arguments are appended as
        // given, and ver comes from the installed version.
        return ServerEnvironment.getClientBaseUrl() + "/help/InviteShare" +
                "?ywuid=" + MasterManager.getMasterId() +
                "&invite_code=" + code +
                "&share_type=" + type +
                "&share_entry=" + entry +
                "&share_channel=" + channel +
                "&action_type=2" +
                "&pic_id=" + id +
                "&pos_id=" + pos +
                "&ver=" + VersionManager.getInstalledVersion()+
                "&task_id=1";
    }
}
