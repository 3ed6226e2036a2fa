package cn.velmeria.signin.manager;

import booter.WorkerBooter;

import java.util.HashMap;
import java.util.Map;

/**
 * Sign-in requests to the native client; the replies arrive in SignInResponse under the same
 * names with an "on" prefix.
 */
public class SignInRequest {

    public static void dailySignIn() {
        WorkerBooter.request("dailySignIn", null);
    }

    public static void querySignIn() {
        WorkerBooter.request("querySignIn", null);
    }

    /**
     * 1 turns the daily reminder on, 0 off.
     */
    public static void setAttendRemind(int attendRemind) {
        Map<String, Object> params = new HashMap<>();
        params.put("_attendRemind", attendRemind);
        WorkerBooter.request("setAttendRemind", params);
    }

    public static void getAttendRemind() {
        WorkerBooter.request("getAttendRemind", null);
    }

    public static void cashGiftCoupon() {
        WorkerBooter.request("cashGiftCoupon", null);
    }
}
