/*
 * Wraps pet commands as WorkerBooter.request calls: querying, hitting, messaging, giving,
 * beckoning and handling adoption of a pet. givePet and dealPetAdoption take the sender name from
 * MasterManager instead of from an argument. givePet also turns its GiftSource into the integer
 * sent as _giveModule.
 */
package api.cpp.request;

import cn.velmeria.common.torvedor.base.manager.MasterManager;

import java.util.HashMap;
import java.util.Map;

import booter.WorkerBooter;
import gift.model.GiftSource;

public class PetApi {

    /**
     * The peerId argument is sent under _petID.
     */
    public static void queryPetInfo(int peerId) {
        Map<String, Object> params = new HashMap<>();
        params.put("_petID", peerId);

        WorkerBooter.request("queryPetInfo", params);
    }

    public static void hitPet(int peerId, String petName) {
        Map<String, Object> params = new HashMap<>();
        params.put("_petID", peerId);
        params.put("_userName", petName);


        WorkerBooter.request("hitPet", params);
    }

    public static void sendPetMsg(int peerId, String msg, String userName) {
        Map<String, Object> params = new HashMap<>();
        params.put("_petID", peerId);
        params.put("_userName", userName);
        params.put("_content", msg);

        WorkerBooter.request("sendPetMsg", params);
    }

    /**
     * roomId is a long here, while beckonPet takes an int room id. giveModule must not be null,
     * because getValue is called on it.
     */
    public static void givePet(int petType, int peerId, String petName, long roomId, GiftSource giveModule) {
        Map<String, Object> params = new HashMap<>();
        params.put("_roomID", roomId);
        params.put("_userName", MasterManager.getMasterName());
        params.put("_peerID", peerId);
        params.put("_peerName", petName);
        params.put("_petType", petType);
        params.put("_giveModule", giveModule.getValue());


        WorkerBooter.request("givePet", params);
    }

    public static void beckonPet(int petId, int roomId) {
        Map<String, Object> params = new HashMap<>();
        params.put("_petID", petId);
        params.put("_roomID", roomId);

        WorkerBooter.request("beckonPet", params);
    }

    /**
     * type is sent as _opType, together with both the peer id and the pet id.
     */
    public static void dealPetAdoption(int peerId, int petId, int type) {
        Map<String, Object> params = new HashMap<>();
        params.put("_userName", MasterManager.getMasterName());
        params.put("_peerID", peerId);
        params.put("_petID", petId);
        params.put("_opType", type);


        WorkerBooter.request("dealPetAdoption", params);
    }
}
