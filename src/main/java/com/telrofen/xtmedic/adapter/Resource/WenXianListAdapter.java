/*
 * Binds a list of WenXianResourceInfo records to Android list rows, inflating one
 * listadapter_resource_wenxian layout per row. Callers fill the backing list through removeAll,
 * addItem and addItemArrayList. getView then reads the row's record and writes a running number,
 * the title, the author, a composed source line, a label chosen from the source type, and up to
 * four index labels parsed from the from_id string. Tapping a row posts a message with what 1 to
 * the stored handler, with this adapter as obj and the record in a Bundle. Row views are recycled
 * through a ViewHolder kept as the view tag.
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

import com.telrofen.xtmedic.R;
import com.telrofen.xtmedic.vo.Resource.WenXianResourceInfo;

import java.util.ArrayList;
import java.util.List;

public class WenXianListAdapter extends BaseAdapter {
	private Context mContext = null;
	private Handler mHandler = null;
	/**
	 * Backing rows in display order; the positions passed to getItem and getView index straight
	 * into this list.
	 */
	private List<WenXianResourceInfo> mArrayList = new ArrayList<WenXianResourceInfo>();

	public WenXianListAdapter(Context context, Handler handler) {
		updateContext(context);
		updateHandler(handler);
	}
	
	public void updateContext(Context context) {
		this.mContext = context;
	}
	
	public void updateHandler(Handler handler) {
		this.mHandler = handler;
	}
	
	/**
	 * This only clears the list and never calls notifyDataSetChanged, so the caller must do that
	 * before the list redraws.
	 */
	public void removeAll() {
		mArrayList.clear();
	}
	
	public void addItem(WenXianResourceInfo object) {
		mArrayList.add(object);
	}
	
	/**
	 * Appends each element in order after the current rows and keeps duplicates; as with
	 * removeAll, the caller refreshes the view.
	 */
	public void addItemArrayList(ArrayList<WenXianResourceInfo> arrayList) {
		for (int i=0; i<arrayList.size(); ++i) {
			mArrayList.add(arrayList.get(i));
    	}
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
		// The id is just the position, so it does not follow a record when earlier rows are
		// removed or inserted.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final WenXianResourceInfo info = mArrayList.get(position);
		ViewHolder viewHolder = null;
		// A new row is inflated and its nine TextViews are looked up once, then cached in a
		// ViewHolder on the view's tag, so recycled rows skip findViewById.
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listadapter_resource_wenxian, null);
			viewHolder.noTV = (TextView)convertView.findViewById(R.id.listadapter_resource_wenxian_no);
			viewHolder.titleTV = (TextView)convertView.findViewById(R.id.listadapter_resource_wenxian_title);
			viewHolder.authorTV = (TextView)convertView.findViewById(R.id.listadapter_resource_wenxian_author);
			viewHolder.sourceTV = (TextView)convertView.findViewById(R.id.listadapter_resource_wenxian_source);
			viewHolder.knameTV = (TextView)convertView.findViewById(R.id.listadapter_resource_wenxian_kname);
			viewHolder.label1TV = (TextView)convertView.findViewById(R.id.listadapter_resource_wenxian_label1);
			viewHolder.label2TV = (TextView)convertView.findViewById(R.id.listadapter_resource_wenxian_label2);
			viewHolder.label3TV = (TextView)convertView.findViewById(R.id.listadapter_resource_wenxian_label3);
			viewHolder.label4TV = (TextView)convertView.findViewById(R.id.listadapter_resource_wenxian_label4);
			convertView.setTag(viewHolder);
		}
		// The holder is read back from the tag in both cases, so a freshly created row and a
		// recycled one take the same path.
		viewHolder = (ViewHolder)convertView.getTag();
		if(info != null){
			// position + 1 is added as integers before the string join, so position 0 shows "1.".
			viewHolder.noTV.setText(position + 1 + ".");
			viewHolder.titleTV.setText(info.getTitle());
			viewHolder.authorTV.setText(info.getAuthor());
			// Builds the journal line from getQk_ch, an opening parenthesis, the year value
			// followed by the year string resource, then the qi value followed by the qi string
			// resource.
			viewHolder.sourceTV.setText(info.getQk_ch()+"("+info.getYears()+mContext.getResources().getString(R.string.resource_wenxian_year)+info.getQi()+mContext.getResources().getString(R.string.resource_wenxian_qi));
			// The source type code picks one string resource for the kname view; "0" and any code
			// not listed give an empty string, so a recycled row's old text is still cleared.
			String sourceType = info.getSource_type();
			String knameStr = "";
			if("0".equals(sourceType)) {
				knameStr = "";
			} else if("1".equals(sourceType)) {
				knameStr = mContext.getResources().getString(R.string.resource_wenxian_sourcename_ktxm);
			} else if("2".equals(sourceType)) {
				knameStr = mContext.getResources().getString(R.string.resource_wenxian_sourcename_zyjx);
			} else if("3".equals(sourceType)) {
				knameStr = mContext.getResources().getString(R.string.resource_wenxian_sourcename_cbzz);
			} else if("4".equals(sourceType)) {
				knameStr = mContext.getResources().getString(R.string.resource_wenxian_sourcename_qklw);
			} else if("5".equals(sourceType)) {
				knameStr = mContext.getResources().getString(R.string.resource_wenxian_sourcename_sqzl);
			} else if("6".equals(sourceType)) {
				knameStr = mContext.getResources().getString(R.string.resource_wenxian_sourcename_hylw);
			} else if("7".equals(sourceType)) {
				knameStr = mContext.getResources().getString(R.string.resource_wenxian_sourcename_kjcg);
			} else if("8".equals(sourceType)) {
				knameStr = mContext.getResources().getString(R.string.resource_wenxian_sourcename_xwlw);
			} else if("193".equals(sourceType)) {
				knameStr = mContext.getResources().getString(R.string.resource_wenxian_sourcename_wwqklw);
			} else if("198".equals(sourceType)) {
				knameStr = mContext.getResources().getString(R.string.resource_wenxian_sourcename_gwzl);
			} else if("212".equals(sourceType)) {
				knameStr = mContext.getResources().getString(R.string.resource_wenxian_sourcename_sslw);
			} else if("213".equals(sourceType)) {
				knameStr = mContext.getResources().getString(R.string.resource_wenxian_sourcename_bslw);
			} else if("228".equals(sourceType)) {
				knameStr = mContext.getResources().getString(R.string.resource_wenxian_sourcename_wwhylw);
			} else if("229".equals(sourceType)) {
				knameStr = mContext.getResources().getString(R.string.resource_wenxian_sourcename_bg);
			} else if("230".equals(sourceType)) {
				knameStr = mContext.getResources().getString(R.string.resource_wenxian_sourcename_bz);
			}
			viewHolder.knameTV.setText(knameStr);
			// Spaces are stripped and trailing semicolons trimmed, so " 1; 4;;" becomes "1;4" and
			// splits into two labels without empty trailing entries.
			String from_id = info.getFrom_id().replace(" ", "").replaceAll(";+$", "");
			if(!TextUtils.isEmpty(from_id)){
				// With trailing semicolons gone, any string that still holds one splits into at
				// least two parts (";1" gives "" and "1"), so indexes 0 and 1 always exist; labels
				// 3 and 4 appear only when the split yields them, and any further parts are
				// ignored.
				if(from_id.contains(";")) {
					String[] fromArray = from_id.split(";");
					viewHolder.label1TV.setText(getStrFromNum(fromArray[0]));
					viewHolder.label2TV.setText(getStrFromNum(fromArray[1]));
					viewHolder.label1TV.setVisibility(View.VISIBLE);
					viewHolder.label2TV.setVisibility(View.VISIBLE);
					// Labels 3 and 4 are hidden explicitly when absent, because a recycled row may
					// still show them from an earlier record.
					if(fromArray.length > 2) {
						viewHolder.label3TV.setText(getStrFromNum(fromArray[2]));
						viewHolder.label3TV.setVisibility(View.VISIBLE);
						if(fromArray.length > 3) {
							viewHolder.label4TV.setText(getStrFromNum(fromArray[3]));
							viewHolder.label4TV.setVisibility(View.VISIBLE);
						} else {
							viewHolder.label4TV.setVisibility(View.GONE);
						}
					} else {
						viewHolder.label3TV.setVisibility(View.GONE);
						viewHolder.label4TV.setVisibility(View.GONE);
					}
				} else {
					// A single id shows label1 only when it maps to text: a non-numeric value such
					// as "x" maps to "" and hides it, while any numeric value gets a label.
					if(getStrFromNum(from_id).isEmpty()) {
						viewHolder.label1TV.setVisibility(View.GONE);
					} else {
						viewHolder.label1TV.setText(getStrFromNum(from_id));
						viewHolder.label1TV.setVisibility(View.VISIBLE);
					}
					viewHolder.label2TV.setVisibility(View.GONE);
					viewHolder.label3TV.setVisibility(View.GONE);
					viewHolder.label4TV.setVisibility(View.GONE);
				}
			} else {
				// An empty from_id hides all four labels.
				viewHolder.label1TV.setVisibility(View.GONE);
				viewHolder.label2TV.setVisibility(View.GONE);
				viewHolder.label3TV.setVisibility(View.GONE);
				viewHolder.label4TV.setVisibility(View.GONE);
			}
		}
		
		// The listener is replaced on every bind so it captures this position's info, not the
		// record the recycled view last showed.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// what 1 marks a row tap, and obj is this adapter instance.
				Message msg = new Message();
				msg.what = 1;
				msg.obj = WenXianListAdapter.this;
				
				Bundle bundle = new Bundle();
	            // The record goes in as a Serializable under the key "com.tutor.objecttran.ser",
	            // and the receiving handler must use that key to read it back.
	            bundle.putSerializable("com.tutor.objecttran.ser", info);
	            msg.setData(bundle);
	            
				// mHandler is dereferenced here, so a non-null handler must be supplied through
				// the constructor or updateHandler before any row is tapped.
				mHandler.sendMessage(msg);
			}
		});
		
		return convertView;
	}
	
	// Maps a numeric source index id to its display label; non-numeric input gives ""
	private String getStrFromNum(String num) {
		// Input that is empty or contains any non-digit character, including a sign or a space,
		// returns "" before any mapping is tried.
		if(TextUtils.isEmpty(num) || !num.matches("[0-9]+")) {
			return "";
		} else if("1".equals(num)) {
			return "ISI";
		} else if("2".equals(num)) {
			return "EI";
		} else if("3".equals(num)) {
			return "PubMed";
		} else if("4".equals(num)) {
			return "CNKI";
		} else if("5".equals(num)) {
			return mContext.getResources().getString(R.string.resource_wenxian_from_wp);
		} else if("6".equals(num)) {
			return mContext.getResources().getString(R.string.resource_wenxian_from_wf);
		} else if("7".equals(num)) {
			return "CSCD";
		} else if("8".equals(num)) {
			return "CSSCI";
		} else if("10".equals(num) || "11".equals(num) || "12".equals(num)) {
			return "CNKI";
		} else if("100".equals(num)) {
			return mContext.getResources().getString(R.string.resource_wenxian_from_cxdzs);
		}
		// Any numeric code not listed, for example "9" or "0", falls back to "CNKI", so only
		// non-numeric input yields an empty label.
		return "CNKI";
	}

	/**
	 * Caches the row's TextViews; it is held on the row view's tag so getView can rebind without
	 * looking them up again.
	 */
	class ViewHolder{
		TextView noTV;
		TextView titleTV;
		TextView authorTV;
		TextView sourceTV;
		TextView knameTV;
		TextView label1TV;
		TextView label2TV;
		TextView label3TV;
		TextView label4TV;
	}
	
}
