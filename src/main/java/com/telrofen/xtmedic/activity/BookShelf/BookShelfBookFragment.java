/*
 * Shows the signed-in user's bookshelf as a draggable grid and lets the user reorder books, move
 * selected books to the top, delete them, and download or read each book's EPUB or PDF file. The
 * display order is a comma-separated list of book ids kept in shared preferences, and
 * updateBookList merges it with the list the server returns. Loading runs updateData, then
 * getBookList queues a request, mGetBookCallBack fills mBookInfoArrayList, and a message to
 * mHandler rebuilds the grid. Network listeners and the broadcast receiver only post messages, so
 * all view work happens in mHandler. EPUB and PDF download events go out as local broadcasts and
 * come back through mBroadcastReceiver, which turns them into handler messages. initView has to
 * run before updateData, because it creates the dialogs, the adapter and the broadcast manager
 * that the later steps use.
 */
package com.telrofen.xtmedic.activity.BookShelf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.branomex.epubviewer.EPubActivity;
import com.lee.pullrefresh.ui.NoDataView;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshScrollView;
import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.gallabex.cmnobject.bll.func.FileOpt;
import com.gallabex.cmnobject.bll.func.HandlerOpt;
import com.gallabex.cmnobject.bll.func.SharedPrefsUtil;
import com.gallabex.cmnobject.bll.http.HttpDownLoadInfo;
import com.gallabex.cmnobject.bll.http.HttpDownLoadThread;
import com.gallabex.cmnobject.bll.http.HttpRequestInfo;
import com.gallabex.cmnobject.bll.http.HttpRequestThread;
import com.gallabex.cmnobject.bll.http.IHttpDownLoadListener;
import com.gallabex.cmnobject.bll.http.IHttpRequestListener;
import com.gallabex.cmnobject.ui.CmnUi;
import com.gallabex.cmnobject.ui.DragGridView;
import com.gallabex.cmnobject.ui.OnChanageListener;
import com.gallabex.cmnobject.ui.ProgressDialog;
import com.telrofen.xtmedic.R;
import com.telrofen.xtmedic.Util.UtilMedic;
import com.telrofen.xtmedic.activity.Account.LoginActivity;
import com.telrofen.xtmedic.activity.HomeActivity;
import com.telrofen.xtmedic.activity.Resource.SearchActivity;
import com.telrofen.xtmedic.activity.Selections.BookDetailActivity;
import com.telrofen.xtmedic.adapter.BookShelf.BookGridAdapter;
import com.telrofen.xtmedic.base.AppDefines;
import com.telrofen.xtmedic.base.TelroFenDefines;
import com.telrofen.xtmedic.vo.Account.User;
import com.telrofen.xtmedic.vo.Selections.BookInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the no-data view's button (see onClick at the end). The
 * pull-to-refresh methods it implements further down have empty bodies.
 */
