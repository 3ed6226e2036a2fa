/*
 * Holds process-wide pet state in static members: the hit throttle, the cached commodity pet list,
 * and the one-key thanks call. resetState clears the room and beckon fields and both timestamps
 * under a shared lock. The pet list is replaced from a server response and read only through
 * copies, and a message is broadcast after every successful load.
 */
package pet.util;

import android.text.TextUtils;

import api.net.ApiResult;
import api.net.PetApi;

import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;

import com.torvedor.music.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import message.chat.MessageManager;
import message.content.ChatMessage;
import message.content.TextData;

import org.json.JSONException;
import org.json.JSONObject;

import pet.model.BeckonInfo;
import pet.model.Pet;
import pet.model.PetActionInfo;
import pet.model.PetThanksRequest;

public class PetStateManager {

    private static PetActionInfo room = null;
    private static BeckonInfo beckonRoomInfo = null;
    private static final Object lock = new Object();

    public static long lastLoadTime = 0;
    private static long lastBeckonTime = 0;
    private static final List<Pet> petList = new ArrayList<>();


    public static void resetState() {
        synchronized (lock) {
            AppLogger.d("pet", "reset ");
            room = null;
            lastLoadTime = 0;
            lastBeckonTime = 0;
            beckonRoomInfo = null;
        }
    }

    public static boolean canBeckon() {
        long curTime = System.currentTimeMillis();
        // Allows one hit per ten seconds and records the time on success, so merely asking uses up
        // the slot: with a hit at t, a check at t+4 s is refused and one at t+10 s passes.
        if (curTime - lastBeckonTime < 10 * 1000) {
            return false;
        }
        lastBeckonTime = curTime;
        return true;
    }


    /**
     * 解析参数并发送一键答谢
     */
    public static void submitPetOrder(String jsonStr) {
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                PetThanksRequest request = new PetThanksRequest();
                // A missing or mistyped pet_id, times, start_dt or end_dt throws JSONException,
                // which is caught, so nothing is sent.
                request.setPetId(jsonObject.getInt("pet_id"));
                request.setTimes(jsonObject.getLong("times"));
                request.setStartTime(jsonObject.getLong("start_dt"));
                request.setEndTime(jsonObject.getLong("end_dt"));
                PetApi.sendPetOneKeyThanks(request, result -> sendThankMessages(result));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private static void sendThankMessages(ApiResult result) {
        if (result.isSuccess()) {
            String thankText = AppUtils.getContext().getString(R.string.pet_one_key_thank_message);
            List<Integer> ownerIds = (List<Integer>) result.getData();
            // Sends the same localized thank-you text, as a type 102 message, to each owner id in
            // the response.
            for (int i = 0; i < ownerIds.size(); i++) {
                int destUid = ownerIds.get(i);
                ChatMessage message = new ChatMessage();
                message.setType(102);
                message.setFlag(0);
                message.setContent(new TextData(thankText));
                MessageManager.sendMessageAsSelf(destUid, message);
            }
        }
    }

    /**
     * 拉宠列表
     */
    public static void loadPetList() {
        PetApi.queryPetCommodityList(result -> applyPetList(result));
    }

    private static void applyPetList(ApiResult result) {
        if (result.isSuccess()) {
            synchronized (petList) {
                // The list is cleared before the null check, so a successful response with no data
                // leaves it empty and still sends the update message.
                petList.clear();
                if (result.getData() != null) {//空数据也要回调
                    petList.addAll((Collection<? extends Pet>) result.getData());
                }
            }
            MessageProxy.sendMessage(40320013);
        }
    }

    public static List<Pet> getPetList() {
        // Returns a snapshot, so callers can iterate without holding the lock, and later loads
        // don't change what they hold.
        List<Pet> copy = new ArrayList<>();
        synchronized (petList) {
            copy.addAll(petList);
            return copy;
        }
    }
}
