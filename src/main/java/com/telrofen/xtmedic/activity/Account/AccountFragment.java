/*
 * Shows the account page, sends taps on its menu rows to other screens, and lets a signed-in user
 * replace the avatar. While no user is loaded, rows that need an account open the login screen;
 * results from the login and settings screens reload the user through UtilMedic.updateLogin. A new
 * avatar comes from the camera, decoded at reduced size, or from the gallery through a square
 * crop. It is written as a PNG to one cache path, shown at once and uploaded with the user id. The
 * upload and avatar-download callbacks post messages to mHandler, which updates the image, shows
 * toasts and stores the user as JSON.
 */
package com.telrofen.xtmedic.activity.Account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.gallabex.cmnobject.bll.func.FileOpt;
import com.gallabex.cmnobject.bll.func.LogUtil;
import com.gallabex.cmnobject.bll.func.SharedPrefsUtil;
import com.gallabex.cmnobject.bll.func.ToastOpt;
import com.gallabex.cmnobject.bll.func.Util;
import com.gallabex.cmnobject.bll.http.IHttpDownLoadListener;
import com.gallabex.cmnobject.bll.http.IHttpPostListener;
import com.gallabex.cmnobject.bll.http.IHttpRequestListener;
import com.gallabex.cmnobject.bll.http.IhttpUpLoadListener;
import com.gallabex.cmnobject.ui.CmnUi;
import com.gallabex.cmnobject.ui.RoundImageView;
import com.gallabex.cmnobject.vo.UploadFileBean;
import com.telrofen.xtmedic.R;
import com.telrofen.xtmedic.Util.UtilMedic;
import com.telrofen.xtmedic.base.BaseFragment;
import com.telrofen.xtmedic.base.TelroFenDefines;
import com.telrofen.xtmedic.vo.Account.User;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类说明：个人中心
 */

public class AccountFragment extends BaseFragment implements View.OnClickListener,IhttpUpLoadListener {
    private RoundImageView mIvLogin;// 头像
    private TextView mTvLogin;// 登录按钮
    /**
     * Signed-in user returned by UtilMedic.updateLogin; null means nobody is logged in, and most
     * menu rows then open the login screen instead of their target.
     */
    private User mUser;
    private String mIconPath;
    /**
     * Static so the static reflushMsg can show the badge from outside an instance; it holds the
     * view bound by the most recent initView.
     */
    private static TextView mTvHasMsg;// 是否有消息
    /**
     * Single fixed file that every avatar change overwrites; both the crop and camera paths save
     * here before uploading, and the upload-success message decodes it again.
     */
    private String mImagePath = TelroFenDefines.Const_Cache_Dir + "Icon.png";// Icon本地路径
    private View mView = null;
    private RelativeLayout mRlMyFocus;// 我的收藏
    private RelativeLayout mRlScienceDir;// 科研目录
    private RelativeLayout mRlMail;// 常用邮件
    private RelativeLayout mRlMyApply;// 我的申请
    private RelativeLayout mRlMsg;// 消息
    private RelativeLayout mRlSetting;// 设置
    private RelativeLayout mRlInterSubject;// 感兴趣主题
    private RelativeLayout mRlMechanism;
    private TextView mTvMyFocus;
    private TextView mTvMyApply;
    private TextView mTvSetting;
    private TextView mTvScanning;
    private TextView mTvInterSubject;
    private TextView mTvMechanism;
    private TextView mTvScienceDir;
    private TextView mTvMail;
    private TextView mTvMsg;
    private LinearLayout mLlLogin;
    private ImageView mIvSetting;
    /**
     * Created on the first avatar tap and reused afterwards, so onClick can dismiss it from any of
     * its three buttons.
     */
    private Dialog mChangerIconDialog;// 更换头像dialog
    /**
     * Set just before the camera starts, because the camera writes to this file and the result
     * intent does not carry the picture.
     */
    private String mUpdateIconCameraPath;// 更换头像从相机获取的照片路径