public class BookShelfBookFragment extends Fragment implements View.OnClickListener,PullToRefreshBase.OnRefreshListener {
	private View mView = null;
	private PullToRefreshScrollView mPullToRefreshScrollView = null;
	private NoDataView mNoDataView;
	private BookGridAdapter mBookGridAdapter = null;
	private DragGridView mDragGridView = null;
	/**
	 * Book ids in the order shown on the grid. updateBookList and doTopBookList rebuild this list
	 * from the saved preference string, and the drag listener reorders it in place before saving
	 * it back.
	 */
	private ArrayList<String> mBookIndexArrayList = new ArrayList<String>();// the index of the shelf book
	/**
	 * Books in the order the server sent them. Each item carries its own selected flag, and the
	 * adapter receives the same object references in shelf order, so a flag toggled here shows on
	 * the grid.
	 */
	private ArrayList<BookInfo> mBookInfoArrayList = new ArrayList<BookInfo>();// the shelf book list
	private Dialog mDeleteDialog = null;// dialog that ask you whether you want to delete the book or not
	private Dialog mLoadingDialog = null;
	private Dialog mDownLoadEPubDialog = null;// dialog that ask you whether you want to download the epub or not
	private Dialog mDownLoadPdfDialog = null;// dialog that ask you whether you want to download the pdf or not
	private ProgressDialog mProgressDialog = null;
	private PopupWindow mPopupWindow = null;
	private TextView mPopUpCancleTextView = null;
	private TextView mPopUpDetailTextView = null;
	private TextView mPopUpEPubTextView = null;
	private TextView mPopUpPdfTextView = null;
	private ProgressBar mPopUpEPubProgressBar = null;
	private RelativeLayout mPopUpEPubLayout = null;
	private ProgressBar mPopUpPdfProgressBar = null;
	private RelativeLayout mPopUpPdfLayout = null;
	/**
	 * Makes initData and initView run only once. onCreateView keeps the inflated view, so
	 * onActivityCreated can run again on the same instance and would otherwise register the
	 * receiver and create the dialogs twice.
	 */
	private boolean bInited = false;
	/**
	 * Starts true. A pull-down refresh sets it to false, and from then on a long press no longer
	 * puts the grid into edit mode.
	 */
	private boolean bEditable = true;
	private User mUser = null;
	/**
	 * The book last chosen on the grid (handler message 1). The popup, the download dialogs and
	 * the receiver's url filter all act on it. It stays null until the first choice, and the
	 * receiver returns early while it is null.
	 */
	private BookInfo mBookInfo = null;
	private LocalBroadcastManager mLocalBroadcastManager = null;// outlives the activity, so downloads can report after the fragment detaches
	/**
	 * Gets every local broadcast with action BroadCast_DownLoad, including the ones this fragment
	 * sends itself. It maps each download state onto the same message codes and tag objects the
	 * handler already uses for direct callbacks.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {  
        @Override  
        public void onReceive(Context context, Intent intent) {
        	String name = intent.getStringExtra("name");
        	// EPub and Pdf events for a url other than the current book's are dropped, so a
        	// download of another book never moves this popup or the progress dialog. Events with
        	// no name skip this check.
        	if(mBookInfo == null) return;
        	if(!TextUtils.isEmpty(name) && name.equals("EPub")) {
        		if(!mBookInfo.getEPubUrl().equals(intent.getStringExtra("url"))) return;
        	}else if(!TextUtils.isEmpty(name) && name.equals("Pdf")) {
        		if(!mBookInfo.getPdfUrl().equals(intent.getStringExtra("url"))) return;
        	}
        	if(intent.getAction().equals("BroadCast_DownLoad")) {
        		Message message = new Message();
        		String state = intent.getStringExtra("state");
        		// Progress values are copied into the bundle, with 0 used when an extra is
        		// missing. The handler reads them back only while the progress dialog is showing.
        		if(state.equals("BroadCast_DownLoad_Progress")) {
        			message.what = 4101;
        			if(name.equals("EPub")) {
            			message.obj = mEPubDownLoadCallback;
            		}else if(name.equals("Pdf")) {
            			message.obj = mPdfDownLoadCallback;
            		}
        			Bundle bundle = new Bundle();
        			bundle.putString("url", intent.getStringExtra("url"));
        			bundle.putInt("progress", intent.getIntExtra("progress", 0));
                    bundle.putInt("current", intent.getIntExtra("current", 0));
                    bundle.putInt("total", intent.getIntExtra("total", 0));
                    message.setData(bundle);
        		}else if(state.equals("BroadCast_DownLoad_Success")) {
            		message.what = 4099;
            		if(name.equals("EPub")) {
            			message.obj = mEPubDownLoadCallback;
            		}else if(name.equals("Pdf")) {
            			message.obj = mPdfDownLoadCallback;
            		}
            		Bundle bundle = new Bundle();
        			bundle.putString("url", intent.getStringExtra("url"));
        			message.setData(bundle);
            	}else if(state.equals("BroadCast_DownLoad_Failure")) {
            		message.what = 4100;
            		if(name.equals("EPub")) {
            			message.obj = mEPubDownLoadCallback;
            		}else if(name.equals("Pdf")) {
            			message.obj = mPdfDownLoadCallback;
            		}
            		Bundle bundle = new Bundle();
        			bundle.putString("url", intent.getStringExtra("url"));
        			message.setData(bundle);
            	}else if(state.equals("BroadCast_Del_Success")) {
            		onEditDone();
            	}
            	mHandler.sendMessage(message);
        	}
        }  
    };
	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that builds
	 * the fragment. initView registers it as HandlerId_BookShelf, and the adapter and DragGridView
	 * post to it. msg.obj is usually the listener or dialog that caused the event and is compared
	 * by identity.
	 */
	private Handler mHandler = new Handler() {
		 @Override
         public void handleMessage(Message msg) {
			 switch (msg.what) {
			 case 1: {// a book was selected
				// The chosen book arrives serialized in the bundle. The popup is anchored to the
				// fragment's root view.
				mBookInfo = (BookInfo) msg.getData().getSerializable("com.tutor.objecttran.ser");
		 		showPopupWindow(mView);
		 	} break;
			case 4356: onEditDone(); break;// edit done
			case 4358: {// move selected books to top
				// The selection is the set of items whose flags were toggled under
				// DragGridView.Clicked.
				if(mBookGridAdapter.getSelectedArrayList().size() > 0) {
					doTopBookList(mBookGridAdapter.getSelectedArrayList());
				}else {
					Toast.makeText(getActivity(), getResources().getString(R.string.bookshelf_book_select), Toast.LENGTH_SHORT).show();
				}
				// Edit mode ends whether or not any book was moved.
				onEditDone();
			} break;
			case 4357: {// delete selected books
				if(mBookGridAdapter.getSelectedArrayList().size() > 0) {
					// Only asks here. The delete request is sent under case 17, once this dialog
					// reports confirmation.
					mDeleteDialog.show();
				}else {
					Toast.makeText(getActivity(), getResources().getString(R.string.bookshelf_book_select), Toast.LENGTH_SHORT).show();
				}
			} break;
			case DragGridView.Editing: {// long press, enter edit mode
				if(bEditable) {
					// Tells the handler registered as HandlerId_Home (code 4355) before the
					// adapter switches to edit state.
					HandlerOpt.getInstance().getHandler("HandlerId_Home").sendEmptyMessage(4355);
					mBookGridAdapter.updateEditState(true);
				}
			} break;
			case 4097: {// request succeeded
				// A single message code serves both requests, so the listener stored in obj
				// decides whether this is the shelf load or the delete.
				if(msg.obj == mGetBookCallBack) {
					updateBookList();
					mLoadingDialog.hide();
					onXListViewLoaded();
				}else if(msg.obj == mDelBookCallBack) {
					// Walks backwards so that removing an item does not shift the items still to
					// be visited. For example, with three books where 0 and 1 are selected: i=2 is
					// kept, i=1 is removed, then i=0 is removed.
					for(int i = mBookInfoArrayList.size()-1; i > -1 ;--i) {
						if(mBookInfoArrayList.get(i).isSelected()) {
							mBookInfoArrayList.remove(i);
						}
					}
					updateBookList();
					onEditDone();
					Toast.makeText(getActivity(), getResources().getString(R.string.cmn_delete_success), Toast.LENGTH_SHORT).show();
				}
			} break;
			case 4098: {// request failed
				// Any failed request, load or delete, swaps the grid for the network-error view,
				// whose button retries via onClick.
				mNoDataView.setVisibility(View.VISIBLE);
				mNoDataView.updateData(getString(R.string.net_error_reflush), BookShelfBookFragment.this, R.drawable.ic_server_error, getString(R.string.net_error));
				mDragGridView.setVisibility(View.GONE);
				mLoadingDialog.hide();
				onXListViewLoaded();
				// This broadcast returns to this fragment's own receiver with no name, where it
				// becomes an ignored what-0 message.
				Intent intent = new Intent();
				intent.setAction("BroadCast_DownLoad");
				intent.putExtra("state", "BroadCast_Del_Fail");
				mLocalBroadcastManager.sendBroadcast(intent);
			} break;
			case DragGridView.Clicked: {// toggle selection of an item
				// The grid position is checked against the list bounds. mBookInfoArrayList is in
				// server order while the grid shows shelf order, so the flag changes on the
				// server-order item at that index.
				int index = (Integer) msg.obj;
				if((index > -1) && (index < mBookInfoArrayList.size())) {
					mBookInfoArrayList.get(index).setSelected(!mBookInfoArrayList.get(index).isSelected());
					mBookGridAdapter.notifyDataSetChanged();
				}
			} break;
			case 17: {// confirmed in an ask dialog
				// Ask dialogs report confirmation as code 17 with the dialog itself as obj. The
				// download dialogs are recreated on every tap, so only the latest instance
				// matches.
				if(msg.obj == mDeleteDialog) {
					mDeleteDialog.hide();
					doDelBookList(mBookGridAdapter.getSelectedArrayList());
				}else if(msg.obj == mDownLoadEPubDialog) {
					mProgressDialog.show(17);
					// The target path is the cache path that mGetBookCallBack built from the
					// title. Events come back to mEPubDownLoadCallback, which rebroadcasts them.
					HttpDownLoadInfo httpDownLoadInfo = new HttpDownLoadInfo(mBookInfo.getEPubUrl(), mBookInfo.getEPubPath(), mEPubDownLoadCallback);
					httpDownLoadInfo.setProgressed(true);
					HttpDownLoadThread.getInstance().appendQueue(httpDownLoadInfo);
					mDownLoadEPubDialog.hide();
					mBookGridAdapter.notifyDataSetChanged();
					// Refreshes the popup so that it reads the queue state from HttpDownLoadThread
					// and shows waiting or downloading.
					updatePopupWindow();
				}else if(msg.obj == mDownLoadPdfDialog) {
					mProgressDialog.show(17);
					HttpDownLoadInfo httpDownLoadInfo = new HttpDownLoadInfo(mBookInfo.getPdfUrl(), mBookInfo.getPdfPath(), mPdfDownLoadCallback);
					httpDownLoadInfo.setProgressed(true);
					HttpDownLoadThread.getInstance().appendQueue(httpDownLoadInfo);
					mDownLoadPdfDialog.hide();
					mBookGridAdapter.notifyDataSetChanged();
					updatePopupWindow();
				}
			} break;
			case 4099: {// download succeeded
				// Cover downloads carry mDownLoadCallback as obj. They match neither branch and
				// only lead to the adapter refresh below, so the new cover appears.
				if(msg.obj == mEPubDownLoadCallback) {
					mPopUpEPubTextView.setText(getResources().getString(R.string.bookshelf_book_readepub));
					mProgressDialog.hide();
					updatePopupWindow();
				}else if(msg.obj == mPdfDownLoadCallback) {
					mPopUpPdfTextView.setText(getResources().getString(R.string.bookshelf_book_readpdf));
					mProgressDialog.hide();
					updatePopupWindow();
				}
				mBookGridAdapter.notifyDataSetChanged();
			} break;
			case 4100: {// download failed
				// A failed cover download carries its error string as obj, so again only the
				// adapter is refreshed.
				if((msg.obj == mEPubDownLoadCallback) || (msg.obj == mPdfDownLoadCallback)) {
					mProgressDialog.hide();
					updatePopupWindow();
				}
				mBookGridAdapter.notifyDataSetChanged();
			} break;
			case 4101: {// download progress
				if(msg.obj == mEPubDownLoadCallback) {
					if(mProgressDialog.isShowing()) {
						Bundle bundle = msg.getData();
						int progress = bundle.getInt("progress");
						int current = bundle.getInt("current");
						int total = bundle.getInt("total");
						// Formats the byte counts as a "current/total" label beside the
						// percentage.
						String progressStr = FileOpt.formetFileSize(current) + "/" + FileOpt.formetFileSize(total);
						mProgressDialog.updateProgress(progress,progressStr);
					}
					// The popup is refreshed only while its label is not yet "downloading". The
					// first progress event switches the label from waiting, and later events skip
					// the file and queue checks.
					if(!mPopUpEPubTextView.getText().toString().equals(getResources().getString(R.string.resource_file_downloading))) {
						updatePopupWindow();
						mBookGridAdapter.notifyDataSetChanged();
					}
				}else if(msg.obj == mPdfDownLoadCallback) {
					if(mProgressDialog.isShowing()) {
						Bundle bundle = msg.getData();
						int progress = bundle.getInt("progress");
						int current = bundle.getInt("current");
						int total = bundle.getInt("total");
						String progressStr = FileOpt.formetFileSize(current) + "/" + FileOpt.formetFileSize(total);
						mProgressDialog.updateProgress(progress,progressStr);
					}
					if(!mPopUpPdfTextView.getText().toString().equals(getResources().getString(R.string.resource_file_downloading))) {
						updatePopupWindow();
						mBookGridAdapter.notifyDataSetChanged();
					}
				}
			} break;
			default:
			break;
			}
            super.handleMessage(msg);
         }
	};
	/**
	 * Fills mBookInfoArrayList and then posts 4097 tagged with itself. Rebuilding the grid and
	 * hiding the loading dialog happen later in the handler.
	 */
	private IHttpRequestListener mGetBookCallBack = new IHttpRequestListener() {
    	@Override
        public void onSuccess(String value) {
        	try {
        		JSONObject jsonObject = new JSONObject(value);
        		// A response counts only when error_code is 0 and content is present. Anything
        		// else, or JSON that fails to parse, goes to onFailure with the raw response text.
        		if(jsonObject.getInt("error_code") == 0 && jsonObject.has("content")) {
        			JSONArray jsonArray = jsonObject.getJSONArray("content");
        			// The list is cleared only once a good response has arrived, so a failed
        			// refresh keeps the previous books in memory.
        			mBookInfoArrayList.clear();
        			for(int i = 0; i < jsonArray.length(); ++i) {
        				JSONObject jsonObjectTmp = jsonArray.getJSONObject(i);
        				String name = jsonObjectTmp.getString("booktitle").replace("\n", " ");
        				// Newlines become spaces and the title is cut to 100 characters. A
        				// 130-character title keeps its first 100 characters, and a 40-character
        				// title stays as it is.
        				name = name.substring(0, name.length() > 100 ? 100 : name.length());
        				// A single file-name stem serves the cover (.jpg), EPUB (.epub) and PDF
        				// (.pdf) paths in the cache directory.
        				String fileName = toFileName(name);
        				BookInfo bookInfo = new BookInfo();
            			bookInfo.setId(jsonObjectTmp.getString("bookid"));
            			bookInfo.setName(name);
            			bookInfo.setAuthor(jsonObjectTmp.getString("author"));
            			// Cover images are queued right away through mDownLoadCallback. The server
            			// path is prefixed with HttpUrl_File.
            			if(jsonObjectTmp.has("img_url") && !jsonObjectTmp.getString("img_url").isEmpty()) {
            				bookInfo.setImageUrl(jsonObjectTmp.getString("img_url"));
            				String imagePath = TelroFenDefines.Const_Cache_Dir + fileName + ".jpg";
            				bookInfo.setImagePath(imagePath);
            				HttpDownLoadInfo httpDownLoadInfo = new HttpDownLoadInfo(TelroFenDefines.HttpUrl_File + jsonObjectTmp.getString("img_url"), imagePath, mDownLoadCallback);
					        HttpDownLoadThread.getInstance().appendQueue(httpDownLoadInfo);
            			}
            			// EPUB path and url are set only for a non-empty epub_url.
            			// updatePopupWindow uses the path to decide whether to show the EPUB row.
            			if(jsonObjectTmp.has("epub_url") && jsonObjectTmp.getString("epub_url").length() > 0) {// if has epub
            				String epubPath = TelroFenDefines.Const_Cache_Dir + fileName + ".epub";
            				bookInfo.setEPubPath(epubPath);
            				bookInfo.setEPubUrl(TelroFenDefines.HttpUrl_File + jsonObjectTmp.getString("epub_url"));
            				// The size is kept as the server's string and later passed to
            				// FileOpt.formetFileSize for the download prompt.
            				if(jsonObjectTmp.has("epubsize")) {
            					bookInfo.setEPubSize(jsonObjectTmp.getString("epubsize"));
            				}
            			}
            			if(jsonObjectTmp.has("pdf_url") && jsonObjectTmp.getString("pdf_url").length() > 0) {// if has pdf
            				String pdfPath = TelroFenDefines.Const_Cache_Dir + fileName + ".pdf";
            				bookInfo.setPdfPath(pdfPath);
            				bookInfo.setPdfUrl(TelroFenDefines.HttpUrl_File + jsonObjectTmp.getString("pdf_url"));
            				if(jsonObjectTmp.has("pdfsize")) {
            					bookInfo.setPdfSize(jsonObjectTmp.getString("pdfsize"));
            				}
            			}
            			mBookInfoArrayList.add(bookInfo);
        			}
        			Message message = new Message();
		    		message.what = 4097;
		    		message.obj = mGetBookCallBack;
		    		mHandler.sendMessage(message);
        		}else {
        			onFailure(value);
        		}
			} catch (JSONException e) {
				e.printStackTrace();
				onFailure(value);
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
    private IHttpRequestListener mDelBookCallBack = new IHttpRequestListener() {
    	@Override
        public void onSuccess(String value) {
    		try {
            	JSONObject jsonObject = new JSONObject(value);
            	// A non-zero error_code is reported as a failure with the localized delete-failure
            	// text. A parse error is only printed and posts no message.
            	if(jsonObject.getInt("error_code") == 0) {
            		Message message = new Message();
            		message.what = 4097;
            		message.obj = mDelBookCallBack;
            		mHandler.sendMessage(message);
            	}else {
            		onFailure(getResources().getString(R.string.cmn_delete_failure));
            	}
			} catch (JSONException e) {
				e.printStackTrace();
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
     * Listener for cover images. Success posts 4099 tagged with itself, failure posts 4100 with
     * the error text as obj, and progress is not reported.
     */
    private IHttpDownLoadListener mDownLoadCallback = new IHttpDownLoadListener() {
		@Override
		public void onSuccess(String url, String filePath) {
			Message message = new Message();
    		message.what = 4099;
    		message.obj = mDownLoadCallback;
    		mHandler.sendMessage(message);
		}
		@Override
		public void onFailure(String url, String error) {
			Message message = new Message();
    		message.what = 4100;
    		message.obj = error;
    		mHandler.sendMessage(message);
		}
		@Override
		public void onProgress(String url, int progress, int current, int total) {

		}
	};
	/**
	 * Does no UI work itself. It rebroadcasts each EPUB download event under the name EPub with
	 * its url, for mBroadcastReceiver to filter and hand to mHandler. On failure, the error text
	 * travels in the filePath extra.
	 */
	private IHttpDownLoadListener mEPubDownLoadCallback = new IHttpDownLoadListener() {
		@Override
		public void onSuccess(String url, String filePath) {
			Intent intent = new Intent("BroadCast_DownLoad");
			intent.putExtra("state", "BroadCast_DownLoad_Success");
			intent.putExtra("name", "EPub");
			intent.putExtra("url", url);
			intent.putExtra("filePath", filePath);
			mLocalBroadcastManager.sendBroadcast(intent); 
		}
		@Override
		public void onFailure(String url, String error) {
			Intent intent = new Intent("BroadCast_DownLoad");
			intent.putExtra("state", "BroadCast_DownLoad_Failure");
			intent.putExtra("name", "EPub");
			intent.putExtra("url", url);
			intent.putExtra("filePath", error);
			mLocalBroadcastManager.sendBroadcast(intent); 
		}
		@Override
		public void onProgress(String url, int progress, int current, int total) {
			Intent intent = new Intent("BroadCast_DownLoad");
			intent.putExtra("state", "BroadCast_DownLoad_Progress");
			intent.putExtra("name", "EPub");
			intent.putExtra("url", url);
			intent.putExtra("progress", progress);
			intent.putExtra("current", current);
			intent.putExtra("total", total);
			mLocalBroadcastManager.sendBroadcast(intent); 
		}
	};
	/**
	 * Same rebroadcast as the EPUB listener, under the name Pdf.
	 */
	private IHttpDownLoadListener mPdfDownLoadCallback = new IHttpDownLoadListener() {
		@Override
		public void onSuccess(String url, String filePath) {
			Intent intent = new Intent("BroadCast_DownLoad");
			intent.putExtra("state", "BroadCast_DownLoad_Success");
			intent.putExtra("name", "Pdf");
			intent.putExtra("url", url);
			intent.putExtra("filePath", filePath);
			mLocalBroadcastManager.sendBroadcast(intent); 
		}
		@Override
		public void onFailure(String url, String error) {
			Intent intent = new Intent("BroadCast_DownLoad");
			intent.putExtra("state", "BroadCast_DownLoad_Failure");
			intent.putExtra("name", "Pdf");
			intent.putExtra("url", url);
			intent.putExtra("filePath", error);
			mLocalBroadcastManager.sendBroadcast(intent); 
		}
		@Override
		public void onProgress(String url, int progress, int current, int total) {
			Intent intent = new Intent("BroadCast_DownLoad");
			intent.putExtra("state", "BroadCast_DownLoad_Progress");
			intent.putExtra("name", "Pdf");
			intent.putExtra("url", url);
			intent.putExtra("progress", progress);
			intent.putExtra("current", current);
			intent.putExtra("total", total);
			mLocalBroadcastManager.sendBroadcast(intent); 
		}
	};
	/**
	 * Handles taps inside the popup. For the EPUB and PDF rows, the label that updatePopupWindow
	 * last set decides whether a tap downloads, opens, or does nothing (while waiting or
	 * downloading).
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v == mPopUpCancleTextView) {
				mPopupWindow.dismiss();
			}else if(v == mPopUpDetailTextView) {
				mPopupWindow.dismiss();
				// The book is passed through the shared DataStoreOpt slot, and the intent carries
				// only that slot's key.
				DataStoreOpt.getInstance().createDataStore("DataStoreId_Key", "Object");
				DataStoreOpt.getInstance().updateDataStore("DataStoreId_Key", mBookInfo);
		 		Intent intent = new Intent(getActivity(), BookDetailActivity.class);
		 		intent.putExtra("IntentParam_User1", "DataStoreId_Key");
		        startActivity(intent);
			}else if((v == mPopUpEPubTextView) || (v == mPopUpEPubLayout)) {
				// The prompt shows the formatted file size. A new ask dialog is created on every
				// tap and confirms through handler case 17.
				if(mPopUpEPubTextView.getText().toString().equals(getResources().getString(R.string.bookshelf_book_downloadepub))) {
					String message = getResources().getString(R.string.resource_download_size) + ":" 
							+ FileOpt.formetFileSize(mBookInfo.getEPubSize()) + ","
							+ getResources().getString(R.string.resource_download_now);
					mDownLoadEPubDialog = CmnUi.createNormalAskDialog(getActivity(), mHandler, message);
					mDownLoadEPubDialog.show();
				}else if(mPopUpEPubTextView.getText().toString().equals(getResources().getString(R.string.bookshelf_book_readepub))) {
					File file = new File(mBookInfo.getEPubPath());
					// The file is checked again before opening, because the label can be stale if
					// the cached file was removed.
					if(file.exists()) {
						Intent intent = new Intent();
			    		intent.setClass(getActivity(), EPubActivity.class);
			    		intent.putExtra("BOOKPATH_EXTRA", mBookInfo.getEPubPath());// 设置图书的路径
			    		intent.putExtra("BOOKNAME_EXTRA", mBookInfo.getName());// 设置图书的名字
			    		startActivity(intent);
					}else {
						Toast.makeText(getActivity(), getResources().getString(R.string.resource_file_notexit), Toast.LENGTH_SHORT).show();
					}
					// In the EPUB branch the popup closes only after a read attempt. The PDF
					// branch below closes it after any tap on its row.
					mPopupWindow.dismiss();
				}
			}else if((v == mPopUpPdfTextView) || (v == mPopUpPdfLayout)) {
				if(mPopUpPdfTextView.getText().toString().equals(getResources().getString(R.string.bookshelf_book_downloadpdf))) {
					String message = getResources().getString(R.string.resource_download_size) + ":" 
							+ FileOpt.formetFileSize(mBookInfo.getPdfSize()) + ","
							+ getResources().getString(R.string.resource_download_now);
					mDownLoadPdfDialog = CmnUi.createNormalAskDialog(getActivity(), mHandler, message);
					mDownLoadPdfDialog.show();
				}else if(mPopUpPdfTextView.getText().toString().equals(getResources().getString(R.string.bookshelf_book_readpdf))) {
					File file = new File(mBookInfo.getPdfPath());
					if(file.exists()) {
						UtilMedic.jumpPdf(mBookInfo.getPdfPath(),mBookInfo.getName(),getActivity());
					}else {
						Toast.makeText(getActivity(), getResources().getString(R.string.resource_file_notexit), Toast.LENGTH_SHORT).show();
					}
				}
				// Closes the popup after any tap on the PDF row, including while the label shows
				// waiting or downloading.
				mPopupWindow.dismiss();
			}
		}
	};
	/**
	 * A pull-down turns off entering edit mode and then reloads the shelf.
	 */
	private PullToRefreshBase.OnRefreshListener<ScrollView> mScrollViewOnRefreshListener = new PullToRefreshBase.OnRefreshListener<ScrollView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
			bEditable = false;
			updateData();
		}
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		}
	};
	
    /*--Called to have the fragment instantiate its user interface view.------------------------------------------------------- */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    // Reuses the view inflated on the first call. It is detached from its old parent first,
	    // because a view can be attached to only one parent at a time.
	    if (mView != null) {
	        ViewGroup parent = (ViewGroup) mView.getParent();
	        if (parent != null) {
	            parent.removeView(mView);
	        }
	    }else {
	    	mView = inflater.inflate(R.layout.fragment_bookshelf_book, container, false);	
	    }
	    return mView;
    }
    
    /*--Called when the fragment's activity has been created and this fragment's view hierarchy instantiated.------------------ */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    	// initData and initView run once. The data reload below runs every time the activity is
    	// created.
    	if(!bInited) {
    		initData();
    		initView();
    		bInited = true;
    	}
    	updateData();
    }
    
    /*--Initialize data members.----------------------------------------------------------------------------------------------- */
    private void initData() {
    }
	
	/*--Initialize views.------------------------------------------------------------------------------------------------------ */
    private void initView() {
    	// Publishes the handler under this id so other components can look it up and post to it.
    	HandlerOpt.getInstance().setHandler("HandlerId_BookShelf", mHandler);
    	mNoDataView = (NoDataView) mView.findViewById(R.id.has_nodata);
    	mDragGridView = (DragGridView)mView.findViewById(R.id.fragment_bookshelf_book_gridview);
    	mBookGridAdapter = new BookGridAdapter(mView.getContext(), mHandler);
    	mDragGridView.setAdapter(mBookGridAdapter);
    	mDragGridView.updateParentHandler(mHandler);
    	// Moves the dragged id from index from to index to using adjacent swaps. For example,
    	// [a,b,c,d] from 0 to 2 becomes [b,a,c,d], then [b,c,a,d]. The set call then confirms the
    	// moved id at to, the list is joined with commas, the trailing comma is cut, the result is
    	// saved, and the grid is rebuilt.
    	mDragGridView.setOnChangeListener(new OnChanageListener() {
    		public void onChange(int from, int to) {
    			String movedId = mBookIndexArrayList.get(from);
    			if(from < to){  
    	            for(int i = from; i < to; i++){   
    	                Collections.swap(mBookIndexArrayList, i, i+1);
    	            }   
    	        }else if(from > to){  
    	            for(int i = from; i > to; i--){   
    	                Collections.swap(mBookIndexArrayList, i, i-1);
    	            }   
    	        }  
    			mBookIndexArrayList.set(to,movedId);
    			String bookIndex = "";
    			for(int i = 0; i < mBookIndexArrayList.size(); ++i) {
    				bookIndex += mBookIndexArrayList.get(i) + ",";
    			}
    			// The drop of the trailing comma assumes at least one id, which holds because a
    			// drag needs an item on the grid.
    			bookIndex = bookIndex.substring(0, bookIndex.length()-1);
    			SharedPrefsUtil.putValue(getActivity(), "SharedPreferences_BookShelf", bookIndex);
    			updateBookList();
    		}  
        }); 
    	// The dialogs are created once and only hidden afterwards, so later show calls reuse them.
    	mLoadingDialog = CmnUi.createCanelableProgressDialog(getActivity());
    	mDeleteDialog = CmnUi.createNormalAskDialog(getActivity(), mHandler, getResources().getString(R.string.dialog_isdel));
    	mProgressDialog = new ProgressDialog(getActivity());
    	IntentFilter filter = new IntentFilter("BroadCast_DownLoad");  
    	// The receiver is registered with the application-wide local broadcast manager and
    	// unregistered in onDestroy.
    	mLocalBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, filter); 
    }
    
