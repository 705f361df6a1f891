/*
 * Shows two horizontal image lists of books tied to the current book, related titles and guessed
 * likes, and opens a detail screen when an item is tapped. updateView reads the book from the
 * shared data store, shows a loading dialog and queues both list requests. Each success response
 * is parsed into list items, cover downloads are queued, and a Message carries the outcome to
 * mHandler, which fills the matching list and shows its section. The dialog is hidden once both
 * lists have loaded, or on any failure. Once both have loaded, bUpdated stops the requests from
 * being sent again when the view is recreated.
 */
package com.telrofen.xtmedic.activity.Selections;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.gallabex.cmnobject.bll.func.ToastOpt;
import com.gallabex.cmnobject.bll.http.HttpDownLoadInfo;
import com.gallabex.cmnobject.bll.http.HttpDownLoadThread;
import com.gallabex.cmnobject.bll.http.HttpRequestInfo;
import com.gallabex.cmnobject.bll.http.HttpRequestThread;
import com.gallabex.cmnobject.bll.http.IHttpDownLoadListener;
import com.gallabex.cmnobject.bll.http.IHttpRequestListener;
import com.gallabex.cmnobject.ui.CmnUi;
import com.gallabex.cmnobject.ui.ImageHListView;
import com.gallabex.cmnobject.ui.OnImageHListViewClick;
import com.gallabex.cmnobject.vo.ImageHListItem;
import com.telrofen.xtmedic.R;
import com.telrofen.xtmedic.base.TelroFenDefines;
import com.telrofen.xtmedic.vo.Selections.BookInfo;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookRelatedFragment extends Fragment {
	private View                          mView                              = null;
	private Dialog 					      mLoadingDialog                     = null;
    /**
     * Each flag is set by the handler when its list has been parsed and shown; updateView requests
     * again while either is still false.
     */
    private boolean                       isRelatedBookListLoaded            = false;
    private boolean                       isGuessLikeBookListLoaded          = false;
	
	private BookInfo                      mBookInfo                          = null;
	
	private ImageHListView                mRelatedBookListView               = null;
    /**
     * Items accumulate here across responses; nothing in this class clears either list.
     */
    private ArrayList<ImageHListItem>     mRelatedBookListItemArrayList      = new ArrayList<ImageHListItem>();
    private ImageHListView                mGuessLikeBookListView             = null;
    private ArrayList<ImageHListItem>     mGuessLikeListItemArrayList        = new ArrayList<ImageHListItem>();
    private LinearLayout                  mRelatedLayout                     = null;
    private LinearLayout                  mGuessLikeLayout                   = null;
    
    /**
     * True once both lists have loaded; checked in onActivityCreated so a recreated view does not
     * send the requests again.
     */
    private boolean                       bUpdated                           = false;
	
	@SuppressLint("HandlerLeak")
	private Handler                   	  mHandler                           = new Handler(){
	    @Override    
	    public void handleMessage(Message msg) { 
	    	switch(msg.what){
	    	// request succeeded
	    	case 4097:
		    	if (msg.obj == mRelatedListCallBack){
		    		isRelatedBookListLoaded = true;
                    mRelatedBookListView.updateView(mRelatedBookListItemArrayList);
                    mRelatedLayout.setVisibility(View.VISIBLE);
		    	}
		    	else if (msg.obj == mGuessLikeListCallBack){
		    		isGuessLikeBookListLoaded = true;
                    mGuessLikeBookListView.updateView(mGuessLikeListItemArrayList);
                    mGuessLikeLayout.setVisibility(View.VISIBLE);
		    	}
		   		// Example: if the related list succeeds first, only its flag is set and the dialog
		   		// stays up until the guess-like message arrives.
		   		if(isRelatedBookListLoaded && isGuessLikeBookListLoaded){
		            mLoadingDialog.hide();
		            bUpdated = true;
		   		}
	    		break;
	    	// request failed
	    	case 4098:
                ToastOpt.CreateToast(mView.getContext(), getResources().getString(R.string.http_network_error));
                // A failure of either request hides the dialog even if the other is still pending,
                // and the failed list's flag stays false.
                mLoadingDialog.hide();
	    		break;
	    	// download completed
	    	case 4099:
		    	if (msg.obj == mDownLoadCallback){
		    	}
		    	break;
	    	default:
	    		break;
	    	}
	        super.handleMessage(msg);  
	    }
    };
    
	/**
	 * praseBookList and the handler compare against these two fields by identity, so each list's
	 * parsed items are routed by which listener object received the response.
	 */
	private IHttpRequestListener          mRelatedListCallBack               = new IHttpRequestListener() {
		public void onSuccess(String value) {
			praseBookList(value, mRelatedListCallBack);
		}

		// The error text travels as msg.obj, but the handler's failure branch shows a fixed
		// network-error toast instead.
		public void onFailure(String value) {
			Message msg = new Message();
			msg.what = 4098;
			msg.obj = value;
			mHandler.sendMessage(msg);
		}
    };
    
	private IHttpRequestListener          mGuessLikeListCallBack             = new IHttpRequestListener() {
        public void onSuccess(String value) {
        	praseBookList(value, mGuessLikeListCallBack);
        }

        public void onFailure(String value) {
            Message msg = new Message();
            msg.what = 4098;
            msg.obj = value;
            mHandler.sendMessage(msg);
        }
    };
    
	private IHttpDownLoadListener         mDownLoadCallback                  = new IHttpDownLoadListener(){

		@Override
		public void onSuccess(String urlString, String filePath) {
			Message msg = new Message();
			msg.what = 4099;
			msg.obj = mDownLoadCallback;
			mHandler.sendMessage(msg);
		}

		@Override
		public void onFailure(String urlString, String errMsg) {
			Message msg = new Message();
			msg.what = 4100;
			msg.obj = errMsg;
			mHandler.sendMessage(msg);
		}

		@Override
		public void onProgress(String urlString,int progress, int loadedSize,int totalSize) {

		}
		
	};
	
	/**
	 * Stores a new BookInfo holding only the tapped item's id under the fixed key
	 * "DataStoreId_Key", overwriting whatever an earlier tap stored. It then passes that key to
	 * BookDetailActivity as the "IntentParam_User1" extra.
	 */
	private OnImageHListViewClick         mOnImageHListViewClick             = new OnImageHListViewClick(){    		
        @Override
        public void clicked(ImageHListItem listItem) {
            BookInfo bookInfo = new BookInfo();
            bookInfo.setId(listItem.getId());
            DataStoreOpt.getInstance().createDataStore("DataStoreId_Key", "Object");
            DataStoreOpt.getInstance().updateDataStore("DataStoreId_Key", bookInfo);
            Intent intent = new Intent(mView.getContext(), BookDetailActivity.class);
            intent.putExtra("IntentParam_User1", "DataStoreId_Key");
            startActivity(intent);
        }
	};
	
    @Override  
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
    	// Reuses the single inflated view, detaching it from its previous parent first, since a
    	// view can be attached to only one parent.
    	if(mView != null){
    		ViewGroup parent = (ViewGroup) mView.getParent();
    		if(parent != null){
    			parent.removeView(mView);
    		}
    	}
    	else {
    		mView = inflater.inflate(R.layout.fragment_book_related, container, false);
    	}
        return mView;
    }
    
    @Override    
    public void onActivityCreated(Bundle savedInstanceState){  
    	super.onActivityCreated(savedInstanceState);
        // initView comes first because updateView shows mLoadingDialog, which initView creates.
        initView();    	
    	if(!bUpdated){
    		updateView();
    	}
    }
    
    private void initView(){
    	// A new dialog is created on each call, replacing the reference to any earlier one.
    	mLoadingDialog = CmnUi.createCanelableProgressDialog(mView.getContext());
    	mRelatedBookListView = (ImageHListView)mView.findViewById(R.id.fragment_book_related_imagehlistview_related);
        mRelatedBookListView.setType(ImageHListView.Type_ImageWithName, R.drawable.app_default);
    	mRelatedBookListView.setOnImageHListViewClick(mOnImageHListViewClick);
    	
    	mGuessLikeBookListView = (ImageHListView)mView.findViewById(R.id.fragment_book_related_imagehlistview_guesslike);
        mGuessLikeBookListView.setType(ImageHListView.Type_ImageWithName, R.drawable.app_default);
        mGuessLikeBookListView.setOnImageHListViewClick(mOnImageHListViewClick);
        
        mRelatedLayout = (LinearLayout)mView.findViewById(R.id.fragment_book_related_layout_related);
        mGuessLikeLayout = (LinearLayout)mView.findViewById(R.id.fragment_book_related_layout_guesslike);
    }
 
    public void updateView(){
    	// Requires the "datastoreid" argument to name a BookInfo in the data store, since its id
    	// is sent with both requests.
    	String dataStoreId = getArguments().getString("datastoreid");
		mBookInfo = (BookInfo) DataStoreOpt.getInstance().
				getDataStore(dataStoreId);
    	
		// Both requests are resent when either list is missing, so a list that already loaded is
		// requested again too.
		if(!isGuessLikeBookListLoaded || !isRelatedBookListLoaded){
            mLoadingDialog.show();
    		getRelatedBookList();
    		getGuessLikeBookList();
		}
    }
    
    /**
     * The two request builders differ only in action and listener. Both send the book id with page
     * 1, p_num 10 and v 2 to the same URL through the shared request queue.
     */
    private void getRelatedBookList(){
    	HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("action", "get_queryRelated_Ebooks");
        param.put("book_id", mBookInfo.getId());
        param.put("page", 1);
        param.put("p_num", 10);
        param.put("v", 2);
    	HttpRequestInfo httpRequestInfo = new HttpRequestInfo(TelroFenDefines.HttpUrl_EBook, param, mRelatedListCallBack);
    	HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
    }
    
    private void getGuessLikeBookList(){
    	HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("action", "get_guessLike_Ebooks");
        param.put("book_id", mBookInfo.getId());
        param.put("page", 1);
        param.put("p_num", 10);
        param.put("v", 2);
    	HttpRequestInfo httpRequestInfo = new HttpRequestInfo(TelroFenDefines.HttpUrl_EBook, param, mGuessLikeListCallBack);
    	HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
    }
    
    /**
     * Turns '/', '\\' and NUL into '_' so a title can serve as a file name; for example "I/O
     * Basics" becomes "I_O Basics".
     */
    private static String toFileName(String name){
    	return name.replace('/', '_').replace('\\', '_').replace('\0', '_');
    }
    
    /**
     * Any required key that is missing or of the wrong type throws JSONException, which ends the
     * loop. Items parsed before that stay in the list, no success message is sent, and the
     * listener's onFailure runs instead.
     */
    private void praseBookList(String value, IHttpRequestListener listener){
    	JSONObject jsonObject = null;
        JSONArray jsonArray = null;
        JSONObject jsonObjectTmp = null;
        BookInfo bookInfo = null;
        HttpDownLoadInfo httpDownLoadInfo = null;
        
        try {
			jsonObject = new JSONObject(value);
			// A non-zero error_code goes to onFailure with the "msg" field, or an empty string
			// when it is absent, as optString returns.
			if(jsonObject.getInt("error_code") == 0){
				// A success response without "content" still posts the success message, so the
				// section is shown with no new items.
				if(jsonObject.has("content")){
					jsonArray = jsonObject.getJSONArray("content");
					for(int i = 0; i < jsonArray.length(); i++){
						jsonObjectTmp = jsonArray.getJSONObject(i);
						String title = jsonObjectTmp.getString("booktitle");
						// Newlines become spaces and the title is cut to at most 100 characters. A
						// 130-character title keeps characters 0 to 99, while a 40-character one
						// is kept whole.
						title = title.replace("\n", " ");
						title = title.substring(0, title.length() > 100 ? 100 : title.length());
						
						bookInfo = new BookInfo();
						bookInfo.setId(jsonObjectTmp.getString("id"));
						bookInfo.setName(title);
						bookInfo.setAuthor(jsonObjectTmp.getString("author"));
						bookInfo.setPublisher(jsonObjectTmp.getString("publisher"));
						// Each flag is true only for the string "1"; absent keys leave BookInfo's
						// defaults.
						if(jsonObjectTmp.has("is_new")){
							bookInfo.setNew(jsonObjectTmp.getString("is_new").equals("1"));
						}
						if(jsonObjectTmp.has("is_hot")){
							bookInfo.setHot(jsonObjectTmp.getString("is_hot").equals("1"));
						}
						if(jsonObjectTmp.has("copy_year")){
							bookInfo.setYear(jsonObjectTmp.getString("copy_year"));
						}
						bookInfo.setReadNum(jsonObjectTmp.getInt("viewnum"));
						bookInfo.setScore(jsonObjectTmp.getDouble("amazion_rate"));
						bookInfo.setCount(jsonObjectTmp.getInt("amazon_rate_count"));
						bookInfo.setObject(jsonObjectTmp);
						
						// The cover is saved under the cache directory as the sanitized title plus
						// ".jpg". The list item below receives the same path along with the full
						// image URL.
						if(jsonObjectTmp.has("img_url") && !jsonObjectTmp.getString("img_url").isEmpty()){
                            String filePath = TelroFenDefines.Const_Cache_Dir + toFileName(title) + ".jpg";
                            bookInfo.setImagePath(filePath);
							httpDownLoadInfo = new HttpDownLoadInfo(TelroFenDefines.HttpUrl_File + 
									                                jsonObjectTmp.getString("img_url"), 
									                                filePath, 
									                                mDownLoadCallback);
							HttpDownLoadThread.getInstance().appendQueue(httpDownLoadInfo);
						}
						
						ImageHListItem imageTextHttpListItem = new ImageHListItem();
						imageTextHttpListItem.setId(bookInfo.getId());
						imageTextHttpListItem.setName(bookInfo.getName());
						imageTextHttpListItem.setDescribe(bookInfo.getAuthor());
						imageTextHttpListItem.setObject(bookInfo);
						if(jsonObjectTmp.has("img_url") && !jsonObjectTmp.getString("img_url").isEmpty()){
							imageTextHttpListItem.setImageUrl(TelroFenDefines.HttpUrl_File + 
															  jsonObjectTmp.getString("img_url"));
                            imageTextHttpListItem.setImagePath(bookInfo.getImagePath());
						}
						
						// The listener's identity picks the target list, matching the handler's
						// check on msg.obj.
						if(listener == mRelatedListCallBack){
							mRelatedBookListItemArrayList.add(imageTextHttpListItem);
						}
						else if(listener == mGuessLikeListCallBack){
							mGuessLikeListItemArrayList.add(imageTextHttpListItem);
						}
					}
				}
				Message msg = new Message();
				msg.what = 4097;
				msg.obj = listener;
				mHandler.sendMessage(msg);
			}
			else{
				listener.onFailure(jsonObject.optString("msg"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			listener.onFailure(e.getMessage());
		}
    }
}
