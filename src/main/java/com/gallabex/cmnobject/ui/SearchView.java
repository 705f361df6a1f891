/*
 * Builds a search box as a RelativeLayout that hosts an inflated row with a left icon, an EditText
 * and a clear icon, styled from the searchView XML attributes. The constructor reads every
 * attribute first, then initView inflates the row and wires listeners, and initData applies only
 * the attributes that were supplied. Typing toggles the clear icon and feeds each new text to the
 * SearchData callback. When imeOptions is actionSearch, the keyboard's search key feeds the text
 * to the EditorActionListener. setEnable and clearFocus control whether a touch can refocus the
 * field and raise the keyboard.
 */
package com.gallabex.cmnobject.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallabex.cmnobject.R;
import com.gallabex.cmnobject.bll.func.LogUtil;
import com.gallabex.cmnobject.bll.func.Util;

public class SearchView extends RelativeLayout implements View.OnClickListener {
	private View view;
	private RelativeLayout mRlSearch;
	private ImageView mImDrawableLeft;
	private EditText mEtInput;
	private ImageView mImDel;
	private int mInputBackgroud;
	private int mInputHintId;
	private String mInputTypeString = "";
	private int mInputMaxLength = 0;
	private SearchData mSearchData;
	private EditorActionListener mEditorActionListener;
	private int mEditTextSize;
	private int mEditTextHintColor;
	private int mEditTextColor;
	private int mInputPaddingLeft;
	private int mDrawableLeftId;
	private String mImeOptions;
	private int mInputPaddingTop;
	private int mInputPaddingBottom;
    private boolean mEnable = true;
	public SearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.searchView);
		// Missing attributes default to -1, and initData applies a value only when it is above 0,
		// so an absent attribute leaves the layout's own setting in place.
		mInputBackgroud = a.getResourceId(
				R.styleable.searchView_search_background, -1);
		mInputHintId = a.getResourceId(R.styleable.searchView_search_hint, -1);

		// Text size and colors are read as resource ids, not values, and are resolved against the
		// resources later in initData.
		mEditTextSize = a.getResourceId(R.styleable.searchView_search_size, -1);
		mEditTextHintColor = a.getResourceId(
				R.styleable.searchView_search_hintColor, -1);
		mInputTypeString = a
				.getString(R.styleable.searchView_search_inputType);
		// maxLength is a plain int; -1 or 0 means no length filter is added.
		mInputMaxLength = a.getInt(R.styleable.searchView_search_maxLength, -1);
		mEditTextColor = a.getResourceId(
				R.styleable.searchView_search_textColor, -1);

		mInputPaddingLeft = a.getResourceId(
				R.styleable.searchView_search_paddingLeft, -1);
		// Padding ids above 0 are replaced by their dimension in pixels, so from here on these
		// fields hold pixels.
		if (mInputPaddingLeft > 0) {
			mInputPaddingLeft = (int) context.getResources().getDimension(
					mInputPaddingLeft);
		}
		mDrawableLeftId = a.getResourceId(
				R.styleable.searchView_search_DrawableLeft, -1);
		mImeOptions = a.getString(R.styleable.searchView_search_imeOptions);
		mInputPaddingTop = a.getResourceId(
				R.styleable.searchView_search_paddingTop, -1);
		if (mInputPaddingTop > 0) {
			mInputPaddingTop = (int) context.getResources().getDimension(
					mInputPaddingTop);
		}
		mInputPaddingBottom = a.getResourceId(
				R.styleable.searchView_search_paddingBottom, -1);
		if (mInputPaddingBottom > 0) {
			mInputPaddingBottom = (int) context.getResources().getDimension(
					mInputPaddingBottom);
		}
		a.recycle();
		initView(context);
	}

	private void initView(Context context) {
		view = LayoutInflater.from(context).inflate(
				R.layout.edittext_has_del, null);
		mRlSearch = (RelativeLayout) view.findViewById(R.id.rl_search);
		mImDrawableLeft = (ImageView) view.findViewById(R.id.im_drawableLeft);
		mEtInput = (EditText) view.findViewById(R.id.et_input);
		mImDel = (ImageView) view.findViewById(R.id.im_del);
		mImDel.setOnClickListener(this);
		mEtInput.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On focus the clear icon shows only if there is text; losing focus always hides
				// it.
				if (hasFocus) {
					if (mEtInput.getText().length() > 0) {
						mImDel.setVisibility(View.VISIBLE);
					} else {
						mImDel.setVisibility(View.GONE);
					}
				} else {
					mImDel.setVisibility(View.GONE);
				}
			}
		});
		mEtInput.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// On finger lift, and only while enabled, the field is made focusable again, since
				// clearFocus turns that off, and the soft keyboard is toggled.
				if ( event.getAction() == MotionEvent.ACTION_UP && mEnable )
				{
					mEtInput.setFocusable(true);
					mEtInput.setFocusableInTouchMode(true);
					mEtInput.requestFocus();
		            InputMethodManager inputManager =(InputMethodManager)mEtInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		            inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}				
				// Returning false lets the EditText still handle the touch itself, such as placing
				// the cursor.
				return false;
			}
		
		});
		initData(context);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		addView(view, params);

	}

	private void initData(Context context) {
		if (mInputBackgroud > 0) {
			mRlSearch.setBackgroundResource(mInputBackgroud);
		}
		if (mInputHintId > 0) {
			mEtInput.setHint(mInputHintId);
		}
		if (mEditTextSize > 0) {
			float size = context.getResources().getDimension(mEditTextSize);
			// The dimension comes in pixels and is converted with Util.px2sp, because setTextSize
			// with one argument takes sp units.
			mEtInput.setTextSize(Util.px2sp(context, size));
		}
		if (mEditTextHintColor > 0) {
			mEtInput.setHintTextColor(context.getResources().getColorStateList(mEditTextHintColor));
		}
		// Only the strings number and textPassword change the input type; any other value keeps
		// the layout's type.
		if (!TextUtils.isEmpty(mInputTypeString)) {
			if (mInputTypeString.equals("number")) {
				mEtInput.setInputType(InputType.TYPE_CLASS_NUMBER);
			} else if (mInputTypeString.equals("textPassword")) {
				mEtInput.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
		}
		if (mInputMaxLength > 0) {
			mEtInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter( mInputMaxLength) });
		}
		if (mEditTextColor > 0) {
			mEtInput.setTextColor(context.getResources().getColorStateList(mEditTextColor));
		}

		view.setPadding(mInputPaddingLeft, mInputPaddingTop, 0,
				mInputPaddingBottom);
		if (mDrawableLeftId > 0) {
			mImDrawableLeft.setBackgroundResource(mDrawableLeftId);
		}
		mEtInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each edit, including a clear from the delete icon or a setText call, updates the
				// icon and reports the whole current text to SearchData.
				if (TextUtils.isEmpty(s) || s.length() <= 0) {
					mImDel.setVisibility(View.GONE);
				} else {
					mImDel.setVisibility(View.VISIBLE);
				}
				if (mSearchData != null) {
					mSearchData.searchData(s.toString());
				}
			}
		});
		// The search action is set up only when imeOptions is exactly actionSearch; otherwise no
		// editor action listener is attached.
		if (!TextUtils.isEmpty(mImeOptions)
				&& mImeOptions.equals("actionSearch")) {
			mEtInput.setSingleLine();
			mEtInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
			mEtInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					if (actionId == EditorInfo.IME_ACTION_SEARCH) {
						
						if (mEditorActionListener != null) {
							LogUtil.logI(v.getText().toString());
							mEditorActionListener.onEditorAction(v.getText().toString());
						}
						// The search action is consumed even with no listener registered; other
						// actions return false for default handling.
						return true;
					}
					return false;
				}

			});
		}

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Only the delete icon is registered with this listener; clearing the text hides the icon
		// through the text watcher.
		if (id == R.id.im_del) {
			mEtInput.setText("");
		}
	}

	public String getText() {
		return mEtInput.getText().toString();
	}

	public void setSearchData(SearchData mSearchData) {
		this.mSearchData = mSearchData;
	}

	public void setEditorActionListener(
			EditorActionListener editorActionListener) {
		this.mEditorActionListener = editorActionListener;
	}

	public void setText(String name) {
		mEtInput.setText( name );
	}
	/**
	 * Disabling also stops the touch listener from refocusing the field and raising the keyboard.
	 */
	public void setEnable(boolean enable )
	{
		mEnable = enable;
		mEtInput.setEnabled( enable );
	}
	/**
	 * The field stays unfocusable until the next enabled touch restores it.
	 */
	public void clearFocus()
	{
		mEtInput.clearFocus();
		mEtInput.setFocusable(false);
	}
}
