/*
 * Shows one book's detail screen, with actions to add it to or remove it from the shelf, share it,
 * and download and open its EPub or PDF copy. initData takes the BookInfo that the previous screen
 * put in DataStoreOpt, and getBookDetail then fills that same object from the ebook endpoint.
 * Every request callback posts a Message to mHandler, which makes all view changes; msg.obj holds
 * the callback or dialog instance, so one what code serves several sources. EPub and PDF download
 * events instead go out as local "BroadCast_DownLoad" broadcasts, and mBroadcastReceiver filters
 * them by URL and feeds them back into mHandler. The text on each format button is its state:
 * onClick compares that text with string resources to choose between download, read and progress.
 */
package com.telrofen.xtmedic.activity.Selections;

import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.branomex.epubviewer.EPubActivity;
import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.gallabex.cmnobject.bll.func.FileOpt;
import com.gallabex.cmnobject.bll.func.LogUtil;
import com.gallabex.cmnobject.bll.func.ToastOpt;
import com.gallabex.cmnobject.bll.http.HttpDownLoadInfo;
import com.gallabex.cmnobject.bll.http.HttpDownLoadThread;
import com.gallabex.cmnobject.bll.http.HttpRequestInfo;
import com.gallabex.cmnobject.bll.http.HttpRequestThread;
import com.gallabex.cmnobject.bll.http.IHttpDownLoadListener;
import com.gallabex.cmnobject.bll.http.IHttpRequestListener;
import com.gallabex.cmnobject.ui.CmnUi;
import com.gallabex.cmnobject.ui.ProgressDialog;
import com.gallabex.cmnobject.ui.SegmentControl.OnSegmentControlClickListener;
import com.gallabex.cmnobject.ui.SegmentControl.SegmentControl;
import com.mob.sharesdk.ShareDialog;
import com.telrofen.xtmedic.R;
import com.telrofen.xtmedic.Util.UtilMedic;
import com.telrofen.xtmedic.base.AppDefines;
import com.telrofen.xtmedic.base.BaseActivity;
import com.telrofen.xtmedic.base.TelroFenDefines;
import com.telrofen.xtmedic.vo.Account.User;
import com.telrofen.xtmedic.vo.Selections.BookInfo;

import java.io.File;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图书详情
 */
public class BookDetailActivity extends BaseActivity {

    /**
     * Shelf state of this book. mBookQueryCallBack writes it from the server answer, and mHandler
     * writes it after a collect or uncollect succeeds. onClick reads it to choose between collect
     * and uncollect, and the 0x11 case reads it to decide whether confirming a download should
     * also shelve the book.
     */
    private boolean bCollected = false;
    /**
     * Shown by updateData before the detail request. It is hidden by the detail branch of case
     * 0x1001 and by every 0x1002 failure, whichever request failed.
     */
    private Dialog mLoadingDialog = null;
    private SegmentControl mSegmentControl = null;
    /**
     * Looked up in DataStoreOpt with the id passed in the intent. mBookDetailCallBack sets its
     * fields in place, and updateView and onResume store it under "DataStoreId_Key" so the tab
     * fragments can read it.
     */
    private BookInfo mBookInfo = null;
    /**
     * Null means no user is logged in; onClick then sends the format buttons to login. onResume
     * reads it again, so a login done on another screen takes effect on return.
     */
    private User mUser = null;

    /**
     * Built in initView and shown one at a time in the frame layout, chosen by the segment
     * control. All three fragments receive the same argument bundle.
     */
    private BookDetailFragment mBookDetailFragment = null;
    private BookCommentsFragment mBookCommentFragment = null;
    private BookRelatedFragment mBookRelatedFragment = null;

    private TextView mNameTextView = null;
    private TextView mAuthorTextView = null;
    private TextView mPublisherTextView = null;
    private TextView mReaderTextView = null;
    private TextView mScoreTextView = null;
    private RatingBar mRatingBar = null;

    /**
     * Filled by updateView when the cached cover file already exists; otherwise filled later by
     * case 0x1003 once mDownLoadCallback reports the cover download.
     */
    private ImageView mCoverImageView = null;
    private ImageButton mBookShelfImageBtn = null;
    private ImageButton mShareImageBtn = null;
    private ImageButton mBackBtn = null;
    /**
     * Visible only while the EPub URL is in the download queue, when isDownloading returns 0 or 1;
     * hidden on every other path through updateEPubBtn.
     */
    private ProgressBar mEPubProgressBar = null;//epub进度条
    /**
     * Follows the same rule as the EPub bar, driven by updatePdfBtn and the failure branch of case
     * 0x1004.
     */
    private ProgressBar mPdfProgressBar = null;//pdf进度条

    /**
     * Its label text is also its state. updateEPubBtn sets one of four labels, and onClick
     * compares the text with those same resources to choose an action.
     */
    private TextView mEPubBtn = null;//阅读EPub按钮
    private TextView mPdfBtn = null;//阅读pdf按钮
    /**
     * Container for the EPub button. updateEPubBtn hides it first and shows it again only when the
     * book has a non-empty EPub URL.
     */
    private RelativeLayout mEPubLinearLayout = null;//epub按钮容器
    private RelativeLayout mPdfLinearLayout = null;//Pdf按钮容器
    /**
     * One download strip shared by both formats. Case 0x11 and case 0x1005 show it, and cases
     * 0x1003 and 0x1004 hide it for an EPub or PDF event.
     */
    private RelativeLayout mLlDownload;
    private TextView mTvDownLoadMsg;
    private ProgressBar mProgressBar;
    /**
     * updateView sets it to the EPub size when that is non-zero, otherwise to the PDF size, and
     * hides it when both are zero.
     */
    private TextView mTvFileSize;

    /**
     * Built on each tap of the download label. Case 0x11 matches msg.obj against these two dialog
     * instances to learn which format was asked for.
     */
    private Dialog mDownLoadEPubDialog = null;//下载EPub对话框
    private Dialog mDownLoadPdfDialog = null;//下载Pdf对话框
    /**
     * Shown with 0x11 when a format button reads "downloading" or "waiting".
     */
    private ProgressDialog mProgressDialog = null;



