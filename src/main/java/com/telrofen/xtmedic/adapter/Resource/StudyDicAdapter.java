/*
 * Lists the user's study directions as single text rows. The owner refills it through removeAll
 * and addItem and must notify the change itself. getView picks the English or the Chinese
 * direction name from the saved language preference. A tap posts what = 1 with the adapter as obj
 * and the MyDirectInfo in the Bundle.
 */
package com.telrofen.xtmedic.adapter.Resource;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gallabex.cmnobject.bll.func.SharedPrefsUtil;
import com.telrofen.xtmedic.R;
import com.telrofen.xtmedic.base.TelroFenDefines;
import com.telrofen.xtmedic.vo.Account.MyDirectInfo;

import java.util.ArrayList;

// The user's study directions on the search page; a tap sends what=1 with the MyDirectInfo.
public class StudyDicAdapter extends BaseAdapter {
    private Context mContext = null;
    private Handler mHandler = null;
    private ArrayList<MyDirectInfo> mArrayList = new ArrayList<MyDirectInfo>();

    public StudyDicAdapter(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }

    public void removeAll() {
        mArrayList.clear();
    }

    public void addItem(MyDirectInfo info) {
        mArrayList.add(info);
    }

    @Override
    public int getCount() {
        return mArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return mArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MyDirectInfo info = mArrayList.get(position);
        TextView titleTextView;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listadapter_account_science, null);
            // The title TextView is the only child needed, so it is stored directly as the view
            // tag instead of inside a holder object.
            titleTextView = (TextView) convertView.findViewById(R.id.tv_science_title);
            convertView.setTag(titleTextView);
        } else {
            titleTextView = (TextView) convertView.getTag();
        }

        // The preference is read on every bind, so a language change appears on the next redraw
        // without rebuilding the list.
        String language = SharedPrefsUtil.getValue(mContext, "LANGUAGE_user", "");
        // Only the exact value "en" selects English; an empty value, "zh", "system" or any other
        // value falls back to the Chinese name.
        if (!TextUtils.isEmpty(language) && language.equals(TelroFenDefines.LANGUAGE_ENGISH)) {
            titleTextView.setText(info.getResdirectname_en());
        } else {
            titleTextView.setText(info.getResdirectname_zh());
        }

        // The listener is rebuilt per bind so it captures the direction at this position, even in
        // a recycled row.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = StudyDicAdapter.this;
                Bundle bundle = new Bundle();
                bundle.putSerializable("com.tutor.objecttran.ser", info);
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        });
        return convertView;
    }
}
