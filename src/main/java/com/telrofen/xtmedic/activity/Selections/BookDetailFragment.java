/*
 * Shows the details of one book in a fragment whose view is inflated once and then reused. After
 * the hosting activity is created, onActivityCreated binds the labels and row layouts. updateView
 * then reads the book from the shared data store under the id passed in the "datastoreid" argument
 * and fills each row. A "more" label switches the description between a six-line and a
 * hundred-line limit.
 */
package com.telrofen.xtmedic.activity.Selections;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.telrofen.xtmedic.R;
import com.telrofen.xtmedic.vo.Selections.BookInfo;

public class BookDetailFragment extends Fragment{
	
	/**
	 * Inflated layout, kept across onCreateView calls so the same view tree is returned when the
	 * fragment's view is recreated.
	 */
	private View                       mView						      = null;
    private TextView                   mDescribeTextView                  = null;
    private TextView                   mTitleTextView                     = null;
    private TextView 				   mAuthorTextView					  = null;
    private TextView                   mCopyYearTextView                  = null;
    private TextView                   mISBNTextView                      = null;
    private TextView 				   mLanguageTextView                  = null;
    private TextView 				   mKeywordstextView					  = null;
    private TextView                   mPublisherTextView                 = null;
    private TextView 				   mMoreTextView                      = null;
    private LinearLayout               mDescribeLayout                    = null;
    private LinearLayout               mTitleLayout                       = null;
    private LinearLayout               mAuthorLayout                      = null;
    private LinearLayout               mCopyYearLayout                    = null;
    private LinearLayout               mPublisherLayout                   = null;
    private LinearLayout               mISBNLayout                        = null;
    private LinearLayout               mLanguageLayout                    = null;
    private LinearLayout               mKeywordsLayout                    = null;
    
    /**
     * Book shown by updateView, replaced on every call by whatever the data store holds for the
     * argument id.
     */
    private BookInfo                   mBookInfo                          = null;
    
    /**
     * Toggles the description by comparing the label's current text with the two string resources.
     * While it reads "more", the label switches to "less" and the description may show up to 100
     * lines. While it reads "less", it switches back and the limit returns to 6. Text matching
     * neither resource leaves both unchanged.
     */
    private OnClickListener            mOnClickListener                   = new OnClickListener(){

		@Override
		public void onClick(View v) {
			if(v == mMoreTextView){
				if(mMoreTextView.getText().toString().equals(getResources().getString(R.string.selections_more))){
					mMoreTextView.setText(R.string.selections_less);
					mDescribeTextView.setMaxLines(100);
				}
				else if(mMoreTextView.getText().toString().equals(getResources().getString(R.string.selections_less))){
					mMoreTextView.setText(R.string.selections_more);
					mDescribeTextView.setMaxLines(6);
				}
			}
		}
    	
    };
    
