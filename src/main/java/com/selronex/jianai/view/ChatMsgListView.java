/*
 * A ListView with a header that opens as the finger drags down at the top, and a pull-up distance
 * tracked at the bottom. onTouchEvent turns each move into a header height, consuming the move
 * while the header is open. On release it compares the height with a 60dp threshold and either
 * enters the refreshing state, holding the header open, or collapses it. stopRefresh is the only
 * way out of the refreshing state.
 */
package com.selronex.jianai.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selronex.jianai.R;

/**
 * 聊天消息列表：在顶部下拉，头部（布局 chat_msg_header）随手指拉开，拉过 60dp 松开即调用
 * IXListViewListener.onRefresh（加载更早的消息），stopRefresh 收起头部。
 * setPullLoadEnable(true) 时，在底部上拉同样距离松开调用 onLoadMore。
 */
public class ChatMsgListView extends ListView {

	/** 手指移动距离与头部拉开高度之比 */
	private static final float OFFSET_RADIO = 1.8f;

	private View mHeaderContent;
	private ProgressBar mHeaderProgressBar;
	private TextView mHeaderHintView;
	/** 拉过此高度（像素）松开即加载 */
	private int mRefreshHeight;
	/**
	 * -1 means no baseline: it is set on DOWN, cleared on UP or CANCEL, and re-taken on a MOVE
	 * that arrives without a DOWN.
	 */
	private float mLastY = -1;
	/**
	 * Accumulated upward pull, counted only while the last item is visible; reset on each DOWN and
	 * release.
	 */
	private float mPullUp = 0;
	private boolean mRefreshing = false;
	private boolean mEnablePullLoad = false;
	private IXListViewListener mListViewListener;

	public ChatMsgListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 60dp in pixels: at density 2 the threshold is 120px.
		mRefreshHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		View header = LayoutInflater.from(context).inflate(R.layout.chat_msg_header, this, false);
		mHeaderContent = header.findViewById(R.id.msg_header_content);
		mHeaderProgressBar = (ProgressBar) header.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHintView = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		setHeaderHeight(0);
		// Added as not selectable, and at height 0, so the list looks unchanged until a pull
		// starts.
		addHeaderView(header, null, false);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListViewListener = listener;
	}

	/**
	 * 加载结束，收起头部
	 */
	public void stopRefresh() {
		mRefreshing = false;
		mHeaderProgressBar.setVisibility(View.GONE);
		mHeaderHintView.setText("下拉查看更多消息");
		setHeaderHeight(0);
	}

	private int getHeaderHeight() {
		return mHeaderContent.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
		// Clamped at 0, so dragging back up past the start simply closes the header.
		lp.height = Math.max(0, height);
		mHeaderContent.setLayoutParams(lp);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mPullUp = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			// Takes a baseline from this event, so the first such move has a delta of 0 instead of
			// a jump.
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Also continues while the header is open and the finger moves up, so the header can
			// be pushed closed again. While refreshing, moves go to the normal list scrolling.
			if (!mRefreshing && getFirstVisiblePosition() == 0 && (getHeaderHeight() > 0 || deltaY > 0)) {
				// 在顶部下拉：拉开头部，列表停在顶端
				setHeaderHeight((int) (getHeaderHeight() + deltaY / OFFSET_RADIO));
				// Movement is divided by 1.8: at density 2, dragging 270px opens 150px, which is
				// above 120, so the hint changes to release.
				mHeaderHintView.setText(getHeaderHeight() > mRefreshHeight ? "松开查看更多消息" : "下拉查看更多消息");
				// Pins the list to its first row while the header grows, so the content does not
				// scroll under the finger.
				setSelection(0);
				// Returning true keeps the move from the ListView's own scrolling.
				return true;
			}
			if (getLastVisiblePosition() == getCount() - 1) {
				// Moving up gives a negative delta, so subtracting it makes the pull-up value
				// grow.
				mPullUp -= deltaY / OFFSET_RADIO;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			// The height must be strictly greater: exactly 60dp collapses without loading.
			if (getHeaderHeight() > mRefreshHeight && !mRefreshing) {
				mRefreshing = true;
				mHeaderProgressBar.setVisibility(View.VISIBLE);
				mHeaderHintView.setText("正在加载...");
				// Held at the threshold height, not at the pulled height, until stopRefresh.
				setHeaderHeight(mRefreshHeight);
				if (mListViewListener != null) {
					mListViewListener.onRefresh();
				}
			} else if (!mRefreshing) {
				setHeaderHeight(0);
			}
			// The refreshing state is not checked here, so each long pull-up on release calls
			// onLoadMore again.
			if (mEnablePullLoad && mPullUp > mRefreshHeight && mListViewListener != null) {
				mListViewListener.onLoadMore();
			}
			mPullUp = 0;
			break;
		}
		return super.onTouchEvent(ev);
	}

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
