/*
 * Starts SVGA animations for gifts and pet gifts through the shared SvgaAnimManager, which takes a
 * download URL, a local save path and a callback. For gifts, both the URL and the path come
 * straight from the gift id. For pets, the pet info is first looked up asynchronously, and the pet
 * id, grade level and the message's animation type then choose which URL and path to use.
 */
package chatroom.core.manager;

import cn.velmeria.lmkit.debug.AppLogger;

import api.net.CommonWebApi;
import api.net.PetApi;
import common.cache.PathUtil;
import common.svga.SvgaAnimManager;
import gift.model.GiftInfo;
import message.content.GiftMessage2;
import pet.model.PetInfo;
import pet.util.PetInfoCache;
import pet.util.PetResManager;

/**
 * 统一的礼物动画播放工具类
 */
public class GiftSvgaPlayer {

    /**
     * Download URL and save path both come from the product id alone (the file is not webp),
     * so gifts sharing an id share one file.
     */
    public static void playGiftSvga(GiftInfo giftInfo, SvgaAnimManager.AnimCallback callback) {
        AppLogger.e("RoomGiftSVGAManager startPlaySVGA called");
        String animUrl = CommonWebApi.buildShareUrl("product", String.valueOf(giftInfo.getId()), false);
        String savePath = PathUtil.getGiftSvgaPath(giftInfo.getId());
        SvgaAnimManager.getInstance().startAnimation(animUrl, savePath, callback);
    }

    // 播放宠物动画
    public static void playPetSvga(GiftMessage2 giftMessage, SvgaAnimManager.AnimCallback callback) {
        // The lookup hands its result to a lambda, so the animation may start later on whatever
        // thread PetInfoCache uses for its reply.
        PetInfoCache.getPetInfo(giftMessage.getPetId(), petInfo -> applyPetSvga(giftMessage, callback, petInfo));
    }

    private static void applyPetSvga(GiftMessage2 giftMessage, SvgaAnimManager.AnimCallback callback, PetInfo petInfo) {
        // If no pet info is found, nothing plays and the caller's callback is never called.
        if (petInfo != null) {
            String animUrl = "";
            String animPath = "";
            // Type 3 pairs the beckon path with the type-3 URL, and type 2 pairs the give path
            // with the type-4 URL; for any other type both strings stay empty when they reach
            // startAnimation.
            if (giftMessage.getAnimType() == 3) {
                animPath = PetResManager.getBeckonSvgPath(petInfo.getPetId(), petInfo.getGradeLevel());
                animUrl = PetApi.buildPetUrlType3(petInfo.getPetId(), petInfo.getGradeLevel());
            } else if (giftMessage.getAnimType() == 2) {
                animPath = PetResManager.getGiveSvgPath(petInfo.getPetId(), petInfo.getGradeLevel());
                animUrl = PetApi.buildPetUrlType4(petInfo.getPetId(), petInfo.getGradeLevel());
            }

            // 统一调用
            SvgaAnimManager.getInstance()
                    .startAnimation(animUrl, animPath, callback);
        }
    }
}
