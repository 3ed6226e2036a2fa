/*
 * Starts a service but catches any RuntimeException from startService and logs it with the
 * intent's component.
 */
package common.service;

import android.content.Context;
import android.content.Intent;

import cn.velmeria.lmkit.debug.AppLogger;

/**
 * 捕获 startService 抛出的异常
 */

public class ServiceStarter {

    /**
     * 不保证启动服务成功，但保证程序不会崩溃
     */
    public static void startServiceSafely(Context context, Intent intent) {
        try {
            context.startService(intent);
        } catch (RuntimeException e) {
            // Logged and dropped; the caller gets no signal that the service did not start.
            AppLogger.e("service", "start service: " + intent.getComponent() + "error: " + e);
        }
    }

}
