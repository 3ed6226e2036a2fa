/*
 * Receives server callbacks and turns them into local state changes and app-wide messages. Most
 * handlers forward their arguments through MessageProxy under a fixed message code. Others first
 * update the master user, setting flags or user settings; a serverType, uri or code of 0 gates
 * several of these updates. Some handlers start follow-up work, such as reloading the profile,
 * querying gifts or reloading sessions. The text and list result handlers do nothing.
 */
package common.cache;

import android.app.Activity;

import api.cpp.request.GiftRequest;

import cn.velmeria.common.support.transmgr.TransactionManager;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Master;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.debug.DebugConfig;
import cn.velmeria.lmkit.ui.ActivityHelper;

import message.item.SessionManager;

import common.debug.model.FuncCallCount;
import common.model.ButtonDescriptor;
import common.model.KeyValueItem;
import common.model.UserPowerInfo;
import common.settings.RedDotSettings;
import common.settings.UserSettings;
import common.ui.GeneralMsgDialogUI;

import java.util.List;

import setting.config.SettingFlags;

/**
 * 本类实现服务器端返回数据的处理接口.
 */
public class ServerEventHandler implements ServerEventListener {

    @Override
    public void onQueryUserAllPower2(int type, int power) {
        // The type argument is logged under the label result and posted together with the power
        // value.
        AppLogger.d("onQueryUserAllPower(), result:" + type + " power:" + power);
        MessageProxy.sendMessage(40000021, type, power);
    }

    @Override
    public void onQueryUserPurePower2(int serverType, int powerType, boolean enable) {
        AppLogger.d("onQueryUserPurePower(), result:" + serverType + " powerType:" + powerType + " hasPower:" + enable);
    }

    @Override
    public void onQueryUserPowerEx2(int serverType, int powerType, boolean enable, int returnId, int msgType, int cost) {
        AppLogger.d("onQueryUserPowerEx(), result:" + serverType + " powerType:" + powerType + " hasPower:" + enable + " id:" + returnId + " cost:"
                + msgType + " costValue:" + cost);
        // The detail fields are wrapped in a UserPowerInfo so they travel as one message object,
        // with serverType as the first argument.
        MessageProxy.sendMessage(40120001, serverType, new UserPowerInfo(powerType, enable, returnId, msgType, cost));
    }

    @Override
    public void onFreeCallCountChanged(int user_free_count, int user_total_count) {
        // Guests are skipped entirely, meaning no master or a user id of 0: no counts are stored
        // and no message is posted.
        Master master = MasterManager.getMaster();
        if (master == null || master.getUserId() == 0) {
            AppLogger.d("user is guest");
            return;
        }
        master.setFreeCallCount(user_free_count);
        master.setFreeCallTotal(user_total_count);
        MessageProxy.sendMessage(40030015, user_free_count, user_total_count);
    }

    @Override
    public void onGeneralMsgNotify(String title, String msg, ButtonDescriptor newBtn1, ButtonDescriptor newBtn2, ButtonDescriptor newBtn3) {

        AppLogger.d("onGeneralMsgNotify","title::"+title +"    message::"+msg);
        // The dialog opens only if the current activity is still running; otherwise the
        // notification is dropped.
        Activity activity = AppUtils.getCurrentActivity();
        if (ActivityHelper.isActivityRunning(activity)){
            GeneralMsgDialogUI.start(activity, title, msg, newBtn1, newBtn2, newBtn3);
        }

    }

    @Override
    public void onCustomLabelChecked(int result, int msgType) {
        // msgType 1 is the name legality check: result 1020047 marks the name illegal, any other
        // result marks it legal, and no message is posted. Other types are broadcast and end the
        // pending CustomLabel_Check transaction with the result.
        if (msgType == 1) {
            MasterManager.getMaster().setNameIsLegal(result == 1020047 ? false : true);
        } else {
            MessageProxy.sendMessage(40000016, result, msgType);
            TransactionManager.endTransaction("CustomLabel_Check", result);
        }
    }

    @Override
    public void onSettingSaved(int serverType, int result) {
        // The result is narrowed to short before being stored as flags, so only its low 16 bits
        // are kept.
        SettingFlags.setFlags((short) result);
        // The master's profile is reloaded after the flags are stored and before the result is
        // broadcast.
        UserCardLoader.loadProfile(MasterManager.getMasterId(), null, true, true);
        MessageProxy.sendMessage(40000019, serverType, result);
    }

