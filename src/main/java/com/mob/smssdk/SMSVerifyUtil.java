/*
 * Wraps SMSSDK phone verification for +86 numbers and turns its asynchronous results into Handler
 * messages. A single shared instance holds one EventHandler. initSdk stores the caller's Handler,
 * initializes the SDK and registers that EventHandler, so it must run before getSMS or virifySMS.
 * Results arrive as messages whose what is one of the four Handler_ constants, and on failure obj
 * holds the server's description text.
 */
package com.mob.smssdk;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import org.json.JSONException;
import org.json.JSONObject;

/***
 *SMS验证码的工具类；在网页上申请对应的应用ID和对应的密钥才能正常使用
 */
public class SMSVerifyUtil {
    private final String CountryCode = "+86";
    private static SMSVerifyUtil sInstance=null;
    private EventHandler mEventHandler;
    public static final int Handler_GetSMSCode_Success = 0x1601;
    public static final int Handler_GetSMSCode_Failure = 0x1602;
    public static final int Handler_VerifySMSCode_Success = 0x1603;
    public static final int Handler_VerifySMSCode_Failure = 0x1604;

    /**
     * initSdk must set this before any SDK event arrives, since afterEvent sends to it without a
     * null check.
     */
    Handler mHandler=null;

    private SMSVerifyUtil(){
        mEventHandler=new EventHandler(){
            @Override
            public void afterEvent(int event, int result, Object data) {
                // Results other than RESULT_COMPLETE and RESULT_ERROR, and events other than
                // getting or submitting a code, send no message.
                if(result==SMSSDK.RESULT_COMPLETE){
                    if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {    //确认验证码成功
                        mHandler.sendEmptyMessage(Handler_VerifySMSCode_Success);
                    }else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) { //获取验证码成功
                        mHandler.sendEmptyMessage(Handler_GetSMSCode_Success);
                    }
                }else if(result==SMSSDK.RESULT_ERROR){
                    if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {    //确认验证码失败
                        // On error the SDK data is cast to Throwable and its message is parsed as
                        // JSON; if the message is not JSON, the stack trace is printed and no
                        // failure message is sent.
                        Throwable throwable = (Throwable) data;
                        try {
                            JSONObject obj = new JSONObject(throwable.getMessage());
                            Message msg=new Message();
                            msg.what=Handler_VerifySMSCode_Failure;
                            msg.obj=obj.getString("description");
                            mHandler.sendMessage(msg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) { //获取验证码失败
                        Throwable throwable = (Throwable) data;
                        try {
                            JSONObject obj = new JSONObject(throwable.getMessage());
                            Message msg=new Message();
                            msg.what=Handler_GetSMSCode_Failure;
                            msg.obj=obj.getString("description");
                            mHandler.sendMessage(msg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
    }

    /**
     * Creates the single instance on the first call; later calls return the same object.
     */
    public static SMSVerifyUtil getInstance(){
        if(sInstance==null){
            sInstance=new SMSVerifyUtil();
        }
        return sInstance;
    }

    public void initSdk(Context context, Handler handler, String appKey, String appSecret) {
        mHandler=handler;
        SMSSDK.initSDK(context, appKey, appSecret);
        SMSSDK.registerEventHandler(mEventHandler);//注册短信回调
    }

    public void getSMS(String phone) {
        SMSSDK.getVerificationCode(CountryCode, phone);
    }

    public void virifySMS(String phone, String code) {
        SMSSDK.submitVerificationCode(CountryCode, phone, code);//提交验证码
    }

}