    /**
     * Request codes must differ so onActivityResult can tell the flows apart; the login screen
     * uses the literal 4, which goToLogin and onActivityResult share.
     */
    private int SETTING_REQUEST_CODE = 2;
    private final int REQUEST_CODE_CAPTURE_CAMEIA = 3;
    private final int REQUEST_CODE_PICK_IMAGE = 20;
    private final int PHOTO_REQUEST_CUT = 21;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is kept across view recreation; it is detached from its previous
        // parent first, since Android refuses to add a view that already has a parent.
        if (mView != null) {
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
        } else {
            mView = inflater.inflate(R.layout.fragment_account, container, false);
        }
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must run first, because initData passes the login text and avatar views it
        // looks up to UtilMedic.updateLogin.
        initView();
        initData();
    }

    private void initData() {
        // Reloads the stored user and fills the login text and avatar; mIconDownLoadCallback
        // receives the avatar download result, which then reaches mHandler.
        mUser = UtilMedic.updateLogin(mTvLogin, mIvLogin, getActivity(),mIconDownLoadCallback);
    }

    /**
     * Looks up every row and label in the cached layout and routes all of their clicks to this
     * fragment's onClick.
     */
    private void initView() {
        mRlMechanism = (RelativeLayout) mView.findViewById(R.id.account_rl_my_mechanism);
        mTvMechanism = (TextView) mView.findViewById(R.id.account_tv_my_mechanism);
        mTvMyApply = (TextView) mView.findViewById(R.id.account_tv_my_apply);
        mRlMyApply = (RelativeLayout) mView.findViewById(R.id.account_rl_my_apply);
        mTvScanning = (TextView) mView.findViewById(R.id.tv_scanning);
        mRlSetting = (RelativeLayout) mView.findViewById(R.id.account_rl_setting);
        mTvSetting = (TextView) mView.findViewById(R.id.account_tv_setting);
        mRlInterSubject = (RelativeLayout) mView.findViewById(R.id.account_rl_Inter_Subject);
        mTvInterSubject = (TextView) mView.findViewById(R.id.account_tv_Inter_Subject);
        mRlMyFocus = (RelativeLayout) mView.findViewById(R.id.account_rl_myFouse);
        mTvMyFocus = (TextView) mView.findViewById(R.id.account_tv_myFouse);
        mRlScienceDir = (RelativeLayout) mView.findViewById(R.id.account_rl_science_dir);
        mRlMail = (RelativeLayout) mView.findViewById(R.id.account_rl_common_mail);
        mRlMsg = (RelativeLayout) mView.findViewById(R.id.account_rl_msg);
        mIvSetting = (ImageView) mView.findViewById(R.id.account_iv_setting);
        mTvLogin = (TextView) mView.findViewById(R.id.account_tv_login);
        mLlLogin = (LinearLayout) mView.findViewById(R.id.account_ll_login);
        mIvLogin = (RoundImageView) mView.findViewById(R.id.account_iv_login);
        mTvHasMsg = (TextView) mView.findViewById(R.id.tv_has_msg);
        mTvScienceDir = (TextView) mView.findViewById(R.id.account_tv_science_dir);
        mTvMail = (TextView) mView.findViewById(R.id.account_tv_common_mail);
        mTvMsg = (TextView) mView.findViewById(R.id.account_tv_msg);

        mRlMyFocus.setOnClickListener(this);
        mRlScienceDir.setOnClickListener(this);
        mRlMail.setOnClickListener(this);
        mRlMsg.setOnClickListener(this);
        mIvSetting.setOnClickListener(this);
        mLlLogin.setOnClickListener(this);
        mRlInterSubject.setOnClickListener(this);
        mRlSetting.setOnClickListener(this);
        mTvScanning.setOnClickListener(this);
        mRlMyApply.setOnClickListener(this);
        mRlMechanism.setOnClickListener(this);
    }

    /**
     * 将更改的头像跟用户信息上传
     *
     * @param bitmap
     * @param filePath
     */
    private void updateData(Bitmap bitmap, String filePath) {
        try {
            CmnUi.showLoadDiadlog(getActivity());
            UploadFileBean bean = new UploadFileBean();
            bean.setUrl(TelroFenDefines.HttpUrl_File + "uploadHeadImg.do");
            bean.setFilePath(filePath);
            // Requires mUser to be loaded, since its id is sent with the file; this fragment is
            // the listener, so the result arrives in its own onSuccess or onFailure below. Any
            // exception here is only printed.
            Util.uploadFile(bean, getActivity(), "" + mUser.getId(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private InputStream Bitmap2IS(Bitmap bm) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        InputStream sbs = new ByteArrayInputStream(baos.toByteArray());
        return sbs;
    }


    private IHttpPostListener mUploadImg = new IHttpPostListener() {
        @Override
        public void onSuccess(String backMsg) {
        }

        @Override
        public void onFailure(String backMsg) {

        }
    };

    @Override
    public void onRightImageViewClicked(View v) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // A logged-out state resets the login label; a logged-in label is left as updateLogin set
        // it.
        if (mUser == null) {
            mTvLogin.setText(getString(R.string.account_login));
        }
        // Every label is reapplied on each resume from the current string resources.
        mTvScienceDir.setText(getString(R.string.account_science_dic));
        mTvMail.setText(getString(R.string.account_common_mail));
        mTvMsg.setText(getString(R.string.account_msg));
        mTvSetting.setText(getString(R.string.account_setting));
        mTvMyFocus.setText(getString(R.string.account_myFouse));
        mTvInterSubject.setText(getString(R.string.account_Interested_subject));
        mTvMyApply.setText(getString(R.string.account_my_apply_title));
        mTvMechanism.setText(getString(R.string.account_my_mechanism_title));
        // The message flag is read as a String from the shared store; only the exact text "true"
        // shows the badge, and null, empty or any other value hides it.
        String hasMsg = (String) DataStoreOpt.getInstance().getDataStore(TelroFenDefines.HAS_MSG);
        if(!TextUtils.isEmpty(hasMsg)&&hasMsg.equals("true")){
            reflushMsg();
        }else{
            mTvHasMsg.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 4 is the login screen; a successful login reloads the user and avatar the same way
        // as a return from settings.
        if (requestCode == 4 && resultCode == Activity.RESULT_OK) {
            mUser = UtilMedic.updateLogin(mTvLogin, mIvLogin, getActivity(), mIconDownLoadCallback);
        } else if (requestCode == SETTING_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            mUser = UtilMedic.updateLogin(mTvLogin, mIvLogin, getActivity(), mIconDownLoadCallback);
        } else if (requestCode == REQUEST_CODE_CAPTURE_CAMEIA && resultCode == Activity.RESULT_OK) {
            // The camera wrote the full photo to mUpdateIconCameraPath; it is decoded near 100
            // pixels, saved to the cache path, shown and uploaded, then the large original is
            // deleted.
            Bitmap bitmap = compressImage(mUpdateIconCameraPath);
            saveBitmap(bitmap);
            mIvLogin.setImageBitmap(bitmap);
            updateData(bitmap, mImagePath);
            FileOpt.deleteFile(new File(mUpdateIconCameraPath));
        } else if (requestCode == REQUEST_CODE_PICK_IMAGE && resultCode == Activity.RESULT_OK) {
            // A picked gallery image is not used directly but sent to the crop screen, whose
            // result comes back under PHOTO_REQUEST_CUT.
            crop(data.getData());
        } else if (requestCode == PHOTO_REQUEST_CUT) {
            if (data != null) {
                // The bitmap is in the "data" extra because crop asks for return-data.
                Bitmap bitmap = data.getParcelableExtra("data");
                if (bitmap != null) {
                    mIvLogin.setImageBitmap(bitmap);
                    saveBitmap(bitmap);
                    updateData(bitmap, mImagePath);
                }
            }
        }
    }

    /**
     * 保存Icon文件
     *
     * @param bitmap
     */
    public void saveBitmap(Bitmap bitmap) {
        // Creates the parent directory if needed and replaces any existing file, so each save
        // leaves exactly the newest avatar at mImagePath.
        File f = new File(mImagePath);
        f.getParentFile().mkdirs();
        // 如果存在怎删除重新创建
        if (f.exists()) {
            f.delete();
        }
        try {
            f.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // If the stream cannot be opened the bitmap is not written, yet callers still upload
            // whatever the path holds.
            return;
        }
        // PNG is lossless, so the quality argument of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
        try {
            fOut.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 压缩高清的图片
     */
    private Bitmap compressImage(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the dimensions into options without allocating pixels; the
        // second decode uses the computed sample size to load a reduced bitmap.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int reqHeight = 100;
        int reqWidth = 100;
        // Derives the subsampling factor from the bounds just read, aiming for roughly 100 by 100.
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        return bitmap;
    }

    // 计算inSampleSize
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            // Calculate ratios of height and width to requested height and width
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    /**
     * 跳转到登录界面
     */
    private void goToLogin() {
        Intent mIntent = new Intent(getActivity(), LoginActivity.class);
        // The login screen's result returns here with code 4, which onActivityResult checks to
        // reload the user.
        startActivityForResult(mIntent, 4);
    }

    @Override
    public void onClick(View v) {
        // Handles both the page rows and the three buttons of the avatar dialog, because
        // fileUploadDialog registers this fragment as their listener.
        switch (v.getId()) {
            case R.id.update_tv_camera:
                // 拍照获取icon
                mChangerIconDialog.dismiss();
                getImageFromCamera();
                break;
            case R.id.update_tv_from_album:
                getImageFromAlbum();
                mChangerIconDialog.dismiss();
                break;
            case R.id.update_tv_cancel:
                mChangerIconDialog.dismiss();
                break;
            case R.id.account_iv_setting: // 设置
                Intent mIntent = new Intent(getActivity(), SettingActivity.class);
                startActivityForResult(mIntent, SETTING_REQUEST_CODE);
                break;
            // The avatar area has two roles: it opens the change-avatar dialog when a user is
            // loaded, and otherwise the login screen.
            case R.id.account_ll_login: // 头像
                if (mUser != null) {
                    fileUploadDialog();
                } else {
                    goToLogin();
                }
                break;
            case R.id.account_rl_myFouse: // 关注课程
                if (mUser == null) {
                    goToLogin();
                    return;
                }
                Intent mFollowIt = new Intent(getActivity(), MyFollowsActivity.class);
                // Started through the host activity rather than the fragment, so its result goes
                // to the activity's onActivityResult and not to this fragment's.
                getActivity().startActivityForResult(mFollowIt, 3);
                break;
            // Interested subjects, like settings, opens without a login check.
            case R.id.account_rl_Inter_Subject:
                Intent mSubjectIt = new Intent(getActivity(), InterestedSubjectActivity.class);
                startActivity(mSubjectIt);
                break;
            case R.id.account_rl_my_apply:
                if (mUser == null) {
                    goToLogin();
                    return;
                }
                Intent mApplyIt = new Intent(getActivity(), MyApplyActivity.class);
                startActivity(mApplyIt);
                break;
            case R.id.account_rl_my_mechanism:
                if (mUser == null) {
                    goToLogin();
                    return;
                }
                Intent mMechanismIt = new Intent(getActivity(), MyMechanismActivity.class);
                startActivity(mMechanismIt);
                break;
            case R.id.account_rl_science_dir: // 目录
                if (mUser == null) {
                    goToLogin();
                    return;
                }
                Intent mDirIt = new Intent(getActivity(), ScienceDirActivity.class);
                startActivity(mDirIt);
                break;
            case R.id.account_rl_common_mail: // 邮件
                if (mUser == null) {
                    goToLogin();
                    return;
                }
                Intent mMailIt = new Intent(getActivity(), CommonMailActivity.class);
                startActivity(mMailIt);
                break;
            case R.id.account_rl_setting: // 设置
                Intent mSettingIt = new Intent(getActivity(), SettingActivity.class);
                startActivityForResult(mSettingIt, SETTING_REQUEST_CODE);
                break;
            case R.id.account_rl_msg: // 消息
                if (mUser == null) {
                    goToLogin();
                    return;
                }
                Intent mMsgIt = new Intent(getActivity(), MsgActivity.class);
                startActivity(mMsgIt);
                break;
            default:
                break;
        }
    }

    /**
     * Tries to open the default camera; an exception means it is missing or busy. On success it is
     * released at once so the camera app can open it.
     */
    public static boolean isCameraCanUse() {
        boolean canUse = true;
        Camera mCamera = null;
        try {
            mCamera = Camera.open();
        } catch (Exception e) {
            canUse = false;
        }
        if (canUse) {
            mCamera.release();
        }
        return canUse;
    }

    /**
     * The dialog is built with the first inflated view and reused; each call then stretches its
     * window to the full display width and pins it to the bottom edge.
     */
    private void fileUploadDialog() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_account_update, null);
        if (mChangerIconDialog == null) {
            mChangerIconDialog = new Dialog(getActivity(), R.style.customdialog);
            mChangerIconDialog.setContentView(view);
        }
        mChangerIconDialog.show();

        WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        // Window attributes are changed after show, once the dialog window has been set up, and
        // then written back with setAttributes.
        WindowManager.LayoutParams lp = mChangerIconDialog.getWindow().getAttributes();
        lp.width = display.getWidth();
        lp.gravity = Gravity.BOTTOM;
        mChangerIconDialog.getWindow().setAttributes(lp);

        TextView mTvCancel = (TextView) view.findViewById(R.id.update_tv_cancel);
        mTvCancel.setOnClickListener(this);
        TextView mTvCamera = (TextView) view.findViewById(R.id.update_tv_camera);
        TextView mTvAlbum = (TextView) view.findViewById(R.id.update_tv_from_album);
        mTvCamera.setOnClickListener(this);
        mTvAlbum.setOnClickListener(this);
    }

    /**
     * 获取照相
     */
    private void getImageFromCamera() {
        String state = android.os.Environment.getExternalStorageState();
        // The file name is the current time in milliseconds, so each capture gets a new file under
        // the XTMedic directory on external storage.
        mUpdateIconCameraPath = Environment.getExternalStorageDirectory() + "/XTMedic/" + System.currentTimeMillis() + ".png";
        // Without mounted external storage the camera has nowhere to write, so a toast is shown
        // instead of starting it.
        if (state.equals(android.os.Environment.MEDIA_MOUNTED)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File f = new File(mUpdateIconCameraPath);
            Uri u = Uri.fromFile(f);
            intent.putExtra("orientation", 0);
            // EXTRA_OUTPUT makes the camera save the full-size picture to this file, which
            // onActivityResult reads back through mUpdateIconCameraPath.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
            startActivityForResult(intent, REQUEST_CODE_CAPTURE_CAMEIA);
        } else {
            Toast.makeText(getActivity(), "请确认已经插入SD卡", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 从相册获取
     */
    protected void getImageFromAlbum() {
        // Lets the user pick any image type; the chosen content URI comes back in the result data
        // and is passed to crop.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
    }

    /**
     * 切图
     *
     * @param uri
     */
    private void crop(Uri uri) {
        // Requests a square 1:1 crop scaled to 250 by 250 pixels, returned in PNG format as a
        // bitmap inside the result intent instead of a file.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 250);
        intent.putExtra("outputY", 250);
        intent.putExtra("outputFormat", "PNG");
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    /**
     * Only shows the unread badge; it is hidden again in onResume when the stored flag is not
     * "true". Does nothing until initView has bound the view.
     */
    public static void reflushMsg() {
        if(mTvHasMsg!=null){
            mTvHasMsg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Message codes shared by the callbacks and mHandler; each must stay distinct so handleMessage
     * takes the right branch.
     */
    private final int UPLOAD_IMG_SUCCESS = 4104;
    private final int UPLOAD_IMG_FAIL = 4105;
    private final int DOWNLOAD_IMG_FAIL = 4100;
    private final int DOWNLOAD_IMG_SUCCESS = 4099;

    /**
     * Created on the thread that constructs the fragment, so the image and toast updates here run
     * on that thread's looper, whichever thread the callbacks use.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOAD_IMG_SUCCESS:
                    // The download callback puts the local file path in obj; the avatar changes
                    // only if that path names an existing regular file.
                    if (!TextUtils.isEmpty(msg.obj.toString())) {
                        File file = new File(msg.obj.toString());
                        LogUtil.logI("下载成功mHandler");
                        if (file.isFile() && file.exists()) {
                            mIvLogin.setImageBitmap(BitmapFactory.decodeFile(msg.obj.toString()));
                        }
                    }
                    break;
                case DOWNLOAD_IMG_FAIL:
                    // A failed download falls back to the default user drawable.
                    mIvLogin.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_account_user));
                    break;
                case UPLOAD_IMG_SUCCESS:
                    ToastOpt.CreateToast(getActivity(), getActivity().getResources().getString(R.string.account_uploadimg_success));
                    // Shows the freshly saved avatar and records its path on the user, storing it
                    // both as JSON in shared preferences and in the in-memory store under
                    // USER_KEY.
                    mIvLogin.setImageBitmap(BitmapFactory.decodeFile(mImagePath));
                    mUser.setHead_path(mImagePath);
                    Gson gson = new Gson();
                    SharedPrefsUtil.putValue(getActivity(), "SharedPreferences_user", gson.toJson(mUser));
                    DataStoreOpt.getInstance().updateDataStore(TelroFenDefines.USER_KEY, mUser);
                    break;
                case UPLOAD_IMG_FAIL:
                    ToastOpt.CreateToast(getActivity(), getActivity().getResources().getString(R.string.account_uploadimg_fail));
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };


    private IHttpRequestListener mLoginCallBack = new IHttpRequestListener() {

        @Override
        public void onSuccess(String backMsg) {
            try {
                JSONObject jsonObject = new JSONObject(backMsg);
                int errorCode = jsonObject.getInt("error_code");
                jsonObject.getString("content");
                switch (errorCode) {
                    case 0:
                        Message message = new Message();
                        message.what = 4097;
                        message.obj = mLoginCallBack;
                        mHandler.sendMessage(message);
                        break;
                    case 100:
                        Message message1 = new Message();
                        message1.what = 4098;
                        message1.obj = getString(R.string.wrong_userNameOrPassword);
                        mHandler.sendMessage(message1);
                        break;
                    default:
                        onFailure(getString(R.string.data_parse_error));
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                onFailure(getString(R.string.data_parse_error));
            }
        }

        @Override
        public void onFailure(String errorInfo) {
            Message message = new Message();
            message.what = 4098;
            message.obj = errorInfo;
            mHandler.sendMessage(message);
        }
    };


    // 头像下载回调
    private IHttpDownLoadListener mIconDownLoadCallback = new IHttpDownLoadListener() {
        // The data argument carries the downloaded file's path, which is forwarded unchanged to
        // mHandler as the message object.
        @Override
        public void onSuccess(String url, String data) {
            LogUtil.logI(data);
            Message message = new Message();
            message.what = DOWNLOAD_IMG_SUCCESS;
            message.obj = data;
            mHandler.sendMessage(message);
        }

        @Override
        public void onFailure(String url, String data) {
            LogUtil.logI(data);
            Message message = new Message();
            message.what = DOWNLOAD_IMG_FAIL;
            message.obj = data;
            mHandler.sendMessage(message);
        }

        @Override
        public void onProgress(String url, int progress, int current, int total) {

        }
    };


    @Override
    public void onSuccess(String backMsg) {
        CmnUi.dismiss();
        mUser.setHead_path(mImagePath);
        Gson gson = new Gson();
        SharedPrefsUtil.putValue(getActivity(), "SharedPreferences_user", gson.toJson(mUser));
        try {
            JSONObject object = new JSONObject(backMsg);
            // Success needs a "code" field whose text is "0"; for example {"code":0} and
            // {"code":"0"} both pass, since getString converts numbers. A missing field, any other
            // value or unparsable JSON posts UPLOAD_IMG_FAIL.
            if (object.has("code")) {
                String result = object.getString("code");
                if (!TextUtils.isEmpty(result) && result.equals("0")) {
                    Message message = new Message();
                    message.what = UPLOAD_IMG_SUCCESS;
                    mHandler.sendMessage(message);
                } else {
                    Message message = new Message();
                    message.what = UPLOAD_IMG_FAIL;
                    mHandler.sendMessage(message);
                }
            } else {
                Message message = new Message();
                message.what = UPLOAD_IMG_FAIL;
                mHandler.sendMessage(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Message message = new Message();
            message.what = UPLOAD_IMG_FAIL;
            mHandler.sendMessage(message);
        }
    }

    @Override
    public void onFailure() {
        CmnUi.dismiss();
        Message message = new Message();
        message.what = UPLOAD_IMG_FAIL;
        mHandler.sendMessage(message);

        mUser.setHead_path(mImagePath);
        DataStoreOpt.getInstance().updateDataStore(TelroFenDefines.USER_KEY, mUser);
        Gson gson = new Gson();
        SharedPrefsUtil.putValue(getActivity(), "SharedPreferences_user", gson.toJson(mUser));
    }
}