    /**
     * Receives the broadcasts sent by mEPubDownLoadCallback and mPdfDownLoadCallback. Every open
     * instance of this screen registers and sends on the same action, so each receiver first drops
     * events whose URL is not this book's URL for the named format.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Set to "EPub" or "Pdf" by the senders in this file; it picks both the URL to compare
            // with and the callback placed in msg.obj.
            String sourceType = intent.getStringExtra("name");

            if( mBookInfo != null ){
                if( TextUtils.isEmpty(sourceType) == false ){
                    // Example: this screen shows book A, and an EPub progress event for book B's
                    // URL arrives. The URLs differ, so the method returns and A's views stay as
                    // they are.
                    if( sourceType.equals("EPub") && mBookInfo.getEPubUrl().equals(intent.getStringExtra("url")) == false ){
                        return;
                    }else if( sourceType.equals("Pdf") && mBookInfo.getPdfUrl().equals(intent.getStringExtra("url")) == false ){
                        return;
                    }
                }

                if (intent.getAction().equals("BroadCast_DownLoad")) {
                    // msg.obj is set to the matching format callback, so mHandler runs the same
                    // branch it would run if that callback had posted the message directly.
                    Message message = new Message();
                    //下载事件描述
                    String eventMsg = intent.getStringExtra("state");
                    // A progress event copies progress, current and total into the bundle; a
                    // missing extra becomes 0.
                    if( eventMsg.equals("BroadCast_DownLoad_Progress") ){
                        message.what = 0x1005;// 刷新下载信息
                        if( sourceType.equals("EPub") ){
                            message.obj = mEPubDownLoadCallback;
                        } else if( sourceType.equals("Pdf") ){
                            message.obj = mPdfDownLoadCallback;
                        }
                        Bundle bundle = new Bundle();
                        bundle.putString("url", intent.getStringExtra("url"));
                        bundle.putInt("progress", intent.getIntExtra("progress", 0));
                        bundle.putInt("current", intent.getIntExtra("current", 0));
                        bundle.putInt("total", intent.getIntExtra("total", 0));
                        message.setData(bundle);

                    }else if( eventMsg.equals("BroadCast_DownLoad_Success") ){
                        message.what = 0x1003;// 下载完成
                        if( sourceType.equals("EPub") ){
                            message.obj = mEPubDownLoadCallback;
                        } else if( sourceType.equals("Pdf") ){
                            message.obj = mPdfDownLoadCallback;
                        }
                        Bundle bundle = new Bundle();
                        bundle.putString("url", intent.getStringExtra("url"));
                        message.setData(bundle);

                    }else if( eventMsg.equals("BroadCast_DownLoad_Failure") ){
                        message.what = 0x1004;//下载失败
                        if( sourceType.equals("EPub") ){
                            message.obj = mEPubDownLoadCallback;
                        } else if( sourceType.equals("Pdf") ){
                            message.obj = mPdfDownLoadCallback;
                        }
                        Bundle bundle = new Bundle();
                        bundle.putString("url", intent.getStringExtra("url"));
                        message.setData(bundle);
                    }

                    // Sending through mHandler keeps all view changes inside handleMessage,
                    // together with the request results.
                    mHandler.sendMessage(message);
                }
            }
        }

    };

    /**
     * Built with the no-argument constructor while the activity object is created, so it runs on
     * that thread's looper, the main thread. When the server's error_code is 0, the request
     * callbacks post 0x1001 with themselves as obj. Failures post 0x1002 with the text to show.
     * Download events arrive as 0x1003 to 0x1005, and 0x11 arrives with one of the ask dialogs as
     * obj.
     */
    private Handler mHandler = new Handler(){

        public void handleMessage(Message msg) {
            switch( msg.what ){
                case 0x1001: {
                    // The detail request has filled mBookInfo by now, so the loading dialog closes
                    // and updateView redraws every field from it.
                    if( msg.obj == mBookDetailCallBack ){
                        mLoadingDialog.hide();
                        updateView();

                    }else if( msg.obj == mBookQueryCallBack ){
                        if( bCollected ){
                            mBookShelfImageBtn.setImageResource(R.drawable.selections_book_bookshelf_selected);
                        }else{
                            mBookShelfImageBtn.setImageResource(R.drawable.selections_book_bookshelf_unselected);
                        }

                    }else if( msg.obj == mBookCollectCallBack ){
                        // The flag and icon change only once the server confirms. A failed collect
                        // or uncollect goes to 0x1002 and leaves both unchanged.
                        bCollected = true;
                        mBookShelfImageBtn.setImageResource(R.drawable.selections_book_bookshelf_selected);
                        Toast.makeText(BookDetailActivity.this, getResources().getString(R.string.bookshelf_success_add), Toast.LENGTH_SHORT).show();

                    }else if( msg.obj == mBookUnCollectCallBack ){
                        bCollected = false;
                        mBookShelfImageBtn.setImageResource(R.drawable.selections_book_bookshelf_unselected);
                        Toast.makeText(BookDetailActivity.this, getResources().getString(R.string.bookshelf_success_remove), Toast.LENGTH_SHORT).show();

                    }else if( msg.obj == mBookReadCallBack ){
                        // Adds one to the local count instead of fetching again. For example, 1
                        // becomes 2, and updateReaderView then switches to the plural resource.
                        mBookInfo.setReadNum(mBookInfo.getReadNum() + 1);
                        updateReaderView(mBookInfo.getReadNum());
                    }
                }
                break;

                case 0x1002: {
                    // obj is the server's msg text or the data_parse_err string. An empty msg from
                    // optString still produces a toast call with empty text.
                    mLoadingDialog.hide();
                    ToastOpt.CreateToast(BookDetailActivity.this, msg.obj.toString());
                }
                break;

                case 0x1003:// 下载完成
                {
                    // The EPub button is refreshed only when the finished URL is this book's EPub
                    // URL. The strip is hidden either way.
                    if( msg.obj == mEPubDownLoadCallback ){
                        String url = msg.getData().getString("url");
                        if( url.equals(mBookInfo.getEPubUrl()) == true ){
                            updateEPubBtn();
                        }
                        mLlDownload.setVisibility(View.GONE);
                    } else if( msg.obj == mPdfDownLoadCallback ){
                        String url = msg.getData().getString("url");
                        if( url.equals( mBookInfo.getPdfUrl()) == true ){
                            updatePdfBtn();
                        }
                        mLlDownload.setVisibility(View.GONE);
                    } else if( msg.obj == mDownLoadCallback ){
                        // Decodes the path that mBookDetailCallBack set before it queued the cover
                        // download.
                        mCoverImageView.setImageBitmap(BitmapFactory.decodeFile(mBookInfo.getImagePath()));
                    }
                }
                break;

                case 0x1004:// 下载失败
                {
                    // Resets the label to the download text, which sends the next tap back to the
                    // download-ask branch of onClick, and hides the spinner and the strip. A
                    // failed cover download posts filePath as obj, so it matches neither branch
                    // here and changes nothing.
                    if( msg.obj == mEPubDownLoadCallback ){
                        mEPubBtn.setText(getResources().getString(R.string.selections_book_downloadepub));
                        mEPubProgressBar.setVisibility(View.GONE);
                        mLlDownload.setVisibility(View.GONE);
                    } else if( msg.obj == mPdfDownLoadCallback ){
                        mPdfBtn.setText(getResources().getString(R.string.selections_book_downloadpdf));
                        mPdfProgressBar.setVisibility(View.GONE);
                        mLlDownload.setVisibility(View.GONE);
                    }
                }
                break;

                case 0x1005:// 下载进度
                {
                    if( msg.obj == mEPubDownLoadCallback ){

                        Bundle bundle = msg.getData();
                        String url = bundle.getString("url");
                        int progress = bundle.getInt("progress");
                        int current = bundle.getInt("current");
                        int total = bundle.getInt("total");
                        int nCurrent;
                        int nTotal;
                        String strFileSizeTxt;

                        // When the URL matches, the strip shows the current and total sizes that
                        // the download reported. Otherwise it shows the "waiting" text with zero
                        // out of the book's stored EPub size, and the bar is forced to 0.
                        if (url.equals(mBookInfo.getEPubUrl()) == true) {
                            nCurrent = current;
                            nTotal = total;
                            strFileSizeTxt = FileOpt.formetFileSize(nCurrent) + "/" + FileOpt.formetFileSize(nTotal);
                            mEPubBtn.setText(getResources().getString(R.string.resource_file_downloading));
                        } else {
                            progress = 0;
                            strFileSizeTxt = getResources().getString(R.string.resource_file_waiting) + FileOpt.formetFileSize(0L) + "/" + FileOpt.formetFileSize(mBookInfo.getEPubSize());
                        }
                        // The strip text is the downloading label followed by the size text in
                        // parentheses, and the bar takes the progress value from the bundle.
                        mTvDownLoadMsg.setText(getString(R.string.resource_file_downloading) + "(" + strFileSizeTxt + ")");
                        mProgressBar.setProgress(progress);
                        mLlDownload.setVisibility(View.VISIBLE);
                    } else if ( msg.obj == mPdfDownLoadCallback ){
                        Bundle bundle = msg.getData();
                        String url = bundle.getString("url");
                        int progress = bundle.getInt("progress");
                        int current = bundle.getInt("current");
                        int total = bundle.getInt("total");
                        int nCurrent;
                        int nTotal;
                        String strFileSizeTxt = "";

                        // Follows the same rule as the EPub branch above, using the PDF URL and
                        // the stored PDF size.
                        if( url.equals(mBookInfo.getPdfUrl()) == true ){
                            nCurrent = current;
                            nTotal = total;
                            strFileSizeTxt = FileOpt.formetFileSize(nCurrent) + "/" + FileOpt.formetFileSize(nTotal);
                            mPdfBtn.setText(getResources().getString(R.string.resource_file_downloading));
                        }else{
                            progress = 0;
                            strFileSizeTxt = getResources().getString(R.string.resource_file_waiting) + FileOpt.formetFileSize( 0L ) + "/" + FileOpt.formetFileSize(mBookInfo.getPdfSize());
                        }
                        mTvDownLoadMsg.setText(getString(R.string.resource_file_downloading) + "(" + strFileSizeTxt + ")");
                        mProgressBar.setProgress(progress);
                        mLlDownload.setVisibility(View.VISIBLE);
                    }
                }
                break;

                // Both ask dialogs are created with mHandler, and this case tells them apart by
                // instance. It queues the file download, shows the strip at zero, refreshes the
                // button, and shelves the book if it is not shelved yet.
                case 0x11: {
                    if (msg.obj == mDownLoadEPubDialog) {
                        String strFileSizeTxt  = getResources().getString(R.string.resource_file_waiting) + FileOpt.formetFileSize(0L) + "/" + FileOpt.formetFileSize(mBookInfo.getEPubSize());
                        mTvDownLoadMsg.setText(strFileSizeTxt);
                        mLlDownload.setVisibility(View.VISIBLE);
                        HttpDownLoadInfo httpDownLoadInfo = new HttpDownLoadInfo(mBookInfo.getEPubUrl(), mBookInfo.getEPubPath(), mEPubDownLoadCallback);
                        // Only these two format downloads set this flag. The cover download in
                        // mBookDetailCallBack does not set it, and mDownLoadCallback leaves
                        // onProgress empty.
                        httpDownLoadInfo.setProgressed(true);
                        HttpDownLoadThread.getInstance().appendQueue(httpDownLoadInfo);
                        // Runs after appendQueue, so the isDownloading check in updateEPubBtn sees
                        // a queue that already holds this request.
                        updateEPubBtn();
                        // Confirming a download also adds the book to the shelf.
                        // mBookCollectCallBack then flips bCollected on success.
                        if (bCollected == false) {
                            doCollectBook();
                        }
                        mDownLoadEPubDialog.hide();
                    } else if (msg.obj == mDownLoadPdfDialog) {
                        String strFileSizeTxt = getResources().getString(R.string.resource_file_waiting) + FileOpt.formetFileSize(0L) + "/" + FileOpt.formetFileSize(mBookInfo.getPdfSize());
                        mTvDownLoadMsg.setText(strFileSizeTxt);
                        mLlDownload.setVisibility(View.VISIBLE);
                        HttpDownLoadInfo httpDownLoadInfo = new HttpDownLoadInfo(mBookInfo.getPdfUrl(), mBookInfo.getPdfPath(), mPdfDownLoadCallback);
                        httpDownLoadInfo.setProgressed(true);
                        HttpDownLoadThread.getInstance().appendQueue(httpDownLoadInfo);
                        // Runs after appendQueue for the same reason as the EPub branch, so the
                        // PDF button moves off the download label.
                        updatePdfBtn();
                        if (bCollected == false) {
                            doCollectBook();
                        }
                        mDownLoadPdfDialog.hide();
                    }
                }
                break;

                default:
                    break;
            }

            super.handleMessage(msg);
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters. initData must set mBookInfo and mUser, initView must create
        // mLoadingDialog and the fragments, and only then can updateData show the dialog and send
        // requests that use the book id.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selections_book_detail);

        initData();
        initView();
        updateData();
    }

    /**
     * 从上下文中获取数据
     */
    private void initData(){
        // The previous screen passes a DataStoreOpt key under this extra, and the book object is
        // stored under that key.
        String dataStoreId = getIntent().getStringExtra("IntentParam_User1");
        mBookInfo = (BookInfo) DataStoreOpt.getInstance().getDataStore(dataStoreId);
        // Null when no user is stored under USER_KEY. Later code treats that as logged out.
        mUser = (User)DataStoreOpt.getInstance().getDataStore(TelroFenDefines.USER_KEY);
    }

    private void initView(){
        mLlDownload = (RelativeLayout)findViewById(R.id.ll_download);
        mTvDownLoadMsg = (TextView)findViewById(R.id.tv_down_msg);
        mProgressBar = (ProgressBar)findViewById(R.id.dialog_progress_progressbar);
        mTvFileSize = (TextView)findViewById(R.id.activity_selections_book_detail_textview_fileSize);
        mBackBtn = (ImageButton)findViewById(R.id.activity_selections_book_detail_imgbtn_back);
        mBookShelfImageBtn = (ImageButton)findViewById(R.id.activity_selections_book_detail_imgbtn_bookshelf);
        mShareImageBtn = (ImageButton)findViewById(R.id.activity_selections_book_detail_imgbtn_share);
        mEPubBtn = (TextView)findViewById(R.id.activity_selections_book_detail_btn_epub);
        mPdfBtn = (TextView)findViewById(R.id.activity_selections_book_detail_btn_pdf);
        mEPubProgressBar = (ProgressBar)findViewById(R.id.activity_selections_book_detail_progressbar_epub);
        mPdfProgressBar = (ProgressBar)findViewById(R.id.activity_selections_book_detail_progressbar_pdf);
        mEPubLinearLayout = (RelativeLayout)findViewById(R.id.activity_selections_book_detail_layout_epub);
        mPdfLinearLayout = (RelativeLayout)findViewById(R.id.activity_selections_book_detail_layout_pdf);

        // All five buttons share one listener, and onClick tells them apart by view identity.
        mBackBtn.setOnClickListener(mOnClickListener);
        mBookShelfImageBtn.setOnClickListener(mOnClickListener);
        mShareImageBtn.setOnClickListener(mOnClickListener);
        mEPubBtn.setOnClickListener(mOnClickListener);
        mPdfBtn.setOnClickListener(mOnClickListener);

        mCoverImageView = (ImageView)findViewById(R.id.activity_selections_book_detail_imageview_cover);
        mPublisherTextView = (TextView)findViewById(R.id.activity_selections_book_detail_textview_publisher);
        mAuthorTextView = (TextView)findViewById(R.id.activity_selections_book_detail_textview_author);
        mNameTextView = (TextView)findViewById(R.id.activity_selections_book_detail_textview_name);
        mReaderTextView = (TextView)findViewById(R.id.activity_selections_book_detail_textview_reader);
        mScoreTextView = (TextView)findViewById(R.id.activity_selections_book_detail_textview_score);
        mRatingBar = (RatingBar)findViewById(R.id.activity_selections_book_detail_ratingbar);

        mSegmentControl = (SegmentControl)findViewById(R.id.activity_selections_book_detail_segment_control);
        mSegmentControl.setOnSegmentControlClickListener(new OnSegmentControlClickListener(){

            @Override
            public void onSegmentControlClick(int index) {
                // Each tap replaces the frame content with the fragment at that index and adds the
                // switch to the back stack.
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                Fragment fragment = null;

                if( index == 0 ){
                    fragment = mBookDetailFragment;
                }else if( index == 1 ){
                    fragment = mBookCommentFragment;
                }else if( index == 2 ){
                    fragment = mBookRelatedFragment;
                }

                transaction.replace(R.id.activity_selections_book_detail_framelayout, fragment);
                transaction.addToBackStack(null);
                transaction.commit();
            }

        });
        // The label order matches the index order in the listener: 0 is detail, 1 is comments, 2
        // is related.
        mSegmentControl.setText(getResources().getString(R.string.selections_book_detail), getResources().getString(R.string.selections_book_comments), getResources().getString(R.string.selections_book_related));

        mBookDetailFragment = new BookDetailFragment();
        mBookCommentFragment = new BookCommentsFragment();
        mBookRelatedFragment = new BookRelatedFragment();

        // 传递参数给fragment
        Bundle bundle = new Bundle();
        // The fragments get the shared store key, not the book itself. They read whatever
        // updateView or onResume last stored under "DataStoreId_Key".
        bundle.putString("datastoreid", "DataStoreId_Key");
        mBookRelatedFragment.setArguments(bundle);
        mBookCommentFragment.setArguments(bundle);
        mBookDetailFragment.setArguments(bundle);

        // 设置内容区域
        getFragmentManager().beginTransaction().add(R.id.activity_selections_book_detail_framelayout, mBookDetailFragment).commit();
        ((ScrollView)findViewById(R.id.activity_selections_book_detail_scrollview)).smoothScrollTo(0, 20);

        // Must exist before updateData calls show on it.
        mLoadingDialog = CmnUi.createCanelableProgressDialog(this);
        mProgressDialog = new ProgressDialog(BookDetailActivity.this);
        IntentFilter intentFilter = new IntentFilter("BroadCast_DownLoad");
        // Registered here and unregistered in onDestroy, so download events keep updating this
        // screen while it is stopped or in the background.
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver,intentFilter);
    }

