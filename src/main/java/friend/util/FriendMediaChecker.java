/*
 * Checks whether the media named in a friend apply's JSON extra is already on disk, and records
 * the local path on the apply as a side effect.
 */
package friend.util;

import common.cache.PathUtil;

import friend.model.ParsedApplyInfo;

import java.io.File;

import org.json.JSONObject;

public class FriendMediaChecker {

    /**
     * Only mt 1 is checked. Extra {"mt":1,"f":"a.jpg"} sets the signature to the media dir plus
     * "/a.jpg", even when that file is missing. Any other type, or any exception, gives false.
     */
    public static boolean isLocalMediaReady(ParsedApplyInfo friendApplyInfo) {
        try {
            JSONObject object = new JSONObject(friendApplyInfo.getExtra());
            int mediaType = object.getInt("mt");
            if (mediaType == 1) {
                String fileName = object.getString("f");
                friendApplyInfo.setSignature(PathUtil.getMediaDir() + "/" + fileName);
                return new File(friendApplyInfo.getSignature()).exists();
            }
        } catch (Exception ignored) {
        }
        return false;
    }
}
