/*
 * Hosts the app's main screen as four tabs in a FragmentTabHost, each backed by one fragment class
 * with its own normal icon, selected icon and label. onCreate fills index-aligned lists in
 * initData, then builds the tabs, wires the bookshelf edit bar and registers two broadcast
 * receivers in initView; onDestroy unregisters both receivers. The bookshelf edit bar is driven by
 * Handler messages exchanged through HandlerOpt under the ids "HandlerId_Home" and
 * "HandlerId_BookShelf". Download broadcasts become Handler messages that show toasts, and results
 * from started activities either switch tabs or are passed on to the current tab's fragment.
 */
package com.telrofen.xtmedic.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.content.LocalBroadcastManager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.gallabex.cmnobject.bll.CmnObjectFuncs;
import com.gallabex.cmnobject.bll.func.HandlerOpt;
import com.telrofen.xtmedic.R;
import com.telrofen.xtmedic.activity.Account.AccountFragment;
import com.telrofen.xtmedic.activity.BookShelf.BookShelfFragment;
import com.telrofen.xtmedic.activity.Recommend.RecommendFragment;
import com.telrofen.xtmedic.activity.Resource.ArticleDetailActivity;
import com.telrofen.xtmedic.activity.Resource.PubMedDetailActivity;
import com.telrofen.xtmedic.activity.Resource.ResourceFragment;
import com.telrofen.xtmedic.activity.Resource.WenXianDetailActivity;
import com.telrofen.xtmedic.base.TelroFenDefines;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends FragmentActivity {
    //标签主机
    public static FragmentTabHost mTabHost = null;

    //提供图标和文字标签的项目
    private TabWidget mTabWidget = null;
    //项目布局集合
    private List<Fragment> mFragmentList = null;

    //正常显示状态下的项目图标资源标识
    private List<Integer> mNormalImageIdList = null;
    //选中显示状态下的项目图标资源标识
    private List<Integer> mSelectImageIdList = null;
    //项目显示文字
    private List<String> mTabTextList = null;
    /**
     * Buttons inside the bookshelf edit bar; their clicks are passed as message codes to the
     * handler registered as "HandlerId_BookShelf" rather than acted on here.
     */
    private Button mBookShelfEditDoneButton = null;
    private Button mBookShelfEditDeleteButton = null;
    private Button mBookShelfEditTopButton = null;
    /**
     * Shown on message 4355 and hidden on message 4356, on the done button or on back; onKeyDown
     * checks its visibility to decide what back does.
     */
    private LinearLayout mBookShelfEditLinearLayout = null;

    private MyReceiveBroadCast mMyReceiveBroadCast = null;

    // 使用到的4个Fragment
    private ResourceFragment mResourceFragment;
    private RecommendFragment mRecommendFragment;
    private BookShelfFragment mBookShelfFragment;
    private AccountFragment mAccountFragment;

    /**
     * Tab index taken from the result of request code 3; it keeps its previous value when the
     * result carries no "currentTabIndex" extra.
     */
    private int mCurrentTabIndex;// 当前位于第几个fragment
    private boolean mAwardsSelect;// 回传的awards标记
    /**
     * Resolved once in initView and reused by every recolouring pass, so every tab is painted with
     * one of these two colours.
     */
    private int mSelectedTextColor;
    private int mUnselectedTextColor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_home);
        // initData must run first, because initView indexes into the lists it fills.
        initData();
        initView();
    }

    /**
     * The order of the adds fixes the tab order: the first fragment becomes tab 0, and
     * onActivityResult relies on indices 0, 2 and 3.
     */
    private void initData() {
        mFragmentList = new ArrayList<Fragment>();
        mResourceFragment = new ResourceFragment();
        mRecommendFragment = new RecommendFragment();
        mBookShelfFragment = new BookShelfFragment();
        mAccountFragment = new AccountFragment();

        mFragmentList.add(mResourceFragment);
        mFragmentList.add(mRecommendFragment);
        mFragmentList.add(mBookShelfFragment);
        mFragmentList.add(mAccountFragment);

        mNormalImageIdList = new ArrayList<Integer>();
        mNormalImageIdList.add(R.drawable.home_tab_resource_normal);
        mNormalImageIdList.add(R.drawable.home_tab_recommend_normal);
        mNormalImageIdList.add(R.drawable.home_tab_bookshelf_normal);
        mNormalImageIdList.add(R.drawable.home_tab_account_normal);

        mSelectImageIdList = new ArrayList<Integer>();
        mSelectImageIdList.add(R.drawable.home_tab_resource_selected);
        mSelectImageIdList.add(R.drawable.home_tab_recommend_selected);
        mSelectImageIdList.add(R.drawable.home_tab_bookshelf_selected);
        mSelectImageIdList.add(R.drawable.home_tab_account_selected);

        mTabTextList = new ArrayList<String>();
        mTabTextList.add(getString(R.string.home_tab_resource));
        mTabTextList.add(getString(R.string.home_tab_recommend));
        mTabTextList.add(getString(R.string.home_tab_bookshelf));
        mTabTextList.add(getString(R.string.home_tab_account));

    }

    private void initView() {
        // Registers mHandler under "HandlerId_Home" so any code that looks up that id can post
        // 4355 or 4356 to show or hide the bookshelf edit bar.
        HandlerOpt.getInstance().setHandler("HandlerId_Home", mHandler);

        mBookShelfEditLinearLayout = (LinearLayout) findViewById(R.id.activity_home_bookshelf_edit_linearlayout_edit);
        mBookShelfEditDoneButton = (Button) findViewById(R.id.activity_home_bookshelf_edit_btn_finish);
        mBookShelfEditTopButton = (Button) findViewById(R.id.activity_home_bookshelf_edit_btn_top);
        mBookShelfEditDeleteButton = (Button) findViewById(R.id.activity_home_bookshelf_edit_btn_delete);

        mBookShelfEditDoneButton.setOnClickListener(mOnClickListener);
        mBookShelfEditTopButton.setOnClickListener(mOnClickListener);
        mBookShelfEditDeleteButton.setOnClickListener(mOnClickListener);
        // The bar itself gets the listener as well; onClick matches none of its buttons for it,
        // but registering a listener makes the bar clickable, so taps on it do not pass through to
        // the content beneath.
        mBookShelfEditLinearLayout.setOnClickListener(mOnClickListener);

        // Read as a pixel size and applied below with COMPLEX_UNIT_PX, so the value is used as is
        // and not scaled again.
        int textSize = getResources().getDimensionPixelSize(R.dimen.textsize_20px);

        mSelectedTextColor = getResources().getColor(R.color.color_004983);
        mUnselectedTextColor = getResources().getColor(R.color.color_a8a8a8);

        //实例化对象
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // Must run before getTabWidget and addTab; realtabcontent is the container that the
        // selected tab's fragment is placed in.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

        int count = mFragmentList.size();
        //item列表布局
        mTabWidget = mTabHost.getTabWidget();
        //没有当前标签时默认选中第一个标签
        int currentTab = (mTabHost.getCurrentTab() == -1 ? 0 : mTabHost.getCurrentTab());
        //清空以前添加的标签
        mTabHost.clearAllTabs();

        // Each pass builds tab i from the aligned lists; the tab tag is the label text, which is
        // what findFragmentByTag later receives through getCurrentTabTag.
        for (int i = 0; i < count; i++) {
            //设置标签
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTabTextList.get(i)).setIndicator(getTabItemView(i));
            //添加一个标签选项卡到mFragmentList列表中的fragment中
            mTabHost.addTab(tabSpec, mFragmentList.get(i).getClass(), null);
            //去掉标签之间的分隔线
            mTabHost.getTabWidget().setDividerDrawable(null);

            //选项切换监听
            mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
                @Override
                public void onTabChanged(String tabId) {
                    for (int i = 0; i < mTabWidget.getChildCount(); i++) {
                        View view = mTabWidget.getChildAt(i);// 每一个tab
                        ImageView imageView = (ImageView) view.findViewById(R.id.tabitem_vertical_imagetext_imageview);
                        TextView textView = (TextView) view.findViewById(R.id.tabitem_vertical_imagetext_textview);
                        if (mTabHost.getCurrentTab() == i) {
                            imageView.setImageResource(mSelectImageIdList.get(i));
                            textView.setTextColor(mSelectedTextColor);
                        } else {
                            imageView.setImageResource(mNormalImageIdList.get(i));
                            textView.setTextColor(mUnselectedTextColor);
                        }
                    }
                }
            });

            TextView textView = (TextView) mTabWidget.getChildAt(i).findViewById(R.id.tabitem_vertical_imagetext_textview);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            // Tabs are created with the normal icon by getTabItemView, so the starting tab is
            // painted selected here directly, whether or not the change listener fires for it.
            if (i == currentTab) {
                ImageView imageView = (ImageView) mTabWidget.getChildAt(currentTab).findViewById(R.id.tabitem_vertical_imagetext_imageview);
                imageView.setImageResource(mSelectImageIdList.get(currentTab));
                textView.setTextColor(mSelectedTextColor);
            }
        }

        //设置当前标签
        mTabHost.setCurrentTab(currentTab);

        //注册消息接收器
        mMyReceiveBroadCast = new MyReceiveBroadCast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(TelroFenDefines.ACTION_RECEIVE_MSG);
        // System-wide receiver for ACTION_RECEIVE_MSG; onDestroy unregisters it.
        registerReceiver(mMyReceiveBroadCast, intentFilter);

        //注册下载广播接收器
        IntentFilter mIntentFilter = new IntentFilter("BroadCast_DownLoad");
        // Download events are received only through LocalBroadcastManager, so only broadcasts sent
        // inside this app's process reach mBroadcastReceiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, mIntentFilter);
    }

    /**
     * 添加项目视图
     *
     * @param index 项目下标
     * @return 项目视图
     */
    private View getTabItemView(int index) {
        //加载布局
        View view = LayoutInflater.from(this).inflate(R.layout.tabitem_vertical_imagetext, null);
        //获取imageView 设置相应图片
        ImageView mImageView = (ImageView) view.findViewById(R.id.tabitem_vertical_imagetext_imageview);
        // Every tab starts with its normal icon; the selected look is painted later by the
        // callers.
        mImageView.setImageResource(mNormalImageIdList.get(index));
        //获取textView 设置相应文字
        TextView mTextView = (TextView) view.findViewById(R.id.tabitem_vertical_imagetext_textview);
        mTextView.setText(mTabTextList.get(index));
        return view;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean returnFlag = false;
        // Back first closes the bookshelf edit bar if it is visible and sends 4356 to the
        // bookshelf handler; otherwise it opens the launcher home screen, so this activity is
        // moved to the background instead of finishing. Every other key gets the default handling.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (mBookShelfEditLinearLayout.getVisibility() == View.VISIBLE) {
                mBookShelfEditLinearLayout.setVisibility(View.INVISIBLE);
                // Expects a handler to be registered under "HandlerId_BookShelf" by the time the
                // bar is visible.
                HandlerOpt.getInstance().getHandler("HandlerId_BookShelf").sendEmptyMessage(4356);
            } else {
                Intent i = new Intent(Intent.ACTION_MAIN);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addCategory(Intent.CATEGORY_HOME);
                startActivity(i);
            }
        } else {
            returnFlag = super.onKeyDown(keyCode, event);
        }
        return returnFlag;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Re-reads the four labels from resources and writes them into the existing tab views; the
        // tab tags set in initView do not change. The order must match initData.
        mTabTextList = new ArrayList<String>();
        mTabTextList.add(getString(R.string.home_tab_resource));
        mTabTextList.add(getString(R.string.home_tab_recommend));
        mTabTextList.add(getString(R.string.home_tab_bookshelf));
        mTabTextList.add(getString(R.string.home_tab_account));

        int count = mFragmentList.size();
        for (int i = 0; i < count; i++) {
            // getChildAt(i) relies on initView having created one tab view for each fragment.
            TextView textView = (TextView) mTabWidget.getChildAt(i).findViewById(R.id.tabitem_vertical_imagetext_textview);
            textView.setText(mTabTextList.get(i));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both receivers were registered in initView, so both are unregistered here.
        unregisterReceiver(mMyReceiveBroadCast);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Success and failure both reduce "filePath" to its last path segment without the
            // extension: "dl/docs/report.pdf" splits to "report.pdf", lastIndexOf(".") gives 6 and
            // substring(0, 6) yields "report".
            if (intent.getAction().equals("BroadCast_DownLoad")) {
                Message msg = new Message();
                String state = intent.getStringExtra("state");
                // A progress event leaves msg.what at 0, and mHandler's switch has no case for 0,
                // so nothing is shown.
                if (state.equals("BroadCast_DownLoad_Progress")) {
                    // 下载进度不做处理
                } else if (state.equals("BroadCast_DownLoad_Success")) {
                    msg.what = 4099;
                    String[] fileNameArray = intent.getStringExtra("filePath").split("/");
                    String fileName = fileNameArray[fileNameArray.length - 1];
                    int strIndex = fileName.lastIndexOf(".");
                    fileName = fileName.substring(0, strIndex);
                    Bundle bundle = new Bundle();
                    bundle.putString("fileName", fileName);
                    // The url lets mHandler tell whether the finished download is the one shown in
                    // an open detail screen.
                    bundle.putString("url", intent.getStringExtra("url"));
                    msg.setData(bundle);
                } else if (state.equals("BroadCast_DownLoad_Failure")) {
                    msg.what = 4100;
                    String[] fileNameArray = intent.getStringExtra("filePath").split("/");
                    String fileName = fileNameArray[fileNameArray.length - 1];
                    int strIndex = fileName.lastIndexOf(".");
                    if (strIndex != -1) {// 失败时发来的多是错误信息，不一定带扩展名
                        fileName = fileName.substring(0, strIndex);
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("fileName", fileName);
                    msg.setData(bundle);
                }
                // Passed to mHandler, which was created with the activity on the main thread, so
                // the toasts are shown from there.
                mHandler.sendMessage(msg);
            }
        }
    };

    /**
     * On ACTION_RECEIVE_MSG it asks AccountFragment to refresh through its static method; initData
     * sets mAccountFragment before initView registers this receiver, so the null check passes
     * while it is registered.
     */
    class MyReceiveBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (mAccountFragment != null) {
                AccountFragment.reflushMsg();
            }
        }
    }


    /**
     * Codes: 4355 and 4356 show and hide the bookshelf edit bar, 4099 reports a finished download
     * and 4100 a failed one; any other code is ignored.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 4355:
                    mBookShelfEditLinearLayout.setVisibility(View.VISIBLE);
                    break;
                case 4356:
                    mBookShelfEditLinearLayout.setVisibility(View.INVISIBLE);
                    break;
                case 4099:
                    String fileName = msg.getData().getString("fileName") + getResources().getString(R.string.cmn_download_success);
                    String url = msg.getData().getString("url");
                    // && binds tighter than ||, so the toast is skipped only when the running
                    // activity is one of the three detail screens and that screen's static
                    // CurrentUrl equals this download's url.
                    String activityName = CmnObjectFuncs.getRunningActivityName(HomeActivity.this);
                    // 正在显示该下载内容的详情页时不提示
                    if (activityName.equals(PubMedDetailActivity.class.getName()) && url.equals(PubMedDetailActivity.CurrentUrl) || activityName.equals
                            (ArticleDetailActivity.class.getName()) && url.equals(ArticleDetailActivity.CurrentUrl) || activityName.equals(WenXianDetailActivity.class.getName())
                            && url.equals(WenXianDetailActivity.CurrentUrl)) {
                    } else {
                        Toast.makeText(HomeActivity.this, fileName, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 4100:
                    // The failure toast is shown whichever activity is running.
                    String fileName_failure = msg.getData().getString("fileName") + getResources().getString(R.string.cmn_download_failure);
                    Toast.makeText(HomeActivity.this, fileName_failure, Toast.LENGTH_SHORT).show();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 3 switches to the returned tab. Every tab is recoloured first, so the look is
        // right even when the index equals the current tab and no change event fires.
        if (requestCode == 3 && resultCode == RESULT_OK) {
            if (data != null) {
                if (data.hasExtra("currentTabIndex")) {
                    mCurrentTabIndex = data.getIntExtra("currentTabIndex", 0);
                }
                if (data.hasExtra("awards")) {
                    mAwardsSelect = data.getBooleanExtra("awards", false);
                }
                for (int i = 0; i < mTabWidget.getChildCount(); i++) {
                    View view = mTabWidget.getChildAt(i);// 每一个tab
                    ImageView imageView = (ImageView) view.findViewById(R.id.tabitem_vertical_imagetext_imageview);
                    TextView textView = (TextView) view.findViewById(R.id.tabitem_vertical_imagetext_textview);
                    if (mCurrentTabIndex == i) {
                        imageView.setImageResource(mSelectImageIdList.get(i));
                        textView.setTextColor(mSelectedTextColor);
                    } else {
                        imageView.setImageResource(mNormalImageIdList.get(i));
                        textView.setTextColor(mUnselectedTextColor);
                    }
                }
                // 切换到回传的tab
                mTabHost.setCurrentTab(mCurrentTabIndex);
            }
        } else if (requestCode == 4 && resultCode == RESULT_OK) {
            // Request 4 is passed on to the current tab's fragment, found by its tag (the label
            // text), only on tabs 0, 2 and 3; on tab 1 it is not passed on.
            int currentIndex = mTabHost.getCurrentTab();
            if (currentIndex == 3) {
                getSupportFragmentManager().findFragmentByTag(mTabHost.getCurrentTabTag()).onActivityResult(requestCode, resultCode, data);
            } else if (currentIndex == 0) {
                getSupportFragmentManager().findFragmentByTag(mTabHost.getCurrentTabTag()).onActivityResult(requestCode, resultCode, data);
            } else if (currentIndex == 2) {
                getSupportFragmentManager().findFragmentByTag(mTabHost.getCurrentTabTag()).onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Done hides the bar and sends 4356, the same as back; delete sends 4357 and top sends
            // 4358, and both leave the bar visible.
            if (view == mBookShelfEditDoneButton) {
                mBookShelfEditLinearLayout.setVisibility(View.INVISIBLE);
                HandlerOpt.getInstance().getHandler("HandlerId_BookShelf").sendEmptyMessage(4356);
            } else if (view == mBookShelfEditDeleteButton) {
                HandlerOpt.getInstance().getHandler("HandlerId_BookShelf").sendEmptyMessage(4357);
            } else if (view == mBookShelfEditTopButton) {
                HandlerOpt.getInstance().getHandler("HandlerId_BookShelf").sendEmptyMessage(4358);
            }
        }
    };

    /**
     * Depends on the static mTabHost, so it only works after initView has run.
     */
    public static void changeTab(int index) {
        mTabHost.setCurrentTab(index);
    }
}
