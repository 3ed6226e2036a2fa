/*
 * Routes Android messages to per-type listeners. registerListeners maps each what to a
 * MessageListener and registers this object's handler with MessageProxy, and that handler calls
 * back into dispatchMessage. dispatchMessage gives the subclass's onMessage the first look, then
 * falls back to the listener, or pushes a copy through a Subject when one is mapped for that what.
 * clearRegistrations disposes the subscriptions and unregisters every listener's what from
 * MessageProxy, so it pairs with registerListeners.
 */
package common.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.Pair;
import android.util.Log;
import android.util.SparseArray;

import cn.velmeria.common.torvedor.utils.MessageProxy;

import java.util.List;

/**
 * 通用的消息处理抽象类，封装了消息注册、取消注册、分发等通用逻辑。
 * <p>
 * 继承该类的组件只需关注：
 * <ul>
 *   <li>{@link #onMessage(Message)} 中优先处理的消息</li>
 *   <li>通过 {@link #registerListeners(List)} 注册的消息监听器</li>
 * </ul>
 */
public abstract class BaseMessageActor implements MessageHost {
    /**
     * The constructor replaces this handler. The replacement uses the looper of the thread that
     * runs the constructor, so that thread must have one.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    // 存储消息类型 -> 监听器的映射
    private SparseArray<MessageListener> listeners = new SparseArray<>();

    // 存储消息类型 -> 订阅者的映射
    private SparseArray<io.reactivex.subjects.Subject<Message>> observers = new SparseArray<>();

    // 存储消息类型 -> 订阅句柄的映射（用于取消订阅）
    private SparseArray<io.reactivex.disposables.Disposable> disposables = new SparseArray<>();

    private String tag = "MessageActor";

    public BaseMessageActor() {
        // 以 dispatchMessage 作为消息回调分发入口
        handler = new Handler(this::dispatchMessage);
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    public void registerListeners(List<Pair<Integer, MessageListener>> keys) {
        for (Pair<Integer, MessageListener> pair : keys) {
            // 将消息类型与监听器的映射关系缓存到 SparseArray
            listeners.put(pair.first, pair.second);

            // 向全局消息代理注册消息监听，所有注册的 what 均通过 handler 回调到 dispatchMessage
            MessageProxy.register(pair.first, handler);
        }
    }

    @Override
    public void clearRegistrations() {
        // 取消所有订阅
        for (int i = 0; i < disposables.size(); i++) {
            disposables.valueAt(i).dispose();
        }

        // 取消所有全局消息注册
        for (int i = 0, len = listeners.size(); i < len; i++) {
            MessageProxy.unregister(listeners.keyAt(i), handler);
        }
    }

    @Override
    public boolean dispatchMessage(Message msg) {
        // 优先交由子类处理
        if (onMessage(msg)) {
            return true;
        }

        MessageListener listener = listeners.get(msg.what);
        if (listener == null) {
            // Returning false lets the Handler fall through to its own handleMessage.
            return false;
        }

        try {
            io.reactivex.subjects.Subject<Message> observer = observers.get(msg.what);
            if (observer == null) {
                listener.handle(msg);
            } else {
                // Message.obtain copies the message because the looper recycles the original once
                // dispatch returns, while a subscriber may read it later.
                observer.onNext(Message.obtain(msg));
            }
        } catch (Throwable e) {
            // A failing listener is only logged; the method still returns true, so the message
            // counts as handled.
            Log.e(tag, "listener failed for what=" + msg.what, e);
        }
        return true;
    }

    /**
     * 所有消息先交由此方法处理；返回 false 时再查找通过 {@link #registerListeners(List)} 注册的监听器。
     *
     * @param msg 收到的消息
     * @return 如果消息已被处理则返回 true，否则返回 false
     */
    public abstract boolean onMessage(Message msg);
}
