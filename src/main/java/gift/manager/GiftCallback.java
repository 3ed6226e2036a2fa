package gift.manager;

import gift.model.GiftBroadcastInfo;
import gift.model.GiftItem;
import gift.model.GiftNotify;
import gift.model.GiftRankItem;
import gift.model.GiftSource;

import gift.spreadgift.model.SpreadGiftInfo;

import java.util.List;

/**
 * Gift result callbacks. GiftResponseHandler treats code 0 as success; most of its methods only
 * forward the values through MessageProxy, and a few also update GiftBagCache or the local
 * database first.
 */
public interface GiftCallback {

    /**
     * 礼物发送结果
     *
     * @param code       响应码
     * @param userId     用户ID
     * @param comboId    追加礼物消息ID
     * @param comboCount 追加礼物个数
     * @param source     来源
     */
    void onGiftResult(int code, int userId, int comboId, int comboCount, int source);

    /**
     * 收到礼物通知信息
     */
    void onGiftSent(GiftNotify giftNotify, GiftSource source);

    /**
     * 礼物列表更新结果
     *
     * @param code          响应码
     * @param giftBagBeans 礼物包内容
     */
    void onGiftListUpdated(int code, List<GiftRankItem> giftBagBeans);

    /**
     * 用户礼物包更新
     *
     * @param code            响应码
     * @param userId          用户Id
     * @param userGiftBagList 用户礼物列表
     */
    void onUserBagUpdated(int code, int userId, List<GiftItem> userGiftBagList);

    /**
     * 礼物广播收取
     */
    void onGiftBroadcast(int requestId, int code, List<GiftBroadcastInfo> broadcasts);

    /**
     * 接收礼物消息
     *
     * @param code 响应码
     */
    void onGiftRecordReceived(int code, GiftRankItem lastWeek);

    /**
     * 礼物发生组合变化
     *
     * @param code       礼物组合响应码
     * @param finalGift  最终礼物
     * @param comboCount 组合个数
     */
    void onGiftComboUpdated(int code, int finalGift, int comboCount);

    /**
     * 房间礼物列表更新
     *
     * @param code     响应码
     * @param roomId   房间ID
     * @param giftList 礼物列表
     */
    void onRoomGiftsUpdated(int code, int roomId, List<GiftItem> giftList);

    /**
     * 收到礼物通知
     */
    void onGiftNotified(int requestId, int code, int userId);

    /**
     * 广播红包通知
     *
     * @param code     响应码
     * @param giftInfo 红包信息
     */
    void onSpreadGiftResult(int code, SpreadGiftInfo giftInfo);

    /**
     * 请求广播红包
     *
     * @param code     响应码
     * @param giftInfo 红包信息
     */
    void onSpreadGiftRequested(int code, SpreadGiftInfo giftInfo);
}
