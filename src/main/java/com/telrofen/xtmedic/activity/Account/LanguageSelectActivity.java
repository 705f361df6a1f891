/*
 * Lets the user choose the system language, English or Chinese, and stores the choice under the
 * "LANGUAGE_user" preference. initView reads the stored value and shows the tick beside the
 * matching row. onClick acts only when the tapped row differs from the stored value: it saves the
 * new value, applies it through UtilMedic.setLanguage, rebuilds the screen and records the change
 * in the shared DataStore.
 */
package com.telrofen.xtmedic.activity.Account;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.gallabex.cmnobject.bll.func.SharedPrefsUtil;
import com.telrofen.xtmedic.R;
import com.telrofen.xtmedic.Util.UtilMedic;
import com.telrofen.xtmedic.base.BaseActivity;
import com.telrofen.xtmedic.base.TelroFenDefines;

public class LanguageSelectActivity extends BaseActivity implements View.OnClickListener{
	
	private RelativeLayout mRlSystemLanguage;//系统语言
	private RelativeLayout mRlEngish;//英文
	private RelativeLayout mRlChinese;//中文
	
	private ImageView mIvSystemLanguage;
	private ImageView mIvEngish;
	private ImageView mIvChinese;
	
	/**
	 * Set by initView from the preference. It is empty when nothing is stored, and then no tick is
	 * shown.
	 */
	String language = "";//当前语言
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_language);
		
		initView();
	}
	
	private void initView(){
		updateTitle(getString(R.string.account_language_environment));
		
		language = SharedPrefsUtil.getValue(LanguageSelectActivity.this, "LANGUAGE_user", "");

		updateLeftImageView(R.drawable.ic_arrow_left);
		
		mRlEngish = (RelativeLayout)findViewById(R.id.setting_rl_engish);
		mRlEngish.setOnClickListener(this);
		mRlChinese = (RelativeLayout)findViewById(R.id.setting_rl_chinese);
		mRlChinese.setOnClickListener(this);
		mRlSystemLanguage = (RelativeLayout)findViewById(R.id.setting_rl_system_language);
		mRlSystemLanguage.setOnClickListener(this);
		
		mIvSystemLanguage = (ImageView)findViewById(R.id.im_system_language_select);
		mIvEngish = (ImageView)findViewById(R.id.im_engish_select);
		mIvChinese = (ImageView)findViewById(R.id.im_chinese_select);
		
		// All ticks are hidden first so at most one is visible afterwards. A stored value that
		// matches none of the three constants leaves every tick hidden.
		setSelectGone();
		
		if(language.equals(TelroFenDefines.LANGUAGE_ENGISH)){
			mIvEngish.setVisibility(View.VISIBLE);
		}else if(language.equals(TelroFenDefines.LANGUAGE_CHINESE)){
			mIvChinese.setVisibility(View.VISIBLE);
		}else if(language.equals(TelroFenDefines.LANGUAGE_SYSTEM)){
			mIvSystemLanguage.setVisibility(View.VISIBLE);
		}
	}
	
	private void setSelectGone(){
		mIvSystemLanguage.setVisibility(View.GONE);
		mIvEngish.setVisibility(View.GONE);
		mIvChinese.setVisibility(View.GONE);
	}
	
	@Override
	public void onLeftImageViewClicked(View view) {
		super.onLeftImageViewClicked(view);
		finish();
	}

	@Override
	public void onClick(View v) {
		// Read from the preference on every tap, so the comparison uses the last saved value.
		String currentLanguage = SharedPrefsUtil.getValue(LanguageSelectActivity.this, "LANGUAGE_user", "");
		switch (v.getId()) {
		case R.id.setting_rl_system_language:
			// Tapping the row that is already selected does nothing: the screen is not rebuilt and
			// the change flag is not set.
			if(!currentLanguage.equals(TelroFenDefines.LANGUAGE_SYSTEM)){
				setSelectGone();
				SharedPrefsUtil.putValue(LanguageSelectActivity.this, "LANGUAGE_user", TelroFenDefines.LANGUAGE_SYSTEM);
				UtilMedic.setLanguage(TelroFenDefines.LANGUAGE_SYSTEM, LanguageSelectActivity.this);
				// Inflating the layout again and rerunning initView rebinds every view field to
				// the new views. It also fetches the title string again after the language was
				// applied and reads back the value just saved, which moves the tick to the new
				// row.
				setContentView(R.layout.activity_account_language);
				initView();
				
				// Records in the process-wide DataStore that the language changed.
				DataStoreOpt.getInstance().updateDataStore(TelroFenDefines.CHANGER_LANGUAGE_KEY, "true");
			}
			break;
		case R.id.setting_rl_chinese:
			if(!currentLanguage.equals(TelroFenDefines.LANGUAGE_CHINESE)){
				setSelectGone();
				SharedPrefsUtil.putValue(LanguageSelectActivity.this, "LANGUAGE_user", TelroFenDefines.LANGUAGE_CHINESE);
				UtilMedic.setLanguage(TelroFenDefines.LANGUAGE_CHINESE, LanguageSelectActivity.this);
				setContentView(R.layout.activity_account_language);
				initView();
				
				DataStoreOpt.getInstance().updateDataStore(TelroFenDefines.CHANGER_LANGUAGE_KEY, "true");
			}
			break;
		case R.id.setting_rl_engish:
			if(!currentLanguage.equals(TelroFenDefines.LANGUAGE_ENGISH)){
				// setSelectGone runs after saving here rather than before, but initView hides all
				// ticks again, so the result is the same.
				SharedPrefsUtil.putValue(LanguageSelectActivity.this, "LANGUAGE_user", TelroFenDefines.LANGUAGE_ENGISH);
				UtilMedic.setLanguage(TelroFenDefines.LANGUAGE_ENGISH, LanguageSelectActivity.this);
				setSelectGone();
				setContentView(R.layout.activity_account_language);
				initView();
				
				DataStoreOpt.getInstance().updateDataStore(TelroFenDefines.CHANGER_LANGUAGE_KEY, "true");
			}
			
			break;
		}
	}

}
