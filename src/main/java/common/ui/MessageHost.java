package common.ui;

import android.os.Handler;
import android.os.Message;
import android.support.v4.util.Pair;

import java.util.List;

/**
 * 消息宿主接口，定义消息注册和分发的核心能力。
 */
public interface MessageHost {

    /**
     * 获取用于接收消息的 Handler。
     *
     * @return Handler 实例
     */
    Handler getHandler();

    /**
     * 注册消息监听器，将监听器绑定到消息类型上。
     *
     * @param listeners 键值对列表，第一个为消息类型（what），第二个为对应的监听器
     */
    void registerListeners(List<Pair<Integer, MessageListener>> listeners);

    /**
     * 取消所有消息注册并释放订阅。
     */
    void clearRegistrations();

    /**
     * 接收到消息后的分发入口。
     * 优先调用 {@link BaseMessageActor#onMessage(Message)} 处理自定义逻辑，
     * 若未处理则查找对应的 {@link MessageListener} 进行响应。
     *
     * @param msg 收到的消息
     * @return 如果消息已被处理则返回 true，否则返回 false
     */
    boolean dispatchMessage(Message msg);
}
