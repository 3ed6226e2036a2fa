/*
 * Turns JSON replies to pet requests, and pet notifications, into pet model objects. Each public
 * handler is static and takes a result code and the raw reply text. It logs both through AppLogger
 * and then parses the text with org.json, except onNotifyPetBack, which hands the text to
 * PetBackHandler. A reply that is not valid JSON ends in a printed stack trace. Fields are read
 * with opt getters, so a missing key becomes 0 or an empty string rather than an error.
 * onQueryPetInfo hands its PetInfo to TransactionManager, and onGivePet, onQueryBeckonPetCnt and
 * onBeckonPet post their objects through MessageProxy along with the reply's result code.
 */
package api.cpp.response;

import cn.velmeria.common.support.transmgr.TransactionManager;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pet.model.BeckonInfo;
import pet.model.GivePetInfo;
import pet.model.PetActionInfo;
import pet.model.PetActivate;
import pet.model.PetAdoption;
import pet.model.PetBackHandler;
import pet.model.PetDurationChange;
import pet.model.PetFeed;
import pet.model.PetFeedNotify;
import pet.model.PetInfo;
import pet.model.PetLevelUp;
import pet.model.PetMsg;
import pet.model.PetMsgNotify;
import pet.model.PetState;

public class PetResponse {

    /**
     * Each handler logs the result code and the full reply under this tag before parsing, so a
     * reply that then fails to parse still shows up in the log.
     */
    private static final String TAG = "PetResponse";

