/*
 * Makes a link span open its URL through BrowserUI instead of URLSpan's default click handling.
 * The call passes the clicked view's context, the installed version, the master id and the user
 * token looked up for that id.
 */
package message.widget;

import android.text.style.URLSpan;
import android.view.View;

import cn.velmeria.common.torvedor.base.manager.MasterManager;

import common.cache.UserCardLoader;
import common.cache.VersionManager;
import common.ui.BrowserUI;

public class BrowserUrlSpan extends URLSpan {

    public BrowserUrlSpan(String url) {
        super(url);
    }

    @Override
    public void onClick(View widget) {
        BrowserUI.open(
                widget.getContext(),
                getURL(),
                false,
                true,
                VersionManager.getInstalledVersion(),
                MasterManager.getMasterId(),
                UserCardLoader.getUserToken(MasterManager.getMasterId())
        );
    }

}
