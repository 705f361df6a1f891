/*
 * Shows a home screen of recommendation sections that are loaded in two stages. First an index
 * request returns the list of sections, and the handler builds one RecommendView per section. Then
 * it queues a per-section request: book lists for type "1" and hot tags for type "3". Each section
 * reply is parsed into the matching RecommendInfo and posted back through the same Handler, which
 * refreshes every view by index. Pull-down, the refresh button, a language change and a returned
 * subject choice all restart the index request, and any failure swaps the content for an error
 * view.
 */
package com.telrofen.xtmedic.activity.Recommend;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lee.pullrefresh.ui.NoDataView;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshScrollView;
import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.gallabex.cmnobject.bll.func.SharedPrefsUtil;
import com.gallabex.cmnobject.bll.http.HttpDownLoadInfo;
import com.gallabex.cmnobject.bll.http.HttpDownLoadThread;
import com.gallabex.cmnobject.bll.http.HttpRequestInfo;
import com.gallabex.cmnobject.bll.http.HttpRequestThread;
import com.gallabex.cmnobject.bll.http.IHttpDownLoadListener;
import com.gallabex.cmnobject.bll.http.IHttpRequestListener;
import com.gallabex.cmnobject.ui.CmnUi;
import com.gallabex.cmnobject.vo.ImageHListItem;
import com.gallabex.cmnobject.vo.TextHListItem;
import com.telrofen.xtmedic.R;
import com.telrofen.xtmedic.activity.Account.InterestedSubjectActivity;
import com.telrofen.xtmedic.activity.Account.LoginActivity;
import com.telrofen.xtmedic.activity.Selections.BookDetailActivity;
import com.telrofen.xtmedic.activity.Selections.BookListActivity;
import com.telrofen.xtmedic.base.AppDefines;
import com.telrofen.xtmedic.base.BaseFragment;
import com.telrofen.xtmedic.base.TelroFenDefines;
import com.telrofen.xtmedic.vo.Account.User;
import com.telrofen.xtmedic.vo.Recommend.HotInfo;
import com.telrofen.xtmedic.vo.Recommend.RecommendInfo;
import com.telrofen.xtmedic.vo.Selections.BookInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the subject bar and the no-data refresh button, and as the
 * pull-to-refresh listener for its scroll view.
 */
