/*
 * Lists SpeakerMessage items as rows showing a title and a creation time, which CommonUtil formats
 * with the pattern yyyy-MM-dd/HH:mm. Rows are reused through a ViewHolder stored as the view's
 * tag.
 */
package com.dorlador.entry.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlador.entry.R;
import com.dorlador.entry.request.SpeakerMessage;
import com.dorlador.entry.utils.CommonUtil;

import java.util.List;

/**
 * 类描述: 小喇叭名称的Adapter
 */
public class SmallSpeakerAdapter extends BaseAdapter {
	
	private Context context;
	private List<SpeakerMessage> msgs;
	private SpeakerMessage msg;
	private String jumpType;
	
	public SmallSpeakerAdapter(Context context, List<SpeakerMessage> msgs) {
		this.context = context;
		this.msgs = msgs;
	}
	/**
	 * Only replaces the list reference without calling notifyDataSetChanged, so the list shows the
	 * new messages once the adapter is notified.
	 */
	public void setData(List<SpeakerMessage> msgs){
		this.msgs=msgs;
	}
	@Override
	public int getCount() {
		return msgs.size();
	}
	@Override
	public Object getItem(int position) {
		return msgs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView==null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(context, R.layout.small_speaker_lv_item,null);
			viewHolder.small_speaker_rl = (RelativeLayout) convertView.findViewById(R.id.small_speaker_rl);
			viewHolder.small_speaker_title_item_tv = (TextView) convertView.findViewById(R.id.small_speaker_title_item_tv);
			viewHolder.small_speaker_time_item_tv = (TextView) convertView.findViewById(R.id.small_speaker_time_item_tv);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// msg is a field that each getView call overwrites, so it holds only the message bound
		// last.
		msg = msgs.get(position);
		if(msg!=null){
			viewHolder.small_speaker_title_item_tv.setText(msg.getTitle());
			viewHolder.small_speaker_time_item_tv.setText(CommonUtil.transfeTimeFormat(msg.getCreateDate(),"yyyy-MM-dd/HH:mm"));
		}
		return convertView;
	}
	private static class ViewHolder{
		RelativeLayout small_speaker_rl;
		TextView small_speaker_title_item_tv;
		TextView small_speaker_time_item_tv;
	}

}