    /**
     * The detail request is always sent. The shelf query is sent only with a logged-in user,
     * because getBookCollected reads mUser's id.
     */
    private void updateData(){
        mLoadingDialog.show();
        getBookDetail();
        if( mUser != null ){
            getBookCollected();
        }
    }

    /**
     * Runs from case 0x1001 after the detail response has filled mBookInfo, so the image path,
     * sizes and URLs all come from the server answer.
     */
    private void updateView(){

        // If the cover is not cached yet, the view keeps its layout image until case 0x1003
        // decodes the downloaded file.
        File coverFile = new File(mBookInfo.getImagePath());
        if( coverFile.exists() == true ){
            mCoverImageView.setImageBitmap(BitmapFactory.decodeFile(mBookInfo.getImagePath()));
        }

        mPublisherTextView.setText(mBookInfo.getPublisher() + "(" + mBookInfo.getYear() + ")");
        mAuthorTextView.setText(mBookInfo.getAuthor());
        mNameTextView.setText(mBookInfo.getName());
        mScoreTextView.setText("("+String.valueOf(mBookInfo.getCount())+")");
        mRatingBar.setRating((float)mBookInfo.getScore());
        // Example: EPub size 0 and PDF size greater than 0 makes the label show the PDF size; both
        // zero hides the label.
        int epubSize = mBookInfo.getEPubSize();
        if(epubSize != 0) {
            mTvFileSize.setText(getString(R.string.selections_book_size) + FileOpt.formetFileSize(mBookInfo.getEPubSize()));
        }else{
            mTvFileSize.setText(getString(R.string.selections_book_size) + FileOpt.formetFileSize(mBookInfo.getPdfSize()));
        }
        if(epubSize == 0 && mBookInfo.getPdfSize() == 0){
            mTvFileSize.setVisibility(View.GONE);
        }

        updateReaderView(mBookInfo.getReadNum());
        // Only one format button is refreshed here, EPub when its size is positive and PDF
        // otherwise. The other container keeps the visibility it already had.
        if(epubSize > 0) {
            updateEPubBtn();
        }else{
            updatePdfBtn();
        }

        // Stores the filled book under the shared key before asking the detail fragment to redraw,
        // so the fragment reads the new data.
        DataStoreOpt.getInstance().createDataStore("DataStoreId_Key", "Object");
        DataStoreOpt.getInstance().updateDataStore("DataStoreId_Key", mBookInfo);

        mBookDetailFragment.updateView();
    }