public class RecommendViewFragment extends BaseFragment implements
		View.OnClickListener, PullToRefreshBase.OnRefreshListener {

	/**
	 * Kept across onCreateView calls so the inflated layout and its wired-up children survive the
	 * view being recreated.
	 */
	private View mView = null;
	private PullToRefreshScrollView mPullToRefreshScrollView = null;
	private LinearLayout mLinearLayout = null;

	private Dialog mLoadingDialog = null;

	/**
	 * Request code for the subject picker; onActivityResult reloads only when this code comes back
	 * with RESULT_OK.
	 */
	private int SUBJECTCHANGECODE = 1;

	/**
	 * Last language code used for a load, either "zh", "en" or "". updateData compares against it
	 * to decide whether to fetch again.
	 */
	private String mLanguage = "";

	/**
	 * Set once initView has run, so the reused mView is not wired up a second time and onResume
	 * may touch its text views.
	 */
	private boolean bInited = false;
	/**
	 * Becomes true when any section reply has been shown. A pull-down clears it to force a reload
	 * even when the language is unchanged.
	 */
	private boolean bUpdated = false;

	/**
	 * One entry per section from the index reply. It is rebuilt on every index success, and
	 * section replies are matched back into it by id.
	 */
	private ArrayList<RecommendInfo> mRecommendInfoArrayList = new ArrayList<>();
	/**
	 * Parallel to mRecommendInfoArrayList: view i renders info i, so both lists must be filled in
	 * the same order.
	 */
	private ArrayList<RecommendView> mViewArrayList = new ArrayList<>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 重复利用已经初始化过的view，提高效率
		if (mView != null) {
			// A view can have only one parent, so the cached view is detached from its old
			// container before it is returned again.
			ViewGroup parent = (ViewGroup) mView.getParent();
			if (parent != null) {
				parent.removeView(mView);
			}
		} else {
			mView = inflater.inflate(R.layout.fragment_recommendview, container, false);
		}
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// initView must run only once because mView is reused. updateData still runs on every
		// activity creation so the language and subject are checked again.
		if (!bInited) {
			// 初始化fragmem
			initView();
			bInited = true;
		}
		updateData();
	}

	// ********************************************************************************
	// *****************************内部响应函数****************************************
	// ********************************************************************************
	private RelativeLayout mRlSubject;
	private TextView mTvSubjectChange;
	private TextView mTvSubjectTitle;
    private LinearLayout mLlContent;
    private NoDataView mNoDataView;

	/**
	 * Binds the child views, moves the content layout into the pull-to-refresh scroll view, and
	 * creates the loading dialog. It needs mView to be inflated already.
	 */
	private void initView() {
		mRlSubject = (RelativeLayout) mView.findViewById(R.id.rl_subject);
		mTvSubjectChange = (TextView) mView.findViewById(R.id.tv_subject_change);
		mTvSubjectChange.setOnClickListener(this);
		mTvSubjectTitle = (TextView) mView.findViewById(R.id.tv_subject_title);
        mLlContent = (LinearLayout) mView.findViewById(R.id.ll_content);

        mNoDataView = (NoDataView) mView.findViewById(R.id.has_nodata);

		mLinearLayout = (LinearLayout) mView.findViewById(R.id.fragment_recommend_layout);

		mPullToRefreshScrollView = (PullToRefreshScrollView) mView.findViewById(R.id.fragment_recommend_scrollview);
        // mLlContent is declared inside the refresh widget in the layout, so it is moved into the
        // inner ScrollView, which is the part that actually scrolls.
        mPullToRefreshScrollView.removeView(mLlContent);
		ScrollView mScrollView = mPullToRefreshScrollView.getRefreshableView();
		// Lets short content, such as the no-data view, stretch to the full viewport height.
		mScrollView.setFillViewport(true);
		mScrollView.addView(mLlContent);
		// Only pull-down refresh is enabled; the pull-up and scroll-load hooks stay unused.
		mPullToRefreshScrollView.setPullLoadEnabled(false);
		mPullToRefreshScrollView.setPullRefreshEnabled(true);
		mPullToRefreshScrollView.setScrollLoadEnabled(false);
		mPullToRefreshScrollView.setOnRefreshListener(this);

		// 创建加载进度框
		mLoadingDialog = CmnUi.createCanelableProgressDialog(getActivity());
	}

	/**
	 * Refreshes the subject label, resolves the display language, and starts the index request
	 * only when the language changed or nothing has been shown yet.
	 */
	private void updateData() {
		updateCurrentSubject();

		String language = "";
		// The stored preference defaults to English when unset. A code other than the three known
		// ones leaves language as "".
		String languageCode = SharedPrefsUtil.getValue(
				mView.getContext(), "LANGUAGE_user", TelroFenDefines.LANGUAGE_ENGISH);
		if (languageCode.equals(TelroFenDefines.LANGUAGE_CHINESE)) {
			language = "zh";
		} else if (languageCode.equals(TelroFenDefines.LANGUAGE_ENGISH)) {
			language = "en";
		} else if (languageCode.equals(TelroFenDefines.LANGUAGE_SYSTEM)) {
			// For the system setting, the device locale decides. For example, a locale language of
			// "zh" gives "zh", while "fr" matches neither branch and gives "".
			Locale locale = getResources().getConfiguration().locale;
			languageCode = locale.getLanguage();
			if (languageCode.endsWith("zh")) {
				language = "zh";
			} else if (languageCode.endsWith("en")) {
				language = "en";
			}
		}

		// Example: the first call has mLanguage "" and bUpdated false, so it loads. A later resume
		// with the same language after a section has shown skips the load.
		if (!mLanguage.equals(language) || !bUpdated) {
			mLanguage = language;
			mLoadingDialog.show();
			queryRecommendList();
		}
	}

	/**
	 * Pushes each RecommendInfo into the view at the same index. It assumes mViewArrayList holds
	 * at least as many views as there are infos.
	 */
	private void updateView() {
		for (int i = 0; i < mRecommendInfoArrayList.size(); i++) {
			mViewArrayList.get(i).updateView(mRecommendInfoArrayList.get(i));
		}
	}

	/**
	 * Fetches the section index with an empty parameter map. The reply goes to mRecommendCallBack
	 * through the shared request queue.
	 */
	private void queryRecommendList() {
		HashMap<String, HashMap<String, String>> param = new HashMap<String, HashMap<String, String>>();
		HttpRequestInfo httpRequestInfo = new HttpRequestInfo(
				TelroFenDefines.HttpUrl_EBook_java + "queryIndexConfig.do",
				param, mRecommendCallBack);
		HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
	}

	/**
	 * Builds the book-list URL for one section by appending query parameters to the section's
	 * interfaceurl. Other app keys send the URL unchanged.
	 */
	private void queryBookList(RecommendInfo recommendInfo) {
		String httpRequestUrl = recommendInfo.getUrl();
		// The medic build always asks for page 1 with 10 rows and fixed classify, xt and publisher
		// filters.
		if (AppDefines.APP_KEY.equals(TelroFenDefines.APP_MEDIC)) {
			httpRequestUrl += "?page=1";
			httpRequestUrl += "&p_num=10";
			httpRequestUrl += "&classifyid=11650";
			httpRequestUrl += "&xt=1";
			httpRequestUrl += "&publisherId=11";
		} else if (AppDefines.APP_KEY.equals(TelroFenDefines.APP_FOREIGN)) {
			String userId = "";
			User user = (User) DataStoreOpt.getInstance().getDataStore(TelroFenDefines.USER_KEY);
			if (user != null) {
				userId = String.valueOf(user.getId());
			}

			httpRequestUrl += "?page=1";
			httpRequestUrl += "&p_num=10";
			httpRequestUrl += "&user_id=" + userId;
		}

		// A failed section request goes to mRecommendCallBack.onFailure, so one failing section
		// replaces the whole content with the server error view.
		HashMap<String, HashMap<String, String>> param = new HashMap<String, HashMap<String, String>>();
		HttpRequestInfo httpRequestInfo = new HttpRequestInfo(
				httpRequestUrl, param, new IHttpRequestListener() {
					@Override
					public void onSuccess(String value) {
						praseBookList(recommendInfo, value, this);
					}

					@Override
					public void onFailure(String value) {
						mRecommendCallBack.onFailure(value);
					}
				});
		HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
	}

	/**
	 * Requests the hot-tag list for one section with a fixed publisher filter. Parsing and failure
	 * routing work the same way as in queryBookList.
	 */
	private void queryHotList(RecommendInfo recommendInfo) {
		String httpRequestUrl = recommendInfo.getUrl();
		httpRequestUrl += "?publisherId=11";

		HashMap<String, HashMap<String, String>> param = new HashMap<String, HashMap<String, String>>();
		HttpRequestInfo httpRequestInfo = new HttpRequestInfo(
				httpRequestUrl, param, new IHttpRequestListener() {
					@Override
					public void onSuccess(String value) {
						praseHotList(recommendInfo, value, this);
					}

					@Override
					public void onFailure(String value) {
						mRecommendCallBack.onFailure(value);
					}
				});
		HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
	}

	/**
	 * Turns a book-list reply into ImageHListItems on the section's RecommendInfo and posts 4097
	 * with that info. A non-zero code or a missing required field is reported through
	 * callBack.onFailure.
	 */
	private void praseBookList(RecommendInfo recommendInfo, String value, IHttpRequestListener callBack) {
		try {
			JSONObject jsonObject = new JSONObject(value);
			if (jsonObject.getInt("code") == 0) {
				if (jsonObject.has("data")) {
					// The index may have been reloaded since this request was queued, so the info
					// object currently in the list with the same id receives the items.
					for (int i = 0; i < mRecommendInfoArrayList.size(); i++) {
						if (mRecommendInfoArrayList.get(i).getId().equals(recommendInfo.getId())) {
							recommendInfo = mRecommendInfoArrayList.get(i);
							break;
						}
					}
					JSONArray jsonArray = jsonObject.getJSONArray("data");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject bookObject = jsonArray.getJSONObject(i);

						// Titles are flattened to one line and cut to at most 100 characters. For
						// example, a 130-character title keeps characters 0 to 99.
						String title = bookObject.getString("booktitle")
								.replace("\n", " ");
						// The id, author, publisher, viewnum, amazion_rate and amazon_rate_count
						// fields are read with throwing getters. Any of them missing turns the
						// whole reply into a failure.
						title = title.substring(0, title.length() > 100 ? 100
								: title.length());

						BookInfo bookInfo = new BookInfo();
						bookInfo.setId(bookObject.getString("id"));
						bookInfo.setName(title);
						bookInfo.setAuthor(bookObject.getString("author"));
						bookInfo.setPublisher(bookObject.getString("publisher"));
						// The optional flags count as true only for the exact string "1"; when
						// absent, the BookInfo keeps its default.
						if (bookObject.has("is_new")) {
							bookInfo.setNew(bookObject.getString("is_new")
									.equals("1"));
						}
						if (bookObject.has("is_hot")) {
							bookInfo.setHot(bookObject.getString("is_hot")
									.equals("1"));
						}
						if (bookObject.has("copy_year")) {
							bookInfo.setYear(bookObject.getString("copy_year"));
						}

						bookInfo.setReadNum(bookObject.getInt("viewnum"));
						bookInfo.setScore(bookObject.getDouble("amazion_rate"));
						bookInfo.setCount(bookObject.getInt("amazon_rate_count"));

						bookInfo.setObject(bookObject);

						// 下载图片到本地
						if (bookObject.has("img_url")
								&& !bookObject.getString("img_url").isEmpty()) {
							// The cover is queued for download to a cache file named after the
							// cleaned title. The same path is stored on both the BookInfo and the
							// list item, so the view can load it from disk.
							String httpDownLoadUrl = TelroFenDefines.HttpUrl_File
									+ bookObject.getString("img_url");
							String filePath = TelroFenDefines.Const_Cache_Dir
									+ toCacheFileName(title) + ".jpg";
							bookInfo.setImagePath(filePath);
							HttpDownLoadInfo httpDownLoadInfo = new HttpDownLoadInfo(
									httpDownLoadUrl, filePath, mDownLoadCallback);
							HttpDownLoadThread.getInstance().appendQueue(
									httpDownLoadInfo);
						}

						ImageHListItem imageTextHttpListItem = new ImageHListItem();
						imageTextHttpListItem.setId(bookInfo.getId());
						imageTextHttpListItem.setName(bookInfo.getName());
						imageTextHttpListItem.setDescribe(bookInfo.getAuthor());
						imageTextHttpListItem.setObject(bookInfo);
						if (bookObject.has("img_url")
								&& !bookObject.getString("img_url").isEmpty()) {
							imageTextHttpListItem.setImageUrl(TelroFenDefines.HttpUrl_File
									+ bookObject.getString("img_url"));
							imageTextHttpListItem.setImagePath(bookInfo.getImagePath());
						}
						// Items are appended, not replaced, to the info's list.
						recommendInfo.getImageHListItemArrayList().add(
								imageTextHttpListItem);
					}
				}

				// Posted even when "data" is absent, so the section still counts as loaded and the
				// dialog closes.
				Message message = new Message();
				message.what = 4097;
				message.obj = recommendInfo;
				mHandler.sendMessage(message);
			} else {
				// Calls the anonymous listener's onFailure, which forwards to mRecommendCallBack
				// and ends in the 4098 error view.
				callBack.onFailure(jsonObject.optString("msg"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			callBack.onFailure(e.getMessage());
		}
	}

	/**
	 * Parses a hot-tag reply into TextHListItems, each with a cycling background. The id lookup,
	 * posting and failure handling follow praseBookList.
	 */
	private void praseHotList(RecommendInfo recommendInfo, String value, IHttpRequestListener callBack) {
		try {
			JSONObject jsonObject = new JSONObject(value);
			if (jsonObject.getInt("code") == 0) {
				if (jsonObject.has("data")) {
					for (int i = 0; i < mRecommendInfoArrayList.size(); i++) {
						if (mRecommendInfoArrayList.get(i).getId().equals(recommendInfo.getId())) {
							recommendInfo = mRecommendInfoArrayList.get(i);
							break;
						}
					}

					JSONArray jsonArray = jsonObject.getJSONArray("data");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject tagObject = jsonArray.getJSONObject(i);

						HotInfo hotInfo = new HotInfo();
						hotInfo.setId(tagObject.getString("id"));
						if (tagObject.has("tagname")) {
							hotInfo.setName(tagObject.getString("tagname"));
						}

						TextHListItem recommendListItem = new TextHListItem();
						recommendListItem.setId(hotInfo.getId());
						recommendListItem.setName(hotInfo.getName());
						// The background is chosen from the item's position, so the colours repeat
						// every six tags.
						recommendListItem.setImageResId(getHotBgResId(i));
						recommendListItem.setObject(hotInfo);

						recommendInfo.getTextHListItemArrayList().add(
								recommendListItem);
					}
				}

				Message message = new Message();
				message.what = 4097;
				message.obj = recommendInfo;
				mHandler.sendMessage(message);
			} else {
				callBack.onFailure(jsonObject.optString("msg"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			callBack.onFailure(e.getMessage());
		}
	}

	/**
	 * Replaces both slash kinds so a title cannot add directory levels to the cache path. For
	 * example, "A/B\C" becomes "A_B_C".
	 */
	private static String toCacheFileName(String name) {
		return name.replace('/', '_').replace('\\', '_');
	}

	/**
	 * Maps a position to one of six hot-tag backgrounds. It returns -1 only for a negative index,
	 * which the caller's loop counter never produces.
	 */
	private int getHotBgResId(int index) {
		int resId = -1;

		// For example, index 7 gives 7 % 6 = 1, which selects bg_hot_1.
		index = index % 6;
		if (index == 0) {
			resId = (R.drawable.bg_hot_0);
		} else if (index == 1) {
			resId = (R.drawable.bg_hot_1);
		} else if (index == 2) {
			resId = (R.drawable.bg_hot_2);
		} else if (index == 3) {
			resId = (R.drawable.bg_hot_3);
		} else if (index == 4) {
			resId = (R.drawable.bg_hot_4);
		} else if (index == 5) {
			resId = (R.drawable.bg_hot_5);
		}

		return resId;
	}

	/**
	 * Cached by updateCurrentSubject; onClick uses it to choose between the login screen and the
	 * subject picker.
	 */
	private User mUser;
	private String currentSubject = null;
	
	/**
	 * Reloads the user from the shared data store and writes the current subject into the title.
	 * It falls back to the "all" label when there is no user or an empty subject title.
	 */
	private void updateCurrentSubject() {
		mUser = ((User) DataStoreOpt.getInstance().getDataStore(
				TelroFenDefines.USER_KEY));
		if (mUser != null) {
			currentSubject = mUser.getInterestedSubjectTitle();
			if (!TextUtils.isEmpty(currentSubject)) {
				mTvSubjectTitle.setText(getString(R.string.recommend_current_subject) + ":" + currentSubject);
			} else {
				mTvSubjectTitle.setText(getString(R.string.recommend_current_subject) + ":"	+ getString(R.string.recommend_subject_all));
			}
		} else {
			mTvSubjectTitle.setText(getString(R.string.recommend_current_subject) + ":" + getString(R.string.recommend_subject_all));
		}

		mTvSubjectChange.setText(getString(R.string.recommend_change));
		// The medic build hides the whole subject bar, so subject changes are only offered in
		// other builds.
		if (AppDefines.APP_KEY.equals(TelroFenDefines.APP_MEDIC)) {
			mRlSubject.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Ends both refresh states on the widget and stamps the current time as the last update.
	 */
	private void onXListViewLoaded() {
		mPullToRefreshScrollView.onPullDownRefreshComplete();
		mPullToRefreshScrollView.onPullUpRefreshComplete();
		mPullToRefreshScrollView.setLastUpdatedTime(System.currentTimeMillis());
	}

	/**
	 * Created with the no-argument Handler constructor, so messages run on the looper of the
	 * thread that built the fragment. The HTTP callbacks post here instead of touching views
	 * directly. RecommendView instances also receive this handler.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4097: {
                // The listener object itself marks an index reply; any other 4097 payload is a
                // finished section.
                if (msg.obj == mRecommendCallBack) {
                    mNoDataView.onXListViewLoaded();

                    // Old views are dropped first, so the parallel lists line up with the freshly
                    // parsed mRecommendInfoArrayList.
                    mViewArrayList.clear();
                    mLinearLayout.removeAllViews();
                    for (int i = 0; i < mRecommendInfoArrayList.size(); i++) {
                        // Each section's data request is queued here. A view is added for every
                        // section regardless of type, which keeps the view indexes aligned with
                        // the info indexes.
                        if (mRecommendInfoArrayList.get(i).getType().equals("1")) {
                            queryBookList(mRecommendInfoArrayList.get(i));
                        } else if (mRecommendInfoArrayList.get(i).getType().equals("3")) {
                            queryHotList(mRecommendInfoArrayList.get(i));
                        }

                        RecommendView recommendView = new RecommendView(mView.getContext(), mHandler);
                        mViewArrayList.add(recommendView);
                        mLinearLayout.addView(recommendView.getView());
                    }
                    // With sections present, the loading dialog stays open until the first section
                    // reply arrives. With none, the no-data view is shown and loading ends at
                    // once.
                    if (mRecommendInfoArrayList.size() > 0) {
                        mNoDataView.setVisibility(View.GONE);
                        mLinearLayout.setVisibility(View.VISIBLE);
                    } else {
                        mNoDataView.setVisibility(View.VISIBLE);
                        mNoDataView.updateData(getString(R.string.net_error_reflush),
                                RecommendViewFragment.this, R.drawable.ic_search_nodata, getString(R.string.nodata_title));
                        mLinearLayout.setVisibility(View.GONE);
                        onXListViewLoaded();
                        mLoadingDialog.hide();
                    }
                } else {
				    // Any section reply marks the screen as updated and redraws every view from
				    // its current info.
				    if (msg.obj instanceof RecommendInfo) {
						bUpdated = true;
						onXListViewLoaded();
						mLoadingDialog.hide();
						updateView();
				    }
                }
				break;
			}
			// Failure path shared by the index and section requests: the content is hidden behind
			// a server error view, and the refresh state and dialog are closed.
			case 4098: {
				mNoDataView.setVisibility(View.VISIBLE);
				mNoDataView.onXListViewLoaded();
				mNoDataView.updateData("", RecommendViewFragment.this,
						R.drawable.ic_server_error,
						getString(R.string.net_error), RecommendViewFragment.this);

				mLinearLayout.setVisibility(View.GONE);

				onXListViewLoaded();
				mLoadingDialog.hide();
				break;
			}
			// Handles an ImageHListItem sent in the message bundle. A BookInfo holding only its id
			// is passed to BookDetailActivity through the shared data store, and the store key
			// goes in the intent extra.
			case 30467: {
				ImageHListItem imageTextHttpListItem = (ImageHListItem)msg.getData().getSerializable("com.tutor.objecttran.ser");
				BookInfo bookInfo = new BookInfo();
				bookInfo.setId(imageTextHttpListItem.getId());
				
				// The key is created before it is written, and the detail screen reads the object
				// back by the key name sent as IntentParam_User1.
				DataStoreOpt.getInstance().createDataStore("DataStoreId_Key", "Object");
				DataStoreOpt.getInstance().updateDataStore("DataStoreId_Key", bookInfo);

				Intent intent = new Intent(mView.getContext(), BookDetailActivity.class);
				intent.putExtra("IntentParam_User1",
						"DataStoreId_Key");
				startActivity(intent);
				break;
			}
			// Handles a TextHListItem sent in the message bundle by opening the hot-type book
			// list. The tag's name is handed over as a JSON object in the shared data store.
			case 30468: {
				TextHListItem recommendListItem = msg.getData().getParcelable("com.tutor.objecttran.ser");
				JSONObject jsonObject = new JSONObject();
				try {
					String nameStr = recommendListItem.getName().replace(" ", "+");
					try {
						nameStr = URLEncoder.encode(nameStr, "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					jsonObject.put("name", recommendListItem.getName());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The same store key as the book case is reused, so whichever screen opens last
				// sees the latest object.
				DataStoreOpt.getInstance().createDataStore("DataStoreId_Key", "Object");
				DataStoreOpt.getInstance().updateDataStore("DataStoreId_Key",
						jsonObject);

				Intent intent = new Intent(mView.getContext(), BookListActivity.class);
				intent.putExtra("IntentParam_User1",
						BookListActivity.Type_Hot);
				intent.putExtra("IntentParam_User2",
						"DataStoreId_Key");
				startActivity(intent);
				break;
			}
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Handles the index reply. It parses each section into mRecommendInfoArrayList and then posts
	 * 4097 with itself as the payload, so the handler can build views on its own thread.
	 */
	private IHttpRequestListener mRecommendCallBack = new IHttpRequestListener() {
		@Override
		public void onSuccess(String value) {
			try {
				// The list is cleared before parsing, so a malformed or error reply leaves it
				// empty rather than stale.
				mRecommendInfoArrayList.clear();
				JSONObject jsonObject = new JSONObject(value);
				if (jsonObject.getInt("code") == 0) {
					if (jsonObject.has("data")) {
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject recommendObject = jsonArray.getJSONObject(i);

							RecommendInfo recommendInfo = new RecommendInfo();
							recommendInfo.setId(recommendObject.getString("id"));
							if (recommendObject.has("interfaceurl")) {
								recommendInfo.setUrl(recommendObject
										.getString("interfaceurl"));
							}
							// The id, rowlimit, sort and type fields are required; interfaceurl is
							// optional and leaves the URL unset when missing.
							recommendInfo.setRowLimit(recommendObject
									.getInt("rowlimit"));
							recommendInfo.setSort(recommendObject.getInt("sort"));
							recommendInfo.setType(recommendObject.getString("type"));

							recommendInfo.setObject(recommendObject);

							// Section names are read from indexname only in the medic build.
							if (AppDefines.APP_KEY.equals(TelroFenDefines.APP_MEDIC)) {
								recommendInfo.setName(recommendObject.getString("indexname"));
							}
							mRecommendInfoArrayList.add(recommendInfo);
						}
					}

					// Posted even when "data" is absent; the handler then finds an empty list and
					// shows the no-data view.
					Message message = new Message();
					message.what = 4097;
					message.obj = mRecommendCallBack;
					mHandler.sendMessage(message);
				} else {
					// A non-zero code is reported with the server's msg, or an empty string when
					// msg is missing.
					onFailure(jsonObject.optString("msg"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				onFailure(e.getMessage());
			}
		}

		@Override
		public void onFailure(String value) {
			Message message = new Message();
			message.what = 4098;
			message.obj = value;
			mHandler.sendMessage(message);
		}
	};

	/**
	 * Receives image download results and posts them as 4099 on success or 4100 with the file path
	 * on failure. Progress reports are ignored.
	 */
	private IHttpDownLoadListener mDownLoadCallback = new IHttpDownLoadListener() {
		@Override
		public void onProgress(String httpDownLoadUrl, int progress,
				int loadedSize, int totalSize) {
		}

		@Override
		public void onSuccess(String httpDownLoadUrl, String filePath) {
			// The listener itself is sent as the payload, so a success message carries no file
			// path.
			Message message = new Message();
			message.what = 4099;
			message.obj = mDownLoadCallback;
			mHandler.sendMessage(message);
		}

		@Override
		public void onFailure(String httpDownLoadUrl, String filePath) {
			Message message = new Message();
			message.what = 4100;
			message.obj = filePath;
			mHandler.sendMessage(message);
		}
	};
	
	/**
	 * A typed refresh listener that forces a reload on pull-down, the same as the fragment's own
	 * callback.
	 */
	private PullToRefreshBase.OnRefreshListener<ScrollView> mScrollViewOnRefreshListener = new PullToRefreshBase.OnRefreshListener<ScrollView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        	// Clearing the flag makes updateData request the index even when the language has not
        	// changed.
        	bUpdated = false;
			updateData();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        }
    };
	
	// Set Listener
	@Override
	public void onClick(View v) {
		// The refresh button's id comes from the no-data view. Pressing it skips the language
		// check and always reloads.
		if (v.getId() == mNoDataView.getmTvReflush()) {
			mLoadingDialog.show();
			queryRecommendList();
		} else if (v.getId() == R.id.tv_subject_change) {
			// mUser is the value cached by the last updateCurrentSubject call. Without a user, the
			// login screen opens first, under request code 4.
			if (mUser == null) {
				Intent mIntent = new Intent(getActivity(), LoginActivity.class);
				startActivityForResult(mIntent, 4);
			} else {
				Intent intent = new Intent(getActivity(),
						InterestedSubjectActivity.class);
				intent.putExtra("type", TelroFenDefines.PAGETYPE_FROM_RECOMMEND);
				startActivityForResult(intent, SUBJECTCHANGECODE);
			}
		}
	}

	// -------------------------- 下拉刷新,上拉加载 ---------------------------------------
	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// Forces a full reload. The language check still runs, and the subject label is refreshed
		// as well.
		bUpdated = false;
		updateData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
	}

	// BaseFragment life
	@Override
	public void onResume() {
		super.onResume();
		
		// The subject label is refreshed after returning from another screen, such as login, but
		// only once the views exist.
		if (bInited) {
			updateCurrentSubject();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	// 切换学科后,重新请求推荐列表
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a confirmed subject change reloads. Other results, including the login request code
		// 4, are left to onResume.
		if (requestCode == SUBJECTCHANGECODE && resultCode == Activity.RESULT_OK) {
			updateCurrentSubject();
			mLoadingDialog.show();
			queryRecommendList();
		}
	}
}
