/*
 * Static helpers for account requests, network checks, the header login view, language setup and
 * opening the PDF reader. Most server calls build a HashMap with an action name and v=2, wrap it
 * in an HttpRequestInfo for TelroFenDefines.HttpUrl_EBook with the caller's listener, and append
 * it to the shared HttpRequestThread queue, so results reach the caller only through that
 * listener. Passwords and verify codes go through StringUtil.cvtStringToMD5 before being sent. The
 * logged-in User is shared through DataStoreOpt under USER_KEY: loadUser builds and stores it,
 * also as JSON in shared preferences, and updateLogin reads it back.
 */
package com.telrofen.xtmedic.Util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.gallabex.cmnobject.bll.func.SharedPrefsUtil;
import com.gallabex.cmnobject.bll.func.StringUtil;
import com.gallabex.cmnobject.bll.http.HttpDownLoadInfo;
import com.gallabex.cmnobject.bll.http.HttpDownLoadThread;
import com.gallabex.cmnobject.bll.http.HttpRequestInfo;
import com.gallabex.cmnobject.bll.http.HttpRequestThread;
import com.gallabex.cmnobject.bll.http.IHttpDownLoadListener;
import com.gallabex.cmnobject.bll.http.IHttpRequestListener;
import com.gallabex.cmnobject.ui.CmnUi;
import com.telrofen.xtmedic.R;
import com.telrofen.xtmedic.activity.Account.LoginActivity;
import com.telrofen.xtmedic.activity.pdf.PdfReadActivity;
import com.telrofen.xtmedic.base.AppDefines;
import com.telrofen.xtmedic.base.TelroFenDefines;
import com.telrofen.xtmedic.vo.Account.MyDirectInfo;
import com.telrofen.xtmedic.vo.Account.User;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Medic方法集合
 */
public class UtilMedic {

    /**
     * Shared by every imageDownLoad call: each call replaces it with a new ask dialog, and a
     * handler dismisses whichever dialog is stored here when its message arrives, so with
     * overlapping calls only the latest dialog is reachable.
     */
    static Dialog dialog = null;

    /**
     * 检查手机号码是否已经注册
     * 
     * @param phoneNum
     */
    public static void checkIsRegister(String phoneNum,
            IHttpRequestListener mIsRegisterCallBack) {
        // Asks the e-book endpoint whether phoneNum is already a user name; the request runs on
        // the queue thread and the answer goes only to mIsRegisterCallBack.
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("action", "get_is_register");
        param.put("v", "2");
        param.put("user_name", phoneNum);
        HttpRequestInfo httpRequestInfo = new HttpRequestInfo(TelroFenDefines.HttpUrl_EBook, param, mIsRegisterCallBack);
        HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
    }

    /**
     * 判断是否是合法的手机号码
     *
     * @param src
     * @return
     */
    public static boolean isPhoneNumber(String src) {
        // The mobile form is tried first and must match the whole string: "13000000000" passes (1,
        // then 3, then nine digits), while a 12-digit string or one starting "12" fails.
        String telRegex = "[1][358]\\d{9}";// "[1]"代表第1位为数字1，"[358]"代表第二位可以为3、5、8中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。
        boolean result = false;
        // Null or empty input returns false before any regex runs, so raw field text can be passed
        // in.
        if (TextUtils.isEmpty(src)) {
            result = false;
        } else {
            result = src.matches(telRegex);
            // 不匹配手机号码匹配（座机号码）
            if(!result){
                // Landline fallback: 0, two or three digits, a hyphen, then seven or eight digits,
                // so "010-00000000" matches (0, "10", "-", eight digits) but "01000000000" without
                // the hyphen does not.
                String phone ="0\\d{2,3}-\\d{7,8}";
                Pattern p = Pattern.compile(phone);
                Matcher m = p.matcher(src);

                result = m.matches();
            }

        }
        return result;
    }