    /*--Update data.----------------------------------------------------------------------------------------------------------- */
    private void updateData() {
    	// The signed-in user comes from the shared data store. When there is none, the no-data
    	// view offers login, and onClick starts LoginActivity for its button.
    	mUser = (User)DataStoreOpt.getInstance().getDataStore(TelroFenDefines.USER_KEY);
    	if(mUser == null) {// unlogin
    		mNoDataView.setVisibility(View.VISIBLE);
    		mNoDataView.updateData(getString(R.string.account_login), this, R.drawable.ic_no_bookshelf, getString(R.string.bookshelf_unlogin));
			mDragGridView.setVisibility(View.GONE);
    	}else {// login
    		// The loading dialog is hidden by the handler on either 4097 (shelf loaded) or 4098
    		// (failure).
    		mLoadingDialog.show();
        	getBookList();
    	}
    }
    
    /*--Show more option popup window.----------------------------------------------------------------------------------------- */
    private void showPopupWindow(View parent) {
    	// The popup and its views are built on the first call only. Later calls rebind the
    	// listeners and reshow the same window.
    	if (mPopupWindow == null) {
    		View view = LayoutInflater.from(getActivity()).inflate(R.layout.popup_bookshelf_book, null);
    	 	mPopupWindow = new PopupWindow(view,WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);
    	 	mPopUpCancleTextView = (TextView) view.findViewById(R.id.popup_bookshelf_book_textview_cancel);
    	 	mPopUpDetailTextView = (TextView) view.findViewById(R.id.popup_bookshelf_book_textview_detail);
    	 	mPopUpEPubTextView = (TextView) view.findViewById(R.id.popup_bookshelf_book_textview_epub);
    	 	mPopUpPdfTextView = (TextView) view.findViewById(R.id.popup_bookshelf_book_textview_pdf);
    	 	mPopUpEPubProgressBar = (ProgressBar) view.findViewById(R.id.popup_bookshelf_book_progressbar_epub);
    	 	mPopUpEPubLayout = (RelativeLayout) view.findViewById(R.id.popup_bookshelf_book_layout_epub);
    	 	mPopUpPdfProgressBar = (ProgressBar) view.findViewById(R.id.popup_bookshelf_book_progressbar_pdf);
    	 	mPopUpPdfLayout = (RelativeLayout) view.findViewById(R.id.popup_bookshelf_book_layout_pdf);
    	 }
    	mPopUpDetailTextView.setText(getResources().getString(R.string.bookshelf_book_detail));
        mPopUpCancleTextView.setOnClickListener(mOnClickListener);
        mPopUpDetailTextView.setOnClickListener(mOnClickListener);
        mPopUpEPubTextView.setOnClickListener(mOnClickListener);
        mPopUpPdfTextView.setOnClickListener(mOnClickListener);
        mPopUpEPubLayout.setOnClickListener(mOnClickListener);
        mPopUpPdfLayout.setOnClickListener(mOnClickListener);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        // A background drawable lets outside taps dismiss the popup.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setAnimationStyle(R.style.Base_Widget_AppCompat_ListPopupWindow);
        mPopupWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        updatePopupWindow();
    }
    /**
     * Shows at most one file row. EPUB takes priority when the book has an EPUB path, then PDF,
     * and otherwise neither. The row's label becomes read when the cached file exists, or else
     * waiting, downloading, or download, according to HttpDownLoadThread's queue. mBookInfo and
     * the popup views must already be set.
     */
    private void updatePopupWindow() {
    	if(!mBookInfo.getEPubPath().isEmpty()) {
    		File file = new File(mBookInfo.getEPubPath());
    		if(file.exists()) {
    			mPopUpEPubTextView.setText(getResources().getString(R.string.bookshelf_book_readepub));
    			mPopUpEPubProgressBar.setVisibility(View.GONE);
    		}else {
    			// Asks for the queue state twice. A download that starts between the two calls is
    			// shown as waiting or not-yet-downloaded until the next refresh.
    			if(HttpDownLoadThread.getInstance().isDownloading(mBookInfo.getEPubUrl()) == HttpDownLoadThread.Downloading) {// is downloading
    				mPopUpEPubProgressBar.setVisibility(View.VISIBLE);
    				mPopUpEPubTextView.setText(getString(R.string.resource_file_downloading));
				}else if(HttpDownLoadThread.getInstance().isDownloading(mBookInfo.getEPubUrl()) == HttpDownLoadThread.Waiting) {// waiting in queue
    				mPopUpEPubProgressBar.setVisibility(View.VISIBLE);
    				mPopUpEPubTextView.setText(getString(R.string.resource_file_waiting));
				}else {// did not download
    				mPopUpEPubProgressBar.setVisibility(View.GONE);
    				mPopUpEPubTextView.setText(getResources().getString(R.string.bookshelf_book_downloadepub));
    			}
    		}
    		mPopUpEPubLayout.setVisibility(View.VISIBLE);
    		mPopUpPdfLayout.setVisibility(View.GONE);
    	}else if(!mBookInfo.getPdfPath().isEmpty()) {
    		File file = new File(mBookInfo.getPdfPath());
    		if(file.exists()) {
    			mPopUpPdfTextView.setText(getResources().getString(R.string.bookshelf_book_readpdf));
    			mPopUpPdfProgressBar.setVisibility(View.GONE);
    		}else {
    			if(HttpDownLoadThread.getInstance().isDownloading(mBookInfo.getPdfUrl()) == HttpDownLoadThread.Downloading) {// is downloading
    				mPopUpPdfProgressBar.setVisibility(View.VISIBLE);
    				mPopUpPdfTextView.setText(getString(R.string.resource_file_downloading));
				}else if(HttpDownLoadThread.getInstance().isDownloading(mBookInfo.getPdfUrl()) == HttpDownLoadThread.Waiting) {// waiting in queue
    				mPopUpPdfProgressBar.setVisibility(View.VISIBLE);
    				mPopUpPdfTextView.setText(getString(R.string.resource_file_waiting));
				}else {// did not download
    				mPopUpPdfProgressBar.setVisibility(View.GONE);
    				mPopUpPdfTextView.setText(getResources().getString(R.string.bookshelf_book_downloadpdf));
    			}
				
    		}
    		mPopUpPdfLayout.setVisibility(View.VISIBLE);
    		mPopUpEPubLayout.setVisibility(View.GONE);
    	}else {
    		mPopUpEPubLayout.setVisibility(View.GONE);
    		mPopUpPdfLayout.setVisibility(View.GONE);
    	}
    	// The cancel label is reset on every refresh.
    	mPopUpCancleTextView.setText(getString(R.string.account_cancel));
    }
    
