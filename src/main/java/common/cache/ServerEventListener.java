package common.cache;

import common.debug.model.FuncCallCount;

import common.model.ButtonDescriptor;
import common.model.KeyValueItem;

import java.util.List;

/**
 * Each method is one notification from the server layer. ServerEventHandler implements all of
 * them.
 */
public interface ServerEventListener {

    /**
     * ServerEventHandler takes no action on this result or on onListResult.
     */
    void onTextResult(int uri, String result);

    void onListResult(int uri, List<String> labelList);

    /**
     * @param title   通知标题
     * @param msg     通知信息
     * @param newBtn1 按钮1内容
     * @param newBtn2 按钮2内容
     * @param newBtn3 按钮3内容
     */
    void onGeneralMsgNotify(String title, String msg, ButtonDescriptor newBtn1, ButtonDescriptor newBtn2, ButtonDescriptor newBtn3);


    /**
     * 免费通话次数通知
     *
     * @param user_free_count  剩余免费通话次数
     * @param user_total_count 免费通话总次数
     */
    void onFreeCallCountChanged(int user_free_count, int user_total_count);

    /**
     * 消息超速通知
     *
     * @param totalSize 总消息数
     * @param arrays    各函数的发送次数
     */
    void onSendPackOverspeed(int totalSize, List<FuncCallCount> arrays);

    /**
     * 检查个性标签的合法性
     *
     * @param result  结果码，1020047 表示不合法
     * @param msgType 为 1 时表示合法性检查
     */
    void onCustomLabelChecked(int result, int msgType);

    /**
     * @param iServerType 结果码
     * @param iValue      数值
     * @param iUserId     用户ID
     */
    void onSettingUpdated(int iServerType, int iValue, int iUserId);

    /**
     * 保存用户设置返回
     */
    void onSettingSaved(int serverType, int result);

    /**
     * 用户所有权限
     */
    void onQueryUserAllPower2(int type, int power);

    /**
     * 用户纯权限
     */
    void onQueryUserPurePower2(int serverType, int powerType, boolean enable);

    /**
     * 用户权限详情
     */
    void onQueryUserPowerEx2(int serverType, int powerType, boolean enable, int returnId, int msgType, int cost);

    /**
     * 用户配置项列表
     */
    void onUserItemsLoaded(int resultType, List<KeyValueItem> infos);

    /**
     * 插件状态通知
     */
    void onPluginStatus(int serverType, int value);

    void onRecordStatus(int uri, int status);

    void onNotifyFlagChanged(int uri, int status);

    void onNotifyCode(int notifyCode);

    void onStatusChanged(int serverType, int status);

    /**
     * In ServerEventHandler this clears and then refreshes the sessions.
     */
    void onLoginComplete();

    void onSoundSwitchChanged(int serverType, int status);

    void onVibrateSwitchChanged(int serverType, int status);

    void onBooleanSettingChanged(int serverType, int status);

    void onInteractNotifyChanged(int code, int status);
}
