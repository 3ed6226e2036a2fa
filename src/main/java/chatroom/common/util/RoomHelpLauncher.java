/*
 * Opens the room recommendation help page in the in-app browser, passing the installed version,
 * the current user's id and that user's cached info.
 */
package chatroom.common.util;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;

import common.ServerEnvironment;
import common.cache.UserCardLoader;
import common.cache.VersionManager;
import common.ui.BrowserUI;

import java.util.Locale;

/**
 * 房间推荐帮助页启动类
 *
 */
public class RoomHelpLauncher {

    /**
     * 使用内置浏览器打开
     */
    public static void openRoomHelp() {
        // The URL is built from the environment's client base URL plus a fixed path.
        String url = String.format(Locale.getDefault(), ServerEnvironment.getClientBaseUrl() + "/help/RoomCommend");
        BrowserUI.openBrowser(AppUtils.getCurrentActivity(), url, false, true,
                VersionManager.getInstalledVersion(),MasterManager.getMasterId(), UserCardLoader.getUserInfo(MasterManager.getMasterId()));
    }

}
