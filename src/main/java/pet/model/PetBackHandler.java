package pet.model;

import cn.velmeria.common.torvedor.utils.MessageProxy;

import org.json.JSONException;
import org.json.JSONObject;

import pet.util.PetInfoCache;

/**
 * 宠物旅行归来通知: reloads the owner's pet and tells the screens (40320002, arg1 the pet id).
 */
public class PetBackHandler {

    public static void handle(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        int petId = object.optInt("_petID");
        int ownerId = object.optInt("_ownerID");
        if (ownerId != 0) {
            PetInfoCache.loadPetInfo(ownerId, true, null);
        }
        MessageProxy.sendMessage(40320002, petId, ownerId);
    }
}