    @Override
    public void onSettingUpdated(int iServerType, int iValue, int iUserId) {
        // Flags are applied only for server type 0 and the master's own user id; updates for other
        // users are still broadcast.
        if (iServerType == 0 && MasterManager.isMaster(iUserId)) {
            SettingFlags.setFlags((short) iValue);
        }
        MessageProxy.sendMessage(40000020, iServerType, iValue, iUserId);
    }

    @Override
    public void onSendPackOverspeed(int totalSize, List<FuncCallCount> arrays) {
        AppLogger.w("onSendPackOverspeed");
        // The per-function breakdown is built and shown as a toast only when debug config is
        // enabled; otherwise only the warning is logged.
        if (DebugConfig.isEnabled()) {
            StringBuilder builder = new StringBuilder();
            builder.append("onSendPackOverspeed: totalSize = ").append(totalSize).append(":\n");
            for (FuncCallCount count : arrays) {
                builder.append(String.format("----count:%d, func: %s\n", count.size, count.funcName));
            }

            AppUtils.showToast(builder.toString());
        }
    }

    @Override
    public void onPluginStatus(int serverType, int value) {
        // For server type 0 a gift query for the master also runs; the broadcast below is sent for
        // every type.
        if (serverType == 0) {
            GiftRequest.queryUserGift(MasterManager.getMasterId());
        }
        MessageProxy.sendMessage(40230001, serverType);
    }

    @Override
    public void onRecordStatus(int uri, int status) {
        // Only uri 0 is forwarded; other uris are ignored.
        if (uri == 0) {
            MessageProxy.sendMessage(40270001, status);
        }
    }

    @Override
    public void onNotifyFlagChanged(int uri, int status) {
        if (uri == 0) {
            // A status of 0 enables stranger applications, and any other value disables them.
            UserSettings.setStrangerApply(status == 0);
        }
    }

    @Override
    public void onUserItemsLoaded(int resultType, List<KeyValueItem> infos) {
        // Every item is stored in OperationGuard before the empty message is posted, so listeners
        // that read values on that message see the new ones.
        for (KeyValueItem item : infos) {
            OperationGuard.storeItem(item);
        }
        MessageProxy.sendEmptyMessage(40000040);
    }

    @Override
    public void onNotifyCode(int notifyCode) {
        MessageProxy.sendMessage(40500001, notifyCode);
    }

    @Override
    public void onStatusChanged(int serverType, int status) {
        MessageProxy.sendMessage(40500002, serverType, status);
    }

    @Override
    public void onTextResult(int uri, String result) {

    }

    @Override
    public void onListResult(int uri, List<String> labelList) {

    }

    @Override
    public void onLoginComplete() {
        // The follow red dot is set, then all session data is cleared before the reload, so the
        // reload starts from empty state.
        RedDotSettings.setFollow(true);
        SessionManager.clearAllSessionData();
        SessionManager.reloadAll();
    }

    @Override
    public void onSoundSwitchChanged(int serverType, int status) {
        // This and onVibrateSwitchChanged both set the fourth flag from status 1 and post the same
        // message code.
        if (serverType == 0) {
            SettingFlags.setFourthFlag(status == 1);
            MessageProxy.sendMessage(40030041, status);
        }
    }

    @Override
    public void onVibrateSwitchChanged(int serverType, int status) {
        if (serverType == 0) {
            SettingFlags.setFourthFlag(status == 1);
            MessageProxy.sendMessage(40030041, status);
        }
    }

    @Override
    public void onBooleanSettingChanged(int serverType, int status) {
        if (serverType == 0) {
            // Status 1 enables feedback, and any other value disables it.
            SettingFlags.setFeedbackEnabled(status == 1);
            MessageProxy.sendMessage(40030043, status);
        }
    }

    @Override
    public void onInteractNotifyChanged(int code, int status) {
        if (code == 0) {
            // Only code 0 applies, and nothing is broadcast afterwards.
            UserSettings.setBooleanSetting("is_open_interact_notify", status == 1);
        }
    }
}
