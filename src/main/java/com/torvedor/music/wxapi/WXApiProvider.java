/*
 * Lazily creates and registers two separate WeChat API instances, one for entry callbacks and one
 * for payment, both with the same app id.
 */
package com.torvedor.music.wxapi;

import cn.velmeria.common.torvedor.utils.AppUtils;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXApiProvider {
    private static IWXAPI entryApi;

    private static IWXAPI payApi;

    public static IWXAPI getEntryApi() {
        // Created and registered only on the first call; later calls return the cached instance.
        if (entryApi == null) {
            entryApi = WXAPIFactory.createWXAPI(AppUtils.getContext(), "YOUR_WECHAT_APP_ID", true);
            entryApi.registerApp("YOUR_WECHAT_APP_ID");
        }
        return entryApi;
    }

    public static IWXAPI getPayApi() {
        if (payApi == null) {
            payApi = WXAPIFactory.createWXAPI(AppUtils.getContext(), "YOUR_WECHAT_APP_ID", true);
            payApi.registerApp("YOUR_WECHAT_APP_ID");
        }
        return payApi;
    }
}
