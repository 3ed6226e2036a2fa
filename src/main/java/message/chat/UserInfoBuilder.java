/*
 * Assembles a new ClientInfo for the logged-in master user on each call. It combines the master
 * account's name and phone, the device's OS release and model, the installed app version and
 * cached honor figures, with wealth and online minutes mapped to level names.
 */
package message.chat;

import android.os.Build;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.UserHonor;
import cn.velmeria.common.torvedor.config.configtable.ConfigTableManager;

import common.config.model.ConfigRow;
import common.config.model.GradeLevel;
import common.cache.PathUtil;
import common.cache.UserHonorCache;
import common.cache.VersionManager;
import common.config.GradeLevelTable;
import common.config.WealthLevelTable;
import message.content.ClientInfo;

/**
 * Builds the ClientInfo of the current user.
 */
public class UserInfoBuilder {
    private static String sessionKey;
    static private boolean initialized = false;

    static{
        sessionKey = PathUtil.getSessionKey();
    }

    public static ClientInfo buildUserInfo(){
        ClientInfo clientInfo = new ClientInfo();

        int masteId = MasterManager.getMasterId();
        // The honor is used without a null check, so the cache must hold an entry for the master
        // id.
        UserHonor honor = UserHonorCache.getHonor(masteId);

        clientInfo.setNickname(MasterManager.getMasterName());
        clientInfo.setType(1);
        // A missing phone becomes an empty string.
        clientInfo.setPhone((MasterManager.getMaster().getBindPhone()==null||"".equals(MasterManager.getMaster().getBindPhone())) ? "" : MasterManager.getMaster().getBindPhone());
        clientInfo.setOsVersion(Build.VERSION.RELEASE);
        clientInfo.setModel(Build.MODEL);
        clientInfo.setAppVersion(VersionManager.getInstalledVersion());
        clientInfo.setType(honor.getWealth());
        ConfigRow chineseWelth = ConfigTableManager.getConfigTable(WealthLevelTable.class).findLevel(honor.getWealth());
        // When no wealth row matches, a fixed placeholder name is used; the grade name below falls
        // back the same way.
        clientInfo.setWealthName(chineseWelth!=null?chineseWelth.getName():"暂无等级");
        clientInfo.setOnlineMinutes(honor.getOnlineMinutes());
        // The grade table is built fresh on each call rather than taken from ConfigTableManager.
        GradeLevelTable gradeLevelTable = new GradeLevelTable();

        GradeLevel gradeLevel = gradeLevelTable.findGrade(honor.getOnlineMinutes());
        clientInfo.setGradeName(gradeLevel!=null?gradeLevel.getName():"暂无等级");
        clientInfo.setCharm(honor.getCharm());
        clientInfo.setContribute(honor.getContribute());
        return clientInfo;
    }
}
