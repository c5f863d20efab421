/*
 * Lists Sort items with a name and a checkbox whose checked state comes from the static isSelected
 * map, keyed by position. The constructor replaces the map and sets false for every position.
 * setData keeps the existing entries, adds false for new positions and then notifies. Because the
 * map is static, each new SortAdapter replaces the state that any other code reads through
 * SortAdapter.isSelected.
 */
package com.dorlador.entry.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dorlador.entry.R;
import com.dorlador.entry.info.Sort;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类描述: 品类加载显示adapter
 */
public class SortAdapter extends BaseAdapter {
	private Context context;
	private List<Sort> sorts; // 将集合赋值给这个list
	private LayoutInflater inflater;
	/**
	 * Position to checked state; this class only writes false and reads entries when binding, so a
	 * box shows as checked only after other code puts true for its position.
	 */
	public static Map<Integer, Boolean> isSelected;

	public SortAdapter(Context _context, List<Sort> _sorts) {
		this.context = _context;
		sorts = _sorts;
		inflater = LayoutInflater.from(context);

		isSelected = new HashMap<Integer, Boolean>();

		// 将checkbox状态初始化（false）
		for (int x = 0; x < sorts.size(); x++) {
			isSelected.put(x, false);
		}
	}

	@Override
	public int getCount() {
		return sorts.size();
	}

	@Override
	public Object getItem(int position) {
		return sorts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Sort sort = sorts.get(position);

		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();

			convertView = inflater.inflate(R.layout.item_sort, null);

			holder.tv_sortName = (TextView) convertView.findViewById(R.id.tv_sortName);
			holder.cb_sortId = (CheckBox) convertView.findViewById(R.id.cb_sortId);
			// 将viewholder设为convertview的tag，复用convertview时取出
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String sortName = sort.getSortName();
		if (sortName != null)
			holder.tv_sortName.setText(sortName);

		// Every position has an entry: the constructor and setData add one for each new row.
		holder.cb_sortId.setChecked(isSelected.get(position));

		return convertView;
	}

	public static class ViewHolder {
		public CheckBox cb_sortId;
		public TextView tv_sortName;
	}

	/**
	 * Keeps the old isSelected map, indexed by the old positions, and adds false for each new one.
	 */
	public void setData(List<Sort> _sorts) {
		sorts = _sorts;
		// Starts at the current map size, so with 5 entries and 8 new sorts only positions 5 to 7
		// are added, while positions 0 to 4 keep their old values.
		for (int x = isSelected.size(); x < sorts.size(); x++) {
			isSelected.put(x, false);
		}
		notifyDataSetChanged(); // 推送通知
	}

}