    /**
     * 注册或找回密码
     * 
     * @param phoneNum
     * @param password
     * @param mRegisterCallBack
     */
    public static void registerOrFindPassowrd(String phoneNum,
            String password, IHttpRequestListener mRegisterCallBack,String done) {
        HashMap<String, String> param = new HashMap<String, String>();
        // done selects the request: "0" sends reset_user_pwd keyed by user_name, "1" sends
        // set_user_info with done and user_id; for null, empty or any other value neither branch
        // runs and only v and the password are sent.
        if (!TextUtils.isEmpty(done) && done.equals("0")) {
            param.put("action", "reset_user_pwd");
            param.put("user_name", phoneNum);
            // Math.random() gives a double in [0, 1), sent as its string form.
            param.put("verify", "" + Math.random());
        } else if (!TextUtils.isEmpty(done) && done.equals("1")) {
            param.put("action", "set_user_info");
            param.put("done", done);
            param.put("user_id", phoneNum);
        }
        // Added after either branch, so the password always goes through StringUtil.cvtStringToMD5
        // before sending.
        param.put("v", "2");
        param.put("password", StringUtil.cvtStringToMD5(password));
        HttpRequestInfo httpRequestInfo = new HttpRequestInfo(TelroFenDefines.HttpUrl_EBook, param, mRegisterCallBack);
        HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
    }

    /**
     * 发送验证码
     * 
     * @param phoneNum
     * @param verify
     * @param verifyCallBack
     */
    public static void sendVerifyCode(String phoneNum, String verify,
            IHttpRequestListener verifyCallBack) {
        // The verify code passes through the same cvtStringToMD5 step as passwords and is sent
        // with the phone number as user_name.
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("action", "set_verify_code");
        param.put("v", "2");
        param.put("user_name", phoneNum);
        param.put("verify", StringUtil.cvtStringToMD5(verify));
        HttpRequestInfo httpRequestInfo = new HttpRequestInfo(TelroFenDefines.HttpUrl_EBook, param, verifyCallBack);
        HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
    }

    /**
     * 更新登录状态
     * 
     * @param mTvLogin
     * @param mIvLogin
     * @param context
     * @param mIconDownLoadCallback
     */

    public static User updateLogin(TextView mTvLogin, ImageView mIvLogin,
            Context context, IHttpDownLoadListener mIconDownLoadCallback) {

        // Reads the User that loadUser stored or the application restored at start; null means
        // nobody is logged in, and that same object, null included, is returned.
        User mUser = (User) DataStoreOpt.getInstance().getDataStore(
                TelroFenDefines.USER_KEY);
        if (mUser != null) { // 登录成功
            String nickname = mUser.getNickname();
            // Falls back to the username when the nickname is null or empty.
            if (TextUtils.isEmpty(nickname)) {
                mTvLogin.setText(mUser.getUsername()); // 设置用户名
            } else {
                mTvLogin.setText(nickname);
            }

            String headPath = mUser.getHead_path();
            File file = null;
            if (!TextUtils.isEmpty(headPath)) {
                file = new File(headPath);
            }
            // file is only built for a non-empty headPath, and && stops before file.exists() when
            // the path is empty, so the null file is never touched.
            if (!TextUtils.isEmpty(headPath) && file.exists()) {
                mIvLogin.setImageBitmap(BitmapFactory.decodeFile(headPath));
            } else if (!TextUtils.isEmpty(headPath)
                    && headPath.contains("/")) {
                // A path with a slash but no local file is treated as a URL: its last segment
                // becomes the cache name, e.g. ".../img/a1.png" gives Const_Cache_Dir + "a1.png".
                // The download is queued and mIvLogin is left unchanged here; only
                // mIconDownLoadCallback sees the result.
                String mIconPath = TelroFenDefines.Const_Cache_Dir
                        + mUser.getHead_path().split("/")[mUser.getHead_path()
                                .split("/").length - 1];
                HttpDownLoadInfo httpDownLoadInfo = new HttpDownLoadInfo(headPath,
                        mIconPath, mIconDownLoadCallback);
                HttpDownLoadThread.getInstance().appendQueue(httpDownLoadInfo);
            } else {
                // A non-empty path with no slash that is not an existing file also ends here and
                // gets the default icon.
                mIvLogin.setImageBitmap(BitmapFactory.decodeResource(
                        context.getResources(), R.drawable.ic_account_user));
            }

        } else {
            mTvLogin.setText(context.getResources().getString(
                    R.string.account_login));
            mIvLogin.setImageBitmap(BitmapFactory.decodeResource(
                    context.getResources(), R.drawable.ic_account_user));
        }
        return mUser ;
    }

