package cn.velmeria.withu.ui;

import android.content.Context;

import cn.velmeria.common.torvedor.base.manager.MasterManager;

import common.ServerEnvironment;
import common.ui.HybridUI;

/**
 * The accompany rank: a web page of the accompany site, opened in the hybrid browser like the
 * accompany detail (WithuManager.showWithuDetail).
 */
public class WithuRankUI {

    public static void startActivity(Context context) {
        HybridUI.open(context, ServerEnvironment.getClientBaseUrl() + "/accompany/rank?" + "uid=" + MasterManager.getMasterId()
                + "&ctype=" + 1 + "&sid=" + MasterManager.getSessionId());
    }
}
