/*
 * Feeds a list of Brand objects to an AdapterView, one item_brand row per brand showing its name.
 * The constructor keeps the list passed in without copying it, so later edits appear after
 * notifyDataSetChanged.
 */
package com.dorlador.entry.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorlador.entry.R;
import com.dorlador.entry.info.Brand;

import java.util.List;

/**
 * 类描述: 品牌列表adapter
 */
public class BrandAdapter extends BaseAdapter {
	private List<Brand> brands;
	private LayoutInflater inflater;

	public BrandAdapter(Context context, List<Brand> brands) {
		this.brands = brands;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return brands.size();
	}

	@Override
	public Object getItem(int position) {
		return brands.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is; only its name text is reset for the new position.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_brand, null);
		}
		TextView tv_brandName = (TextView) convertView.findViewById(R.id.tv_brandName);
		tv_brandName.setText(brands.get(position).getBrandName());
		return convertView;
	}
}
