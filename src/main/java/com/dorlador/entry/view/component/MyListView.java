/*
 * A ListView with an inflated header that shows a refresh time and a tappable footer that asks the
 * listener for the next page. Loading starts in two ways: when the footer is tapped, or when
 * scrolling comes to rest with the last position visible. Both paths go through startLoadMore,
 * where the loading and complete flags stop a second request and any request after the last page.
 * The owner must call stopLoadMore after each page, or completeFooter when nothing more is coming.
 */
package com.dorlador.entry.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorlador.entry.R;

/**
 * 带头部和"查看更多"底部的列表：拉到底部或点底部时请求加载更多
 */
public class MyListView extends ListView implements AbsListView.OnScrollListener {
	private IXListViewListener listener;
	private View header;
	private TextView headerTime;
	private TextView footerHint;
	private ProgressBar footerProgress;
	private boolean pullLoadEnable;
	/**
	 * True from a started load until stopLoadMore or completeFooter runs, and blocks every repeat
	 * request meanwhile.
	 */
	private boolean loading;
	/**
	 * Set by completeFooter and cleared only by stopLoadMore. While it is true, footer taps and
	 * scrolls to the end ask for nothing.
	 */
	private boolean complete;

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		header = inflater.inflate(R.layout.listview_header, null);
		headerTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		addHeaderView(header);
		View footer = inflater.inflate(R.layout.listview_footer, null);
		footerHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		footerProgress = (ProgressBar) footer.findViewById(R.id.xlistview_footer_progressbar);
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer);
		setOnScrollListener(this);
		// The footer is still added and clickable, but loading stays off until the owner calls
		// setPullLoadEnable(true).
		setPullLoadEnable(false);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		header.setVisibility(enable ? VISIBLE : GONE);
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		footerHint.setVisibility(enable ? VISIBLE : GONE);
	}

	public void stopRefresh() {
		header.setVisibility(GONE);
	}

	public void setRefreshTime(String time) {
		headerTime.setText(time);
	}

	public void stopLoadMore() {
		loading = false;
		// Clearing complete here means stopLoadMore reopens loading even after completeFooter had
		// shut it.
		complete = false;
		footerProgress.setVisibility(GONE);
		footerHint.setText(R.string.listview_footer_hint_normal);
	}

	/**
	 * 没有更多数据
	 */
	public void completeFooter() {
		loading = false;
		complete = true;
		footerProgress.setVisibility(GONE);
		footerHint.setText("已加载全部");
	}

	private void startLoadMore() {
		// All four conditions must hold. Without a listener the footer does nothing rather than
		// failing.
		if (pullLoadEnable && !loading && !complete && listener != null) {
			loading = true;
			footerProgress.setVisibility(VISIBLE);
			footerHint.setText(R.string.listview_footer_hint_ready);
			listener.onLoadMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the header and footer rows, so the last position is the footer.
		// Loading fires only when the footer itself is on screen as the scroll stops.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
