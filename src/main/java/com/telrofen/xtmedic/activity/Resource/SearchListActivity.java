/*
 * Shows search results for a query passed in the launching Intent, split across four fragment
 * lists in a ViewPager. A GridView acts as the tab strip. initData resets the static load flags,
 * stores the query statically for getSearchContent, and picks the starting tab. initView builds
 * the grid and the pager and links them both ways: a swipe moves the grid highlight, and a grid
 * tap comes back through mHandler as message 1 and moves the pager. initData must run before
 * initView, because initView reads mCurrentTab.
 */
package com.telrofen.xtmedic.activity.Resource;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.gallabex.cmnobject.bll.func.StringUtil;
import com.telrofen.xtmedic.R;
import com.telrofen.xtmedic.adapter.Resource.MyFragmentPagerAdapter;
import com.telrofen.xtmedic.adapter.Resource.ResourceGridAdapter;
import com.telrofen.xtmedic.vo.Resource.ResourceGridInfo;

import java.util.ArrayList;

//搜索
public class SearchListActivity extends FragmentActivity implements View.OnClickListener {
	/**
	 * These flags are static, so they are shared across instances and reset to false in initData
	 * each time the activity is created.
	 */
	public static boolean EbookLoadData;
	public static boolean GuideLoadData;
	public static boolean PubMeLoadData;
	public static boolean WenxianLoadData;
	/**
	 * Static so getSearchContent can return the query without an activity reference; each new
	 * instance overwrites it.
	 */
	private static String mSearchContent = "";
	private int mCurrentTab = 0;
	private GridView mGridView = null;
	private ResourceGridAdapter mGridAdapter = null;
	private ViewPager mViewPager = null;
	private Fragment mPubMedListFragment = null;
	private Fragment mWenXianFragment = null;
	private Fragment mEBookFragment = null;
	private Fragment mGuideListFragment = null;
	// 标题
	private TextView mTitleTV = null;
	// 返回
	private ImageButton mBackIBtn = null;

	private ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_resource_search_list2);
		initData();
		initView();
	}

	private void initData() {
		EbookLoadData = false;
		GuideLoadData = false;
		PubMeLoadData = false;
		WenxianLoadData = false;

		// Holds null if the extra is absent, and that null is then stored in mSearchContent.
		String title = this.getIntent().getStringExtra("IntentParam_User1");
		mSearchContent = title;
		//判断输入的内容
		if (StringUtil.isContainChinese(title)) {
			this.mCurrentTab = 1;
		} else {
			this.mCurrentTab = 0;
		}
	}

	private void initView() {
		// 标题
		mTitleTV = (TextView) this.findViewById(R.id.activity2_resource_search_list_textview_title);
		// 返回
		mBackIBtn = (ImageButton) this.findViewById(R.id.activity2_resource_search_list_imageBtn_back);
		mBackIBtn.setOnClickListener(this);

		// 标题
		String title = this.getIntent().getStringExtra("IntentParam_User1");
		if (!TextUtils.isEmpty(title)) {
			mTitleTV.setText(title);
		} else {
			mTitleTV.setText(getResources().getString(R.string.resource_search_title));
		}

		mBackIBtn.setImageResource(R.drawable.com_title_back);
		mGridView = (GridView) this.findViewById(R.id.activity2_resource_search_list_gridview);
		mGridAdapter = new ResourceGridAdapter(this,mHandler);
		// Grid items are added in the same order as fragmentList, so a grid index equals a page
		// index.
		mGridAdapter.addItem(new ResourceGridInfo(getResources().getString(R.string.resource_tab_pubmed), true));
		mGridAdapter.addItem(new ResourceGridInfo(getResources().getString(R.string.resource_tab_wenxian), false));
		mGridAdapter.addItem(new ResourceGridInfo(getResources().getString(R.string.resource_tab_ebook), false));
		mGridAdapter.addItem(new ResourceGridInfo(getResources().getString(R.string.resource_tab_guide), false));
		mGridView.setAdapter(mGridAdapter);
		mViewPager = (ViewPager) this.findViewById(R.id.activity2_resource_search_list_viewpager);
		mPubMedListFragment = new PubMedListFragment();
		mWenXianFragment = new WenXianListFragment();
		mEBookFragment = new EBookListFragment();
		mGuideListFragment = new GuideListFragment();
		fragmentList.add(mPubMedListFragment);
		fragmentList.add(mWenXianFragment);
		fragmentList.add(mEBookFragment);
		fragmentList.add(mGuideListFragment);

		mViewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
		mViewPager.setCurrentItem(mCurrentTab);
		// With a limit of 4, every page stays alive off screen, so switching tabs does not rebuild
		// a fragment.
		mViewPager.setOffscreenPageLimit(fragmentList.size());
		// Overrides the initial true on the PubMed item, so the highlight follows the chosen start
		// tab.
		mGridAdapter.updateSelector(mCurrentTab);

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			// Keeps the grid highlight in step when the user swipes between pages.
			public void onPageSelected(int position) {
				mGridAdapter.updateSelector(position);
			}

			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * Grid taps arrive here from the adapter; message 1 is acted on only when its obj is this
	 * activity's adapter.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what) {
			case 1:
				if (msg.obj == mGridAdapter) {
					Bundle b = msg.getData();
					// The key must match the one the adapter uses when it puts the tapped item
					// into the Bundle.
					ResourceGridInfo gridInfo = (ResourceGridInfo) b.getSerializable("com.tutor.objecttran.ser");
					// The tapped item is matched by its display name against the same string
					// resources used to build the grid, so tab names must stay distinct.
					if (gridInfo.getName().equals(getResources().getString(R.string.resource_tab_pubmed))) {
						mViewPager.setCurrentItem(0);
					} else if (gridInfo.getName().equals(getResources().getString(R.string.resource_tab_wenxian))) {
						mViewPager.setCurrentItem(1);
					} else if (gridInfo.getName().equals(getResources().getString(R.string.resource_tab_ebook))) {
						mViewPager.setCurrentItem(2);
					} else if(gridInfo.getName().equals(getResources().getString(R.string.resource_tab_guide))){
						mViewPager.setCurrentItem(3);
					}
				}
				break;
			}
		}
	};

	public static String getSearchContent() {
		return mSearchContent;
	}

	@Override
	public void onClick(View v) {
		if (v == mBackIBtn) {
			this.finish();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back only finishes the activity, and every key returns false without calling super, so
		// the default key handling never runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			return false;
		}
		return false;
	}
}