    /*--send http request, get book list.-------------------------------------------------------------------------------------- */
    private void getBookList() {
    	// Shelf load request. It is called only from the signed-in branch of updateData, so mUser
    	// is not null here.
    	HashMap<String, Object> param = new HashMap<String, Object>();
    	param.put("action", "get_book_shelf");
    	param.put("user_id", mUser.getId());
		param.put("book_id", "");
		param.put("v", 2);
		param.put("type", 3);
		HttpRequestInfo httpRequestInfo = new HttpRequestInfo(TelroFenDefines.HttpUrl_EBook, param, mGetBookCallBack);
        HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
    }
    
    /*--send http request, delete book list.----------------------------------------------------------------------------------- */
    private void doDelBookList(ArrayList<BookInfo> bookInfoArrayList) {
    	// Joins the ids with commas and cuts the trailing comma, so the ids 5, 8 become "5,8". The
    	// handler shows the delete dialog only when the selection is non-empty, so at least one id
    	// is present.
    	String id = "";
		for(int i = 0; i < bookInfoArrayList.size(); ++i) {
			id = id + bookInfoArrayList.get(i).getId() + ",";
		}
		id =id.substring(0, id.length()-1);
		HashMap<String, Object> param = new HashMap<String, Object>();
    	param.put("action", "get_book_shelf");
    	param.put("user_id", mUser.getId());
		param.put("book_id", id);
		param.put("v", 2);
		// Uses the same action and endpoint as the load, with a different type value and the
		// joined book ids.
		param.put("type", 2);
		HttpRequestInfo httpRequestInfo = new HttpRequestInfo(TelroFenDefines.HttpUrl_EBook, param, mDelBookCallBack);
        HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
    }
    