    @Override  
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
    	// A reused view still has the parent from its earlier attach, and Android refuses to add a
    	// child that already has one, so the cached view is detached before being returned for the
    	// new container.
    	if(mView != null){
    		ViewGroup parent = (ViewGroup) mView.getParent();
    		if(parent != null){
    			parent.removeView(mView);
    		}
    	}
    	else {
    		// attachToRoot is false because the framework adds the returned view to the container
    		// itself.
    		mView = inflater.inflate(R.layout.fragment_book_detail, container, false);
    	}
        return mView;
    }

    @Override    
    public void onActivityCreated(Bundle savedInstanceState){  
    	super.onActivityCreated(savedInstanceState);
    	// Runs on every activity creation, so the view references are looked up again on the
    	// reused view tree.
    	initView();
    }

    
    /**
     * Must run before updateView, which writes into the views found here.
     */
    private void initView(){
    	mDescribeTextView = (TextView)mView.findViewById(R.id.fragment_book_detail_textview_describe);
    	mTitleTextView = (TextView)mView.findViewById(R.id.fragment_book_detail_textview_title);
    	mAuthorTextView = (TextView)mView.findViewById(R.id.fragment_book_detail_textview_author);
    	mCopyYearTextView = (TextView)mView.findViewById(R.id.fragment_book_detail_textview_copyyear);
    	mISBNTextView = (TextView)mView.findViewById(R.id.fragment_book_detail_textview_isbn);
    	mLanguageTextView = (TextView)mView.findViewById(R.id.fragment_book_detail_textview_language);
    	mKeywordstextView = (TextView)mView.findViewById(R.id.fragment_book_detail_textview_keywords);
    	mPublisherTextView = (TextView)mView.findViewById(R.id.fragment_book_detail_textview_publisher);
    	mMoreTextView = (TextView)mView.findViewById(R.id.fragment_book_detail_textview_more);
    	mMoreTextView.setOnClickListener(mOnClickListener);
    	
    	mDescribeLayout = (LinearLayout)mView.findViewById(R.id.fragment_book_detail_layout_describe);
    	mTitleLayout = (LinearLayout)mView.findViewById(R.id.fragment_book_detail_layout_title);
    	mAuthorLayout = (LinearLayout)mView.findViewById(R.id.fragment_book_detail_layout_author);
    	mCopyYearLayout = (LinearLayout)mView.findViewById(R.id.fragment_book_detail_layout_copyyear);
    	mPublisherLayout = (LinearLayout)mView.findViewById(R.id.fragment_book_detail_layout_publisher);
    	mISBNLayout = (LinearLayout)mView.findViewById(R.id.fragment_book_detail_layout_isbn);
    	mLanguageLayout = (LinearLayout)mView.findViewById(R.id.fragment_book_detail_layout_language);
    	mKeywordsLayout = (LinearLayout)mView.findViewById(R.id.fragment_book_detail_layout_keywords);
    }
    
    /**
     * Requires arguments holding "datastoreid" and a BookInfo stored under that id. Every getter
     * read below must return a non-null string, since isEmpty is called on each.
     */
    public void updateView(){
    	String dataStoreId = getArguments().getString("datastoreid");
		mBookInfo = (BookInfo) DataStoreOpt.getInstance().
				getDataStore(dataStoreId);
    	
    	// The description row is the only one switched to GONE when its text is empty. Each other
    	// row is made visible when its value is non-empty and otherwise keeps whatever visibility
    	// the layout or an earlier call gave it.
    	if(!mBookInfo.getDescribe().isEmpty()){
    		mDescribeTextView.setText(mBookInfo.getDescribe());
    		mDescribeLayout.setVisibility(View.VISIBLE);
    	}
    	else {
    		mDescribeLayout.setVisibility(View.GONE);
    	}
    	if(!mBookInfo.getName().isEmpty()){
    		mTitleLayout.setVisibility(View.VISIBLE);
    		mTitleTextView.setText(mBookInfo.getName());
    	}
    	if(!mBookInfo.getAuthor().isEmpty()){
    		mAuthorLayout.setVisibility(View.VISIBLE);
    		mAuthorTextView.setText(mBookInfo.getAuthor());
    	}
    	if(!mBookInfo.getYear().isEmpty()){
    		mCopyYearLayout.setVisibility(View.VISIBLE);
    		mCopyYearTextView.setText(mBookInfo.getYear());
    	}
    	if(!mBookInfo.getPublisher().isEmpty()){
    		mPublisherLayout.setVisibility(View.VISIBLE);
    		mPublisherTextView.setText(mBookInfo.getPublisher());
    	}
    	if(!mBookInfo.getLanguage().isEmpty()){
    		mLanguageLayout.setVisibility(View.VISIBLE);
    		mLanguageTextView.setText(mBookInfo.getLanguage());
    	}
    	if(!mBookInfo.getKeyWords().isEmpty()){
    		mKeywordsLayout.setVisibility(View.VISIBLE);
    		mKeywordstextView.setText(mBookInfo.getKeyWords());
    	}
    	if(!mBookInfo.getISBN().isEmpty()){
    		mISBNLayout.setVisibility(View.VISIBLE);
    		mISBNTextView.setText(mBookInfo.getISBN());
    	}
    }
}
