package cn.velmeria.withu.ui;

import android.content.Context;

import common.ServerEnvironment;
import common.ui.HybridUI;

/**
 * How the accompany rank works: a web page of the accompany site, opened in the hybrid browser.
 */
public class WithuRankHelpUI {

    public static void startActivity(Context context) {
        HybridUI.open(context, ServerEnvironment.getClientBaseUrl() + "/accompany/help?ctype=" + 1);
    }
}
