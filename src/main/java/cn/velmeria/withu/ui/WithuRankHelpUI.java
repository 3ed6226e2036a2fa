package cn.velmeria.withu.ui;

import android.content.Context;

import common.ServerConfig2;
import common.ui.HybridUI;

/**
 * How the accompany rank works: a web page of the accompany site, opened in the hybrid browser.
 */
public class WithuRankHelpUI {

    public static void startActivity(Context context) {
        HybridUI.open(context, ServerConfig2.getClientBaseUrl() + "/accompany/help?ctype=" + 1);
    }
}
