/*
 * Sets up process-wide state when the app starts, before any screen runs. It copies the app icon
 * to the share image path, starts ShareSDK, registers the app context, then creates the
 * DataStoreOpt stores the rest of the code reads, seeding flags with "true" or "false" strings.
 * The user JSON saved by UtilMedic.loadUser is restored into USER_KEY, then push, the image loader
 * and the saved language are set up. When messages are switched on, the restored user's id becomes
 * the push alias.
 */
package com.telrofen.xtmedic;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.sharesdk.framework.ShareSDK;

import com.google.gson.Gson;
import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.gallabex.cmnobject.bll.func.ContextOpt;
import com.gallabex.cmnobject.bll.func.LogUtil;
import com.gallabex.cmnobject.bll.func.SharedPrefsUtil;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.telrofen.xtmedic.Util.UtilMedic;
import com.telrofen.xtmedic.base.TelroFenDefines;
import com.telrofen.xtmedic.vo.Account.User;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Set;

import org.json.JSONObject;

public class XtmApplication extends Application {

    /**
     * Restored at startup; stays null when no user was saved, which skips the push alias step.
     */
    private User mUser;

    @Override
    public void onCreate() {
        super.onCreate();
        saveShareImage();
        ShareSDK.initSDK(this);
        ContextOpt.getInstance().setAppContext(getApplicationContext());
        String mLoginUser = SharedPrefsUtil.getValue(getApplicationContext(), "SharedPreferences_user", "");
        // Each store is created here before its first update. SELECT_STUDY_DIR_KEY is the only one
        // made with type "ArrayList", and it gets no initial value.
        DataStoreOpt.getInstance().createDataStore("DataStoreId_Key", "Object");
        DataStoreOpt.getInstance().createDataStore(TelroFenDefines.FOLLOW_AWARDS_KEY, "Object");
        DataStoreOpt.getInstance().createDataStore(TelroFenDefines.SELECT_SCIENCE_KEY, "Object");
        DataStoreOpt.getInstance().createDataStore(TelroFenDefines.HAS_MSG, "Object");
        DataStoreOpt.getInstance().updateDataStore(TelroFenDefines.HAS_MSG, "false");
        DataStoreOpt.getInstance().updateDataStore(TelroFenDefines.FOLLOW_AWARDS_KEY, "false");
        DataStoreOpt.getInstance().createDataStore(TelroFenDefines.USER_KEY, "Object");
        DataStoreOpt.getInstance().createDataStore(TelroFenDefines.LOGIN_SUCCESS_ACCOUNT, "Object");
        // Both login flags start as "true"; UtilMedic.setLanguage, called further down, sets them
        // to "true" again.
        DataStoreOpt.getInstance().updateDataStore(TelroFenDefines.LOGIN_SUCCESS_ACCOUNT, "true");
        DataStoreOpt.getInstance().createDataStore(TelroFenDefines.LOGIN_SUCCESS_RESOURCE, "Object");
        DataStoreOpt.getInstance().updateDataStore(TelroFenDefines.LOGIN_SUCCESS_RESOURCE, "true");
        DataStoreOpt.getInstance().createDataStore(TelroFenDefines.SELECT_STUDY_DIR_KEY, "ArrayList");

        DataStoreOpt.getInstance().createDataStore(TelroFenDefines.CHANGER_LANGUAGE_KEY, "Object");
        DataStoreOpt.getInstance().updateDataStore(TelroFenDefines.CHANGER_LANGUAGE_KEY, "false");
        DataStoreOpt.getInstance().createDataStore(TelroFenDefines.CHANGE_LOGIN_SUBJECT_KEY, "Object");
        DataStoreOpt.getInstance().updateDataStore(TelroFenDefines.CHANGE_LOGIN_SUBJECT_KEY, "false");
        try {
            // Parsing with JSONObject first makes an empty or malformed saved string throw, so
            // Gson is skipped and mUser stays null when no user was saved.
            JSONObject jsonObject = new JSONObject(mLoginUser);
            Gson gson = new Gson();
            mUser = gson.fromJson(mLoginUser, User.class);
            DataStoreOpt.getInstance().updateDataStore(TelroFenDefines.USER_KEY, mUser);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Debug logging is off before init; whether pushes are delivered is decided further down
        // by msgSwitch.
        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);

        // 初始化 imageload
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .memoryCacheExtraOptions(480, 800) // default = device screen
                                                   // dimensions 解码图像的大尺寸,定义最大的尺寸内存缓存
                .threadPoolSize(3) // default 设置线程的数量池
                .threadPriority(Thread.NORM_PRIORITY - 2) // default
                                                             // 设置当前线程的优先级
                .denyCacheImageMultipleSizesInMemory()
                // 当同一个Uri获取不同大小的图片，缓存到内存时，只缓存一个。默认会缓存多个不同的大小的相同图片
                .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
                // 设置可用的RAM内存的缓存使用
                .memoryCacheSize(2 * 1024 * 1024)
                // 设置内存缓存的最大容量
                .discCacheSize(50 * 1024 * 1024)
                // 设置在存储卡的最大缓存大小
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                // 设置缓存文件的名字
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                // 设置图片下载和显示的工作队列排序
                .discCacheFileCount(100) // 缓存的文件数量
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .imageDownloader(new BaseImageDownloader(this, 5 * 1000, 30 * 1000))
                // 超时时间
                .writeDebugLogs()
                .build();
        // The loader uses 2*1024*1024 = 2 MB of memory cache and 50*1024*1024 = 50 MB, at most 100
        // files, on disk, 3 threads, newest request first (LIFO), and 5 s connect and 30 s read
        // timeouts.
        ImageLoader.getInstance().init(config);

        String language = SharedPrefsUtil.getValue(this, "LANGUAGE_user", "");
        // On first run no language is saved, so LANGUAGE_SYSTEM is stored; the value is then read
        // again so setLanguage gets the stored value rather than the empty one.
        if (TextUtils.isEmpty(language)) {
            SharedPrefsUtil.putValue(this, "LANGUAGE_user", TelroFenDefines.LANGUAGE_SYSTEM);
        }

        UtilMedic.setLanguage(SharedPrefsUtil.getValue(this, "LANGUAGE_user", ""), this);
        // msgSwitch defaults to false, so push stays stopped until the setting is turned on.
        boolean mMsgSwitch = SharedPrefsUtil.getValue(getApplicationContext(), "msgSwitch", false);
        if (mMsgSwitch) {
            JPushInterface.resumePush(getApplicationContext());
            if (mUser != null) {
                // The alias is the user id as a string, e.g. id 42 gives "42"; the callback only
                // logs the response code.
                JPushInterface.setAlias(this, "" + mUser.getId(), new TagAliasCallback() {
                    @Override
                    public void gotResult(int responseCode, String alias, Set<String> tags) {
                        LogUtil.logI("I" + responseCode);
                    }
                });
            }
        } else {
            JPushInterface.stopPush(getApplicationContext());
        }

    }

    /**
     * 将Share icon 存入SD
     */
    public void saveShareImage() {
        // Work happens only when the share image file is missing; an existing file at that path is
        // left as it is, whatever it holds.
        try {
            File file = new File(TelroFenDefines.Share_app_img);
            if (!file.exists()) {
                // The cache directory is made first so that createNewFile has a parent directory
                // to create the file in.
                File dirFile = new File(TelroFenDefines.Const_Cache_Dir);
                if (!dirFile.exists()) {
                    dirFile.mkdirs();
                }
                file.createNewFile();
                // The icon is written as PNG, which is lossless, so the quality value 100 has no
                // effect.
                Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.app_icon);
                // A separate /sdcard/Images/ directory is also made; the icon itself goes to
                // Share_app_img.
                File SpicyDirectory = new File("/sdcard/Images/");
                SpicyDirectory.mkdirs();
                FileOutputStream out = new FileOutputStream(file);
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (Exception e) {
            // Any failure, such as missing storage access or an I/O error, is printed and startup
            // continues.
            e.printStackTrace();
        }
    }
}
