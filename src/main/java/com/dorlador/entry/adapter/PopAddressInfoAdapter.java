/*
 * Lists AddressInfo entries by local area name for the province, city and district picker. It
 * starts empty, and inflateData swaps in a new list and redraws.
 */
package com.dorlador.entry.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorlador.entry.R;
import com.dorlador.entry.request.AddressInfo;

import java.util.ArrayList;

/**
 * 类描述: 省、市、地区选择弹窗adapter
 */
public class PopAddressInfoAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<AddressInfo> addressInfos = new ArrayList<AddressInfo>();

	public PopAddressInfoAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void inflateData(ArrayList<AddressInfo> list) {
		// The list is taken as given, not copied; passing null makes the next getCount throw.
		addressInfos = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return addressInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return addressInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.address_info_item, null);
		}
		((TextView) convertView).setText(addressInfos.get(position).getLocalAreaName());
		return convertView;
	}
}
