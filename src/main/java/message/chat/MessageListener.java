/*
 * Callback contract for chat message events. It covers messages added, deleted, sent, received,
 * loaded, acknowledged, or changed in status, text or extra data, plus system notices and session
 * state changes or clears. Many callbacks identify a message by senderId and seqId, while
 * onMessageAcked uses only the smsId.
 */
package message.chat;

import java.util.List;

import message.content.CallNotice;
import message.content.ChatMessage;
import message.content.ChatRoomInfo;
import message.content.RecommendRoomInfo;

/**
 * 聊天消息监听器，用于接收新消息和消息状态变化的回调
 */
public interface MessageListener {

    /**
     * 新消息添加到Session时回调
     */
    void onMessageAdded(ChatMessage message);

    /**
     * 消息被删除时回调
     */
    void onMessageDeleted(int senderId, int seqId);

    /**
     * 消息发送完毕时回调
     */
    void onMessageSent(int senderId, int seqId, int status, int responseCode, long smsId);

    /**
     * 新消息接收时回调
     */
    void onMessageReceived(int senderId, int seqId, long smsId, int responseCode);

    /**
     * Unlike the other callbacks, this one carries a list of RecommendRoomInfo along with the
     * load's response code.
     */
    void onMessagesLoaded(int senderId, int responseCode, int findType, int seqId, List<RecommendRoomInfo> roomInfoList);

    /**
     * 消息发送状态变化时回调
     */
    void onMessageStatusChanged(int senderId, int seqId, int status);

    void onMessageAcked(long smsId);

    void onMessageTextChanged(int senderId, int seqId, String newText, int messageType);

    /**
     * 系统通知消息接收
     */
    void onSystemMessage(CallNotice notice);

    /**
     * 消息扩展数据变化时回调
     */
    void onMessageExtraChanged(int senderId, ChatRoomInfo chatRoomInfo);

    /**
     * 会话状态变化时回调
     */
    void onSessionStateChanged(int senderId, int state);

    /**
     * 已清空消息记录时回调
     */
    void onSessionCleared(int senderId, int seqId, int sessionType);
}
