// Stand-in for the MobSMS SDK: keeps the code it sent to each number and checks the one submitted against it.
package cn.smssdk;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SMSSDK {
    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;
    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;

    private static final List<EventHandler> sHandlers = new CopyOnWriteArrayList<EventHandler>();
    private static final Map<String, String> sCodes = new ConcurrentHashMap<String, String>();
    private static final Random sRandom = new Random();

    public static void initSDK(Context context, String appKey, String appSecret) {
    }

    public static void registerEventHandler(EventHandler handler) {
        if (!sHandlers.contains(handler)) {
            sHandlers.add(handler);
        }
    }

    /**
     * No SMS is sent, unlike the real SDK. A random code padded to four digits (42 becomes "0042")
     * is kept for the number, and success is reported.
     */
    public static void getVerificationCode(String country, String phone) {
        sCodes.put(phone, String.format("%04d", sRandom.nextInt(10000)));
        afterEvent(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, true);
    }

    /**
     * Checked against that stored code, not by the SDK's server.
     */
    public static void submitVerificationCode(String country, String phone, String code) {
        if (code != null && code.equals(sCodes.get(phone))) {
            HashMap<String, Object> data = new HashMap<String, Object>();
            data.put("country", country);
            data.put("phone", phone);
            afterEvent(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, data);
        } else {
            afterEvent(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR,
                    new Throwable("{\"status\":468,\"description\":\"wrong verification code\"}"));
        }
    }

    public static String lastCode(String phone) {
        return sCodes.get(phone);
    }

    private static void afterEvent(final int event, final int result, final Object data) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (EventHandler handler : sHandlers) {
                    handler.afterEvent(event, result, data);
                }
            }
        }).start();
    }
}