    /*--Move the selected books to the top of the saved order.----------------------------------------------------------------- */
    private void doTopBookList(ArrayList<BookInfo> selectedArrayList) {
    	// Reloads the saved order, then moves each selected id to the front, starting with the
    	// last selected. This leaves the selection at the top in its own order. For example,
    	// [a,b,c,d] with selection [c,d] becomes [d,a,b,c], then [c,d,a,b]. Selected ids missing
    	// from the saved order are skipped.
    	mBookIndexArrayList.clear();
    	String bookIndex = SharedPrefsUtil.getValue(getActivity(), "SharedPreferences_BookShelf", "");
		if(!bookIndex.isEmpty()) {
			String []indexStrs = bookIndex.split(",");
			for(int i = 0; i < indexStrs.length; ++i) {
				mBookIndexArrayList.add(indexStrs[i]);
			}
		}
		for(int i = selectedArrayList.size() - 1; i > -1; --i) {
			for(int j = 0; j < mBookIndexArrayList.size(); ++j) {
				if(selectedArrayList.get(i).getId().equals(mBookIndexArrayList.get(j))) {
					mBookIndexArrayList.remove(j);
					mBookIndexArrayList.add(0, selectedArrayList.get(i).getId());
					break;
				}
			}
		}
		bookIndex = "";
		for(int i = 0; i < mBookIndexArrayList.size(); ++i) {
			bookIndex += mBookIndexArrayList.get(i) + ",";
		}
		bookIndex = bookIndex.substring(0, bookIndex.length()-1);
		SharedPrefsUtil.putValue(getActivity(), "SharedPreferences_BookShelf", bookIndex);
		updateBookList();
    }
    
