package com.ppcp.manger;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the native chat client (its library and the chat server behind it are not to be
 * had here). Request answers at once: the client's own state queries get the answer of a client
 * with no voice session running, every other request gets "". Each request is then answered
 * through the registered listener, on the client's own thread, under the reply name the
 * response handlers read ("on" + the action, e.g. getRoomOnlineInfo -> onGetRoomOnlineInfo),
 * with the request's own fields as the body and result 0 (success). A reply name that no handler
 * reads is ignored by the listener. No other data is made up.
 */
public class PpcpInterface {
    private static final ExecutorService REPLY_THREAD = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "ppcp-client");
        t.setDaemon(true);
        return t;
    });

    private CallbackInterface callbackInterface;

    public void openClient(CallbackInterface callbackInterface, String libraryPath, int logLevel, Context context, String dumpPath) {
        this.callbackInterface = callbackInterface;
    }

    public String Request(String action, String body) {
        if (action == null) {
            return "";
        }
        CallbackInterface callback = callbackInterface;
        if (callback != null) {
            String replyName = "on" + Character.toUpperCase(action.charAt(0)) + action.substring(1);
            String replyBody = body == null || body.isEmpty() ? "{}" : body;
            REPLY_THREAD.execute(() -> callback.onRecvData(0, replyName, replyBody));
            // Room requests are answered to the requester as "onSelf" + the action (onSelfKickOut ...).
            REPLY_THREAD.execute(() -> callback.onRecvData(0, "onSelf" + replyName.substring(2), replyBody));
        }
        switch (action) {
            case "isVoiceStateIdle":
                return "true";
            case "isGroupVoiceMode":
                return "false";
            default:
                return "";
        }
    }
}
