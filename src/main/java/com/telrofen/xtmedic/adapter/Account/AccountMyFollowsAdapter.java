/*
 * Shows a numbered list of the user's followed topics, each row with its content, name and tag.
 * Tapping a row builds an AwardsInfo from the follow's id, name and cover and puts it in the
 * DataStoreOpt singleton. It then hands an Intent for AwardsDetailActivity to the constructor's
 * Handler as a message instead of starting it here. Tapping the cancel icon asks the host activity
 * to unfollow that topic. Rows are appended with addItemArrayList and dropped with clear or
 * clearIndex, none of which refresh the list, so callers must call notifyDataSetChanged
 * afterwards.
 */
package com.telrofen.xtmedic.adapter.Account;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallabex.cmnobject.bll.DataStoreOpt;
import com.telrofen.xtmedic.R;
import com.telrofen.xtmedic.activity.Account.MyFollowsActivity;
import com.telrofen.xtmedic.activity.Selections.AwardsDetailActivity;
import com.telrofen.xtmedic.base.BaseActivity;
import com.telrofen.xtmedic.vo.Account.FollowsInfo;
import com.telrofen.xtmedic.vo.Selections.AwardsInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * <p/>
 * <p>描述:科学话题实体类适配器</p>
 * <p/>
 */
public class AccountMyFollowsAdapter extends BaseAdapter {

    private Context mContext;
    private Handler mHandler;

    /**
     * Backing rows, created here and never reassigned, so the null check in getCount never fires.
     */
    private List<FollowsInfo> mListData = new ArrayList<FollowsInfo>();

    public AccountMyFollowsAdapter(Context context, Handler handler) {
        this.mContext = context;
        this.mHandler = handler;
    }

    @Override
    public int getCount() {
        return (mListData == null) ? 0 : mListData.size();
    }

    @Override
    public Object getItem(int position) {
        return mListData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Appends without refreshing the view; passing a null list makes ArrayList.addAll throw.
     */
    public void addItemArrayList(List<FollowsInfo> list) {
        mListData.addAll(list);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHold viewHold = null;
        // A row is inflated only when no recycled view is offered; the ViewHold kept as the view's
        // tag spares repeated findViewById lookups when the view is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listadapter_account_myfollows, null);
            viewHold = new ViewHold();
            viewHold.mTvContent = (TextView) convertView.findViewById(R.id.account_listadapter_tv_content);
            viewHold.mTvName = (TextView) convertView.findViewById(R.id.account_listadapter_tv_name);
            viewHold.mTvTag = (TextView) convertView.findViewById(R.id.account_listadapter_tv_tag);
            viewHold.mIvCancelFollow = (ImageView) convertView.findViewById(R.id.iv_cancel_follow);

            convertView.setTag(viewHold);
        } else {
            viewHold = (ViewHold) convertView.getTag();
        }
        // Captured as final for both click listeners, which are set again on every call so a
        // recycled view always acts on the row it now shows.
        final FollowsInfo followsInfo = mListData.get(position);

        // For a null entry the texts are not reset, so a recycled view keeps the previous row's
        // text.
        if (followsInfo != null) {
            viewHold.mTvContent.setText(followsInfo.getContent());
            // The 1-based position goes before the name with an enumeration comma, e.g. position 0
            // and name "Gene" gives "1、Gene".
            viewHold.mTvName.setText((position + 1) + "、" + followsInfo.getName());
            viewHold.mTvTag.setText(followsInfo.getTag());
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, AwardsDetailActivity.class);
                AwardsInfo awardsInfo = new AwardsInfo();
                awardsInfo.setId(followsInfo.getId() + "");
                awardsInfo.setName(followsInfo.getName());
                awardsInfo.setImagePath(followsInfo.getCover());
                // The detail screen receives the object through the shared data store; only the
                // key "DataStoreId_Key" travels in the Intent, as extra "IntentParam_User1".
                DataStoreOpt.getInstance().updateDataStore("DataStoreId_Key", awardsInfo);
                intent.putExtra("IntentParam_User1", "DataStoreId_Key");

                intent.putExtra("pageType", true);
                // The Intent is not started here; it is sent as the message obj with what = 1 to
                // the Handler given in the constructor.
                Message message = new Message();
                message.what = 1;
                message.obj = intent;
                mHandler.sendMessage(message);
            }
        });


        viewHold.mIvCancelFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The unfollow runs only when the context is a BaseActivity, and the call casts it
                // to MyFollowsActivity. The row position is passed along so that the row can then
                // be dropped with clearIndex.
                if (mContext instanceof BaseActivity) {
                    MyFollowsActivity myFollowsActivity = (MyFollowsActivity) mContext;
                    myFollowsActivity.doUnCollectTopic(followsInfo.getId() + "", position);
                }

            }
        });

        return convertView;
    }

    class ViewHold {
        private TextView mTvContent;
        private TextView mTvName;
        private TextView mTvTag;
        private ImageView mIvCancelFollow;

    }

    public void clear() {
        mListData.clear();
    }

    /**
     * Positions at or above the current size are ignored; no refresh happens here.
     */
    public void clearIndex(int position) {
        if (mListData.size() > position)
            mListData.remove(position);
    }

}