    /*--Rebuild the shelf list in the saved order.----------------------------------------------------------------------------- */
    private void updateBookList() {
    	mBookIndexArrayList.clear();
    	String bookIndex = SharedPrefsUtil.getValue(getActivity(), "SharedPreferences_BookShelf", "");
		if(!bookIndex.isEmpty()) {
			String []indexStrs = bookIndex.split(",");
			for(int i = 0; i < indexStrs.length; ++i) {
				mBookIndexArrayList.add(indexStrs[i]);
			}
		}
		mBookGridAdapter.removeAll();
		ArrayList<BookInfo> bookInfoArrayList = new ArrayList<BookInfo>();
    	// The inner break means each saved id picks the first loaded book with that id.
    	for(int i = 0; i < mBookIndexArrayList.size(); ++i) {
    		for(int j = 0; j < mBookInfoArrayList.size(); ++j) {
    			if(mBookInfoArrayList.get(j).getId().equals(mBookIndexArrayList.get(i))) {
    				bookInfoArrayList.add(mBookInfoArrayList.get(j));
    				break;
    			}
    		}
    	}
    	for(int i = 0; i < mBookInfoArrayList.size(); ++i) {
    		if(!(bookInfoArrayList.contains(mBookInfoArrayList.get(i)))) {
    			bookInfoArrayList.add(mBookInfoArrayList.get(i));
    		}
    	}
    	bookIndex = "";
    	mBookIndexArrayList.clear();// dragging works on the order shown
    	for(int i = 0; i < bookInfoArrayList.size(); ++i) {
    		bookIndex += bookInfoArrayList.get(i).getId() + ",";
    		mBookIndexArrayList.add(bookInfoArrayList.get(i).getId());
    	}
    	// An empty shelf saves an empty string, which the next load reads as no saved order.
    	if(bookIndex.length() > 0) {
    		bookIndex = bookIndex.substring(0, bookIndex.length()-1);
    	}
		SharedPrefsUtil.putValue(getActivity(), "SharedPreferences_BookShelf", bookIndex);
		mBookGridAdapter.addItemArrayList(bookInfoArrayList);
		mBookGridAdapter.notifyDataSetChanged();
		// A non-empty shelf broadcasts BroadCast_Top_Success. This fragment's own receiver ignores
		// that state.
		if(bookInfoArrayList.size() > 0) {
			Intent intent = new Intent();
			intent.setAction("BroadCast_DownLoad");
			intent.putExtra("state", "BroadCast_Top_Success");
			mLocalBroadcastManager.sendBroadcast(intent); 
			mNoDataView.setVisibility(View.GONE);
			mDragGridView.setVisibility(View.VISIBLE);
		}else {
			mNoDataView.setVisibility(View.VISIBLE);
			// The empty-shelf view offers a find-books action, which onClick routes to the first
			// home tab or to SearchActivity.
			mNoDataView.updateData(getString(R.string.bookshelf_find_book), this, R.drawable.ic_no_bookshelf, getString(R.string.bookshelf_nodata_title));
			mDragGridView.setVisibility(View.GONE);
		}
    }
    
