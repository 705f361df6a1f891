/*
 * Shows the detail page of one award. The launching intent carries a DataStoreOpt key, and the
 * AwardsInfo stored under it is fetched once in onCreate. initView then fills the title, the cover
 * image, the institute line and the description from that record.
 */
package com.telrofen.xtmedic.activity.Selections;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.telrofen.xtmedic.R;
import com.telrofen.xtmedic.base.BaseActivity;
import com.telrofen.xtmedic.vo.Selections.AwardsInfo;

import java.io.File;

public class AwardsDescribeActivity extends BaseActivity {
    private AwardsInfo mAwardsInfo = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selections_awards_describe);

        String dataStoreId = getIntent().getStringExtra("IntentParam_User1");
        mAwardsInfo = (AwardsInfo) DataStoreOpt.getInstance().getDataStore(dataStoreId);
        initView();
    }

    private void initView() {
        updateLeftImageView(R.drawable.com_title_back);
        // If nothing is stored under the key, only the back button is set up and the other views
        // keep their layout defaults.
        if (mAwardsInfo == null) {
            return;
        }
        updateTitle(mAwardsInfo.getName());

        ImageView imageView = (ImageView) findViewById(R.id.activity_selections_awards_describe_imageview);
        // The cover is decoded from a local file; when that file is absent the image view is set
        // to GONE, so it takes no space instead of leaving an empty box.
        if (new File(mAwardsInfo.getImagePath()).exists()) {
            imageView.setImageBitmap(BitmapFactory.decodeFile(mAwardsInfo.getImagePath()));
        } else {
            imageView.setVisibility(View.GONE);
        }

        TextView instituteTextView = (TextView) findViewById(R.id.activity_selections_awards_describe_textview_institute);
        // An empty institute hides the whole line rather than showing the label prefix on its own.
        if (!mAwardsInfo.getInstitute().isEmpty()) {
            instituteTextView.setText(getString(R.string.selections_institute) + mAwardsInfo.getInstitute());
        } else {
            instituteTextView.setVisibility(View.GONE);
        }

        TextView describeTextView = (TextView) findViewById(R.id.activity_selections_awards_describe_textview_describe);
        describeTextView.setText(mAwardsInfo.getDescribe());
    }

    @Override
    public void onLeftImageViewClicked(View view) {
        // Closes the screen without calling the base class handler.
        finish();
    }
}
