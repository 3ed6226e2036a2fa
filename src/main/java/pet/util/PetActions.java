/*
 * Static entry points the pet UI calls to act on a pet: opening the help and store pages in the
 * in-app browser, showing pet dialogs and the gift screen, hitting a pet and calling one into the
 * current chat room. Guards use PetInfoCache.isPetId to accept only ids in the pet range, and
 * PetStateManager.canBeckon to throttle hits.
 */
package pet.util;

import android.content.Context;

import api.cpp.request.PetApi;

import chatroom.core.manager.ChatRoomManager;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;

import com.torvedor.music.R;

import common.ServerEnvironment;
import common.cache.UserCardLoader;
import common.cache.VersionManager;
import common.ui.BrowserUI;

import gift.SendGiftUI;
import gift.model.GiftSource;

import java.util.Locale;

import pet.model.BeckonInfo;
import pet.model.PetInfo;
import pet.widget.LeaveMessageDialog;
import pet.widget.PetInfoDialog;

public class PetActions {

    public static void openPetHelp(PetInfo info) {
        if (info == null) {
            return;
        }
        // Formatted with Locale.US so the ids print as ASCII digits; is_owner is 1 only when the
        // signed-in user owns the pet, e.g. a visitor gets is_owner=0.
        String url = String.format(Locale.US, ServerEnvironment.getClientBaseUrl() + "/pet/help?pet_id=%d&is_owner=%d", info.getPetId(), MasterManager.isMaster(info.getOwnerId()) ? 1 : 0);
        BrowserUI.open(AppUtils.getCurrentActivity(), url, false, true, VersionManager.getInstalledVersion(), MasterManager.getMasterId(), UserCardLoader.getCardUrl(MasterManager.getMasterId()));
    }

    public static void openPetStore(String from) {
        String url = String.format(Locale.getDefault(), ServerEnvironment.getWebappUrl() + "/client/petstore/proxy?from=%s", from);
        BrowserUI.open(AppUtils.getCurrentActivity(), url, false, true, VersionManager.getInstalledVersion(), MasterManager.getMasterId(), UserCardLoader.getCardUrl(MasterManager.getMasterId()));
    }

    /**
     * 显示宠物对话框
     */
    public static void showPetDialog(Context context, int petId, int ownerId, int richLevel) {
        if (context == null) {
            return;
        }
        PetInfoDialog dialog = new PetInfoDialog(context, petId, ownerId, richLevel);
        dialog.show();
    }

    /**
     * 给宠物送礼物
     */
    public static void sendPetGift(Context context, int ownerId) {
        // Nothing opens unless ownerId lies in the pet range [2000000000, 2100000000).
        if (context == null || !PetInfoCache.isPetId(ownerId)) {
            return;
        }
        SendGiftUI.startWithUser(context, ownerId, GiftSource.FROM_PET);
    }

    /**
     * 打宠物
     */
    public static void beckonPet(int ownerId) {
        // canBeckon records the time when it allows a hit, so each hit starts a new ten-second
        // wait; a refused hit only shows a toast and sends nothing.
        if (PetStateManager.canBeckon()) {
            MessageProxy.sendMessage(40320006, ownerId);
            PetApi.hitPet(ownerId, MasterManager.getMasterName());
        } else {
            AppUtils.showToast(R.string.pet_hit_pet_too_often);
        }
    }

    public static void showPetOptionsDialog(Context context, int ownerId) {
        LeaveMessageDialog dialog = new LeaveMessageDialog(context, ownerId);
        dialog.show();
    }

    /**
     * 格式化为四位数字
     */
    public static String formatPetCode(int petCode) {
        // Zero-pads to at least four digits: 7 becomes "0007", while 12345 stays "12345".
        return String.format(Locale.getDefault(), "%04d", petCode);
    }

    /**
     * 能呼唤宠物
     */
    public static boolean canBeckonPet(BeckonInfo info) {
        // All four must hold: a pet-range pet id, state 0, no pet-range pet id in the room, and a
        // positive remaining count, e.g. total 3 with current 3 leaves 0 and fails.
        boolean configAllow = info.getState() == 0;
        boolean roomAllow = !PetInfoCache.isPetId(info.getRoomPetId());
        boolean countAllow = (info.getTotalCnt() - info.getCurCnt()) > 0;
        return PetInfoCache.isPetId(info.getPetId()) && configAllow && roomAllow && countAllow;
    }

    /**
     * 呼唤宠物到房间
     */
    public static void beckonRoomPet(BeckonInfo info) {
        if (info == null) {
            return;
        }
        if (!PetInfoCache.isPetId(info.getPetId())) {
            return;
        }
        if (canBeckonPet(info)) {
            PetApi.beckonPet(info.getPetId(), (int) ChatRoomManager.getRoomData().getRoomId());
        } else {
            showBeckonFailure(info);
        }
    }

    /**
     * 显示呼唤失败原因
     */
    public static void showBeckonFailure(BeckonInfo info) {
        // Checks run in order, so only one toast shows: a non-zero state wins over a pet already
        // in the room, which wins over a used-up count; if none match, nothing shows.
        if (info.getState() != 0 && PetInfoCache.isPetId(info.getRoomPetId())) {
            AppUtils.showToast(R.string.pet_beckon_fail_traveling);
        } else if (info.getState() != 0) {
            AppUtils.showToast(R.string.pet_beckon_fail_traveling);
        } else if (PetInfoCache.isPetId(info.getRoomPetId())) {
            AppUtils.showToast(R.string.pet_beckon_fail_room_have_pet);
        } else if (((info.getTotalCnt() - info.getCurCnt()) <= 0)) {
            // The total count, e.g. 3, is passed as the format argument of the string resource.
            String s = AppUtils.getContext().getString(R.string.pet_beckon_fail_max_count, info.getTotalCnt());
            AppUtils.showToast(s);
        }
    }
}