    /*--Turn a book title into a single file name inside the cache directory.------------------------------------------------- */
    private static String toFileName(String name) {
    	// Replaces both slash kinds so the title stays a single name inside the cache directory.
    	// For example, "A/B\C" becomes "A_B_C".
    	return name.replace('/', '_').replace('\\', '_');
    }
    
    /*--On edit done.---------------------------------------------------------------------------------------------------------- */
    private void onEditDone() {
    	// Leaves edit mode in both the adapter and the grid, then sends code 4356 to the handler
    	// registered as HandlerId_Home.
    	mBookGridAdapter.updateEditState(false);
    	mDragGridView.updateEditState(false);
    	HandlerOpt.getInstance().getHandler("HandlerId_Home").sendEmptyMessage(4356);
    }
    
    /*--On XListView load.---------------------------------------------------------------------------------------------------- */
    private void onXListViewLoaded() {
    }
    
    /*--Called when the fragment is visible to the user.----------------------------------------------------------------------- */
    @Override
    public void onStart() {
        super.onStart();
    }
    
    /*--Called when the Fragment is visible to the user.----------------------------------------------------------------------- */
    @Override
    public void onResume() {
        super.onResume();
    }
    
    /*--Called when the Fragment is no longer resumed.------------------------------------------------------------------------- */
    @Override
    public void onPause() {
        super.onPause();
        // Ends edit mode when the fragment stops being resumed, so a returning user sees the plain
        // grid.
        onEditDone();
    }

