/*
 * Routes incoming responses by name to public static handler methods taking (int, String), found
 * by reflection in register and keyed by method name alone. invoke looks up the handler, applies
 * an optional per-name rate limit installed by initQuotas, then runs void handlers on the executor
 * given at registration and runs boolean handlers synchronously for their result. Calls that go
 * over a quota are dropped and kept in a bounded queue of at most 50. register must run before
 * invoke can find a name. The maps are shared static state.
 */
package cn.velmeria.common.torvedor.utils;

import cn.velmeria.common.torvedor.config.configtable.Quota;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.debug.DebugConfig;
import cn.velmeria.lmkit.utils.Combo3;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;

public class PpcpResponseMapper {

    /**
     * Keyed by method name; V1 is the window in milliseconds, V2 the call count and V3 the
     * timestamps of the last V2 calls.
     */
    private static Map<String, Combo3<Integer, Integer, Deque<Long>>> sSecurityQueue = new HashMap<>();
    private static Queue<Combo3<String, Integer, String>> sDiscardQueue = new LinkedBlockingQueue<>(50);
    /**
     * One entry per method name, so a later registration of the same name from another class
     * overwrites the earlier one.
     */
    private static Map<String, ResponseObject> sResponseMap = new HashMap<>();

    /**
     * getMethods also returns inherited public methods. The return type is not checked here; it
     * decides sync or async dispatch later.
     */
    public static void register(Class<?> responseClass, ExecutorService executor) {
        Method[] responseMethods = responseClass.getMethods();
        for (Method method : responseMethods) {
            int modifiers = method.getModifiers();
            if (Modifier.isStatic(modifiers) && Modifier.isPublic(modifiers)) {
                Class<?>[] parameterTypes = method.getParameterTypes();
                if (parameterTypes.length == 2 && parameterTypes[0] == Integer.TYPE && parameterTypes[1] == String.class) {
                    String methodName = method.getName();
                    if (DebugConfig.isEnabled()) {
                        AppLogger.v("REG response method: " + responseClass.getSimpleName() + "."
                                + methodName, false);
                    }
                    sResponseMap.put(methodName, new ResponseObject(methodName, responseClass, executor));
                }
            }
        }

        if (DebugConfig.isEnabled()) {
            AppLogger.d("--------------------------（#￣▽￣#） --------------------------", false);
        }
    }

    public static void initQuotas(List<Quota> quotaList) {
        for (Quota quota : quotaList) {
            // Names that already have a quota are skipped, so calling this again keeps their
            // existing limits and history.
            if (sSecurityQueue.containsKey(quota.getName())) {
                continue;
            }
            // The deque is prefilled with count zeros, so the first calls are compared against
            // time 0 and always pass.
            List<Long> tempList = new ArrayList<>();
            for (int i = 0; i < quota.getCount(); i++) {
                tempList.add(0L);
            }
            Combo3<Integer, Integer, Deque<Long>> combo3 = new Combo3<>(quota.getDuration(), quota.getCount(), new ArrayDeque<>(tempList));
            sSecurityQueue.put(quota.getName(), combo3);
            if (DebugConfig.isEnabled()) {
                AppLogger.d("REG response quota: " + quota.getName() + ":" + quota.getCount() + ":" + quota.getDuration(), false);
            }
        }
    }

    /**
     * Returns false for an unknown name, a rate-limited call, a missing method, or a failing or
     * false synchronous handler, and true once a void handler is queued.
     */
    public static boolean invoke(int recvTag, String methodName, String js) {
        if (sResponseMap.containsKey(methodName)) {
            boolean allMethodCanUse = true;
            try {
                if (sSecurityQueue.containsKey(methodName)) {
                    Combo3<Integer, Integer, Deque<Long>> quotaCombo = sSecurityQueue.get(methodName);
                    int quotaDuration = quotaCombo.getV1();
                    int quotaCount = quotaCombo.getV2();
                    Deque<Long> methodCallTime = quotaCombo.getV3();

                    // The check compares the new call against the call quotaCount steps back. With
                    // count 3, duration 1000 and deque [5000,5100,5200], a call at 5300 gives a
                    // difference of 5300 - 5000 = 300, which is under 1000, so the call is
                    // discarded.
                    methodCallTime.addLast(System.currentTimeMillis());
                    if (methodCallTime.size() >= quotaCount &&
                            (methodCallTime.getLast() - methodCallTime.getFirst()) < quotaDuration) {
                        allMethodCanUse = false;

                        AppLogger.e("DISCARD response method: " + methodName + ", json = " + js, false);

                        // keep only the most recent discarded responses once the queue is full
                        Combo3<String, Integer, String> discarded = new Combo3<>(methodName, recvTag, js);
                        if (!sDiscardQueue.offer(discarded)) {
                            sDiscardQueue.poll();
                            sDiscardQueue.offer(discarded);
                        }
                        int size = sDiscardQueue.size();
                    }
                    // The oldest entry is dropped whether or not the call was discarded, so the
                    // deque stays at quotaCount and discarded calls still count toward the window.
                    methodCallTime.removeFirst();
                }

                return allMethodCanUse ? sResponseMap.get(methodName).invoke(recvTag, js) : false;
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            if (DebugConfig.isEnabled()) {
                AppLogger.d("MISS response method: " + methodName, false);
            }
            return false;
        }
    }

    /**
     * Holds only the name, class and executor; the Method is looked up again on every call, so a
     * NoSuchMethodException surfaces only at invoke time.
     */
    private static class ResponseObject {

        private static Class<?>[] sParameterTypes = {Integer.TYPE, String.class};

        private String mMethodName;
        private Class<?> mClass;
        private ExecutorService mExecutor;

        public ResponseObject(String methodName, Class<?> responseClass, ExecutorService executor) {
            mMethodName = methodName;
            mClass = responseClass;
            mExecutor = executor;
        }

        /**
         * A void handler is run asynchronously and reported as true at once; any other return type
         * is run in place.
         */
        public boolean invoke(final int recvTag, final String js) throws NoSuchMethodException {
            Method method = mClass.getMethod(mMethodName, sParameterTypes);
            if (method.getReturnType() == void.class) {
                invokeAsync(recvTag, js);
                return true;
            } else {
                return invokeSync(recvTag, js);
            }
        }

        public void invokeAsync(final int recvTag, final String js) {
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        long current = System.currentTimeMillis();
                        mClass.getMethod(mMethodName, sParameterTypes)
                                .invoke(null, recvTag, js);
                        long delta = System.currentTimeMillis() - current;
                        // Slow handlers are only logged after they finish; nothing is interrupted.
                        if (delta > 200) {
                            AppLogger.e("handler response spent too much time: " +
                                    mMethodName + ", " + delta);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        public boolean invokeSync(final int recvTag, final String js) {
            try {
                long current = System.currentTimeMillis();
                // The result is unboxed as Boolean, so a handler with a non-boolean return type
                // fails here and ends up returning false through the catch.
                boolean result = (Boolean) mClass.getMethod(mMethodName, sParameterTypes)
                        .invoke(null, recvTag, js);
                long delta = System.currentTimeMillis() - current;
                if (delta > 200) {
                    AppLogger.e("handler response spent too much time: " +
                            mMethodName + ", " + delta);
                }
                return result;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }
}