    /**
     * 下载图片 加入了Dialog判断
     * 
     * @param mFileUrl
     * @param mIconPath
     * @param mIconDownLoadCallback
     */
    public static void imageDownLoad(String mFileUrl, String mIconPath,
            final IHttpDownLoadListener mIconDownLoadCallback, Context context) {
        // new Handler() binds to the calling thread's Looper, so this method has to run on a
        // thread that has one, such as the UI thread.
        Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Whatever message the dialog posts, the dialog held in the static field is
                // dismissed first.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                switch (msg.what) {
                case 0:

                    break;

                case 1:

                    break;
                }
            };
        };

        // The dialog is built on every call, even when it will not be shown, and replaces the
        // static field.
        dialog = CmnUi.createNormalAskDialog(context, handler,
                context.getString(R.string.account_gprs_stop_download_message),
                context.getString(R.string.account_gprs_stop_downlaod_continue),
                context.getString(R.string.account_gprs_stop_downlaod_cancel));
        // downloadSwitch defaults to false, so without that setting the download is always queued.
        // When it is true and mobile data is connected, the dialog is shown and the method returns
        // without queuing anything; a Wi-Fi connection alone does not hold the download back.
        boolean mStopDownLoadSwitch = SharedPrefsUtil.getValue(context,
                "downloadSwitch", false);
        if (mStopDownLoadSwitch) {
            boolean mobileNetActive = isPhoneNetActive(context);
            if (mobileNetActive) { // 判断网络环境
                dialog.show();
                return;
            }
        }
        HttpDownLoadInfo httpDownLoadInfo = new HttpDownLoadInfo(mFileUrl, mIconPath,
                mIconDownLoadCallback);
        HttpDownLoadThread.getInstance().appendQueue(httpDownLoadInfo);
    }

    /**
     * 判断移动网络是否已连接
     * 
     * @param icontext
     * @return
     */
    public static boolean isPhoneNetActive(Context icontext) {
        boolean mNetWorkActiv = false;
        ConnectivityManager connectivity = (ConnectivityManager) icontext
                .getApplicationContext().getSystemService(
                        Context.CONNECTIVITY_SERVICE);
        // Returns false when the service or the network list is null.
        if (connectivity != null) {
            NetworkInfo info[] = connectivity.getAllNetworkInfo();
            if (info != null) {
                // Stops at the first network that is both TYPE_MOBILE and connected; a connected
                // Wi-Fi network alone leaves the result false.
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getType() == ConnectivityManager.TYPE_MOBILE
                            && info[i].isConnected()) {
                        mNetWorkActiv = true;
                        break;
                    }
                }
            }
        }
        return mNetWorkActiv;
    }

    /**
     * 判断是否打开网络连接
     * 
     * @param context
     * @return
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // A missing connectivity service counts as no network.
        if (connectivityManager == null) {
            return false;
        } else {
            NetworkInfo[] networkInfo = connectivityManager
                    .getAllNetworkInfo();

            if (networkInfo != null && networkInfo.length > 0) {
                // Returns true at the first network in the CONNECTED state, whatever its type;
                // each network checked up to then is printed to standard output with its state and
                // type name.
                for (int i = 0; i < networkInfo.length; i++) {
                    System.out.println(i + "===状态===" + networkInfo[i].getState());
                    System.out.println(i + "===类型===" + networkInfo[i].getTypeName());
                    if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 根据包跳转登录
     * 
     * @param context
     */
    public static void goToLogin(Activity context) {
        Intent mIntent = null;
        // When APP_KEY equals APP_FOREIGN no intent is made, so the null check below skips the
        // start and the call does nothing.
        if (AppDefines.APP_KEY.equals(TelroFenDefines.APP_FOREIGN)) { // 网校版
        } else {
            mIntent = new Intent(context, LoginActivity.class);
        }
        if (mIntent != null && context instanceof Activity) { // 网校版没有登录界面
            // Request code 4 is what the calling activity's onActivityResult receives when
            // LoginActivity finishes.
            context.startActivityForResult(mIntent, 4);
        }
    }

    /**
     * 登录
     * 
     * @param mLoginCallBack
     */
    public static void login(final String userName, String passWord,
            IHttpRequestListener mLoginCallBack) {
        // Sends userName as user_id together with the password passed through cvtStringToMD5; the
        // raw response goes only to mLoginCallBack.
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("action", "login");
        param.put("v", "2");
        param.put("user_id", userName);
        param.put("password", StringUtil.cvtStringToMD5(passWord));
        HttpRequestInfo httpRequestInfo = new HttpRequestInfo(TelroFenDefines.HttpUrl_EBook, param, mLoginCallBack);
        HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
    }

    /**
     * 登录公共方法
     * 
     * @return
     */
    public static User loadUser(String content, Context context) {
        // Parses the server's user JSON into a new User, merges in subject and topic choices saved
        // on the device, stores the result and returns it. Any exception, such as bad JSON or a
        // missing required field, is printed and the partly filled User is returned; if it happens
        // before the storage steps, neither preferences nor the data store change.
        User user = new User();
        try {
            Gson gson = new Gson();
            // Defaults are empty strings, so an unset preference reads as empty rather than null.
            String muserSubjectId = SharedPrefsUtil.getValue(context, "sharedpreferences_subject_id", "");
            String mUserTopicsId = SharedPrefsUtil.getValue(context, "sharedpreferences_topics_id", "");
            String mUserTopicsName = SharedPrefsUtil.getValue(context, "sharedpreferences_topics_title", "");
            // Starts from a fresh User's own value and is replaced only when the JSON has subject.
            String subjectId = user.getInterestedSubjectId();
            String topicsId= "";
            String topicsName="";
            // Malformed content throws JSONException here and jumps straight to the catch.
            JSONObject contentObject = new JSONObject(content);

            if (contentObject.has("head_path")) {
                user.setHead_path(contentObject.getString("head_path"));
            }
            if (contentObject.has("groupid")) {
                user.setGroupid(contentObject.getString("groupid"));
            }
            if (contentObject.has("id")) {
                user.setId(contentObject.getInt("id"));
            }
            if (contentObject.has("nickname")) {
                user.setNickname(contentObject.getString("nickname"));
            }
            if (contentObject.has("username")) {
                user.setUsername(contentObject.getString("username"));
            }

            // The saved choice wins when it is non-empty and differs from the server's: saved "5"
            // with server "3" keeps "5"; an empty saved value keeps the server's value, or the
            // start value if the JSON has no subject.
            if (contentObject.has("subject")) {
                subjectId = contentObject.getString("subject");
            }
            // 判断服务器是否返回了 subject_id
            if (!TextUtils.isEmpty(muserSubjectId) && !muserSubjectId.equals(subjectId)) {
                user.setInterestedSubjectId(muserSubjectId);
            }else{
                user.setInterestedSubjectId(subjectId);
            }

            // Same rule for the topic id; topicsId stays "" when the JSON has no topic.
            if (contentObject.has("topic")) {
                topicsId = contentObject.getString("topic");
            }
            // 判断服务器是否返回了 topics_id
            if (!TextUtils.isEmpty(mUserTopicsId) && !mUserTopicsId.equals(topicsId)) {
                user.setTopicsId(mUserTopicsId);
            }else{
                user.setTopicsId(topicsId);
            }

            // Same rule for the topic title; topicsName stays "" when the JSON has no topicName.
            if (contentObject.has("topicName")) {
                topicsName = contentObject.getString("topicName");
            }
            // 判断服务器是否返回了 topics_Title
            if (!TextUtils.isEmpty(mUserTopicsName) && !mUserTopicsName.equals(topicsName)) {
                user.setTopicsTitle(mUserTopicsName);
            }else{
                user.setTopicsTitle(topicsName);
            }

            // 保存页面对应的 subjectName
            user.setInterestedSubjectTitle(SharedPrefsUtil.getValue(context, "sharedpreferences_subject_title", ""));

            // The subject title above comes only from preferences. Direct-list entries are
            // collected here; when the key is absent the list stays empty.
            List<MyDirectInfo> directInfoList = new ArrayList<>();
            if (!contentObject.has("userDirectList")) {
                user.setUserDirectList(directInfoList);
            }else{
                JSONArray array = contentObject.getJSONArray("userDirectList");
                for (int i = 0; i < array.length(); i++) {
                    MyDirectInfo myDirectInfo = new MyDirectInfo();
                    // Only the first entry sets the user's subjectid and both subject names;
                    // getString throws if any is missing, and a non-object element makes
                    // optJSONObject return null, so either case aborts the whole load into the
                    // catch.
                    if(i==0){
                        user.setSubjectid(array.optJSONObject(i).getString("subjectid"));
                        user.setSubjectname_zh(array.optJSONObject(i).getString("subjectname_zh"));
                        user.setSubjectname_en(array.optJSONObject(i).getString("subjectname_en"));
                    }

                    // resdirectid is required for every entry, since getInt throws otherwise,
                    // while both names are optional and default to "".
                    myDirectInfo.setResdirectid(array.optJSONObject(i).getInt("resdirectid"));
                    String resdirectname_zh="";
                    String resdirectname_en="";
                    if(array.optJSONObject(i).has("resdirectname_zh")){
                        resdirectname_zh=array.optJSONObject(i).getString("resdirectname_zh");
                    }

                    if(array.optJSONObject(i).has("resdirectname_en")){
                        resdirectname_en=array.optJSONObject(i).getString("resdirectname_en");
                    }

                    // An entry is kept only when both names are non-empty, so an entry with only
                    // resdirectname_zh is dropped even though its id was read.
                    if(!TextUtils.isEmpty(resdirectname_zh)&&!TextUtils.isEmpty(resdirectname_en)){
                        myDirectInfo.setResdirectname_en(resdirectname_en);
                        myDirectInfo.setResdirectname_zh(resdirectname_zh);
                        directInfoList.add(myDirectInfo);
                    }

                }
            }

            user.setUserDirectList(directInfoList);
            // Stored twice: as Gson JSON under SharedPreferences_user, which XtmApplication reads
            // back at the next start, and in the in-memory USER_KEY store read by updateLogin.
            SharedPrefsUtil.putValue(context, "SharedPreferences_user",
                    gson.toJson(user));
            DataStoreOpt.getInstance().updateDataStore(
                    TelroFenDefines.USER_KEY, user);
            // 上传用户数据到网校
            if (AppDefines.APP_KEY.equals(TelroFenDefines.APP_FOREIGN)
                    && !TextUtils.isEmpty(subjectId)
                    && !muserSubjectId.equals(subjectId)) {
                // Runs only for the APP_FOREIGN build when subjectId is non-empty and differs from
                // the saved subject; it sends the merged values, so the saved subject is sent when
                // one is set.
                updateUserTopic("" + user.getId(), user.getInterestedSubjectId(), user.getTopicsId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return user;
    }

    // 上传用户信息到网校
    private static void updateUserTopic(String userId, String subjectId, String topicId) {
        // Posts user id, subject and topic to updateClientUser.do under XTF_URL with a listener
        // whose two methods are empty, so the outcome is not used.
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("userid", userId);
        param.put("subject", subjectId);
        param.put("topic", topicId);
        HttpRequestInfo httpRequestInfo = new HttpRequestInfo(AppDefines.XTF_URL + "updateClientUser.do", param, new IHttpRequestListener() {
            @Override
            public void onSuccess(String value) {
            }

            @Override
            public void onFailure(String value) {
            }
        });
        HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
    }

    @SuppressWarnings("deprecation")
    public static void setLanguage(String language, Context context) {
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        // Picks English or Chinese by matching the two language constants; any other value falls
        // back to Locale.getDefault(). A null language throws on equals.
        if (language.equals(TelroFenDefines.LANGUAGE_ENGISH)) {
            config.locale = Locale.ENGLISH;
        } else if (language.equals(TelroFenDefines.LANGUAGE_CHINESE)) {
            config.locale = Locale.CHINESE;
        } else {
            config.locale = Locale.getDefault();
        }

        // 设置成功
        DataStoreOpt.getInstance().updateDataStore(TelroFenDefines.LOGIN_SUCCESS_ACCOUNT, "true");
        // Both login flags are set to "true" on every call, before the new locale is applied.
        DataStoreOpt.getInstance().updateDataStore(TelroFenDefines.LOGIN_SUCCESS_RESOURCE, "true");
        // updateConfiguration changes these Resources in place, so strings loaded after this call
        // use the new locale, while text already set on views stays as it was.
        resources.updateConfiguration(config, dm);

    }

    /**
     * 跳转pdf阅读器
     * @param path
     * @param title
     * @param context
     */
    public static void jumpPdf(String path, String title, Context context) {
        // Starts the reader with the path and title as extras; nothing here checks that the file
        // at path exists.
        Intent intent = new Intent();
        intent.setClass(context, PdfReadActivity.class);
        intent.putExtra("filepath", path);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }
}