    /*--public void reflush().------------------------------------------------------------------------------------------------- */
    public void reflush(){
    	// Public reload. It does nothing until initView has created the views and dialogs that
    	// updateData uses.
    	if(bInited) {
    		updateData();
    	}
    }
    
    /*--Perform any final cleanup before an activity is destroyed.------------------------------------------------------------- */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registration made in initView.
        mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver); 
    }
    
    /*--onActivityResult------------------------------------------------------------------------------------------------------- */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
		// Request code 4 is the one onClick passes to startActivityForResult for LoginActivity. A
		// successful login reloads the shelf.
		case 4:// returned from login
		{
			if (resultCode == Activity.RESULT_OK)
			{
				updateData();
			}
		}
		break;
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		
	}

	@Override
	public void onClick(View v) {
		// Handles the no-data view's button in three ways. With no user it opens login. After a
		// network error it retries. On an empty shelf it switches to the first home tab when
		// APP_KEY equals APP_FOREIGN, and otherwise opens search.
		if(v.getId() == mNoDataView.getmTvReflush()) {
			if(null == mUser){
				Intent mIntent = new Intent(getActivity(), LoginActivity.class);//登陆界面
				startActivityForResult(mIntent, 4);
			}else{
				String reflushTitle = mNoDataView.getReflushTitle();
				// The network-error case is recognised by the button title set in handler case
				// 4098.
				if(!TextUtils.isEmpty(reflushTitle) && reflushTitle.equals(getString(R.string.net_error_reflush))){
					updateData();
				}else{
					if(AppDefines.APP_KEY.equals(TelroFenDefines.APP_FOREIGN)){
						HomeActivity.mTabHost.setCurrentTab(0);
					}else{
						Intent mIntent = new Intent(getActivity(), SearchActivity.class);
						startActivity(mIntent);
					}
				}

			}
		}
		
	}
}
