/*
 * Lets the user tick product categories and return their ids. processLogic asks SortManager for
 * the category list while a progress dialog shows, and MySortListener moves the result to the UI
 * thread, fills the adapter and dismisses the dialog. Each row's checked state lives in the static
 * SortAdapter.isSelected, keyed by list position, which row clicks, the select-all box and the
 * confirm button all read or write. Confirming with at least one tick returns the ids as an int
 * array extra with result code 1.
 */
package com.dorlador.entry.view.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.dorlador.entry.R;
import com.dorlador.entry.adapter.SortAdapter;
import com.dorlador.entry.info.Sort;
import com.dorlador.entry.parser.SortManager;

import java.util.ArrayList;
import java.util.List;

public class SortActivity extends BaseAct {

	private List<Sort> sorts;
	private ProgressDialog pdDialog;
	private ListView soListView;
	private SortAdapter sortAdapter;
	private CheckBox allSort;
	private List<Integer> sortIds;
	private ImageButton ib_back;
	private ImageButton ib_sure;
	private Intent intent;

	@Override
	protected void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.ib_sure:
			sortIds = new ArrayList<Integer>();
			if (sortAdapter != null) {
				// Keys 0 to size-1 are read as positions into sorts, so the selected ids come out
				// in list order. Example: with ids 5, 8 and 9 and only positions 1 and 2 ticked,
				// the result is {8, 9}. If the list hasn't loaded, sortAdapter is null and the
				// button does nothing.
				for (int x = 0; x < SortAdapter.isSelected.size(); x++) {
					boolean isSelected = SortAdapter.isSelected.get(x);
					if (isSelected) {
						sortIds.add(sorts.get(x).getSortId());
					}
				}
				if (sortIds != null && sortIds.size() > 0) {
					int[] ids = new int[sortIds.size()];
					for (int x = 0; x < sortIds.size(); x++) {
						ids[x] = sortIds.get(x);
					}
					intent = new Intent(this, HomeActivity.class);
					intent.putExtra("sortType", ids);
					setResult(1, intent);
					finish();
				} else {
					Toast.makeText(this, "请选择您需要的分类", Toast.LENGTH_SHORT).show();
				}
			}

			break;
		}
	}

	@Override
	protected void findViewById() {
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		ib_sure = (ImageButton) findViewById(R.id.ib_sure);
		// 初始化
		soListView = (ListView) findViewById(R.id.lv_sort);
		// 去掉 列表的默认响应，由里面控件相应
		soListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		soListView.setItemsCanFocus(false);
		soListView.setDivider(null);
		// 条目事件
		soListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row's CheckBox is toggled through its ViewHolder and its new state stored,
				// so the static map matches what the row shows.
				SortAdapter.ViewHolder vHollder = (SortAdapter.ViewHolder) view.getTag();
				// 改变CheckBox的状态
				vHollder.cb_sortId.toggle();
				// 将CheckBox的选中状况记录下来
				SortAdapter.isSelected.put(position, vHollder.cb_sortId.isChecked());
			}
		});
		allSort = (CheckBox) findViewById(R.id.cb_allsort);
		allSort.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// 如果全选按钮滚动到被选状态
				if (sorts != null) {
					if (isChecked) {
						for (int x = 0; x < sorts.size(); x++) {
							SortAdapter.isSelected.put(x, true);
						}
					} else {
						for (int x = 0; x < sorts.size(); x++) {
							SortAdapter.isSelected.put(x, false);
						}
					}
					sortAdapter.notifyDataSetChanged();

				}
			}
		});
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.sort);

		pdDialog = new ProgressDialog(this);
		pdDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		pdDialog.setMessage(getString(R.string.initlistshow));
		// The dialog is shown before the request starts, and dismissPD closes it on both success
		// and error.
		pdDialog.show();
	}

	@Override
	protected void processLogic() {
		// The arguments are fixed, and the result comes back through MySortListener.
		SortManager.getInstance().sendExportSoap(1, 100, "FL", "265", new MySortListener());
	}

	@Override
	protected void setListener() {
		ib_back.setOnClickListener(this);
		ib_sure.setOnClickListener(this);
	}

	@Override
	protected void addActivity() {
		MyApplication.getApp().addActivity(this);
	}

	public class MySortListener implements SortManager.SortListener {
		@Override
		public void onSuccess(final List<Sort> tempInfos) {
			// Both callbacks switch to the UI thread before touching views or the dialog. A null
			// or empty list shows a toast and keeps any earlier data.
			SortActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (tempInfos != null && tempInfos.size() > 0) {
						sorts = tempInfos;
						// 适配数据
						if (sortAdapter == null) {
							sortAdapter = new SortAdapter(SortActivity.this, sorts);
							soListView.setAdapter(sortAdapter);
						} else {
							sortAdapter.setData(sorts);
						}

					} else {
						Toast.makeText(SortActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
					}
					dismissPD();
				}
			});
		}

		@Override
		public void OnError() {
			SortActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dismissPD();
				}
			});
		}
	}

	public void dismissPD() {
		// The isShowing check means this can be called more than once without trying to dismiss a
		// dialog that is already closed.
		if (pdDialog != null && pdDialog.isShowing()) {
			pdDialog.dismiss();
		}
	}
}
