/*
 * ListView with a pull-down header for refreshing and a footer for loading more. The header's
 * visible height follows the drag at 1/1.8 of the finger distance; releasing it past the header
 * content's height starts a refresh and calls onRefresh, and stopRefresh collapses the header.
 * Loading more starts from a footer click or from coming to rest at the bottom, calls onLoadMore
 * and ends with stopLoadMore. The view is its own scroll listener and forwards scroll events to
 * any listener a caller sets.
 */
package com.daltatra.citybike.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daltatra.citybike.R;

/**
 * 下拉刷新、上拉加载更多的ListView。列表头是第0行。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {
	/**
	 * -1 means no gesture is in progress; onTouchEvent seeds it from the first event it sees.
	 */
	private float mLastY = -1;
	private OnScrollListener mScrollListener;
	private IXListViewListener mListener;

	private View mHeaderContainer;// 高度随下拉变化
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgress;
	private TextView mHeaderHint;
	/**
	 * This is both the refresh threshold and the header's resting height while refreshing, read
	 * from the content's layout height, so that layout needs a fixed height.
	 */
	private int mHeaderHeight;
	private boolean mPullRefreshing = false;

	private View mFooterContent;
	private ProgressBar mFooterProgress;
	private TextView mFooterHint;
	private boolean mEnablePullLoad = false;
	private boolean mFooterHidden = false;
	private boolean mPullLoading = false;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// super is called here because this class's own setOnScrollListener only stores the
		// caller's listener.
		super.setOnScrollListener(this);
		LayoutInflater inflater = LayoutInflater.from(context);
		// 外层LinearLayout让内层高度可以为0
		LinearLayout header = new LinearLayout(context);
		mHeaderContainer = inflater.inflate(R.layout.xlistview_header, null);
		// The inner container starts at height 0, so the header takes no space until it is pulled.
		header.addView(mHeaderContainer, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0));
		View headerContent = mHeaderContainer.findViewById(R.id.xlistview_header_content);
		mHeaderHeight = headerContent.getLayoutParams().height;
		mHeaderArrow = (ImageView) mHeaderContainer.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = (ProgressBar) mHeaderContainer.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_hint_textview);
		// Header and footer are added as non-selectable rows in the constructor, before a caller
		// can set an adapter.
		addHeaderView(header, null, false);

		View footer = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = footer.findViewById(R.id.xlistview_footer_content);
		mFooterProgress = (ProgressBar) footer.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer, null, false);
		// Load more is off by default, so the footer starts hidden.
		updateFooter();
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// Turning load more off also clears the in-flight flag, so the footer does not stay in its
		// loading state.
		if (!enable) {
			mPullLoading = false;
		}
		updateFooter();
	}

	/**
	 * true 隐藏列表尾（正在下拉刷新或已没有更多数据时），false 重新显示"查看更多"。
	 * 只改变显示：加载更多是否可用仍由 setPullLoadEnable 决定。
	 */
	public void setFooterView(boolean hide) {
		mFooterHidden = hide;
		updateFooter();
	}

	public void stopRefresh() {
		// Acts only while a refresh is running: it resets the arrow and hint and collapses the
		// header to 0.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderState(0);
			setVisibleHeight(0);
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			updateFooter();
		}
	}

	private void updateFooter() {
		// The footer shows only when loading is enabled and the footer is not hidden; the progress
		// bar and hint swap places according to mPullLoading.
		mFooterContent.setVisibility(mEnablePullLoad && !mFooterHidden ? View.VISIBLE : View.GONE);
		mFooterProgress.setVisibility(mPullLoading ? View.VISIBLE : View.GONE);
		mFooterHint.setVisibility(mPullLoading ? View.GONE : View.VISIBLE);
	}

	private void startLoadMore() {
		// Guards against a second onLoadMore while one is still pending.
		if (mEnablePullLoad && !mPullLoading) {
			mPullLoading = true;
			updateFooter();
			if (mListener != null) {
				mListener.onLoadMore();
			}
		}
	}

	/** 0 下拉刷新, 1 松开刷新, 2 正在刷新 */
	private void setHeaderState(int state) {
		mHeaderArrow.setVisibility(state == 2 ? View.INVISIBLE : View.VISIBLE);
		// The arrow turns 180 degrees in the release-to-refresh state.
		mHeaderArrow.setRotation(state == 1 ? 180 : 0);
		mHeaderProgress.setVisibility(state == 2 ? View.VISIBLE : View.INVISIBLE);
		mHeaderHint.setText(state == 0 ? R.string.xlistview_header_hint_normal
				: state == 1 ? R.string.xlistview_header_hint_ready
						: R.string.xlistview_header_hint_loading);
	}

	private int getVisibleHeight() {
		return mHeaderContainer.getLayoutParams().height;
	}

	private void setVisibleHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContainer.getLayoutParams();
		// The height is clamped at 0, so upward drags can shrink the header but never make it
		// negative.
		lp.height = Math.max(0, height);
		mHeaderContainer.setLayoutParams(lp);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Only when the top row is visible and the header is already open or the drag is
			// downward; for example, a 90px drag adds 50px to the header.
			if (getFirstVisiblePosition() == 0 && (getVisibleHeight() > 0 || deltaY > 0)) {
				setVisibleHeight(getVisibleHeight() + (int) (deltaY / 1.8f));
				if (!mPullRefreshing) {
					// The hint switches to the release state once the header passes mHeaderHeight,
					// unless a refresh is already running.
					setHeaderState(getVisibleHeight() > mHeaderHeight ? 1 : 0);
				}
				// Keeps the list pinned to its top while the header grows.
				setSelection(0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				if (!mPullRefreshing && getVisibleHeight() > mHeaderHeight) {
					mPullRefreshing = true;
					setHeaderState(2);
					if (mListener != null) {
						mListener.onRefresh();
					}
				}
				// On release the header snaps to full height while refreshing, otherwise it
				// closes.
				setVisibleHeight(mPullRefreshing ? mHeaderHeight : 0);
			}
			break;
		}
		// super still runs, so normal scrolling and clicks keep working.
		return super.onTouchEvent(ev);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// Stores the caller's listener instead of replacing this view as the listener, so the
		// bottom check keeps running.
		mScrollListener = l;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滑到底部时加载更多
		if (scrollState == SCROLL_STATE_IDLE && !mPullRefreshing && getFirstVisiblePosition() > 0
				&& getLastVisiblePosition() == getCount() - 1) {
			// The bottom test compares against getCount() - 1, which includes the header and
			// footer rows. Requiring firstVisible > 0 skips lists that fit on one screen.
			startLoadMore();
		}
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	/**
	 * These callbacks run on the UI thread from touch, click or scroll handling, and the caller
	 * must call stopRefresh or stopLoadMore when the work is done.
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
