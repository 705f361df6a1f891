/*
 * Shows paged e-book search results for the search text held by SearchListActivity, with a
 * drop-down for choosing the sort order. Requests go through HttpRequestThread with mEBookCallBack
 * as the callback. The callback parses the JSON into BookInfo objects, queues cover downloads and
 * posts message 4097 or 4098 to mHandler, which then redraws the list, the count line and the
 * pull-to-refresh state. Page 1 replaces the list, and each pull-up appends the next 20 results;
 * mCurrentPage is the shared cursor that the listeners, the callback and the handler all read.
 * initData must run before initViews, because the sort label is built from the first sort option.
 */
package com.telrofen.xtmedic.activity.Resource;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lee.pullrefresh.ui.NoDataView;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.lee.pullrefresh.ui.PullToRefreshScrollView;
import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.gallabex.cmnobject.bll.adapter.SimplePopupTxtAdapter;
import com.gallabex.cmnobject.bll.func.StringUtil;
import com.gallabex.cmnobject.bll.http.HttpDownLoadInfo;
import com.gallabex.cmnobject.bll.http.HttpDownLoadThread;
import com.gallabex.cmnobject.bll.http.HttpRequestInfo;
import com.gallabex.cmnobject.bll.http.HttpRequestThread;
import com.gallabex.cmnobject.bll.http.IHttpDownLoadListener;
import com.gallabex.cmnobject.bll.http.IHttpRequestListener;
import com.gallabex.cmnobject.ui.CmnUi;
import com.gallabex.cmnobject.vo.CmnPopupBean;
import com.telrofen.xtmedic.R;
import com.telrofen.xtmedic.activity.Selections.BookDetailActivity;
import com.telrofen.xtmedic.adapter.Selections.BookListAdapter;
import com.telrofen.xtmedic.base.BaseFragment;
import com.telrofen.xtmedic.base.TelroFenDefines;
import com.telrofen.xtmedic.vo.Selections.BookInfo;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EBookListFragment extends BaseFragment implements View.OnClickListener
{
	/** 标志位，标志已经初始化完成 */
	private boolean bUiInited = false;
	/**
	 * The inflated root is kept across view recreation, so the widgets and loaded data survive a
	 * detach and reattach.
	 */
	private View mView = null;
	private boolean isExpand = false;
	private TextView sortLabelTV = null;
	private ImageView sortArrowsIV = null;
	private TextView mListInfoTV = null;
	private LinearLayout sortLL = null;
	private String mSearchContent = "";
	private PullToRefreshListView mPullToRefreshListView = null;
	private PullToRefreshScrollView mPullToRefreshScrollView = null;
	private PopupWindow popupWindow = null;
	private View view = null;
	private ListView mSortListView = null;
	private SimplePopupTxtAdapter mSimplePopupTxtAdapter = null;
	/**
	 * The sort options shown in the popup; each id is sent as the "sort" request parameter.
	 */
	private ArrayList< CmnPopupBean > mEBookPopupBeans = new ArrayList< CmnPopupBean >();
	/**
	 * True only when the last page returned exactly 20 rows, the page size requested.
	 */
	private boolean hasMore = true;
	private ListView mListView = null;
	private NoDataView mNoDataView;
	private TextView mNoDataTV = null;
	/**
	 * The id of the selected sort option; an empty string means the default order.
	 */
	private String mCurEBookSort = "";
	private BookListAdapter mBookListAdapter = null;
	/**
	 * All books loaded so far, across every page fetched since the last page-1 request.
	 */
	private ArrayList< BookInfo > mBookInfoArrayList = new ArrayList< BookInfo >();
	/**
	 * A 1-based page number: set to 1 by pull-down and sort changes, increased by pull-up.
	 */
	private int mCurrentPage = 1;
	private String mPageNow = ""; // 当前页
	private String mTotalPages = ""; // 总页数
	/**
	 * Kept as a string; it is parsed to an int when pages are counted and when pull-up is enabled
	 * or disabled.
	 */
	private String mTotalNums = ""; // 返回的数据总数
	private int mMaxLength;

	private Dialog mLoadingDialog = null;

	// 用于处理 各类消息的服务
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			// The message codes are: 1 for a tap on a row or a sort option, 4097 for a parsed
			// page, 4098 for a failed request and 4099 for a finished cover download. Code 4100,
			// sent on a download failure, falls through to default and is ignored.
			switch ( msg.what )
			{
				case 1:
				{
					// Both adapters are given this handler, so msg.obj tells which list the tap
					// came from.
					if ( msg.obj == mSimplePopupTxtAdapter )
					{
						CmnPopupBean curBean = ( CmnPopupBean ) msg.getData( )
								.getSerializable( "com.tutor.objecttran.ser" );

						// A new sort order restarts paging at page 1, so the callback clears the
						// old results before adding new ones.
						setSortTxt( curBean.getTitle( ) );
						toggleSortPopup( );
						mCurEBookSort = curBean.getId( );
						mCurrentPage = 1;
						queryListInfo( mCurrentPage );
					}
					else if ( msg.obj == mBookListAdapter )
					{
						BookInfo bookInfo = ( BookInfo ) msg.getData( )
								.getSerializable( "com.tutor.objecttran.ser" );

						// The BookInfo is placed in the shared data store, and only its key
						// travels in the Intent.
						DataStoreOpt.getInstance( ).createDataStore(
								"DataStoreId_Key", "Object" );
						DataStoreOpt.getInstance( ).updateDataStore(
								"DataStoreId_Key", bookInfo );
						Intent intent = new Intent(getActivity(), BookDetailActivity.class );
						intent.putExtra(
								"IntentParam_User1",
								"DataStoreId_Key" );
						startActivity( intent );

					}
				}
					break;
				case 4097:
				{
					mPullToRefreshListView.setVisibility(View.VISIBLE);
					mPullToRefreshScrollView.setVisibility(View.GONE);
					
					if ( mLoadingDialog != null && mLoadingDialog.isShowing( ) )
					{
						mLoadingDialog.hide( );
					}
					
					// Setting the adapter again on page 1 makes the ListView return to the top;
					// later pages keep the scroll position.
					if ( mCurrentPage == 1 )
					{
						mListView.setAdapter( mBookListAdapter );
					}
					updateListInfo( );
					updateDataInfo( );
				}
					break;
				case 4098:
				{
					mPullToRefreshListView.setVisibility(View.GONE);
					mPullToRefreshScrollView.setVisibility(View.VISIBLE);
					// On failure, the sort bar and the list are hidden and the no-data view offers
					// a refresh button, whose tap is handled by onClick.
					sortLL.setVisibility( View.GONE );
					mNoDataView.updateData( getString(R.string.net_error_reflush), EBookListFragment.this, R.drawable.ic_server_error, getString(R.string.net_error) );
					mLoadingDialog.hide( );
					// Stops the refresh spinners on both views so that another pull can start.
					onXListViewLoaded( );
				}
					break;
				case 4099:
				{
					if ( msg.obj == mDownLoadCallback )
					{
						// A cover file has just been written, so the rows are redrawn to show it.
						mBookListAdapter.notifyDataSetChanged( );
					}
				}
					break;
				default:
					break;
			}
		}

	};
	private View.OnClickListener mOnClickListener = new View.OnClickListener( )
	{

		@Override
		public void onClick( View v )
		{
			if ( v == sortLL )
			{
				toggleSortPopup( );
			}

		}
	};
	/**
	 * Pull-down reloads from page 1, and pull-up asks for the next page, whose rows the callback
	 * appends.
	 */
	private PullToRefreshBase.OnRefreshListener< ListView > mListViewOnRefreshListener = new PullToRefreshBase.OnRefreshListener< ListView >( )
	{

		@Override
		public void onPullDownToRefresh( PullToRefreshBase< ListView > refreshView )
		{
			// 从第一页开始检索
			mCurrentPage = 1;
			queryListInfo( mCurrentPage );
		}

		@Override
		public void onPullUpToRefresh( PullToRefreshBase< ListView > refreshView )
		{

			// 从后一页开始检索
			mCurrentPage += 1;
			queryListInfo( mCurrentPage );
		}

	};
	/**
	 * Used while the no-data view is on screen, where only pull-down does anything.
	 */
	private PullToRefreshBase.OnRefreshListener< ScrollView > mScrollViewOnRefreshListener = new PullToRefreshBase.OnRefreshListener< ScrollView >( )
	{

		@Override
		public void onPullDownToRefresh( PullToRefreshBase< ScrollView > refreshView )
		{
			// 从第一页开始检索
			mCurrentPage = 1;
			queryListInfo( mCurrentPage );
		}

		@Override
		public void onPullUpToRefresh( PullToRefreshBase< ScrollView > refreshView )
		{
		}

	};
	// Http请求回调
	// 电子书列表
	private IHttpRequestListener mEBookCallBack = new IHttpRequestListener( )
	{

		@Override
		public void onSuccess( String value )
		{
			try
			{
				// Any parse error, a missing error_code, or an error_code other than "0" ends in
				// onFailure, so the handler always gets either 4097 or 4098.
				JSONObject jsonObject = new JSONObject( value );
				if ( jsonObject.has( "error_code" ) )
				{
					if ( jsonObject.optString( "error_code" ).equals( "0" ) )
					{
						if (mCurrentPage == 1) {
							mBookInfoArrayList.clear();
						}

						if (jsonObject.has("totalnum")) {
							String aTotalNums = jsonObject.optString("TotalHits");
							// The total is replaced only when neither the stored total nor the
							// TotalHits value is "0".
							if (!"0".equals(mTotalNums) && !"0".equals(aTotalNums)) {
								mTotalNums = jsonObject.optString("totalnum");
							}
							mPageNow = String.valueOf(mCurrentPage);
							// 每页20条
							int aTotalSize = Integer.parseInt(mTotalNums);
							// Rounds up to whole pages of 20; for example, totalnum 45 gives 45 %
							// 20 = 5 > 0, so 45 / 20 + 1 = 3 pages.
							mTotalPages = (aTotalSize % 20 > 0 ? aTotalSize / 20 + 1 : aTotalSize / 20) + "";
						} else {
							if ("0".equals(mTotalNums)) {
								mTotalNums = "0";
							}
							mPageNow = String.valueOf(mCurrentPage);
							// With no total in the response, the current page is treated as the
							// last one.
							mTotalPages = String.valueOf(mCurrentPage);
						}

						if (jsonObject.has("content")) {
							JSONArray jsonArray = jsonObject.getJSONArray("content");
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObjectTmp = jsonArray.getJSONObject(i);
								// Line breaks become spaces, and the title is cut to at most 100
								// characters before it is shown or used as a file name.
								String Name = jsonObjectTmp.getString("booktitle").replace("\n", " ");

								int nBookNamedLength = Name.length() > 100 ? 100 : Name.length();
								Name = Name.substring(0, nBookNamedLength);

								BookInfo bookInfo = new BookInfo();
								bookInfo.setId(jsonObjectTmp.getString("id"));
								bookInfo.setName(Name);
								bookInfo.setAuthor(jsonObjectTmp.getString("author"));
								if (jsonObjectTmp.has("publisher")) {
									bookInfo.setPublisher(jsonObjectTmp.getString("publisher"));
								}

								if (jsonObjectTmp.has("is_new")) {
									bookInfo.setNew(jsonObjectTmp.getString("is_new").equals("1"));
								}
								if (jsonObjectTmp.has("is_hot")) {
									bookInfo.setHot(jsonObjectTmp.getString("is_hot").equals("1"));
								}
								if (jsonObjectTmp.has("copy_year")) {
									bookInfo.setYear(jsonObjectTmp.getString("copy_year"));
								}
								bookInfo.setReadNum(jsonObjectTmp.getInt("viewnum"));
								bookInfo.setScore(jsonObjectTmp.getDouble("amazion_rate"));
								bookInfo.setCount(jsonObjectTmp.getInt("amazon_rate_count"));
								bookInfo.setObject(jsonObjectTmp);
								if (jsonObjectTmp.has("img_url")) {
									if ((!jsonObjectTmp.getString("img_url").isEmpty())) {
										// The cover is cached under a name taken from the title.
										// Books that share a title share one file.
										String aImagePath = TelroFenDefines.Const_Cache_Dir + toCacheFileName(Name) + ".jpg";
										bookInfo.setImagePath(aImagePath);
										HttpDownLoadInfo httpDownLoadInfo = new HttpDownLoadInfo(TelroFenDefines.HttpUrl_File + jsonObjectTmp.getString("img_url"), aImagePath, mDownLoadCallback);
										HttpDownLoadThread.getInstance().appendQueue(httpDownLoadInfo);
									}
								}
								mBookInfoArrayList.add(bookInfo);
							}

							// A full page of 20 suggests there may be more; a shorter page ends
							// paging.
							if (jsonArray != null && jsonArray.length() == 20) {
								hasMore = true;
							} else {
								hasMore = false;
							}
						} else {
							// A response without "content" stops paging only if rows are already
							// shown.
							if (mBookListAdapter.getCount() > 0) {
								hasMore = false;
							}
						}

						// The UI work is posted to mHandler so it runs on the thread that created
						// the handler, not on the thread calling back.
						Message message = new Message( );
						message.what = 4097;
						// This obj is not checked; the handler acts on every 4097 message.
						message.obj = mEBookCallBack;
						mHandler.sendMessage( message );
					}
					else
					{
						onFailure( jsonObject.optString( "msg" ) );
					}
				}
				else
				{
					onFailure( jsonObject.optString( "msg" ) );
				}
			} catch ( JSONException e )
			{
				e.printStackTrace( );
				onFailure( getResources( ).getString( R.string.data_parse_err ) );
			}
		}

		@Override
		public void onFailure( String value )
		{
			Message message = new Message( );
			message.what = 4098;
			// The error text is carried along but not shown; the handler shows a fixed
			// network-error message.
			message.obj = value;
			mHandler.sendMessage( message );
		}
	};
	// 下载图片
	private IHttpDownLoadListener mDownLoadCallback = new IHttpDownLoadListener( )
	{

		@Override
		public void onProgress( String url, int progress, int Downloadbyte, int Totalbyte )
		{
		}

		@Override
		public void onSuccess( String url, String info )
		{
			Message message = new Message( );
			message.what = 4099;
			message.obj = mDownLoadCallback;
			mHandler.sendMessage( message );
		}

		@Override
		public void onFailure( String url, String info )
		{
			Message message = new Message( );
			message.what = 4100;
			message.obj = info;
			mHandler.sendMessage( message );
		}
	};

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState )
	{
		// An Android view cannot be added while it still has a parent, so the cached root is
		// detached from its old container first.
		if ( mView != null )
		{
			ViewGroup parent = ( ViewGroup ) mView.getParent( );
			if ( parent != null )
			{
				parent.removeView( mView );
			}
		} else
		{
			mView = inflater.inflate(
					R.layout.fragment_resource_cmn_list, container, false );
		}

		return mView;
	}

	@Override
	public void onActivityCreated( Bundle savedInstanceState )
	{
		super.onActivityCreated( savedInstanceState );

		// Because mView is reused, this guard stops the widgets and listeners from being set up
		// twice.
		if ( !bUiInited )
		{
			initData( );

			initViews( );

			bUiInited = true;
		}
	}

	private void initData( )
	{
		mSearchContent = SearchListActivity.getSearchContent( );
		mEBookPopupBeans.clear( );
		// The first option has an empty id and starts as the selected default.
		mEBookPopupBeans.add( new CmnPopupBean( "", getResources( ).getString(
				R.string.resource_ebook_sort_mr ), true ) );
		mEBookPopupBeans.add( new CmnPopupBean( "local_rate", getResources( )
				.getString( R.string.resource_ebook_sort_pf ), false ) );
		mEBookPopupBeans.add( new CmnPopupBean( "viewnum", getResources( )
				.getString( R.string.resource_ebook_sort_ydrs ), false ) );
		mEBookPopupBeans.add( new CmnPopupBean( "copy_year", getResources( )
				.getString( R.string.resource_ebook_sort_cbn ), false ) );

		// 第一次选择选择默认项
		mCurEBookSort = mEBookPopupBeans.get( 0 ).getId( );
	}

	private void initViews( )
	{
		sortLabelTV = ( TextView ) mView.findViewById( R.id.fragment_resource_cmn_list_textview_sort );
		setSortTxt( mEBookPopupBeans.get( 0 ).getTitle( ) );
		sortArrowsIV = ( ImageView ) mView.findViewById( R.id.fragment_resource_cmn_list_imageview_arrows_sort );
		sortLL = ( LinearLayout ) mView.findViewById( R.id.fragment_resource_cmn_list_ll_sort );

		mListInfoTV = ( TextView ) mView.findViewById( R.id.fragment_resource_cmn_list_textview_info );

		// 列表
		mPullToRefreshListView = ( PullToRefreshListView ) mView.findViewById( R.id.view_cmnobject_xlist_listview );
		// The pull-to-refresh widget wraps a plain ListView; the adapter and divider go on that
		// inner view.
		mListView = mPullToRefreshListView.getRefreshableView( );
		mBookListAdapter = new BookListAdapter( getActivity( ), mHandler );

		mListView.setAdapter( mBookListAdapter );
		mListView.setDivider(getResources().getDrawable(R.drawable.shape_divider_line_horizontal_full));

		mPullToRefreshListView.setPullLoadEnabled( true );
		// 是否可以下拉刷新
		mPullToRefreshListView.setPullRefreshEnabled( true );
		// 滚动到底自动加载
		mPullToRefreshListView.setScrollLoadEnabled( false );

		mPullToRefreshListView
				.setOnRefreshListener( mListViewOnRefreshListener );
		mNoDataView = (NoDataView) mView.findViewById(R.id.has_nodata);
		
		mPullToRefreshScrollView = (PullToRefreshScrollView) mView.findViewById(R.id.view_cmnobject_xlist_scrollview);
		// The no-data view is moved inside the ScrollView so that it can also be pulled down to
		// retry. setFillViewport makes it fill the height even when its content is short.
		mPullToRefreshScrollView.removeView(mNoDataView);
		ScrollView aScrollView = mPullToRefreshScrollView.getRefreshableView();
		aScrollView.setFillViewport(true);
		aScrollView.addView(mNoDataView);
		mPullToRefreshScrollView.setOnRefreshListener(mScrollViewOnRefreshListener);
		sortLL.setOnClickListener( mOnClickListener );

		// One cancelable dialog is made here and shown or hidden for each page-1 query.
		mLoadingDialog = CmnUi.createCanelableProgressDialog( getActivity( ) );
	}

	private static String toCacheFileName( String aName )
	{
		// Path separators in a title would create subdirectories, so "A/B" becomes "A_B".
		return aName.replace( '/', '_' ).replace( '\\', '_' );
	}

	private void setSortTxt( String aText )
	{
		// The label is a fixed prefix, then the option title, then a fixed suffix.
		sortLabelTV.setText( getResources( ).getString(
				R.string.resource_search_by )
				+ aText
				+ getResources( ).getString( R.string.resource_search_sort ) );
	}

	// 刷新列表
	private void onXListViewLoaded( )
	{
		mPullToRefreshScrollView.onPullDownRefreshComplete();
		mPullToRefreshScrollView.onPullUpRefreshComplete();
		mPullToRefreshScrollView.setLastUpdatedTime(System.currentTimeMillis());
		
		mPullToRefreshListView.onPullDownRefreshComplete( );
		mPullToRefreshListView.onPullUpRefreshComplete( );
		// Tells the list footer whether pull-up may fetch more, based on the last page's size.
		mPullToRefreshListView.setHasMoreData( hasMore );
		mPullToRefreshListView.setLastUpdatedTime( System.currentTimeMillis( ) );
	}

	private void updateListInfo( )
	{
		onXListViewLoaded( );
		// The adapter is rebuilt from the whole accumulated list rather than given just the new
		// page.
		mBookListAdapter.removeAll( );
		mBookListAdapter.addItemArrayList( mBookInfoArrayList );
		mBookListAdapter.notifyDataSetChanged( );

		// 没有数据
		if ( mBookListAdapter.getCount( ) == 0 )
		{
			mPullToRefreshListView.setVisibility(View.GONE);
			mPullToRefreshScrollView.setVisibility(View.VISIBLE);
			sortLL.setVisibility(View.GONE);
			mNoDataView.updateData("", null, R.drawable.ic_search_nodata , getString(R.string.resource_nodata_ebook));
		}
		else
		{
			int aTotalSize = 0;
			try
			{
				aTotalSize = Integer.parseInt(mTotalNums);
			} catch (Exception e)
			{}

			// For example, with a total of 45 the count reaches 45 after page 3, and pull-up is
			// turned off. If the count is below the total, pull-up stays on; if it is above, the
			// setting is left as it was.
			if(mBookListAdapter.getCount( ) == aTotalSize)
			{
				// 关闭上拉
				mPullToRefreshListView.setPullLoadEnabled( false );
			}
			else if(mBookListAdapter.getCount( ) <= aTotalSize)
			{
				// 开启上拉
				mPullToRefreshListView.setPullLoadEnabled( true );
			}
			sortLL.setVisibility( View.VISIBLE );
			mPullToRefreshListView.setVisibility(View.VISIBLE);
			mPullToRefreshScrollView.setVisibility(View.GONE);
			sortLL.setVisibility(View.VISIBLE);
		}	
	}

	private void updateDataInfo( )
	{
		// Shows, for example, "1 to 40 of" followed by the formatted total, counting every row
		// loaded so far.
		mListInfoTV.setText( "1 to " + mBookInfoArrayList.size( ) + " of "
				+ StringUtil.getNumForFinance( mTotalNums ) );
	}

	private void queryListInfo( int page )
	{
		// The blocking dialog appears only for a fresh search; pull-up paging relies on the list
		// footer instead.
		if ( page == 1 )
		{
			mLoadingDialog.show( );
		}
		queryEBookInfo( page );
	}

	// 电子书搜索
	private void queryEBookInfo( int page )
	{
		HashMap< String, Object > param = new HashMap< String, Object >( );
		param.put( "action", "result_search" );
		param.put( "keyvalue", mSearchContent );
		param.put( "sort", mCurEBookSort );
		param.put( "type", "11650" );
		param.put( "v", "2" );
		// page and p_num must agree with the page size of 20 used when parsing and when counting
		// pages.
		param.put( "page", page );
		param.put( "p_num", "20" );

		HttpRequestInfo httpRequestInfo = new HttpRequestInfo(
				TelroFenDefines.HttpUrl_Acdemic, param, mEBookCallBack );
		HttpRequestThread.getInstance( ).appendQueue( httpRequestInfo );

	}

	private void showPopupWindow(View view)
	{
		ArrayList< CmnPopupBean > popupBeans = mEBookPopupBeans;
		if ( popupBeans.size( ) > 0 )
		{
			// The popup, its list and its adapter are built once and reused; a tap on an option
			// reaches mHandler as message 1.
			if ( popupWindow == null )
			{
				this.view = LayoutInflater.from( getActivity( ) ).inflate( R.layout.popup_cmn_list, null );
				mSortListView = ( ListView ) this.view.findViewById( R.id.pcl_lv_list );

				mSimplePopupTxtAdapter = new SimplePopupTxtAdapter( getActivity( ), popupBeans, mHandler );

				mSortListView.setAdapter( mSimplePopupTxtAdapter );

				// 创建一个PopuWidow对象
				popupWindow = new PopupWindow( this.view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );
			}

			// 使其聚集 ，要想监听菜单里控件的事件就必须要调用此方法
			popupWindow.setFocusable( true );
			// 允许触摸
			popupWindow.setTouchable( true );
			// 设置允许在外点击消失
			popupWindow.setOutsideTouchable( true );
			// A background drawable is set so that touches outside the window can dismiss it.
			popupWindow.setBackgroundDrawable( new BitmapDrawable( ) );

			popupWindow.setAnimationStyle( R.style.Base_Widget_AppCompat_ListPopupWindow );
			popupWindow.showAsDropDown( view, 0, 0 );
		}
		else
		{
			Toast.makeText( getActivity( ),getResources( ).getString(R.string.resource_init_data),
					Toast.LENGTH_SHORT ).show( );
		}
	}

	private void toggleSortPopup( )
	{
		// Whether to open or close is decided from the popup's real state, not from the stored
		// flag, so a popup dismissed by an outside touch opens again on the next tap.
		if ( popupWindow != null && popupWindow.isShowing( ) )
		{
			isExpand = true;
		}
		else
		{
			isExpand = false;
		}

		if ( isExpand )
		{
			if ( popupWindow != null && popupWindow.isShowing( ) )
			{
				popupWindow.dismiss( );
			}
		}
		else
		{
			showPopupWindow( sortLabelTV );
		}
		isExpand = !isExpand;
	}

	@Override
	public void onClick(View v)
	{
		// Only the retry button of the no-data view is handled. It repeats the current page
		// without showing the loading dialog.
		if ( v.getId( ) == mNoDataView.getmTvReflush() )
		{
			queryEBookInfo(mCurrentPage);
		}
	}

	@Override
	public void setUserVisibleHint( boolean isVisibleToUser )
	{
		super.setUserVisibleHint( isVisibleToUser );
		if ( isVisibleToUser )
		{
			// The shared flag in SearchListActivity makes the first query run only the first time
			// this page becomes visible while the flag is false.
			if (!(SearchListActivity.EbookLoadData)) {
				SearchListActivity.EbookLoadData = true;
				queryListInfo(mCurrentPage);
			}
		}
	}
}
