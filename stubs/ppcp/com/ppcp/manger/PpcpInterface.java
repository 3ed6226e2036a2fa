package com.ppcp.manger;

import android.content.Context;

import org.json.JSONException;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the native chat client (its library and the chat server behind it are not to be
 * had here). Request answers at once: the client's own state queries get the answer of a client
 * whose voice session runs while it is in a room, every other request gets "". Each request is logged as the
 * server would log it ("[server] action body") and answered by the server stand-in (ChatServer,
 * one for the run) through the registered listener, on the client's own thread, under the reply
 * names the response handlers read ("on" + the action and "onSelf" + the action, e.g.
 * getRoomOnlineInfo -> onGetRoomOnlineInfo), with the server's result and body. A reply name that
 * no handler reads is ignored by the listener.
 */
public class PpcpInterface {
    private static final ExecutorService REPLY_THREAD = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "ppcp-client");
        t.setDaemon(true);
        return t;
    });
    private static final ChatServer SERVER = new ChatServer();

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
            System.out.println("[server] " + action + " " + (body == null ? "" : body));
            try {
                for (ChatServer.Reply reply : SERVER.answer(action, body)) {
                    REPLY_THREAD.execute(() -> callback.onRecvData(reply.result, reply.name, reply.body));
                }
            } catch (JSONException e) {
                // a body that is no JSON object is answered with itself and result 0
                String replyName = "on" + Character.toUpperCase(action.charAt(0)) + action.substring(1);
                REPLY_THREAD.execute(() -> callback.onRecvData(0, replyName, body));
                REPLY_THREAD.execute(() -> callback.onRecvData(0, "onSelf" + replyName.substring(2), body));
            }
        }
        switch (action) {
            case "isVoiceStateIdle":
                return String.valueOf(!SERVER.inRoom());
            case "isGroupVoiceMode":
                return "false";
            default:
                return "";
        }
    }
}