    /**
     * 0 and 1 use the singular resource and 2 or more use the plural. For example, 1 gives "1 "
     * plus the reader string, and 5 gives "5 " plus the readers string.
     */
    private void updateReaderView(int viewCount){
        if( viewCount < 2 ){
            mReaderTextView.setText(String.valueOf(viewCount) + " " + getResources().getString(R.string.selections_book_reader));
        }else{
            mReaderTextView.setText(String.valueOf(viewCount) + " " + getResources().getString(R.string.selections_book_readers));
        }
    }

    /**
     * 更新EPub阅读BUTTON
     */
    private void updateEPubBtn(){
        // Hides the container and spinner first, so a book with an empty EPub URL leaves the
        // method with the button hidden.
        mEPubLinearLayout.setVisibility(View.GONE);
        mEPubProgressBar.setVisibility(View.GONE);
        if(mBookInfo.getEPubUrl().isEmpty() == false) {
            File epubFile = null;
            epubFile = new File(mBookInfo.getEPubPath());
            // A file already on disk wins over queue state. isDownloading returning 0 gives the
            // "downloading" label, 1 gives "waiting", and any other value gives the download
            // label. onClick compares its text with these labels.
            if (epubFile.exists() == true) {
                mEPubBtn.setText(getResources().getString(R.string.selections_book_readepub));
                mEPubLinearLayout.setBackgroundResource(R.drawable.shape_border_transport_004983);
                mEPubBtn.setTextColor(getResources().getColor(R.color.color_004983));
            } else if (HttpDownLoadThread.getInstance().isDownloading(mBookInfo.getEPubUrl()) == 0) {
                mEPubBtn.setText(getResources().getString(R.string.resource_file_downloading));
                mEPubLinearLayout.setBackgroundResource(R.drawable.shape_border_transport_d9d9d9);
                mEPubBtn.setTextColor(getResources().getColor(R.color.color_323232));
                mEPubProgressBar.setVisibility(View.VISIBLE);
            } else if (HttpDownLoadThread.getInstance().isDownloading(mBookInfo.getEPubUrl()) == 1) {
                mEPubBtn.setText(getResources().getString(R.string.resource_file_waiting));
                mEPubLinearLayout.setBackgroundResource(R.drawable.shape_border_transport_d9d9d9);
                mEPubBtn.setTextColor(getResources().getColor(R.color.color_323232));
                mEPubProgressBar.setVisibility(View.VISIBLE);
            } else {
                mEPubBtn.setText(getResources().getString(R.string.selections_book_downloadepub));
                mEPubLinearLayout.setBackgroundResource(R.drawable.shape_border_transport_d9d9d9);

                mEPubBtn.setTextColor(getResources().getColor(R.color.color_323232));
            }
            mEPubLinearLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 更新PDF阅读BUTTON
     */
    private void updatePdfBtn(){
        // Uses the same four-state rule as updateEPubBtn, based on the PDF path and URL.
        mPdfLinearLayout.setVisibility(View.GONE);
        mPdfProgressBar.setVisibility(View.GONE);
        if(mBookInfo.getPdfUrl().isEmpty() == false) {
            File pdfFile = null;
            pdfFile = new File(mBookInfo.getPdfPath());
            if (pdfFile.exists() == true) {
                //表示已经下载 现在阅读
                mPdfBtn.setText(getResources().getString(R.string.selections_book_readpdf));
                mPdfLinearLayout.setBackgroundResource(R.drawable.shape_border_transport_004983);
                mPdfBtn.setTextColor(getResources().getColor(R.color.color_004983));
            } else if (HttpDownLoadThread.getInstance().isDownloading(mBookInfo.getPdfUrl()) == 0) {
                mPdfBtn.setText(getResources().getString(R.string.resource_file_downloading));
                mPdfLinearLayout.setBackgroundResource(R.drawable.shape_border_transport_d9d9d9);
                mPdfBtn.setTextColor(getResources().getColor(R.color.color_323232));
                mPdfProgressBar.setVisibility(View.VISIBLE);
            } else if (HttpDownLoadThread.getInstance().isDownloading(mBookInfo.getPdfUrl()) == 1) {
                mPdfBtn.setText(getResources().getString(R.string.resource_file_waiting));
                mPdfLinearLayout.setBackgroundResource(R.drawable.shape_border_transport_d9d9d9);
                mPdfBtn.setTextColor(getResources().getColor(R.color.color_323232));
                mPdfProgressBar.setVisibility(View.VISIBLE);
            } else {
                mPdfBtn.setText(getResources().getString(R.string.selections_book_downloadpdf));
                mPdfLinearLayout.setBackgroundResource(R.drawable.shape_border_transport_d9d9d9);
                mPdfBtn.setTextColor(getResources().getColor(R.color.color_323232));
            }
            mPdfLinearLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 获取图书详情
     */
    private void getBookDetail(){
        // Sends the book id with action "result_search". mBookDetailCallBack parses the answer
        // into mBookInfo.
        HashMap<String, Object> mapParamter = new HashMap<String, Object>();
        mapParamter.put("action", "result_search");
        mapParamter.put("id", mBookInfo.getId());
        mapParamter.put("v", 2);

        HttpRequestInfo httpRequestInfo = new HttpRequestInfo(TelroFenDefines.HttpUrl_EBook, mapParamter, mBookDetailCallBack);
        HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
    }

    /**
     * 获取图书是否收藏
     */
    private void getBookCollected(){
        // Reads mUser's id without a null check. Both callers, updateData and onResume, call it
        // only when mUser is not null.
        HashMap<String, Object> mapParamter = new HashMap<String, Object>();
        mapParamter.put("action", "get_checkUserBook_Card");
        mapParamter.put("user_id", mUser.getId());
        mapParamter.put("book_id", mBookInfo.getId());
        mapParamter.put("v", 2);

        HttpRequestInfo httpRequestInfo = new HttpRequestInfo(TelroFenDefines.HttpUrl_EBook, mapParamter, mBookQueryCallBack);
        HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
    }

    /**
     * 收藏图书
     */
    private void doCollectBook(){
        // Uses the same action as doUnCollectBook; type 1 here and type 2 there tell the server
        // which way to change the shelf.
        HashMap<String, Object> mapParamter = new HashMap<String, Object>();
        mapParamter.put("action", "get_book_shelf");
        if (mUser != null) {
            mapParamter.put("user_id", mUser.getId());
        } else {
            UtilMedic.goToLogin(BookDetailActivity.this);
        }
        mapParamter.put("book_id", mBookInfo.getId());
        mapParamter.put("v", 2);
        mapParamter.put("type", 1);

        HttpRequestInfo httpRequestInfo = new HttpRequestInfo(TelroFenDefines.HttpUrl_EBook, mapParamter, mBookCollectCallBack);
        HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
    }

    /**
     * 取消收藏图书
     */
    private void doUnCollectBook(){
        HashMap<String, Object> mapParamter = new HashMap<String, Object>();
        mapParamter.put("action", "get_book_shelf");
        if (mUser != null) {
            mapParamter.put("user_id", mUser.getId());
        } else {
            UtilMedic.goToLogin(BookDetailActivity.this);
        }
        mapParamter.put("book_id", mBookInfo.getId());
        mapParamter.put("v", 2);
        mapParamter.put("type", 2);

        HttpRequestInfo httpRequestInfo = new HttpRequestInfo(TelroFenDefines.HttpUrl_EBook, mapParamter, mBookUnCollectCallBack);
        HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
    }

    /**
     * 阅读图书
     */
    private void doReadBook(){
        // Called just before the reader opens. On success, case 0x1001 adds one to the local read
        // count.
        HashMap<String, Object> mapParamter = new HashMap<String, Object>();
        mapParamter.put("action", "update_readbook");
        if (mUser != null) {
            mapParamter.put("user_id", mUser.getId());
        } else {
            UtilMedic.goToLogin(BookDetailActivity.this);
        }
        mapParamter.put("book_id", mBookInfo.getId());
        mapParamter.put("v", 2);

        HttpRequestInfo httpRequestInfo = new HttpRequestInfo(TelroFenDefines.HttpUrl_EBook, mapParamter, mBookReadCallBack);
        HttpRequestThread.getInstance().appendQueue(httpRequestInfo);
    }

    /**
     * 分享图书
     */
    private void shareBook(){
        // The share text holds the book name and ISBN. App_Download fills the link fields, and the
        // cover URL is the image.
        ShareDialog.getInstance().updateContext(BookDetailActivity.this);
        ShareDialog.getInstance().updateData(getString(R.string.share_recommend_book) + "：《" + mBookInfo.getName() + "》\nISBN:" + mBookInfo.getISBN(),
                getString(R.string.share_app_download_title) + "：" + AppDefines.App_Download, AppDefines.App_Download, AppDefines.App_Download, mBookInfo.getImageUrl(), "");
        ShareDialog.getInstance().show();
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            if( view == mBackBtn ){
                BookDetailActivity.this.finish();
            }else if( view == mBookShelfImageBtn ){
                // Sends the opposite of the current state. The icon and flag change later, in
                // mHandler, and only if the server accepts.
                if( bCollected == true ){
                    doUnCollectBook();
                }else{
                    doCollectBook();
                }
            }else if( view == mShareImageBtn ){
                shareBook();
            }else if( view == mEPubBtn ){
                // Each EPub action needs a logged-in user. Without one, the tap only opens login.
                if( mUser == null ){
                    UtilMedic.goToLogin(BookDetailActivity.this);
                } else if (mEPubBtn.getText().toString().equals(getResources().getString(R.string.selections_book_downloadepub))) {
                    String desc = getResources().getString(R.string.resource_download_size) + ":" +  FileOpt.formetFileSize(mBookInfo.getEPubSize()) + "," + getResources().getString(R.string.resource_download_now);
                    mDownLoadEPubDialog = CmnUi.createNormalAskDialog(BookDetailActivity.this, mHandler, desc);
                    mDownLoadEPubDialog.show();
                } else if (mEPubBtn.getText().toString().equals(getResources().getString(R.string.selections_book_readepub))) {
                    File epubFile = new File(mBookInfo.getEPubPath());
                    // Checks the file again at tap time, because the label was set earlier and the
                    // file may be gone by now.
                    if (epubFile.exists() == true) {
                        doReadBook();
                        //表示已经下载 现在阅读

                        Intent intent = new Intent();
                        intent.setClass(BookDetailActivity.this,EPubActivity.class);
                        LogUtil.logI(mBookInfo.getEPubPath());
                        intent.putExtra("BOOKPATH_EXTRA", mBookInfo.getEPubPath());
                        intent.putExtra("BOOKNAME_EXTRA", mBookInfo.getName());
                        startActivity(intent);
                    } else {
                        Toast.makeText(BookDetailActivity.this,
                                getResources().getString(R.string.resource_file_notexit), Toast.LENGTH_SHORT).show();
                    }
                } else if ( mEPubBtn.getText().toString().equals(getResources().getString(R.string.resource_file_downloading)) == true ||  mEPubBtn.getText().toString().equals(getResources().getString(R.string.resource_file_waiting)) == true ){
                    // While the file is queued, the tap opens the progress dialog and starts no
                    // new download.
                    mProgressDialog.show(0x11);
                }
            }else if( view == mPdfBtn ){
                if( mUser == null ){
                    UtilMedic.goToLogin(BookDetailActivity.this);
                }else if (mPdfBtn.getText().toString().equals(getResources().getString(R.string.selections_book_downloadpdf))) {
                    String desc = getResources().getString(R.string.resource_download_size) + ":" + FileOpt.formetFileSize(mBookInfo.getPdfSize()) + "," + getResources().getString(R.string.resource_download_now);
                    mDownLoadPdfDialog = CmnUi.createNormalAskDialog(BookDetailActivity.this, mHandler,desc);
                    mDownLoadPdfDialog.show();
                } else if (mPdfBtn.getText().toString().equals(getResources().getString(R.string.selections_book_readpdf))) {
                    File pdfFile = new File(mBookInfo.getPdfPath());
                    if (pdfFile.exists() == true) {
                        //表示已经下载 现在阅读
                        doReadBook();
                        // Records the read first, then opens the cached PDF through
                        // UtilMedic.jumpPdf with the book name.
                        UtilMedic.jumpPdf(mBookInfo.getPdfPath(), mBookInfo.getName(), BookDetailActivity.this);
                    } else {
                        Toast.makeText(BookDetailActivity.this,
                                getResources().getString(R.string.resource_file_notexit), Toast.LENGTH_SHORT).show();
                    }
                } else if ( mPdfBtn.getText().toString().equals(getResources().getString(R.string.resource_file_downloading)) == true ||  mPdfBtn.getText().toString().equals(getResources().getString(R.string.resource_file_waiting)) == true ) {

                    mProgressDialog.show(0x11);
                }
            }
        }
    };

    /**
     * The detail response. error_code 0 fills mBookInfo and posts 0x1001; any other code or a
     * parse error posts 0x1002 through onFailure.
     */
    private IHttpRequestListener mBookDetailCallBack = new IHttpRequestListener(){

        @Override
        public void onSuccess(String content) {
            try {
                JSONObject jsonContent = new JSONObject(content);
                int error_code = jsonContent.getInt("error_code");
                if( error_code == 0 ){
                    if( jsonContent.has("content") == true ){
                        JSONArray jsonData = jsonContent.getJSONArray("content");
                        // Every entry in "content" writes into the same mBookInfo, so with several
                        // entries the last one's values stay.
                        for(int index = 0; index < jsonData.length(); index++) {
                            JSONObject jbook = jsonData.getJSONObject(index);
                            // Newlines become spaces, then the name is cut to 100 characters. A
                            // 130-character title keeps its first 100; a 40-character title is
                            // unchanged.
                            String name = jbook.getString("booktitle").replace("\n", " ");
                            name = name.substring(0,name.length()>100?100:name.length());
                            mBookInfo.setId(jbook.getString("id"));
                            mBookInfo.setName(name);
                            mBookInfo.setAuthor(jbook.getString("author"));

                            if( jbook.has("publisher") == true ){
                                mBookInfo.setPublisher(jbook.getString("publisher"));
                            }

                            if( jbook.has("is_new") == true ){
                                mBookInfo.setHot(jbook.getString("is_new").equals("1"));
                            }

                            if( jbook.has("is_hot") == true ){
                                mBookInfo.setNew(jbook.getString("is_hot").equals("1"));
                            }

                            if( jbook.has("copy_year") == true ){
                                mBookInfo.setYear(jbook.getString("copy_year"));
                            }

                            // These three keys are read with getInt and getDouble, which throw
                            // JSONException when a key is missing. The catch below then reports
                            // data_parse_err.
                            mBookInfo.setReadNum(jbook.getInt("viewnum"));
                            mBookInfo.setScore(jbook.getDouble("amazion_rate"));
                            mBookInfo.setCount(jbook.getInt("amazon_rate_count"));
                            if(jbook.has("amazon_comment_url") == true){
                                mBookInfo.setCommentUrl(jbook.getString("amazon_comment_url"));
                            }

                            if( jbook.has("description") == true ){
                                mBookInfo.setDescribe(jbook.getString("description"));
                            }

                            if( jbook.has("isbn") == true ){
                                mBookInfo.setISBN(jbook.getString("isbn"));
                            }

                            if( jbook.has("lan_collection") == true ){
                                mBookInfo.setLanguage(jbook.getString("lan_collection"));
                            }

                            if( jbook.has("open_url") == true ){
                                mBookInfo.setOpenUrl(jbook.getString("open_url"));
                            }

                            if( jbook.has("subject_classify") == true ){
                                mBookInfo.setKeyWords(jbook.getString("subject_classify"));
                            }

                            // Keeps the raw JSON entry on the book for code that needs fields not
                            // copied above.
                            mBookInfo.setObject(jbook);

                            // Base name for all three cached files: Const_Cache_Dir + fileName +
                            // ".jpg", ".epub" or ".pdf". For example, "Heart/Lung" becomes
                            // "Heart_Lung.jpg".
                            String fileName = toFileName(name);

                            // The cover is queued on every successful detail load, and its
                            // listener is mDownLoadCallback.
                            if( jbook.has("img_url") == true && jbook.getString("img_url").isEmpty() == false){
                                String imgPath = TelroFenDefines.Const_Cache_Dir + fileName + ".jpg";
                                mBookInfo.setImagePath(imgPath);
                                mBookInfo.setImageUrl(TelroFenDefines.HttpUrl_File + jbook.getString("img_url"));
                                HttpDownLoadInfo httpDownLoadInfo = new HttpDownLoadInfo(mBookInfo.getImageUrl(), imgPath, mDownLoadCallback);
                                HttpDownLoadThread.getInstance().appendQueue(httpDownLoadInfo);
                            }

                            // Path, URL and size are set only when the response has a non-empty
                            // EPub URL. Otherwise the book keeps the values it had before.
                            if( jbook.has("epub_url") == true && jbook.getString("epub_url").length() > 0){
                                String filePath = TelroFenDefines.Const_Cache_Dir + fileName + ".epub";
                                mBookInfo.setEPubPath(filePath);
                                mBookInfo.setEPubUrl(TelroFenDefines.HttpUrl_File + jbook.getString("epub_url"));
                                String strEpubSize = jbook.getString("epubsize");
                                // An empty size string becomes "0", so updateView sees a size of 0
                                // and falls back to PDF or hides the size label.
                                if(strEpubSize.isEmpty() == true){
                                    strEpubSize = "0";
                                }
                                mBookInfo.setEPubSize(strEpubSize);
                            }

                            if( jbook.has("pdf_url") == true  && jbook.getString("pdf_url").length() > 0 ){
                                String filePath = TelroFenDefines.Const_Cache_Dir + fileName + ".pdf";
                                mBookInfo.setPdfPath(filePath);
                                mBookInfo.setPdfUrl(TelroFenDefines.HttpUrl_File + jbook.getString("pdf_url"));
                                String strPdfSize = jbook.getString("pdfsize");
                                if(strPdfSize.isEmpty() == true){
                                    strPdfSize = "0";
                                }
                                mBookInfo.setPdfSize(strPdfSize);
                            }
                        }
                    }

                    // Posted even when "content" is missing or empty; updateView then draws the
                    // book as it was passed in.
                    Message message = new Message();
                    message.what = 0x1001;// 数据获取成功
                    message.obj = mBookDetailCallBack;
                    mHandler.sendMessage(message);
                }else{
                    // optString returns "" when "msg" is missing, so an error without a message
                    // leads to a toast with empty text.
                    onFailure(jsonContent.optString("msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                onFailure(getResources().getString(R.string.data_parse_err));
            }
        }
        @Override
        public void onFailure(String content) {
            Message msg = new Message();
            msg.what = 0x1002;
            msg.obj = content;
            mHandler.sendMessage(msg);
        }

    };

    /**
     * The shelf query answer. content 0 clears bCollected, 1 sets it, and any other value leaves
     * it as it was; 0x1001 is posted in every error_code 0 case.
     */
    private IHttpRequestListener mBookQueryCallBack = new IHttpRequestListener(){

        @Override
        public void onSuccess(String content) {
            try {
                JSONObject jsonContent = new JSONObject(content);
                int error_code = jsonContent.getInt("error_code");
                if( error_code == 0 ){
                    if( jsonContent.has("content") == true ){
                        // bCollected is written here, before the message is posted, so the handler
                        // branch only needs to read it.
                        int selected = jsonContent.getInt("content");
                        if( selected == 0 ){
                            bCollected = false;
                        }else if( selected == 1 ){
                            bCollected = true;
                        }
                    }

                    Message message = new Message();
                    message.what = 0x1001;// 数据获取成功
                    message.obj = mBookQueryCallBack;
                    mHandler.sendMessage(message);
                }else{
                    onFailure(jsonContent.optString("msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                onFailure(getResources().getString(R.string.data_parse_err));
            }
        }

        @Override
        public void onFailure(String content) {
            Message msg = new Message();
            msg.what = 0x1002;
            msg.obj = content;
            mHandler.sendMessage(msg);
        }

    };

    /**
     * Checks only error_code. The response body is not otherwise read, and case 0x1001 sets
     * bCollected to true.
     */
    private IHttpRequestListener mBookCollectCallBack = new IHttpRequestListener(){

        @Override
        public void onSuccess(String content) {
            try {
                JSONObject jsonContent = new JSONObject(content);
                int error_code = jsonContent.getInt("error_code");
                if( error_code == 0 ){
                    Message message = new Message();
                    message.what = 0x1001;// 数据获取成功
                    message.obj = mBookCollectCallBack;
                    mHandler.sendMessage(message);
                }else{
                    onFailure(jsonContent.optString("msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                onFailure(getResources().getString(R.string.data_parse_err));
            }
        }

        @Override
        public void onFailure(String content) {
            Message msg = new Message();
            msg.what = 0x1002;
            msg.obj = content;
            mHandler.sendMessage(msg);
        }

    };

    /**
     * Mirror of mBookCollectCallBack: on error_code 0, case 0x1001 clears bCollected and shows the
     * "removed" toast.
     */
    private IHttpRequestListener mBookUnCollectCallBack = new IHttpRequestListener(){

        @Override
        public void onSuccess(String content) {
            try {
                JSONObject jsonContent = new JSONObject(content);
                int error_code = jsonContent.getInt("error_code");
                if( error_code == 0 ){
                    Message message = new Message();
                    message.what = 0x1001;// 数据获取成功
                    message.obj = mBookUnCollectCallBack;
                    mHandler.sendMessage(message);
                }else{
                    onFailure(jsonContent.optString("msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                onFailure(getResources().getString(R.string.data_parse_err));
            }
        }

        @Override
        public void onFailure(String content) {
            Message msg = new Message();
            msg.what = 0x1002;
            msg.obj = content;
            mHandler.sendMessage(msg);
        }

    };

    /**
     * On error_code 0, case 0x1001 adds one to the local read count and updates the reader label.
     */
    private IHttpRequestListener mBookReadCallBack = new IHttpRequestListener(){

        @Override
        public void onSuccess(String content) {
            try {
                JSONObject jsonContent = new JSONObject(content);
                int error_code = jsonContent.getInt("error_code");
                if( error_code == 0 ){
                    Message message = new Message();
                    message.what = 0x1001;// 数据获取成功
                    message.obj = mBookReadCallBack;
                    mHandler.sendMessage(message);
                }else{
                    onFailure(jsonContent.optString("msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                onFailure(getResources().getString(R.string.data_parse_err));
            }
        }

        @Override
        public void onFailure(String content) {
            Message msg = new Message();
            msg.what = 0x1002;
            msg.obj = content;
            mHandler.sendMessage(msg);
        }

    };

    /**
     * Listener for the cover image only. Success posts 0x1003 with this listener as obj, which
     * makes the handler decode the cover file.
     */
    private IHttpDownLoadListener mDownLoadCallback = new IHttpDownLoadListener(){

        @Override
        public void onSuccess(String url, String filePath) {
            Message message = new Message();
            message.what = 0x1003;// 下载完成
            message.obj = mDownLoadCallback;
            mHandler.sendMessage(message);
        }

        @Override
        public void onFailure(String url, String filePath) {
            // obj is the file path, not this listener, so case 0x1004 matches no branch and a
            // failed cover download leaves the view alone.
            Message msg = new Message();
            msg.what = 0x1004;//下载失败
            msg.obj = filePath;
            mHandler.sendMessage(msg);
        }

        @Override
        public void onProgress(String url, int progress, int currrent, int total) {
        }

    };

    /**
     * Does not post to mHandler directly. It broadcasts, so every registered instance of this
     * screen hears the event and keeps it only if the URL is its own EPub URL.
     */
    private IHttpDownLoadListener mEPubDownLoadCallback = new IHttpDownLoadListener(){

        @Override
        public void onSuccess(String url, String filePath) {

            // The receiver reads "state" to choose the message code, and reads "name" and "url" to
            // filter and route the event.
            Intent intent = new Intent("BroadCast_DownLoad");
            intent.putExtra("state", "BroadCast_DownLoad_Success");
            intent.putExtra("name", "EPub");
            intent.putExtra("url", url);
            intent.putExtra("filePath", filePath);
            LocalBroadcastManager.getInstance(BookDetailActivity.this).sendBroadcast(intent);
        }

        @Override
        public void onFailure(String url, String filePath) {
            Intent intent = new Intent("BroadCast_DownLoad");
            intent.putExtra("state", "BroadCast_DownLoad_Failure");
            intent.putExtra("name", "EPub");
            intent.putExtra("url",url);
            intent.putExtra("filePath",filePath);
            LocalBroadcastManager.getInstance(BookDetailActivity.this).sendBroadcast(intent);
        }

        @Override
        public void onProgress(String url, int progress, int currrent, int total) {
            // Sends progress, current and total as int extras; the receiver copies them into the
            // bundle, with 0 for any missing value.
            Intent intent = new Intent("BroadCast_DownLoad");
            intent.putExtra("state", "BroadCast_DownLoad_Progress");
            intent.putExtra("name", "EPub");
            intent.putExtra("url",url);
            intent.putExtra("progress",progress);
            intent.putExtra("current",currrent);
            intent.putExtra("total",total);
            LocalBroadcastManager.getInstance(BookDetailActivity.this).sendBroadcast(intent);
        }

    };

    /**
     * Sends the same broadcast protocol as mEPubDownLoadCallback, with name "Pdf", so the receiver
     * routes these events to mPdfDownLoadCallback and the PDF URL check.
     */
    private IHttpDownLoadListener mPdfDownLoadCallback = new IHttpDownLoadListener(){

        @Override
        public void onSuccess(String url, String filePath) {
            Intent intent = new Intent("BroadCast_DownLoad");
            intent.putExtra("state","BroadCast_DownLoad_Success");
            intent.putExtra("name", "Pdf");
            intent.putExtra("url", url);
            intent.putExtra("filePath",filePath);
            LocalBroadcastManager.getInstance(BookDetailActivity.this).sendBroadcast(intent);
        }

        @Override
        public void onFailure(String url, String filePath) {
            Intent intent = new Intent("BroadCast_DownLoad");
            intent.putExtra("state","BroadCast_DownLoad_Failure");
            intent.putExtra("name", "Pdf");
            intent.putExtra("url",url);
            intent.putExtra("filePath",filePath);
            LocalBroadcastManager.getInstance(BookDetailActivity.this).sendBroadcast(intent);
        }

        @Override
        public void onProgress(String url, int progress, int currrent, int total) {
            Intent intent = new Intent("BroadCast_DownLoad");
            intent.putExtra("state","BroadCast_DownLoad_Progress");
            intent.putExtra("name", "Pdf");
            intent.putExtra("url",url);
            intent.putExtra("progress",progress);
            intent.putExtra("current",currrent);
            intent.putExtra("total",total);
            LocalBroadcastManager.getInstance(BookDetailActivity.this).sendBroadcast(intent);
        }

    };

    /**
     * Replaces both path separators with '_' so a title cannot add folders to the cache path. For
     * example, "A\B/C" becomes "A_B_C".
     */
    private static String toFileName(String name) {
        return name.replace('/', '_').replace('\\', '_');
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sets RESULT_OK before finishing, so the calling screen gets OK on every back press.
        // The method returns false for all keys without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_OK);
            BookDetailActivity.this.finish();
        }

        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        // The shelf state is queried again here, because a login or shelf change made on another
        // screen may have changed it while this one was paused.
        super.onResume();
        // the tabs read this book under the shared key, which another book's screen may have taken meanwhile
        DataStoreOpt.getInstance().createDataStore("DataStoreId_Key", "Object");
        DataStoreOpt.getInstance().updateDataStore("DataStoreId_Key", mBookInfo);

        // Read again on each resume, so a user who logged in after being sent to login now gets
        // the shelf query and the format actions.
        mUser = (User)DataStoreOpt.getInstance().getDataStore(TelroFenDefines.USER_KEY);
        if( mUser != null ){
            getBookCollected();
        }


    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the registration in initView. Without it, download broadcasts would still
        // reach this finished activity's handler.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
    }

}