    /**
     * Copies the peer, pet, state, type and room ids of a state reply into a new PetState; optInt
     * yields 0 for any key the reply leaves out.
     */
    public static void onQueryPetState(int responseCode, String response) {
        AppLogger.d(TAG, "onQueryPetState result:" + responseCode + " json:" + response);
        try {
            JSONObject object = new JSONObject(response);
            int peerId = object.optInt("_peerID");
            int petID = object.optInt("_petID");
            int state = object.optInt("_state");
            int petType = object.optInt("_petType");
            int roomID = object.optInt("_roomID");
            String petList = object.optString("_list");
            PetState petState = new PetState();
            petState.setPetId(petID);
            petState.setPeerId(peerId);
            petState.setState(state);
            petState.setPetType(petType);
            petState.setRoomId(roomID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the complete PetInfo through jsonToPetInfo. Only the JSONObject constructor can throw
     * here, because jsonToPetInfo reads everything with opt getters.
     */
    public static void onQueryPetInfo(int responseCode, String response) {
        AppLogger.d(TAG, "onQueryPetInfo result:" + responseCode + " json:" + response);
        try {
            JSONObject object = new JSONObject(response);
            // The transaction key comes from the parsed id: a reply with "_petID" 25 ends
            // "getPetInfo_25", and a reply without that key ends "getPetInfo_0".
            PetInfo petInfo = jsonToPetInfo(object);
            // Ends the query that PetInfoCache keys by the queried pet id.
            TransactionManager.endTransaction("getPetInfo_" + petInfo.getPetId(), petInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the reply to hitting a pet; "_petID" is the only key it reads.
     */
    public static void onHitPet(int responseCode, String response) {
        AppLogger.d(TAG, "onHitPet result:" + responseCode + " json:" + response);
        try {
            JSONObject object = new JSONObject(response);
            int petId = object.optInt("_petID");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads who hit which pet in a member notification; the two names fall back to an empty string
     * and the two ids to 0 when their keys are absent.
     */
    public static void onMemberHitPet(int responseCode, String response) {
        AppLogger.d(TAG, "onMemberHitPet result:" + responseCode + " json:" + response);
        try {
            JSONObject object = new JSONObject(response);
            int userID = object.optInt("_userID");
            String userName = object.optString("_userName");
            int petID = object.optInt("_petID");
            String petName = object.optString("_petName");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Gathers the pet, owner, grade, product, giver, duration, action and reason fields of a
     * member's pet action into a PetActionInfo, one setter per key.
     */
    public static void onMemberPetAction(int responseCode, String response) {
        AppLogger.d(TAG, "onMemberPetAction result:" + responseCode + " json:" + response);
        try {
            PetActionInfo info = new PetActionInfo();

            JSONObject object = new JSONObject(response);
            int petID = object.optInt("_petID");
            int   petType = object.optInt("_petType");
            // The explicit "" fallback matches optString's own default, so a missing name is
            // stored as an empty string, never null.
            String petName = object.optString("_petName","");
            int ownerID = object.optInt("_ownerID");
            int petGrade = object.optInt("_petGrade");
            int petGradeLevel = object.optInt("_petGradeLevel");
            String petGradeName = object.optString("_petGradeName");
            int productID = object.optInt("_productID");
            int giverID = object.optInt("_giverID");
            // The giver's name is read from "_giveName", while the giver's id two lines up comes
            // from "_giverID".
            String giverName = object.optString("_giveName","");
            int days = object.optInt("_duration");
            int action = object.optInt("_action");
            int reason = object.optInt("_reason");

            info.setPetId(petID);
            info.setPetType(petType);
            info.setPetName(petName);
            info.setOwnerId(ownerID);
            info.setPetGrade(petGrade);
            info.setPetGradeLevel(petGradeLevel);
            info.setPetGradeName(petGradeName);
            info.setProductId(productID);
            info.setGiveName(giverName);
            info.setGiverId(giverID);
            info.setDuration(days);
            info.setAction(action);
            info.setReason(reason);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * All parsing of the pet-back notification happens in PetBackHandler.handle, which gets the
     * raw text; a JSONException from it is printed here.
     */
    public static void onNotifyPetBack(int responseCode, String response) {
        AppLogger.d(TAG, "onNotifyPetBack result:" + responseCode + " json:" + response);
        try {
            PetBackHandler.handle(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the pet id and message text of the reply in a PetMsg through its two-argument
     * constructor.
     */
    public static void onSendPetMsg(int responseCode, String response) {
        AppLogger.d(TAG, "onSendPetMsg result:" + responseCode + " json:" + response);
        try {
            JSONObject object = new JSONObject(response);
            int petId = object.optInt("_petID");
            String content = object.optString("_content");
            PetMsg petMsg = new PetMsg(petId, content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the new duration, its content text and the reason code into a PetDurationChange.
     */
    public static void onMemberPetDurationChg(int responseCode, String response) {
        AppLogger.d(TAG, "onMemberPetDurationChg result:" + responseCode + " json:" + response);
        try {
            JSONObject object = new JSONObject(response);
            int duration = object.optInt("_duration");
            String content = object.optString("_content");
            int reason = object.optInt("_reason");
            PetDurationChange petDurationChange = new PetDurationChange();
            petDurationChange.setDuration(duration);
            petDurationChange.setContent(content);
            petDurationChange.setReason(reason);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the activated pet's id and type into a PetActivate; "_list" is read as text and yields
     * "" when absent.
     */
    public static void onNotifyPetActivate(int responseCode, String response) {
        AppLogger.d(TAG, "onNotifyPetActivate result:" + responseCode + " json:" + response);
        try {
            JSONObject object = new JSONObject(response);
            int petId = object.optInt("_petID");
            int petType = object.optInt("_petType");
            String petList = object.optString("_list");
            PetActivate petActivate = new PetActivate();
            petActivate.setPetId(petId);
            petActivate.setPetType(petType);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the pet's current and maximum vitality after feeding; both are 0 if the reply omits
     * them.
     */
    public static void onFeedPet(int responseCode, String response) {
        AppLogger.d(TAG, "onFeedPet result:" + responseCode + " json:" + response);
        try {
            JSONObject object = new JSONObject(response);
            int petId = object.optInt("_petID");
            int vitalityCur = object.optInt("_vitalityCur");
            int vitalityMax = object.optInt("_vitalityMax");
            PetFeed petFeed = new PetFeed();
            petFeed.setPetId(petId);
            petFeed.setVitalityCur(vitalityCur);
            petFeed.setVitalityMax(vitalityMax);


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Describes a feeding done by another user: pet, feeder id and name, and feed time.
     */
    public static void onNotifyFeedPet(int responseCode, String response) {
        AppLogger.d(TAG, "onNotifyFeedPet result:" + responseCode + " json:" + response);
        try {
            JSONObject object = new JSONObject(response);
            int petId = object.optInt("_petID");
            int peerId = object.optInt("_peerID");
            String peerName = object.optString("_peerName");
            // "_feedDT" is kept as the int from the reply. jsonToPetInfo, by contrast, reads
            // "_receiveDT" as a long and scales it to milliseconds.
            int feedTime = object.optInt("_feedDT");
            PetFeedNotify petFeedNotify = new PetFeedNotify();
            petFeedNotify.setPetId(petId);
            petFeedNotify.setPeerId(peerId);
            petFeedNotify.setPeerName(peerName);
            petFeedNotify.setFeedTime(feedTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the divination notification; "_petID" is the only key it reads.
     */
    public static void onNotifyPetDivination(int responseCode, String response) {
        AppLogger.d(TAG, "onNotifyPetDivination result:" + responseCode + " json:" + response);
        try {
            JSONObject object = new JSONObject(response);
            int petId = object.optInt("_petID");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the activated pet id and the "_list" text from the reply to an activation request.
     */
    public static void onActivatePet(int responseCode, String response) {
        AppLogger.d(TAG, "onActivatePet result:" + responseCode + " json:" + response);
        try {
            JSONObject object = new JSONObject(response);
            int petId = object.optInt("_petID");
            String petList = object.optString("_list");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies every scalar pet field from the reply into a new PetInfo, then builds the hit and
     * gift reply lists. Because it uses opt getters only, it never throws, and any absent key
     * leaves 0 or an empty string in that field.
     */
    private static PetInfo jsonToPetInfo(JSONObject object) {

        PetInfo petInfo = new PetInfo();
        petInfo.setPetId(object.optInt("_petID"));
        petInfo.setPetType(object.optInt("_petType"));
        petInfo.setShowId(object.optInt("_showID"));
        petInfo.setOwnerId(object.optInt("_ownerID"));
        petInfo.setPetGender(object.optInt("_petGender"));
        petInfo.setPetName(object.optString("_petName"));
        petInfo.setPetIntro(object.optString("_petIntro"));
        // The value is multiplied by 1000 as a long, so 1600000000 becomes 1600000000000; an int
        // product would overflow at that size.
        long receiveTime = object.optLong("_receiveDT");
        petInfo.setReceiveTime(receiveTime * 1000);
        petInfo.setGrade(object.optInt("_grade"));
        petInfo.setGradeLevel(object.optInt("_gradeLevel"));
        // "_curGradeLevel" is read as a string, unlike the integer "_gradeLevel" above it.
        petInfo.setCurGradeLevel(object.optString("_curGradeLevel"));
        petInfo.setCurLevelMinGrade(object.optInt("_curLevelMinGrade"));
        petInfo.setCurLevelMaxGrade(object.optInt("_curLevelMaxGrade"));
        petInfo.setHitsCount(object.optInt("_hitsCnt"));
        petInfo.setAllPraiseCount(object.optInt("_allPraiseCnt"));
        petInfo.setReceiveGiftCount(object.optInt("_receiveGiftCnt"));
        petInfo.setFeedGold(object.optInt("_feedGold"));
        petInfo.setFeedVitality(object.optInt("_feedVitality"));
        petInfo.setVitalityCur(object.optInt("_vitalityCur"));
        petInfo.setVitalityMax(object.optInt("_vitalityMax"));
        petInfo.setTripMinVitality(object.optInt("_tripMinVitality"));

        // Each object in "_hitReplyList" adds its "content" text in array order, and entries that
        // are not objects are skipped. For example, [{"content":"a"}, 5, {"content":"b"}] gives
        // ["a", "b"]. A missing array leaves the list empty rather than null.
        JSONArray array = object.optJSONArray("_hitReplyList");
        List<String> hitRelyList = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject reply = array.optJSONObject(i);
                if (reply != null) {
                    // An object without "content" still adds an entry, because optString returns
                    // "" for it.
                    String content = array.optJSONObject(i).optString("content");
                    hitRelyList.add(content);
                }

            }
        }
        petInfo.setHitReplyList(hitRelyList);

        // Gift replies follow the same rules: only object entries count, a missing "content" adds
        // "", and a missing array gives an empty list.
        JSONArray giftArray = object.optJSONArray("_giftReplyList");
        List<String> giftRelyList = new ArrayList<>();
        if (giftArray != null) {
            for (int i = 0; i < giftArray.length(); i++) {
                JSONObject giftObject = giftArray.optJSONObject(i);
                if (giftObject != null) {
                    String content = giftObject.optString("content");
                    giftRelyList.add(content);
                }
            }
        }
        petInfo.setGiftReplyList(giftRelyList);
        return petInfo;
    }

    /**
     * Copies the level-up notification into a PetLevelUp: pet id and type, the string and int
     * grade levels, the current level's grade bounds, and the content text.
     */
    public static void onNotifyPetLevelUp(int responseCode, String response) {
        AppLogger.d(TAG, "onNotifyPetLevelUp result:" + responseCode + " json:" + response);
        try {
            JSONObject object = new JSONObject(response);
            PetLevelUp petLevelUp = new PetLevelUp();

            petLevelUp.setPetId(object.optInt("_petID"));
            petLevelUp.setPetType(object.optInt("_petType"));
            petLevelUp.setCurGradeLevel(object.optString("_curGradeLevel"));
            petLevelUp.setGradeLevel(object.optInt("_gradeLevel"));
            petLevelUp.setCurLevelMaxGrade(object.optInt("_curLevelMaxGrade"));
            petLevelUp.setCurLevelMinGrade(object.optInt("_curLevelMinGrade"));
            petLevelUp.setContent(object.optString("_content"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a GivePetInfo from a gift reply and posts it to message receivers.
     */
    public static void onGivePet(int responseCode, String response) {
        AppLogger.d(TAG, "onGivePet result:" + responseCode + " json:" + response);
        try {
            JSONObject object = new JSONObject(response);
            GivePetInfo info = new GivePetInfo();

            info.setPetId(object.optInt("_petID"));
            info.setPetType(object.optInt("_petType"));
            info.setPetName(object.optString("_petName"));
            info.setGiveModule(object.optInt("_giveModule"));
            // The master id comes from MasterManager on this side, not from the reply.
            info.setMasterId(MasterManager.getMasterId());
            info.setUserName(object.optString("_userName"));
            info.setPeerId(object.optInt("_peerID"));
            info.setPeerName(object.optString("_peerName"));
            // The result code is posted unchanged next to the object. Parsing never checks it, so
            // a failed reply still produces a GivePetInfo whose fields hold their defaults, and
            // receivers must look at the code.
            MessageProxy.sendMessage(40320014, responseCode, info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the beckon counters (current and total) plus pet, room pet, state and grade level, and
     * posts them under their own message id with the result code.
     */
    public static void onQueryBeckonPetCnt(int responseCode, String response) {
        AppLogger.d(TAG, "onQueryBeckonPetCnt result:" + responseCode + " json:" + response);
        try {
            JSONObject object = new JSONObject(response);
            BeckonInfo info = new BeckonInfo();
            info.setPetId(object.optInt("_petID"));
            info.setPetType(object.optInt("_petType"));
            info.setState(object.optInt("_state"));
            info.setCurCnt(object.optInt("_curCnt"));
            info.setTotalCnt(object.optInt("_totalCnt"));
            info.setRoomPetId(object.optInt("_roomPetID"));
            // This reply carries the grade level but no room id; onBeckonPet below fills the room
            // id instead and leaves the grade level unset.
            info.setGradeLevel(object.optInt("_gradeLevel"));
            MessageProxy.sendMessage(40320015, responseCode, info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the beckon reply into the same BeckonInfo type as the count query, but posts it under
     * a different message id.
     */
    public static void onBeckonPet(int responseCode, String response) {
        AppLogger.d(TAG, "onBeckonPet result:" + responseCode + " json:" + response);
        try {
            JSONObject object = new JSONObject(response);

            BeckonInfo info = new BeckonInfo();
            info.setPetId(object.optInt("_petID"));
            info.setPetType(object.optInt("_petType"));
            // the state is taken from the reply as the server reports it
            info.setState(object.optInt("_state"));
            info.setCurCnt(object.optInt("_curCnt"));
            info.setTotalCnt(object.optInt("_totalCnt"));
            info.setRoomPetId(object.optInt("_roomPetID"));
            info.setRoomId(object.optInt("_roomID"));
            MessageProxy.sendMessage(40320016, responseCode, info);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the adoption notification into a PetAdoption: pet id, name and type, and the other
     * user's id and name.
     */
    public static void onNotifyPetAdoption(int responseCode, String response) {
        AppLogger.d(TAG, "onNotifyPetAdoption result:" + responseCode + " json:" + response);
        try {
            JSONObject object = new JSONObject(response);

            PetAdoption adoption = new PetAdoption();
            adoption.setPetId(object.optInt("_petID"));
            adoption.setPetName(object.optString("_petName"));
            adoption.setPeerId(object.optInt("_peerID"));
            adoption.setPeerName(object.optString("_peerName"));
            adoption.setPetType(object.optInt("_petType"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills a PetAdoption with just pet id, peer id and "_opType"; name and type fields are left
     * at whatever PetAdoption starts with.
     */
    public static void onDealPetAdoption(int responseCode, String response) {
        AppLogger.d(TAG, "onDealPetAdoption result:" + responseCode + " json:" + response);
        try {
            JSONObject object = new JSONObject(response);

            PetAdoption adoption = new PetAdoption();
            adoption.setPetId(object.optInt("_petID"));
            adoption.setPeerId(object.optInt("_peerID"));
            adoption.setOpType(object.optInt("_opType"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the pet message notification into a PetMsgNotify: sender id and name, content,
     * reason, owner and agency ids.
     */
    public static void onNotifyPetMsg(int responseCode, String response) {
        AppLogger.d(TAG, "onNotifyPetMsg result:" + responseCode + " json:" + response);
        try {
            JSONObject object = new JSONObject(response);

            PetMsgNotify notify = new PetMsgNotify();
            notify.setPetId(object.optInt("_petID"));
            notify.setSendId(object.optInt("_sendID"));
            notify.setSendName(object.optString("_sendName"));
            notify.setContent(object.optString("_content"));
            notify.setReason(object.optInt("_reason"));
            notify.setOwnerId(object.optInt("_ownerID"));
            notify.setAgencyId(object.optInt("_agencyID"));


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
