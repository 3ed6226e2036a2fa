/*
 * Wires the API reply classes, plus the sign-in responses and the user card manager, to one shared
 * executor and routes each incoming reply through PpcpResponseMapper. initResponses hands each
 * class to the mapper together with sExecutor. onRecvData then passes each reply's function code,
 * name and JSON to the mapper and returns its answer unchanged. Handlers are registered by name,
 * so initResponses has to run before any reply can reach them.
 */
package api.cpp.response.booter;

import api.cpp.response.AccountResponse;
import api.cpp.response.CallResponse;
import api.cpp.response.ChatRoomResponse;
import api.cpp.response.CommonResponse;
import api.cpp.response.CurrencyResponse;
import api.cpp.response.EmojiResponse;
import api.cpp.response.FriendResponse;
import api.cpp.response.GiftResponse;
import api.cpp.response.GroupResponse;
import api.cpp.response.MessageResponse;
import api.cpp.response.MsgBubbleResponse;
import api.cpp.response.MusicResponse;
import api.cpp.response.OrnamentResponse;
import api.cpp.response.PetResponse;
import api.cpp.response.TaskResponse;

import cn.velmeria.common.torvedor.base.manager.UserCardManager;
import cn.velmeria.common.torvedor.utils.PpcpResponseMapper;
import cn.velmeria.signin.manager.SignInResponse;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Receives the native client's replies and pushes (function, name, JSON) and hands them to the
 * response method registered under the name. Handlers run one after another on one thread, in
 * the order the replies came.
 */
public class RemoteServiceProxyPpcpListener {
    /**
     * Using a single worker thread is what keeps the handlers serial. Because every registered
     * class shares it, one slow handler holds back the replies of all the others. The thread is a
     * daemon, so it does not keep the process alive on its own.
     */
    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "PpcpResponse");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Registers the response classes' public static on...(int, String) methods by name.
     */
    public static void initResponses() {
        // All seventeen registrations get the same executor instance. A new response class must be
        // added here with sExecutor to join the same ordered queue.
        PpcpResponseMapper.register(AccountResponse.class, sExecutor);
        PpcpResponseMapper.register(CommonResponse.class, sExecutor);
        PpcpResponseMapper.register(ChatRoomResponse.class, sExecutor);
        PpcpResponseMapper.register(GroupResponse.class, sExecutor);
        PpcpResponseMapper.register(MessageResponse.class, sExecutor);
        PpcpResponseMapper.register(CallResponse.class, sExecutor);
        PpcpResponseMapper.register(CurrencyResponse.class, sExecutor);
        PpcpResponseMapper.register(TaskResponse.class, sExecutor);
        PpcpResponseMapper.register(PetResponse.class, sExecutor);
        PpcpResponseMapper.register(OrnamentResponse.class, sExecutor);
        PpcpResponseMapper.register(MsgBubbleResponse.class, sExecutor);
        PpcpResponseMapper.register(EmojiResponse.class, sExecutor);
        PpcpResponseMapper.register(FriendResponse.class, sExecutor);
        PpcpResponseMapper.register(GiftResponse.class, sExecutor);
        PpcpResponseMapper.register(MusicResponse.class, sExecutor);
        PpcpResponseMapper.register(SignInResponse.class, sExecutor);
        PpcpResponseMapper.register(UserCardManager.class, sExecutor);
    }

    /**
     * func, attr and json go to the mapper as they arrived. The boolean the mapper returns is
     * handed back to the caller untouched.
     */
    public boolean onRecvData(int func, String attr, String json) {
        return PpcpResponseMapper.invoke(func, attr, json);
    }
}
